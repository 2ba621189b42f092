package com.cyvivik.feedget.appproduct.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.AppProductStorageEngine;
import com.cyvivik.feedget.appproduct.util.PreferencesHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks purchased and consumed unit counts for each user id; the remaining count is their
 * difference. Users are keyed by the decimal string of the id, so 42 becomes "42".
 */
public class AppProductConsumable extends AppProduct {

	protected final static String PARCEL_KEY_UNIT = "com.cyvivik.feedget.appproduct.model.PARCEL_KEY_UNIT";

	private static boolean DEBUG_MODE = AppProductEngine.getDebugMode();
	private static String TAG = AppProductConsumable.class.getSimpleName();

	public static String JSON_KEY_PURCHASED_ITEM = "punits";
	public static String JSON_KEY_CONSUMED_ITEM = "cunits";

	protected int mDefaultunitsCount;
	protected HashMap<String, ConsumableUnit> mUnits;

	public AppProductConsumable(String name, int defaultUnitsCount) {
		super(name);
		mDefaultunitsCount = defaultUnitsCount;
		mUnits = new HashMap<String, ConsumableUnit>();
	}

	@Override
	protected boolean purchaseAppProduct(Bundle inAppBundle, int userId) {
		boolean result = false;
		// A bundle without the units extra buys 0 units and still returns true.
		int units = inAppBundle.getInt(EXTRA_IN_APP_PRODUCT_UNIT_PROVIED, 0);
		String sku = inAppBundle.getString(EXTRA_IN_APP_PRODUCT_SKU);
		// Negative counts are rejected. In debug mode they throw; otherwise false is returned and
		// nothing changes.
		if (units < 0) {
			if (DEBUG_MODE)
				throw new IllegalArgumentException("The units count provided for buying sku=" + sku + " IS negative !!!");
		} else {
			incrementUserPurchaseUnitsCount(userId, units);
			result = true;
		}
		return result;
	}

	/**
	 * Subtracts the given number from the user purchase units count
	 * 
	 * @param units
	 *            the number of units to consume
	 * @return true if the number of units was successfully subtracted, false otherwise
	 */
	public boolean consumeUnits(int units, Context context, int userId) {
		boolean result = false;
		if (units < 0) {
			if (DEBUG_MODE)
				throw new IllegalArgumentException("Consume untis can't be negative !!!");
		} else if (getCurrentConsomableunitsCount(userId) >= units) {
			// The snapshot is taken before the increment, so the storage engine receives both the
			// old and the updated user data.
			JSONObject previousState = getUserJSONRepresentation();
			incrementUserConsumeUnitsCount(userId, units);
			AppProductStorageEngine storageEngine = AppProductStorageEngine.getInstance(context);
			result = storageEngine.modifyUserDataOfProduct(this, previousState);
		}
		return result;
	}

