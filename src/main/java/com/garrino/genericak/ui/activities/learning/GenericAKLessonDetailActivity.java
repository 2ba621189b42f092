/*
 * Shows every lesson of one category in a swipeable pager, fed by a cursor loader that is
 * restarted in onStart and destroyed in onStop, and surrounds that content with banner and
 * interstitial ads. When an interstitial is due, the pager is hidden behind a loading layout; once
 * the interstitial finishes, a delayed runnable on mHandler shows the pager again after
 * DELAY_TIME. The flag mAdReady is shared by the orientation listener, saved state,
 * onApplicationStart and onInterstitialAdReady, and decides whether a new interstitial load is
 * skipped or a waiting ad is shown. Network listening and gamification registration are set up in
 * onStart and undone in onStop, and a lazily built game helper lets achievements be unlocked.
 */
package com.garrino.genericak.ui.activities.learning;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garrino.genericak.GAKConfigurator;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.ads.GAKAdEngine;
import com.garrino.genericak.games.GameHelper;
import com.garrino.genericak.loaders.CategoryDescriptionUtils;
import com.garrino.genericak.receivers.NetworkChangeReceiver;
import com.garrino.genericak.ui.activities.GAKActivityHelper;
import com.garrino.genericak.ui.adapters.GenericAKLessonPagerCursorAdapter;
import com.garrino.genericak.ui.fragments.GenericAKLessonDetailFragment;
import com.garrino.genericak.utils.GamificationDisplayManager;
import com.garrino.genericak.utils.PreferencesHelper;
import com.google.android.gms.games.Games;
import com.cyvivik.feedget.learning.loaders.LessonListCursorLoader;
import com.cyvivik.feedget.learning.ui.LessonDetailActivity;
import com.cyvivik.feedget.learning.ui.LessonDetailFragment;
import com.cyvivik.feedget.learning.utils.Utils;

/**
 * One instance receives callbacks from the loader, the ads engine, the network receiver, the game
 * helper, the gamification manager and the store button, so all of them share the fields below.
 */
public class GenericAKLessonDetailActivity extends LessonDetailActivity implements LoaderManager.LoaderCallbacks<Cursor>, GAKAdEngine.AdsEngineListener, NetworkChangeReceiver.OnNetworkChangeListener, GameHelper.GameHelperListener, GamificationDisplayManager.GamificationListener, View.OnClickListener {

    private static final String TAG = GenericAKLessonDetailActivity.class.getSimpleName();

    /**
     * Bundle key for the lesson on the current pager page. onCreate restores it into mLessonId so
     * that onLoadFinished can reopen that page.
     */
    private static final String STATE_CURRENT_LESSON_ID = "com.garrino.genericak.STATE_CURRENT_LESSON_ID";

    /**
     * Bundle key for mAdReady. It is written in onSaveInstanceState and read back in onCreate.
     */
    @SuppressWarnings("unused")
    private final static String STATE_ADS_READY = "com.garrino.genericak.STATE_ADS_READY";

    /**
     * Bundle key for whether the ads loading layout was visible. When it is true, onCreate shows
     * the layout again.
     */
    @SuppressWarnings("unused")
    private final static String STATE_ADS_LOADING_DISPLAYED = "com.garrino.genericak.STATE_ADS_LOADING_DISPLAYED";

    /** Key for current orientation stored as instance state */
    private final static String STATE_ORIENTATION_DEGREE = "com.garrino.genericak.STATE_ORIENTATION_DEGREE";

    /**Delay to wait before allowing hiding "pig loading screen" and displaying content*/
    protected static final long DELAY_TIME = 2000;

    protected int mCurrentLessonId = 0;

    //Ad
    /** Orientation when this activity created */
    protected int mInititalDegree = OrientationEventListener.ORIENTATION_UNKNOWN;

    /** Cached status of the ad. Trigger display for screen rotation */
    private boolean mAdReady = false;

    /** Used to detect device orientation */
    protected OrientationEventListener mOrientationEventListener;

    /**
     * When true and the device is online, onStart begins an interstitial load. Each branch in
     * onStart that begins a load resets it to false.
     */
    protected boolean mNeedAdsLoading = false;

