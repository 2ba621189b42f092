package com.cyvivik.feedget.appproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyvivik.feedget.appproduct.model.AppProduct;
import com.cyvivik.feedget.appproduct.model.AppProductConsumable;
import com.cyvivik.feedget.appproduct.util.AppProductUtils;
import com.cyvivik.feedget.appproduct.util.IabHelper;
import com.cyvivik.feedget.appproduct.util.IabResult;
import com.cyvivik.feedget.appproduct.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the app's products with their user data (kept through {@link AppProductStorageEngine})
 * and links them to the store: set-up lists the products' skus with the store's details and
 * restores what the user owns; purchases credit or unlock the product of the sku bought.
 */
public abstract class AppProductEngine {

	private static boolean DEBUG_MODE = false;
	private static final String TAG = AppProductEngine.class.getSimpleName();

	protected static final int PURCHASE_REQUEST_CODE = 10001;

	public interface InAppProductContract {

		Context getContext();

		void onInAppProductSetUp(AppProductEngine sender, List<SkuDetails> skusWithDetails);

		void onInAppProductSetUpError(AppProductEngine sender, IabResult result);

		void onInAppProductPurchaseSuccess(AppProductEngine sender, String sku, IabResult result);

		void onInAppProductPurchaseError(AppProductEngine sender, String sku, IabResult result);

		void onInAppProductUpdateUserSuccessful(AppProductEngine sender, String sku, boolean updateFromPurchase);

		void onInAppProductUpdateUserError(AppProductEngine sender, String sku, boolean updateFromPurchase, boolean updateFromConsume);

		void onInAppProductConsumeError(AppProductEngine sender, String sku, IabResult result, boolean updateFromPurchase);

		void onInAppProductRestoreError(AppProductEngine sender, String sku, IabResult result);
	}

	protected Context mContext;
	protected int mUserId;
	protected boolean mIsInitialized = false;

	protected final LinkedHashMap<String, AppProduct> mProducts = new LinkedHashMap<String, AppProduct>();
	protected IabHelper mHelper;
	protected InAppProductContract mContract;
	protected List<SkuDetails> mSkusWithDetails;

