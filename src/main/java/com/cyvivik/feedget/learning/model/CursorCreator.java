package com.cyvivik.feedget.learning.model;

import android.database.Cursor;

/**
 * Builds one model object from a cursor already moved to its first row.
 */
public interface CursorCreator<T> {
	T createFromCursor(Cursor cursor);
}
