package com.cyvivik.feedget.learning;

import android.content.Context;

import com.cyvivik.feedget.learning.databases.LearningDatabase;
import com.cyvivik.feedget.learning.databases.SQLiteAssetHelper;
import com.cyvivik.feedget.learning.databases.UserLearningDatabase;
import com.cyvivik.feedget.learning.provider.LearningProvider;
import com.garrino.englishtests.provider.learning.EnglishTestsLearningContract;

import org.robolectric.Robolectric;

/**
 * Small application for the tests of the lesson and quiz screens: the manifest opens them with the
 * app's genericak subclasses (pager of lessons, ads, games, contest themes), which the tests don't
 * drive yet; this one runs their learning bases with learning's own engines, and the learning
 * provider set up as the app's (EnglishTestsLearningProvider: the app's authority and MIME types,
 * the content database of the chosen contest, here TOEIC).
 */
public class LearningTestApplication extends KTLearningApplication {

    public static final String AUTHORITY = "com.garrino.englishtests.learning.authority";

    @Override
    public void onCreate() {
        // the provider first, as the system creates providers before the application's onCreate
        Robolectric.setupContentProvider(ContestLearningProvider.class, AUTHORITY);
        super.onCreate();
    }

    /** The app's learning provider on the TOEIC content set (assets/databases/toeic). */
    public static class ContestLearningProvider extends LearningProvider {
        @Override
        public boolean onCreate() {
            EnglishTestsLearningContract.initAuthority();
            mDatabase = new LearningDatabase(getContext(), 6, UserLearningDatabase.DATABASE_VERSION) {
                @Override
                protected SQLiteAssetHelper createLearningDatabaseHelper(Context context) {
                    SQLiteAssetHelper helper = new SQLiteAssetHelper(context, DATABASE_LEARNING_NAME, null, null,
                            mCurrentLearningDatabaseVersion, LEARNING_TABLES, null) {
                        {
                            mArchivePath = "databases/toeic";
                        }
                    };
                    helper.setForcedUpgradeVersion(mCurrentLearningDatabaseVersion);
                    return helper;
                }
            };
            sUriMatcher = buildUriMatcher(EnglishTestsLearningContract.CONTENT_AUTHORITY);
            return true;
        }
    }
}
