package com.cyvivik.feedget.appproduct.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of one product, read from the JSON the billing service returns.
 */
public class SkuDetails {

	protected String mItemType;
	protected String mSku;
	protected String mTitle;
	protected String mPrice;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		mItemType = itemType;
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mTitle = o.optString("title");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	/**
	 * @return the store's title, "Title (App name)"
	 */
	public String getTitle() {
		return mTitle;
	}

	public String getPrice() {
		return mPrice;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mItemType + ":" + mSku + ":" + mTitle + ":" + mPrice;
	}
}
