/*
 * Shows the detail summary of a quiz in a themed toolbar screen, configured as a read-only review,
 * with a subtitle bar naming the quiz, a banner ad and an interstitial ad. The mAdReady flag
 * decides whether onApplicationStart requests an interstitial. It is set when an interstitial
 * becomes ready, when the ads engine refuses ads, and when an orientation listener sees the device
 * rotate. The flag is kept across recreation in the saved instance state, together with the last
 * orientation degree. displayQuiz fills the subtitle once a quiz is loaded.
 */
package com.garrino.genericak.ui.activities.learning;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.ads.GAKAdEngine;
import com.garrino.genericak.ui.activities.GAKActivityHelper;
import com.garrino.genericak.utils.GamificationDisplayManager;
import com.garrino.genericak.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.QuizSummaryDetailActivity;

import java.util.Locale;

public class GenericAKQuizSummaryDetailActivity extends QuizSummaryDetailActivity implements GAKAdEngine.AdsEngineListener {

    /**
     * Bundle keys for the two values written in onSaveInstanceState and read back in onCreate.
     */
    protected static final String STATE_ADS_READY = "com.garrino.genericak.STATE_ADS_READY";
    private static final String STATE_ORIENTATION_DEGREE = "com.garrino.genericak.STATE_ORIENTATION_DEGREE";
    protected View mAdView;
    protected OrientationEventListener mOrientationEventListener;
    /**
     * When true, the next onApplicationStart only clears it and does not request an interstitial.
     */
    protected boolean mAdReady = false;
    /**
     * Last orientation reading in degrees, or -1 while none has been seen. The first reading is
     * only recorded and does not touch mAdReady.
     */
    protected int mInititalDegree = -1;
    /**
     * Holds a View visibility constant rather than a boolean; setIsDisplayedSubTitleBar only
     * stores View.VISIBLE or View.GONE.
     */
    private int mIsDisplayedSubTitleBar = View.GONE;
    private String mSubTitle = "";
    protected TextView mSubTitleView;

    @Override
    protected QuizConfiguration makeDefaultQuizConfiguration() {
        // Review setup: no timer, no lesson or explanation access, unanswered questions allowed,
        // and valid answers shown. Validation is by question, with auto-advance only outside
        // validation mode.
        return new QuizConfiguration.Builder()
                .setIsCountdownEnabled(false)
                .setIsMediaLoadedFromInternet(true)
                .setIsLessonAccessEnabled(false)
                .setIsExplanationAccessEnabled(false)
                .setIsExplanationShownWithoutError(false)
                .setIsNoAnswerAllowed(true)
                .setIsAlwaysAutoAdvanceEnabled(false)
                .setIsAutoAdvanceEnabledExceptInValidationMode(true)
                .setIsReadOnly(true)
                .setIsShowValidAnswerEnabled(true)
                .setValidationMode(Quiz.ValidationMode.ByQuestion)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // The theme helper runs before super.onCreate, ahead of the view lookups that follow it.
        GAKActivityHelper.initContestTypeTheme(this);
        super.onCreate(savedInstance);

        final FrameLayout adViewContainer = (FrameLayout) findViewById(R.id.adViewContainer);
        GenericAKApplication app = (GenericAKApplication) getApplication();
        if(adViewContainer != null && app != null) {
            app.getAdsEngine().initBannerAds(adViewContainer,this);
            app.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.BANNER);
            // The banner view is the container's first child after initBannerAds. It stays null
            // when the container or application is missing, and then onResume and onPause leave
            // the banner alone.
            mAdView = adViewContainer.getChildAt(0);
        }

