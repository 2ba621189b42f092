/*
 * Seeds and maintains the app's trophy table on top of the inherited gamification database. The
 * constructors keep the context so that trophy names and descriptions can be read from localized
 * string resources. insertOrUpdateTrophyValues builds one row per trophy and passes each one to
 * insertOrUpdateRow, which either inserts it under a fixed id or updates the existing row with
 * that id. reset drops both gamification tables and has the inherited createDatabase build them
 * again.
 */
package com.garrino.englishtests.provider.gamification;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garrino.englishtests.R;
import com.garrino.genericak.provider.gamification.GenericAKGamificationDatabase;

public class EnglishTestsGamificationDatabase extends GenericAKGamificationDatabase {

    private static final String TAG = EnglishTestsGamificationDatabase.class.getSimpleName();
    private static final boolean DEBUG_MODE = false;

    public static String DATABASE_NAME = "EnglishTests_gamification";
    /**
     * These two fields are not final, so other code can change them; the second constructor lets
     * callers pass their own name and version.
     */
    public static int DATABASE_VERSION = 1;
    public static final int DATABASE_VERSION_1_0 = 1;

    /**
     * These are used as primary-key values in the trophy table, so changing one points later
     * updates and progress data at a different row; ids 1 to 14 must stay unique.
     */
    public static final int TROPHY_ID_TEA_POT = 1;
    public static final int TROPHY_ID_THE_SUIT = 2;
    public static final int TROPHY_ID_THE_TIE = 3;
    public static final int TROPHY_ID_THE_DERBY_HAT = 4;
    public static final int TROPHY_ID_THE_UMBRELLA = 5;

    public static final int TROPHY_ID_GLASSES = 6;
    public static final int TROPHY_ID_THE_LONDON_EYE = 7;
    public static final int TROPHY_ID_THE_BUCKINGHAM_PALACE = 8;
    public static final int TROPHY_ID_THE_TOWER_BRIDGE = 9;
    public static final int TROPHY_ID_BEATLES = 10;

    public static final int TROPHY_ID_CROWN = 11;
    public static final int TROPHY_ID_THE_BIG_BEN = 12;
    public static final int TROPHY_ID_PHONE_BOX = 13;
    public static final int TROPHY_ID_LONDON_CAB = 14;

    /**
     * This id sits well above the trophy range, so the hidden progress row cannot clash with
     * trophy ids 1 to 14.
     */
    public static final int USER_PROGRESS_ID_1 = 200;

    /**
     * This is used only to resolve the string resources for trophy names and descriptions.
     */
    private final Context mContext;

    /**
     * Creates the database from the context, using {@link #DATABASE_NAME} and the given version.
     *
     * @param context The context calling this method
     * @param version The database version
     */
    public EnglishTestsGamificationDatabase(Context context, int version) {
        // The name passed up is DATABASE_NAME with a .db suffix, for example
        // EnglishTests_gamification.db.
        super(context, DATABASE_NAME + ".db", null, version);
        mContext = context;
    }

    /**
     * Creates the database from the context, the database name and its version.
     *
     * @param context The context calling this method
     * @param name    The database name
     * @param version The database version
     */
    public EnglishTestsGamificationDatabase(Context context, String name, int version) {
        // Unlike the other constructor, the name is passed on exactly as given, with no suffix
        // added.
        super(context, name, null, version);
        mContext = context;
    }

