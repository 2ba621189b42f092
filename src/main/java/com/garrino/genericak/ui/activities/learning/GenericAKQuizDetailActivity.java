/*
 * Runs a quiz screen on top of QuizDetailActivity and decides, before the quiz loads and after it
 * ends, whether an interstitial ad comes first. refreshUI and showEndQuiz either restart the quiz
 * loader directly or show the ads-loading layout and request an interstitial. The ad engine then
 * calls back into onInterstitialAdReady and onAdFinishDisplayed, and a runnable posted after a
 * 2-second delay hides that layout and restarts the loader. The flags mAdReady, mNeedAdsLoading
 * and mHasConnectivity are written by lifecycle callbacks, the network receiver and an orientation
 * listener, and read at those decision points. Quiz start and end are also reported to analytics,
 * and a generated quiz's content access is revoked when it ends.
 */
package com.garrino.genericak.ui.activities.learning;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.genericak.GAKConfigurator;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.ads.GAKAdEngine;
import com.garrino.genericak.games.GameHelper;
import com.garrino.genericak.loaders.CategoryDescriptionUtils;
import com.garrino.genericak.model.GAKQuiz;
import com.garrino.genericak.receivers.NetworkChangeReceiver;
import com.garrino.genericak.receivers.ProgressEventReceiver;
import com.garrino.genericak.ui.activities.GAKActivityHelper;
import com.garrino.genericak.ui.adapters.GenericAKQuestionCursorAdapter;
import com.garrino.genericak.ui.fragments.GAKInstructionsFragment;
import com.garrino.genericak.utils.GamificationDisplayManager;
import com.garrino.genericak.utils.PreferencesHelper;
import com.garrino.genericak.utils.PreferencesUtils;
import com.garrino.genericak.utils.fab.StatefulButton;
import com.google.android.gms.games.Games;
import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.InstructionsFragment;
import com.cyvivik.feedget.learning.ui.QuizDetailActivity;
import com.cyvivik.feedget.learning.ui.views.BlockableViewPager;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Date;

public class GenericAKQuizDetailActivity extends QuizDetailActivity implements GAKAdEngine.AdsEngineListener, CategoryDescriptionUtils.CategoryDescriptionListener, NetworkChangeReceiver.OnNetworkChangeListener, GameHelper.GameHelperListener, GamificationDisplayManager.GamificationListener, View.OnClickListener {

    /**
     * Client flags for GameHelper; mRequestedClients defaults to CLIENT_GAMES and is passed to the
     * GameHelper constructor in getGameHelper.
     */
    public final static int CLIENT_GAMES = 1;
    public final static int CLIENT_PLUS = 2;
    public final static int CLIENT_ALL = 11;

    /**
     * Delay in milliseconds before mStartOrResumeQuizRunnable runs, so the loading layout stays up
     * for 2 seconds after each scheduling call.
     */
    protected final static long DELAY_TIME = 2000;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    protected static final String STATE_ADS_READY = "com.garrino.genericak.STATE_ADS_READY";
    private static final String STATE_ADS_LOADING_DISPLAYED = "com.garrino.genericak.STATE_ADS_LOADING_DISPLAYED";
    private static final String STATE_ORIENTATION_DEGREE = "com.garrino.genericak.STATE_ORIENTATION_DEGREE";
    private static final String TAG = GenericAKQuizDetailActivity.class.getSimpleName();
    private static final boolean DEBUG_MODE = false;

    /**
     * When true, the next onApplicationStart only resets it to false and requests no interstitial;
     * it is set by a ready ad, by an engine that cannot display ads, or by an orientation change.
     */
    protected boolean mAdReady = false;
    /**
     * Last orientation degree seen by the listener; -1 means no reading has been recorded yet.
     */
    protected int mInititalDegree = -1;
    /**
     * Set by onApplicationStart when an interstitial was requested while connected; it forces the
     * ad path in refreshUI or showEndQuiz, which then clear it.
     */
    protected boolean mNeedAdsLoading = false;
    protected Handler mHandler = new Handler();

    /**
     * Posted only through displayWaintingAdsAndScheduleStartQuiz and removed in onDestroy, so it
     * cannot run after the activity is destroyed.
     */
    protected Runnable mStartOrResumeQuizRunnable = new Runnable() {
        @Override
        public void run() {
            hideAdsLoadingView();
            restartLoader();
        }
    };

    protected ViewGroup mContentLayout;

