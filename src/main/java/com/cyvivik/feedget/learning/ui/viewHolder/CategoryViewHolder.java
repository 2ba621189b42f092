package com.cyvivik.feedget.learning.ui.viewHolder;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.ui.adapter.RecyclerViewCursorAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerViewHolder;

/**
 * Row holder for a category; it shows only the name from the cursor.
 */
public class CategoryViewHolder extends ViewHolderAbstract {

    /**************************************************************************
     *
     * ATTRIBUTES
     *
     *************************************************************************/

    private TextView mName;

    /**************************************************************************
     *
     * CONSTRUCTORS
     *
     *************************************************************************/

    public CategoryViewHolder(View itemView, RecyclerViewCursorAdapter adapter, IRecyclerViewHolder listener) {
        // The parent constructor registers this holder as the row's click listener.
        super(itemView, adapter, listener);

        // component associated to row
        mName = (TextView) itemView.findViewById(R.id.row_title_tv);
    }


    /**************************************************************************
     *
     * PUBLIC METHODS
     *
     *************************************************************************/

    /**
     *
     * Set the data associated to this category row representation
     *
     * @param cursor Cursor of the associated row in the category cursor
     */
    @Override
    public void setData(Cursor cursor) {
        // column 2 holds the category name
        mName.setText(cursor.getString(2));
    }
}
