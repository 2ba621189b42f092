package com.garrino.genericak.provider.gamification;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrino.genericak.provider.gamification.GenericAKGamificationContract.Tables;
import com.garrino.genericak.provider.gamification.GenericAKGamificationContract.TrophyColumns;
import com.garrino.genericak.provider.gamification.GenericAKGamificationContract.TrophyTable;
import com.garrino.genericak.provider.gamification.GenericAKGamificationContract.UserTrophyColumns;

/**
 * Helper to manage database creation and version management.
 */
public class GenericAKGamificationDatabase extends SQLiteOpenHelper {
	////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////// DEBUG AND LOG ////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	private static final String TAG = GenericAKGamificationDatabase.class.getSimpleName();

	private static final boolean DEBUG_MODE = false;

	////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////// TROPHY IDENTIFIER /////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	public static final int TROPHY_ID_1 = 1;
	public static final int TROPHY_ID_2 = 2;
	public static final int TROPHY_ID_3 = 3;
	public static final int TROPHY_ID_4 = 4;
	public static final int TROPHY_ID_5 = 5;

	/**
	 * Stored in the trophy table as a hidden row. It must differ from every TROPHY_ID value
	 * because rows are matched on ID.
	 */
	public static final int USER_PROGRESS_ID_1 = 6;

	////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////// DATABASE VERSION //////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	public static final int DATABASE_VERSION_1_0 = 1;
	public static String DATABASE_NAME = "GenericAK_gamification";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open.
	 */
	public static int DATABASE_VERSION = DATABASE_VERSION_1_0;

	private final Context mContext;

	/**
	 * Constructor
	 *
	 * @param context Caller context
	 * @param nameDatabase Name database
	 * @param cursorFactory Factory cursor
	 * @param databaseVersion Database version
	 */
	public GenericAKGamificationDatabase(Context context, String nameDatabase, SQLiteDatabase.CursorFactory cursorFactory,
										 int databaseVersion) {
		super(context, nameDatabase, cursorFactory, databaseVersion);
		mContext = context;
	}

	/**
	 * Constructor
	 *
	 * @param context Caller context
	 * @param nameDatabase Name database
	 * @param databaseVersion Database version
	 */
	public GenericAKGamificationDatabase(Context context, String nameDatabase, int databaseVersion) {
		super(context, nameDatabase, null, databaseVersion);
		mContext = context;
	}

