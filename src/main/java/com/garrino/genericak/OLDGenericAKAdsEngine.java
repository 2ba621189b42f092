/*
 * Shows AdMob interstitial or banner ads unless the product engine reports an ads product, and
 * forwards interstitial events to one weakly held listener. Callers first call one initAds
 * overload, which records the ad type and listener; loadAds then builds a request and loads the
 * matching ad. Resume, pause and destroy apply only to banners. Interstitial display is delegated
 * to AdMobInterstitialHelper, which calls back into this class, and the last display time in
 * preferences throttles new interstitials.
 */
package com.garrino.genericak;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.utils.AdMobInterstitialHelper;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.PreferencesHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.Date;

public class OLDGenericAKAdsEngine implements AdMobInterstitialHelper.AdMobInterstitialHelperListener
{
	public enum AdsEngineType
	{
		INTERTITIAL, BANNER
	}

	public interface AdsEngineListener
	{
		public void onInterstitialAdReady(AdsEngineType type);
		public void onAdFinishDisplayed(AdsEngineType type);
	}

	private static final String TAG = OLDGenericAKAdsEngine.class.getName();

	/**
	 * Minimum gap in milliseconds between two interstitials, compared with a strict greater-than
	 * in isTimeToDisplayNewIntertitiel.
	 */
	private static final int ELAPSED_TIME_BETWEEN_INTERTITIELS = 60000;// 1 minutes = 60 000
	private static final int INTERTITIAL_DISPLAY_LENGTH = 3000; // 3 secondes

	private static final boolean DEBUG_MODE = false;

	private static final boolean ADS_ENABLE = true;

	/**
	 * Held weakly so the engine does not keep the product engine alive; once it is collected,
	 * canDisplayAds treats ads as allowed.
	 */
	protected final WeakReference<GenericAKAppProductEngine> mProductEngine;

	/**
	 * Null until an initAds overload succeeds; loadAds, resume, pause and destroy all do nothing
	 * while it is null.
	 */
	protected WeakReference<AdsEngineListener> mEngineListenerRef = null;

	protected AdsEngineType mAdType;

	protected AdMobInterstitialHelper mAdsMobHelper = null;
	protected InterstitialAd mAdsLayout = null;

	protected WeakReference<View> mAdViewRef;

	/**
	 * 
	 * Constructor
	 * 
	 * @param productEngine
	 */
	public OLDGenericAKAdsEngine(GenericAKAppProductEngine productEngine)
	{
		mProductEngine = new WeakReference<GenericAKAppProductEngine>(
				productEngine);
	}

	public boolean canDisplayAds()
	{
		// Savoir si on applique les pubs
		GenericAKAppProductEngine productEngine = mProductEngine.get();
		return productEngine == null || !productEngine.hasAdsProduct();
	}

	public boolean isTimeToDisplayNewIntertitiel(Context context)
	{
		// Check si on peux afficher un nouveau intertitiel
		Date currentDate = new Date();
		long lastDisplay = PreferencesHelper.getDateAdsDisplayed(context);
		// Example: a last display stored at 1,000 ms and a current time of 61,000 ms give a gap of
		// 60,000, which is not greater than the limit, so the result is false; one more
		// millisecond makes it true.
		boolean isThereTimeLeft = (currentDate.getTime() - lastDisplay) > ELAPSED_TIME_BETWEEN_INTERTITIELS;

		return (isThereTimeLeft && canDisplayAds());
	}

	/**
	 * Init ads layouts
	 * @param activity
	 * @param listener
	 */
	public void initAds(Activity activity, AdsEngineListener listener)
	{
		// Without a listener nothing is initialised, so later loadAds calls also stay inert.
		if (canDisplayAds() && listener != null)
		{
			// Init ad
			mAdType = AdsEngineType.INTERTITIAL;
			setAdsEngineListener(listener, mAdType);

			// Init layout
			mAdsLayout = new InterstitialAd(activity);

			// The unit id string resource may name a theme attribute, which getThemedValue
			// resolves against the activity's theme.
			mAdsLayout.setAdUnitId(getThemedValue(activity, activity.getString(R.string.GAK_dfpIdInterstitial)));

			mAdsMobHelper = new AdMobInterstitialHelper(mAdsLayout, activity, INTERTITIAL_DISPLAY_LENGTH, this);
		}
	}

	public void initAds(ViewGroup adViewContainer, AdsEngineListener listener)
	{
		if (canDisplayAds() && listener != null)
		{
			AdView adView = initAdsView(adViewContainer);

			mAdType = AdsEngineType.BANNER;
			setAdsEngineListener(listener, mAdType);

			// Assigned after setAdsEngineListener, so any destroy triggered by a listener change
			// acts on the previous banner view rather than this new one.
			mAdViewRef = new WeakReference<View>(adView);
		}
	}

	/**
	 * 
	 * @param adViewContainer
	 */
	private AdView initAdsView(ViewGroup adViewContainer)
	{
		Context context = adViewContainer.getContext();
		AdView adsView = new AdView(context);

		adsView.setAdUnitId(getThemedValue(context, context.getString(R.string.GAK_dfpIdBanner)));
		adsView.setAdSize(getAddSize(getThemedValue(context, context.getString(R.string.GAK_dfpAdBannerSize))));

		ViewGroup.LayoutParams adsViewLp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		adViewContainer.addView(adsView, adsViewLp);
		return adsView;
	}