    protected LinearLayout mAdsLoadingLayout;
    protected Button mAdsButtonStore;

    /**
     * Filled asynchronously by onCategoryDescriptionLoaded, and only for quizzes that are not
     * generated.
     */
    protected String mCategoryName;
    /**
     * First child of the banner container after the banner is set up; it stays null when the
     * layout has no container, and onResume and onPause then skip the banner.
     */
    protected View mAdView;
    protected NetworkChangeReceiver mNetworkChangeReceiver;
    protected boolean mHasConnectivity = false;
    protected OrientationEventListener mOrientationEventListener;
    /**
     * When Mini, tracking uses the series events with the contest type name; any other value, null
     * included, uses the simulation events.
     */
    protected GAKQuiz.Type mTypeGeneratedQuiz;

    protected TextView questionTitleView;
    /**
     * Shared instance, registered in onStart and unregistered in onStop so the two calls stay
     * paired.
     */
    protected GamificationDisplayManager mGamificationDisplayManager = GamificationDisplayManager.getInstance();

    protected int mRequestedClients = CLIENT_GAMES;
    protected int mWaitingQuizEventTag = -1;

    private CategoryDescriptionUtils mCategoryNameUtils;
    private GameHelper mGameHelper;
    /**
     * Shown or hidden only when it is a StatefulButton; otherwise the visibility calls are
     * skipped.
     */
    private Button quizbutton;

