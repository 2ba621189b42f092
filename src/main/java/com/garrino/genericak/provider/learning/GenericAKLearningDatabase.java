/*
 * Opens the learning content from a per-contest-type asset database and keeps the user's own data
 * in a separate user database. The learning helper is built for the contest type stored in
 * preferences. Each readable or writable request compares the stored type with the one the helper
 * was built for. On a mismatch, or when no helper exists yet, it rebuilds the helper so queries
 * switch to the other asset file. getInstance keeps one shared instance.
 */
package com.garrino.genericak.provider.learning;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.model.ContestType;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.PreferencesUtils;
import com.cyvivik.feedget.learning.databases.LearningDatabase;
import com.cyvivik.feedget.learning.databases.SQLiteAssetHelper;
import com.cyvivik.feedget.learning.databases.UserLearningDatabase;

import java.util.Locale;

public class GenericAKLearningDatabase extends LearningDatabase {

    public static final int DATABASE_LEARNING_VERSION = 6;

    private ContestType currentDbType;

    protected GenericAKLearningDatabase(Context context,int learningVersion,int userVersion) {
        super(context,learningVersion,userVersion);
    }

    /**
     * The version arguments only matter on the first call; later calls return the existing
     * instance unchanged.
     */
    public static LearningDatabase getInstance(Context context,int learningVersion,int userVersion) {
        if ( context == null ) throw new IllegalArgumentException("Context is null! Databases can't be initialized with null context" );
        if ( mInstance == null) {
            mInstance = new GenericAKLearningDatabase(context, learningVersion, userVersion);
        }
        return mInstance;
    }

    /**
     * Records the contest type before constructing the helper, because the inner helper reads it
     * to pick its asset folder. A forced version resource is added to the base version: a forced
     * value of 3 gives 3 + 6 = 9. Without that resource the inherited version is kept. For a type
     * named Pro the database file is learning_pro.
     */
    @Override
    protected SQLiteAssetHelper createLearningDatabaseHelper(Context context){
        currentDbType = PreferencesUtils.getCurrentContestType(context);

        Context dataConfigContext = GAK_ResourcesHelper.buildCurrentContestTypeContext(context);

        // Getting database forced version
        int resId = GAK_ResourcesHelper.getDataConfigResId(dataConfigContext, R.styleable.GAK_dataConfig_GAK_databaseVersion);
        if (resId != -1) {
            int forcedDBVersion = dataConfigContext.getResources().getInteger(resId);
            mCurrentLearningDatabaseVersion = forcedDBVersion + DATABASE_LEARNING_VERSION;
        }

        String databaseName = "learning_"+currentDbType.getName().toLowerCase();

        SQLiteAssetHelper helper = new CustomPathSQLiteAssetHelper(context, databaseName, null, null, mCurrentLearningDatabaseVersion, LEARNING_TABLES, null);
        helper.setForcedUpgradeVersion(mCurrentLearningDatabaseVersion);

        return helper;
    }

    /**
     * Synchronized like the writable getter, so two threads cannot rebuild the helper at the same
     * time.
     */
    @Override
    public synchronized SQLiteDatabase getAllReadableDb(Context ctx){
        if (isDHasChangedOrNotInit()) resetDatabase(ctx);

        return super.getAllReadableDb(ctx);
    }

    @Override
    public synchronized SQLiteDatabase getAllWritableDb(Context ctx){
        if (isDHasChangedOrNotInit()) resetDatabase(ctx);

        return super.getAllWritableDb(ctx);
    }

    private boolean isDHasChangedOrNotInit() {
        boolean isDbChanged = isDbHasChanged();
        return mLearningHelper == null | isDbChanged;
    }

    private boolean isDbHasChanged(){
        // Identity comparison against the type stored in preferences, read through the application
        // context rather than the caller's.
        return currentDbType != PreferencesUtils.getCurrentContestType(GenericAKApplication.AppContext);
    }

    /**
     * Closes the user helper and builds a new learning helper, which also updates currentDbType.
     * It then drops the cached handles so none opened through the previous helper are reused.
     */
    private void resetDatabase(Context ctx){
        mUserLearningHelper.close();

        mLearningHelper = createLearningDatabaseHelper(ctx);

        mReadableDatabase = null;
        mWritableDatabase = null;
    }

    @Override
    protected UserLearningDatabase createUserLearningDatabaseHelper(Context context) {
        return new GenericAKUserLearningDatabase(context, mCurrentUserLearningDatabaseVersion);
    }

    /**
     * Inner rather than static, so it can read currentDbType. Its archive path is
     * databases/default for the default type, otherwise databases/ plus the lowercased type name,
     * for example databases/pro.
     */
    private class CustomPathSQLiteAssetHelper extends SQLiteAssetHelper {

        public CustomPathSQLiteAssetHelper(Context context, String name, String storageDirectory, SQLiteDatabase.CursorFactory factory, int version,
                                           String[] learningTables, String databaseName) {
            super(context, name, storageDirectory, factory, version,learningTables, databaseName);

            String assetPath = getDatabaseFolderPath(currentDbType);

            mArchivePath = assetPath;
        }

        private String getDatabaseFolderPath(ContestType contestType) {
            String folderPath = "databases/";

            if (contestType == ContestType.defaultContestType) {
                folderPath += "default";
            } else {
                folderPath += contestType.getName().toLowerCase(Locale.ROOT);
            }
            return folderPath;
        }
    }
}
