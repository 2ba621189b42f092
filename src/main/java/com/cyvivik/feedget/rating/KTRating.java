package com.cyvivik.feedget.rating;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cyvivik.feedget.KTIComponentInfos;
import com.cyvivik.feedget.rating.renderer.KTRatingRenderer;
import com.cyvivik.feedget.rating.sender.AmazonAppStoreRatingSender;
import com.cyvivik.feedget.rating.sender.CommentRatingSender;
import com.cyvivik.feedget.rating.sender.KTRatingSender;
import com.cyvivik.feedget.rating.sender.PlayStoreRatingSender;
import com.cyvivik.feedget.rating.utils.KTNetworkUtils;

import java.lang.ref.WeakReference;

/**
 * Offer a UI to the user to rate the application on the Play Store
 * Saves the number of use on the device
 */

public final class KTRating implements KTIComponentInfos {

    /**
     * These are stored values of the last-action preference. They are compared only for equality.
     */
    public static final int LAST_ACTION_NOTHING = 1301281633;
    public static final int LAST_ACTION_NOT_NOW = 1301281634;
    public static final int LAST_ACTION_NEVER = 1301281635;
    public static final int LAST_ACTION_RATE = 1301281636;
    public static final int LAST_ACTION_COMMENT = 1301281637;
    private static final int DEFAULT_PERIOD = 5;
    private static final String PREF_KEY_LAST_APP_VERSION_CODE = "com.cyvivik.feedget.rating.PREF_KEY_LAST_APP_VERSION_CODE";
    private static final String PREF_KEY_LAST_PERIOD = "com.cyvivik.feedget.rating.PREF_KEY_LAST_PERIOD";
    private static final String PREF_KEY_LAST_STEP = "com.cyvivik.feedget.rating.PREF_KEY_LAST_STEP";
    private static final String PREF_KEY_LAST_ACTION = "com.cyvivik.feedget.rating.PREF_KEY_LAST_ACTION";
    private static final String PREF_NAME_SUFFIX = ".RATING_PREFF_NAME";
    private static final String TAG = KTRating.class.getSimpleName();
    /**
     * All getInstance overloads synchronize on this lock, so only one instance is ever built.
     */
    private static Object mLock = new Object();
    private static KTRating mInstance;
    private final WeakReference<Context> mRefContext;
    private boolean mDebugMode;
    private final int mPeriod;
    protected int mOrientation;
    private final KTRatingSender mSender;

    private KTRating(Context pContext, int pPeriod, KTRatingSender pSender) {
        this.mDebugMode = false;
        // -1 means "unknown". checkNeedRating skips the rotation test while it holds this value.
        this.mOrientation = -1; // not known yet

        if (pContext == null) {
            throw new IllegalArgumentException("The context should not be null");
        }

        // A positive period is also what keeps step % period in checkNeedRating from dividing by
        // zero.
        if (pPeriod <= 0) {
            throw new IllegalArgumentException("The period should be positive");
        }

        // Only a weak reference is held, to the application context so that it outlives the
        // first activity passed in.
        Context appContext = pContext.getApplicationContext();
        this.mRefContext = new WeakReference<Context>(appContext != null ? appContext : pContext);
        this.mPeriod = pPeriod;
        this.mSender = pSender;
        if (this.mDebugMode) {
            Log.d(TAG, "The Rating component is intialized with a period of " + pPeriod);
        }
    }

    /**
     * The default instance getter
     *
     * @param pContext
     * @return
     */
    public static final KTRating getInstance(Context pContext) {
        return getInstance(pContext, DEFAULT_PERIOD);
    }

    /**
     * Dedicated for fining a good value for the period
     *
     * @param pContext
     * @param pPeriod
     * @return
     */
    public static final KTRating getInstance(Context pContext, int pPeriod) {
        return getInstance(pContext, pPeriod, new PlayStoreRatingSender());
    }

    /**
     * Dedicated for initialising a custom sender
     *
     * @param pContext
     * @param pSender
     * @return
     */
    public static final KTRating getInstance(Context pContext, KTRatingSender pSender) {
        return getInstance(pContext, DEFAULT_PERIOD, pSender);
    }

    /**
     * The main Singleton implementation
     *
     * @param pContext
     * @param pPeriod
     * @return
     */
    public static final KTRating getInstance(Context pContext, int pPeriod, KTRatingSender pSender) {
        synchronized (mLock) {
            // Only the first call's context, period and sender are used. Later calls with other
            // values get the existing instance unchanged.
            if (mInstance == null) {
                mInstance = new KTRating(pContext, pPeriod, pSender);
            }
            return mInstance;
        }
    }

