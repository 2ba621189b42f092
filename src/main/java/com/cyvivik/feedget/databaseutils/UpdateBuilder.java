/*
 * Sets the columns held by setValues on the rows of the chosen table that match the where()
 * conditions.
 */
package com.cyvivik.feedget.databaseutils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class UpdateBuilder extends EditRequestBuilder {

	private ContentValues mValues;

	public UpdateBuilder setValues( final ContentValues pValues ) {
		mValues = pValues;
		return this;
	}

	/**
	 * Returns the number of rows changed.
	 */
	public int update( final SQLiteDatabase pDatabase ) {
		DbUtils.log( "UPDATE " + mTable + " SET " + mValues + " WHERE " + getWhere( ), getWhereArgs( ) );
		// With no condition, getWhere() is null, so every row is changed.
		return pDatabase.update( mTable, mValues, getWhere( ), getWhereArgs( ) );
	}
}
