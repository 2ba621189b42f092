package com.cyvivik.feedget.appproduct;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.cyvivik.feedget.appproduct.contentaccess.ContentAccessRuleConsumableAppProduct;
import com.cyvivik.feedget.appproduct.contentaccess.ContentAccessRuleNotConsumableAppProduct;
import com.cyvivik.feedget.appproduct.model.AppProduct;
import com.cyvivik.feedget.appproduct.model.AppProductConsumable;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;
import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.contentaccess.ContentAccessEngine;
import com.cyvivik.feedget.contentaccess.ContentAccessRule;
import com.cyvivik.feedget.contentaccess.ContentAccessState;
import com.cyvivik.feedget.contentaccess.ContentAccessUserInteraction;
import com.cyvivik.feedget.contentaccess.ContentRestriction;
import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.garrino.genericak.R;

import java.util.ArrayList;

/**
 * The app's paid-content engines, set up as GenericAKApplication, GenericAKAppProductEngine and
 * GenericAKContentAccessService set them up (those classes don't compile yet): products "keyPack"
 * (5 tokens for a new user) and "premiumPack" from the GAK_inAppConfig style, restrictions
 * "miniQuiz" (1 token, then premium) and "generatedQuiz" (3 tokens, then premium).
 */
public class PaidContentFixture {

	public static final int USER = 1;
	public static final String CLASS_ID_MINI = "MiniQuiz";
	public static final String CLASS_ID_GENERATED = "GeneratedQuiz";

	public final Context context;
	public final AppProductEngine products;
	public final ContentAccessEngine access;

	public PaidContentFixture(Context context) {
		this.context = context;
		products = new ConfigAppProductEngine(context);
		products.initAppProduct();
		access = new ContentAccessEngine(context);
		access.setUserId(USER);
		defineRestrictions();
	}

	public AppProductConsumable tokens() {
		return (AppProductConsumable) products.productWithName("keyPack");
	}

	AppProductNotConsumable premium() {
		return (AppProductNotConsumable) products.productWithName("premiumPack");
	}

	public static ContentAccessBundleObject quiz(String classId, int id) {
		Bundle data = new Bundle();
		data.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, id);
		data.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE, 2);
		return new ContentAccessBundleObject(classId, data);
	}

	/** Products from the style, as GenericAKAppProductEngine.initAppProduct builds them. */
	static class ConfigAppProductEngine extends AppProductEngine {

		ConfigAppProductEngine(Context context) {
			super(context);
			mUserId = USER;
		}

		@Override
		protected String getAppBase64Key() {
			return "YOUR_APP_PRODUCT_BASE_KEY";
		}

		@Override
		public void initAppProduct() {
			if (mIsInitialized) {
				return;
			}
			Resources res = mContext.getResources();
			TypedArray config = mContext.obtainStyledAttributes(null, R.styleable.GAK_inAppConfig, 0, R.style.GAKDefaultInAppConfig);
			AppProductConsumable keys = new AppProductConsumable("keyPack", 5);
			keys.setInAppProducts(packs(res.getStringArray(config.getResourceId(R.styleable.GAK_inAppConfig_GAK_inAppConsumableSkuArray, -1)),
					res.getStringArray(config.getResourceId(R.styleable.GAK_inAppConfig_GAK_inAppConsumableIconArray, -1)),
					res.getIntArray(config.getResourceId(R.styleable.GAK_inAppConfig_GAK_inAppConsumableValueArray, -1))));
			AppProductNotConsumable premium = new AppProductNotConsumable("premiumPack", AppProductNotConsumable.AppProductNotConsumableState.StateLocked);
			premium.setInAppProducts(packs(res.getStringArray(config.getResourceId(R.styleable.GAK_inAppConfig_GAK_inAppNotConsumableSkuArray, -1)),
					res.getStringArray(config.getResourceId(R.styleable.GAK_inAppConfig_GAK_inAppNotConsumableIconArray, -1)), new int[0]));
			config.recycle();
			ArrayList<AppProduct> list = new ArrayList<>();
			list.add(keys);
			list.add(premium);
			registerProducts(list);
			mIsInitialized = true;
		}

		private static ArrayList<Bundle> packs(String[] skus, String[] icons, int[] units) {
			ArrayList<Bundle> result = new ArrayList<>();
			for (int i = 0; i < skus.length; i++) {
				Bundle pack = new Bundle();
				pack.putString(AppProduct.EXTRA_IN_APP_PRODUCT_SKU, skus[i]);
				pack.putString(AppProduct.EXTRA_IN_APP_PRODUCT_ICON, icons[i]);
				if (i < units.length) {
					pack.putInt(AppProduct.EXTRA_IN_APP_PRODUCT_UNIT_PROVIED, units[i]);
				}
				result.add(pack);
			}
			return result;
		}
	}

	/** As GenericAKContentAccessService.defineContentAccessRestrictions. */
	private void defineRestrictions() {
		Bundle buy = action("action_btn_title_buy_tokens", ContentAccessUserInteraction.ContentAccessUserInterractionAction.UserActionStartActivity);
		buy.putString(ContentAccessUserInteraction.EXTRA_ACTION_CLASS_NAME, android.app.Activity.class.getCanonicalName());
		Bundle cancel = action("action_btn_title_close", ContentAccessUserInteraction.ContentAccessUserInterractionAction.UserActionCancel);
		ArrayList<Bundle> closedActions = new ArrayList<>();
		closedActions.add(buy);
		closedActions.add(cancel);
		ContentAccessUserInteraction closed = new ContentAccessUserInteraction("interaction_closed_title", "interaction_closed_message", closedActions);
		ContentAccessRule premiumRule = new ContentAccessRuleNotConsumableAppProduct(premium(), new Bundle());

		ArrayList<ContentRestriction> restrictions = new ArrayList<>();
		for (int cost : new int[] {1, 3}) {
			ArrayList<Bundle> consumeActions = new ArrayList<>();
			consumeActions.add(action("action_btn_title_access_quiz_" + cost + "_token", ContentAccessUserInteraction.ContentAccessUserInterractionAction.UserActionConsume));
			consumeActions.add(cancel);
			Bundle interactions = new Bundle();
			interactions.putParcelable(ContentAccessState.AccessStateClosed.literalValue(), closed);
			interactions.putParcelable(ContentAccessState.AccessStateConsumable.literalValue(),
					new ContentAccessUserInteraction("interaction_consume_title_" + cost + "_token", "interaction_consume_message_" + cost + "_token", consumeActions));
			ArrayList<ContentAccessRule> rules = new ArrayList<>();
			rules.add(new ContentAccessRuleConsumableAppProduct(tokens(), cost, interactions));
			rules.add(premiumRule);
			ArrayList<String> classIds = new ArrayList<>();
			classIds.add(cost == 1 ? CLASS_ID_MINI : CLASS_ID_GENERATED);
			restrictions.add(new ContentRestrictionBundle(cost == 1 ? "miniQuiz" : "generatedQuiz", rules, classIds, null));
		}
		access.registerRestrictions(restrictions);
		access.initDone();
	}

	private static Bundle action(String title, ContentAccessUserInteraction.ContentAccessUserInterractionAction type) {
		Bundle action = new Bundle();
		action.putString(ContentAccessUserInteraction.EXTRA_INTERACTION_TITLE, title);
		action.putInt(ContentAccessUserInteraction.EXTRA_INTERACTION_ACTION, type.value());
		return action;
	}
}