    @Override
    public final String componentVersion() {
        return "KTRating_1.0_2013-01-29";
    }

    /**
     * The sub-component flags are static, so this switches debug logging for every renderer and
     * sender at once.
     */
    @Override
    public final void setDebugMode(boolean pState) {
        // Component
        this.mDebugMode = pState;

        // Sub-components
        KTRatingRenderer.setDebugMode(pState);
        PlayStoreRatingSender.setDebugMode(pState);
        AmazonAppStoreRatingSender.setDebugMode(pState);
        CommentRatingSender.setDebugMode(pState);
    }


    /**
     * Should be used with caution
     * Call it onStart() of your activities or fragments
     * to allow a quick force display of the panel
     *
     * @param pRenderer a custom renderer
     * @return true the renderer has been started. Otherwise false
     */
    public final boolean onStart(KTRatingRenderer pRenderer) {
        if (this.mDebugMode) {
            Log.d(TAG, "onStart()");
        }
        // pRenderer and its activity reference must be non-null. Both are started even if the
        // first returns true.
        boolean rendererState = pRenderer.onStart(this);
        boolean senderState = this.mSender.onStart((Activity) pRenderer.getRefActivity().get());
        return rendererState || senderState;
    }

    /**
     * Should be used with caution
     * Call it onStop() of your activities or fragments
     * Used to prevent for rating loop on rotation
     *
     * @param pRenderer a custom renderer
     */
    public final void onStop(KTRatingRenderer pRenderer) {
        if (this.mDebugMode) {
            Log.d(TAG, "onStop()");
        }
        // The orientation is recorded at stop so that the next checkNeedRating can tell a
        // rotation-driven restart from a real new use.
        this.mOrientation = getOrientation();
    }

    /**
     * @return The orientation of the current res
     */
    private int getOrientation() {
        int orientation = -1;
        if (this.mRefContext != null && this.mRefContext.get() != null) {
            orientation = this.mRefContext.get().getResources().getConfiguration().orientation;
        }
        return orientation;
    }

