/*
 * Syncs trophies with Google Play Games. In the background it queries every trophy through the
 * content provider and collects the ids whose flag in column 4 equals 1. On the main thread it
 * asks the home activity to unlock the matching Google Play Games achievement for each id. The
 * activity must still be referenced, not paused and a GamificationListener. The activity is held
 * only through a WeakReference. The background query uses the ContentResolver and Resources taken
 * in the constructor.
 */
package com.garrino.genericak.task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;

import com.garrino.genericak.loaders.TrophyListCursorLoader;
import com.garrino.genericak.provider.gamification.GenericAKGamificationContract;
import com.garrino.genericak.ui.activities.OLDAKHomeActivity;
import com.garrino.genericak.utils.GamificationDisplayManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * used to synch the trophies that are unlocked locally on the app to those
 * unlocked on google play game
 */
public class SyncTrophiesOnGooglePlayGame extends AsyncTask<Void, Void, List<Integer>> {

    private final ContentResolver mContentResolver;
    private final Resources mResources;

    private final WeakReference<OLDAKHomeActivity> mHomeActivity;

    public SyncTrophiesOnGooglePlayGame(Context context, OLDAKHomeActivity homeActivity) {
        this.mContentResolver = context.getContentResolver();
        this.mResources = context.getResources();
        this.mHomeActivity = new WeakReference<OLDAKHomeActivity>(homeActivity);
    }

    @Override
    protected List<Integer> doInBackground(Void... params) {
        ArrayList<Integer> idTrophiesToUnlockList = new ArrayList<Integer>();
        // No selection or sort is given, so every trophy row is read. Columns 0 and 4 only mean
        // what the code expects if PROJ_LIST.COLS lists the id first and the flag fifth.
        Cursor trophyListCursor = this.mContentResolver.query(GenericAKGamificationContract.TrophyTable.buildTrophyUri(),
                TrophyListCursorLoader.PROJ_LIST.COLS, null, null, null);
        // An empty result makes moveToFirst false, so an empty list is returned.
        if (trophyListCursor != null && trophyListCursor.moveToFirst()) {
            do {
                // column 0: trophy id, column 4: unlocked-on-Google-Play flag
                int idTrophy = trophyListCursor.getInt(0);
                boolean isGooglePlayUnlock = trophyListCursor.getInt(4) == 1;
                if (isGooglePlayUnlock) {
                    idTrophiesToUnlockList.add(idTrophy);
                }
            } while (trophyListCursor.moveToNext());
        }
        // Closed whenever the query returned a cursor, including one with no rows.
        if (trophyListCursor != null) {
            trophyListCursor.close();
        }
        return idTrophiesToUnlockList;
    }

    @Override
    protected void onPostExecute(List<Integer> idTrophiesList) {
        // get() is called separately in each check. If any check fails, no achievement is unlocked
        // and the collected ids are discarded.
        if (this.mHomeActivity != null && this.mHomeActivity.get() != null && !this.mHomeActivity.get().isActivityOnPause()
                && this.mHomeActivity.get() instanceof GamificationDisplayManager.GamificationListener) {
            for (Integer idTrophy : idTrophiesList) {
                unlockTrophy(idTrophy);
            }
        }
        super.onPostExecute(idTrophiesList);
    }

    protected void checkTrophy(Cursor trophy) {
    }

    protected void unlockTrophy(int idTrophy) {
        // The local trophy id is converted to the achievement id string held in resources. This
        // method is reached from the onPostExecute loop, after its checks on the activity.
        String achievementGooglePlayGamesIdString = GamificationDisplayManager.matchTrophyIdWithGooglePlayGamesId(this.mResources, idTrophy);
        mHomeActivity.get().unlockAchievementGooglePlayGame(achievementGooglePlayGamesIdString);
    }
}
