/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base 8.4.0)
 * GooglePlayServicesUtil. The stand-ins of this folder (GCM, ads, analytics, games) are the Play
 * services here and are always there, so the check answers SUCCESS and the app's push and in-app
 * set-up run.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    // the library's user-recoverable codes: SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED,
    // SERVICE_DISABLED, SERVICE_INVALID
    private static final int[] USER_RECOVERABLE_ERRORS = {1, 2, 3, 9};

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        for (int code : USER_RECOVERABLE_ERRORS) {
            if (code == errorCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * A dialog telling of the error, or null when there is nothing the user can do, as in the library.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (!isUserRecoverableError(errorCode)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
