package com.cyvivik.feedget.learning.model;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor carrying the model built from it once, in the loader's background thread.
 */
public class ObjectCursor<T> extends CursorWrapper {

	private final T mModel;

	public ObjectCursor(Cursor cursor, T model) {
		super(cursor);
		mModel = model;
	}

	/**
	 * @return the model built from the cursor, null when the cursor had no row
	 */
	public T getModel() {
		return mModel;
	}
}
