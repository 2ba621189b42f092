package com.garrino.genericak.provider.gamification;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.GenericAKGamificationEngine;
import com.cyvivik.feedget.databaseutils.EditRequestBuilder;
import com.cyvivik.feedget.databaseutils.Join;
import com.cyvivik.feedget.databaseutils.RequestBuilder;
import com.cyvivik.feedget.databaseutils.SelectBuilder;
import com.cyvivik.feedget.databaseutils.Table;
import com.cyvivik.feedget.gamification.provider.GamificationDatabase;
import com.cyvivik.feedget.gamification.provider.GamificationProvider;

/**
 * Provide a mechanism to access gamification data managed by
 * {@link GenericAKGamificationDatabase}
 */
public class GenericAKGamificationProvider extends GamificationProvider {

	////////////////////////////////////////////////
	/////////////// DEBUG AND LOG //////////////////
	////////////////////////////////////////////////

	private static final String TAG = GenericAKGamificationProvider.class.getSimpleName();

	/******************************************************************
	 * * GENERAL * *
	 ******************************************************************/

	/** URI ID for route: /trophy **/
	protected static final int TROPHY = 200;

	/** URI ID for route: /trophy/{ID} **/
	protected static final int TROPHY_ID = 201;

	/******************************************************************
	 * * INSTANCE OPERATORS * *
	 ******************************************************************/

	protected GenericAKGamificationDatabase mTrophyDatabase;

	/******************************************************************
	 * * BASIC LIFECYCLE OPERATORS * *
	 ******************************************************************/

	@Override
	public boolean onCreate() {
		Log.i(TAG, "onCreate()");
		// Runs first because the matcher below uses CONTENT_AUTHORITY, and TrophyTable's static
		// URIs and types are fixed from these values when that class first loads.
		GenericAKGamificationContract.initAuthority();
		final Context context = getContext();

		// Two helpers: trophy routes use mTrophyDatabase and every other route the superclass
		// database, each opened with its own version constant.
		mDatabase = new GamificationDatabase(context,
				GamificationDatabase.DATABASE_VERSION);

		mTrophyDatabase = new GenericAKGamificationDatabase(context,
				GenericAKGamificationDatabase.DATABASE_VERSION);

		/** Build a method URI matcher for routing incoming calls */
		sUriMatcher = buildUriMatcher(GenericAKGamificationContract.CONTENT_AUTHORITY);

		return true;
	}

	/**
	 * Build a {@link android.content.UriMatcher} that catches all {@link Uri}
	 * variations supported by this {@link android.content.ContentProvider}.
	 */
	@Override
	protected UriMatcher buildUriMatcher(String authority) {
		// Superclass routes are registered first, so TROPHY and TROPHY_ID must not reuse any of
		// its match codes.
		final UriMatcher matcher = super.buildUriMatcher(authority);

		/** Match to table trophy */
		matcher.addURI(authority, GenericAKGamificationContract.PATH_TROPHY, TROPHY);
		// "#" accepts only digit segments, so the id is numeric. A digit string beyond int range
		// still makes Integer.valueOf throw NumberFormatException on insert.
		matcher.addURI(authority, GenericAKGamificationContract.PATH_TROPHY + "/#",
				TROPHY_ID);

		return matcher;
	}

	/**
	 * Return the type of the provider corresponding to {@code uri} URI
	 */
	@Override
	public String getType(Uri uri) {
		/**
		 * Choose the MIME based on incoming URI pattern
		 */
		String type = null;
		switch (sUriMatcher.match(uri)) {

		case TROPHY:
			type = GenericAKGamificationContract.TrophyTable.CONTENT_TYPE;
			break;
		case TROPHY_ID:
			type = GenericAKGamificationContract.TrophyTable.CONTENT_TYPE_ITEM;
			break;
		default:
			type = super.getType(uri);
		}
		return type;
	}

	/**
	 * Returns the corresponding readable database for the table pointed by URI
	 * 
	 * @return the database
	 */
	@Override
	protected SQLiteDatabase getReadableDatabase(int type) {
		SQLiteDatabase readableDB = null;
		switch (type) {
		// Both trophy routes read from mTrophyDatabase; every other route is left to the
		// superclass.
		case TROPHY:
		case TROPHY_ID:
			readableDB = mTrophyDatabase.getReadableDatabase();
			break;
		default:
			readableDB = super.getReadableDatabase(type);
		}
		return readableDB;
	}

