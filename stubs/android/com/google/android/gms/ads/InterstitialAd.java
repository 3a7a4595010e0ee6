// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK): a full-screen ad.
// There is no ad network, so every loadAd reports ERROR_CODE_NO_FILL to the listener on the main
// thread, isLoaded stays false and show has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdListener.postNoFill(mAdListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
