/*
 * Shows one full-screen interstitial ad and then closes. onCreate starts the load; when the ad
 * loads, the listener sets mReadyToClose and shows it. When the ad is dismissed, this activity
 * resumes and finishes. If loading fails, the flag is set and a toast appears, but the activity
 * stays open until it is resumed again. getErrorReason turns ad error codes into text and is
 * shared with AdScrollUtil.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dradefen.sudokuduel.R;

public class CommercialActivity extends Activity
{	
	
	private boolean mReadyToClose = false;
	
	private static final String AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    private InterstitialAd interstitialAd;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.commercial);
		
		// Create an ad.
	    interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId(AD_UNIT_ID);

	    // Set an AdListener.
	    interstitialAd.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	        	
	        	// The flag is set before showing, so the onResume that follows the closed ad
	        	// finishes the activity.
	        	mReadyToClose = true;

	        	
	        	showInterstitial(null);
	        }

	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	        	
	        	mReadyToClose = true;
	        	
	        	String errorReason = String.format("onAdFailedToLoad (%s)",  CommercialActivity.getErrorReason(errorCode));
	    		Toast.makeText(CommercialActivity.this,
	    				errorReason, Toast.LENGTH_SHORT).show();
	        }
	    });
	    // The listener is attached before loading so that no callback is lost.
	    loadInterstitial(null);
		
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// close once the ad has been shown or failed to load
		if (mReadyToClose)
		{
			finish();
		}
		
	}
	
	public void loadInterstitial(View view) {
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // All emulators
                .build();

	    interstitialAd.loadAd(adRequest);
	}

	public void showInterstitial(View view) {
	    // Show the ad if it's ready.
	    if (interstitialAd.isLoaded()) {
	    	interstitialAd.show();
	    }
	}
	
	/**
	 * Unknown codes give an empty string.
	 */
	public static String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		default:
			break;
		}
		return errorReason;
	}

}
