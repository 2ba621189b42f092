package com.cyvivik.feedget.appproduct.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.cyvivik.feedget.appproduct.AppProductEngine;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class AppProduct implements Parcelable {

	public static final String DEFAULT_ASSET_PRODUCTS_FILE = "products.json";
	public static final String DEFAULT_USER_PRODUCTS_FILE = "user-products.json";

	/**
	 * This is read once, when the class is initialised. Later changes to the engine's debug mode
	 * are not seen here.
	 */
	private static boolean DEBUG_MODE = AppProductEngine.getDebugMode();
	private static String TAG = AppProduct.class.getSimpleName();

	public static String EXTRA_IN_APP_PRODUCT_SKU = "com.cyvivik.feedget.learning.EXTRA_IN_APP_PRODUCT_SKU";
	public static String EXTRA_IN_APP_PRODUCT_ICON = "com.cyvivik.feedget.learning.EXTRA_IN_APP_PRODUCT_ICON";
	public static String EXTRA_IN_APP_PRODUCT_UNIT_PROVIED = "com.cyvivik.feedget.learning.EXTRA_IN_APP_PRODUCT_UNIT_PROVIED";

	protected String mName;
	protected ArrayList<Bundle> mSkuProducts;

	public static String JSON_KEY_NAME = "name";
	public static String JSON_KEY_VALUES = "values";
	public static String JSON_KEY_USER_ID = "uid";

	public AppProduct(String name) {
		mName = name;
	}

	/**
	 * Returns false without reaching the subclass when no bundle matches the sku.
	 */
	public boolean purchaseAppProduct(String sku, int userId) {
		Bundle inAppBundle = inAppBundleForSku(sku);
		return inAppBundle == null ? false : purchaseAppProduct(inAppBundle, userId);
	}

	/**
	 * Method must be override for each specific product
	 * 
	 * @param inAppBundle
	 *            the inApp purchase product information bundle
	 * @param userId
	 *            the targeted user Id
	 * 
	 * @return true if the product was successfully purchased
	 */
	protected boolean purchaseAppProduct(Bundle inAppBundle, int userId) {
		return false;
	}

	/**
	 * 
	 * @return a JSON object that respresent the user data of the product (define which user can used which product or which quantity of the product )
	 */
	public JSONObject getUserJSONRepresentation() {
		JSONObject jsonrepresentation = new JSONObject();
		try {
			jsonrepresentation.put(JSON_KEY_NAME, mName);
		} catch (Exception e) {
			if (DEBUG_MODE)
				Log.e(TAG, "Impossible to get values mName on JSON representation ", e);
		}
		return jsonrepresentation;
	}

	/**
	 * Use to get user data from local JSON (ie: which user can used which product or which quantity of the product )
	 * 
	 * @param jsonRepresentation
	 */
	public void setUserDataWithJSONRepresentation(JSONObject jsonRepresentation) {
		mName = jsonRepresentation.optString(JSON_KEY_NAME);
	}

	/**
	 * Use to check if a product is pending
	 * 
	 * @param ctx
	 * @param sku
	 * @param userId
	 * @return True if a pending state is already set
	 */
	public abstract boolean isPending(Context ctx, String sku, int userId);

	/**
	 * Use to save the pending state of a product
	 * 
	 * @param ctx
	 * @param sku
	 * @param isPending
	 * @param userId
	 */
	public abstract void saveTemporaryState(Context ctx, String sku, boolean isPending, int userId);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel layout is class simple name, name, sku bundle list, then whatever the
		// subclass appends. CREATOR and the parcel constructors read in this same order, so a new
		// field must be added at the same position on both sides.
		dest.writeString(this.getClass().getSimpleName());
		dest.writeString(mName);
		dest.writeTypedList(mSkuProducts);
	}

	public static final Parcelable.Creator<AppProduct> CREATOR = new Parcelable.Creator<AppProduct>() {
		public AppProduct createFromParcel(Parcel in) {
			AppProduct product;
			String className = in.readString();
			// Matching is on the simple class name, ignoring case. Only these two classes
			// round-trip, and any other subclass, even one extending them, makes this throw.
			if (className.equalsIgnoreCase(AppProductConsumable.class.getSimpleName())) {
				product = new AppProductConsumable(in);
			} else if (className.equalsIgnoreCase(AppProductNotConsumable.class.getSimpleName())) {
				product = new AppProductNotConsumable(in);
			} else {
				throw new IllegalArgumentException("AppProduct CREATOR does not support class " + className
						+ " You should update createFromParcel on Parcelable.Creator<AppProduct>");
			}
			return product;
		}

		public AppProduct[] newArray(int size) {
			return new AppProduct[size];
		}
	};

	/**
	 * Expects the parcel to be positioned just after the class name, which CREATOR has already
	 * read.
	 */
	public AppProduct(Parcel in) {
		// The class name is already read in createFromParcel
		mName = in.readString();
		mSkuProducts = in.createTypedArrayList(Bundle.CREATOR);
	}

	public void setInAppProducts(ArrayList<Bundle> skuProducts) {
		mSkuProducts = skuProducts;
	}

	public String getName() {
		return mName;
	}

	public ArrayList<Bundle> getSkuProducts() {
		return mSkuProducts;
	}

	/**
	 * mSkuProducts must already be set, by setInAppProducts or the parcel constructor, and sku
	 * must be non-null. Matching ignores case, and the first matching bundle wins.
	 */
	public Bundle inAppBundleForSku(String sku) {
		for (Iterator<Bundle> itSku = mSkuProducts.iterator(); itSku.hasNext();) {
			Bundle bundle = itSku.next();
			String inAppSkuIdentifier = bundle.getString(EXTRA_IN_APP_PRODUCT_SKU);
			if (sku.equalsIgnoreCase(inAppSkuIdentifier)) {
				return bundle;
			}
		}
		return null;
	}

	/**
	 * @param sku
	 *            sku identifier of the sku product
	 * @return true if this {@link AppProduct} contains the given sku product
	 */
	public boolean containsInAppProduct(String sku) {
		Bundle inAppBundle = inAppBundleForSku(sku);
		return inAppBundle != null; 
	}

}
