package com.cyvivik.feedget.aklead;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadList;
import com.cyvivik.feedget.aklead.models.LeadSection;
import com.cyvivik.feedget.aklead.services.LeadOperationService;
import com.cyvivik.feedget.aklead.ui.views.LeadBooleanFieldWrapper;
import com.cyvivik.feedget.aklead.ui.views.LeadDateFieldWrapper;
import com.cyvivik.feedget.aklead.ui.views.LeadFieldWrapper;
import com.cyvivik.feedget.aklead.ui.views.LeadListFieldWrapper;
import com.cyvivik.feedget.aklead.ui.views.LeadSectionViewWrapper;
import com.cyvivik.feedget.aklead.ui.views.LeadStringFieldWrapper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the lead library: the application creates its concrete engine once, and the
 * constructor registers it as the instance every lead screen reaches through getInstance().<br/>
 * It builds the field views, stores the lead user of the current application user and gives the
 * lead bonus once, when the lead server reports the user as activated.
 */
public abstract class LeadEngine {

	// ********************************************************************************************
	// * INTERFACES
	// ********************************************************************************************

	public interface LeadUserBonusListener {
		void onLeadUserBonusNoUserCreated();

		void onLeadUserBonusGivenSuccess(LeadUser user);

		void onLeadUserBonusGivenFailed(LeadUser user);

		void onLeadUserBonusUpToDate(LeadUser user);

		void onLeadUserBonusGetNewUserStateFailed(LeadUser currentUser);
	}

	// ********************************************************************************************
	// * ATTRIBUTES
	// ********************************************************************************************

	private static final String TAG = LeadEngine.class.getSimpleName();

	private static final String PREF_LEAD_USER = "com.cyvivik.feedget.aklead.PREF_LEAD_USER_";
	private static final String PREF_LEAD_BONUS_GIVEN = "com.cyvivik.feedget.aklead.PREF_LEAD_BONUS_GIVEN_";

	private static boolean sDebugMode = false;

	private static LeadEngine sInstance;

	// ********************************************************************************************
	// * CONSTRUCTOR
	// ********************************************************************************************

	protected LeadEngine() {
		sInstance = this;
	}

	public static LeadEngine getInstance() {
		return sInstance;
	}

	public static boolean getDebugMode() {
		return sDebugMode;
	}

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	// ********************************************************************************************
	// * APPLICATION HOOKS
	// ********************************************************************************************

	/** Identifier of the application user the lead user and the bonus belong to */
	public abstract int getCurrentUserId();

	public abstract Class<?> getLeadFormActivityClass();

	public abstract String getAppName(Context ctx);

	/** Asset path of the form description for the given country identifier (may be empty) */
	public abstract String getConfigFilePath(String identifier);

	/** Asset path of a list file named by the form */
	public abstract String getListFilePath(String identifier, String listPath);

	/** Name of the drawable shown beside a field */
	public String getImageLogoAssociated(String key) {
		return "ic_lead_" + key;
	}

	/** Adds to the save request what the form does not hold: here the application sending it */
	public JSONObject saveUserFillSupplementaryParams(Context ctx, JSONObject object) throws JSONException {
		object.put("app", getAppName(ctx));
		return object;
	}

	/** Gives the bonus to the current user; called off the main thread. True when given */
	protected abstract boolean giveUserLeadBonusOnBackground(Context ctx);

	// ********************************************************************************************
	// * VIEWS
	// ********************************************************************************************

	public LeadFieldWrapper createFieldViewWrapper(LeadField field, ViewGroup parent, HashMap<String, LeadList> lists) {
		switch (field.getType()) {
			case BOOLEAN:
				return new LeadBooleanFieldWrapper(field, parent, lists);
			case DATE:
				return new LeadDateFieldWrapper(field, parent, lists);
			case LIST_ITEM:
				return new LeadListFieldWrapper(field, parent, lists);
			default:
				return new LeadStringFieldWrapper(field, parent, lists);
		}
	}

	public LeadSectionViewWrapper createSectionViewWrapper(LeadSection section, ViewGroup parent, HashMap<String, LeadList> lists) {
		return new LeadSectionViewWrapper(section, parent, lists);
	}

	// ********************************************************************************************
	// * LEAD USER STORAGE
	// ********************************************************************************************

