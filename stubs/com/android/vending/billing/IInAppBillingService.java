/*
 * Stand-in for the Google Play Store's in-app billing service (IInAppBillingService, billing API
 * version 3, the AIDL interface the store app serves to com.cyvivik.feedget.appproduct.util.IabHelper),
 * which cannot be had here. The store it answers for is one where nothing was ever paid: billing
 * is supported, the app's products are listed with their details (the ones the app asks for),
 * nothing is owned, no purchase can be made (every buy request answers ITEM_UNAVAILABLE) and
 * nothing can be consumed. A binder of another IInAppBillingService (a test's own store) is used
 * as such.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * @return the service behind the binder if it is one, else the unpaid store
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj != null) {
				IInterface local = obj.queryLocalInterface(DESCRIPTOR);
				if (local instanceof IInAppBillingService) {
					return (IInAppBillingService) local;
				}
			}
			return new UnpaidStore();
		}
	}

	/** The store where nothing was paid. */
	class UnpaidStore extends Stub {

		static final int RESULT_OK = 0;
		static final int RESULT_ITEM_UNAVAILABLE = 4;
		static final int RESULT_DEVELOPER_ERROR = 5;
		static final int RESULT_ITEM_NOT_OWNED = 8;

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_DEVELOPER_ERROR;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle result = new Bundle();
			ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
			if (skus == null) {
				result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
				return result;
			}
			ArrayList<String> details = new ArrayList<String>();
			try {
				for (String sku : skus) {
					JSONObject o = new JSONObject();
					o.put("productId", sku);
					o.put("type", type);
					// no price list here: the store sells nothing
					o.put("price", "n/a");
					o.put("title", sku + " (" + packageName + ")");
					o.put("description", sku);
					details.add(o.toString());
				}
			} catch (JSONException e) {
				result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
				return result;
			}
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putStringArrayList("DETAILS_LIST", details);
			return result;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
			return result;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return result;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return RESULT_ITEM_NOT_OWNED;
		}
	}
}
