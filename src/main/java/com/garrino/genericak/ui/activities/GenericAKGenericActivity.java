/*
 * Base activity that gives each subclass connectivity tracking, banner and interstitial ads, an
 * optional subtitle bar and orientation tracking. Connectivity comes from the application-wide
 * NetworkChangeReceiver: it is read and registered in onStart, unregistered in onStop, and kept
 * current through its callbacks. mAdReady gates the interstitial. onApplicationStart decides
 * whether to request one, and onInterstitialAdReady marks it ready and shows it. An orientation
 * change sets the flag, and saved instance state carries it across recreation. Subtitle text and
 * visibility are kept in fields, so they can be set before the view exists and are applied in
 * onStart.
 */
package com.garrino.genericak.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.ads.GAKAdEngine;
import com.garrino.genericak.receivers.NetworkChangeReceiver;
import com.garrino.genericak.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.ui.GenericActivity;

public class GenericAKGenericActivity extends GenericActivity
		implements NetworkChangeReceiver.OnNetworkChangeListener, GAKAdEngine.AdsEngineListener {

	protected final static boolean DEBUG_MODE = false;

	/**
	 * This is the Intent extra key under which startActivityForResult stores the request code.
	 */
	public static final String REQUEST_CODE = "com.garrino.genericak.REQUEST_CODE"; 
	
	/**
	 * These are the Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATE_ADS_READY = "com.garrino.genericak.STATE_ADS_READY";
	private static final String STATE_ORIENTATION_DEGREE = "com.garrino.genericak.STATE_ORIENTATION_DEGREE";
	
	protected boolean mHasConnectivity = false;
	protected TextView mSubTitleView;
	protected int mNavigationLevel = 0;
	
	protected NetworkChangeReceiver mNetworkChangeReceiver;
	
	//ads
	protected FrameLayout adViewContainer;
	
	protected OrientationEventListener mOrientationEventListener;
	/**
	 * This is the last orientation reading in degrees, and it stays ORIENTATION_UNKNOWN until the
	 * first reading or a restore.
	 */
	protected int mInititalDegree = OrientationEventListener.ORIENTATION_UNKNOWN;
	
	private boolean mAdReady = false;
	/**
	 * The field holds a View visibility constant, only VISIBLE or GONE, so onStart can pass it
	 * straight to setVisibility.
	 */
	private int mIsDisplayedSubTitleBar = View.GONE;
	private String mSubTitle = "";
	
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		// The theme is applied before super.onCreate so that it is in place when the base class
		// sets up its views.
		GAKActivityHelper.initContestTypeTheme(this);
		
		super.onCreate(pSavedInstanceState);

		this.mNetworkChangeReceiver = ((GenericAKApplication) this.getApplication()).getNetworkChangeReceiver();
		
		// Restore ad state
		if (pSavedInstanceState != null) {
			this.mAdReady = pSavedInstanceState.getBoolean(STATE_ADS_READY, this.mAdReady);
			// After recreation, the previous degree is kept rather than unknown, so the first new
			// reading that differs can set mAdReady.
			this.mInititalDegree = pSavedInstanceState.getInt(STATE_ORIENTATION_DEGREE, OrientationEventListener.ORIENTATION_UNKNOWN);
		}

		// detect the initial configuration
		this.mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int degree) {
				// Example: on a fresh start the degree is unknown, so a reading of 0 leaves
				// mAdReady alone and stores 0. A later reading of 90 sets mAdReady to true and
				// stores 90.
				if (degree != mInititalDegree) {
					mAdReady = (mInititalDegree == OrientationEventListener.ORIENTATION_UNKNOWN) ? mAdReady : true;
					mInititalDegree = degree;
				}
			}
		};
		// On devices without an orientation sensor the listener is never enabled, and
		// mInititalDegree keeps its restored or unknown value.
		if (this.mOrientationEventListener.canDetectOrientation()) {
			this.mOrientationEventListener.enable();
		}
	}

	@Override
	protected void buildActionBarContent() {
		GAKActivityHelper.initToolbar(this, this.mToolbar, false);
	}

	/**
	 * To override by child activity to add behavior when the premium feature status change
	 */
	protected void updatePremiumUI(String pNewPremiumStatus) {
		// By default this only rebuilds the options menu; subclasses add their own behaviour.
		this.supportInvalidateOptionsMenu();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The current state is read before registering, so mHasConnectivity is correct even before
		// the first connectivity broadcast arrives.
		this.mHasConnectivity = this.mNetworkChangeReceiver.getConnectivityState();
		this.mNetworkChangeReceiver.registerOnNetworkChangeListener(this);
		// This registration is paired with unregisterReceiver in onStop, so each start/stop cycle
		// registers exactly once.
		this.registerReceiver(this.mNetworkChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		
		//Banners
		this.adViewContainer = (FrameLayout) this.findViewById(R.id.adViewContainer);
		GenericAKApplication application = (GenericAKApplication) this.getApplication();
		// Layouts without an adViewContainer get no banner.
		if (this.adViewContainer != null && application != null) {
			application.getAdsEngine().initBannerAds(this.adViewContainer, this);
			application.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.BANNER);
		}
		
		// The stored subtitle state is applied here because setSubTitle and
		// setIsDisplayedSubTitleBar may have been called before this view was looked up.
		this.mSubTitleView = ((TextView)this.findViewById(R.id.subtitle_bar));
		if (this.mSubTitleView != null) {
			this.mSubTitleView.setVisibility(this.mIsDisplayedSubTitleBar);
			this.mSubTitleView.setText(this.mSubTitle);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.mNetworkChangeReceiver.unregisterOnNetworkChangeListener(this);
		this.unregisterReceiver(this.mNetworkChangeReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// This stops the sensor callbacks that onCreate may have enabled.
		this.mOrientationEventListener.disable();
	}

	@Override
	protected void onSaveInstanceState(Bundle pOutState) {
		super.onSaveInstanceState(pOutState);

		pOutState.putBoolean(STATE_ADS_READY, this.mAdReady);
		pOutState.putInt(STATE_ORIENTATION_DEGREE, this.mInititalDegree);
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
	@Override
	protected void setHomeIconNavigationEnable(boolean pIsEnable) {
		// mIsHomeAsUpEnabled is an inherited field. It is updated together with the action bar so
		// both stay in step.
		this.mIsHomeAsUpEnabled = pIsEnable;
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(pIsEnable);
		this.getSupportActionBar().setHomeButtonEnabled(pIsEnable);
	}
	
	@Override
	public void setRefreshingState(boolean pIsRefreshing) {
		super.setRefreshingState(pIsRefreshing);
		setSupportProgressBarIndeterminateVisibility(pIsRefreshing);
	}
	
	/* NetworkChangeReceiver.OnNetworkChangeListener Interface */
	/**********************************************************/
	@Override
	public void onConnectivityRestored() {
		this.mHasConnectivity = true;
	}

	@Override
	public void onConnectivityLost() {
		this.mHasConnectivity = false;
	}

	public boolean getConnectivityState() {
		return this.mHasConnectivity;
	}

	/* REQUEST CODE SYSTEM */
	/***********************/
	@Override
	public void startActivityForResult(Intent pIntent, int pRequestCode) {
		// The request code is copied into the Intent so the started activity can read which code
		// it was launched with.
		pIntent.putExtra(REQUEST_CODE, pRequestCode);
		super.startActivityForResult(pIntent, pRequestCode);
	}

	/* ADS ENGINE LISTENER */
	/***********************/
	@Override
	protected void onApplicationStart() {
		super.onApplicationStart();
		// If mAdReady is false and the subclass allows interstitials, an ad is initialised and
		// loaded; when the engine reports it cannot display ads, mAdReady is set to true first. In
		// any other case, including mAdReady already being true, the flag is cleared and nothing
		// is requested.
		if (!this.mAdReady && this.doesActivityDisplayIntertitiel()) {
			GenericAKApplication application = (GenericAKApplication) this.getApplication();
			if (application != null) {
				if (!application.getAdsEngine().canDisplayAds()) {
					this.mAdReady = true;
				}
				application.getAdsEngine().initInterstitialAds(this, this);
				application.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.INTERTITIAL);
			}
		} else {
			this.mAdReady = false;
		}
	}
	
	/**
	 * To override by child activity to NOT display interstitial ad
	 */
	protected boolean doesActivityDisplayIntertitiel() {
		return true;
	}
	
	@Override
	public void onInterstitialAdReady(GAKAdEngine.AdsEngineType pAdEngineType) {
		// The flag is set before calling displayAd, because displayAd does nothing while mAdReady
		// is false.
		this.mAdReady = true;
		this.displayAd();
	}

	private void displayAd() {
		if (this.mAdReady) {
			GenericAKApplication application = (GenericAKApplication) this.getApplication();
			if (application != null) {				
				// After the waiting interstitial is shown, the display time is stored through
				// PreferencesHelper.
				application.getAdsEngine().displayWaitingIntertitialAd();
				//remember when the ad was displayed
				PreferencesHelper.setDateAdsDisplayed(this);
			}
		}
	}

	@Override
	public void onAdFinishDisplayed(GAKAdEngine.AdsEngineType pAdEngineType) {
		// nothing to do
	}
	
	protected boolean getIsDisplayedSubTitleBar() {
		// This returns true only for VISIBLE; GONE, the default, gives false.
		return this.mIsDisplayedSubTitleBar == View.VISIBLE;
	}
	
	protected void setIsDisplayedSubTitleBar(boolean pIsDisplayedSubTitleBar) {
		if (pIsDisplayedSubTitleBar) {
			this.mIsDisplayedSubTitleBar = View.VISIBLE;
		} else {
			this.mIsDisplayedSubTitleBar = View.GONE;
		}
		// Before onStart the view is null, and the stored value is applied when onStart runs.
		if (this.mSubTitleView != null) {
			this.mSubTitleView.setVisibility(this.mIsDisplayedSubTitleBar);
		}
	}

	public void setSubTitle(String pSubTitle) {
		this.mSubTitle = pSubTitle;
		if (this.mSubTitleView != null) {
			this.mSubTitleView.setText(this.mSubTitle);
		}
	}

}
