package com.cyvivik.feedget.gamification.provider;

import android.net.Uri;

/**
 * Gamification contract between client and database. Subclasses set their own authority (see
 * their initAuthority()) before any table uri is built from these values.
 */
public class GamificationContract {

    public static String CONTENT_AUTHORITY = "com.cyvivik.feedget.gamification.authority";
    protected static Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    protected static String VENDOR_NAME = "/vnd.cyvivik.feedget.gamification";
}
