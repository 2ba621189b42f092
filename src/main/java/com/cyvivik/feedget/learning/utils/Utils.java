package com.cyvivik.feedget.learning.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cyvivik.feedget.learning.R;

/**
 * This class contains all the stuff that may be used widely
 */
public class Utils {
    private static final String STRING = "string";


    /**
     * Restarts the loader on the activity's own LoaderManager. Does nothing if the activity or its
     * manager is null.
     */
    public static <T> void restartLoader(FragmentActivity pActivity, int pLoaderId, Bundle pBundle,
                                         LoaderManager.LoaderCallbacks<T> pCallbacks) {
        if (pActivity != null) {
            LoaderManager manager = pActivity.getSupportLoaderManager();
            if (manager != null) {
                manager.restartLoader(pLoaderId, pBundle, pCallbacks);
            }
        }

    }

    /**
     * Extremely useful for activity fragment communication
     *
     * @param pHost
     * @param pLoaderId
     * @param pBundle
     * @param pCallbacks
     */
    public static <T> void restartLoader(Fragment pHost, int pLoaderId, Bundle pBundle,
                                         LoaderManager.LoaderCallbacks<T> pCallbacks) {
        // Goes through the host activity's LoaderManager, not the fragment's. The loader id
        // therefore shares the activity's id space, and the loader is reachable from the activity
        // and its other fragments. A null or detached host is a silent no-op.
        if (pHost != null && !pHost.isDetached()) {
            FragmentActivity activity = pHost.getActivity();
            restartLoader(activity, pLoaderId, pBundle, pCallbacks);
        }

    }

    /**
     * Extremely useful for fragment fragment communication
     *
     * @param pHost
     * @param pLoaderId
     * @param pBundle
     * @param pCallbacks
     */
    public static <T> void restartLoaderInFragment(Fragment pHost, int pLoaderId, Bundle pBundle,
                                                   LoaderManager.LoaderCallbacks<T> pCallbacks) {
        // Uses the fragment's own LoaderManager, so ids are scoped to this fragment. A null or
        // detached host is a silent no-op.
        if (pHost != null && !pHost.isDetached()) {
            LoaderManager manager = pHost.getLoaderManager();
            if (manager != null) {
                manager.restartLoader(pLoaderId, pBundle, pCallbacks);
            }
        }

    }

    public static <T> void destroyLoader(FragmentActivity pActivity, int pLoaderId) {
        if (pActivity != null) {
            LoaderManager manager = pActivity.getSupportLoaderManager();
            if (manager != null) {
                manager.destroyLoader(pLoaderId);
            }
        }

    }

    /**
     * Extremely useful for fragment fragment communication
     *
     * @param pHost
     * @param pLoaderId
     * @param <T>
     */
    public static <T> void destroyLoader(Fragment pHost, int pLoaderId) {
        // Destroys through the host activity's LoaderManager. It pairs with
        // restartLoader(Fragment, ...), not with restartLoaderInFragment.
        if (pHost != null && !pHost.isDetached()) {
            FragmentActivity activity = pHost.getActivity();
            destroyLoader(activity, pLoaderId);
        }

    }

    /**
     * Starts a service in the specified context
     *
     * @param pContext
     * @param pIntent
     */
    public static void startService(Context pContext, Intent pIntent) {
        if (pContext != null) {
            pContext.startService(pIntent);
        }

    }

    /**
     * The Fragment overload resolves to this one because FragmentActivity is more specific than
     * Context. A null activity is ignored.
     */
    private static void startService(FragmentActivity pActivity, Intent pIntent) {
        if (pActivity != null) {
            pActivity.startService(pIntent);
        }

    }

    public static void startService(Fragment pHost, Intent pIntent) {
        if (pHost != null && !pHost.isDetached()) {
            FragmentActivity activity = pHost.getActivity();
            startService(activity, pIntent);
        }
    }

    /**
     * Useful for getting the identifier of the resource according to its name
     * Used mostly for getting the string resource
     * If the identifier is not found, the default empty string is returned
     *
     * @param pContext
     * @param pResourceName
     * @return
     */
    public static int getStringResId(Context pContext, String pResourceName) {
        int result;
        // Null or empty names fall back to default_empty. A non-empty name with no matching
        // string resource gets 0 from getIdentifier, which also falls back to default_empty.
        if (pContext == null || pResourceName == null || TextUtils.isEmpty(pResourceName)) {
            result = R.string.default_empty;
        } else {
            // Looks the name up as a "string" resource in the application's own package.
            result = pContext.getResources().getIdentifier(
                    pResourceName, STRING, pContext.getPackageName()
            );
            if (result == 0) {
                result = R.string.default_empty;
            }
        }
        return result;
    }

    /**
     * Returns the width of the default display
     *
     * @param pContext
     * @return
     */
    @TargetApi(13)
    public static int getMaxWindowWidth(Context pContext) {
        // pContext must not be null. The result is in pixels.
        WindowManager windowManager = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int windowWith;
        // Point-based getSize exists from API 13; older devices fall back to getWidth. The runtime
        // check is what keeps the @TargetApi(13) annotation from hiding a crash on older versions.
        if (Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            windowWith = point.x;
        } else {
            windowWith = windowManager.getDefaultDisplay().getWidth();
        }
        return windowWith;
    }


    /**
     * Same behaviour as restartLoaderInFragment: it uses the fragment's own LoaderManager.
     */
    public static <T> void restartFragmentLoader(Fragment pHost, int pLoaderId, Bundle pBundle,
                                                 LoaderManager.LoaderCallbacks<T> pCallbacks) {
        if (pHost != null && !pHost.isDetached()) {
            LoaderManager manager = pHost.getLoaderManager();
            if (manager != null) {
                manager.restartLoader(pLoaderId, pBundle, pCallbacks);
            }
        }

    }

    /**
     * Pairs with restartFragmentLoader and restartLoaderInFragment, because it destroys on the
     * fragment's own LoaderManager.
     */
    public static <T> void destroyFragmentLoader(Fragment pHost, int pLoaderId) {
        if (pHost != null && !pHost.isDetached()) {
            LoaderManager manager = pHost.getLoaderManager();
            if (manager != null) {
                manager.destroyLoader(pLoaderId);
            }
        }

    }
}