    protected View mAdView;
    /**
     * Runs mHideRunnable after a delay. onDestroy removes its pending callbacks, so the loading
     * layout is not changed after the activity is gone.
     */
    protected Handler mHandler = new Handler();
    protected LinearLayout mAdsLoadingLayout;
    protected Button mAdsButtonStore;
    /**
     * Read from the receiver in onStart, then kept current by onConnectivityRestored and
     * onConnectivityLost.
     */
    protected boolean mHasConnectivity = false;
    /**
     * Shared instance taken from the application. It is registered as a broadcast receiver in
     * onStart and unregistered in onStop, so the two calls must stay paired.
     */
    protected NetworkChangeReceiver mNetworkChangeReceiver;
    private CategoryDescriptionUtils mCategoryDescriptionUtils;

    /**
     * {@link android.support.v4.view.ViewPager} cursor adapter.
     * This adapter displays all lesson details of the category with fragments.
     */
    protected GenericAKLessonPagerCursorAdapter mAdapter;

    /**
     * {@link android.support.v4.view.ViewPager}
     * User can swipe between lesson details.
     */
    protected ViewPager mPager;


    /** Identifier for lesson list Loader */
    protected static final int LOADER_LESSON_LIST_ID = 102028032;

    /**
     * Shared manager. This activity registers with it in onStart and unregisters in onStop.
     */
    protected GamificationDisplayManager mGamificationDisplayManager = GamificationDisplayManager.getInstance();

    /** Games client flag, passed to the {@link GameHelper}. */
    public static final int CLIENT_GAMES = 0x01;

    /** Plus client flag, passed to the {@link GameHelper}. */
    public static final int CLIENT_PLUS = 0x02;

    public static final int CLIENT_ALL = 11;

    /**
     * Passed to GameHelper only when getGameHelper first builds it. Changing this afterwards does
     * not affect an existing helper.
     */
    protected int mRequestedClients = CLIENT_GAMES;
    private GameHelper mGameHelper;

    /**
     * Returning null supplies no single-lesson fragment. Lessons here are shown through mPager and
     * mAdapter instead.
     */
    @Override
    protected LessonDetailFragment getAndAddFragment(){
        //Bypass superclass
        return null;
    }

    @Override
    protected void onCreate(final Bundle savedInstance) {
        // The theme is applied before super.onCreate so it is in place before any view is created.
        GAKActivityHelper.initContestTypeTheme(this);
        super.onCreate(savedInstance);

        //Get network state receiver
        mNetworkChangeReceiver = ((GenericAKApplication) getApplication()).getNetworkChangeReceiver();


        //Get view
        mAdsLoadingLayout = (LinearLayout) findViewById(R.id.ads_loading);
        // mAdsButtonStore may be absent from the layout and is null-checked below.
        // mAdsLoadingLayout and mPager are used later without a check.
        mAdsButtonStore = (Button) findViewById(R.id.ads_button_store);
        mPager = (ViewPager) findViewById(R.id.pager);

        // The adapter gets the category now, but it has no cursor until onLoadFinished swaps one
        // in.
        mAdapter = new GenericAKLessonPagerCursorAdapter(getSupportFragmentManager());
        mAdapter.setCategoryId(mCategoryId);
        mPager.setAdapter(mAdapter);

        //Init banner and load ad
        final FrameLayout adViewContainer = (FrameLayout) findViewById(R.id.adViewContainer);
        final GenericAKApplication application = (GenericAKApplication) getApplication();
        // The banner is set up only when the layout has an ad container. Otherwise mAdView stays
        // null, and onResume and onPause skip banner resume and pause.
        if(adViewContainer!=null && application!=null){
            application.getAdsEngine().initBannerAds(adViewContainer, this);
            application.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.BANNER);
            mAdView = adViewContainer.getChildAt(0);
        }

        if(mAdsButtonStore != null) {
            mAdsButtonStore.setOnClickListener(this);
        }

        //Restore instance
        if (savedInstance != null) {

            //Track if ad is ready to be displayed
            mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);

