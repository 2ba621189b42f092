package com.cyvivik.feedget.learning.model;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.List;

/**
 * A cursor carrying the list of models built from it once, in the loader's background thread.
 */
public class ObjectListCursor<T> extends CursorWrapper {

	private final List<T> mModel;

	public ObjectListCursor(Cursor cursor, List<T> model) {
		super(cursor);
		mModel = model;
	}

	/**
	 * @return the models built from the cursor, null when the cursor had no row
	 */
	public List<T> getModel() {
		return mModel;
	}
}
