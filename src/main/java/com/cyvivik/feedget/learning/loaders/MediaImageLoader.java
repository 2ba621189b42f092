/*
 * Loads an image from a URL into an ImageView, checking a memory cache shared by all instances
 * before starting the background task. execute shows a cached bitmap at once, or otherwise shows
 * the default resource and starts the task. doInBackground checks memory again, decodes from the
 * media cache at the view's size, and stores the result. onPostExecute fades the current image out
 * and the new one in. The view is held weakly, and each step does nothing once it has been
 * collected.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.cyvivik.feedget.learning.utils.ImageSize;

import java.lang.ref.WeakReference;

public class MediaImageLoader extends MediaLoader<Bitmap> {
    /**
     * Counted in kilobytes because sizeOf divides bytes by 1024, so 5 * 1024 allows about 5 MB of
     * bitmaps.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 5 * 1024;//kb
    /**
     * Guards creation of the static cache so that concurrent constructors build it only once.
     */
    private static final Object sLock = new Object();
    private static LruCache<String, Bitmap> sMemoryCache;

    protected final WeakReference<ImageView> mRefImageView;
    protected final int mDefaultResId;

    public MediaImageLoader(String url, ImageView imageView, Context context, int defaultResId) {
        super(url, context);
        mRefImageView = new WeakReference<ImageView>(imageView);
        mDefaultResId = defaultResId;
        initMemoryCache();
    }

    public void execute() {
        Bitmap bmp = loadMediaFromMemoryCache();
        ImageView imageView = mRefImageView.get();

        if (imageView != null) {
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
            } else {
                if (mDefaultResId != 0) {
                    imageView.setImageResource(mDefaultResId);
                }
                // The task starts only on a memory miss with a live view. A collected view means
                // no task at all.
                super.execute();
            }
        }
    }

    private void initMemoryCache() {
        synchronized (sLock) {
            if (sMemoryCache == null) {
                sMemoryCache = new LruCache<String, Bitmap>(DEFAULT_MEM_CACHE_SIZE) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // Row bytes times height gives the bitmap's size in bytes. For example, a
                        // 100x100 ARGB_8888 bitmap has 400 row bytes, or 40000 bytes, counted as
                        // 39 after integer division.
                        return value.getRowBytes() * value.getHeight() / 1024;
                    }
                };
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Memory is checked again because another loader for the same URL may have filled the
        // cache after execute ran.
        Bitmap bmp = loadMediaFromMemoryCache();
        if (bmp == null) {
            bmp = loadMediaFromCache();
            if (bmp != null) {
                putMediaToMemoryCache(bmp);
            }
        }

        return bmp;
    }


    protected Bitmap loadMediaFromMemoryCache() {
        ImageView imageView = mRefImageView.get();
        // A collected view yields null even on a cache hit, so callers treat it like a miss.
        return imageView == null ? null : sMemoryCache.get(mMediaUrl);
    }

    private void putMediaToMemoryCache(Bitmap bmp) {
        if (bmp != null) {
            sMemoryCache.put(mMediaUrl, bmp);
        }
    }

    @Override
    protected Bitmap loadMediaFromCache() {
        ImageView imageView = mRefImageView.get();
        if (imageView == null) {
            return null;
        }

        // Decoding targets the view's size, which is why the view must still exist.
        ImageSize targetImageSize = ImageSize.createImageSizeScaleTo(imageView);
        return mMediaCache.getMediaImage(mMediaUrl, targetImageSize);
    }

    @Override
    protected void onPostExecute(final Bitmap bmp) {
        if (bmp != null) {
            final ImageView imageView = mRefImageView.get();

            if (imageView != null) {
                // When getDrawingCache returns null, a 1x1 bitmap with every pixel 0 (transparent)
                // is set before the fade-out starts.
                if (imageView.getDrawingCache() == null) {
                    Bitmap defaultBmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    defaultBmp.eraseColor(0);
                    imageView.setImageBitmap(defaultBmp);
                }

                Animation fadeOut = new AlphaAnimation(1f, 0.0f);
                fadeOut.setDuration(150);

                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The view is fetched again because it may be collected during the 150 ms
                    // fade-out. The new bitmap is set while the view is fully transparent, then
                    // fades in over 150 ms.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation fadeIn = new AlphaAnimation(0.0f, 1f);
                        fadeIn.setDuration(0);
                        ImageView imageView = mRefImageView.get();
                        if (imageView != null) {
                            imageView.setImageBitmap(bmp);
                            fadeIn.setDuration(150);
                            imageView.startAnimation(fadeIn);
                        }
                    }

                });

                imageView.startAnimation(fadeOut);
            }
        }
    }
}
