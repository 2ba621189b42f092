/*
 * Reads and writes app-wide flags, counters and timestamps in the default SharedPreferences, with
 * a getter and a setter for most keys. Most accessors accept a null context: they then skip the
 * write, or return a fixed fallback that for several keys differs from the default used when the
 * key is missing. Each write goes through commitOrApply, which picks a blocking commit or an
 * asynchronous apply by platform level. The values only persist across runs as long as the key
 * strings stay unchanged.
 */
package com.garrino.genericak.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Date;

public class PreferencesHelper {
    private static final String TAG = PreferencesHelper.class.getSimpleName();

    /**
     * Each string names one entry in the default preferences file; renaming one orphans the value
     * stored under the old name, and the getter then returns its missing-key default.
     */
    private static String KEY_LAST_GCM_ID_REGISTRED = "com.garrino.genericak.KEY_LAST_GCM_ID_REGISTRED";
    private static String KEY_APP_VERSION = "com.garrino.genericak.KEY_APP_VERSION";
    private static String KEY_IS_FIRST_LAUNCH = "com.garrino.genericak.KEY_IS_FIRST_LAUNCH";
    private static String KEY_LOCAL_NOTIFICATION_CREATED = "com.garrino.genericak.KEY_LOCAL_NOTIFICATION_CREATED";
    private static String KEY_ADS_DISPLAYED = "com.garrino.genericak.KEY_ADS_DISPLAYED";

    private static String KEY_GOOGLE_PLAY_GAMES_CAN_CONNECT = "com.garrino.genericak.KEY_GOOGLE_PLAY_GAMES_CAN_CONNECT";
    private static String KEY_GOOGLE_PLAY_GAMES_NEED_SYNC = "com.garrino.genericak.KEY_GOOGLE_PLAY_GAMES_NEED_SYNC";
    private static String KEY_LAST_TROPHY_UNLOCKED_NOT_ANNOUNCED = "com.garrino.genericak.KEY_LAST_TROPHY_UNLOCKED_NOT_ANNOUNCED";

    private static String KEY_NOTIFICATION_VERSION = "com.garrino.genericak.KEY_NOTIFICATION_VERSION";
    private static String KEY_INSTALL_NOTIFICATION_CREATED = "com.garrino.genericak.KEY_INSTALL_NOTIFICATION_CREATED";

    private static String KEY_APP_LAUNCH_NUMBER = "com.garrino.genericak.KEY_APP_LAUNCH_NUMBER";

    private static String KEY_OFFER_TIME = "com.garrino.genericak.KEY_OFFER_TIME";
    private static String KEY_IS_USER_CONNECTED = "com.garrino.genericak.KEY_IS_USER_CONNECTED";
    private static String KEY_HAS_ALREADY_MADE_ONE_FREE_QUIZ = "com.garrino.genericak.KEY_HAS_ALREADY_MADE_ONE_FREE_QUIZ";
    
    /**
     * apply exists only from Gingerbread on, so older devices fall back to commit, which writes to
     * disk on the calling thread. TargetApi stops lint from flagging the apply call behind the
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void commitOrApply(SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
	
	public static int getAppVersion(Context ctx) {
        // Integer.MIN_VALUE is returned both for a null context and when no version was ever
        // stored, so any stored version above it compares greater.
        int result = Integer.MIN_VALUE;
        if (ctx != null){
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = settings.getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
        }
        return result;
	}
	
	/**
	 * Lint cannot see the commit or apply inside commitOrApply, so the unapplied-editor warning is
	 * suppressed here and on the other setters.
	 */
	@SuppressLint("CommitPrefEdits")
    public static void setAppVersion(Context ctx, int currentVersion) {
        if (ctx != null){
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(KEY_APP_VERSION, currentVersion);
            commitOrApply(editor);
        }
	}

    public static String getLastGCMIdRegistred(Context ctx) {
        // Null both when no id was stored and when ctx is null.
        String result = null;
        if (ctx != null){
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = settings.getString(KEY_LAST_GCM_ID_REGISTRED, null);
        }
        return result;
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeLastGCMIdRegistred(Context ctx, String value) {
        if (ctx != null){
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            // After removal, getLastGCMIdRegistred returns null, the same as before any id was
            // set.
            editor.remove(KEY_LAST_GCM_ID_REGISTRED);
            commitOrApply(editor);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void setLastGCMIdRegistred(Context ctx, String value) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(KEY_LAST_GCM_ID_REGISTRED, value);
            commitOrApply(editor);
        }
    }
    
    public static boolean isFirstLaunch(Context ctx) {
        // Defaults to true, so a fresh install and a null context both count as a first launch
        // until setFirstLaunch stores false.
        boolean result = true;
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = settings.getBoolean(KEY_IS_FIRST_LAUNCH, true);
        }
        return result;
    }
    
