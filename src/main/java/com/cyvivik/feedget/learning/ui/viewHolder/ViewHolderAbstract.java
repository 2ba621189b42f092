/*
 * Base RecyclerView row holder shared by the cursor-backed rows. It stores the adapter and an
 * optional click listener and registers itself as the item view's click handler. Binding a cursor
 * row is left to subclasses through setData. On a click it converts the layout position into a
 * data position before notifying the listener.
 */
package com.cyvivik.feedget.learning.ui.viewHolder;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvivik.feedget.learning.ui.adapter.RecyclerViewCursorAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerViewHolder;

public abstract class ViewHolderAbstract extends RecyclerView.ViewHolder implements View.OnClickListener{

    /**************************************************************************
     *
     * ATTRIBUTES
     *
     *************************************************************************/

    protected final RecyclerViewCursorAdapter mAdapter;
    protected final IRecyclerViewHolder mClickListener;

    /**************************************************************************
     *
     * CONSTRUCTORS
     *
     *************************************************************************/


    public ViewHolderAbstract (View itemView, RecyclerViewCursorAdapter adapter, IRecyclerViewHolder listener) {
        super(itemView);
        // Registering here makes every subclass row clickable without extra setup; the events
        // arrive in onClick below.
        itemView.setOnClickListener(this);
        mAdapter = adapter;
        mClickListener = listener;
    }


    /**************************************************************************
     *
     * ABSTRACT METHOD
     *
     *************************************************************************/

    /**
     * Set data associated to current row of the cursor
     * @param cursor
     */
    public abstract void setData(Cursor cursor);


    /**************************************************************************
     *
     * LISTENER
     *
     *************************************************************************/

    @Override
    public void onClick(View view) {
        // callback to listener associated
        int headerOffset = mAdapter.getHasHeaderWithoutData()? 1 : 0;
        // A null listener makes the click a no-op. When the adapter reports a header row without
        // data, one is subtracted so the position matches the cursor: a tap on layout position 3
        // reports 2.
        if (mClickListener != null) {
            mClickListener.OnViewHolderClickListener(this, getLayoutPosition() - headerOffset);
        }
    }
}
