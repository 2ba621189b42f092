package com.cyvivik.feedget.aklead.loaders;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.io.LeadUser;

/**
 * Reads the lead user stored for the current user off the main thread; null when none is stored.
 */
public class LeadUserLoader extends AsyncTask<Void, Void, LeadUser> {

	public interface LeadUserLoaderListener {
		void onUserLoaderEnd(LeadUser user);
	}

	protected final Context mContext;
	protected final LeadUserLoaderListener mListener;

	public LeadUserLoader(Context ctx, LeadUserLoaderListener listener) {
		mContext = ctx.getApplicationContext();
		mListener = listener;
	}

	@Override
	protected LeadUser doInBackground(Void... params) {
		return LeadEngine.getInstance().loadLeadUser(mContext);
	}

	@Override
	protected void onPostExecute(LeadUser user) {
		if (mListener != null) {
			mListener.onUserLoaderEnd(user);
		}
	}
}
