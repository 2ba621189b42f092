/*
 * Quiz end screen delegate that carries the quiz type. It adds that type to detail intents and
 * builds restart access bundles from a quiz id alone. Each restart bundle holds only the id under
 * EXTRA_PARAM_ID, tagged with a class id chosen from the generated flag and the type.
 */
package com.garrino.genericak.ui.access;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garrino.genericak.model.GAKQuiz;
import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.ui.access.QuizEndAccessDelegate;

public class GAKQuizEndAccesDelegate extends QuizEndAccessDelegate
{
    /**
     * Quiz type, compared with GAKQuiz.Type values; set only in the constructor.
     */
    protected int mQuizType;

    public GAKQuizEndAccesDelegate(Fragment mFragment, boolean isGeneratedQuiz, int categoryId, int quizListMode, boolean isCategoryWithExplanation, int quizType)
    {
        super(mFragment, isGeneratedQuiz, categoryId, quizListMode, isCategoryWithExplanation);
        mQuizType = quizType;
    }

    @Override
    public Intent getQuizDetailIntent(int quizId, int userQuizId, boolean isQuizPending)
    {
        Intent i = super.getQuizDetailIntent(quizId, userQuizId, isQuizPending);
        // The detail screen reads the generated quiz type from this extra.
        i.putExtra("com.garrino.genericak.EXTRA_TYPE_GENERATED_QUIZ", mQuizType);
        return i;
    }

    public ContentAccessBundleObject createContentAccessBundleRestartQuiz(int quizId)
    {
        // For generated quizzes, only MegaQuiz maps to the generated class id, and every other
        // type falls to the mini class id. For example, a Mini type with mIsGeneratedQuiz true
        // gives CLASS_ID_MINI. Non-generated quizzes always get CLASS_ID_QUIZ, whatever the type.
        boolean isMegaQuiz = mQuizType == GAKQuiz.Type.MegaQuiz.value();
        return mIsGeneratedQuiz ?
                (isMegaQuiz ? getContentAccessBundleObjectForGeneratedQuiz(quizId) :  getContentAccessBundleObjectForMiniQuiz(quizId)) :
                 getContentAccessBundleObjectForQuiz(quizId);
    }

    /**
     * The three builders differ only in class id, and none of them reads a cursor, unlike the
     * list-side access.
     */
    private ContentAccessBundleObject getContentAccessBundleObjectForMiniQuiz(int quizId)
    {
        Bundle data = new Bundle();
        data.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, quizId);
        return new ContentAccessBundleObject(GAKQuiz.CLASS_ID_MINI, data);
    }

    private ContentAccessBundleObject getContentAccessBundleObjectForQuiz(int quizId)
    {
        Bundle data = new Bundle();
        data.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, quizId);
        return new ContentAccessBundleObject(GAKQuiz.CLASS_ID_QUIZ, data);
    }

    private ContentAccessBundleObject getContentAccessBundleObjectForGeneratedQuiz(int quizId)
    {
        Bundle data = new Bundle();
        data.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, quizId);
        return new ContentAccessBundleObject(GAKQuiz.CLASS_ID_GENERATED, data);
    }
}
