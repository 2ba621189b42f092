/*
 * Hosts the quiz summary overview fragment in a themed toolbar screen, with the same banner and
 * interstitial ad handling as the detail screen. The fragment is reused from the FragmentManager
 * when present. Otherwise it is created from the activity's category, quiz, user quiz, list mode
 * and generated-quiz fields, and either way it then receives the lesson id. mAdReady gates the
 * interstitial request in onApplicationStart. The ad callback, the ads engine's refusal and an
 * orientation listener set it, and it is saved with the last orientation degree.
 */
package com.garrino.genericak.ui.activities.learning;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.ads.GAKAdEngine;
import com.garrino.genericak.ui.activities.GAKActivityHelper;
import com.garrino.genericak.ui.fragments.GenericAKQuizSummaryOverviewFragment;
import com.garrino.genericak.utils.GamificationDisplayManager;
import com.garrino.genericak.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.ui.QuizSummaryOverviewActivity;
import com.cyvivik.feedget.learning.ui.QuizSummaryOverviewFragment;

public class GenericAKQuizSummaryOverviewActivity extends QuizSummaryOverviewActivity implements GAKAdEngine.AdsEngineListener {

    /**
     * Bundle keys for the flag and degree persisted in onSaveInstanceState and restored in
     * onCreate.
     */
    protected static final String STATE_ADS_READY = "com.garrino.genericak..STATE_ADS_READY";
    private static final String STATE_ORIENTATION_DEGREE = "com.garrino.genericak..STATE_ORIENTATION_DEGREE";
    protected View mAdView;
    protected OrientationEventListener mOrientationEventListener;
    /**
     * True makes the next onApplicationStart clear the flag and skip the interstitial request.
     */
    protected boolean mAdReady = false;
    /**
     * -1 until the first orientation reading, which is recorded without setting mAdReady.
     */
    protected int mInititalDegree = -1;

    @Override
    protected void onCreate(Bundle savedInstance) {
        GAKActivityHelper.initContestTypeTheme(this);
        super.onCreate(savedInstance);

        final FrameLayout adViewContainer = (FrameLayout) findViewById(R.id.adViewContainer);
        GenericAKApplication app = (GenericAKApplication) getApplication();
        if(adViewContainer != null && app != null) {
            app.getAdsEngine().initBannerAds(adViewContainer,this);
            app.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.BANNER);
            // First child of the container after banner setup. It stays null when the container or
            // application is missing, which turns off banner pause and resume.
            mAdView = adViewContainer.getChildAt(0);
        }

        if(savedInstance != null) {
            mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);
            mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE, -1);
        }
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degree) {
                // After the first reading, any different reading sets mAdReady. For example, -1
                // then 180 only stores 180, and then 181 sets the flag and stores 181.
                if(degree != mInititalDegree) {
                    mAdReady = (mInititalDegree == -1 ) ? mAdReady : true;
                    mInititalDegree = degree;
                }
            }
        };
        if(mOrientationEventListener.canDetectOrientation()){
            mOrientationEventListener.enable();
        }
    }

     @Override
     protected GenericAKQuizSummaryOverviewFragment getAndAddFragment(){
         FragmentManager fm = getSupportFragmentManager();
         // An existing fragment, such as one the FragmentManager rebuilt, is reused, so only a
         // missing fragment is created and added to R.id.content.
         GenericAKQuizSummaryOverviewFragment qsof =  (GenericAKQuizSummaryOverviewFragment) fm.findFragmentByTag(GenericAKQuizSummaryOverviewFragment.TAG);
         if (qsof == null) {
             qsof = GenericAKQuizSummaryOverviewFragment.newInstance(mCategoryId, mQuizId, mUserQuizId, mQuizListMode, mIsGeneratedQuiz);

             getSupportFragmentManager().beginTransaction().add(R.id.content, qsof, QuizSummaryOverviewFragment.TAG).commit();
         }
         // Set on a new fragment and on one the FragmentManager rebuilt, whose arguments lack it.
         qsof.setLessonId(mLessonId);
         return qsof;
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
        // Balances the enable in onCreate, which always creates the listener.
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
        // A set flag is cleared and nothing loads. A clear flag leads to an interstitial request,
        // and the flag is set at once when the engine reports that ads cannot be displayed.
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
        // Marks the ad ready so that displayAd shows it. The flag stays set, so the following
        // start skips a new request.
        mAdReady = true;
        displayAd();
    }

    @Override
    public void onAdFinishDisplayed(GAKAdEngine.AdsEngineType adsEngineType) {
    }

    /**
     * Acts only when mAdReady is true: it shows the engine's waiting interstitial and stores the
     * display date through PreferencesHelper.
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
    @Override
    protected void onStart() {
        super.onStart();
        // On each start the gamification manager gets a chance to show a trophy that has not yet
        // been announced.
        GamificationDisplayManager.showNotAnnouncedTrophy(this);
    }
}
