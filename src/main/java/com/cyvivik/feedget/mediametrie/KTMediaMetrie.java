package com.cyvivik.feedget.mediametrie;

import android.content.Context;
import android.util.Log;

/**
 * Audience tracker: counts the app's visible activities. A session opens when the first
 * activity starts and closes when the last one stops. Nothing is sent anywhere: the sessions
 * are only counted (and logged in debug mode).
 */
public final class KTMediaMetrie {

    private static final String TAG = KTMediaMetrie.class.getSimpleName();

    private static KTMediaMetrie mInstance;

    private final String mAppName;
    private boolean mDebugMode;
    private int mActivityCount;
    private int mSessionCount;

    private KTMediaMetrie(String pAppName) {
        this.mAppName = pAppName;
    }

    /**
     * @param pContext the application's context
     * @param pAppName the name the audience is counted under
     * @return the tracker (the first call's name is kept)
     */
    public static synchronized KTMediaMetrie getInstance(Context pContext, String pAppName) {
        if (mInstance == null) {
            mInstance = new KTMediaMetrie(pAppName);
        }
        return mInstance;
    }

    public void setDebugMode(boolean pState) {
        this.mDebugMode = pState;
    }

    /**
     * An activity of the app became visible
     */
    public synchronized void addActivityTrack() {
        this.mActivityCount++;
        if (this.mActivityCount == 1) {
            this.mSessionCount++;
            if (this.mDebugMode) {
                Log.d(TAG, this.mAppName + ": session " + this.mSessionCount + " started");
            }
        }
    }

    /**
     * An activity of the app is no longer visible
     */
    public synchronized void deleteActivityTrack() {
        if (this.mActivityCount == 0) {
            return;
        }
        this.mActivityCount--;
        if (this.mActivityCount == 0 && this.mDebugMode) {
            Log.d(TAG, this.mAppName + ": session " + this.mSessionCount + " ended");
        }
    }
}
