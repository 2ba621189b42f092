/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 8.4.0) AdView, an ad
 * service that is not used here. The banner stays empty: every loadAd reports a failed load (no fill)
 * to its listener, on the UI thread, as the library does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    /** No ad is served here, so the unit id is not used. */
    public void setAdUnitId(String adUnitId) {
    }

    /** No ad fills the view here, so the size is not used. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mUiHandler.removeCallbacksAndMessages(null);
        mAdListener = null;
    }
}
