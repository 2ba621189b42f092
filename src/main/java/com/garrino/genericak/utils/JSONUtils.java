/*
 * Reads a whole asset into a UTF-8 string, falling back to an empty JSON array on any I/O failure.
 */
package com.garrino.genericak.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JSONUtils
{
    /**
     * The whole asset as UTF-8 text; "[]" when it cannot be read, so callers always get a JSON array.
     */
    public static String loadJSONFromAsset(Context context, String assetPath)
    {
        try
        {
            InputStream in = context.getAssets().open(assetPath);
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads in 4 KB chunks until read returns -1, so files of any length are handled.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, read);
                }
                // Decoding happens once at the end, so a multi-byte character split across chunks
                // stays intact.
                return out.toString("UTF-8");
            }
            finally
            {
                // The finally closes the stream even when reading fails partway.
                in.close();
            }
        }
        catch (IOException e)
        {
            // A failure to open, read or close gives "[]", never a partial text.
            return "[]";
        }
    }
}
