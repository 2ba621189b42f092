/*
 * Runs the lifecycle of one ad slot, either a banner or an interstitial, and leaves the
 * SDK-specific work to subclasses through abstract hooks. Each public entry point first checks
 * canDisplayAds() and whether a listener has been registered. Only then does it call a hook, so
 * nothing happens until initBannerAds or initInterstitialAds has run. The init methods record the
 * ad type and a weakly held listener, then build the SDK view. After that, loadAds, resume, pause
 * and destroy send calls to the matching load, resume, pause or destroy hook.
 * isTimeToDisplayNewIntertitiel limits interstitials by the last display time kept in preferences.
 */
package com.garrino.genericak.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.PreferencesHelper;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Base engine for banner and interstitial ads.
 *
 * @param <IL> The interstitial layout for this version of Smart SDK.
 * @param <BL> The banner layout for this version of Smart SDK.
 *             <p/>
 */
public abstract class GAKAdEngine<IL, BL> {

    private static final String TAG = GAKAdEngine.class.getName();
    private static final boolean DEBUG_MODE = false;
    private static final boolean ADS_ENABLE = true;
    //60000 = 1 minute
    private static final int ELAPSED_TIME_BETWEEN_INTERTITIELS = 60000;
    private static final int INTERTITIAL_DISPLAY_LENGTH = 3000; // 3 secondes
    /**
     * Held weakly so the engine does not keep the product engine alive; once it is collected,
     * canDisplayAds treats ads as allowed.
     */
    protected final WeakReference<GenericAKAppProductEngine> mProductEngine;
    /**
     * Weak reference to the banner view, which the container owns; the interstitial layout below
     * is held strongly.
     */
    protected WeakReference<BL> mAdViewRef;
    protected IL mInterstitialLayout;
    protected AdsEngineType mAdType;
    /**
     * Stays null until the first init call, so its nullness is the "initialized" check used by
     * loadAds, resume, pause and destroy.
     */
    protected WeakReference<AdsEngineListener> mEngineListenerRef = null;

    public GAKAdEngine(GenericAKAppProductEngine productEngine) {
        mProductEngine = new WeakReference<>(productEngine);
    }

    /**
     * True only when ADS_ENABLE is set and either the product engine is gone or it reports no ads
     * product.
     */
    public boolean canDisplayAds() {
        GenericAKAppProductEngine productEngine = this.mProductEngine.get();
        return (ADS_ENABLE && (productEngine == null || !productEngine.hasAdsProduct()));
    }

    /**
     * The gap must be strictly greater than 60000 ms: with the last display at 10:00:00.000 and
     * now 10:01:00.000 the gap is exactly 60000 and the result is false, while one millisecond
     * later it is true.
     */
    public boolean isTimeToDisplayNewIntertitiel(Context context) {

        // true si l'interstitiel précedent à été afficher il y a assez longtemps
        boolean timeElaplsed = false;

        // va calculer le temps déja écouler depuis la derniere fois
        Date currentDate = new Date();
        long lastDisplay = PreferencesHelper.getDateAdsDisplayed(context);

        // test 1, si le temps ecoulé est suffisant
        if ((currentDate.getTime() - lastDisplay) > ELAPSED_TIME_BETWEEN_INTERTITIELS) {
            timeElaplsed = true;
        }

        // si on a le temps de reafficher et que les ADs sont actives il est possible d'en réafficher

        return timeElaplsed && canDisplayAds();
    }

    protected abstract void createInterstitialAds(Activity activity);

    protected abstract void createBannerAds(ViewGroup adViewContainer);

    /**
     * A null listener makes this a no-op, so no view is created and the engine stays
     * uninitialized.
     */
    public void initInterstitialAds(Activity activity, AdsEngineListener listener) {
        if (canDisplayAds() && listener != null) {
            setUpTypeAndListener(listener, AdsEngineType.INTERTITIAL);
            createInterstitialAds(activity);
        }

    }

    /**
     * mAdType is assigned before setAdsEngineListener, so a destroy triggered there receives the
     * new type, not the previous one.
     */
    protected void setUpTypeAndListener(AdsEngineListener listener, AdsEngineType adsType) {
        this.mAdType = adsType;
        setAdsEngineListener(listener, this.mAdType);
    }

    public void initBannerAds(ViewGroup bannerContainer, AdsEngineListener listener) {
        if (canDisplayAds() && listener != null) {
            setUpTypeAndListener(listener, AdsEngineType.BANNER);
            createBannerAds(bannerContainer);
        }
    }

    /**
     * Any value other than INTERTITIAL, null included, takes the banner branch.
     */
    public void loadAds(AdsEngineType adType) {
        if (canDisplayAds() && mEngineListenerRef != null) {
            if (adType == AdsEngineType.INTERTITIAL) {
                loadInterstitialAd();
            }
            else {
                loadBannerAd();
            }
        }

    }

    protected abstract void loadInterstitialAd();

    protected abstract void loadBannerAd();

    /**
     * A collected previous listener yields null from get(), which differs from any non-null new
     * listener and so also triggers destroy, as long as canDisplayAds allows it.
     */
    protected void setAdsEngineListener(AdsEngineListener listener, AdsEngineType adsType) {
        // A different listener replaces the previous one: release the ad of the previous one first
        if (this.mEngineListenerRef != null && this.mEngineListenerRef.get() != listener){
            destroy(adsType);
        }
        this.mEngineListenerRef = new WeakReference<>(listener);
    }

    public abstract void displayWaitingIntertitialAd();

    /**
     * Protected so subclasses can override the 3000 ms default.
     */
    protected int getInterstitialDurationInMillis() {
        return INTERTITIAL_DISPLAY_LENGTH;
    }

    /**
     * value must not be null; after a leading "?", the rest must parse as a decimal int or
     * Integer.valueOf throws NumberFormatException. For "?123" the theme string for id 123 is
     * returned, and if that lookup gives null or "", the original "?123" is returned instead.
     */
    protected String getThemedValue(Context context, String value) {

        String themedValue = value;
        if (value.startsWith("?")) {
            int id = Integer.valueOf(value.substring(1));

            themedValue = GAK_ResourcesHelper.getThemedString(context.getTheme(), id);
            if (TextUtils.isEmpty(themedValue)) {
                themedValue = value;
            }
        }
        return themedValue;
    }

    /**
     * Only banners are resumed; for other types this does nothing.
     */
    public void resume(AdsEngineType adsType) {
        if (adsType == AdsEngineType.BANNER && canDisplayAds() && mEngineListenerRef != null) {
            resume();
        }
    }

    protected abstract void resume();


    public void pause(AdsEngineType adsType) {
        if (adsType == AdsEngineType.BANNER && canDisplayAds() && mEngineListenerRef != null) {
            pause();
        }
    }

    protected abstract void pause();


    /**
     * A null type or any type not listed here does nothing.
     */
    public void destroy(AdsEngineType adsType) {
        if (canDisplayAds() && mEngineListenerRef != null) {
            if (adsType == AdsEngineType.BANNER) {
                destroyBanner();
            }
            else if (adsType == AdsEngineType.INTERTITIAL) {
                destroyInterstitial();
            }
        }
    }

    protected abstract void destroyBanner();

    protected abstract void destroyInterstitial();

    public enum AdsEngineType {
        INTERTITIAL,
        BANNER
    }


    /**
     * Callbacks go to the listener registered by init; SmartAdEngine calls onAdFinishDisplayed
     * with the engine's current mAdType.
     */
    public interface AdsEngineListener {
        void onAdFinishDisplayed(AdsEngineType adType);

        void onInterstitialAdReady(AdsEngineType adType);
    }

}
