/*
 * Pairs the cursor with a list of models built by the given CursorCreatorList during the
 * background load.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.feedget.learning.model.CursorCreatorList;
import com.cyvivik.feedget.learning.model.ObjectListCursor;

/**
 * A CursorLoader that also builds the list of models from the cursor in the background thread.
 */
public class ObjectListCursorLoader<T> extends ModelCursorLoader<ObjectListCursor<T>> {

    protected CursorCreatorList<T> mFactory;

    public ObjectListCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                   String[] selectionArgs, String sortOrder, CursorCreatorList<T> factory) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mFactory = factory;
    }

    @Override
    protected ObjectListCursor<T> wrap(Cursor cursor, boolean hasRow) {
        // The factory starts on the first row and runs only when one exists. An empty cursor gets
        // a null list, not an empty one.
        return new ObjectListCursor<T>(cursor, hasRow ? mFactory.createListFromCursor(cursor) : null);
    }
}