        if(savedInstance != null) {
            // Restored values override the field defaults, so a recreated activity keeps both the
            // ad flag and the last degree.
            mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);
            mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE, -1);
        }
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degree) {
                // Trace: starting at -1, a reading of 90 only stores 90. A later reading of 95
                // differs, so mAdReady becomes true and 95 is stored. A repeated equal reading
                // changes nothing.
                if(degree != mInititalDegree) {
                    mAdReady = (mInititalDegree == -1 ) ? mAdReady : true;
                    mInititalDegree = degree;
                }
            }
        };
        // Without a usable sensor the listener is never enabled, so mAdReady then changes only
        // through onApplicationStart and the ad callback.
        if(mOrientationEventListener.canDetectOrientation()){
            mOrientationEventListener.enable();
        }

        mSubTitleView =(TextView) findViewById(R.id.subtitle_bar);
        // This only stores View.VISIBLE, and the next lines apply it. mSubTitle is still empty
        // here, so the bar stays blank until displayQuiz fills it.
        setIsDisplayedSubTitleBar(true);

        if(mSubTitleView != null) {
            mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
            mSubTitleView.setText(mSubTitle);
        }

    }

    @Override
    protected void buildActionBarContent(){
        GAKActivityHelper.initToolbar(this, mToolbar, true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null && getApplication() != null) {
            ((GenericAKApplication) getApplication()).getAdsEngine().resume(GAKAdEngine.AdsEngineType.BANNER);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null && getApplication() != null) {
            ((GenericAKApplication) getApplication()).getAdsEngine().pause(GAKAdEngine.AdsEngineType.BANNER);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is created unconditionally in onCreate, so it is non-null here; disabling
        // it stops further sensor callbacks.
        mOrientationEventListener.disable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ADS_READY,mAdReady);
        outState.putInt(STATE_ORIENTATION_DEGREE, mInititalDegree);
    }

    @Override
    protected void onApplicationStart() {
        super.onApplicationStart();
        // A set flag consumes this start: it is cleared and nothing is loaded. Otherwise an
        // interstitial is requested. If the engine says ads cannot be displayed, the flag is set
        // at once, so the following start is skipped too.
        if(mAdReady){
            mAdReady = false;
        }else{
            final GenericAKApplication app = (GenericAKApplication) getApplication();
            if(app != null ) {
                if(!app.getAdsEngine().canDisplayAds()) {
                    mAdReady = true;
                }
                app.getAdsEngine().initInterstitialAds(this, this);
                app.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.INTERTITIAL);
            }
        }
    }

    @Override
    public void onInterstitialAdReady(GAKAdEngine.AdsEngineType adsEngineType) {
        // The flag is set before displayAd so that its check passes. It stays true afterwards, so
        // the next onApplicationStart clears it instead of loading another ad.
        mAdReady = true;
        displayAd();
    }

    @Override
    public void onAdFinishDisplayed(GAKAdEngine.AdsEngineType adsEngineType) {
    }

    /**
     * Does nothing while mAdReady is false. Otherwise it shows the engine's waiting interstitial
     * and records the display date in preferences.
     */
    private void displayAd() {
        if(mAdReady) {
            GenericAKApplication app = (GenericAKApplication) getApplication();
            if(app != null) {
                app.getAdsEngine().displayWaitingIntertitialAd();
                PreferencesHelper.setDateAdsDisplayed(this);
            }
        }
    }

    /**
     * Only stores the visibility constant; a caller must pass it to mSubTitleView.setVisibility
     * for it to take effect.
     */
    protected void setIsDisplayedSubTitleBar(boolean mIsDisplayedSubTitleBar) {
        this.mIsDisplayedSubTitleBar = View.GONE;
        if(mIsDisplayedSubTitleBar){
            this.mIsDisplayedSubTitleBar = View.VISIBLE;
        }
    }

    /**
     * The stored text keeps the caller's case, while the view shows it upper-cased in the default
     * locale. The argument must therefore be non-null.
     */
    public void setSubTitle(String mSubTitle) {
        this.mSubTitle = mSubTitle;
        if(mSubTitleView != null) {
            mSubTitleView.setText(this.mSubTitle.toUpperCase(Locale.getDefault()));
        }
    }

    @Override
    protected void displayQuiz() {
        super.displayQuiz();
        if(mQuiz != null) {
            // The subtitle comes from a format resource with the quiz name as its argument, and is
            // upper-cased here and again in setSubTitle. It is skipped when mQuiz is null.
            String title = String.format(getResources().getString(R.string.quiz_overview_detail_subtitle), mQuiz.getName());
            setSubTitle(title.toUpperCase(Locale.getDefault()));
            setIsDisplayedSubTitleBar(true);
        }

    }
    @Override
    protected void onStart() {
        super.onStart();
        // On each start the gamification manager gets a chance to show a trophy that has not yet
        // been announced.
        GamificationDisplayManager.showNotAnnouncedTrophy(this);
    }
}
