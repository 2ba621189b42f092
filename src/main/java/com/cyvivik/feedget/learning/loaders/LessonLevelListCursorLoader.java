/*
 * Lists the lessons of one level, reusing LessonListCursorLoader's default projection and
 * ascending lesson.position order with a level-based URI. The public constructors chain down to
 * the protected one, which passes the URI to the parent's protected constructor, so the parent's
 * category-based URI is never built.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.net.Uri;

import com.cyvivik.feedget.learning.provider.LearningContract;

public class LessonLevelListCursorLoader extends LessonListCursorLoader {
    public LessonLevelListCursorLoader(Context context,int levelId) {
        this(context,levelId,LessonListCursorLoader.PROJ_LIST.COLS, null,null);
    }

    public LessonLevelListCursorLoader(Context context,int levelId,String[] projection ) {
        this(context,levelId,projection,null,null);
    }

    public LessonLevelListCursorLoader(Context context,int levelId,String[] projection,String selection,String[] selectionArgs) {
        this(context, LearningContract.LessonTable.buildLessonListUriWithLevelId(levelId), projection, selection, selectionArgs, "lesson.position ASC");
    }

    protected LessonLevelListCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
