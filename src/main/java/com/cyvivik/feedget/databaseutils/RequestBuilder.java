package com.cyvivik.feedget.databaseutils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The WHERE part shared by every request: each call adds "(selection)" joined with AND, and its
 * arguments after the ones already given.
 */
public abstract class RequestBuilder {

	protected final StringBuilder mWhere = new StringBuilder( );
	protected final List<String> mWhereArgs = new ArrayList<String>( );

	/**
	 * A null or empty selection adds nothing, not even its arguments.
	 */
	public RequestBuilder where( final String pSelection, final String... pArgs ) {
		if ( TextUtils.isEmpty( pSelection ) ) {
			return this;
		}
		if ( mWhere.length( ) > 0 ) {
			mWhere.append( " AND " );
		}
		mWhere.append( '(' ).append( pSelection ).append( ')' );
		if ( pArgs != null ) {
			Collections.addAll( mWhereArgs, pArgs );
		}
		return this;
	}

	protected String getWhere( ) {
		return mWhere.length( ) > 0 ? mWhere.toString( ) : null;
	}

	protected String[ ] getWhereArgs( ) {
		return mWhereArgs.toArray( new String[ mWhereArgs.size( ) ] );
	}
}
