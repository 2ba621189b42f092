package com.cyvivik.feedget.appproduct.contentaccess;

import android.content.Context;
import android.os.Bundle;

import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;
import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessRule;
import com.cyvivik.feedget.contentaccess.ContentAccessState;

/**
 * Access given by owning a not consumable product: open when it is unlocked for the user, closed
 * otherwise (or when the product is missing).
 */
public class ContentAccessRuleNotConsumableAppProduct extends ContentAccessRule {

	protected AppProductNotConsumable mProduct;

	public ContentAccessRuleNotConsumableAppProduct(AppProductNotConsumable product, Bundle userInteractions) {
		super(userInteractions);
		mProduct = product;
	}

	@Override
	public ContentAccessState getAccessState(Context context, ContentAccessObject contentObject, int userId) {
		if (mProduct != null && mProduct.getState(userId) == AppProductNotConsumable.AppProductNotConsumableState.StateUnlocked) {
			return ContentAccessState.AccessStateOpen;
		}
		return ContentAccessState.AccessStateClosed;
	}

	/**
	 * Nothing to consume: the product opens the content or it doesn't.
	 */
	@Override
	public boolean consumeAndGrantAccess(Context context, ContentAccessObject contentObject, int userId) {
		return false;
	}
}
