/*
 * Sets up the app's gamification content provider. onCreate first points the contract at this
 * app's authority, then opens a GamificationDatabase and this app's trophy database, and finally
 * builds the URI matcher for that authority.
 */
package com.garrino.englishtests.provider.gamification;

import android.content.Context;
import android.util.Log;

import com.garrino.genericak.provider.gamification.GenericAKGamificationProvider;
import com.cyvivik.feedget.gamification.provider.GamificationDatabase;

public class EnglishTestsGamificationProvider extends GenericAKGamificationProvider {

    private static final String TAG = EnglishTestsGamificationProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        Log.i(TAG, "onCreate()");

        // This must run before buildUriMatcher below, which reads CONTENT_AUTHORITY set here.
        EnglishTestsGamificationContract.initAuthority();

        Context context = getContext();
        mDatabase = new GamificationDatabase(context, GamificationDatabase.DATABASE_VERSION);
        mTrophyDatabase = new EnglishTestsGamificationDatabase(context, EnglishTestsGamificationDatabase.DATABASE_VERSION);

        sUriMatcher = buildUriMatcher(EnglishTestsGamificationContract.CONTENT_AUTHORITY);
        return true;
    }
}
