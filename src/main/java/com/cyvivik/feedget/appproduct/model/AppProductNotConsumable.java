/*
 * Tracks, for each user id, whether a one-time product is locked or unlocked, and starts every new
 * user from the default state given at construction. purchaseAppProduct and revokeUnlock change
 * the state in one map keyed by user id. That same map is written to JSON and read back from it,
 * and it is carried through a Parcel inside a Bundle after the base fields. The pending flag lives
 * outside the map, as a date stored in preferences that counts as pending for one day.
 */
package com.cyvivik.feedget.appproduct.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;
import android.util.SparseArray;

import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.util.PreferencesHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppProductNotConsumable extends AppProduct {

	private static boolean DEBUG_MODE = AppProductEngine.getDebugMode();
	private static String TAG = AppProductNotConsumable.class.getSimpleName();

	protected final static String PARCEL_KEY_STATE = "com.cyvivik.feedget.appproduct.model.PARCEL_KEY_STATE";
	public static final String JSON_KEY_STATE = "sOpen";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000, one day in milliseconds, used as the pending window in
	 * isPending.
	 */
	public static final long ONE_DAY_MILLISECOND = 86400000 ;

	protected AppProductNotConsumableState mDefaultState;
	/**
	 * Keys are user ids as decimal strings, so user 42 is stored under "42"; every method converts
	 * with Integer.toString so that lookups match.
	 */
	protected HashMap<String, AppProductNotConsumableState> mStates;

	public AppProductNotConsumable(String name, AppProductNotConsumableState state) {
		super(name);
		mDefaultState = state;
		mStates = new HashMap<String, AppProductNotConsumableState>();
	}

	public enum AppProductNotConsumableState {

		StateLocked(1), // Mean AppProduct is lock and feature will be disabled.
		StateUnlocked(2);// Mean AppProduct is unlocked and feature will be enabled.

		private final int mValue;
		private static final SparseArray<AppProductNotConsumableState> intToTypeMap = new SparseArray<AppProductNotConsumableState>();

		static {
			// Builds the reverse lookup from number to constant, 1 to StateLocked and 2 to
			// StateUnlocked, which fromInt uses when loading JSON.
			for (AppProductNotConsumableState accessState : AppProductNotConsumableState.values()) {
				intToTypeMap.put(accessState.mValue, accessState);
			}
		}

		AppProductNotConsumableState(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}

		public static AppProductNotConsumableState fromInt(int i) {
			AppProductNotConsumableState accessState = intToTypeMap.get(Integer.valueOf(i));
			// Any unknown number falls back to StateLocked, including the 0 that optInt yields for
			// a missing state key.
			if (accessState == null) {
				accessState = AppProductNotConsumableState.StateLocked;
			}
			return accessState;
		}
	}

	/**
	 * Stores the default on first read, so the user then also appears in the JSON and parcel
	 * output.
	 */
	public AppProductNotConsumableState getState(int userId) {
		AppProductNotConsumableState state = mStates.get(Integer.toString(userId));
		if (state == null) {
			state = mDefaultState;
			mStates.put(Integer.toString(userId), state);
		}
		return state;
	}

	@Override
	public boolean purchaseAppProduct(Bundle productInfo, int userId) {
		AppProductNotConsumableState state = mStates.get(Integer.toString(userId));
		if (state == null) {
			// No state stored for this user yet, start from the default state
			state = this.mDefaultState;

		}
		// Only Locked becomes Unlocked; an Unlocked state stays as it is, the method returns true
		// either way, and the bundle is not read.
		if (state == AppProductNotConsumableState.StateLocked) {
			state = AppProductNotConsumableState.StateUnlocked;
		}
		mStates.put(Integer.toString(userId), state);
		return true;

	}

	public void revokeUnlock(int userId) {
		AppProductNotConsumableState state = mStates.get(Integer.toString(userId));
		if (state != null) {

			// Only Unlocked is turned back to Locked; a Locked state is written back unchanged.
			if (state == AppProductNotConsumableState.StateUnlocked) {
				state = AppProductNotConsumableState.StateLocked;
			}
		}
		mStates.put(Integer.toString(userId), state);
	}

	@Override
	public JSONObject getUserJSONRepresentation() {
		JSONObject jsonRepresentation = super.getUserJSONRepresentation();
		try {
			JSONArray values = new JSONArray();
			Iterator<Map.Entry<String, AppProductNotConsumableState>> it = mStates.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, AppProductNotConsumableState> entry = it.next();
				JSONObject userValues = new JSONObject();
				userValues.put(JSON_KEY_USER_ID, entry.getKey());
				// The state is written as its number (1 or 2) so that fromInt can map it back on
				// load.
				userValues.put(JSON_KEY_STATE, entry.getValue().value());
				values.put(userValues);
			}
			jsonRepresentation.put(JSON_KEY_VALUES, values);
		} catch (JSONException e) {
			if (DEBUG_MODE)
				Log.e(TAG, "Impossible to get values mPurchasedunitsCount & mConsumedunitsCount on JSON representation ", e);
		}
		return jsonRepresentation;
	}

	@Override
	public void setUserDataWithJSONRepresentation(JSONObject jsonRepresentation) {
		super.setUserDataWithJSONRepresentation(jsonRepresentation);
		JSONArray values = jsonRepresentation.optJSONArray(JSON_KEY_VALUES);
		int userId, state;
		if (DEBUG_MODE)
			Log.d(TAG, "setUserDataWithJSONRepresentation() ");
		for (int i = 0; i < values.length(); i++) {
			try {
				JSONObject json = values.getJSONObject(i);
				// optInt parses the string key written by getUserJSONRepresentation, "42" to 42;
				// loaded entries go into the existing map and replace ones with the same user.
				userId = json.optInt(JSON_KEY_USER_ID);
				state = json.optInt(JSON_KEY_STATE);
				mStates.put(Integer.toString(userId), AppProductNotConsumableState.fromInt(state));
			} catch (JSONException e) {
				if (DEBUG_MODE)
					Log.d(TAG, "setUserDataWithJSONRepresentation() error when trying to get datas from json", e);
			}
		}
	}

	/**
	 * Check in local if the pack is pending with local date
	 * 
	 * @param ctx
	 * @param sku
	 * @return if the pack sku is currently pending, i.e waiting for IAB validation
	 */
	@Override
	public boolean isPending(Context ctx, String sku, int userId) {
		long updateDate = PreferencesHelper.getPackUpdateDate(ctx, sku, userId);
		long timeNow = (new Date()).getTime();
		if (DEBUG_MODE)
			Log.d(TAG, "isPending() updateDate=" + updateDate + " updateDate+ONE_DAY_MILLISECOND=" + (updateDate + ONE_DAY_MILLISECOND) + " timeNow="
					+ timeNow);
		// No stored date means not pending. Otherwise pending lasts one day: for a date of
		// 1,000 ms, the pack is still pending at 86,401,000 ms and not after.
		return updateDate == 0 ? false : timeNow <= (updateDate + ONE_DAY_MILLISECOND);
	}

	/**
	 * Save pending state in local
	 * 
	 * @param ctx
	 * @param sku
	 * @param isPending
	 * @param userId
	 */
	@Override
	public void saveTemporaryState(Context ctx, String sku, boolean isPending, int userId) {
		// Marking pending saves a date that isPending compares against now; clearing it removes
		// the stored date.
		if (isPending)
			PreferencesHelper.setPackUpdateDate(ctx, sku, userId);
		else
			PreferencesHelper.removePackUpdateDate(ctx, sku, userId);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Update with the purchase
		Bundle datas = new Bundle();
		// HashMap and enum constants are Serializable, so the whole map fits in one Bundle entry.
		datas.putSerializable(PARCEL_KEY_STATE, mStates);
		dest.writeBundle(datas);
	}

	public AppProductNotConsumable(Parcel in) {
		super(in);
		// Must read the bundle right after the fields that AppProduct(Parcel) consumed, in the
		// same order that writeToParcel wrote them.
		mStates = (HashMap<String, AppProductNotConsumableState>) in.readBundle().getSerializable(PARCEL_KEY_STATE);
	}
}
