/*
 * Points the shared learning contract at this app: initAuthority overwrites the inherited static
 * authority, base content URI and vendor name, so it must run before anything builds URIs from
 * them.
 */
package com.garrino.englishtests.provider.learning;

import android.net.Uri;

import com.garrino.genericak.provider.learning.GenericAKLearningContract;

public class EnglishTestsLearningContract extends GenericAKLearningContract {

    @SuppressWarnings("unused")
    private static final String TAG = EnglishTestsLearningContract.class.getSimpleName();

    public static void initAuthority() {
        CONTENT_AUTHORITY = "com.garrino.englishtests.learning.authority";
        BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
        VENDOR_NAME = "/vnd.com.garrino.englishtests.learning";
    }
}
