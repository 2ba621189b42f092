package com.cyvivik.feedget.appproduct.contentaccess;

import android.content.Context;
import android.os.Bundle;

import com.cyvivik.feedget.appproduct.model.AppProductConsumable;
import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessRule;
import com.cyvivik.feedget.contentaccess.ContentAccessState;

/**
 * Access paid with units of a consumable product: consumable while the user has at least the
 * cost left, closed otherwise (or when the product is missing).
 */
public class ContentAccessRuleConsumableAppProduct extends ContentAccessRule {

	protected AppProductConsumable mProduct;
	protected int mUnitsCost;

	public ContentAccessRuleConsumableAppProduct(AppProductConsumable product, int unitsCost, Bundle userInteractions) {
		super(userInteractions);
		mProduct = product;
		mUnitsCost = unitsCost;
	}

	@Override
	public ContentAccessState getAccessState(Context context, ContentAccessObject contentObject, int userId) {
		if (mProduct != null && mProduct.getCurrentConsomableunitsCount(userId) >= mUnitsCost) {
			return ContentAccessState.AccessStateConsumable;
		}
		return ContentAccessState.AccessStateClosed;
	}

	@Override
	public boolean consumeAndGrantAccess(Context context, ContentAccessObject contentObject, int userId) {
		return mProduct != null && mProduct.consumeUnits(mUnitsCost, context, userId);
	}
}