    /**
     * Fills the trophy table with the same 15 rows every time: 14 visible trophies and one hidden
     * progress row. When insert is true, each row is created with its fixed id. When insert is
     * false, the existing rows are matched by id and overwritten, which refreshes names and
     * descriptions from the current string resources. The rows are written in id order from 1 to
     * 14 and then 200.
     */
    @Override
    protected void insertOrUpdateTrophyValues(SQLiteDatabase db, boolean insert) {

        // Each trophy block follows the same pattern: localized name and description, hidden set
        // to 0, and a drawable name for the image columns.
        ContentValues teaPotTrophy = new ContentValues();
        teaPotTrophy.put("name", mContext.getString(R.string.trophy_tea_pot_title));
        teaPotTrophy.put("description", mContext.getString(R.string.trophy_tea_pot_desc));
        teaPotTrophy.put("hidden", 0);
        teaPotTrophy.put("image_fk_id", "ic_trophy_tea_pot");
        // The locked image uses the same drawable name as the unlocked one, so both states show
        // the same picture.
        teaPotTrophy.put("image_locked_fk_id", "ic_trophy_tea_pot");
        // With insert true, this stores id 1 alongside the values. With insert false, it updates
        // the row where id equals "1".
        insertOrUpdateRow(db, teaPotTrophy, "trophy", "id", TROPHY_ID_TEA_POT, insert);

        ContentValues theSuitTrophy = new ContentValues();
        theSuitTrophy.put("name", mContext.getString(R.string.trophy_the_suit_title));
        theSuitTrophy.put("description", mContext.getString(R.string.trophy_the_suit_desc));
        theSuitTrophy.put("hidden", 0);
        theSuitTrophy.put("image_fk_id", "ic_trophy_the_suit");
        theSuitTrophy.put("image_locked_fk_id", "ic_trophy_the_suit");
        insertOrUpdateRow(db, theSuitTrophy, "trophy", "id", TROPHY_ID_THE_SUIT, insert);

        ContentValues theTieTrophy = new ContentValues();
        theTieTrophy.put("name", mContext.getString(R.string.trophy_the_tie_title));
        theTieTrophy.put("description", mContext.getString(R.string.trophy_the_tie_desc));
        theTieTrophy.put("hidden", 0);
        theTieTrophy.put("image_fk_id", "ic_trophy_the_tie");
        theTieTrophy.put("image_locked_fk_id", "ic_trophy_the_tie");
        insertOrUpdateRow(db, theTieTrophy, "trophy", "id", TROPHY_ID_THE_TIE, insert);

        ContentValues theDerbyHatTrophy = new ContentValues();
        theDerbyHatTrophy.put("name", mContext.getString(R.string.trophy_the_derby_hat_title));
        theDerbyHatTrophy.put("description", mContext.getString(R.string.trophy_the_derby_hat_desc));
        theDerbyHatTrophy.put("hidden", 0);
        theDerbyHatTrophy.put("image_fk_id", "ic_trophy_the_derby_hat");
        theDerbyHatTrophy.put("image_locked_fk_id", "ic_trophy_the_derby_hat");
        insertOrUpdateRow(db, theDerbyHatTrophy, "trophy", "id", TROPHY_ID_THE_DERBY_HAT, insert);

        ContentValues theUmbrellaTrophy = new ContentValues();
        theUmbrellaTrophy.put("name", mContext.getString(R.string.trophy_the_umbrella_title));
        theUmbrellaTrophy.put("description", mContext.getString(R.string.trophy_the_umbrella_desc));
        theUmbrellaTrophy.put("hidden", 0);
        theUmbrellaTrophy.put("image_fk_id", "ic_trophy_the_umbrella");
        theUmbrellaTrophy.put("image_locked_fk_id", "ic_trophy_the_umbrella");
        insertOrUpdateRow(db, theUmbrellaTrophy, "trophy", "id", TROPHY_ID_THE_UMBRELLA, insert);

        ContentValues glassesTrophy = new ContentValues();
        glassesTrophy.put("name", mContext.getString(R.string.trophy_glasses_title));
        glassesTrophy.put("description", mContext.getString(R.string.trophy_glasses_desc));
        glassesTrophy.put("hidden", 0);
        glassesTrophy.put("image_fk_id", "ic_trophy_glasses");
        glassesTrophy.put("image_locked_fk_id", "ic_trophy_glasses");
        insertOrUpdateRow(db, glassesTrophy, "trophy", "id", TROPHY_ID_GLASSES, insert);

        ContentValues theLondonEyeTrophy = new ContentValues();
        theLondonEyeTrophy.put("name", mContext.getString(R.string.trophy_the_london_eye_title));
        theLondonEyeTrophy.put("description", mContext.getString(R.string.trophy_the_london_eye_desc));
        theLondonEyeTrophy.put("hidden", 0);
        theLondonEyeTrophy.put("image_fk_id", "ic_trophy_the_london_eye");
        theLondonEyeTrophy.put("image_locked_fk_id", "ic_trophy_the_london_eye");
        insertOrUpdateRow(db, theLondonEyeTrophy, "trophy", "id", TROPHY_ID_THE_LONDON_EYE, insert);

        ContentValues theBuckinghamPalaceTrophy = new ContentValues();
        theBuckinghamPalaceTrophy.put("name", mContext.getString(R.string.trophy_the_buckingham_palace_title));
        theBuckinghamPalaceTrophy.put("description", mContext.getString(R.string.trophy_the_buckingham_palace_desc));
        theBuckinghamPalaceTrophy.put("hidden", 0);
        theBuckinghamPalaceTrophy.put("image_fk_id", "ic_trophy_the_buckingham_palace");
        theBuckinghamPalaceTrophy.put("image_locked_fk_id", "ic_trophy_the_buckingham_palace");
        insertOrUpdateRow(db, theBuckinghamPalaceTrophy, "trophy", "id", TROPHY_ID_THE_BUCKINGHAM_PALACE, insert);

        ContentValues theTowerBridgeTrophy = new ContentValues();
        theTowerBridgeTrophy.put("name", mContext.getString(R.string.trophy_the_tower_bridge_title));
        theTowerBridgeTrophy.put("description", mContext.getString(R.string.trophy_the_tower_bridge_desc));
        theTowerBridgeTrophy.put("hidden", 0);
        theTowerBridgeTrophy.put("image_fk_id", "ic_trophy_the_tower_bridge");
        theTowerBridgeTrophy.put("image_locked_fk_id", "ic_trophy_the_tower_bridge");
        insertOrUpdateRow(db, theTowerBridgeTrophy, "trophy", "id", TROPHY_ID_THE_TOWER_BRIDGE, insert);

        ContentValues beatlesTrophy = new ContentValues();
        beatlesTrophy.put("name", mContext.getString(R.string.trophy_beatles_title));
        beatlesTrophy.put("description", mContext.getString(R.string.trophy_beatles_desc));
        beatlesTrophy.put("hidden", 0);
        beatlesTrophy.put("image_fk_id", "ic_trophy_beatles");
        beatlesTrophy.put("image_locked_fk_id", "ic_trophy_beatles");
        insertOrUpdateRow(db, beatlesTrophy, "trophy", "id", TROPHY_ID_BEATLES, insert);

        ContentValues crownTrophy = new ContentValues();
        crownTrophy.put("name", mContext.getString(R.string.trophy_crown_title));
        crownTrophy.put("description", mContext.getString(R.string.trophy_crown_desc));
        crownTrophy.put("hidden", 0);
        crownTrophy.put("image_fk_id", "ic_trophy_crown");
        crownTrophy.put("image_locked_fk_id", "ic_trophy_crown");
        insertOrUpdateRow(db, crownTrophy, "trophy", "id", TROPHY_ID_CROWN, insert);

        ContentValues theBigBenTrophy = new ContentValues();
        theBigBenTrophy.put("name", mContext.getString(R.string.trophy_the_big_ben_title));
        theBigBenTrophy.put("description", mContext.getString(R.string.trophy_the_big_ben_desc));
        theBigBenTrophy.put("hidden", 0);
        theBigBenTrophy.put("image_fk_id", "ic_trophy_the_big_ben");
        theBigBenTrophy.put("image_locked_fk_id", "ic_trophy_the_big_ben");
        insertOrUpdateRow(db, theBigBenTrophy, "trophy", "id", TROPHY_ID_THE_BIG_BEN, insert);

        ContentValues phoneBoxTrophy = new ContentValues();
        phoneBoxTrophy.put("name", mContext.getString(R.string.trophy_phone_box_title));
        phoneBoxTrophy.put("description", mContext.getString(R.string.trophy_phone_box_desc));
        phoneBoxTrophy.put("hidden", 0);
        phoneBoxTrophy.put("image_fk_id", "ic_trophy_phone_box");
        phoneBoxTrophy.put("image_locked_fk_id", "ic_trophy_phone_box");
        insertOrUpdateRow(db, phoneBoxTrophy, "trophy", "id", TROPHY_ID_PHONE_BOX, insert);

        ContentValues londonCabTrophy = new ContentValues();
        londonCabTrophy.put("name", mContext.getString(R.string.trophy_london_cab_title));
        londonCabTrophy.put("description", mContext.getString(R.string.trophy_london_cab_desc));
        londonCabTrophy.put("hidden", 0);
        londonCabTrophy.put("image_fk_id", "ic_trophy_london_cab");
        londonCabTrophy.put("image_locked_fk_id", "ic_trophy_london_cab");
        // This is the last visible trophy, with id 14.
        insertOrUpdateRow(db, londonCabTrophy, "trophy", "id", TROPHY_ID_LONDON_CAB, insert);

        /** Hidden progress entry **/

        ContentValues userProgress1 = new ContentValues();
        // Unlike the trophies, the name here is a fixed string holding a number rather than a
        // resource, and the description is also not localized.
        userProgress1.put("name", "5");
        userProgress1.put("description", "Start Training");
        // hidden is set to 1 only for this row, and no image columns are set for it.
        userProgress1.put("hidden", 1);
        // This is written under id 200 with the same insert-or-update rule as the trophies.
        insertOrUpdateRow(db, userProgress1, "trophy", "id", USER_PROGRESS_ID_1, insert);

    }