	/**
	 * Constructor
	 *
	 * @param context Caller context
	 * @param databaseVersion Database version
	 */
	public GenericAKGamificationDatabase(Context context, int databaseVersion) {
		// Opens the file "GenericAK_gamification.db".
		super(context, DATABASE_NAME + ".db", null, databaseVersion);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDatabase(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Switches on the version being upgraded from, with no fall-through. From 0, both tables
		// are dropped and rebuilt. From 1, only the trophy rows are rewritten in place and
		// user_trophy progress is kept. Any other old version changes nothing.
		switch (oldVersion) {
			case 0:
				reset(db);
				break;
			case DATABASE_VERSION_1_0:
				// Refresh the trophy values
				insertOrUpdateTrophyValues(db, false);
				break;
			default:
				break;
		}
	}

	public void createDatabase(SQLiteDatabase db) {

		StringBuilder createTableSql = new StringBuilder();

		// Create TROPHY Table
		createTrophyTable(createTableSql);
		db.execSQL(createTableSql.toString());
		// Cleared so the second CREATE statement is not appended to the first, since execSQL runs
		// a single statement.
		createTableSql.setLength(0);
		// Create USER TROPHY Table
		createUserTrophyTable(createTableSql);
		db.execSQL(createTableSql.toString());

		// Insert Or Update values
		insertOrUpdateTrophyValues(db, true);

	}

    /**
	 * Create a query to create the trophy table
	 *
	 * @param sb StringBuilder to fill
	 * @return StringBuilder with the query
	 */
	protected final StringBuilder createTrophyTable(StringBuilder sb) {
		// Create trophy table
		sb.append("CREATE TABLE ").append(Tables.TROPHY).append(" ( '")
		  .append(TrophyTable._ID).append("' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, '")
		  .append(TrophyTable.ID)
		  .append("' INTEGER NOT NULL, '")
		  .append(TrophyTable.NAME)
		  .append("' TEXT NOT NULL, '")
		  .append(TrophyTable.DESCRIPTION)
		  .append("' TEXT NOT NULL, '")
		  .append(TrophyTable.HIDDEN)
		  .append("' INTEGER NOT NULL DEFAULT 0, '")
		  .append(TrophyTable.IMAGE_FK_ID)
		  .append("' TEXT, '")
		  .append(TrophyTable.IMAGE_LOCKED_FK_ID)
		  .append("' TEXT")
		  .append(" );");
		return sb;
	}

	/**
	 * Create a query to create the user trophy table
	 *
	 * @param sb StringBuilder to fill
	 * @return StringBuilder with the query
	 */
	protected final StringBuilder createUserTrophyTable(StringBuilder sb) {
		// Create user trophy table
		sb.append("CREATE TABLE ").append(Tables.USER_TROPHY)
		  .append(" ( '")
		  .append(UserTrophyColumns.TROPHY_FK_ID)
		  .append("' INTEGER NOT NULL, '")
		  .append(UserTrophyColumns.USER_FK_ID)
		  .append("' INTEGER NOT NULL, '")
		  .append(UserTrophyColumns.ACHIEVED)
		  .append("' INTEGER NOT NULL DEFAULT 0")
		  .append(" );");
		return sb;
	}

	/**
	 * Insert or update trophies to the local database of the application
	 *
	 * @param db Database of the app
	 * @param isInsert Check if insert or update
	 */
	protected void insertOrUpdateTrophyValues(SQLiteDatabase db, boolean isInsert) {
		ContentValues cv = new ContentValues();

		// Trophy n°1
		cv.put(TrophyTable.NAME, "Trophy name");
		cv.put(TrophyTable.DESCRIPTION, "Trophy desc");
		cv.put(TrophyTable.HIDDEN, 0);
		cv.put(TrophyTable.IMAGE_FK_ID, "ic_launcher");
		cv.put(TrophyTable.IMAGE_LOCKED_FK_ID, "ic_launcher_locked");

		insertOrUpdateRow(db, cv, Tables.TROPHY, TrophyColumns.ID, TROPHY_ID_1, isInsert);

		cv = new ContentValues();

		// Trophy n°2
		cv.put(TrophyTable.NAME, "Trophy name 2");
		cv.put(TrophyTable.DESCRIPTION, "Trophy name 2");
		cv.put(TrophyTable.HIDDEN, 0);
		cv.put(TrophyTable.IMAGE_FK_ID, "ic_launcher");
		cv.put(TrophyTable.IMAGE_LOCKED_FK_ID, "ic_launcher");

		insertOrUpdateRow(db, cv, Tables.TROPHY, TrophyColumns.ID,
                TROPHY_ID_2, isInsert);

		// Fresh values, so this row does not inherit trophy 2's image columns or, on insert, its
		// ID.
		cv = new ContentValues();

		// user progress n°1
		cv.put(TrophyTable.NAME, "5");
		cv.put(TrophyTable.DESCRIPTION, "Start Training");
		cv.put(TrophyTable.HIDDEN, 1);

		insertOrUpdateRow(db, cv, Tables.TROPHY,
                TrophyColumns.ID, USER_PROGRESS_ID_1, isInsert);
	}

	/**
	 * Reset the database
	 *
	 * @param db Database
	 */
	public void reset(SQLiteDatabase db) {
		// Dropping first is required because createDatabase issues plain CREATE TABLE, which fails
		// if the table already exists.
		db.execSQL("DROP TABLE IF EXISTS " + Tables.TROPHY);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_TROPHY);
		createDatabase(db);
	}

	/**
	 * Insert or update a row in the database
	 *
	 * @param db Bdd
	 * @param values Values
	 * @param tableName Table name
	 * @param selectionName Selection name
	 * @param selectionArg Selection parameters
	 * @param isInsert Insert or update
	 */
	protected void insertOrUpdateRow(SQLiteDatabase db, ContentValues values, String tableName,
									 String selectionName, int selectionArg, boolean isInsert) {
		// On insert, the key is put into the caller's values. On update it is used only in the
		// WHERE clause, so the ID column is never rewritten and a trophy missing from the table is
		// not added.
		if (isInsert) {
			values.put(selectionName, selectionArg);
			db.insert(tableName, null, values);
		} else {
			db.update(tableName, values, selectionName + " = ? ",
					new String[] { Long.toString(selectionArg) });
		}
	}
}
