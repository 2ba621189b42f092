/*
 * Cursor loader for categories, queried either by parent id or by parent, level and bottom level.
 * Every form shares one projection and orders by category position ascending. The one- and
 * two-argument constructors chain to the parent-only URI form with null selection. The
 * four-argument one chains to the parent-level-mode URI. Callers can pass their own selection and
 * arguments, which go to the query together with the URI.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

public class CategoryListCursorLoader extends CursorLoader {
    public CategoryListCursorLoader(Context context) {
        // With no parent given, parent id 0 goes to the URI builder.
        this(context, 0, null, null);
    }

    public CategoryListCursorLoader(Context context, int parentId) {
        this(context, parentId, null, null);
    }

    public CategoryListCursorLoader(Context context, int parentId, String selection, String[] selectionArgs) {
        super(context, LearningContract.CategoryTable.buildCategoryUriWithParentId(parentId),
                PROJ_FULL.COLS, selection, selectionArgs, "category.position ASC");
    }

    public CategoryListCursorLoader(Context context, int parentId, int levelId,int bottomLevel) {
        this(context, parentId, levelId, bottomLevel, null, null);
    }

    public CategoryListCursorLoader(Context context,int parentId,  int levelId,int bottomLevel,String selection, String[] selectionArgs) {
        super(context, LearningContract.CategoryTable.buildCategoryUriWithParentIdLevelAndMode(parentId,levelId,bottomLevel),
                PROJ_FULL.COLS, selection, selectionArgs, "category.position ASC");
    }

    protected CategoryListCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }



    public interface PROJ_FULL {
        String[] COLS = {
                "category.id AS _id",
                "category.parent_id",
                "category.name",
                "category.description",

                "category.state",
                "user_category.user_state",
                "user_category.quiz_progress",
                "category.nb_child",

                "category.position",
                "category.position_label",
                "media.id",
                "media.name",
                "media.type",
                "media.url",

                "category.metadata"
        };

        /**
         * Indices follow COLS order, for example METADATA is 14 because category.metadata is the
         * fifteenth entry. Here NAME is 2 and PARENT_ID is 1, unlike
         * CategoryIdExplanationCursorLoader.PROJ_FULL, so constants from one projection must not
         * be used on another loader's cursor.
         */
        int ID = 0;
        int PARENT_ID = 1;
        int NAME = 2;
        int DESCRIPTION = 3;
        int STATE = 4;
        int USER_STATE = 5;
        int QUIZ_PROGRESS = 6;
        int NB_CHILD = 7;

        int POSITION = 8;
        int POSITION_LABEL= 9;

        int MEDIA_ID = 10;
        int MEDIA_NAME = 11;
        int MEDIA_TYPE = 12;
        int MEDIA_URL = 13;
        int METADATA = 14;
    }
}
