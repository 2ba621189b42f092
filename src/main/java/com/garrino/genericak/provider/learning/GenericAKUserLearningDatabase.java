/*
 * Supplies this app's user database and replaces the user table definition so it carries a
 * progress value next to the name.
 */
package com.garrino.genericak.provider.learning;

import android.content.Context;

import com.cyvivik.feedget.learning.databases.UserLearningDatabase;

public class GenericAKUserLearningDatabase extends UserLearningDatabase {

    public static final int USER_LEARNING_DATABASE_VERSION = UserLearningDatabase.DATABASE_VERSION;

    public GenericAKUserLearningDatabase(Context context, int version) {
        super(context, version);
    }

    public GenericAKUserLearningDatabase(Context context) {
        super(context, USER_LEARNING_DATABASE_VERSION);
    }

    /**
     * Appends to and returns the caller's builder. progress is REAL, NOT NULL and defaults to 0,
     * so inserts that omit it still succeed.
     */
    @Override
    protected StringBuilder createUserTable(StringBuilder builderSQL) {
        builderSQL.append("CREATE TABLE ").append("user").append(" ( '").append("_id")
                .append("' INTEGER PRIMARY KEY NOT NULL, '")
                .append("name").append("' TEXT NOT NULL, '")
                .append("progress").append("' REAL NOT NULL DEFAULT 0")
                .append(" );");

        return builderSQL;
    }

}
