/*
 * Base AsyncTask that loads one media item off the main thread. The constructor rejects an empty
 * URL or a null context and creates a MediaCache, and the default doInBackground returns whatever
 * the subclass's loadMediaFromCache yields.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyvivik.feedget.learning.utils.MediaCache;

public abstract class MediaLoader<Result> extends AsyncTask<Void, Void, Result> {
    protected String mMediaUrl;
    protected MediaCache mMediaCache;

    public MediaLoader(String mediaUrl, Context context) {
        if (TextUtils.isEmpty(mediaUrl) || context == null) {
            throw new IllegalArgumentException("media and context cannot be null");
        }

        mMediaUrl = mediaUrl;
        mMediaCache = new MediaCache(context);
    }

    @Override
    protected Result doInBackground(Void... params) {
        return loadMediaFromCache();
    }

    protected abstract Result loadMediaFromCache();


}
