// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK): the callbacks an
// AdView or InterstitialAd reports its load result to. Only the callbacks the app overrides.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** For the stand-ins' loadAd: there is no ad network, so the listener hears ERROR_CODE_NO_FILL on the main thread. */
    static void postNoFill(final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }
}