            //Initial orientation is used to display pig after rotation
            mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE, OrientationEventListener.ORIENTATION_UNKNOWN);

            //Restore ads loading layout state (displayed or hidden)
            final boolean adsLoadingDispalyed = savedInstance.getBoolean(STATE_ADS_LOADING_DISPLAYED, false);

            //Restore current lesson id
            mLessonId = savedInstance.getInt(STATE_CURRENT_LESSON_ID, -1);

            // Showing the layout again lets onStart find it visible and schedule its hide.
            if(adsLoadingDispalyed){
                showAdsLoadingView();
            }
        }


        // First example: mInititalDegree starts as ORIENTATION_UNKNOWN and the first reading is 0.
        // That reading leaves mAdReady unchanged and records 0. Second example: a later reading of
        // 3 differs from the recorded 0, sets mAdReady to true and records 3. The next
        // onApplicationStart then skips the interstitial load and clears the flag.
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degree) {
                //We compare current orientation with the one saved during creation
                if(degree != mInititalDegree){

                    //Don't allow displaying ads if activity was just created.
                    //We are only looking for changes from the orientation that activity was initialized with
                    mAdReady = (mInititalDegree == ORIENTATION_UNKNOWN) ? mAdReady : true;

                    //Prevents displaying ad twice
                    mInititalDegree = degree;
                }
            }
        };

        // The listener is enabled only on devices that can detect orientation, while onDestroy
        // disables it in every case.
        if(mOrientationEventListener.canDetectOrientation()){
            mOrientationEventListener.enable();
        }
    }

    /**
     * The helper is built on first call. unlockAchievementGooglePlayGame reads the field directly,
     * so it does nothing until this method has run.
     */
    public GameHelper getGameHelper() {
        if (mGameHelper == null) {
            mGameHelper = new GameHelper(this, mRequestedClients);
            mGameHelper.enableDebugLog(false);
        }
        return mGameHelper;
    }

    @Override
    protected void buildActionBarContent() {
        GAKActivityHelper.initToolbar(this, mToolbar, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarting here pairs with destroyLoader in onStop, so each start builds a fresh lesson
        // list.
        refeshUI();

        mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();
        mNetworkChangeReceiver.registerOnNetworkChangeListener(this);
        registerReceiver(mNetworkChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();
        final GenericAKApplication application = (GenericAKApplication) getApplication();
        final GAKAdEngine adsEngine = application.getAdsEngine();

        // The branches are checked in order. First, a loading layout restored as visible only has
        // its hide scheduled. Next, a due interstitial shows the loading view and starts a load.
        // Last, a pending load request runs only while online.
        if(mAdsLoadingLayout.getVisibility() == View.VISIBLE){
            //If the activity is restored in "loading" state,
            //We allow displaying ads soon
            displayWaintingAdsAndScheduleHide();
        } else if(adsEngine.isTimeToDisplayNewIntertitiel(this)) {
            //If is it time to display new intertitiel
            //Show loading view
            //Start ad loading
            startIntertitielLoading();
            mNeedAdsLoading = false;
        } else if(mNeedAdsLoading && mHasConnectivity){
            startIntertitielLoading();
            mNeedAdsLoading = false;
        }

        // After registering, trophies that have not yet been announced are shown.
        mGamificationDisplayManager.register(this);
        GamificationDisplayManager.showNotAnnouncedTrophy(this);
    }

    /**
     * Clear loaded data and restart loader.
     */
    protected void refeshUI() {
        // Restarting drops the previous loader's data, so onLoadFinished receives a new cursor.
        Utils.restartLoader(this, LOADER_LESSON_LIST_ID, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The banner is resumed only when onCreate found a banner view.
        if(mAdView != null && (GenericAKApplication) getApplication() != null ) {
            ((GenericAKApplication) getApplication()).getAdsEngine().resume(GAKAdEngine.AdsEngineType.BANNER);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The banner is paused under the same condition used in onResume.
        if(mAdView != null && (GenericAKApplication) getApplication() != null) {
            ((GenericAKApplication) getApplication()).getAdsEngine().pause(GAKAdEngine.AdsEngineType.BANNER);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // This undoes both registrations made in onStart. Calling unregisterReceiver without a
        // matching registration throws, so the pairing must be kept.
        mNetworkChangeReceiver.unregisterOnNetworkChangeListener(this);
        unregisterReceiver(mNetworkChangeReceiver);

        mGamificationDisplayManager.unregister(this);

        // The loader is destroyed here, so onStart's restart creates a new one on return.
        Utils.destroyLoader(this, LOADER_LESSON_LIST_ID);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A hide still pending would otherwise run against views of a destroyed activity.
        mHandler.removeCallbacks(mHideRunnable);
        mOrientationEventListener.disable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Save ad state
        outState.putBoolean(STATE_ADS_READY, mAdReady);
        // Saves the visibility of the loading layout so onCreate can show it again.
        outState.putBoolean(STATE_ADS_LOADING_DISPLAYED, mAdsLoadingLayout.getVisibility() == View.VISIBLE);


        //Save initial trigger value for ads
        outState.putInt(STATE_ORIENTATION_DEGREE, mInititalDegree);

        // The lesson id is saved only when the adapter holds a fragment for the current page.
        // Otherwise no id is written, and onCreate restores -1.
        final GenericAKLessonDetailFragment fragment = (GenericAKLessonDetailFragment)mAdapter.getFragment(mPager.getCurrentItem());
        if(fragment != null) {
            mLessonId = fragment.getLesson().getId();
            outState.putInt(STATE_CURRENT_LESSON_ID, mLessonId);
        }
    }

    @Override
    protected void onApplicationStart() {
        // When mAdReady is already true, for example after a rotation, this start loads nothing
        // and clears the flag. Otherwise an interstitial load starts. If the engine cannot display
        // ads, the flag is set first, so the following start skips loading.
        super.onApplicationStart();

        //Load ad. Display will be triggered from #onInterstitialAdReady()
        //Don't load if activity was just rotated with rotation locked
        if(mAdReady){

            //Restore state
            mAdReady = false;
        }else {
            final GenericAKApplication application = (GenericAKApplication) getApplication();
            if (application != null) {
                if(!application.getAdsEngine().canDisplayAds()) {
                    mAdReady = true;
                }
                application.getAdsEngine().initInterstitialAds(this, this);
                application.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.INTERTITIAL);
            }
        }
    }

    @Override
    public void onInterstitialAdReady(GAKAdEngine.AdsEngineType type) {
        // The flag is set before displayAd, which checks it.
        mAdReady = true;
        // Show the ad (if ready)
        displayAd();
    }

    private void displayAd(){
        if(mAdReady){
            GenericAKApplication application = (GenericAKApplication) getApplication();
            if (application != null) {
                application.getAdsEngine().displayWaitingIntertitialAd();
                // The moment of display is recorded through PreferencesHelper.
                PreferencesHelper.setDateAdsDisplayed(this);
            }
        }
    }

    @Override
    public void onAdFinishDisplayed(GAKAdEngine.AdsEngineType type) {
        // Only an interstitial that finishes while the loading layout is visible schedules the
        // hide. A banner event, or a hidden layout, changes nothing.
        if(type == GAKAdEngine.AdsEngineType.INTERTITIAL && mAdsLoadingLayout.getVisibility() == View.VISIBLE){
            //After few seconds, hide ads loading layout
            displayWaintingAdsAndScheduleHide();

            PreferencesHelper.setDateAdsDisplayed(this);
        }
    }

    protected void trackCurrentPage(final String title) {
        // Tracking needs a non-null title, a pager that is shown, and the analytics flag turned
        // on.
        if( title != null && preventFromTriggerRestoreInstance_HACK() && getResources().getBoolean(R.bool.GAK_analytic)) {
            String trackedView = getString(R.string.appTrackingViewCourseRuleName, title);
            ((GenericAKApplication) getApplicationContext()).analyticsTrackView(trackedView);
        }
    }

    /*
     * Prevents a track from being sent while the pager is not shown.
     */
    private boolean preventFromTriggerRestoreInstance_HACK(){
        // View.isShown is false while the pager is GONE behind the loading layout, so no page is
        // tracked during ad loading.
        return mPager.isShown();
    }

    /**
     * The loading view is shown before the load starts. The result then arrives in
     * onInterstitialAdReady, and onAdFinishDisplayed later schedules the hide.
     */
    protected void startIntertitielLoading() {

        //Pig will be displayed
        showAdsLoadingView();

        //Start ad loading
        ((GenericAKApplication) getApplication()).getAdsEngine().initInterstitialAds(this, this);
        ((GenericAKApplication) getApplication()).getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.INTERTITIAL);
    }


    /**
     * Schedules hiding the ads loading view after {@link #DELAY_TIME},
     * so that content gets displayed.
     */
    protected void displayWaintingAdsAndScheduleHide(){
        //Cancel any pending request to hide the loading view
        mHandler.removeCallbacks(mHideRunnable);

        // The earlier removal leaves at most one hide pending. Example: calls at 0 ms and 1500 ms
        // hide the layout at 3500 ms, not at 2000 ms.
        mHandler.postDelayed(mHideRunnable, DELAY_TIME);
    }

    /**
     * Runs on mHandler after DELAY_TIME and restores the content.
     */
    protected Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideAdsLoadingView();
        }
    };

    protected void showAdsLoadingView(){
        if(getResources().getBoolean(R.bool.GAK_analytic)) {
            ((GenericAKApplication) getApplicationContext()).analyticsTrackView(R.string.appTrackingViewPigScreenCourse);
        }

        // Setting the pager to GONE also makes preventFromTriggerRestoreInstance_HACK return false
        // until the pager is shown again.
        mPager.setVisibility(View.GONE);
        mAdsLoadingLayout.setVisibility(View.VISIBLE);
    }

    protected void hideAdsLoadingView(){

        // This guard makes a second call, or a call while the pager is already visible, change
        // nothing.
        if(mPager.getVisibility() != View.VISIBLE) {
            mPager.setVisibility(View.VISIBLE);
            mAdsLoadingLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onConnectivityRestored() {
        mHasConnectivity = true;
    }

    @Override
    public void onConnectivityLost() {
        mHasConnectivity = false;
    }

    public boolean getConnectivityState(){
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
        // Unlocking needs a built helper, a signed-in player and a non-empty id. Otherwise the
        // call is ignored.
        if (mGameHelper != null && mGameHelper.isSignedIn() && !TextUtils.isEmpty(achievementGooglePlayGameIdString)) {
            Games.Achievements.unlock(mGameHelper.getApiClient(), achievementGooglePlayGameIdString);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean ret;
        // Home is always consumed by returning true, even when up navigation is disabled and
        // nothing happens.
        if(item.getItemId() == android.R.id.home){
            if(mIsHomeAsUpEnabled) {
                onBackPressed();
            }
            ret=true;
        } else {
            ret=super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cursorLoader = null;

        // Only the lesson list id creates a loader. Any other id returns null.
        switch(id){
            case LOADER_LESSON_LIST_ID :
                //Load list of lesson including lesson which is not ready
                cursorLoader = new LessonListCursorLoader(this,mCategoryId, -1);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case LOADER_LESSON_LIST_ID:
                // After the swap, rows are scanned for one whose first column equals mLessonId,
                // and the last match wins. The page stays at 0 when nothing matches, for example
                // when mLessonId is -1 after a restore without a saved lesson. A match in the
                // first row also lands on 0, because that is the default.
                mAdapter.swapCursor(cursor);
                int savedPosition = 0;
                cursor.moveToFirst();
                while (cursor.moveToNext()) {
                    if (cursor.getInt(0) == mLessonId) {
                        savedPosition = cursor.getPosition();
                    }

                }
                mPager.setCurrentItem(savedPosition);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        switch (cursorLoader.getId()) {
            case LOADER_LESSON_LIST_ID:
                // The adapter's cursor is cleared so it no longer refers to the reset loader's
                // data.
                mAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Opens the configured home screen with the tokens drawer entry chosen and the drawer
        // closed. FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing home instance in
        // the task.
        Intent i = new Intent(this, GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getHome());
        i.putExtra("com.garrino.genericak.activities.EXTRA_DRAWER_ENTRY_ID", R.id.navigationDrawerTokens);
        i.putExtra("com.garrino.genericak.EXTRA_DRAWER_OPEN", false);
        //Clear previous activities
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
