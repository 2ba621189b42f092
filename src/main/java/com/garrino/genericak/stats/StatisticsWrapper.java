package com.garrino.genericak.stats;

import android.content.Context;
import android.text.TextUtils;

import com.garrino.genericak.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Wrapper to GoogleAnalytics.
 */
public class StatisticsWrapper {

	public static final boolean DEBUG_MODE = false;

	private static final boolean	LOG_INSTEAD_TRACK	= false;

	private static final String	TAG				= StatisticsWrapper.class.getSimpleName();
	private Tracker				tracker			= null;
	private final Context		context;

	public StatisticsWrapper(Context context) {
		super();
		this.context = context;
	}

	private synchronized void ensureTracker() {
		if (tracker == null)
			tracker = GoogleAnalytics.getInstance(context).newTracker(
					context.getString(com.garrino.genericak.R.string.GAK_googleAnalyticsUA));
	}

	/**
	 * Used to change the value displayed in the "AppView" of Google Analytics UI
	 * 
	 * @param trackedActivityRsrc
	 */
	public void trackView(int trackedActivityRsrc) {
		trackView(context.getString(trackedActivityRsrc));
		ensureTracker();
	}

	/**
	 * Used to change the value displayed in the "AppView" of Google Analytics UI
	 * 
	 * @param trackedActivity
	 */
	public void trackView(String trackedActivity) {
		ensureTracker();
		synchronized (tracker) {
			tracker.setScreenName(trackedActivity);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	/**
	 * Used to change the value displayed in the "AppView" and the "action" in Google Analytics UI
	 * 
	 * @param trackedActivityRsrc
	 * @param url
	 */
	public void trackAction(int trackedActivityRsrc, String url) {
		trackAction(context.getString(trackedActivityRsrc), url);
	}

	/**
	 * Used to change the value displayed in the "AppView" and the "action" in Google Analytics UI
	 * 
	 * @param trackedActivityRsrc
	 * @param url
	 */
	public void trackAction(String trackedActivityRsrc, String url) {
		ensureTracker();
		synchronized (tracker) {
			tracker.setScreenName(trackedActivityRsrc);
			tracker.send(new HitBuilders.EventBuilder().setAction(url).build());
		}
	}
	
	/**
	 * Used to track an event in Google Analytics
	 * 
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 */
	public void trackEvent(String category, String action, String label, Long value){
        ensureTracker();
        HitBuilders.EventBuilder tracking = new HitBuilders.EventBuilder();
        if(!TextUtils.isEmpty(category)){
        	tracking.setCategory(category);
        }
        if(!TextUtils.isEmpty(action)){
        	tracking.setAction(action);
        }
        if(!TextUtils.isEmpty(label)){
        	tracking.setLabel(label);
        }
        if(value!=null){
        	tracking.setValue(value);
        }
        tracker.send(tracking.build());
    }

}
