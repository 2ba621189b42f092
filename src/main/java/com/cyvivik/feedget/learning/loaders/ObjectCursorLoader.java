/*
 * Pairs the cursor with one model built by the given CursorCreator during the background load.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.feedget.learning.model.CursorCreator;
import com.cyvivik.feedget.learning.model.ObjectCursor;

/**
 * A CursorLoader that also builds the model from the cursor in the background thread.
 */
public class ObjectCursorLoader<T> extends ModelCursorLoader<ObjectCursor<T>> {

    protected CursorCreator<T> mFactory;

    public ObjectCursorLoader(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder, CursorCreator<T> factory) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mFactory = factory;
    }

    @Override
    protected ObjectCursor<T> wrap(Cursor cursor, boolean hasRow) {
        // The factory runs only when there is a row, so it can read columns straight away. An
        // empty cursor gets a null model.
        return new ObjectCursor<T>(cursor, hasRow ? mFactory.createFromCursor(cursor) : null);
    }
}
