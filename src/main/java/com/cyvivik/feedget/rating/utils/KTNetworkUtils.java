package com.cyvivik.feedget.rating.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers of the rating component
 */
public final class KTNetworkUtils {

    // Values returned by getConnection
    private static final int CONNECTION_WIFI = 1;
    private static final int CONNECTION_MOBILE = 2;
    private static final int CONNECTION_OTHER = 3;
    private static final int CONNECTION_NONE = 4;

    private KTNetworkUtils() {
    }

    /**
     * @param pContext a context
     * @return the kind of the active connection: 1 wifi, 2 mobile, 3 other, 4 none
     */
    public static int getConnection(Context pContext) {
        ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return CONNECTION_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return CONNECTION_MOBILE;
            default:
                return CONNECTION_OTHER;
        }
    }
}
