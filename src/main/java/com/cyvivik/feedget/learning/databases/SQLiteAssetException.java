package com.cyvivik.feedget.learning.databases;

import android.database.sqlite.SQLiteException;

/**
 * Raised when the asset database cannot be assembled or opened. Unchecked, like the SQLite errors
 * the open helpers throw.
 */
public class SQLiteAssetException extends SQLiteException {

	public SQLiteAssetException( final String pMessage ) {
		super( pMessage );
	}
}
