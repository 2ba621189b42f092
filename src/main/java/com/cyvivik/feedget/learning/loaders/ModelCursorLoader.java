/*
 * Queries the provider in loadInBackground, fills the cursor's window, registers mObserver and
 * lets the subclass wrap the cursor with its model. deliverResult caches the delivered cursor and
 * closes the one it replaces. onStartLoading delivers the cached cursor again and reloads after a
 * content change. A reset or cancel closes the cursor.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A CursorLoader whose result wraps the cursor with the model built from it, in the background
 * thread: ObjectCursorLoader (one model) and ObjectListCursorLoader (a list of models).
 */
public abstract class ModelCursorLoader<C extends Cursor> extends AsyncTaskLoader<C> {

    /**
     * Registered on each loaded cursor. A data change forces a new load while started, or marks
     * the content changed for the next start.
     */
    protected final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    protected Uri mUri;
    protected String[] mProjection;
    protected String mSelection;
    protected String[] mSelectionArgs;
    protected String mSortOrder;

    /**
     * The last delivered cursor belongs to the loader. It is closed when replaced or on reset.
     */
    protected C mCursor;

    protected ModelCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder) {
        super(context);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
    }

    @Override
    public C loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(mUri, mProjection, mSelection,
                mSelectionArgs, mSortOrder);
        if (cursor == null) {
            return null;
        }
        try {
            // Fills the window and watches the uri, as CursorLoader does.
            cursor.getCount();
            cursor.registerContentObserver(mObserver);
            // moveToFirst leaves the cursor on its first row for the factory, and returns false on
            // an empty cursor.
            return wrap(cursor, cursor.moveToFirst());
        } catch (RuntimeException e) {
            cursor.close();
            // The cursor is closed before rethrowing, so a failed wrap does not leave it open.
            throw e;
        }
    }

    /**
     * The cursor with its model, built from its first row on (null when it has no row).
     */
    protected abstract C wrap(Cursor cursor, boolean hasRow);

    @Override
    public void deliverResult(C cursor) {
        // Once reset, no one receives the result, so the loader closes it.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        C oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        // The old cursor is closed only after the new one is delivered. The same cursor, delivered
        // again from onStartLoading, is never closed here.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // The loader reloads when data changed while it was stopped, or when nothing is cached
        // yet.
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(C cursor) {
        // A cancelled result is never delivered, so the loader must close it.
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
