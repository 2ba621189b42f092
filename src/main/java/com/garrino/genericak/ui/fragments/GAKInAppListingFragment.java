/*
 * Shows the in-app products known to the application's AppProductEngine, with a title, price and
 * optional icon per row. onViewCreated pulls the SKU details and icon map and displays them only
 * when both are available; the adapter it supplies shortens each product title and shows an icon
 * only for a positive resource id. Item clicks optionally log an analytics view before the
 * superclass's own click handling.
 */
package com.garrino.genericak.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.DrawableHelper;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.ui.InAppListFragment;
import com.cyvivik.feedget.appproduct.ui.adapter.InAppListAdapter;
import com.cyvivik.feedget.appproduct.util.SkuDetails;

import java.util.HashMap;
import java.util.List;

public class GAKInAppListingFragment extends InAppListFragment {

    private static final boolean DEBUG_MODE = false;

    private Button mCancelPremium;

    @Override
    protected void bindView(View root) {
        super.bindView(root);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        attemptToShowData();
        mViewAnimator.setBackgroundDrawable(null);
    }

    private void attemptToShowData() {
        // The engine is reached through the application object behind the static AppContext, not
        // through this fragment's activity.
        final AppProductEngine appProductEngine = ((GenericAKApplication)GenericAKApplication.AppContext.getApplicationContext()).getAppProductEngine();
        final List<SkuDetails> skuProducts = appProductEngine.getSkusWithDetails();
        final HashMap<String,Integer> skuIcons = appProductEngine.getSkusIcons();
        // Products are displayed only if the engine already holds both the details list and the
        // icon map; otherwise nothing is shown here.
        if(skuProducts != null && skuIcons != null) {
            displayBillingProducts(skuProducts, skuIcons);
        }
    }

    @Override
    protected InAppListAdapter getInAppAdapter() {
        return new GAKInAppListAdapter(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // Analytics is sent only for a non-null product with a non-empty title while GAK_analytic
        // is on; the superclass still receives the click in every case.
        final SkuDetails skuDetail = (SkuDetails) mAdapter.getItem(position);
        if (skuDetail != null) {
            final String itemTitle = skuDetail.getTitle();
            if (!TextUtils.isEmpty(itemTitle) && getResources().getBoolean(R.bool.GAK_analytic)) {
                final GenericAKApplication genericAKApplication = (GenericAKApplication) getActivity().getApplicationContext();
                String trackedView = getString(R.string.appTrackingEventToken, itemTitle);
                genericAKApplication.analyticsTrackView(trackedView);
            }
        }
        super.onItemClick(adapterView, v, position, id);
    }

    private class GAKInAppListAdapter extends InAppListAdapter {

        public GAKInAppListAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(final View view, Context context, SkuDetails skuDetails) {
            final InAppViewHolder holder = (InAppViewHolder) view.getTag();
            // Row title is the shortened product title joined to the price, e.g. "Pack" and
            // "$0.99" give "Pack - $0.99".
            final String title = getTitle(skuDetails) + " - " + skuDetails.getPrice();

            holder.mTitle.setText(title);

            // The icon is shown only when the SKU maps to a positive resource id; a missing map, a
            // missing entry or a non-positive id hides it.
            if (mSkuIcon != null) {
                final Integer resId = mSkuIcon.get(skuDetails.getSku());
                if (resId != null && resId > 0) {
                    final Drawable drawable = DrawableHelper.attemptVectorLoading(context, resId);
                    holder.mIcon.setImageDrawable(drawable);
                    holder.mIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.mIcon.setVisibility(View.GONE);
                }
            } else {
                holder.mIcon.setVisibility(View.GONE);
            }
        }

        // Strips the " (app name)" suffix from the product title
        private String getTitle(SkuDetails skuDetails) {
            // Cuts at the first '(' and drops the character before it, e.g. "Pack (My App)" has
            // '(' at 5 and gives subSequence(0, 4) = "Pack"; the title must contain '(' after at
            // least one character, since otherwise the end index is negative and subSequence
            // throws.
            String titleWithAppName = skuDetails.getTitle();
            return (String) titleWithAppName.subSequence(0, titleWithAppName.indexOf("(") - 1);
        }
    }
}
