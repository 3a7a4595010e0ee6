// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK): the callbacks an
// AdView or InterstitialAd reports its load result to. Only the callbacks the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
