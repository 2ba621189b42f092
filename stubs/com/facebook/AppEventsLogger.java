/*
 * Stand-in for the Facebook SDK 3.x (com.facebook:facebook-android-sdk) AppEventsLogger, an
 * analytics service that is not used here: app activation and events are recorded nowhere.
 */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        // nothing leaves the app
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        // nothing leaves the app
    }
}
