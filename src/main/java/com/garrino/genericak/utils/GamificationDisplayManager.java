package com.garrino.genericak.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.receivers.TrophyAchievedReceiver;
import com.cyvivik.feedget.learning.ui.GenericActivity;

import java.lang.ref.WeakReference;

/**
 * Use it To Handle Gamification concepts like Trophy saving, retrieve, Play, Show...
 *
 */
public class GamificationDisplayManager implements TrophyAchievedReceiver.TrophyAchievedListener {
    private static final String TAG = GamificationDisplayManager.class.getSimpleName();
    private static final boolean DEBUG_MODE = false;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static GamificationDisplayManager mInstance;
    private GamificationListener mGamificationListener;

    /**
     * Holds only the last registered activity. It is weak so the manager does not keep a finished
     * activity alive.
     */
    protected WeakReference<FragmentActivity> mRefActivity;

    protected TrophyAchievedReceiver mTrophyAchievedReceiver = new TrophyAchievedReceiver();

    private GamificationDisplayManager() {
        mTrophyAchievedReceiver.setListener(this);
    }

    /**
     * This Method will show Trophy Dialog if activity was in Pause on TrophyId Reception.
     * Dialog will be automatically display on activity resume and trophy deleted from shared preferences
     *
     * @param activity GenericActivity
     */
    public static void showNotAnnouncedTrophy(GenericActivity activity) {
        int trophyId = PreferencesHelper.getLastTrophyIdNotAnnounced(activity);
        // -1 means no trophy is pending. The id is cleared only after the dialog is shown, so a
        // paused activity keeps it for a later call.
        if (trophyId != -1 && !activity.isActivityOnPause()) {
            ((GenericAKApplication) activity.getApplication()).getGamificationEngine().showDialog(activity, trophyId, true, true);
            PreferencesHelper.setLastTrophyIdNotAnnounced(activity, -1);
        }
    }

    /**
     * Get instance of GamificationDisplayManager
     *
     * @return The new Instance or the existing instance
     */
    public static GamificationDisplayManager getInstance() {
        if (mInstance == null) {
            mInstance = new GamificationDisplayManager();
        }

        return mInstance;
    }

    /**
     * Maps a GarriNo TROPHY ID to its GOOGLE PLAY GAMES ACHIEVEMENT ID.
     * No mapping is defined, so no achievement ID is returned.
     *
     * @param trophyId - The GarriNo Trophy ID
     * @return Always null
     */
    public static String matchTrophyIdWithGooglePlayGamesId(Resources res, int trophyId) {
        return null;
    }

    public void setGamificationListener(GamificationListener gamificationListener) {
        this.mGamificationListener = gamificationListener;
    }

    public void register(FragmentActivity activity) {
        // The receiver is registered only when no activity is held. Later calls just swap the
        // referenced activity, so one registration serves them all.
        if (mRefActivity == null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            localBroadcastManager.registerReceiver(mTrophyAchievedReceiver, TrophyAchievedReceiver.getIntentFilter());
        }
        mRefActivity = new WeakReference<>(activity);
    }

    public void unregister(Activity activity) {
        // An activity that is no longer the current one leaves the reference alone. This way a
        // late unregister from an old activity does not detach the newer one.
        if (mRefActivity != null && mRefActivity.get() == activity) {
            mRefActivity = null;
        }

        // The receiver is dropped only once no activity is held.
        if (mRefActivity == null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            localBroadcastManager.unregisterReceiver(mTrophyAchievedReceiver);
        }
    }

    @Override
    public void onTrophyAchieved(int trophyId) {
        if (mRefActivity != null) {
            FragmentActivity activity = mRefActivity.get();
            if (activity != null) {
                // Load GooglePlay Games achievement ID
                String achievementGooglePlayGamesIdString = GamificationDisplayManager.matchTrophyIdWithGooglePlayGamesId(activity.getResources(), trophyId);

                // Delegate to GamificationListener (Activity or Fragment) Unlocking Achievements (GG Play Game)
                if (mGamificationListener != null) {
                    // matchTrophyIdWithGooglePlayGamesId always returns null, so the listener
                    // always gets a null id.
                    mGamificationListener.unlockAchievementGooglePlayGame(achievementGooglePlayGamesIdString);
                }
                // The registered activity must be a GenericActivity, or this cast throws.
                boolean isActivityResumed = !((GenericActivity) activity).isActivityOnPause();
                if (isActivityResumed) {
                    ((GenericAKApplication) activity.getApplication()).getGamificationEngine().showDialog(activity, trophyId, true, true);
                } else {
                    // Only one pending trophy is kept, so a later trophy overwrites an earlier
                    // unshown one. showNotAnnouncedTrophy displays it on resume.
                    PreferencesHelper.setLastTrophyIdNotAnnounced(activity, trophyId);
                }
            }
        }
    }

    public interface GamificationListener {
        /**
         * Unlock Achievements On Google Play Games Services
         */
        void unlockAchievementGooglePlayGame(String achievementId);
    }
}