	/**
	 * Returns the corresponding writable database for the table pointed by URI
	 * 
	 * @return the database
	 */
	@Override
	protected SQLiteDatabase getWritableDatabase(int type) {
		SQLiteDatabase writableDB = null;
		switch (type) {
		case TROPHY:
		case TROPHY_ID:
			writableDB = mTrophyDatabase.getWritableDatabase();
			break;
		default:
			writableDB = super.getWritableDatabase(type);
		}
		return writableDB;
	}

	/**
	 * Build a {@link SelectBuilder} that matches the rows requested by
	 * {@code uri}.
	 * 
	 * @param uri
	 *            The content {@link Uri}.
	 * @param uriMatch
	 *            URI matcher, done in superclass
	 * @return A {@link SelectBuilder} which selects the rows requested by the
	 *         given {@code uri}.
	 */
	@Override
	protected SelectBuilder buildSelectSelection(Uri uri, int uriMatch) {
		SelectBuilder builder = new SelectBuilder();

		switch (uriMatch) {

		// The LEFT JOIN keeps every trophy even when this user has no user_trophy row, and that
		// row's user columns are then null. The user filter sits inside the joined subselect, not
		// the outer WHERE, so those trophies are not dropped.
		case TROPHY: {
			// Join trophies with user trophies (one sql query)
			SelectBuilder rUserTrophy = new SelectBuilder()
					.table(new Table(GenericAKGamificationContract.Tables.USER_TROPHY))
					.mapTo(GenericAKGamificationContract.Tables.USER_TROPHY);

			// Add user clause (user only catch here his trophies)
			addUserClause(rUserTrophy, GenericAKGamificationContract.Tables.USER_TROPHY + '.'
                    + GenericAKGamificationContract.TrophyTable.USER_FK_ID);

			Join trophyJoinTrophyUser = new Join(
					new Table(GenericAKGamificationContract.Tables.TROPHY),
					Join.JoinType.LEFT_JOIN, rUserTrophy,
					GenericAKGamificationContract.Tables.TROPHY + "."
							+ GenericAKGamificationContract.TrophyTable.ID + "="
							+ GenericAKGamificationContract.Tables.USER_TROPHY + "."
							+ GenericAKGamificationContract.TrophyTable.TROPHY_FK_ID);
			builder.table(trophyJoinTrophyUser);
			break;
		}

		case TROPHY_ID: {
			String id = GenericAKGamificationContract.TrophyTable.getTrophyId(uri);
			// Join trophies with user trophy.id (one sql query)
			SelectBuilder rUserTrophy = new SelectBuilder()
					.table(new Table(GenericAKGamificationContract.Tables.USER_TROPHY))
					.mapTo(GenericAKGamificationContract.Tables.USER_TROPHY);

			// Add user clause (user only catch here his trophies)
			addUserClause(rUserTrophy, GenericAKGamificationContract.Tables.USER_TROPHY + '.'
					+ GenericAKGamificationContract.TrophyTable.USER_FK_ID);

			Join trophyJoinTrophyUser = new Join(
					new Table(GenericAKGamificationContract.Tables.TROPHY), Join.JoinType.LEFT_JOIN, rUserTrophy,
					GenericAKGamificationContract.Tables.TROPHY + "."
							+ GenericAKGamificationContract.TrophyTable.ID + "="
							+ GenericAKGamificationContract.Tables.USER_TROPHY + "."
							+ GenericAKGamificationContract.TrophyTable.TROPHY_FK_ID);
			// Filters on trophy.id, the stable trophy number, not the _id row key.
			builder.table(trophyJoinTrophyUser).where(
					GenericAKGamificationContract.Tables.TROPHY + "."
							+ GenericAKGamificationContract.TrophyTable.ID + "=?", id);
			break;
		}
		default:
			builder = super.buildSelectSelection(uri, uriMatch);
		}
		return builder;
	}

