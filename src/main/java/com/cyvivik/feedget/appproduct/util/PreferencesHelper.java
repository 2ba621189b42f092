package com.cyvivik.feedget.appproduct.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * Stores per-user, per-SKU purchase state in the default SharedPreferences: a pending flag and a
 * timestamp.
 */
public class PreferencesHelper {

    /**
     * Stored entries are found by these prefixes. Changing them leaves existing values
     * unreachable.
     */
    private static String KEY_IN_APP_PACK = "com.cyvivik.feedget.learning.KEY_IN_APP_PACK";
    private static String KEY_IN_APP_DATE = "com.cyvivik.feedget.learning.KEY_IN_APP_DATE";


    /**
     * Apply (if available / Android 2.3+) or commit (android 2.2) changes made to our preferences
     *
     * @param editor The SharedPreferences Editor
     */
    @TargetApi(9)
    private static void commitOrApply(SharedPreferences.Editor editor) {
        // apply() exists only from API 9. It writes to disk asynchronously, while commit() blocks
        // until the write is done.
        if (Build.VERSION.SDK_INT < 9) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * @return A key using the format : key_sku_userId
     */
    private static String keyForSku(String key, String sku, int userId) {
        // Example: keyForSku(KEY_IN_APP_PACK, "pack_1", 42) gives the prefix followed by
        // "_pack_1_42".
        return key + "_" + sku + "_" + userId;
    }


    /**
     * Know if user has a pending purchase (on the aimed app product) not yet consumed.
     * Otherwise it returns false
     *
     * @param ctx    application context
     * @param sku    the in-app sku to check
     * @param userId the last user known
     * @return true if any in-app product is being buying for userId (last known user) for the specified in-app sku ; false otherwise
     */
    public static boolean isPackPending(Context ctx, String sku, int userId) {
        // Delegates to getPackIsPending.
        return getPackIsPending(ctx, sku, userId);
    }

    /**
     * Set or Reset the buying status of an in-app product; -> true -> will be a pending one not yet consumed.
     *
     * @param ctx           application context
     * @param sku           the in-app sku to be attach to the pending in-app state. Cannot be a null String or will be ignored.
     * @param isPackPending the new status of a in-app product for a specific user for a specific in-app (-> true -> will be a pending one not yet consumed).
     * @param userId        the last known user.
     */
    public static void setPackIsPending(Context ctx, String sku, boolean isPackPending, int userId) {
        // Delegates to setIsPackPending.
        setIsPackPending(ctx, sku, isPackPending, userId);
    }

    /**
     * Know if current user has a pending purchase (on the aimed app product) not yet consumed. Otherwise it returns false
     *
     * @param ctx    application context
     * @param sku    the in-app sku to check
     * @param userId the last user known
     * @return true if any in-app product is being buying for userId (last known user) for the specified in-app sku ; false otherwise
     */
    public static boolean getPackIsPending(Context ctx, String sku, int userId) {
        // A null context or SKU reads as not pending, the same as a key that was never written.
        boolean result = false;
        if (ctx != null && sku != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);

            String pendingKey = keyForSku(KEY_IN_APP_PACK, sku, userId);
            result = settings.getBoolean(pendingKey, false);
        }
        return result;
    }

    /**
     * Set or Reset the buying status of the aimed app product state; to true if there is a pending buying on an app product (not consumed) or to false if this current app product has no pending buying.
     *
     * @param ctx           application context
     * @param sku           the in-app sku to be attach to the pending app product state. Cannot be a null String or will be ignored.
     * @param isPackPending the new status of a app product state for a specific user for a specific app product (-> true -> will be a pending one not yet consumed ; set false if the app product is already consummed - works as offline cached result).
     * @param userId        the last known user.
     */
    @SuppressLint("CommitPrefEdits")
    public static void setIsPackPending(Context ctx, String sku, boolean isPackPending, int userId) {
        // A null context or SKU writes nothing and reports no error.
        if (ctx != null && sku != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();

            String pendingKey = keyForSku(KEY_IN_APP_PACK, sku, userId);
            editor.putBoolean(pendingKey, isPackPending);

            commitOrApply(editor);
        }
    }

    /**
     * Store the buying time on a app product (sku) state (on current time)
     *
     * @param ctx    application context
     * @param sku    the in-app sku to look for. Cannot be a null string or will be ignored.
     * @param userId the last user known
     */
    @SuppressLint("CommitPrefEdits")
    public static void setPackUpdateDate(Context ctx, String sku, int userId) {
        if (ctx != null && sku != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();

            String dateKey = keyForSku(KEY_IN_APP_DATE, sku, userId);
            // Stores wall-clock milliseconds since the epoch, so changes to the device clock shift
            // any later comparison.
            editor.putLong(dateKey, (new Date()).getTime());

            commitOrApply(editor);
        }
    }

    /**
     * Remove the buying time stored on a app product (sku) state
     *
     * @param ctx    application context
     * @param sku    the in-app sku to look for. Cannot be a null string or will be ignored.
     * @param userId the last user known
     */
    @SuppressLint("CommitPrefEdits")
    public static void removePackUpdateDate(Context ctx, String sku, int userId) {
        if (ctx != null && sku != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();

            String dateKey = keyForSku(KEY_IN_APP_DATE, sku, userId);
            // Afterwards getPackUpdateDate returns 0 for this SKU and user.
            editor.remove(dateKey);

            commitOrApply(editor);
        }
    }

    /**
     * Get the stored buying time on a app product (sku) state
     *
     * @param ctx    application context
     * @param sku    the in-app sku to look for. Cannot be a null string or will be ignored.
     * @param userId the last user known
     * @return the stored time in milliseconds, or 0 if none
     */
    public static long getPackUpdateDate(Context ctx, String sku, int userId) {
        long updateDate = 0;
        if (ctx != null && sku != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            String dateKey = keyForSku(KEY_IN_APP_DATE, sku, userId);

            // 0 means either no stored date or a null context or SKU; callers cannot tell these
            // apart.
            updateDate = settings.getLong(dateKey, 0);
        }
        return updateDate;
    }
}
