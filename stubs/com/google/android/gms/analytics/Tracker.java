/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics 8.4.0) Tracker: hits
 * are sent nowhere and recorded nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
