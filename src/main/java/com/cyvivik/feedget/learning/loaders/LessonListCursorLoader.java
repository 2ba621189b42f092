/*
 * Cursor loader for the lessons of a category, optionally narrowed by level, with ascending
 * lesson.position order. Every public constructor chains to the six-argument one and fills in
 * PROJ_LIST.COLS when no projection is given, plus a null selection. That constructor builds the
 * URI from category and level and hands it to the protected constructor, which subclasses also
 * call directly with their own URI.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

public class LessonListCursorLoader extends CursorLoader {
    public LessonListCursorLoader(Context context, int categoryId) {
        // Constructors without a level pass -1 to the URI builder.
        this(context, categoryId,-1, PROJ_LIST.COLS, null, null);
    }

    public LessonListCursorLoader(Context context, int categoryId,String[] projection) {
        this(context, categoryId,-1, projection, null, null);
    }

    public LessonListCursorLoader(Context context, int categoryId,int levelId) {
        this(context, categoryId,levelId, PROJ_LIST.COLS, null, null);
    }
    public LessonListCursorLoader(Context context, int categoryId,int levelId,String[] projection) {
        this(context, categoryId,levelId, projection, null, null);
    }
    public LessonListCursorLoader(Context context, int categoryId,int levelId,String[] projection,String selection,String[] selectionArgs) {
        this(context, LearningContract.LessonTable.buildLessonListUriWithCategoryId(categoryId,levelId), projection, selection, selectionArgs, "lesson.position ASC");
    }

    protected LessonListCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }


    public interface PROJ_LIST {
        String[] COLS = {
            "lesson.id AS _id",
            "lesson.title",
            "lesson.last_modified_timestamp",
            "lesson.level",
            "user_lesson.is_read",
            "lesson.position",
            "lesson.position_label",
            "lesson.category_fk_id",
            "media.id",
            "media.name",
            "media.type",
            "media.url",
            "lesson.metadata"
        };

        /**
         * These indices only fit a cursor whose columns come in COLS order. TITLE is 1 only
         * because lesson.title is second in COLS, so a caller passing its own projection must read
         * it by its own positions.
         */
        int ID = 0;
        int TITLE = 1;
        int LAST_MODIFIED_TIMESTAMP = 2;
        int LEVEL = 3;
        int IS_READ = 4;
        int POSITION = 5;
        int POSITION_LABEL = 6;
        int CATEGORY_ID = 7;
        int MEDIA_ID = 8;
        int MEDIA_NAME = 9;
        int MEDIA_TYPE = 10;
        int MEDIA_URL = 11;
        int METADATA = 12;
    }
}