	public AppProductEngine(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static boolean getDebugMode() {
		return DEBUG_MODE;
	}

	public static void setDebugMode(boolean debugMode) {
		DEBUG_MODE = debugMode;
	}

	/**
	 * @return the store's public key (base64) that purchases are verified with
	 */
	protected abstract String getAppBase64Key();

	/**
	 * Builds and registers the products, then sets mIsInitialized.
	 */
	public abstract void initAppProduct();

	public boolean isInitialized() {
		return mIsInitialized;
	}

	/**
	 * Keeps the products by name, each with its stored user data.
	 */
	public synchronized void registerProducts(ArrayList<AppProduct> products) {
		AppProductStorageEngine.getInstance(mContext).loadUserDataOfProducts(products);
		for (AppProduct product : products) {
			mProducts.put(product.getName(), product);
		}
	}

	public synchronized AppProduct productWithName(String name) {
		return mProducts.get(name);
	}

	public synchronized AppProduct getAppProductLinkedToSku(String sku) {
		if (sku == null) {
			return null;
		}
		for (AppProduct product : mProducts.values()) {
			if (product.getSkuProducts() != null && product.containsInAppProduct(sku)) {
				return product;
			}
		}
		return null;
	}

	/**
	 * Adds units of a consumable product to the user and stores them. Runs on the caller's
	 * thread: call it off the main thread.
	 *
	 * @return true if the units are stored
	 */
	public synchronized boolean incrementUserUnitAsync(String productName, int units) {
		AppProduct product = mProducts.get(productName);
		if (!(product instanceof AppProductConsumable)) {
			return false;
		}
		AppProductConsumable consumable = (AppProductConsumable) product;
		JSONObject previousState = consumable.getUserJSONRepresentation();
		consumable.incrementUserPurchaseUnitsCount(mUserId, units);
		return AppProductStorageEngine.getInstance(mContext).modifyUserDataOfProduct(consumable, previousState);
	}

	/**
	 * Sets up the store for the registered products; the contract hears of the skus with their
	 * details, or of the error.
	 */
	public void setUp(InAppProductContract contract) {
		mContract = contract;
		if (mHelper == null) {
			mHelper = new IabHelper(mContext, getAppBase64Key());
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					onStoreSetUp(result);
				}
			});
		} else if (mHelper.isSetupDone()) {
			onStoreSetUp(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, null));
		}
	}

	protected void onStoreSetUp(IabResult result) {
		if (result.isFailure()) {
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}
			if (mContract != null) {
				mContract.onInAppProductSetUpError(this, result);
			}
			return;
		}
		List<SkuDetails> details = new ArrayList<SkuDetails>();
		IabResult detailsResult = mHelper.querySkuDetails("inapp", getAllSkus(), details);
		if (detailsResult.isFailure()) {
			if (mContract != null) {
				mContract.onInAppProductSetUpError(this, detailsResult);
			}
			return;
		}
		restoreOwnedProducts();
		mSkusWithDetails = details;
		if (mContract != null) {
			mContract.onInAppProductSetUp(this, details);
		}
	}

	/**
	 * What the store says the user owns: a not consumable is unlocked, a consumable still owned
	 * is consumed then credited.
	 */
	protected void restoreOwnedProducts() {
		Map<String, String> owned = new HashMap<String, String>();
		IabResult result = mHelper.queryOwnedSkus("inapp", owned);
		if (result.isFailure()) {
			if (mContract != null) {
				mContract.onInAppProductRestoreError(this, null, result);
			}
			return;
		}
		for (Map.Entry<String, String> entry : owned.entrySet()) {
			AppProduct product = getAppProductLinkedToSku(entry.getKey());
			if (product instanceof AppProductConsumable) {
				consumeAndCredit(product, entry.getKey(), entry.getValue(), false);
			} else if (product != null) {
				updateUser(product, entry.getKey(), false, false);
			}
		}
	}

	/**
	 * @return false if the store isn't set up or no product sells the sku
	 * @throws IllegalStateException if a purchase is already running
	 */
	public boolean purchaseInAppProduct(Activity activity, String sku, String itemType) {
		if (mHelper == null || !mHelper.isSetupDone()) {
			return false;
		}
		final AppProduct product = getAppProductLinkedToSku(sku);
		if (product == null) {
			return false;
		}
		product.saveTemporaryState(mContext, sku, true, mUserId);
		try {
			mHelper.launchPurchaseFlow(activity, sku, itemType, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
				@Override
				public void onIabPurchaseFinished(IabResult result, String sku, String purchaseToken) {
					onPurchaseFinished(product, result, sku, purchaseToken);
				}
			});
		} catch (IllegalStateException e) {
			product.saveTemporaryState(mContext, sku, false, mUserId);
			throw e;
		}
		return true;
	}

	protected void onPurchaseFinished(AppProduct product, IabResult result, String sku, String purchaseToken) {
		if (DEBUG_MODE)
			Log.d(TAG, "onPurchaseFinished() sku=" + sku + " " + result);
		if (result.isFailure()) {
			product.saveTemporaryState(mContext, sku, false, mUserId);
			if (mContract != null) {
				mContract.onInAppProductPurchaseError(this, sku, result);
			}
			return;
		}
		if (mContract != null) {
			mContract.onInAppProductPurchaseSuccess(this, sku, result);
		}
		if (product instanceof AppProductConsumable) {
			consumeAndCredit(product, sku, purchaseToken, true);
		} else {
			updateUser(product, sku, true, false);
		}
		product.saveTemporaryState(mContext, sku, false, mUserId);
	}

	protected void consumeAndCredit(AppProduct product, String sku, String purchaseToken, boolean fromPurchase) {
		IabResult result = mHelper.consume(purchaseToken);
		if (result.isFailure()) {
			if (mContract != null) {
				mContract.onInAppProductConsumeError(this, sku, result, fromPurchase);
			}
			return;
		}
		updateUser(product, sku, fromPurchase, true);
	}

	/**
	 * Gives the user what the sku brings and stores it.
	 */
	protected void updateUser(AppProduct product, String sku, boolean fromPurchase, boolean fromConsume) {
		boolean stored;
		synchronized (this) {
			JSONObject previousState = product.getUserJSONRepresentation();
			stored = product.purchaseAppProduct(sku, mUserId)
					&& AppProductStorageEngine.getInstance(mContext).modifyUserDataOfProduct(product, previousState);
		}
		if (mContract != null) {
			if (stored) {
				mContract.onInAppProductUpdateUserSuccessful(this, sku, fromPurchase);
			} else {
				mContract.onInAppProductUpdateUserError(this, sku, fromPurchase, fromConsume);
			}
		}
	}

	/**
	 * @return true if the activity result was the purchase flow's
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ends the link to the store and forgets the contract.
	 */
	public void cleanUp() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		mContract = null;
	}

	/**
	 * @return the store's details of the skus, null until set-up ends
	 */
	public List<SkuDetails> getSkusWithDetails() {
		return mSkusWithDetails;
	}

	/**
	 * @return sku to drawable id of its icon
	 */
	public synchronized HashMap<String, Integer> getSkusIcons() {
		HashMap<String, Integer> icons = new HashMap<String, Integer>();
		for (AppProduct product : mProducts.values()) {
			if (product.getSkuProducts() != null) {
				for (Bundle sku : product.getSkuProducts()) {
					icons.put(sku.getString(AppProduct.EXTRA_IN_APP_PRODUCT_SKU),
							AppProductUtils.getDrawableResId(mContext, sku.getString(AppProduct.EXTRA_IN_APP_PRODUCT_ICON)));
				}
			}
		}
		return icons;
	}

	protected synchronized ArrayList<String> getAllSkus() {
		ArrayList<String> skus = new ArrayList<String>();
		for (AppProduct product : mProducts.values()) {
			if (product.getSkuProducts() != null) {
				for (Bundle sku : product.getSkuProducts()) {
					skus.add(sku.getString(AppProduct.EXTRA_IN_APP_PRODUCT_SKU));
				}
			}
		}
		return skus;
	}
}
