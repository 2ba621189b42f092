package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.cyvivik.feedget.learning.model.CursorCreator;
import com.cyvivik.feedget.learning.model.ObjectCursor;

/**
 * A CursorLoader that also builds the model from the cursor in the background thread.
 */
public class ObjectCursorLoader<T> extends AsyncTaskLoader<ObjectCursor<T>> {

    protected final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    protected Uri mUri;
    protected String[] mProjection;
    protected String mSelection;
    protected String[] mSelectionArgs;
    protected String mSortOrder;
    protected CursorCreator<T> mFactory;

    protected ObjectCursor<T> mCursor;

    public ObjectCursorLoader(Context context, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder, CursorCreator<T> factory) {
        super(context);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
        mFactory = factory;
    }

    @Override
    public ObjectCursor<T> loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(mUri, mProjection, mSelection,
                mSelectionArgs, mSortOrder);
        if (cursor == null) {
            return null;
        }
        T model = null;
        try {
            // Fills the window and watches the uri, as CursorLoader does.
            cursor.getCount();
            cursor.registerContentObserver(mObserver);
            if (cursor.moveToFirst()) {
                model = mFactory.createFromCursor(cursor);
            }
        } catch (RuntimeException e) {
            cursor.close();
            throw e;
        }
        return new ObjectCursor<T>(cursor, model);
    }

    @Override
    public void deliverResult(ObjectCursor<T> cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        ObjectCursor<T> oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(ObjectCursor<T> cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
