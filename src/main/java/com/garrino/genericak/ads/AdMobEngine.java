/*
 * AdMob implementation of GAKAdEngine: builds an interstitial wrapped by an
 * AdMobInterstitialHelper, or a banner AdView added to a container, and loads each with a request
 * that may target a test device. Unit ids come from the ad config through AdEngineHelper. The
 * helper reports ready and finished interstitials back through this class to the listener held by
 * the base engine, tagged with the current ad type.
 */
package com.garrino.genericak.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.AdMobInterstitialHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class AdMobEngine extends GAKAdEngine<InterstitialAd, AdView> implements AdMobInterstitialHelper.AdMobInterstitialHelperListener
{
	private static final boolean DEBUG_MODE = false;

	protected AdMobInterstitialHelper mAdsMobHelper = null;

	/**
	 *
	 * Constructor
	 *
	 * @param productEngine
	 */
	public AdMobEngine(GenericAKAppProductEngine productEngine)
	{
		super(productEngine);
	}

	@Override
	protected void createInterstitialAds(Activity activity)
	{
		// The helper wraps this interstitial and takes the base engine's duration, so the
		// interstitial must be created before the helper.
		mInterstitialLayout = new InterstitialAd(activity);
		String dfpIdInterstitial = AdEngineHelper.getValuesStringFromAdConfig(R.styleable.GAK_adConfig_GAK_dfpIdInterstitial);
		mInterstitialLayout.setAdUnitId(dfpIdInterstitial);
		mAdsMobHelper = new AdMobInterstitialHelper(mInterstitialLayout, activity, getInterstitialDurationInMillis(), this);
	}

	@Override
	protected void createBannerAds(ViewGroup adViewContainer)
	{
		AdView adView = initAdMobBannerView(adViewContainer);
		mAdViewRef = new WeakReference<>(adView);
	}

	private AdView initAdMobBannerView(ViewGroup adViewContainer)
	{
		Context context = adViewContainer.getContext();
		AdView adsView = new AdView(context);
		// The banner unit id comes from the ad config style, while the size string resource may
		// name a theme attribute that is resolved by getThemedValue.
		String dfpIdBanner = AdEngineHelper.getValuesStringFromAdConfig(R.styleable.GAK_adConfig_GAK_dfpIdBanner);
		adsView.setAdUnitId(dfpIdBanner);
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
		// Case-insensitive because the name is upper-cased first; null or an unknown name yields
		// null, which is then passed to setAdSize.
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

	@Override
	protected void loadInterstitialAd()
	{
		// Does nothing until createInterstitialAds has run; the helper's onResume runs before
		// every interstitial load.
		if (mAdsMobHelper != null && mInterstitialLayout != null)
		{
			AdRequest.Builder adMobBuilder = initAdMobBuilder();
			mAdsMobHelper.onResume();
			mInterstitialLayout.loadAd(adMobBuilder.build());
		}
	}

	private AdRequest.Builder initAdMobBuilder()
	{
		AdRequest.Builder builder = new AdRequest.Builder();

		// An empty test device id string leaves the builder without a test device.
		String GAK_adsTestDeviceId = GenericAKApplication.getInstance().getString(R.string.GAK_adsTestDeviceId);
		if (!TextUtils.isEmpty(GAK_adsTestDeviceId)) {
			builder.addTestDevice(GAK_adsTestDeviceId);
		}
		return builder;
	}

	@Override
	protected void loadBannerAd()
	{
		if(mAdViewRef != null)
		{

			AdRequest.Builder adMobBuilder = initAdMobBuilder();
			AdView adView = mAdViewRef.get();
			if(adView != null)
			{
				// A new listener is set on each load; it re-reads the weak reference, shows the
				// banner on success and hides it with GONE on failure, skipping a collected view.
				adView.setAdListener(new AdListener()
				{
					@Override
					public void onAdLoaded()
					{
						super.onAdLoaded();
						AdView adView = mAdViewRef.get();
						if(adView != null)
							adView.setVisibility(View.VISIBLE);
					}
					@Override public void onAdFailedToLoad(int i)
					{
						super.onAdFailedToLoad(i);
						AdView adView = mAdViewRef.get();
						if(adView != null)
							adView.setVisibility(View.GONE);
					}
				});
				adView.loadAd(adMobBuilder.build());
			}
		}
	}

	@Override
	protected void resume()
	{
		// Resume, pause and destroyBanner act only on the banner view, and only while the weak
		// reference can still reach it.
		if(mAdViewRef != null)
		{
			AdView adView = mAdViewRef.get();
			if (adView != null) adView.resume();
		}
	}

	@Override
	public void pause()
	{
		if(mAdViewRef != null)
		{
			AdView adView = mAdViewRef.get();
			if (adView != null) adView.pause();
		}
	}

	@Override
	protected void destroyBanner()
	{
		if(mAdViewRef != null)
		{
			AdView adView = mAdViewRef.get();
			if (adView != null) adView.destroy();
		}
	}

	@Override
	protected void destroyInterstitial()
	{
	}

	@Override
	public void displayWaitingIntertitialAd()
	{
		// A no-op until createInterstitialAds has created the helper.
		if (mAdsMobHelper != null) mAdsMobHelper.displayInterstitialWhenReady();
	}

	@Override public void onInterstitialAdReady(AdMobInterstitialHelper interstitial)
	{
		// Dropped when no listener was registered or it has been garbage collected.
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
