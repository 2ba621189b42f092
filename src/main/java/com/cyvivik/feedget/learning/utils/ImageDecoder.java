/*
 * Opens the URL twice: the first pass decodes only the bounds, then the largest power-of-two
 * sample size keeping both sides at or above the target is chosen for the real decode.
 */
package com.cyvivik.feedget.learning.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Decodes an image subsampled to about the target size, to spare memory.
 */
public class ImageDecoder {

    public static Bitmap decodeFile(URL imageUrl, ImageSize targetSize) throws IOException {
        // first pass: the image bounds only
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = imageUrl.openStream();
        try {
            BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }

        int sampleSize = 1;
        // A null or non-positive target leaves sampleSize at 1, so the image decodes at full size.
        if (targetSize != null && targetSize.getWidth() > 0 && targetSize.getHeight() > 0) {
            // Example: a 4000x3000 image with a 900x700 target gives 2 (2000x1500), then 4
            // (1000x750); 8 would give 500x375, so it stops at 4.
            while (options.outWidth / (sampleSize * 2) >= targetSize.getWidth()
                    && options.outHeight / (sampleSize * 2) >= targetSize.getHeight()) {
                sampleSize *= 2;
            }
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        is = imageUrl.openStream();
        try {
            return BitmapFactory.decodeStream(is, null, decodeOptions);
        } finally {
            is.close();
        }
    }
}
