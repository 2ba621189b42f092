/*
 * Stand-in for the Smart AdServer SDK (com.smartadserver.android:smart-display-sdk) SASAdView, an ad
 * service that is not served by a registry here. The view stays empty: every loadAd reports a failed
 * load to its handler, on the UI thread.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.smartadserver.android.library.model.SASAdElement;

public class SASAdView extends RelativeLayout {

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public SASAdView(Context context) {
        super(context);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, final AdResponseHandler handler) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.adLoadingFailed(new Exception("No ad served here (site " + siteId + ", page " + pageId + ", format " + formatId + ")"));
                }
            }
        });
    }

    public void executeOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mUiHandler.post(runnable);
        }
    }

    public void onDestroy() {
        mUiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The view shown while an ad loads: no ad loads here, so it is never shown.
     */
    public void setLoaderView(View loaderView) {
    }

    /**
     * No ad is ever shown here, so no state ever changes.
     */
    public void addStateChangeListener(OnStateChangeListener listener) {
    }

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent event);
    }

    public static class StateChangeEvent {

        private final int mType;

        StateChangeEvent(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }
}
