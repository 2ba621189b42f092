/*
 * Loads one media row by id through the learning provider, with no selection and no order.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Loads one media: id 0, name 1, type 2, url 3.
 */
public class MediaCursorLoader extends CursorLoader {

    public MediaCursorLoader(Context context, int mediaId) {
        super(context, LearningContract.MediaTable.buildMediaUriWithId(mediaId), PROJ.COLS, null, null, null);
    }

    public interface PROJ {
        /**
         * The _id alias gives the cursor the column name that CursorAdapter requires.
         */
        String[] COLS = {"media.id AS _id", "media.name", "media.type", "media.url"};
    }
}
