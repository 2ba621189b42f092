/*
 * Talks to the store's billing service through its binder: startSetup binds and checks support,
 * and the query, purchase and consume calls then require isSetupDone. Owned items and completed
 * purchases are accepted only when verifyPurchase checks their signature with the app's key. A
 * purchase spans two calls: launchPurchaseFlow saves the request code, sku and listener, and
 * handleActivityResult later matches the request code, clears that state and reports the result
 * with its token. Failures come back as IabResult codes: the store's own codes, or negative helper
 * codes from -1001 down.
 */
package com.cyvivik.feedget.appproduct.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.cyvivik.feedget.appproduct.AppProductEngine;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client of the store's in-app billing service (API version 3): set-up, product
 * details, owned products, purchase flow and consumption. Every purchase the store reports must
 * carry a signature that verifies with the app's public key, or it is refused.
 */
public class IabHelper {

	/**
	 * Copied once when the class is initialized, so setDebugMode calls made after that don't
	 * affect logging here.
	 */
	private static final boolean DEBUG_MODE = AppProductEngine.getDebugMode();
	private static final String TAG = IabHelper.class.getSimpleName();

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * The helper's own codes sit below this base, so getResponseDesc can index their messages by
	 * the distance from it.
	 */
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	/**
	 * Passed with each service call; setup fails if the service doesn't support this version for
	 * in-app items.
	 */
	private static final int API_VERSION = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		/**
		 * @param purchaseToken the token of the verified purchase, null on failure
		 */
		void onIabPurchaseFinished(IabResult result, String sku, String purchaseToken);
	}

	protected Context mContext;
	protected String mSignatureBase64;
	protected IInAppBillingService mService;
	protected ServiceConnection mServiceConn;
	/**
	 * Set only when the service answered OK to the support check; together with mDisposed it
	 * decides isSetupDone.
	 */
	protected boolean mSetupDone = false;
	protected boolean mDisposed = false;

	/**
	 * Purchase state shared by launchPurchaseFlow and handleActivityResult; only one purchase may
	 * run at a time.
	 */
	protected boolean mPurchaseRunning = false;
	protected int mRequestCode;
	protected String mPurchasingSku;
	protected OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept so the service binding isn't tied to an activity's
		// lifetime.
		mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * Binds to the store's billing service; the listener is called on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is ignored, and the setup listener is
				// then never called.
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), "inapp");
					if (response == BILLING_RESPONSE_RESULT_OK) {
						mSetupDone = true;
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
					} else {
						result = new IabResult(response, "Error checking for billing v3 support.");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				// The listener hears every outcome: OK, the service's refusal code, or
				// IABHELPER_REMOTE_EXCEPTION.
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding is refused, the listener is called at once, inside startSetup, with code 3
		// (billing unavailable).
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public boolean isSetupDone() {
		// True only after a successful setup and before dispose; each service operation checks it
		// through checkSetupDone.
		return mSetupDone && !mDisposed;
	}

	public void dispose() {
		mSetupDone = false;
		mDisposed = true;
		if (mServiceConn != null) {
			// Unbinding, and dropping the purchase listener below, mean a purchase result arriving
			// later is still claimed by handleActivityResult but reported to no one.
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Puts the store's details of the skus into outDetails.
	 */
	public IabResult querySkuDetails(String itemType, ArrayList<String> skus, List<SkuDetails> outDetails) {
		checkSetupDone("querySkuDetails");
		try {
			// the service takes at most 20 skus a request
			for (int start = 0; start < skus.size(); start += 20) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(start, Math.min(start + 20, skus.size()))));
				Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
				int response = getResponseCode(details);
				// The first failing batch ends the query; details from earlier batches stay in
				// outDetails.
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory (querying prices of items).");
				}
				ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
				if (detailsList == null) {
					return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response: no details list.");
				}
				for (String json : detailsList) {
					outDetails.add(new SkuDetails(itemType, json));
				}
			}
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Puts the owned skus whose purchase verifies, with their purchase token, into outOwned.
	 */
	public IabResult queryOwnedSkus(String itemType, Map<String, String> outOwned) {
		checkSetupDone("queryOwnedSkus");
		String continueToken = null;
		try {
			// A null continuation token asks for the first page; each later page is asked for with
			// the token the previous one returned.
			do {
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
				int response = getResponseCode(owned);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory (querying owned items).");
				}
				ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Signature i signs data item i, so the two lists must have the same length.
				if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
					return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response: owned items lists.");
				}
				for (int i = 0; i < dataList.size(); i++) {
					// A purchase whose signature doesn't verify is left out without failing the
					// query.
					if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
						JSONObject purchase = new JSONObject(dataList.get(i));
						// Keyed by productId; if the same id comes twice, the later token wins.
						outOwned.put(purchase.optString("productId"), purchase.optString("purchaseToken"));
					} else if (DEBUG_MODE) {
						Log.w(TAG, "Purchase signature verification FAILED " + dataList.get(i));
					}
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continueToken));
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Asks the store to buy the sku; the result comes to the listener, through
	 * {@link #handleActivityResult} when the store shows its purchase screen.
	 *
	 * @throws IllegalStateException if a purchase is already running
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener) {
		checkSetupDone("launchPurchaseFlow");
		if (mPurchaseRunning) {
			throw new IllegalStateException("Can't start purchase of " + sku + " because another purchase is in progress.");
		}
		IabResult result;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, "");
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Unable to buy item");
			} else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// The pending purchase is recorded before the store's screen starts, so
				// handleActivityResult can recognise its result.
				mPurchaseRunning = true;
				mRequestCode = requestCode;
				mPurchasingSku = sku;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (IntentSender.SendIntentException e) {
			// Clears the flag that may have been set just before startIntentSenderForResult threw.
			mPurchaseRunning = false;
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			mPurchaseRunning = false;
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Failures here reach the listener synchronously, from inside this call, with a null
		// token.
		if (listener != null) {
			listener.onIabPurchaseFinished(result, sku, null);
		}
	}

	/**
	 * @return true if the result was the purchase flow's
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of other requests, or of no running purchase, are left to the caller.
		if (!mPurchaseRunning || requestCode != mRequestCode) {
			return false;
		}
		// The state is cleared before the listener runs, so the listener may start a new purchase.
		mPurchaseRunning = false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		String sku = mPurchasingSku;
		IabResult result;
		String token = null;
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else {
			// A missing response code counts as OK; see getResponseCode.
			int response = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// Success needs RESULT_OK, an OK response, both purchase data and signature, a
			// verifying signature and a parsable token. Only then is token non-null.
			if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
				if (purchaseData == null || signature == null) {
					result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
				} else if (!verifyPurchase(purchaseData, signature)) {
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + sku);
				} else {
					try {
						token = new JSONObject(purchaseData).getString("purchaseToken");
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
					} catch (JSONException e) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			} else if (resultCode == Activity.RESULT_OK) {
				// The activity returned OK but the store didn't, so the store's own code is passed
				// on.
				result = new IabResult(response, "Problem purchashing item.");
			} else {
				result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			}
		}
		if (listener != null) {
			listener.onIabPurchaseFinished(result, sku, token);
		}
		// True whenever the request code matched, whether the purchase succeeded or not.
		return true;
	}

	public IabResult consume(String purchaseToken) {
		checkSetupDone("consume");
		// An empty or null token fails with IABHELPER_MISSING_TOKEN without calling the service.
		if (TextUtils.isEmpty(purchaseToken)) {
			return new IabResult(IABHELPER_MISSING_TOKEN, "Can't consume: no token.");
		}
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchaseToken);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error consuming sku");
			}
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume");
	}

	/**
	 * The signature must verify (SHA1withRSA) with the app's base64 encoded public key.
	 */
	protected boolean verifyPurchase(String signedData, String signature) {
		// Any empty input fails verification; with no public key, no purchase is ever accepted.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key is decoded and parsed on every call. Any exception, such as bad base64 or a
			// malformed key or signature, counts as a failed verification.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			if (DEBUG_MODE)
				Log.e(TAG, "verifyPurchase() invalid key or signature", e);
			return false;
		}
	}

	private void checkSetupDone(String operation) {
		// Each service operation goes through this, so calling one before setup or after dispose
		// throws instead of using a null service.
		if (!isSetupDone()) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private static int getResponseCode(Bundle b) {
		// An absent code means OK, and either an Integer or a Long is accepted. Any other type
		// gives IABHELPER_BAD_RESPONSE.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Integer) {
			return (Integer) o;
		} else if (o instanceof Long) {
			return (int) ((Long) o).longValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}

	/**
	 * @return a description of a billing response code (0 to 8) or a helper error code (-1000 to
	 *         -1010)
	 */
	public static String getResponseDesc(int code) {
		// Each message is stored as "code:text" and split on '/'; its position in the array is
		// what the code maps to.
		String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		String[] iabHelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
				+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
				+ "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
		if (code <= IABHELPER_ERROR_BASE) {
			// For example, -1003 gives index 3, the message "-1003:Purchase signature verification
			// failed"; -1011 gives index 11, past the end, so it is reported as unknown.
			int index = IABHELPER_ERROR_BASE - code;
			if (index >= 0 && index < iabHelperMsgs.length) {
				return iabHelperMsgs[index];
			}
			return String.valueOf(code) + ":Unknown IAB Helper Error";
		} else if (code < 0 || code >= iabMsgs.length) {
			return String.valueOf(code) + ":Unknown";
		}
		return iabMsgs[code];
	}
}
