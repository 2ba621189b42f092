/*
 * A list adapter over SkuDetails. Each row shows "title - price" and, when the icon map has a
 * positive resource id for that SKU, an icon. setData swaps in new data and refreshes the list
 * only when the list or the map reference changes. newView inflates a row and stores an
 * InAppViewHolder as its tag, which bindView reads back for both new and recycled rows.
 */
package com.cyvivik.feedget.appproduct.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.R;
import com.cyvivik.feedget.appproduct.util.SkuDetails;

import java.util.HashMap;
import java.util.List;

public class InAppListAdapter extends BaseAdapter {
    protected static final String TAG = InAppListAdapter.class.getSimpleName();
    protected static final boolean DEBUG_MODE = AppProductEngine.getDebugMode();

    protected final Context mContext; // Context
    protected final LayoutInflater mInflater;
    protected List<SkuDetails> mSkuDetails;
    protected HashMap<String, Integer> mSkuIcon;

    public InAppListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Passing null for the list empties the adapter (getCount becomes 0). Passing the same
     * references again causes no refresh.
     */
    public void setData(List<SkuDetails> skuDetails, HashMap<String, Integer> icons) {
        if (mSkuDetails != skuDetails || mSkuIcon != icons) {
            mSkuDetails = skuDetails;
            mSkuIcon = icons;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mSkuDetails == null ? 0 : mSkuDetails.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no data. Otherwise the position must be within 0 to
        // getCount() - 1.
        return mSkuDetails == null ? null : mSkuDetails.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no null check here. The list only asks for views while getCount is above 0,
        // which requires a non-null list.
        final SkuDetails skuDetails = mSkuDetails.get(position);
        final View v;
        // Re-use existing view before inflating
        if (convertView == null) {
            v = newView(mContext, skuDetails, parent);
        } else {
            v = convertView;
        }
        // Bind the data efficiently with the holder
        bindView(v, mContext, skuDetails);
        return v;
    }

    protected View newView(Context context, SkuDetails skuDetails, ViewGroup parent) {
        final View v = mInflater.inflate(R.layout.item_in_app, parent, false);

        // Set up the view holder pattern
        final InAppViewHolder viewHolder = new InAppViewHolder();
        viewHolder.mIcon = (ImageView) v.findViewById(R.id.sku_iv);
        viewHolder.mTitle = (TextView) v.findViewById(R.id.sku_title_tv);
        // The holder is stored as the tag so bindView can skip findViewById on recycled rows.
        v.setTag(viewHolder);
        return v;
    }

    protected void bindView(View view, Context context, SkuDetails skuDetails) {
        // Assumes the view was created by newView; any other view would fail the cast or give a
        // null holder.
        final InAppViewHolder holder = (InAppViewHolder) view.getTag();
        holder.mTitle.setText(skuDetails.getTitle() + " - " + skuDetails.getPrice());
        if (mSkuIcon != null) {
            Integer res = mSkuIcon.get(skuDetails.getSku());
            // A missing or non-positive resource id hides the icon with GONE. This also clears an
            // icon left on a recycled row by an earlier product.
            if (res != null && res > 0) {
                holder.mIcon.setImageResource(res);
                holder.mIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mIcon.setVisibility(View.GONE);
            }
        } else {
            holder.mIcon.setVisibility(View.GONE);
        }
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class InAppViewHolder {
        public ImageView mIcon; // Icon
        public TextView mTitle; // Title
    }
}
