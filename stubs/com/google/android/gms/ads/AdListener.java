/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 8.4.0) AdListener, an ad
 * service that is not used here. As in the library, every callback does nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public AdListener() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