	/** The lead user stored for the current user, or null */
	public LeadUser loadLeadUser(Context ctx) {
		int userId = getCurrentUserId();
		String stored = getPreferences(ctx).getString(PREF_LEAD_USER + userId, null);
		LeadUser user = null;
		if (stored != null) {
			try {
				user = new LeadUser(userId, new JSONObject(stored));
			} catch (JSONException e) {
				if (sDebugMode) {
					Log.e(TAG, "loadLeadUser() stored user unreadable", e);
				}
			}
		}
		return user;
	}

	public void saveLeadUser(Context ctx, LeadUser user) {
		JSONObject storage = user.getStorageObject();
		if (storage != null) {
			getPreferences(ctx).edit().putString(PREF_LEAD_USER + getCurrentUserId(), storage.toString()).commit();
		}
	}

	public void removeLeadUser(Context ctx) {
		getPreferences(ctx).edit().remove(PREF_LEAD_USER + getCurrentUserId()).commit();
	}

	private SharedPreferences getPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
	}

	// ********************************************************************************************
	// * BONUS
	// ********************************************************************************************

	/** Gives the bonus to the user the server has just reported as activated, unless already given */
	public void giveUserLeadBonusAsync(Context ctx, final LeadUser newUser, WeakReference<LeadUserBonusListener> listener) {
		final Context appContext = ctx.getApplicationContext();
		new BonusTask(listener) {
			@Override
			protected LeadUser doInBackground(Void... params) {
				return giveBonusOnce(appContext, newUser, this);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Asks the server for the state of the stored lead user and gives the bonus once it is activated */
	public void checkIfUserLeadBonusShoulBeGivenAsync(Context ctx, WeakReference<LeadUserBonusListener> listener) {
		final Context appContext = ctx.getApplicationContext();
		new BonusTask(listener) {
			@Override
			protected LeadUser doInBackground(Void... params) {
				LeadUser user = loadLeadUser(appContext);
				if (user == null || TextUtils.isEmpty(user.getEmail())) {
					mResult = BonusResult.NO_USER;
					return null;
				}
				if (isBonusGiven(appContext)) {
					mResult = BonusResult.UP_TO_DATE;
					return user;
				}
				if (!user.isActivated()) {
					LeadOperationResponse response = LeadOperationService.requestUserState(appContext, user.getEmail());
					if (response == null || !response.getWsStatus() || !(response.getContent() instanceof LeadUser)) {
						mResult = BonusResult.STATE_FAILED;
						return user;
					}
					LeadUser newUser = (LeadUser) response.getContent();
					if (!newUser.isActivated()) {
						mResult = BonusResult.UP_TO_DATE;
						return user;
					}
					user = newUser;
				}
				return giveBonusOnce(appContext, user, this);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private synchronized LeadUser giveBonusOnce(Context ctx, LeadUser user, BonusTask task) {
		if (isBonusGiven(ctx)) {
			task.mResult = BonusResult.UP_TO_DATE;
		} else if (giveUserLeadBonusOnBackground(ctx)) {
			getPreferences(ctx).edit().putBoolean(PREF_LEAD_BONUS_GIVEN + getCurrentUserId(), true).commit();
			user.setActivated(true);
			saveLeadUser(ctx, user);
			task.mResult = BonusResult.GIVEN;
		} else {
			task.mResult = BonusResult.FAILED;
		}
		return user;
	}

	private boolean isBonusGiven(Context ctx) {
		return getPreferences(ctx).getBoolean(PREF_LEAD_BONUS_GIVEN + getCurrentUserId(), false);
	}

	private enum BonusResult {
		NO_USER, UP_TO_DATE, STATE_FAILED, GIVEN, FAILED
	}

	/** Runs a bonus job off the main thread and reports its result on the main thread */
	private abstract static class BonusTask extends AsyncTask<Void, Void, LeadUser> {
		private final WeakReference<LeadUserBonusListener> mListener;
		BonusResult mResult;

		BonusTask(WeakReference<LeadUserBonusListener> listener) {
			mListener = listener;
		}

		@Override
		protected void onPostExecute(LeadUser user) {
			LeadUserBonusListener listener = mListener != null ? mListener.get() : null;
			if (listener == null) {
				return;
			}
			switch (mResult) {
				case NO_USER:
					listener.onLeadUserBonusNoUserCreated();
					break;
				case UP_TO_DATE:
					listener.onLeadUserBonusUpToDate(user);
					break;
				case STATE_FAILED:
					listener.onLeadUserBonusGetNewUserStateFailed(user);
					break;
				case GIVEN:
					listener.onLeadUserBonusGivenSuccess(user);
					break;
				default:
					listener.onLeadUserBonusGivenFailed(user);
					break;
			}
		}
	}
}
