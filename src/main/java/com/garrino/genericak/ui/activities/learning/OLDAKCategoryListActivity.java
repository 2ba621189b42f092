/*
 * Lists the child categories of one category in a fragment, in the mode held by mCategoryMode,
 * with a subtitle bar, a banner ad and an interstitial ad. Each onStart runs a category
 * description loader. Its callback puts the description in the subtitle and records the parent
 * category id. That id then steers Up navigation: a parent of 0 or -1 leads to the home screen
 * with the matching drawer entry, and any other parent leads to that parent's category list.
 * Interstitial requests are gated by mAdReady, which is kept with the last orientation degree in
 * the saved state.
 */
package com.garrino.genericak.ui.activities.learning;

import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.ads.GAKAdEngine;
import com.garrino.genericak.loaders.CategoryDescriptionUtils;
import com.garrino.genericak.ui.activities.OLDAKHomeActivity;
import com.garrino.genericak.ui.fragments.GenericAKCategoryListFragment;
import com.garrino.genericak.utils.GenericAKIntentUtils;
import com.garrino.genericak.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.ui.CategoryListActivity;
import com.cyvivik.feedget.learning.ui.CategoryRecyclerFragment;
import com.cyvivik.feedget.learning.utils.Utils;

public class OLDAKCategoryListActivity extends CategoryListActivity implements GAKAdEngine.AdsEngineListener, CategoryDescriptionUtils.CategoryDescriptionListener {

    private static final String STATE_ADS_READY = "com.garrino.genericak.STATE_ADS_READY";
    private static final String STATE_ORIENTATION_DEGREE = "com.garrino.genericak.STATE_ORIENTATION_DEGREE";
    protected View mAdView;
    protected TextView mSubTitleView;
    /**
     * Replaced on every loadCategoryDescription call and handed to the loader as its callbacks
     * object.
     */
    private CategoryDescriptionUtils mCategoryDescriptionUtils;

