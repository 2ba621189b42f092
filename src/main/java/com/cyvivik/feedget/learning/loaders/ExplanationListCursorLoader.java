/*
 * Loads explanations as model objects rather than a raw cursor. The superclass receives the query
 * together with Explanation.FACTORY_LIST. The two static factories differ only in which URI they
 * build from the given id, question or sub-question. Both go through the single public
 * constructor, which fixes the projection, a null selection, and ordering by explanation position.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.net.Uri;

import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class ExplanationListCursorLoader extends ObjectListCursorLoader<Explanation> {
    public static ExplanationListCursorLoader makeFromQuestionId(Context context, int idQuestion){
        ExplanationListCursorLoader loader = new ExplanationListCursorLoader(
            context,
            LearningContract.ExplanationTable.buildExplanationListUriWithQuestionId(idQuestion))
        ;
        return loader;
    }

    public static ExplanationListCursorLoader makeFromSubQuestionId(Context context, int idSubQuestion){
        ExplanationListCursorLoader loader = new ExplanationListCursorLoader(
            context,
            LearningContract.ExplanationTable.buildExplanationListUriWithSubQuestionId(idSubQuestion))
        ;
        return loader;
    }

    public ExplanationListCursorLoader(Context context, Uri uri) {
        // No direction is given, so ordering by explanation.position uses SQL's default ascending
        // order.
        super(context, uri, PROJ_FULL.COLS, null, null, "explanation.position", Explanation.FACTORY_LIST);
    }

    public interface PROJ_FULL {
        String[] COLS = {
            "explanation.id AS _id",
            "explanation.sub_question_fk_id",
            "explanation.position",
            "explanation.position_label",

            "explanation_media.position",
            "explanation_media.position_label",

            "explanation.content",
            "explanation.content_type",

            "media.id",
            "media.name",
            "media.url",
            "media.type"
        };

        /**
         * Indices match positions in COLS. TYPE at 7 reads explanation.content_type, while
         * MEDIA_TYPE at 11 reads the media's own type.
         */
        int ID = 0;
        int SUB_QUESTION_FK_ID = 1;

        int POSITION = 2;
        int POSITION_LABEL= 3;

        int MEDIA_POSITION = 4;
        int MEDIA_POSITION_LABEL = 5;

        int CONTENT = 6;
        int TYPE = 7;

        int MEDIA_ID = 8;
        int MEDIA_NAME = 9;
        int MEDIA_URL = 10;
        int MEDIA_TYPE = 11;
    }
}
