/*
 * Stand-in for the Smart AdServer SDK (com.smartadserver.android:smart-display-sdk)
 * SASInterstitialView: an empty interstitial whose loads fail (see SASAdView).
 */
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {

    public SASInterstitialView(Context context) {
        super(context);
    }
}
