/*
 * Hosts the app's in-app list fragment in a small activity that also implements the product
 * engine's callback contract. Through that contract, a successful set-up fills the list, a failed
 * one shows the error page, and each purchase error is recorded. The first test runs against the
 * billing service the test environment provides and checks the four listed rows. It also checks
 * that buying the first and last rows ends in purchase errors, that consumable units stay at 5 and
 * that premium stays locked. The second test binds its own billing service, which reports premium
 * as owned with a signature the app cannot verify, and checks that premium is not granted.
 */
package com.cyvivik.feedget.appproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.vending.billing.IInAppBillingService;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;
import com.cyvivik.feedget.appproduct.ui.InAppListFragment;
import com.cyvivik.feedget.appproduct.util.IabResult;
import com.cyvivik.feedget.appproduct.util.SkuDetails;
import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tokens shop over the store stand-in, which answers unpaid: the products are listed, a buy
 * ends in the purchase error path and nothing is credited or unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class TokensShopTest {

	/** A home that hosts the shop as the app's home does (InAppListFragment, store set-up). */
	public static class ShopActivity extends FragmentActivity implements InAppListFragment.InAppListFragmentContract, AppProductEngine.InAppProductContract {

		/**
		 * The fragment is created in onCreate before products().setUp, so the set-up callbacks
		 * always have a list to display into.
		 */
		InAppListFragment shop;
		/**
		 * The skus are kept in the order their purchase errors arrived, while lastError keeps only
		 * the latest result.
		 */
		final List<String> purchaseErrors = new ArrayList<>();
		IabResult lastError;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			shop = InAppListFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commit();
			// Executing the transaction now gives the fragment its view before setUp, whose
			// callbacks call displayBillingProducts or displayError on it.
			getSupportFragmentManager().executePendingTransactions();
			products().setUp(this);
		}

		@Override
		public boolean purchaseKeysForSku(String sku) {
			// Every sku is bought with the "inapp" item type, the only type this activity uses.
			return products().purchaseInAppProduct(this, sku, "inapp");
		}

		@Override
		public void retryAppProductSetUp() {
			// Retrying set-up from the fragment runs the same engine set-up that onCreate runs.
			products().setUp(this);
		}

		@Override
		public Context getContext() {
			return this;
		}

		@Override
		public void onInAppProductSetUp(AppProductEngine sender, List<SkuDetails> skusWithDetails) {
			shop.displayBillingProducts(skusWithDetails, sender.getSkusIcons());
		}

		@Override
		public void onInAppProductSetUpError(AppProductEngine sender, IabResult result) {
			shop.displayError();
		}

		/**
		 * The success and update callbacks stay empty because no purchase succeeds in these tests.
		 */
		@Override
		public void onInAppProductPurchaseSuccess(AppProductEngine sender, String sku, IabResult result) {
		}

		@Override
		public void onInAppProductPurchaseError(AppProductEngine sender, String sku, IabResult result) {
			purchaseErrors.add(sku);
			lastError = result;
		}

		@Override
		public void onInAppProductUpdateUserSuccessful(AppProductEngine sender, String sku, boolean updateFromPurchase) {
		}

		@Override
		public void onInAppProductUpdateUserError(AppProductEngine sender, String sku, boolean updateFromPurchase, boolean updateFromConsume) {
		}

		@Override
		public void onInAppProductConsumeError(AppProductEngine sender, String sku, IabResult result, boolean updateFromPurchase) {
		}

		@Override
		public void onInAppProductRestoreError(AppProductEngine sender, String sku, IabResult result) {
		}
	}

	/** The app's product engine with its products, as the content access service initialises it. */
	static AppProductEngine products() {
		// The engine is the one held by the application singleton, so its state persists between
		// calls within a test, and initAppProduct runs on every call.
		AppProductEngine products = GenericAKApplication.getInstance().getAppProductEngine();
		products.initAppProduct();
		return products;
	}

	@Test
	public void shopListsTheProductsAndEveryBuyEndsWithoutPurchase() {
		ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View view = activity.shop.getView();
		// After set-up the animator shows page 1, the page that holds the list looked up below.
		assertEquals(1, ((ViewAnimator) view.findViewById(R.id.in_app_animator)).getDisplayedChild());
		ListView list = (ListView) view.findViewById(R.id.listview);
		assertEquals(4, list.getAdapter().getCount());
		View firstRow = list.getAdapter().getView(0, null, list);
		// A row's title is expected to read as the sku, then the app package in parentheses, then
		// " - n/a".
		assertEquals("keypack_5 (" + activity.getPackageName() + ") - n/a", ((TextView) firstRow.findViewById(R.id.sku_title_tv)).getText().toString());
		assertEquals(View.VISIBLE, firstRow.findViewById(R.id.sku_iv).getVisibility());

		// Both clicks go through purchaseKeysForSku, and each ends in onInAppProductPurchaseError,
		// so the skus are recorded in click order.
		list.performItemClick(firstRow, 0, 0);
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);

		assertEquals("[keypack_5, premium_pack]", activity.purchaseErrors.toString());
		assertTrue(activity.lastError.isFailure());
		int user = GenericAKApplication.getInstance().getUserEngine().getDefaultUserId(activity);
		// The new user's 5 consumable units are unchanged, because no purchase was credited.
		assertEquals(5, ((GenericAKAppProductEngine) products()).getCurrentConsomableUnits());
		assertFalse(products().productWithName("keyPack").isPending(activity, "keypack_5", user));
		AppProductNotConsumable premium = (AppProductNotConsumable) products().productWithName("premiumPack");
		assertEquals(AppProductNotConsumable.AppProductNotConsumableState.StateLocked, premium.getState(user));
		// Premium is still locked, and its pending state is cleared after the failed buy.
		assertFalse("a cleared pending state reads as not pending", premium.isPending(activity, "premium_pack", user));
	}

	/** A test's own store, claiming premium is owned, with a signature no key of the app verifies. */
	static class ClaimsPremiumStore extends IInAppBillingService.Stub {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle result = new Bundle();
			// An empty DETAILS_LIST gives the engine no sku details, so only the owned purchases
			// below can affect premium.
			result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
			return result;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle result = new Bundle();
			// The buy answer carries only RESPONSE_CODE 4 and no buy intent.
			result.putInt("RESPONSE_CODE", 4);
			return result;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle result = new Bundle();
			// The three lists are parallel: index 0 of each describes the one owned premium_pack
			// purchase, its data JSON and its signature.
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", list("premium_pack"));
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list("{\"productId\":\"premium_pack\",\"purchaseToken\":\"t1\"}"));
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", list("c2lnbmF0dXJl"));
			return result;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return 0;
		}

		/**
		 * Builds a one-element list for the parallel purchase lists.
		 */
		private static ArrayList<String> list(String value) {
			ArrayList<String> list = new ArrayList<>();
			list.add(value);
			return list;
		}
	}

	@Test
	public void anOwnedPurchaseWhoseSignatureDoesNotVerifyUnlocksNothing() {
		// The shadow maps the billing bind intent to ClaimsPremiumStore, and it must be registered
		// before the activity is built because onCreate runs the engine's set-up.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "Store"), new ClaimsPremiumStore());
		Robolectric.buildActivity(ShopActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		// Premium stays ungranted even though getPurchases listed it as owned.
		assertFalse(((GenericAKAppProductEngine) products()).hasPremiumProduct());
	}
}
