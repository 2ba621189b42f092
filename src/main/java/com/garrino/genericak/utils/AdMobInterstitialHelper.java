/*
 * Wraps an AdMob interstitial with a watchdog timer so the caller is told when the ad is ready and
 * when its display has ended. The helper makes itself the ad's listener and starts a watchdog for
 * watchDogLength ms. A load cancels the watchdog and either shows the ad right away, if
 * displayInterstitialWhenReady already asked for it, or reports it as ready. Showing the ad
 * restarts the watchdog for displayTime ms. onAdOpened cancels it and sets the interaction flag,
 * so onAdClosed or onResume can then end the display. onAdFinished runs its body once, detaches
 * the listener and calls onAdFinishDisplayed.
 */
package com.garrino.genericak.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class AdMobInterstitialHelper extends AdListener{
	
	/**
	 * Callbacks to the owner: ready fires when a loaded ad is not shown automatically; finished
	 * fires once, after a close, a failed load or a watchdog timeout.
	 */
	public interface AdMobInterstitialHelperListener {
		public void onInterstitialAdReady(com.garrino.genericak.utils.AdMobInterstitialHelper theHelper);
		public void onAdFinishDisplayed(com.garrino.genericak.utils.AdMobInterstitialHelper theHelper);
	}
	
	/**
	 * Held weakly so the helper keeps neither the ad nor the listener alive; if the ad has been
	 * collected, finishing notifies nobody.
	 */
	WeakReference<InterstitialAd> refAdsLayout;
	Boolean adDisplayed = false;
	Boolean adInteractionBegan = false;
	Boolean isAdFinished = false;
	Boolean isAdReady = false;
	Boolean shouldDisplayInterstitial = false;

    /**
     * Fires when no load arrives within watchDogLength ms, or when the ad has not opened within
     * displayTime ms of show(); it forces the finish path.
     */
    Runnable watchDogStart = new Runnable() {
	    @Override
	    public void run() {
	        //If this code is called, interstitial display is too slow !
	    	onAdFinished();
	    }
	};
	
	private AdMobInterstitialHelper() {
		
	}
	
	WeakReference<AdMobInterstitialHelperListener> refListener;
	
	Handler watchDogHandler = new Handler();
	
	/**
	 * Milliseconds allowed between show() and onAdOpened before the watchdog ends the display.
	 */
	long displayTime = 4000;
	
	
	public AdMobInterstitialHelper(InterstitialAd anAdsLayout, Activity activity, long watchDogLength, AdMobInterstitialHelperListener aListener) {
		refAdsLayout = new WeakReference<InterstitialAd>(anAdsLayout);
		refListener = new WeakReference<com.garrino.genericak.utils.AdMobInterstitialHelper.AdMobInterstitialHelperListener>(aListener);

		DisplayMetrics metrics = new DisplayMetrics();
		final Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		anAdsLayout.setAdListener(this);
		// Load watchdog; onAdLoaded and displayInterstitiel remove it before anything else can
		// trigger it.
		watchDogHandler.postDelayed(watchDogStart, watchDogLength);

	}

	private void onAdFinished() {
		synchronized (isAdFinished) {
			// compareTo returning 0 means isAdFinished is still false, so later watchdog, close or
			// failure calls after the first do nothing.
			if(Boolean.FALSE.compareTo(isAdFinished) == 0) {
				isAdFinished = true;
				InterstitialAd adsLayout = refAdsLayout.get();
				// The listener is notified only while the ad object is still reachable.
				if (adsLayout != null) {
					adsLayout.setAdListener(null);
					AdMobInterstitialHelperListener listener = refListener.get();
					if (listener != null) {
						listener.onAdFinishDisplayed(com.garrino.genericak.utils.AdMobInterstitialHelper.this);
					}
				}
			}
		}
	}
	
	/**
	 * Shows the ad now if it has loaded; otherwise it records the request so onAdLoaded shows it.
	 * Calls made after a display has started are ignored.
	 */
	public void displayInterstitialWhenReady() {
		synchronized (adDisplayed) {
			if(Boolean.FALSE.compareTo(adDisplayed) == 0) {
				synchronized (isAdReady) {
					if (Boolean.TRUE.compareTo(isAdReady) == 0) {
						displayInterstitiel();
					}
					else {
						if(!shouldDisplayInterstitial) {
							shouldDisplayInterstitial = true;
						}
					}
				}
			}
		}
		
	}

	private void displayInterstitiel() {
		final InterstitialAd adsLayout = refAdsLayout.get();
		if (adsLayout != null) {
			// The load watchdog is cancelled here and reposted after show(), so a display that
			// never opens ends after displayTime (4000 ms).
			watchDogHandler.removeCallbacks(watchDogStart);
			synchronized (adDisplayed) {
				adDisplayed = true;
			}
			adsLayout.show();
            watchDogHandler.postDelayed(watchDogStart, displayTime);
		}
	}
	
	/**
	 * Covers an ad that sent the user out of the app: once it has opened, returning to the
	 * activity ends the display, and resetting the flag keeps this to one call.
	 */
	public void onResume() {
		synchronized (adInteractionBegan) {
			if (Boolean.TRUE.compareTo(adInteractionBegan) == 0) {
				adInteractionBegan = false;
				onAdFinished();
			}
		}
	}

	@Override
	public void onAdClosed() {
		synchronized (adInteractionBegan) {
			// Only a close that follows onAdOpened ends the display here.
			if (Boolean.TRUE.compareTo(adInteractionBegan) == 0) {
				adInteractionBegan = false;
				super.onAdClosed();
				onAdFinished();
			}
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		InterstitialAd adsLayout = refAdsLayout.get();
		// A failed load ends at once: the listener gets onAdFinishDisplayed without any
		// onInterstitialAdReady.
		onAdFinished();
		if (adsLayout != null) {
			adsLayout.setAdListener(null);
		}
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
		// Called when an ad leaves the application (for example, by going to
		// the Google Play Store page).
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();
		// Display watchdog cancelled; from here only onAdClosed or onResume can end the display.
		watchDogHandler.removeCallbacks(watchDogStart);
		synchronized (adInteractionBegan) {
			adInteractionBegan = true;
		}
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		watchDogHandler.removeCallbacks(watchDogStart);
		synchronized (isAdReady) {
			isAdReady = true;
		}
		synchronized (shouldDisplayInterstitial) {
			// A display requested earlier happens now; otherwise the owner is told the ad is ready
			// and must call displayInterstitialWhenReady.
			if (Boolean.TRUE.compareTo(shouldDisplayInterstitial) == 0) {
				synchronized (adDisplayed) {
					adDisplayed = true;
				}
				displayInterstitiel();
			} else {
				AdMobInterstitialHelperListener listener = refListener.get();
				if (listener != null) {
					listener.onInterstitialAdReady(AdMobInterstitialHelper.this);
				}
			}
		}
	}
}
