/*
 * Cursor loader for the explanation list of one category, with a fixed projection whose index
 * constants let callers read rows by position. The public constructor builds the query URI from
 * the category id, passes no selection, and sorts by category position ascending. The protected
 * constructor hands its arguments to CursorLoader unchanged, so subclasses can supply their own
 * URI.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

public class CategoryIdExplanationCursorLoader extends CursorLoader {
    public CategoryIdExplanationCursorLoader(Context context, int idCategory) {
        super(context, LearningContract.ExplanationTable.buildExplanationListUriWithCategoryId(idCategory),
                PROJ_FULL.COLS, null, null, "category.position ASC");
    }

    protected CategoryIdExplanationCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public interface PROJ_FULL {
        String[] COLS = {
                "category.id AS _id",
                "category.name",
                "category.nb_child",
                "category.parent_id",

                "category.position",
                "category.position_label",

                "category.state",
                "user_category.user_state",

                "category_media.position",
                "category_media.position_label",

                "media.id",
                "media.name",
                "media.url",
                "media.type"
        };

        /**
         * Each index equals the position of its column in COLS, for example USER_STATE is 7 for
         * user_category.user_state, so the two must be changed together.
         */
        int ID = 0;
        int NAME = 1;
        int NB_CHILD = 2;
        int PARENT_ID = 3;

        int POSITION = 4;
        int POSITION_LABEL= 5;

        int STATE = 6;
        int USER_STATE = 7;

        /**
         * Two position and position_label pairs exist: indices 4 and 5 read them from category,
         * while 8 and 9 read them from category_media.
         */
        int MEDIA_POSITION = 8;
        int MEDIA_POSITION_LABEL = 9;

        int MEDIA_ID = 10;
        int MEDIA_NAME = 11;
        int MEDIA_URL = 12;
        int MEDIA_TYPE = 13;
    }
}
