package com.cyvivik.feedget.databaseutils;

/**
 * Target table and conditions of an update or a delete.
 */
public abstract class EditRequestBuilder extends RequestBuilder {

	protected String mTable;

	public EditRequestBuilder table( final String pTableName ) {
		mTable = pTableName;
		return this;
	}

	@Override
	public EditRequestBuilder where( final String pSelection, final String... pArgs ) {
		super.where( pSelection, pArgs );
		return this;
	}
}
