/*
 * Shows each category cursor row as a one-line title row; the adapter starts with no cursor.
 */
package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;

/**
 * List rows for categories: the category name (column 2 of the category list projection).
 */
public class CategoryCursorAdapter extends CursorAdapter {

    protected LayoutInflater mInflater;

    public CategoryCursorAdapter(Context context) {
        // No cursor yet and flags 0, so there is no auto-requery and no content observer; rows
        // appear only once a cursor is swapped in.
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.row_title, parent, false);
    }

    /**
     * Reads column index 2, so the cursor's projection must keep the name at that position; views
     * are recycled, so the text is set on every bind.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.row_title_tv)).setText(cursor.getString(2));
    }
}
