/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), a crash-report service that is
 * not served by a registry here: a kit that reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
