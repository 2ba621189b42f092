/*
 * Deletes the rows of the chosen table that match the where() conditions.
 */
package com.cyvivik.feedget.databaseutils;

import android.database.sqlite.SQLiteDatabase;

public class DeleteBuilder extends EditRequestBuilder {

	/**
	 * Returns the number of rows deleted.
	 */
	public int delete( final SQLiteDatabase pDatabase ) {
		DbUtils.log( "DELETE FROM " + mTable + " WHERE " + getWhere( ), getWhereArgs( ) );
		// With no condition, getWhere() is null, which deletes every row.
		return pDatabase.delete( mTable, getWhere( ), getWhereArgs( ) );
	}
}
