/*
 * Adds ads, a category subtitle and Up navigation that knows about the home screen to the
 * library's lesson list screen. onCreate attaches a banner, finds the subtitle bar and starts an
 * orientation listener. onStart reloads the category description, and its callback sets the
 * subtitle text and records the parent category id that later decides where Up leads.
 * Interstitials follow one flag, mAdReady: an application start either consumes a set flag or
 * requests an interstitial, and onInterstitialAdReady sets the flag and shows the ad. The flag and
 * the last orientation reading survive recreation through the saved state, and the banner is
 * paused and resumed with the activity.
 */
package com.garrino.genericak.ui.activities.learning;

import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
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
import com.garrino.genericak.utils.GamificationDisplayManager;
import com.garrino.genericak.ui.activities.OLDAKHomeActivity;
import com.garrino.genericak.utils.GenericAKIntentUtils;
import com.garrino.genericak.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.ui.CategoryListActivity;
import com.cyvivik.feedget.learning.ui.LessonListActivity;
import com.cyvivik.feedget.learning.utils.Utils;

public class OLDAKLessonListActivity extends LessonListActivity implements GAKAdEngine.AdsEngineListener, CategoryDescriptionUtils.CategoryDescriptionListener {

    public static final String TAG = OLDAKLessonListActivity.class.getSimpleName();

    protected TextView mSubTitleView;
    protected View mAdView;
    protected OrientationEventListener mOrientationEventListener;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_ORIENTATION_DEGREE = "com.garrino.genericak.STATE_ORIENTATION_DEGREE";
    private static final String STATE_ADS_READY = "com.garrino.genericak.STATE_ADS_READY";

    /**
     * Last degree reported by the orientation listener; -1 means no reading yet, so the first
     * reading only records the angle and leaves mAdReady alone.
     */
    protected int mInititalDegree = -1;
    /**
     * Parent of the shown category as reported by the description loader; it stays -1 until that
     * callback runs, and both -1 and 0 make isParentActivityHome true.
     */
    protected int mParentCategoryId = -1;
    /**
     * When true, the next onApplicationStart clears it and requests no interstitial; it is set by
     * an orientation change, by an ads engine that cannot display, or when an interstitial becomes
     * ready.
     */
    private boolean mAdReady = false;

    /**
     * Holds View.VISIBLE or View.GONE as chosen by setIsDisplayedSubTitleBar; the value reaches
     * the view only in onCreate.
     */
    private int mIsDisplayedSubTitleBar = View.GONE;