    /**
     * Builds the content-access parameters for a quiz: the quiz id and its type value, for the
     * generated or mini class ids only, compared ignoring case. It returns null when quiz is null
     * and throws for a null or any other class id. For example, CLASS_ID_GENERATED with a quiz
     * whose id is 7 gives a bundle holding id 7 and that quiz's type value.
     */
    public static Bundle getContentAccesBundleFromQuiz(String classId, Quiz quiz) {
        if (classId == null) {
            throw new IllegalArgumentException("classId can't be null ! ");
        }

        Bundle paramsContentAccesService = null;
        if (quiz != null) {
            paramsContentAccesService = new Bundle();

            if (classId.equalsIgnoreCase(Quiz.CLASS_ID_GENERATED) || classId.equalsIgnoreCase(GAKQuiz.CLASS_ID_MINI)) {
                paramsContentAccesService.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, quiz.getId());
                paramsContentAccesService.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE, quiz.getType().value());
            } else {
                throw new IllegalArgumentException("classId :" + classId + " is not implemented !");
            }

        }
        return paramsContentAccesService;
    }

    @Override
    protected QuizConfiguration makeDefaultQuizConfiguration() {
        // Default behaviour: no countdown, local media only, no lesson or explanation access,
        // validation after each question, unanswered questions allowed, auto-advance except in
        // validation mode, and sound autoplay.
        return new QuizConfiguration.Builder()
                .setIsCountdownEnabled(false)
                .setIsMediaLoadedFromInternet(false)
                .setIsLessonAccessEnabled(false)
                .setIsExplanationAccessEnabled(false)
                .setIsExplanationShownWithoutError(false)
                .setIsEmptyExplanationShown(false)
                .setIsNoAnswerAllowed(true)
                .setIsAlwaysAutoAdvanceEnabled(false)
                .setIsAutoAdvanceEnabledExceptInValidationMode(true)
                .setIsReadOnly(false)
                .setIsShowValidAnswerEnabled(true)
                .setValidationMode(Quiz.ValidationMode.ByQuestion)
                .setCanUserChangeExclusiveAnswer(true)
                .setIsSoundAutoPlayEnabled(true)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Applied before super.onCreate, so it is in place before the layout used by the lookups
        // below is inflated.
        GAKActivityHelper.initContestTypeTheme(this);

        super.onCreate(savedInstance);

        mNetworkChangeReceiver = ((GenericAKApplication) getApplication()).getNetworkChangeReceiver();

        mContentLayout = (ViewGroup) findViewById(R.id.content);
        mAdsLoadingLayout = (LinearLayout) findViewById(R.id.ads_loading);
        mAdsButtonStore = (Button) findViewById(R.id.ads_button_store);

        FrameLayout adViewContainer = (FrameLayout) findViewById(R.id.adViewContainer);
        GenericAKApplication application = ((GenericAKApplication) getApplication());

        // The banner is set up only when the layout has a container; mAdView is read after
        // initBannerAds, which puts the ad view in the container.
        if (adViewContainer != null && application != null) {
            application.getAdsEngine().initBannerAds(adViewContainer, this);
            application.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.BANNER);
            mAdView = adViewContainer.getChildAt(0);
        }

        if (mAdsButtonStore != null) {
            mAdsButtonStore.setOnClickListener(this);
        }

        // After recreation the loading layout is shown again if it was visible, so refreshUI keeps
        // waiting for the ad instead of loading the quiz at once. showAdsLoadingView then tracks
        // the analytics view a second time.
        if (savedInstance != null) {
            mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);
            mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE, -1);

            boolean adsLoadingDispalyed = savedInstance.getBoolean(STATE_ADS_LOADING_DISPLAYED, false);

            if(adsLoadingDispalyed) {
                showAdsLoadingView();
            }
        }

        // The first reading only records the degree, because mInititalDegree is -1. Any later
        // change marks the ad as ready, so the next onApplicationStart requests no interstitial.
        // For example, with a stored 90 and a reading of 95, mAdReady becomes true and 95 is
        // stored.
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public
            void onOrientationChanged(int degree) {
                if (degree != mInititalDegree) {
                    mAdReady = mInititalDegree == -1 ? mAdReady : true;
                    mInititalDegree = degree;
                }
            }
        };

        // Enabled only when a sensor can report orientation; onDestroy disables it.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

        initFab();
    }

    private void initFab() {

        quizbutton = (Button) findViewById(R.id.quizbutton);

    }

    @Override
    protected void buildActionBarContent() {
        // Adds a white 14dp title view, aligned to the bottom, to the toolbar's extension
        // container; setTitle writes into this view once it exists.
        GAKActivityHelper.initToolbar(this, mToolbar, true);

        LinearLayout toolbarExtendContainer = (LinearLayout) mToolbar.findViewById(R.id.toolbarExtendContainer);

        questionTitleView = new TextView(this);
        questionTitleView.setTextColor(Color.WHITE);
        questionTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        questionTitleView.setGravity(Gravity.BOTTOM);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Converts 4dp to pixels for the current screen, e.g. 8px at density 2.0; the same value
        // is used for the left margin.
        lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        lp.leftMargin = lp.bottomMargin;
        toolbarExtendContainer.addView(questionTitleView, lp);
    }

    /**
     * Before buildActionBarContent has created questionTitleView, the title goes to the activity's
     * own title; after that, only the toolbar text view changes.
     */
    public void setTitle(String title) {
        if (questionTitleView == null)
            super.setTitle(title);
        else
            questionTitleView.setText(title);
    }

    @Override
    protected void bindView() {
        // The app's own question adapter is used, and this activity listens for page changes so
        // that onPageSelected keeps the title in step.
        mViewPager = (BlockableViewPager) findViewById(R.id.question_pager);

        mAdapter = new GenericAKQuestionCursorAdapter(getSupportFragmentManager(), mQuizConfiguration, mCategoryId, mQuizListMode, mIsGeneratedQuiz);
        mAdapter.setLessonId(mLessonId);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        GAKActivityHelper.setBackgroundImage(findViewById(R.id.content));
    }

    /**
     * Created lazily on first call; unlockAchievementGooglePlayGame uses the helper only if this
     * method has already created it.
     */
    public GameHelper getGameHelper() {
        if (mGameHelper == null) {
            mGameHelper = new GameHelper(this, mRequestedClients);
            mGameHelper.enableDebugLog(false);
        }
        return mGameHelper;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Generated quizzes have no category lookup, so mCategoryName stays unset for them.
        if (!mIsGeneratedQuiz) {
            loadCategoryName(mCategoryId);
        }

        // Connectivity handling
        mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();
        mNetworkChangeReceiver.registerOnNetworkChangeListener(this);
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mGamificationDisplayManager.register(this);
        // Shows any trophy not yet announced, each time the screen starts.
        GamificationDisplayManager.showNotAnnouncedTrophy(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAdView != null && getApplication() != null) {
            ((GenericAKApplication) getApplication()).getAdsEngine().resume(GAKAdEngine.AdsEngineType.BANNER);
        }


       // Added in onResume and removed in onPause, so the back-stack listener is attached only
       // while the screen is in the foreground.
       getSupportFragmentManager().addOnBackStackChangedListener(quizButtonVisibilitySwitcher);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mAdView != null && getApplication() != null) {
            ((GenericAKApplication) getApplication()).getAdsEngine().pause(GAKAdEngine.AdsEngineType.BANNER);
        }
        getSupportFragmentManager().removeOnBackStackChangedListener(quizButtonVisibilitySwitcher);

    }

    @Override
    protected void onStop() {
        super.onStop();

        mNetworkChangeReceiver.unregisterOnNetworkChangeListener(this);
        unregisterReceiver(mNetworkChangeReceiver);
        mGamificationDisplayManager.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a quiz start still pending from a loading-screen wait, so it cannot touch views
        // after destruction.
        mHandler.removeCallbacks(mStartOrResumeQuizRunnable);
        mOrientationEventListener.disable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_ADS_READY, mAdReady);
        // The loading layout's visibility is saved so onCreate can bring back the waiting state.
        outState.putBoolean(STATE_ADS_LOADING_DISPLAYED, mAdsLoadingLayout.getVisibility() == View.VISIBLE);
        outState.putInt(STATE_ORIENTATION_DEGREE, mInititalDegree);
    }


    @Override
    protected void onApplicationStart() {
        // If an ad is already marked ready, the flag is only consumed. Otherwise an engine that
        // cannot show ads marks the ad as ready and cancels loading; else an interstitial is
        // requested and, when connected, mNeedAdsLoading forces the loading screen. Offline, the
        // request is still made but nothing is forced.
        super.onApplicationStart();

        if (mAdReady) {
            mAdReady = false;
        } else {
            GenericAKApplication application = ((GenericAKApplication) getApplication());

            if (application != null) {
                if (!application.getAdsEngine().canDisplayAds()) {
                    mAdReady = true;
                    mNeedAdsLoading = false;
                } else {
                    application.getAdsEngine().initInterstitialAds(this, this);
                    application.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.INTERTITIAL);

                    mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();

                    if (mHasConnectivity) {
                        mNeedAdsLoading = true;
                    }
                }
            }
        }
    }

    @Override
    public void onInterstitialAdReady(GAKAdEngine.AdsEngineType type) {
        // The ad is shown as soon as it is ready, and the display date is saved in preferences.
        mAdReady = true;

        displayAd();
    }

    private void displayAd() {
        if (mAdReady) {
            GenericAKApplication application = ((GenericAKApplication) getApplication());

            if (application != null) {
                application.getAdsEngine().displayWaitingIntertitialAd();

                PreferencesHelper.setDateAdsDisplayed(this);
            }
        }
    }

    @Override
    public void onAdFinishDisplayed(GAKAdEngine.AdsEngineType type) {
        // Only the end of an interstitial shown while the loading layout is visible schedules the
        // quiz start; an ad that ends over visible content does nothing here.
        if (type == GAKAdEngine.AdsEngineType.INTERTITIAL) {
            if (mAdsLoadingLayout.getVisibility() == View.VISIBLE) {
                displayWaintingAdsAndScheduleStartQuiz();

                PreferencesHelper.setDateAdsDisplayed(this);
            }
        }
    }

    @Override
    protected void startOrResumeQuiz() {
        super.startOrResumeQuiz();
        //Quiz start
        if (mQuiz.getEndTime() == 0) {
            if (mIsGeneratedQuiz) {
                if(mTypeGeneratedQuiz != null && mTypeGeneratedQuiz == GAKQuiz.Type.Mini) {
                    tagQuizAction(R.string.appTrackingEventSerieStart, true);
                } else {
                    tagQuizAction(R.string.appTrackingEventSimulationsStart, false);
                }
            } else {
                tagQuizAction(R.string.appTrackingEventTrainingStart, true);
            }
        }
    }

    @Override
    protected void refreshUI() {
        // Picks one of three paths. A visible loading layout waits again. Without a forced load, a
        // read-only quiz, no connectivity or an engine saying it is not yet time loads the quiz
        // directly. Otherwise the interstitial is loaded. Example: not read-only, connected, time
        // to show and no forced load gives the third path; the same quiz offline gives the second.
        mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();

        GenericAKApplication application = ((GenericAKApplication) getApplication());
        GAKAdEngine adsEngine = application.getAdsEngine();


        if(mAdsLoadingLayout.getVisibility() == View.VISIBLE) {
            displayWaintingAdsAndScheduleStartQuiz();
        } else if (!mNeedAdsLoading && (mQuizConfiguration.isReadOnly() || !mHasConnectivity || !adsEngine.isTimeToDisplayNewIntertitiel(this))) {
            restartLoader();
        } else {
            startIntertitielLoading();
            mNeedAdsLoading = false;
        }
    }

    /**
     * Reloads the quiz detail with this activity as loader callback, passing quiz id, user quiz id
     * and the generated flag; the lesson link is reloaded with it.
     */
    protected void restartLoader() {
        Bundle loaderArgs = new Bundle();
        loaderArgs.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", mQuizId);
        loaderArgs.putInt("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", mUserQuizId);
        loaderArgs.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);

        Utils.restartLoader(this, LOADER_QUIZ_DETAIL_ID, loaderArgs, this);

        loadLessonLink();
    }

    @Override
    protected void endQuiz() {
        super.endQuiz();

        //Quiz end
        if (mIsGeneratedQuiz) {
            if(mTypeGeneratedQuiz != null && mTypeGeneratedQuiz == GAKQuiz.Type.Mini) {
                tagQuizAction(R.string.appTrackingViewSerieScore, true);
            } else {
                 tagQuizAction(R.string.appTrackingViewSimulationsScore, false);
            }
        } else {
            tagQuizAction(R.string.appTrackingViewTrainingScore, true);
        }
    }

    /**
     * Tracks nothing unless the analytics boolean resource is true and a quiz is loaded. The event
     * string is formatted with the quiz name, and also with the current contest type name when
     * asked.
     */
    protected void tagQuizAction(int quizEvent, boolean withContestTypeName) {
        if (getApplication() != null && mQuiz != null && getResources().getBoolean(R.bool.GAK_analytic)) {
            String trackedView;
            if (withContestTypeName) {
                trackedView = getString(quizEvent, mQuiz.getName(), PreferencesUtils.getCurrentContestType(this).getName());
            } else {
                trackedView = getString(quizEvent, mQuiz.getName());
            }

            ((GenericAKApplication) getApplicationContext()).analyticsTrackView(trackedView);
        }
    }

    /**
     * Restarts the category description loader with no arguments; the name comes back through
     * onCategoryDescriptionLoaded.
     */
    protected void loadCategoryName(int categoryId) {
        mCategoryNameUtils = new CategoryDescriptionUtils(this, categoryId, this);

        Utils.restartLoader(this, CategoryDescriptionUtils.LOADER_CATEGORY_DESCRIPTION, null, mCategoryNameUtils);
    }

    @Override
    public void onCategoryDescriptionLoaded(int categoryId, String categoryName, int parentId) {
        mCategoryName = categoryName;
    }

    /**
     * The loading layout is shown before the request, so a refreshUI or showEndQuiz that runs
     * meanwhile takes the waiting path instead of requesting again.
     */
    protected void startIntertitielLoading() {
        showAdsLoadingView();

        ((GenericAKApplication) getApplication()).getAdsEngine().initInterstitialAds(this, this);
        ((GenericAKApplication) getApplication()).getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.INTERTITIAL);
    }

    /**
     * Called whenever the loading layout is visible; because a pending run is cancelled first, two
     * calls within 2 seconds start the quiz only once, 2 seconds after the later call.
     */
    protected void displayWaintingAdsAndScheduleStartQuiz() {
        // Remove the last runnable and schedule a new one
        mHandler.removeCallbacks(mStartOrResumeQuizRunnable);
        mHandler.postDelayed(mStartOrResumeQuizRunnable, DELAY_TIME);
    }

    /**
     * Hides the quiz content behind the ads-loading layout and, when analytics is enabled, tracks
     * that screen.
     */
    protected void showAdsLoadingView() {
        mContentLayout.setVisibility(View.GONE);
        mAdsLoadingLayout.setVisibility(View.VISIBLE);

        if(getResources().getBoolean(R.bool.GAK_analytic)) {
            GenericAKApplication application = (GenericAKApplication) getApplicationContext();

            application.analyticsTrackView(R.string.appTrackingViewPigScreenTest);
        }
    }

    protected void hideAdsLoadingView() {
        // Does nothing when content is already visible, so repeated calls are harmless.
        if(mContentLayout.getVisibility() != View.VISIBLE) {
            mContentLayout.setVisibility(View.VISIBLE);
            mAdsLoadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectivityRestored() {
        // Kept in step by the network receiver; refreshUI also re-reads the state directly from
        // the receiver.
        mHasConnectivity = true;
    }

    @Override
    public void onConnectivityLost() {
        mHasConnectivity = false;
    }

    public boolean getConnectivityState() {
        return mHasConnectivity;
    }

    @Override
    public void onSignInFailed(int failedCode) {
    }

    @Override
    public void onSignInSucceeded() {
    }

    @Override
    public void onSignOutSucceeded() {
    }

    @Override
    public void unlockAchievementGooglePlayGame(String achievementGooglePlayGameIdString) {
        // Unlocks only when the helper exists, is signed in and the achievement id is not empty.
        if (mGameHelper != null && mGameHelper.isSignedIn()
                && !TextUtils.isEmpty(achievementGooglePlayGameIdString)) {

            Games.Achievements.unlock(mGameHelper.getApiClient(), achievementGooglePlayGameIdString);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Home is always reported as handled, but goes back only when up navigation is enabled.
        if (item.getItemId() == android.R.id.home) {
            if(mIsHomeAsUpEnabled) {
                onBackPressed();
            }
            handled = true;
        } else
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    protected void sendEndQuizEvent() {
        //Send the end quiz event
        if (mQuiz != null && !mQuizConfiguration.isReadOnly()) {
            Intent endQuizEvent = ProgressEventReceiver.getEndQuizEvent(mQuizId, mQuiz.getCurrentMark(), mQuiz.getTotalMark(), new Date().getTime(), mIsGeneratedQuiz, mCategoryId);
            sendBroadcast(endQuizEvent);

            if(mIsGeneratedQuiz) {
                ContentAccessBundleObject contentObject = new ContentAccessBundleObject(Quiz.CLASS_ID_GENERATED, getContentAccesBundleFromQuiz(Quiz.CLASS_ID_GENERATED, mQuiz));
                Intent consumeIntent = new Intent(this, KTLearningApplication.getInstance().getContentAccessServiceClass());
                consumeIntent.setAction("com.cyvivik.feedget.learning.ACTION_REVOKE_ACCES");
                consumeIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_CONTENT_OBJECT", contentObject);
                startService(consumeIntent);
            }
        }
    }

    @Override
    protected void showEndQuiz() {
        super.showEndQuiz();

        if(quizbutton instanceof StatefulButton) {
            ((StatefulButton) quizbutton).hide();
        }

        GenericAKApplication application = ((GenericAKApplication) getApplication());
        GAKAdEngine adsEngine = application.getAdsEngine();


        if(mAdsLoadingLayout.getVisibility() == View.VISIBLE) {
            displayWaintingAdsAndScheduleStartQuiz();
        } else if (mNeedAdsLoading || (!mQuizConfiguration.isReadOnly() && mHasConnectivity && adsEngine.isTimeToDisplayNewIntertitiel(this))) {
            startIntertitielLoading();
            mNeedAdsLoading = false;
        }
    }

    @Override
    public void onClick(View v) {
        // The store button opens the home screen on the tokens drawer entry, using flags that
        // clear any activities above home.
        Intent i = new Intent(this, GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getHome());
        i.putExtra("com.garrino.genericak.activities.EXTRA_DRAWER_ENTRY_ID", R.id.navigationDrawerTokens);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    protected InstructionsFragment getAndAddInstructionsFragment() {
        FragmentManager fm = getSupportFragmentManager();

        String fragTAG = GAKInstructionsFragment.class.getSimpleName();
        Fragment fragment = fm.findFragmentByTag(fragTAG);

        if (fragment == null) {
            fragment = Fragment.instantiate(this, GAKInstructionsFragment.class.getCanonicalName());

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content, fragment, fragTAG).commit();
        }

        return (InstructionsFragment) fragment;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        updateTitle(position);
    }

    @Override
    protected void displayQuiz() {
        super.displayQuiz();
        // Sets the title for the current page once the quiz is shown, since no page-selected event
        // fires for the first page.
        updateTitle(mViewPager.getCurrentItem());
    }

    /**
     * Every page except the last gets a numbered title; the last clears it. With 11 pages,
     * position 9 shows question 10, while position 10 fails 11 < 11 and the title is set to null.
     */
    protected void updateTitle(int position) {
        if(position+1 < mViewPager.getAdapter().getCount())
            setTitle(getString(R.string.question_default_title, position + 1));
        else
            setTitle(null);
    }

    /**
     * The quiz button is hidden while any fragment is on the back stack and shown again when the
     * stack is empty.
     */
    final FragmentManager.OnBackStackChangedListener quizButtonVisibilitySwitcher = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {

            if(quizbutton instanceof StatefulButton) {
                if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    ((StatefulButton) quizbutton).hide();
                } else {
                    ((StatefulButton) quizbutton).show();
                }
            }
        }
    };
}