	/**
	 * Return addSize depending on value
	 * 
	 * @param  addSizeValue String
	 * @return AdSize return null si la string est inconnu
	 */
	private AdSize getAddSize(String addSizeValue)
	{
		// Null input and any unrecognised name both yield null; matching ignores case because the
		// value is upper-cased first, so "banner" maps to AdSize.BANNER.
		if (addSizeValue == null)
			return null;

		addSizeValue = addSizeValue.toUpperCase();

		switch (addSizeValue) {
			case "BANNER":
				return AdSize.BANNER;

			case "LARGE_BANNER":
				return AdSize.LARGE_BANNER;

			case "FULL_BANNER":
				return AdSize.FULL_BANNER;

			case "LEADERBOARD":
				return AdSize.LEADERBOARD;

			case "MEDIUM_RECTANGLE":
				return AdSize.MEDIUM_RECTANGLE;

			case "WIDE_SKYSCRAPER":
				return AdSize.WIDE_SKYSCRAPER;

			case "SMART_BANNER":
				return AdSize.SMART_BANNER;

			default:
				return null;
		}
	}

	private String getThemedValue(Context context, String originalValue)
	{
		String returnValue;
		// A value of the form "?" plus digits is treated as a theme attribute id and looked up in
		// the context's theme; without "?", or when the theme yields an empty string, the original
		// value is returned unchanged.
		if(originalValue.startsWith("?"))
		{
			int attrValue = Integer.valueOf(originalValue.substring(1));
			returnValue = GAK_ResourcesHelper.getThemedString(context.getTheme(), attrValue);
			if (!TextUtils.isEmpty(returnValue)) {
				return returnValue;
			}
		}

		return originalValue;
	}

	// Load
	public void loadAds(AdsEngineType type)
	{
		if (canDisplayAds() && mEngineListenerRef != null)
		{
			AdRequest.Builder builder = new AdRequest.Builder();

			// A non-empty test device id string resource marks the request for that device; an
			// empty one leaves the request unchanged.
			String GAK_adsTestDeviceId = GenericAKApplication.getInstance().getString(R.string.GAK_adsTestDeviceId);
			if (!TextUtils.isEmpty(GAK_adsTestDeviceId)) {
				builder.addTestDevice(GAK_adsTestDeviceId);
			}
			if(type == AdsEngineType.INTERTITIAL)
			{
				if (mAdsMobHelper != null && mAdsLayout != null)
				{
					mAdsMobHelper.onResume();
					mAdsLayout.loadAd(builder.build());
				}
			}
			else
			{
				if(mAdViewRef != null)
				{
					AdView adView = (AdView) mAdViewRef.get();
					if(adView != null)
					{
						// The listener re-reads the weak reference on each callback, so a view
						// collected in the meantime is skipped; the banner is shown once loaded
						// and hidden with GONE when loading fails.
						adView.setAdListener(new AdListener()
						{
							@Override public void onAdLoaded()
							{
								super.onAdLoaded();
								AdView adView = (AdView) mAdViewRef.get();
								if(adView != null)
									adView.setVisibility(View.VISIBLE);
							}
							@Override public void onAdFailedToLoad(int i)
							{
								super.onAdFailedToLoad(i);
								AdView adView = (AdView) mAdViewRef.get();
								if(adView != null)
									adView.setVisibility(View.GONE);
							}
						});
						adView.loadAd(builder.build());
					}
				}
			}
		}
	}

	public void resume(AdsEngineType type)
	{
		// Only banners are resumed, paused or destroyed here; an interstitial type falls through
		// with no effect.
		if(type == AdsEngineType.BANNER && canDisplayAds() && mEngineListenerRef != null && mAdViewRef != null)
		{
			AdView adView = (AdView) mAdViewRef.get();
			if (adView != null) adView.resume();
		}
	}
	public void pause(AdsEngineType type)
	{
		if(type == AdsEngineType.BANNER && canDisplayAds() && mEngineListenerRef != null && mAdViewRef != null)
		{
			AdView adView = (AdView) mAdViewRef.get();
			if (adView != null) adView.pause();
		}
	}

	public void destroy(AdsEngineType type)
	{
		if(type == AdsEngineType.BANNER && canDisplayAds() && mEngineListenerRef != null && mAdViewRef != null)
		{
			AdView adView = (AdView) mAdViewRef.get();
			if (adView != null) adView.destroy();
		}
	}

	public void displayWaitingIntertitialAd()
	{
		// A no-op until initAds(Activity, ...) has created the helper.
		if (mAdsMobHelper != null) mAdsMobHelper.displayInterstitialWhenReady();
	}

	private void setAdsEngineListener(AdsEngineListener listener, AdsEngineType type)
	{
		// Only a different listener triggers destroy, and it runs while the old reference is still
		// set so destroy's null guard passes; registering the same listener again just wraps it in
		// a new reference.
		if(mEngineListenerRef != null && mEngineListenerRef.get() != listener)
		{
			destroy(type);
		}
		mEngineListenerRef = new WeakReference<AdsEngineListener>(listener);
	}
	/*****************************************/
	/* AdMobInterstitialHelper Callbacks
	/*****************************************/

	@Override public void onInterstitialAdReady(AdMobInterstitialHelper interstitial)
	{
		// Events are dropped if no listener was registered or it has been garbage collected; the
		// type passed is the one set by the last initAds.
		if(mEngineListenerRef != null && mEngineListenerRef.get() != null)
		{
			mEngineListenerRef.get().onInterstitialAdReady(mAdType);
		}
	}

	@Override public void onAdFinishDisplayed(AdMobInterstitialHelper interstitial)
	{
		if(mEngineListenerRef != null && mEngineListenerRef.get() != null)
		{
			mEngineListenerRef.get().onAdFinishDisplayed(mAdType);
		}
	}
}
