package com.cyvivik.feedget.learning.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvivik.feedget.learning.R;

/**
 * The learning settings kept in the default shared preferences.
 */
public class PreferencesHelper {

    private static final String PREF_LESSON_TEXT_SIZE = "com.cyvivik.feedget.learning.PREF_LESSON_TEXT_SIZE";

    /**
     * @return the lesson text size chosen by the user, else R.integer.default_text_size
     */
    public static int getLessonTextSize(Context pContext) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(pContext);
        return preferences.getInt(PREF_LESSON_TEXT_SIZE, pContext.getResources().getInteger(R.integer.default_text_size));
    }

    public static void setLessonTextSize(Context pContext, int pTextSize) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(pContext);
        preferences.edit().putInt(PREF_LESSON_TEXT_SIZE, pTextSize).apply();
    }
}
