// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): a banner view. There is
// no ad network, so it stays an empty ViewGroup that measures nothing, as a banner with no ad takes
// no room, and every loadAd reports ERROR_CODE_NO_FILL to the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdListener.postNoFill(mAdListener);
    }
}
