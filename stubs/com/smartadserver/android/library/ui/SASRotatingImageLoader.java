/*
 * Stand-in for the Smart AdServer SDK (com.smartadserver.android:smart-display-sdk)
 * SASRotatingImageLoader, the loader view shown while an ad loads: a plain empty view here.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.view.View;

public class SASRotatingImageLoader extends View {

    public SASRotatingImageLoader(Context context) {
        super(context);
    }
}