    @SuppressLint("CommitPrefEdits")
    public static void setFirstLaunch(Context ctx, boolean isFirstLaunch) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(KEY_IS_FIRST_LAUNCH, isFirstLaunch);
            commitOrApply(editor);
        }
    }

    public static long getDateAdsDisplayed(Context ctx) {
        // 0 means never shown; otherwise the value is epoch milliseconds, so now minus this gives
        // the time since the last display.
        long result = 0;
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = settings.getLong(KEY_ADS_DISPLAYED, 0);
        }
        return result;
    }

    @SuppressLint("CommitPrefEdits")
    public static void setDateAdsDisplayed(Context ctx) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            // Stores the current epoch milliseconds, for example 1,700,000,000,000 for
            // 1,700,000,000 s.
            editor.putLong(KEY_ADS_DISPLAYED, new Date().getTime());
            commitOrApply(editor);
        }
    }
    
    /**
     * Returns false for every input, whether or not ctx is null.
     */
    public static boolean isLocalNotificationCreated(Context ctx) {
        if (ctx != null) {
            PreferenceManager.getDefaultSharedPreferences(ctx);
        }
        return false;
    }
    
    @SuppressLint("CommitPrefEdits")
    public static void setInstallNotificationCreated(Context ctx, boolean isInstallNotificationCreated) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(KEY_INSTALL_NOTIFICATION_CREATED, isInstallNotificationCreated);
            commitOrApply(editor);
        }
    }
    
    public static boolean isInstallNotificationCreated(Context ctx) {
        // Defaults to false, so createAndSendInstallNotifications schedules on its first call
        // after install.
        boolean result = false;
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = settings.getBoolean(KEY_INSTALL_NOTIFICATION_CREATED, false);
        }
        return result;
    }
    
    /**
     * ctx is used without a null check here and in setNotificationVersion, so callers must pass a
     * non-null context; -1 means no version was ever stored.
     */
    public static int getNotificationVersion(Context ctx){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getInt(KEY_NOTIFICATION_VERSION, -1);
    }
    
    public static void setNotificationVersion(Context ctx, int version) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_NOTIFICATION_VERSION, version);
        commitOrApply(editor);
    }
    
    @SuppressLint("CommitPrefEdits")
    public static void setIsLocalNotificationCreated(Context ctx, boolean isLocalNotificationCreated) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(KEY_LOCAL_NOTIFICATION_CREATED, isLocalNotificationCreated);
            commitOrApply(editor);
        }
    }

    public static boolean getCanGooglePlayGamesConnect(Context ctx) {
        // A null context yields false, while a missing key yields true, so on a fresh install
        // connecting is allowed.
        boolean result = false;
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = settings.getBoolean(KEY_GOOGLE_PLAY_GAMES_CAN_CONNECT, true);
        }
        return result;
    }

    @SuppressLint("CommitPrefEdits")
    public static void setCanGooglePlayGamesConnect(Context ctx, boolean canGooglePlayGamesConnect) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(KEY_GOOGLE_PLAY_GAMES_CAN_CONNECT, canGooglePlayGamesConnect);
            commitOrApply(editor);
        }
    }

    public static boolean getGooglePlayGamesNeedSync(Context ctx) {
        // Same split as the connect flag: false for a null context, true when the key was never
        // written.
        boolean result = false;
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = settings.getBoolean(KEY_GOOGLE_PLAY_GAMES_NEED_SYNC, true);
        }
        return result;
    }

    @SuppressLint("CommitPrefEdits")
    public static void setGooglePlayGamesNeedSync(Context ctx, boolean isGooglePlayGamesNeedSync) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(KEY_GOOGLE_PLAY_GAMES_NEED_SYNC, isGooglePlayGamesNeedSync);
            commitOrApply(editor);
        }
    }

    public static int getLastTrophyIdNotAnnounced(Context ctx) {
        // -1 stands for no pending trophy, both for a null context and when nothing was stored.
        int result = -1;
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = settings.getInt(KEY_LAST_TROPHY_UNLOCKED_NOT_ANNOUNCED, -1);
        }
        return result;
    }

    @SuppressLint("CommitPrefEdits")
    public static void setLastTrophyIdNotAnnounced(Context ctx, int trophyId) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(KEY_LAST_TROPHY_UNLOCKED_NOT_ANNOUNCED, trophyId);
            commitOrApply(editor);
        }
    }

    public static int getCurrentAppLaunchNumber(Context ctx) {
        int result = 0;
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = settings.getInt(KEY_APP_LAUNCH_NUMBER, 0);
        }
        return result;
    }

    @SuppressLint("CommitPrefEdits")
    public static void incrementCurrentAppLaunchNumber(Context ctx) {
        // Reads before the null check; with a null context the read gives 0 and nothing is
        // written. A stored count of 4 becomes 5.
        int newAppLaunchNumber = getCurrentAppLaunchNumber(ctx) + 1;
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(KEY_APP_LAUNCH_NUMBER, newAppLaunchNumber);
            commitOrApply(editor);
        }
    }

    public static long getKeyOfferDate(Context ctx) {
        // The unit is whatever setKeyOfferDate was given; 0 means no offer time was stored.
        long result = 0;
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = settings.getLong(KEY_OFFER_TIME, 0);
        }
        return result;
    }

    @SuppressLint("CommitPrefEdits")
    public static void setKeyOfferDate(Context ctx, long timeStamp) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(KEY_OFFER_TIME, timeStamp);
            commitOrApply(editor);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void setIsUserConnected(Context ctx, boolean isConnected) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(KEY_IS_USER_CONNECTED, isConnected);
            commitOrApply(editor);
        }
    }

    public static boolean getIsUserConnected(Context ctx) {
        // False both for a null context and before setIsUserConnected has ever run.
        boolean result = false;
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = settings.getBoolean(KEY_IS_USER_CONNECTED, false);
        }
        return result;
    }
    
    @SuppressLint("CommitPrefEdits")
    public static void setHasUserAlreadyMadeOneFreeQuiz(Context ctx, boolean hasUserAlreadyMadeOneFreeQuiz) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(KEY_HAS_ALREADY_MADE_ONE_FREE_QUIZ, hasUserAlreadyMadeOneFreeQuiz);
            commitOrApply(editor);
        }
    }

    public static boolean getHasUserAlreadyMadeOneFreeQuiz(Context ctx) {
        // False until setHasUserAlreadyMadeOneFreeQuiz stores true, and for a null context.
        boolean result = false;
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = settings.getBoolean(KEY_HAS_ALREADY_MADE_ONE_FREE_QUIZ, false);
        }
        return result;
    }
}