    protected OrientationEventListener mOrientationEventListener;
    protected int mInititalDegree = -1;
    /**
     * -1 until the description loader reports a parent. Both 0 and -1 count as a home-level parent
     * in isParentActivityHome.
     */
    protected int mParentCategoryId = -1;
    protected CategoryRecyclerFragment mFragment;
    /**
     * Consumed by onApplicationStart: when true, the next start clears it without requesting an
     * interstitial.
     */
    private boolean mAdReady = false;
    private int mIsDisplayedSubTitleBar = View.GONE;
    private String mSubTitle = "";

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        final FrameLayout adViewContainer = (FrameLayout) findViewById(R.id.adViewContainer);
        GenericAKApplication app = (GenericAKApplication) getApplication();
        if(adViewContainer != null && app != null) {
            app.getAdsEngine().initBannerAds(adViewContainer,this);
            app.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.BANNER);
            // The banner view is the container's first child. It stays null when the container or
            // application is missing, and banner pause and resume are then skipped.
            mAdView = adViewContainer.getChildAt(0);
        }

        mSubTitleView = (TextView) findViewById(R.id.subtitle_bar);
        // The bar is made visible with the empty initial subtitle; the category text arrives later
        // through onCategoryDescriptionLoaded.
        setIsDisplayedSubTitleBar(true);
        if(mSubTitleView != null) {
            mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
            mSubTitleView.setText(mSubTitle);
        }
        if(savedInstance != null) {
            mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);
            mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE, -1);
        }
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degree) {
                // Trace: from -1, a reading of 270 is only stored. A later reading of 265 sets
                // mAdReady and stores 265, and equal readings change nothing.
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
    protected void initActionBar() {
        super.initActionBar();
        // The title text is hidden, and the navigation drawable is shown as the logo in its place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_navigation);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Load category description and update it in the header bar
        loadCategoryDescription(mCategoryId);
    }

    /**
     * Load the category description and update subtitle header with name of category if exist
     * @param categoryId
     */
    protected void loadCategoryDescription(final int categoryId) {
        // A fresh callbacks object is built for each call, so it carries the given categoryId and
        // reports back to this activity.
        mCategoryDescriptionUtils = new CategoryDescriptionUtils(this, categoryId, this);
        // Loader id of the category description
        Utils.restartLoader(this, CategoryDescriptionUtils.LOADER_CATEGORY_DESCRIPTION, null, mCategoryDescriptionUtils);
    }

    @Override
    public void onCategoryDescriptionLoaded(int categoryId, String CategoryDescription, int parentId){
        // The visibility stored earlier (VISIBLE since onCreate) is applied here. The parentId
        // recorded here is what isParentActivityHome reads for Up navigation.
        setSubTitle(CategoryDescription);
        mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
        mParentCategoryId = parentId;
        setIsDisplayedSubTitleBar(true);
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
    private boolean isParentActivityHome(){
        boolean result = false;
        if(mCategoryMode == Mode.LESSON){
        }
        // True when the parent id is 0 or still -1 because no description has loaded yet. For
        // example, a parent of 5 gives false, so Up goes to category 5's list.
        return result || mParentCategoryId == 0 || mParentCategoryId == -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up uses the home intent for a top-level parent and the activity's declared parent
            // otherwise. The item is reported handled even when home-as-up is disabled.
            case android.R.id.home:
                if (mIsHomeAsUpEnabled) {
                    Intent upIntent ;
                    if(isParentActivityHome()) {
                        upIntent = getHomeParentActivityIntent();
                    }else{
                        upIntent = NavUtils.getParentActivityIntent(this);

                    }

                    // When Up would have to recreate the task, the back stack is rebuilt from the
                    // intent without the extras added below. Otherwise the extras are added before
                    // navigating up.
                    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        navigateUpRecreatingBackStack(upIntent);
                    } else {
                        upIntent = addParentExtrasAndGetIntent(upIntent);
                        navigateUpTo(this, upIntent);
                    }
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private Intent getHomeParentActivityIntent() {
        return GenericAKIntentUtils.getHomeIntent(this);
    }

    @Override
    protected Intent addParentExtrasAndGetIntent(final Intent parentIntent){
        if(isParentActivityHome()) {
            // A home-level parent gets the drawer entry matching the mode preselected, with the
            // drawer kept closed.
            if(mCategoryMode == Mode.LESSON){
                parentIntent.putExtra("com.garrino.genericak.EXTRA_DRAWER_ENTRY_ID", OLDAKHomeActivity.DRAWER_ENTRY_LESSON_LIST);
            }else{
                parentIntent.putExtra("com.garrino.genericak.EXTRA_DRAWER_ENTRY_ID", OLDAKHomeActivity.DRAWER_ENTRY_QUIZ_LIST);
            }
            parentIntent.putExtra("com.garrino.genericak.EXTRA_DRAWER_OPEN", false);
        }else{
            int parentCategory = 0;
            // A parent id that is not positive falls back to 0; for example -3 becomes 0 while 7
            // stays 7. The data URI is then built for that parent id.
            if(mParentCategoryId > 0){
                parentCategory = mParentCategoryId;
            }
            parentIntent.setData(LearningContract.CategoryTable.buildCategoryUriWithParentId(parentCategory));
            // The mode is passed through value() so that the parent list opens in the same mode.
            parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE", mCategoryMode.value());
        }

        // The base class receives the intent last, after the extras above are set.
        return super.addParentExtrasAndGetIntent(parentIntent);
    }


    @Override
    public void onInterstitialAdReady(GAKAdEngine.AdsEngineType adsEngineType) {
        mAdReady = true;
        displayAd();
    }

    @Override
    public void onAdFinishDisplayed(GAKAdEngine.AdsEngineType adsEngineType) {

    }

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
    protected CategoryRecyclerFragment getAndAddFragment(){
        FragmentManager fm = getSupportFragmentManager();
        // A fragment found by tag is reused, so after recreation no second copy is added; only a
        // newly created one is added to R.id.content.
        GenericAKCategoryListFragment categoryListFragment =  (GenericAKCategoryListFragment) fm.findFragmentByTag(GenericAKCategoryListFragment.TAG);

        if (categoryListFragment == null) {
            categoryListFragment =  GenericAKCategoryListFragment.newInstance(mCategoryId, mCategoryMode);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, categoryListFragment, GenericAKCategoryListFragment.TAG)
                    .commit();
        }

       return  categoryListFragment;
    }

    /**
     * Only stores the visibility constant; onCreate and onCategoryDescriptionLoaded apply it
     * through setVisibility.
     */
    protected void setIsDisplayedSubTitleBar(boolean mIsDisplayedSubTitleBar) {
        this.mIsDisplayedSubTitleBar = View.GONE;
        if(mIsDisplayedSubTitleBar){
            this.mIsDisplayedSubTitleBar = View.VISIBLE;
        }
    }

    public void setSubTitle(String mSubTitle) {
        this.mSubTitle = mSubTitle;
        if(mSubTitleView != null) {
           // The text is shown as given, without the upper-casing that the quiz detail screen
           // applies.
           mSubTitleView.setText(this.mSubTitle);
        }
    }
}
