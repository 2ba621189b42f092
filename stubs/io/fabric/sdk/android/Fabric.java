/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric), a crash-report service that is not served by a
 * registry here: with(...) accepts the kits and does nothing more.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