	@Override
	public JSONObject getUserJSONRepresentation() {
		JSONObject jsonRepresentation = super.getUserJSONRepresentation();
		try {
			JSONArray values = new JSONArray();
			Iterator<Map.Entry<String, ConsumableUnit>> it = mUnits.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ConsumableUnit> entry = it.next();
				JSONObject userValues = new JSONObject();
				// The uid is written as the string map key. setUserDataWithJSONRepresentation
				// reads it back with optInt, which parses numeric strings.
				userValues.put(JSON_KEY_USER_ID, entry.getKey());
				ConsumableUnit units = entry.getValue();
				userValues.put(JSON_KEY_PURCHASED_ITEM, units.mPurchasedUnitsCount);
				userValues.put(JSON_KEY_CONSUMED_ITEM, units.mConsumedUnitsCount);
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
		ConsumableUnit units;
		int userId;
		if (DEBUG_MODE)
			Log.d(TAG, "setUserDataWithJSONRepresentation() ");
		// Entries are merged into mUnits, and users absent from the JSON keep their current
		// counts. A missing punits or cunits reads as 0, and a missing uid reads as 0.
		for (int i = 0; i < values.length(); i++) {
			try {
				JSONObject json = values.getJSONObject(i);
				userId = json.optInt(JSON_KEY_USER_ID);
				units = new ConsumableUnit(json.optInt(JSON_KEY_PURCHASED_ITEM), json.optInt(JSON_KEY_CONSUMED_ITEM));
				mUnits.put(Integer.toString(userId), units);
				if (DEBUG_MODE)
					Log.d(TAG, "setUserDataWithJSONRepresentation() mPurchasedUnitsCount=" + units.mPurchasedUnitsCount + "; mConsumedUnitsCount="
							+ units.mConsumedUnitsCount + "; userId=" + userId);
			} catch (JSONException e) {
				if (DEBUG_MODE)
					Log.d(TAG, "setUserDataWithJSONRepresentation() error when trying to get datas from json", e);
			}
		}
	}

	/**
	 * Check in local if the pack is pending
	 * 
	 * @param ctx
	 * @param sku
	 * @return if the pack sku is currently pending, i.e waiting for IAB validation
	 */
	@Override
	public boolean isPending(Context ctx, String sku, int userId) {
		return PreferencesHelper.getPackIsPending(ctx, sku, userId);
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
		PreferencesHelper.setIsPackPending(ctx, sku, isPending, userId);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Update with the purchase
		Bundle datas = new Bundle();
		datas.putSerializable(PARCEL_KEY_UNIT, mUnits);
		dest.writeBundle(datas);
	}

	public AppProductConsumable(Parcel in) {
		super(in);
		// Reads the bundle that writeToParcel appends after the base fields.
		mUnits = (HashMap<String, ConsumableUnit>) in.readBundle().getSerializable(PARCEL_KEY_UNIT);
	}

	/**
	 * 
	 * @return number of units that are remaining for the user
	 */
	public int getCurrentConsomableunitsCount(int userId) {
		// A user seen for the first time starts with the default count and 0 consumed. With a
		// default of 5 and 2 consumed, this returns 3. The getters create the entry on first read,
		// so even reading adds the user to later JSON output.
		int puracheunits = getUserPurchaseUnitCount(userId);
		int consumeunits = getUserConsumeUnitCount(userId);
		return puracheunits - consumeunits;
	}

	/**
	 * Increments the number of purchased units of the product with the given number by defaut, but the result may be different in the product implementation
	 * 
	 * @param units
	 *            number of units to add
	 * @param userId
	 *            the id of the user you want to modify the purchase units count
	 */
	public void incrementUserPurchaseUnitsCount(int userId, int units) {
		ConsumableUnit userUnits = mUnits.get(Integer.toString(userId));
		if (userUnits == null) {
			// A new user starts from the default count, so a first purchase of 10 with a default
			// of 5 gives 15.
			userUnits = new ConsumableUnit(mDefaultunitsCount);
		}
		userUnits.mPurchasedUnitsCount += units;
		mUnits.put(Integer.toString(userId), userUnits);
		if (DEBUG_MODE)
			Log.d(TAG, "Product is incremented by units=" + units + " mPurchaseunitsCount=" + userUnits.mPurchasedUnitsCount + "; for suerId =" + userId);

	}

	/**
	 * The number of purchased units of the product, but the result may be different in the product implementation
	 * 
	 * @param userId
	 * @return number of units purchased
	 */
	protected int getUserPurchaseUnitCount(int userId) {
		ConsumableUnit userUnits = mUnits.get(Integer.toString(userId));
		if (userUnits == null) {
			userUnits = new ConsumableUnit(mDefaultunitsCount);
			mUnits.put(Integer.toString(userId), userUnits);
		}
		return userUnits.mPurchasedUnitsCount;

	}

	/**
	 * The number of units consumed but already bought, but the result may be different in the product implementation
	 * 
	 * @param userId
	 *            the id of the user you want to modify the consume units count
	 * @param units
	 *            number of consumed units
	 */
	protected void incrementUserConsumeUnitsCount(int userId, int units) {
		ConsumableUnit userUnits = mUnits.get(Integer.toString(userId));
		if (userUnits == null) {
			userUnits = new ConsumableUnit(mDefaultunitsCount);
			mUnits.put(Integer.toString(userId), userUnits);
		}
		userUnits.mConsumedUnitsCount += units;
		mUnits.put(Integer.toString(userId), userUnits);
		if (DEBUG_MODE)
			Log.d(TAG, "Product is incremented by units=" + units + " mConsumedUnitsCount=" + userUnits.mConsumedUnitsCount + "; for suerId =" + userId);
	}

	/**
	 * The number consumed but already bought, but the result may be different in the product implementation
	 * 
	 * @param userId
	 * @return number of units consumed
	 */
	protected int getUserConsumeUnitCount(int userId) {
		ConsumableUnit userUnits = mUnits.get(Integer.toString(userId));
		if (userUnits == null) {
			userUnits = new ConsumableUnit(mDefaultunitsCount);
			mUnits.put(Integer.toString(userId), userUnits);
		}
		return userUnits.mConsumedUnitsCount;
	}

	/**
	 * Serializable, as writeToParcel puts the map of units in a bundle. The one-argument
	 * constructor starts from the owning product's default count.
	 */
	public static class ConsumableUnit implements java.io.Serializable {
		public int mPurchasedUnitsCount, mConsumedUnitsCount;

		public ConsumableUnit(int defaultUnitsCount) {
			mPurchasedUnitsCount = defaultUnitsCount;
			mConsumedUnitsCount = 0;
		}

		public ConsumableUnit(int purchaseUnit, int consumeUnit) {
			mPurchasedUnitsCount = purchaseUnit;
			mConsumedUnitsCount = consumeUnit;
		}
	}

}
