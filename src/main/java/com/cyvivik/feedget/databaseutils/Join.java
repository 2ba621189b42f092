package com.cyvivik.feedget.databaseutils;

import java.util.List;

/**
 * "left TYPE right ON clause". Joins nest on the left, so a chain reads in the order it was built.
 */
public class Join implements ITable {

	public enum JoinType {
		LEFT_JOIN( "LEFT JOIN" ), INNER_JOIN( "INNER JOIN" ), JOIN( "JOIN" );

		private final String mSql;

		JoinType( final String pSql ) {
			mSql = pSql;
		}
	}

	private final ITable mLeft;
	private final JoinType mType;
	private final ITable mRight;
	private final String mOnClause;

	public Join( final ITable pLeft, final JoinType pType, final ITable pRight, final String pOnClause ) {
		mLeft = pLeft;
		mType = pType;
		mRight = pRight;
		mOnClause = pOnClause;
	}

	@Override
	public void appendTo( final StringBuilder pSql, final List<String> pArgs ) {
		mLeft.appendTo( pSql, pArgs );
		pSql.append( ' ' ).append( mType.mSql ).append( ' ' );
		// A join on the right side is bracketed so its own ON clause stays with it.
		final boolean bracket = mRight instanceof Join;
		if ( bracket ) {
			pSql.append( '(' );
		}
		mRight.appendTo( pSql, pArgs );
		if ( bracket ) {
			pSql.append( ')' );
		}
		if ( mOnClause != null ) {
			pSql.append( " ON " ).append( mOnClause );
		}
	}
}
