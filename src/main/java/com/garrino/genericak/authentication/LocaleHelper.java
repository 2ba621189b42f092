/*
 * Turns a locale string such as "fr_FR" or "fr" into a Locale: from Lollipop on it is read as a
 * language tag, and before that it is split by fixed positions; null or empty input gives null.
 */
package com.garrino.genericak.authentication;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleHelper {

    public static Locale toLocale(String locale) {

        return TextUtils.isEmpty(locale) ? null :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Locale.forLanguageTag(locale.replace('_', '-')) :
                        toLocalePreLollipop(locale);
    }

    private static Locale toLocalePreLollipop(String locale) {
        Locale result = null;
        final int len = locale.length();

        // Only the 5-character "ll_CC" form and the 2-character "ll" form are understood here; any
        // other length returns null.
        if (len == 5) {
            String lang = locale.substring(0, 2);
            String country = locale.substring(3, 5);
            result = new Locale(lang, country);
        } else if (len == 2) {
            result = new Locale(locale);
        }

        return result;
    }
}
