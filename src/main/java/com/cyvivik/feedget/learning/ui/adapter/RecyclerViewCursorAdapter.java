package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.cyvivik.feedget.learning.ui.viewHolder.ViewHolderAbstract;

/**
 * RecyclerView adapter over a cursor: one row per cursor row, bound by the row holder.
 */
public abstract class RecyclerViewCursorAdapter extends RecyclerView.Adapter<ViewHolderAbstract> {

    protected Context mContext;
    protected Cursor mCursor;

    public RecyclerViewCursorAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
        setHasStableIds(true);
    }

    /**
     * True when the first row is a header holding no cursor data; no row of this adapter is one.
     */
    public boolean getHasHeaderWithoutData() {
        return false;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Swap in a new cursor and return the old one, which is not closed.
     */
    public Cursor swapCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return null;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        return old;
    }

    @Override
    public int getItemCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }

    /**
     * The id is the row's "_id" column, or the first column when there is none.
     */
    @Override
    public long getItemId(int position) {
        if (mCursor != null && mCursor.moveToPosition(position)) {
            int idIndex = mCursor.getColumnIndex("_id");
            return mCursor.getLong(idIndex != -1 ? idIndex : 0);
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public void onBindViewHolder(ViewHolderAbstract holder, int position) {
        if (mCursor != null && mCursor.moveToPosition(position)) {
            holder.setData(mCursor);
        }
    }
}