    /**
     * The implementation of the try to render the dialog at the right time
     *
     * @param pRenderer
     */
    @SuppressLint("CommitPrefEdits")
    public final void checkNeedRating(KTRatingRenderer pRenderer) {
        if (this.mDebugMode) {
            Log.d(TAG, "checkNeedRating()");
        }

        if (this.mRefContext == null) {
            if (this.mDebugMode) {
                Log.d(TAG, "checkNeedRating()- mRefActivity is null");
            }

            return;
        }

        Context ctx = this.mRefContext.get();
        if (ctx == null) {
            if (this.mDebugMode) {
                Log.d(TAG, "checkNeedRating()- ctx is null");
            }

            return;
        }

        // Check if there is an internet connectivity (4 means none). Otherwise, stop directly and do nothing
        if (KTNetworkUtils.getConnection(ctx) == 4) {
            if (this.mDebugMode) {
                Log.d(TAG, "checkNeedRating()- no connectivity");
            }

            return;
        }

        // Check the Start conditions
        boolean canStart = onStart(pRenderer);
        // A forced start returns before the step is incremented, so it does not count as a use.
        if (canStart) {
            return;  // There's no more need to perform further operations, the rendering will do in method
        }

        // Get references to preferences API
        String prefName = ctx.getPackageName() + PREF_NAME_SUFFIX;
        SharedPreferences sp = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Read the current values
        int oldAppVersion = sp.getInt(PREF_KEY_LAST_APP_VERSION_CODE, 0);
        // If the package lookup fails, the version falls back to 1. That is still greater than the
        // stored default 0, so the first run is treated as an update.
        int newAppVersion = 1; // default value
        try {
            newAppVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        int period = this.mPeriod;
        int step = sp.getInt(PREF_KEY_LAST_STEP, 1);
        int lastAction = sp.getInt(PREF_KEY_LAST_ACTION, LAST_ACTION_NOTHING);

        // Prevent loop on force rotation
        // Stop on the firstTime a Rotation is invoked, Let's see later ;)
        int oldOrientation = this.mOrientation;
        int newOrientation = this.getOrientation();
        // A changed orientation returns before the step is incremented, so a rotation is not
        // counted as a new use.
        if (oldOrientation != -1 && oldOrientation != newOrientation) {  //  orientation has been set once & has changed
            // stores locally the last orientation
            this.mOrientation = newOrientation;

            return;
        }

        // stores locally the last orientation
        this.mOrientation = newOrientation;

        if (this.mDebugMode) {
            Log.d(TAG, "checkNeedRating()- oldPref: appVersionCode=" + oldAppVersion + ", period=" + period + ", step=" + step + ", lastAction=" + lastAction);
        }

        // What happen on updating
        if (newAppVersion > oldAppVersion) {
            // After an update, the default action should be retrieved
            editor.putInt(PREF_KEY_LAST_APP_VERSION_CODE, newAppVersion);
            editor.putInt(PREF_KEY_LAST_PERIOD, period);
            lastAction = LAST_ACTION_NOTHING;
            editor.putInt(PREF_KEY_LAST_ACTION, lastAction);
            step = 1;
        }

        if (this.mDebugMode) {
            Log.d(TAG, "checkNeedRating()- newPref: appVersionCode=" + newAppVersion + ", period=" + period + ", step=" + step + ", lastAction=" + lastAction);
        }

        // The test for display
        // A. if step was equals to the period
        // B. and lastAction was not "never", "rated" or "comment", speak to the renderer I'm ready :)
        if (step % period == 0) {
            if (this.mDebugMode) {
                Log.d(TAG, "checkNeedRating()- step % period == 0");
            }

            if (lastAction != LAST_ACTION_NEVER && lastAction != LAST_ACTION_RATE && lastAction != LAST_ACTION_COMMENT) {
                if (this.mDebugMode) {
                    Log.d(TAG, "checkNeedRating()- lastAction != LAST_ACTION_NEVER && lastAction != LAST_ACTION_RATE");
                    Log.d(TAG, "checkNeedRating()- It's time to display the rating panel");
                }

                pRenderer.show(this);
            }
        }
        // In any case, increment step and store
        step++;
        if (this.mDebugMode) {
            Log.d(TAG, "checkNeedRating()- incrementing step");
        }
        editor.putInt(PREF_KEY_LAST_STEP, step);
        commitOrApply(editor);

    }

    /**
     * The main API to interact
     *
     * @param pRenderer the concerned renderer
     */
    @SuppressLint("CommitPrefEdits")
    public final void setUserAction(int pAction, KTRatingRenderer pRenderer) {
        if (this.mDebugMode) {
            Log.d(TAG, "setAction()- newAction=" + pAction);
        }
        if (pRenderer == null) {
            if (this.mDebugMode) {
                Log.w(TAG, "setAction()- renderer is null");
            }

            return;
        }

        WeakReference<Activity> refActivity = pRenderer.getRefActivity();
        if (refActivity == null) {
            if (this.mDebugMode) {
                Log.d(TAG, "setAction()- refActivity is null");
            }

            return;
        }

        Context ctx = refActivity.get();
        if (ctx == null) {
            if (this.mDebugMode) {
                Log.d(TAG, "setAction()- ctx is null");
            }

            return;
        }

        // If was "Rate now"
        if (pAction == LAST_ACTION_RATE) {
            onRateClick(ctx);
        }
        // If was "Comment"
        if (pAction == LAST_ACTION_COMMENT) {
            onCommentClick(ctx);
            // Commenting does not count as rating, so the panel may be shown again later
            pAction = LAST_ACTION_NOTHING;
        }

        // Get references to preferences API
        String prefName = ctx.getPackageName() + PREF_NAME_SUFFIX;
        SharedPreferences sp = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Store the new action
        editor.putInt(PREF_KEY_LAST_ACTION, pAction);
        commitOrApply(editor);

        // Free renderer
        pRenderer.dismiss(this);
    }

    private void onRateClick(Context pCtx) {
        if (this.mDebugMode) {
            Log.d(TAG, "onRateClick()");
        }

        this.mSender.openStoreToRate(this, pCtx);
    }

    private void onCommentClick(Context pCtx) {
        if (this.mDebugMode) {
            Log.d(TAG, "onRateClick()");
        }

        this.mSender.openComment(this, pCtx);
    }

    /**
     * Apply or Commit the Preferences changes according the running android version
     *
     * @param pEditor the preference editor
     */
    @TargetApi(9)
    private static final void commitOrApply(SharedPreferences.Editor pEditor) {
        // apply() exists from API 9 and writes asynchronously. Older versions use the blocking
        // commit(). Keeping the commit inside this helper is why the callers suppress
        // CommitPrefEdits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            pEditor.apply();
        } else {
            pEditor.commit();
        }
    }

    /**
     * Stores the given user action in the rating preferences
     *
     * @param pContext
     */
    public static final void saveUserAction(Context pContext, int pAction) {
        // Writes the same preference as setUserAction, but opens no store and dismisses nothing.
        // The action is stored as given, so COMMENT here blocks later displays, unlike in
        // setUserAction.
        String prefName = pContext.getPackageName() + PREF_NAME_SUFFIX;
        SharedPreferences sp = pContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_LAST_ACTION, pAction);
        commitOrApply(editor);
    }

}
