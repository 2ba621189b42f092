/*
 * Builds row holders for a cursor-backed category RecyclerView, whose rows are moved to and bound
 * from the cursor by the base adapter. A factory, when given, gets the first chance to create each
 * holder; when there is none, or it returns null, a CategoryViewHolder on the title layout is made
 * and handed this adapter and the click listener.
 */
package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.CategoryViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.ViewHolderAbstract;

/**
 * Category rows; the holder comes from the factory when one is given, else a plain name row.
 */
public class CategoryRecyclerCursorAdapter extends RecyclerViewCursorAdapter {

    protected final IRecyclerViewHolder mClickListener;
    protected final IRecyclerAdapter mHolderFactory;

    /**
     * Listener and factory may both be null; a null factory means every row uses the default
     * holder.
     */
    public CategoryRecyclerCursorAdapter(Context context, Cursor cursor, IRecyclerViewHolder clickListener, IRecyclerAdapter holderFactory) {
        super(context, cursor);
        mClickListener = clickListener;
        mHolderFactory = holderFactory;
    }

    @Override
    public ViewHolderAbstract onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolderAbstract holder = null;
        if (mHolderFactory != null) {
            // viewType reaches only the factory; the default holder is built the same way for
            // every type.
            holder = mHolderFactory.OnCreateViewHolderListener(inflater, parent, viewType);
        }
        if (holder == null) {
            holder = new CategoryViewHolder(inflater.inflate(R.layout.row_title, parent, false), this, mClickListener);
        }
        return holder;
    }
}
