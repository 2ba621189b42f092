/*
 * Points the inherited gamification contract at this app's provider: initAuthority overwrites the
 * shared static authority, base URI and vendor name, then logs them.
 */
package com.garrino.englishtests.provider.gamification;

import android.net.Uri;
import android.util.Log;

import com.garrino.genericak.provider.gamification.GenericAKGamificationContract;

public class EnglishTestsGamificationContract extends GenericAKGamificationContract {

    private static final String TAG = EnglishTestsGamificationContract.class.getSimpleName();

    public static void initAuthority(){
        CONTENT_AUTHORITY = "com.garrino.englishtests.gamification.authority";
        // This is built from the authority assigned on the line above, so these two assignments
        // must stay in this order.
        BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
        VENDOR_NAME = "/vnd.com.garrino.englishtests.gamification";

        Log.d(TAG, "CONTENT_AUTHORITY=[" + CONTENT_AUTHORITY + "]");
        Log.d(TAG, "BASE_CONTENT_URI=[" + BASE_CONTENT_URI + "]");
        Log.d(TAG, "VENDOR_NAME=[" + VENDOR_NAME + "]");
    }
}
