package com.cyvivik.feedget.appproduct.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.appproduct.AppProductEngine;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Resource lookups by name, case-insensitive string checks on a JSONArray, and a reversible shift
 * cipher.
 */
public class AppProductUtils {
    private static final String DRAWABLE = "drawable";
    private static final String STRING = "string";
    private static final String TAG = AppProductUtils.class.getSimpleName();
    private static final boolean DEBUG_MODE = AppProductEngine.getDebugMode();


    /**
     * getIdentifier returns 0 when nothing matches. -1 is returned only for a null context or a
     * null or empty name, so callers must treat both values as missing.
     */
    public static int getStringResId(Context context, String name) {
        if (context != null && name != null && !TextUtils.isEmpty(name))
            return context.getResources().getIdentifier(name, STRING, context.getPackageName());

        return -1;
    }

    public static int getDrawableResId(Context context, String name) {
        if (context != null && name != null && !TextUtils.isEmpty(name))
            return context.getResources().getIdentifier(name, DRAWABLE, context.getPackageName());

        return -1;
    }

    public static boolean jsonArrayContains(JSONArray jsonArray, String identifier) {
        if (jsonArray == null || identifier == null)
            return false;

        for (int i = 0; i < jsonArray.length(); i++) {
            // optString turns non-string entries into their string form, so a number entry can
            // match an identifier.
            String value = jsonArray.optString(i);
            if (value != null && value.equalsIgnoreCase(identifier))
                return true;
        }

        return false;
    }

    /**
     * Returns a new array without any entry equal to identifier ignoring case, duplicates
     * included. Non-string entries come back as strings. With a null argument, the input array is
     * returned as is.
     */
    public static JSONArray jsonArrayRemove(JSONArray jsonArray, String identifier) {
        if (jsonArray == null || identifier == null)
            return jsonArray;

        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            String value = jsonArray.optString(i);
            if (value != null && !value.equalsIgnoreCase(identifier))
                list.add(value);
        }
        return new JSONArray(list);
    }


    /**
     * Encode a string using a primitive caesar cipher. A caesar cipher shifts
     * all alphanumeric characters by 5 positions, wrapping around within
     * digits, upper-case letters and lower-case letters (for ex 'a-ray' -> 'f-wfd',
     * 9 -> 4). Non alphanumeric characters are not encoded.
     *
     * @param input Any text to encode
     * @return The encoded string, or null on failure
     */
    public static String encode(String input) {
        String plaintext = input;
        String result = null;
        try {
            result = "";
            for (int i = 0; i < plaintext.length(); i++) {
                int asciiValue = (int) plaintext.charAt(i);

                // do not encode not alpha-numeric characters
                if (!((asciiValue >= 48)
                        && ((asciiValue <= 57) || (asciiValue >= 65))
                        && ((asciiValue <= 90) || (asciiValue >= 97)) && (asciiValue <= 122))) {
                    result = result + plaintext.charAt(i);
                    continue;
                }

                int shiftedValue = 0;
                int newAsciiValue = 0;

                // encoding shifts forward by 5
                if ((asciiValue >= 48) && (asciiValue <= 57)) {
                    // Example: '7' (55) gives (55 - 48 + 5) % 10 = 2, which is '2'.
                    shiftedValue = (asciiValue - 48 + 5) % 10;
                    newAsciiValue = (new Integer(shiftedValue + 48).intValue());
                } else if ((asciiValue >= 65) && (asciiValue <= 90)) {
                    // Example: 'X' (88) gives (88 - 65 + 5) % 26 = 2, which is 'C'.
                    shiftedValue = (asciiValue - 65 + 5) % 26;
                    newAsciiValue = (new Integer(shiftedValue + 65).intValue());
                } else if ((asciiValue >= 97) || (asciiValue <= 122)) {
                    shiftedValue = (asciiValue - 97 + 5) % 26;
                    newAsciiValue = (new Integer(shiftedValue + 97).intValue());
                }

                result = result + (char) (newAsciiValue);
            }

            if (DEBUG_MODE)
                Log.e(TAG, "String to encode : " + input + " ; encoded String : " + result);

        } catch (Exception e) {
            // A null input throws on length() and ends here, so the method returns null.
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Decode a string using caesar cipher algorithm. This shifts alphanumeric
     * characters back by 5 positions. See {@link AppProductUtils#encode(String)} for more details
     *
     * @param input Any text to decode
     * @return The decoded string (should output the same input string in plain text
     * using {@link AppProductUtils#encode(String)}), or null on failure
     */
    public static String decode(String input) {
        // Inverse of encode for the three ASCII ranges: decode(encode(s)) returns s, and a null
        // input returns null.
        String ciphertext = input;
        String result = null;
        try {
            result = "";
            for (int i = 0; i < ciphertext.length(); i++) {
                int asciiValue = (int) ciphertext.charAt(i);

                // do not decode non Alpha-Numeric characters
                if (!((asciiValue >= 48)
                        && ((asciiValue <= 57) || (asciiValue >= 65))
                        && ((asciiValue <= 90) || (asciiValue >= 97)) && (asciiValue <= 122))) {
                    result = result + ciphertext.charAt(i);
                    continue;
                }

                int newAsciiValue = -1000;
                if ((asciiValue >= 48) && (asciiValue <= 57)) {
                    // Values below the range wrap to its end. Example: '2' (50) gives 57 - (5 - 2)
                    // + 1 = 55, which is '7', undoing encode's '7' -> '2'.
                    if ((asciiValue - 48 - 5) < 0) {
                        // if the shifting goes under 0, we restart from the end
                        // of the alphabet (in ASCII table) ; here alphabet of
                        // number 0123456789 is loop to end with first character
                        // 0
                        newAsciiValue = ((57 - (5 - (asciiValue - 48))) + 1);
                    } else {
                        newAsciiValue = -5 + asciiValue;
                    }
                } else if ((asciiValue >= 65) && (asciiValue <= 90)) {
                    // Example: 'C' (67) gives 90 - (5 - 2) + 1 = 88, which is 'X'.
                    if ((asciiValue - 65 - 5) < 0) {
                        // if the shifting goes under 'A' value, we restart from
                        // the end of the alphabet (in ASCII table) ; here
                        // alphabet of "ABC..Z" is loop to end with the first
                        // character 'A'
                        newAsciiValue = ((90 - (5 - (asciiValue - 65))) + 1);
                    } else {
                        newAsciiValue = -5 + asciiValue;
                    }
                } else if ((asciiValue >= 97) && (asciiValue <= 122)) {
                    if ((asciiValue - 97 - 5) < 0) {
                        // if the shifting goes under 'a' value, we restart from
                        // the end of the alphabet (in ASCII table) ; here
                        // alphabet of "abc..z" is loop to end with the first
                        // character 'a'
                        newAsciiValue = ((122 - (5 - (asciiValue - 97))) + 1);
                    } else {
                        newAsciiValue = -5 + asciiValue;
                    }
                }
                result = result + (char) (newAsciiValue);
            }

            if (DEBUG_MODE)
                Log.e(TAG, "String to decode : " + input + " ; decoded String : " + result);

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
