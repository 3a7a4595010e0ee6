/*
 * Fits an activity's scroll view between a bottom banner and the title area, and fills the adView
 * container with an adaptive banner. The constructor only registers a one-shot layout listener,
 * because the window's visible frame and the title's height are known only after layout.
 * setupAdMob is a separate call and may be repeated, since it clears the container first.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dradefen.sudokuduel.R;

public class AdScrollUtil {
	
	private AdView mAdView = null;
	private String mUnitId;
	
	public Activity mActivity = null;
	
	public AdScrollUtil(Activity activity, String unitId)
	{
		mActivity = activity;
		
		mUnitId = unitId;
		
		// Screens without a scrollview keep their layout unchanged.
		final View view = mActivity.findViewById(R.id.scrollview);
		
		if ( view != null)
		{
		    // size the scroll view once the layout has been done
		    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
			    // The listener is removed before resizing, because changing the layout params
			    // causes another layout pass that would call it again.
			    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    
			    setScrollHeight(view);
			}
		    });
		}
	}
	
	private void setScrollHeight(View view)
	{
		ViewGroup.LayoutParams layout = view.getLayoutParams();
		layout.height = getScrollHeight();
		view.setLayoutParams(layout);
	}
	
	/**
	 * Takes the visible window height minus 50 dp for the banner, minus the topframe height when
	 * it is shown, else minus the theme's action bar size. Example: a 1200 px frame at density 2
	 * with a visible 96 px topframe gives 1200 - 100 - 96 = 1004 px.
	 */
	private int getScrollHeight()
	{
		Rect displayRectangle = new Rect();
		 Window window = mActivity.getWindow();
		 window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		 
		 int scrollerHight = displayRectangle.height();
		 final float scale = mActivity.getResources().getDisplayMetrics().density;
		 scrollerHight -= (int)(50.0 * scale); // ad view
		 View title = mActivity.findViewById(R.id.topframe);
		 if ((title != null) && (title.getVisibility() != View.GONE))
		 {
			 scrollerHight -= title.getHeight();
		 }
		 else
		 {
			 TypedValue tv = new TypedValue();
			 if(mActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			 {
				 int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,mActivity.getResources().getDisplayMetrics()); 
				 scrollerHight -= actionBarHeight;
			 }
			 else
				 scrollerHight -= 48;
		 }
		 
		 return scrollerHight;
	}
	
	public void setupAdMob()
	{
		// Create the adView.
		mAdView = new AdView(mActivity);
		mAdView.setAdUnitId(mUnitId);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		
		LinearLayout layout = (LinearLayout) mActivity.findViewById(R.id.adView);
		
		// Replaces the banner of an earlier call (the game list calls this on every timer tick).
		layout.removeAllViews();
		layout.addView(mAdView);
		
		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // All emulators
			.build();
		
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Shows the error code as text, using the mapping in CommercialActivity; unknown
				// codes show empty brackets.
				String errorReason = String.format("onAdFailedToLoad (%s)",  CommercialActivity.getErrorReason(errorCode));
				Toast.makeText(mActivity, errorReason, Toast.LENGTH_SHORT).show();
			}
		});
		
		mAdView.loadAd(adRequest);
	}

}
