package com.cyvivik.feedget.gamification.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the gamification library itself. It holds no table of its own yet: the trophies
 * live in the app's trophy database.
 */
public class GamificationDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "gamification.db";
    public static int DATABASE_VERSION = 1;

    public GamificationDatabase(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
