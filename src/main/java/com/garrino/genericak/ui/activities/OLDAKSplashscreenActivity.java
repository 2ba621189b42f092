/*
 * Shows a splash screen while a headless fragment downloads media categories and an interstitial
 * ad is loaded. It opens the next screen only when three conditions hold together: media progress
 * is exactly 100, the ad phase is finished (shown or skipped), and the 3000 ms timer has run.
 * Download progress arrives through the MediaDownloaderListener callbacks and ad readiness through
 * the GAKAdEngine listener. Content-access initialization arrives through a local broadcast
 * receiver registered between onStart and onStop. Each of these events re-checks the gate by
 * calling displayAd or launchHome, so whichever arrives last starts the next activity.
 */
package com.garrino.genericak.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.ads.GAKAdEngine;
import com.garrino.genericak.utils.GAK_ScreenflowHelper;
import com.garrino.genericak.utils.PreferencesHelper;
import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;
import com.cyvivik.feedget.learning.downloader.MediaCategoriesDownloaderFragment;
import com.cyvivik.feedget.learning.downloader.MediaDownloaderFragment;
import com.cyvivik.feedget.learning.receivers.ContentAccessReceiver;
import com.cyvivik.feedget.learning.ui.MediaDownloadFailedDialogFragment;

import java.lang.ref.WeakReference;

