/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-basement 8.4.0)
 * ConnectionResult: only the SUCCESS code the app compares with.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
