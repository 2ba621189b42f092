/*
 * Builds a user database file by hand with older user_question and user_sub_question tables and
 * stamps it with DATABASE_VERSION_1_1. It then opens the file through UserLearningDatabase so the
 * helper's upgrade runs, and checks both the resulting version and that columns added later can be
 * selected.
 */
package com.cyvivik.feedget.learning.databases;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserLearningDatabaseTest {

    /** A user database of version 2 gets every later column, the question page's user_input_answer included. */
    @Test
    public void upgradeFromVersion2AddsEveryLaterColumn() {
        Context context = RuntimeEnvironment.getApplication();
        // The path matches the one the helper uses, DATABASE_NAME plus ".db", so the helper opens
        // this file instead of creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(UserLearningDatabase.DATABASE_NAME + ".db"), null);
        old.execSQL("CREATE TABLE user_question (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, current_mark REAL,"
                + " user_quiz_fk_id INTEGER, question_fk_id INTEGER NOT NULL, user_fk_id INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE user_sub_question (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " sub_question_fk_id INTEGER NOT NULL, user_quiz_fk_id INTEGER NOT NULL, is_validated INTEGER DEFAULT 0,"
                + " nb_neutral_answer INTEGER, nb_right_answer INTEGER, nb_wrong_answer INTEGER, user_fk_id INTEGER NOT NULL)");
        // The stored version is what the helper compares with DATABASE_VERSION to choose its
        // upgrade steps, so it must be set before the file is closed.
        old.setVersion(UserLearningDatabase.DATABASE_VERSION_1_1);
        old.close();

        // getWritableDatabase runs the upgrade, which is expected to end at DATABASE_VERSION_1_3.
        SQLiteDatabase db = new UserLearningDatabase(context, UserLearningDatabase.DATABASE_VERSION).getWritableDatabase();
        assertEquals(UserLearningDatabase.DATABASE_VERSION_1_3, db.getVersion());
        db.close();
        // The file is reopened outside the helper, so the query below sees the schema as it was
        // written to disk.
        db = SQLiteDatabase.openDatabase(context.getDatabasePath(UserLearningDatabase.DATABASE_NAME + ".db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // rawQuery fails to compile if either column is missing; the tables have no rows, so the
        // test counts columns rather than rows.
        Cursor c = db.rawQuery("SELECT user_question.elapsed_time, user_sub_question.user_input_answer"
                + " FROM user_question, user_sub_question", null);
        assertEquals(2, c.getColumnCount());
        c.close();
        db.close();
    }
}
