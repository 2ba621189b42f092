/*
 * Implements the ad engine on the Smart AdServer SDK for both banners and interstitials. The
 * create hooks build the SDK views: an interstitial with a rotating loader and this engine
 * registered as its state listener, and a 50dp banner added hidden to its container. The load
 * hooks read the site, page and format ids from the ad config through AdEngineHelper and call
 * loadAd. A loaded banner becomes visible, and a failed one is hidden again. Load failures and one
 * state-change type report onAdFinishDisplayed to the weakly held listener. resume, pause and
 * displayWaitingIntertitialAd do nothing here.
 */
package com.garrino.genericak.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import java.lang.ref.WeakReference;

public class SmartAdEngine extends GAKAdEngine<SASInterstitialView, SASBannerView>
        implements SASAdView.OnStateChangeListener {

    private static final boolean DEBUG_MODE = false;

    public SmartAdEngine(GenericAKAppProductEngine productEngine) {
        super(productEngine);
    }

    @Override
    protected void createInterstitialAds(Activity activity) {
        mInterstitialLayout = new SASInterstitialView(activity);

        // The loader is built from the application context, not the activity passed in.
        final View customLoader = new SASRotatingImageLoader(GenericAKApplication.AppContext);
        customLoader.setBackgroundColor(Color.WHITE);
        mInterstitialLayout.setLoaderView(customLoader);

        mInterstitialLayout.addStateChangeListener(this);
        // 0 is fully transparent ARGB; the background turns black only once a load completes.
        mInterstitialLayout.setBackgroundColor(0);
    }

    @Override
    protected void createBannerAds(ViewGroup adViewContainer) {
            Context context = adViewContainer.getContext();
            SASBannerView adView = new SASBannerView(context);

            // Converts 50dp to pixels for the current density, e.g. density 2.0 gives 100 px; the
            // cast truncates any fraction.
            int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixel);
            adView.setLayoutParams(viewParams);

            adViewContainer.addView(adView);
            // GONE takes no layout space, so the container shows nothing until adLoadingCompleted
            // makes the banner visible.
            adView.setVisibility(View.GONE);

            this.mAdViewRef = new WeakReference<>(adView);

    }

    @Override
    protected void loadInterstitialAd() {
        // Does nothing unless createInterstitialAds has run on this engine.
        if (mInterstitialLayout != null) {
            int siteId = AdEngineHelper.getValuesIntFromAdConfig(R.styleable.GAK_adConfig_GAK_SmartSiteId);
            String pageId = AdEngineHelper.getValuesStringFromAdConfig(R.styleable.GAK_adConfig_GAK_SmartPageId);
            int formatId = AdEngineHelper.getValuesIntFromAdConfig(R.styleable.GAK_adConfig_GAK_SmartInterstitialFormatId);

            mInterstitialLayout.loadAd(siteId, pageId, formatId, true, "", new SASAdView.AdResponseHandler() {

                @Override
                public void adLoadingCompleted(SASAdElement adElement) {
                    // This method is called when the ad has been successfully loaded
                    mInterstitialLayout.executeOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Give the interstitial view an opaque background
                            mInterstitialLayout.setBackgroundColor(Color.BLACK);
                        }
                    });
                }

                @Override
                public void adLoadingFailed(Exception e) {
                    // This method is called if the ad failed to load:
                    // tell the listener that there is nothing to display
                    if (mEngineListenerRef != null && mEngineListenerRef.get() != null) {
                        // Reports mAdType, the type most recently set by an init call on this
                        // engine.
                        mEngineListenerRef.get().onAdFinishDisplayed(mAdType);
                    }
                }
            });

        }

    }

    @Override
    protected void loadBannerAd() {
        // Does nothing if the banner was never created or its view has been collected.
        if (mAdViewRef != null) {
            final SASBannerView adView = mAdViewRef.get();

            if (adView != null) {
                int siteId = AdEngineHelper.getValuesIntFromAdConfig(R.styleable.GAK_adConfig_GAK_SmartSiteId);
                String pageId = AdEngineHelper.getValuesStringFromAdConfig(R.styleable.GAK_adConfig_GAK_SmartPageId);
                int formatId = AdEngineHelper.getValuesIntFromAdConfig(R.styleable.GAK_adConfig_GAK_SmartBannerFormatId);

                // Loads the ad banner
                adView.loadAd(siteId, pageId, formatId, true, "", new SASAdView.AdResponseHandler() {

                    @Override
                    public void adLoadingCompleted(SASAdElement adElement) {
                        adView.executeOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void adLoadingFailed(Exception e) {
                        adView.executeOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // The banner is hidden again so a failed load leaves no empty
                                // slot, then the listener is told.
                                adView.setVisibility(View.GONE);
                                if (mEngineListenerRef != null && mEngineListenerRef.get() != null) {
                                    mEngineListenerRef.get().onAdFinishDisplayed(mAdType);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void resume() {

    }

    @Override
    protected void pause() {

    }

    @Override
    protected void destroyBanner() {
        if (mAdViewRef != null) {
            SASBannerView adView = mAdViewRef.get();

            if (adView != null) {
                // Only the banner view still reachable through the weak reference is destroyed; a
                // collected one is skipped.
                adView.onDestroy();
            }
        }
    }

    @Override
    protected void destroyInterstitial() {
        if (mInterstitialLayout != null) {
            mInterstitialLayout.onDestroy();
        }
    }

    @Override
    public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
        // Event types other than the one handled are ignored.
        switch (stateChangeEvent.getType()) {
            case 2:
                // Only this state type tells the listener that the ad is finished
                if (mEngineListenerRef != null && mEngineListenerRef.get() != null) {
                    mEngineListenerRef.get().onAdFinishDisplayed(mAdType);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void displayWaitingIntertitialAd() {
    }
}
