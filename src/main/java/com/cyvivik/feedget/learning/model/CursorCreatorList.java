package com.cyvivik.feedget.learning.model;

import android.database.Cursor;

import java.util.List;

/**
 * Builds a list of model objects from a cursor already moved to its first row.
 */
public interface CursorCreatorList<T> {
	List<T> createListFromCursor(Cursor cursor);
}