    private String mSubTitle = "";
    private CategoryDescriptionUtils mCategoryDescriptionUtils;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // The banner is set up only when the layout has an adViewContainer; mAdView is its first
        // child afterwards, and onResume and onPause touch the banner only when that is non-null.
        FrameLayout adViewContainer = (FrameLayout) findViewById(R.id.adViewContainer);
        GenericAKApplication application = (GenericAKApplication) getApplication();
        if (adViewContainer != null && application != null) {
            application.getAdsEngine().initBannerAds(adViewContainer, this);
            application.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.BANNER);
            mAdView = adViewContainer.getChildAt(0);
        }

        mSubTitleView = (TextView) findViewById(R.id.subtitle_bar);
        // The subtitle bar is forced visible, and the text applied is whatever mSubTitle holds,
        // the empty string unless setSubTitle already ran.
        setIsDisplayedSubTitleBar(true);
        if (mSubTitleView != null) {
            mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
            mSubTitleView.setText(mSubTitle);
        }

        // Example: saved reading 90 and a first new reading of 0 after recreation differ while the
        // stored value is not -1, so the listener sets mAdReady and the next application start
        // skips the interstitial.
        if (savedInstance != null) {
            mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);
            mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE, -1);
        }

        // A change of orientation marks the next application start as handled, so no interstitial is loaded for it
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int degree) {
                // Any reading that differs from the stored one counts, so even a one-degree drift
                // after the first reading sets mAdReady.
                if (degree != mInititalDegree) {
                    mAdReady = (mInititalDegree == -1) ? mAdReady : true;
                    mInititalDegree = degree;
                }
            }

        };

        // Without a usable sensor the listener is never enabled, and mAdReady then changes only
        // through the ad flow and saved state.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        // The title text is replaced by the navigation logo, and the subtitle bar carries the
        // category description instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_navigation);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the subtitle and mParentCategoryId follow the category in
        // mCategoryId.
        loadCategoryDescription(mCategoryId);

        GamificationDisplayManager.showNotAnnouncedTrophy(this);
    }

    protected void loadCategoryDescription(int parentCategoryId) {
        // A fresh helper is built each time and the loader is restarted under the same fixed id,
        // with this activity passed as the listener that receives onCategoryDescriptionLoaded.
        mCategoryDescriptionUtils = new CategoryDescriptionUtils(this, parentCategoryId, this);
        Utils.restartLoader(this, CategoryDescriptionUtils.LOADER_CATEGORY_DESCRIPTION, null, mCategoryDescriptionUtils);
    }

    @Override
    public void onCategoryDescriptionLoaded(final int id, String description, int parentCategoryId) {
        this.setSubTitle(description);
        // Only the visibility field changes here; the view's visibility was applied once in
        // onCreate.
        this.setIsDisplayedSubTitleBar(true);
        // Kept for Up navigation, where it chooses between the home intent and the parent category
        // list.
        mParentCategoryId = parentCategoryId;

        if (getApplication() != null) {
        }
    }

    private boolean isParentActivityHome() {
        // True for -1, so Up goes to the home screen until a description has reported the real
        // parent.
        return mParentCategoryId == 0 || mParentCategoryId == 0 || mParentCategoryId == -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // With Up disabled the home item is still consumed: the method returns true
                // without navigating.
                if (mIsHomeAsUpEnabled) {

                    Intent upIntent;
                    if (isParentActivityHome()) {
                        upIntent  = getHomeParentActivityIntent();
                    } else {
                        upIntent = NavUtils.getParentActivityIntent(this);
                    }

                    // If the parent belongs to another task the back stack is rebuilt; otherwise
                    // the extras are added and the activity navigates up within its own task.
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

    private Intent getHomeParentActivityIntent() {
        return GenericAKIntentUtils.getHomeIntent(this);
    }

    @Override
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        if (!isParentActivityHome()) {
            // Outside the home case the id is neither 0 nor -1, and any other non-positive id
            // falls back to 0: for example -5 gives parent id 0 in the URI, while 12 stays 12.
            int parentCategory = 0;
            if (mParentCategoryId > 0) {
                parentCategory = mParentCategoryId;
            }

            parentIntent.setData(LearningContract.CategoryTable.buildCategoryUriWithParentId(parentCategory));
            parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE", CategoryListActivity.Mode.LESSON.value());
        } else {
            // On the home screen the lesson-list drawer entry is selected and the drawer stays
            // closed.
            parentIntent.putExtra("com.garrino.genericak.EXTRA_DRAWER_ENTRY_ID", OLDAKHomeActivity.DRAWER_ENTRY_LESSON_LIST);
            parentIntent.putExtra("com.garrino.genericak.EXTRA_DRAWER_OPEN", false);
        }

        return super.addParentExtrasAndGetIntent(parentIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set only when a banner was attached in onCreate.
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
        // Stops sensor callbacks that would otherwise keep writing to the fields of a destroyed
        // activity.
        mOrientationEventListener.disable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity keeps a pending skip and can compare its first reading
        // against the last one.
        outState.putBoolean(STATE_ADS_READY, mAdReady);
        outState.putInt(STATE_ORIENTATION_DEGREE, mInititalDegree);
    }

    @Override
    protected void onApplicationStart() {
        super.onApplicationStart();

        // A set flag is consumed: this start requests nothing, and the following start will
        // request an interstitial.
        if (mAdReady) {
            mAdReady = false;
        } else {

            GenericAKApplication application = (GenericAKApplication) getApplication();
            if (application != null) {
                // An engine that cannot display ads sets the flag at once, so the following start
                // skips; the interstitial is still initialised and requested below.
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
        // The flag stays set after display, so the following application start only clears it and
        // requests nothing.
        mAdReady = true;
        displayAd();
    }

    private void displayAd() {
        if (mAdReady) {
            GenericAKApplication application = (GenericAKApplication) getApplication();
            if (application != null) {
                application.getAdsEngine().displayWaitingIntertitialAd();
                // Records in preferences when ads were shown, after the waiting interstitial is
                // handed to the engine.
                PreferencesHelper.setDateAdsDisplayed(this);
            }
        }
    }

    @Override
    public void onAdFinishDisplayed(GAKAdEngine.AdsEngineType adType) {
    }

    protected void setIsDisplayedSubTitleBar(boolean mustDisplayedSubTitleBar) {
        // Starts from GONE so false always yields GONE and true yields VISIBLE.
        mIsDisplayedSubTitleBar = View.GONE;
        if (mustDisplayedSubTitleBar) {
            mIsDisplayedSubTitleBar = View.VISIBLE;
        }
    }

    public void setSubTitle(String subTitle) {
        // Kept in the field so onCreate can apply it when the view is found later; the view is
        // updated now only if it exists.
        mSubTitle = subTitle;
        if (mSubTitleView != null) {
            mSubTitleView.setText(mSubTitle);
        }
    }


}
