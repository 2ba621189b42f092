package com.cyvivik.feedget.aklead;

import android.app.Application;
import android.content.Context;

import com.cyvivik.feedget.aklead.ui.activities.LeadFormActivity;

/**
 * Small application for the lead tests while the app's own application class can't be built: it
 * creates a lead engine like the app's (same asset paths), whose bonus only counts its grants
 * (the token engine is another area's).
 */
public class LeadTestApplication extends Application {

	public static int sBonusGiven;

	@Override
	public void onCreate() {
		super.onCreate();
		sBonusGiven = 0;
		new LeadEngine() {
			@Override
			public int getCurrentUserId() {
				return 1;
			}

			@Override
			public Class<?> getLeadFormActivityClass() {
				return LeadFormActivity.class;
			}

			@Override
			public String getAppName(Context ctx) {
				return ctx.getString(R.string.app_name);
			}

			@Override
			public String getConfigFilePath(String identifier) {
				return "aklead/aklead_form.json";
			}

			@Override
			public String getListFilePath(String identifier, String listPath) {
				return "aklead/" + listPath;
			}

			@Override
			protected boolean giveUserLeadBonusOnBackground(Context ctx) {
				sBonusGiven += 5;
				return true;
			}
		};
	}
}
