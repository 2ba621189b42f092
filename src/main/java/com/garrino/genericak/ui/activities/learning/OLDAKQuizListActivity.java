/*
 * Extends the library's quiz list screen with a banner, a category subtitle, interstitials around
 * application starts, and Up navigation that depends on the list mode. In category mode onStart
 * loads the category description, and its callback sets the subtitle and the parent category id.
 * In lesson mode Up goes back to the lesson built from mCategoryId and mLessonId. Interstitials
 * are driven by mAdReady, which orientation changes, the ads engine and saved state can set, and
 * which each application start either consumes or answers with an interstitial request. The quiz
 * list fragment is looked up by tag rather than created here.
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
import com.garrino.genericak.ui.fragments.OLDGAKQuizListFragment;
import com.garrino.genericak.utils.GamificationDisplayManager;
import com.garrino.genericak.utils.GenericAKIntentUtils;
import com.garrino.genericak.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.ui.CategoryListActivity;
import com.cyvivik.feedget.learning.ui.QuizListActivity;
import com.cyvivik.feedget.learning.ui.QuizListFragment;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.Utils;

public class OLDAKQuizListActivity extends QuizListActivity implements GAKAdEngine.AdsEngineListener, CategoryDescriptionUtils.CategoryDescriptionListener {

    protected TextView mSubTitleView;
    protected View mAdView;
    protected OrientationEventListener mOrientationEventListener;

    /**
     * Keys for the flag and the orientation reading in the saved-state bundle.
     */
    private static final String STATE_ORIENTATION_DEGREE = "com.garrino.genericak.STATE_ORIENTATION_DEGREE";
    private static final String STATE_ADS_READY = "com.garrino.genericak.STATE_ADS_READY";
    public static final String TAG = OLDAKQuizListActivity.class.getSimpleName();

    /**
     * Last degree seen by the orientation listener, restored from saved state; -1 means no reading
     * yet.
     */
    protected int mInititalDegree = -1;
    /**
     * Written only by onCategoryDescriptionLoaded; while it is 0 or -1, Up leads to the home
     * screen.
     */
    protected int mParentCategoryId = -1;
    /**
     * Set means the next application start only clears it; it is raised by a later orientation
     * reading, by an engine that cannot show ads, or by a ready interstitial.
     */
    private boolean mAdReady = false;

    /**
     * View.VISIBLE or View.GONE from setIsDisplayedSubTitleBar, applied to the view only in
     * onCreate.
     */
    private int mIsDisplayedSubTitleBar = View.GONE;

    private String mSubTitle = "";
    private CategoryDescriptionUtils mCategoryDescriptionUtils;


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // The banner exists only if the layout provides adViewContainer; its first child becomes
        // mAdView, which later gates banner pause and resume.
        FrameLayout adViewContainer = (FrameLayout) findViewById(R.id.adViewContainer);
        GenericAKApplication application = (GenericAKApplication) getApplication();
        if (adViewContainer != null && application != null) {
            application.getAdsEngine().initBannerAds(adViewContainer, this);
            application.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.BANNER);
            mAdView = adViewContainer.getChildAt(0);
        }

        mSubTitleView = (TextView) findViewById(R.id.subtitle_bar);
        // The bar is made visible and shows mSubTitle, which is empty unless setSubTitle was
        // already called.
        setIsDisplayedSubTitleBar(true);
        if (mSubTitleView != null) {
            mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
            mSubTitleView.setText(mSubTitle);
        }

        // Example: a saved reading of 180 followed by a first new reading of 270 sets mAdReady,
        // because the stored value is no longer -1.
        if (savedInstance != null) {
            mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);
            mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE, -1);
        }

        // A change of orientation marks the next application start as handled, so no interstitial is loaded for it
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int degree) {
                // The first reading after -1 is only recorded; every later differing reading,
                // however small the change, sets mAdReady.
                if (degree != mInititalDegree) {
                    mAdReady = (mInititalDegree == -1) ? mAdReady : true;
                    mInititalDegree = degree;
                }
            }

        };

        // On devices that cannot detect orientation the listener stays off.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        // Shows the navigation logo in place of the title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_navigation);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only category mode loads a description. In lesson mode mParentCategoryId stays -1 unless
        // a description arrives, which sends addParentExtrasAndGetIntent down its home branch.
        if (mQuizListMode == MODE_CATEGORY) {
            loadCategoryDescription(mCategoryId);
        }

        GamificationDisplayManager.showNotAnnouncedTrophy(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Non-null only when onCreate attached a banner.
        if (mAdView != null) {
            GenericAKApplication application = (GenericAKApplication) getApplication();
            if (application != null) {
                application.getAdsEngine().resume(GAKAdEngine.AdsEngineType.BANNER);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            GenericAKApplication application = (GenericAKApplication) getApplication();
            if (application != null) {
                application.getAdsEngine().pause(GAKAdEngine.AdsEngineType.BANNER);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((GenericAKApplication) getApplication()).getAppProductEngine().cleanUp();
        // Stops orientation callbacks once the activity is gone.
        mOrientationEventListener.disable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate so a pending skip and the last reading outlive recreation.
        outState.putBoolean(STATE_ADS_READY, mAdReady);
        outState.putInt(STATE_ORIENTATION_DEGREE, mInititalDegree);
    }

    protected void loadCategoryDescription(int parentCategoryId) {
        // Each call makes a new helper and restarts the loader under the fixed id, with this
        // activity as the listener for the result.
        mCategoryDescriptionUtils = new CategoryDescriptionUtils(this, parentCategoryId, this);
        Utils.restartLoader(this, CategoryDescriptionUtils.LOADER_CATEGORY_DESCRIPTION, null, mCategoryDescriptionUtils);
    }

    @Override
    public void onCategoryDescriptionLoaded(final int id, String description, int parentCategoryId) {
        this.setSubTitle(description);
        this.setIsDisplayedSubTitleBar(true);
        // Drives isParentActivityHome and the category URI built for Up.
        mParentCategoryId = parentCategoryId;
    }

    protected boolean isParentActivityHome() {
        // True for 0 and for -1, the value before any description has loaded.
        return mParentCategoryId == 0 || mParentCategoryId == 0 || mParentCategoryId == -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // If Up is disabled, nothing happens, but the item still counts as handled.
                if (mIsHomeAsUpEnabled) {

                    Intent upIntent;
                    // Lesson mode wins over the parent category: Up returns to the owning lesson.
                    if (mQuizListMode == MODE_LESSON) {
                        upIntent = IntentUtils.getLessonIntent(mCategoryId, mLessonId);
                    } else if (isParentActivityHome()) {
                        upIntent  = getHomeParentActivityIntent();
                    } else {
                        upIntent = NavUtils.getParentActivityIntent(this);
                    }

                    // A parent in another task makes the back stack be rebuilt; otherwise the
                    // extras are added and navigation stays in this task.
                    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        navigateUpRecreatingBackStack(upIntent);
                    } else {
                        upIntent = addParentExtrasAndGetIntent(upIntent);
                        navigateUpTo(this, upIntent);
                    }
                } // else do nothing

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    protected Intent getHomeParentActivityIntent() {
        return GenericAKIntentUtils.getHomeIntent(this);
    }

    @Override
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        if (!isParentActivityHome()) {
            int parentCategory = 0;
            // Ids below 1 other than 0 and -1 collapse to 0: for example -3 yields parent id 0,
            // while 7 yields 7.
            if (mParentCategoryId > 0) {
                parentCategory = mParentCategoryId;
            }

            parentIntent.setData(LearningContract.CategoryTable.buildCategoryUriWithParentId(parentCategory));
            // The category list opens in quiz mode.
            parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE", CategoryListActivity.Mode.QUIZ.value());
        } else {
            // Home opens on the quiz-list drawer entry with the drawer closed.
            parentIntent.putExtra("com.garrino.genericak.EXTRA_DRAWER_ENTRY_ID", OLDAKHomeActivity.DRAWER_ENTRY_QUIZ_LIST);
            parentIntent.putExtra("com.garrino.genericak.EXTRA_DRAWER_OPEN", false);
        }

        return super.addParentExtrasAndGetIntent(parentIntent);
    }

    @Override
    protected void onApplicationStart() {
        super.onApplicationStart();

        // A set flag is consumed and no interstitial is requested on this start.
        if (mAdReady) {
            mAdReady = false;
        } else {

            GenericAKApplication application = (GenericAKApplication) getApplication();
            if (application != null) {
                // If ads cannot be displayed, the flag is set so the following start skips, but an
                // interstitial is still initialised and requested now.
                if(!application.getAdsEngine().canDisplayAds()) {
                    mAdReady = true;
                }
                application.getAdsEngine().initInterstitialAds(this, this);

                application.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.INTERTITIAL);
            }
        }
    }

    @Override
    public void onInterstitialAdReady(GAKAdEngine.AdsEngineType adType) {
        // The flag is not cleared after display, so the next application start only resets it.
        mAdReady = true;
        displayAd();
    }

    private void displayAd() {
        if (mAdReady) {
            GenericAKApplication application = (GenericAKApplication) getApplication();
            if (application != null) {
                application.getAdsEngine().displayWaitingIntertitialAd();
                // Stores when ads were displayed, right after the engine shows the waiting
                // interstitial.
                PreferencesHelper.setDateAdsDisplayed(this);
            }
        }
    }

    @Override
    public void onAdFinishDisplayed(GAKAdEngine.AdsEngineType adType) {
    }

    @Override
    protected QuizListFragment getAndAddFragment() {
        // Only looks up a fragment already attached under OLDGAKQuizListFragment.TAG; nothing is
        // created or added, and with no match findFragmentByTag returns null, which this method
        // passes on.
        FragmentManager fm = getSupportFragmentManager();
        return (OLDGAKQuizListFragment)fm.findFragmentByTag(OLDGAKQuizListFragment.TAG);
    }

    public void setIsDisplayedSubTitleBar(boolean mustDisplayedSubTitleBar) {
        // false gives GONE and true gives VISIBLE.
        mIsDisplayedSubTitleBar = View.GONE;
        if (mustDisplayedSubTitleBar) {
            mIsDisplayedSubTitleBar = View.VISIBLE;
        }
    }

    public void setSubTitle(String subTitle) {
        // Stored for onCreate to apply, and pushed to the view now if it has been found.
        mSubTitle = subTitle;
        if (mSubTitleView != null) {
            mSubTitleView.setText(mSubTitle);
        }
    }


}