    /**
     * Writes one row keyed by a single integer column. On insert, the key is added into values and
     * the row is inserted. On update, the key is kept out of values and used only in the where
     * clause. For example, with key 3 and insert false, this runs an update on table with "id = ?
     * " and the argument "3". If no row matches, nothing changes.
     */
    @Override
    protected void insertOrUpdateRow(SQLiteDatabase db, ContentValues values, String table, String primaryKeyColumn, int primaryKeyValue, boolean insert) {

        if (insert) {
            // This changes the caller's ContentValues, so the same object then carries the id as
            // well.
            values.put(primaryKeyColumn, primaryKeyValue);
            db.insert(table, null, values);

        } else {
            String where = primaryKeyColumn + " = ? ";
            // The key is bound as a string argument instead of being concatenated into the SQL.
            String[] whereArgs = new String[]{Integer.toString(primaryKeyValue)};

            db.update(table, values, where, whereArgs);

        }

    }

    /**
     * Deletes all rows in both gamification tables, including earned trophies, and rebuilds the
     * schema. IF EXISTS lets this run even when a table is missing. The drops must come before
     * createDatabase so that the tables are created fresh.
     */
    @Override
    public void reset(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS trophy");
        db.execSQL("DROP TABLE IF EXISTS user_trophy");

        createDatabase(db);
    }
}
