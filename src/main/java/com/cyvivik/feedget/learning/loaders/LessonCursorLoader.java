/*
 * Loads a single Lesson object by id through ObjectCursorLoader. It passes Lesson.FACTORY along
 * with a lesson URI built from the id, the PROJ_FULL columns, no selection, and ordering by
 * lesson_media.position ascending.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;

import com.cyvivik.feedget.learning.model.Lesson;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class LessonCursorLoader extends ObjectCursorLoader<Lesson> {
    public LessonCursorLoader(Context context, int idLesson) {
        super(context, LearningContract.LessonTable.buildLessonUriWithId(idLesson), PROJ_FULL.COLS, null, null, "lesson_media.position ASC", Lesson.FACTORY);
    }

    public interface PROJ_FULL {
        String[] COLS = {
            "lesson.id AS _id",
            "lesson.title",
            "lesson.last_modified_timestamp",
            "lesson.level",
            "user_lesson.is_read",
            "lesson.position",
            "lesson.position_label",
            "lesson.category_fk_id",
            "lesson_media.position",
            "lesson_media.position_label",
            "media.id",
            "media.name",
            "media.url",
            "media.type",
            "lesson_quiz.count_lesson_quiz",
            "lesson.metadata"
        };

        /**
         * Indices follow COLS. The media position columns at 8 and 9 do not appear in
         * LessonListCursorLoader.PROJ_LIST, so from index 8 on the two projections disagree. For
         * example, MEDIA_TYPE is 13 here but 10 there.
         */
        int ID = 0;
        int TITLE = 1;
        int LAST_MODIFIED_TIMESTAMP = 2;
        int LEVEL = 3;
        int IS_READ = 4;
        int POSITION = 5;
        int POSITION_LABEL = 6;
        int CATEGORY_ID = 7;
        int MEDIA_POSITION = 8;
        int MEDIA_POSITION_LABEL = 9;
        int MEDIA_ID = 10;
        int MEDIA_NAME = 11;
        int MEDIA_URL = 12;
        int MEDIA_TYPE = 13;
        int COUNT_LINKED_QUIZ = 14;
        int METADATA = 15;
    }
}