	/**
	 * Register listeners to specific URI.
	 * 
	 * @param c
	 *            Cursor
	 * @param uri
	 *            URI matched
	 * @param type
	 *            Type of URI to match
	 * @return Registered cursor
	 */
	@Override
	protected Cursor manageNotificationUri(Cursor c, Uri uri, int type) {
		// Registered on the exact query URI; notifyUriWhenEdit fires on the edited URI.
		ContentResolver cr = getContext().getContentResolver();
		c.setNotificationUri(cr, uri);
		return c;

	}

	/**
	 * Build the right insert requested by {@code uri}.
	 * 
	 * @param uri
	 *            The content {@link Uri}.
	 * @param uriMatch
	 *            URI matcher, done in superclass
	 * @param values
	 *            Values to insert
	 * @return URI after insertion
	 */
	@Override
	protected Uri buildInsertSelection(Uri uri, int uriMatch, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase(uriMatch);
		Uri uriResult = null;
		String trophyFkId;
		switch (uriMatch) {

		// Inserts go only through /trophy/{id} and write a user_trophy row. The trophy id comes
		// from the path and the user from the default user, overriding any such keys already in
		// values. The returned URI is built from the path id, not the new row id.
		case TROPHY_ID:
			trophyFkId = GenericAKGamificationContract.TrophyTable.getTrophyId(uri);
			int trophyFkIdInt = Integer.valueOf(trophyFkId);
			values.put(GenericAKGamificationContract.TrophyTable.TROPHY_FK_ID, trophyFkIdInt);
			// The user id here is the user engine's default user, while reads and edits filter on
			// GenericAKGamificationEngine's user id. Both must name the same user for the new row
			// to be seen.
			values.put(GenericAKGamificationContract.TrophyTable.USER_FK_ID,
					GenericAKApplication.getInstance().getUserEngine()
							.getDefaultUserId(getContext()));
			db.insert(GenericAKGamificationContract.Tables.USER_TROPHY, null, values);
			uriResult = GenericAKGamificationContract.TrophyTable.buildTrophyUriWithId(trophyFkIdInt);
			break;
		default:
			uriResult = super.buildInsertSelection(uri, uriMatch, values);
			break;
		}
		return uriResult;
	}

	/**
	 * Build the right edit requested by {@code uri}.
	 * 
	 * @param uri
	 *            The content {@link Uri}.
	 * @param uriMatch
	 *            URI matcher, done in superclass
	 * @return An {@link EditRequestBuilder} which selects the rows requested by
	 *         the given {@code uri}.
	 */
	@Override
	protected EditRequestBuilder buildSimpleEditSelection(Uri uri, int uriMatch,
			EditRequestBuilder builder) {
		switch (uriMatch) {
		// Edits on /trophy touch only the current user's user_trophy rows; the trophy table itself
		// is not the target.
		case TROPHY:
			builder.table(GenericAKGamificationContract.Tables.USER_TROPHY);
			addUserClause(builder, GenericAKGamificationContract.Tables.USER_TROPHY + "."
                    + GenericAKGamificationContract.TrophyTable.USER_FK_ID);
			break;
		case TROPHY_ID:
			String id = GenericAKGamificationContract.TrophyTable.getTrophyId(uri);
			builder.table(GenericAKGamificationContract.Tables.USER_TROPHY)
					.where(GenericAKGamificationContract.Tables.USER_TROPHY + "."
									+ GenericAKGamificationContract.TrophyTable.TROPHY_FK_ID
                                    + "=?", id);
			addUserClause(builder, GenericAKGamificationContract.Tables.USER_TROPHY + "."
					+ GenericAKGamificationContract.TrophyTable.USER_FK_ID);
			break;
		default:
			builder = super.buildSimpleEditSelection(uri, uriMatch, builder);
			break;

		}
		return builder;
	}

	@Override
	protected RequestBuilder addUserClause(RequestBuilder b, String fieldName) {
		int currentUserId = GenericAKGamificationEngine.getInstance().getUserId();
		return addUserClause(b, fieldName, currentUserId);
	}

	@Override
	protected void notifyUriWhenEdit(Uri uri, int uriMatch) {
		ContentResolver cr = getContext().getContentResolver();
		// A null observer means no observer is skipped.
		cr.notifyChange(uri, null);
	}
}
