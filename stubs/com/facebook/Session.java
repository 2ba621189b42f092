/*
 * Stand-in for the Facebook SDK 3.x (com.facebook:facebook-android-sdk) Session, a sign-in service
 * that is not available here. A session never opens: opening it for read goes CREATED -> OPENING ->
 * CLOSED_LOGIN_FAILED and tells its callbacks, with an exception, so the callers' failure path runs.
 * No login screen is started, so onActivityResult has nothing to finish.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static final String SESSION_BUNDLE_SAVE_KEY = "com.facebook.sdk.Session.saveSessionKey";

    private static Session sActiveSession;

    private final List<StatusCallback> mCallbacks = new ArrayList<>();
    private SessionState mState = SessionState.CREATED;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Brings back a session saved by saveSession, in the state it had; null if the bundle holds none.
     */
    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy, StatusCallback callback, Bundle bundle) {
        if (bundle == null || bundle.getString(SESSION_BUNDLE_SAVE_KEY) == null) {
            return null;
        }
        Session session = new Session(context);
        session.mState = SessionState.valueOf(bundle.getString(SESSION_BUNDLE_SAVE_KEY));
        if (callback != null) {
            session.addCallback(callback);
        }
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (bundle != null && session != null && !bundle.containsKey(SESSION_BUNDLE_SAVE_KEY)) {
            bundle.putString(SESSION_BUNDLE_SAVE_KEY, session.mState.name());
        }
    }

    /**
     * Makes a new session the active one and opens it when the login UI is allowed (there is no
     * cached token to open it without); returns null otherwise.
     */
    public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(context);
        setActiveSession(session);
        session.openForRead(new OpenRequest(fragment).setCallback(callback));
        return session;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * No login activity is ever started, so there is no result to handle.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    /**
     * A session that never opened has no token.
     */
    public String getAccessToken() {
        return null;
    }

    public void openForRead(OpenRequest openRequest) {
        if (mState != SessionState.CREATED) {
            throw new UnsupportedOperationException("Cannot call openForRead on a session in state " + mState);
        }
        if (openRequest != null) {
            addCallback(openRequest.mCallback);
        }
        setState(SessionState.OPENING, null);
        setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Facebook login is not available here"));
    }

    private void setState(SessionState state, Exception exception) {
        mState = state;
        // a copy, so a callback may remove itself
        for (StatusCallback callback : new ArrayList<>(mCallbacks)) {
            callback.call(this, state, exception);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {

        private StatusCallback mCallback;

        public OpenRequest(Fragment fragment) {
        }

        // no login runs here, so no permission is ever asked for
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }
}