public class OLDAKSplashscreenActivity extends ActionBarActivity implements GAKAdEngine.AdsEngineListener,
        ContentAccessReceiver.ContentAccessReceiverListener,
        MediaDownloaderFragment.MediaDownloaderListener, MediaDownloadFailedDialogFragment.MediaDownloadFailedDialogFragmentListener {

    private static final String TAG = OLDAKSplashscreenActivity.class.getSimpleName();

    /**
     * Key under which mAdFinished is saved across recreation, so an ad already shown or skipped is
     * not loaded again.
     */
    private static final String STATE_ADS_READY = "com.garrino.genericak.STATE_ADS_READY";

    /**
     * Minimum time the splash stays up, in milliseconds; the timer restarts from zero on each
     * onStart.
     */
    private static final int SPLASH_DISPLAY_LENGHT = 3000;

    private static final boolean DEBUG_MODE = false;

    private StartHomeRunnable mStartHomeRun;
    private Handler mDelaySplash;
    /**
     * True once the ad was shown or will not be shown; it is one of the three conditions checked
     * by launchHome.
     */
    private boolean mAdFinished = false;
    /**
     * True after the ad engine reports an interstitial that is loaded and waiting to be displayed.
     */
    private boolean mAdReady = false;
    /**
     * Starts true, but onStart resets it to false before posting the timer, so the screen cannot
     * leave before the delay has passed.
     */
    private boolean mRunnableFinished = true;


    private MediaDownloaderFragment mMediaDownloaderFragment;
    private MediaDownloadFailedDialogFragment mDialogFragment;
    private ProgressBar mProgressBar;
    private TextView mProgressDesc;
    /**
     * Set when removing the download fragment failed because instance state was already saved.
     */
    private boolean mShouldRemoveMediaDownloaderFragment = false;
    /**
     * Last media progress in percent. It is -1 after a failed download, and only a value of
     * exactly 100 lets displayAd and launchHome proceed.
     */
    private float mProgress = 0;

    protected LocalBroadcastManager mLocalBroadcastManager;
    protected ContentAccessReceiver mContentAccessReceiver;
    private boolean mInAppProductInitialized = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        mProgressBar = (ProgressBar) findViewById(R.id.media_loading_progress);
        mProgressDesc = (TextView) findViewById(R.id.media_loading_progress_desc);

        // Restores whether the ad phase ended, so recreation after the ad does not wait for
        // another one.
        if (savedInstanceState != null) {
            mAdFinished = savedInstanceState.getBoolean(STATE_ADS_READY, mAdFinished);
        }


        GenericAKApplication currentApp = ((GenericAKApplication) getApplication());

        if (currentApp != null) {
            mInAppProductInitialized = currentApp.getContentAccessEngine().isInitialized();

            // When content access is ready and ads cannot be displayed, the ad phase counts as
            // done from the start.
            if (mInAppProductInitialized && !((GenericAKApplication) getApplication()).getAdsEngine().canDisplayAds()) {
                mAdFinished = true;
            }


            currentApp.getAdsEngine().initInterstitialAds(this, this);

        }
        mStartHomeRun = new StartHomeRunnable(this);
        mDelaySplash = new Handler();

        // Manager and receiver are created here; onStart registers the receiver and onStop
        // unregisters it.
        if (mLocalBroadcastManager == null || mContentAccessReceiver == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
            mContentAccessReceiver = new ContentAccessReceiver();
        }

        // A restored failure dialog means the download already failed, so the listener is
        // reattached and no new download starts; the dialog's retry restarts it.
        mDialogFragment = (MediaDownloadFailedDialogFragment) getSupportFragmentManager().findFragmentByTag(MediaDownloadFailedDialogFragment.TAG);
        if (mDialogFragment != null) {
            mDialogFragment.setListener(this);
        } else {
            startMediaCategoriesDownloader();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        if (mLocalBroadcastManager != null && mContentAccessReceiver != null) {
            mLocalBroadcastManager.registerReceiver(mContentAccessReceiver, ContentAccessReceiver.getIntentFilter());
            mContentAccessReceiver.setListener(this);
        }

        GenericAKApplication currentApp = ((GenericAKApplication) getApplication());

        if (currentApp != null) {
            currentApp.addActivityTrack();
            currentApp.handleApplicationOnStart();
        }

        // Each start restarts the full timer, because onStop removed any pending run.
        mRunnableFinished = false;

        mDelaySplash.postDelayed(mStartHomeRun, SPLASH_DISPLAY_LENGHT);

        if (currentApp != null) {
            mInAppProductInitialized = currentApp.getContentAccessEngine().isInitialized();

            // An ad is requested only while none is ready and the ad phase is open. Skipping is
            // decided again because content access may have initialized since onCreate.
            if (!mAdFinished && !mAdReady) {
                currentApp.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.INTERTITIAL);
                if (mInAppProductInitialized && !((GenericAKApplication) getApplication()).getAdsEngine().canDisplayAds()) {
                    mAdFinished = true;
                }
            } else if (!mAdFinished) {
                // A ready ad whose cue came while the receiver was unregistered is shown now.
                displayAd();
            }
        }

        // Restores the progress view. Negative progress from the fragment with no failure dialog
        // shows a spinner; otherwise the bar shows the clamped value.
        if (mMediaDownloaderFragment != null) {
            float currentProgress = mMediaDownloaderFragment.getProgress();
            if (currentProgress < 0 && mDialogFragment == null) {
                mProgressBar.setIndeterminate(true);
                mProgressDesc.setVisibility(View.INVISIBLE);
            } else {
                setProgress(currentProgress);
            }
        } else {
            mProgressBar.setIndeterminate(true);
            mProgressDesc.setVisibility(View.INVISIBLE);
        }


        PreferencesHelper.setGooglePlayGamesNeedSync(this, true);

    }


    @Override
    protected void onResume() {
        super.onResume();

        if (getApplication() != null) {
            ((GenericAKApplication) getApplication()).pingFacebook();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Retries a fragment removal that stopMediaCategoriesDownloader had to defer.
        if (mMediaDownloaderFragment != null && mShouldRemoveMediaDownloaderFragment) {
            stopMediaCategoriesDownloader();
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        ((GenericAKApplication) getApplication()).removeActivityTrack();

        if (mLocalBroadcastManager != null && mContentAccessReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mContentAccessReceiver);
        }

        // Cancels the pending timer so it cannot fire while stopped; onStart posts a fresh one.
        mDelaySplash.removeCallbacks(mStartHomeRun);

        mRunnableFinished = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_ADS_READY, mAdFinished);
    }

    private void startMediaCategoriesDownloader() {
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment the fragment manager kept across recreation, so a running download is
        // not started twice.
        mMediaDownloaderFragment = (MediaCategoriesDownloaderFragment) fm.findFragmentByTag(MediaCategoriesDownloaderFragment.TAG);
        mShouldRemoveMediaDownloaderFragment = false;
        if (mMediaDownloaderFragment == null) {
            mMediaDownloaderFragment = MediaCategoriesDownloaderFragment.newInstance();
            fm.beginTransaction().add(mMediaDownloaderFragment, MediaCategoriesDownloaderFragment.TAG).commit();
        }
    }

    /**
     * Remove the media downloader fragment; if the state is already saved, the removal is retried in onPause.
     */
    private void stopMediaCategoriesDownloader() {
        FragmentManager fm = getSupportFragmentManager();
        // commit throws IllegalStateException once instance state is saved, and only a successful
        // commit clears the retry flag.
        try {
            fm.beginTransaction().remove(mMediaDownloaderFragment).commit();
            mShouldRemoveMediaDownloaderFragment = false;
        } catch (IllegalStateException e) {
            mShouldRemoveMediaDownloaderFragment = true;
        }
    }

    @Override
    public void onInterstitialAdReady(GAKAdEngine.AdsEngineType adsEngineType) {
        // displayAd shows the ad only once media is at 100 and content access is initialized;
        // otherwise a later callback retries.
        mAdReady = true;
        // The ad stays unfinished until shown, so onMediaLoaded takes its displayAd branch when
        // media completes later.
        displayAd();
    }

    /**
     * Shows the waiting interstitial when it is ready, content access is initialized and media is
     * at 100, and onAdFinishDisplayed continues afterwards. If ads cannot be displayed, the ad
     * phase ends here and launchHome is tried. If any condition is unmet, nothing happens and a
     * later callback retries.
     */
    private void displayAd() {
        GenericAKApplication currentApp = ((GenericAKApplication) getApplication());
        mInAppProductInitialized = currentApp.getContentAccessEngine().isInitialized();
        if (mAdReady && mInAppProductInitialized && mProgress == 100) {
            if (currentApp != null && currentApp.getAdsEngine().canDisplayAds()) {
                // time to show ads
                currentApp.getAdsEngine().displayWaitingIntertitialAd();
            } else {
                mAdFinished = true;
                launchHome();
            }
        }
    }

    @Override
    public void onAdFinishDisplayed(GAKAdEngine.AdsEngineType adsEngineType) {
        // The ad closed, so the ad condition is met, but launchHome still waits for media and the
        // timer.
        mAdFinished = true;
        launchHome();
    }


    private void launchHome() {
        // Gate shared by every callback. For example, media at 100 and the ad finished at 2 s
        // still wait until the runnable sets mRunnableFinished at 3 s.
        if (mProgress == 100 && mAdFinished && mRunnableFinished) {
            Intent intent = new Intent(this, GAK_ScreenflowHelper.getNextActivityAfterSplash());

            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onTaskContentAccessInit() {
        // Content access became ready through the broadcast, so whether ads can be shown is now
        // known.
        mInAppProductInitialized = true;
        GenericAKApplication currentApp = ((GenericAKApplication) getApplication());
        // Without a ready ad, ads are either skipped entirely or requested; onInterstitialAdReady
        // continues when one loads.
        if (!mAdReady) {
            if (!((GenericAKApplication) getApplication()).getAdsEngine().canDisplayAds()) {
                mAdFinished = true;
            } else {
                currentApp.getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.INTERTITIAL);
            }
        }

        // Either leaves if the other conditions hold, or shows an ad that was already waiting.
        if (mAdFinished) {
            launchHome();
        } else if (mAdReady) {
            displayAd();
        }
    }

    @Override
    public void onTaskContentAccessStateAndInterractionsEnd(ContentAccessObject contentObject, ContentAccessStatus access) {

    }

    @Override
    public void onTaskContentAccessConsumeAndGrantedEnd(ContentAccessObject contentObject, boolean successful) {

    }

    @Override
    public void onTaskContentAccessRevokeEnd(ContentAccessObject contentObject, boolean successful) {

    }

    @Override
    public void onMediaLoadProgress(MediaDownloaderFragment sender, float progress) {
        mProgress = progress;
        setProgress(progress);
    }

    @Override
    public void onMediaLoaded(MediaDownloaderFragment sender) {
        // Marks completion, then picks the ad step: request an ad if none has loaded, show a ready
        // one, or try to leave when the ad phase is already over.
        mProgress = 100;
        setProgress(mProgress);

        if (!mAdFinished && !mAdReady && getApplication() != null) {
            ((GenericAKApplication) getApplication()).getAdsEngine().loadAds(GAKAdEngine.AdsEngineType.INTERTITIAL);
        } else if (!mAdFinished && mAdReady && getApplication() != null) {
            displayAd();
        }else{
            launchHome();
        }

        // The download fragment is no longer needed; its removal may be deferred to onPause.
        stopMediaCategoriesDownloader();
    }

    @Override
    public void onMediaLoadFailed(MediaDownloaderFragment sender) {
        // A value of -1 blocks launchHome and displayAd, and makes onStart show a spinner.
        mProgress = -1;
        stopMediaCategoriesDownloader();
        mDialogFragment = MediaDownloadFailedDialogFragment.showDialog(this);
        if (mDialogFragment != null) {
            mDialogFragment.setListener(this);
        }
    }

    @Override
    public void onMediaDownloadFailAndCancel(MediaDownloadFailedDialogFragment sender) {
        // Cancelling the failure dialog closes the splash without opening the next screen.
        mDialogFragment = null;
        finish();
    }

    @Override
    public void onMediaDownloadFailAndRetry(MediaDownloadFailedDialogFragment sender) {
        mDialogFragment = null;
        // Retry reuses or creates the download fragment, and its progress events resume the bar
        // updates.
        startMediaCategoriesDownloader();
    }

    /**
     * Set progress in the progress bar.
     *
     * @param progress media progress
     */
    private void setProgress(float progress) {
        // Negative progress, as after a failure, is shown as 0. For example, 42.7 is shown as 42
        // in both the bar and the text.
        if (progress < 0) {
            progress = 0;
        }
        mProgressBar.setIndeterminate(false);
        mProgressBar.setProgress((int) progress);
        mProgressDesc.setText(getString(R.string.media_loading_progress_desc, (int) progress) + "%");
        mProgressDesc.setVisibility(View.VISIBLE);
    }




    /**
     * Timer task posted from onStart with a weak reference to the activity; when it runs, it marks
     * the timer condition as met and tries launchHome.
     */
    private class StartHomeRunnable implements Runnable {
        WeakReference<OLDAKSplashscreenActivity> mRefSplashscreen;

        public StartHomeRunnable(OLDAKSplashscreenActivity splash) {
            mRefSplashscreen = new WeakReference<>(splash);
        }

        @Override
        public void run() {
            OLDAKSplashscreenActivity splashscreenActivity = mRefSplashscreen.get();
            if (splashscreenActivity != null) {
                splashscreenActivity.mRunnableFinished = true;
                launchHome();
            }

        }

    }

}
