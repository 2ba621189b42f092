package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.cyvivik.feedget.learning.model.CursorCreatorList;
import com.cyvivik.feedget.learning.model.ObjectListCursor;

import java.util.List;

/**
 * A CursorLoader that also builds the list of models from the cursor in the background thread.
 */
public class ObjectListCursorLoader<T> extends AsyncTaskLoader<ObjectListCursor<T>> {

    protected final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    protected Uri mUri;
    protected String[] mProjection;
    protected String mSelection;
    protected String[] mSelectionArgs;
    protected String mSortOrder;
    protected CursorCreatorList<T> mFactory;

    protected ObjectListCursor<T> mCursor;

    public ObjectListCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder, CursorCreatorList<T> factory) {
        super(context);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
        mFactory = factory;
    }

    @Override
    public ObjectListCursor<T> loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(mUri, mProjection, mSelection,
                mSelectionArgs, mSortOrder);
        if (cursor == null) {
            return null;
        }
        List<T> model = null;
        try {
            // Fills the window and watches the uri, as CursorLoader does.
            cursor.getCount();
            cursor.registerContentObserver(mObserver);
            if (cursor.moveToFirst()) {
                model = mFactory.createListFromCursor(cursor);
            }
        } catch (RuntimeException e) {
            cursor.close();
            throw e;
        }
        return new ObjectListCursor<T>(cursor, model);
    }

    @Override
    public void deliverResult(ObjectListCursor<T> cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        ObjectListCursor<T> oldCursor = mCursor;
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
    public void onCanceled(ObjectListCursor<T> cursor) {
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
