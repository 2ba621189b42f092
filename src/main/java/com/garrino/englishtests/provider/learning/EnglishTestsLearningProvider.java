/*
 * Learning content provider for this app: onCreate installs the app's authority, opens the shared
 * learning database and builds the URI matcher from that authority.
 */
package com.garrino.englishtests.provider.learning;

import android.content.Context;

import com.garrino.genericak.provider.learning.GenericAKLearningDatabase;
import com.garrino.genericak.provider.learning.GenericAKLearningProvider;
import com.garrino.genericak.provider.learning.GenericAKUserLearningDatabase;

public class EnglishTestsLearningProvider extends GenericAKLearningProvider {

    private static final String TAG = EnglishTestsLearningProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        // Must run first, because buildUriMatcher below reads CONTENT_AUTHORITY, which is set
        // here.
        EnglishTestsLearningContract.initAuthority();
        Context context = getContext();
        mDatabase = GenericAKLearningDatabase.getInstance(context, 6,
                GenericAKUserLearningDatabase.DATABASE_VERSION);
        sUriMatcher = buildUriMatcher(EnglishTestsLearningContract.CONTENT_AUTHORITY);
        return true;
    }
}
