/*
 * Adds a generated-quiz type to the quiz list access delegate. The type is stored once in the
 * constructor. It is then attached as an extra to every quiz detail intent, and it picks the
 * content class id when a cursor row is turned into an access bundle.
 */
package com.garrino.genericak.ui.access;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;

import com.garrino.genericak.loaders.GAKGeneratedQuizListCursorLoader;
import com.garrino.genericak.model.GAKQuiz;
import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;

public class GAKGeneratedQuizAccess extends QuizListAccessDelegate
{
    /**
     * Compared against GAKQuiz.Type values and never reassigned after construction.
     */
    protected int mTypeGeneratedQuiz;

    public GAKGeneratedQuizAccess(Fragment fragment, boolean isGeneratedQuiz, int categoryId, int quizListMode, boolean isCategoryWithExplanation, int lessonId, int typeGeneratedQuiz)
    {
        super(fragment, isGeneratedQuiz, categoryId, quizListMode, isCategoryWithExplanation, lessonId);
        mTypeGeneratedQuiz = typeGeneratedQuiz;
    }

    @Override
    public Intent getQuizDetailIntent(int quizId, int userQuizId, boolean isQuizPending)
    {
        Intent i = super.getQuizDetailIntent(quizId, userQuizId, isQuizPending);
        // Uses the same extra key as the quiz end delegate, so the detail screen gets the type
        // from either entry point.
        i.putExtra("com.garrino.genericak.EXTRA_TYPE_GENERATED_QUIZ", mTypeGeneratedQuiz);
        return i;
    }

    @Override
    public ContentAccessBundleObject createContentAccessBundleObjectForQuiz(Cursor cur)
    {
        // Generated quizzes use the mini quiz access class when the type is Mini.
        boolean isMiniQuiz = mTypeGeneratedQuiz == GAKQuiz.Type.Mini.value();
        // When the inherited mIsGeneratedQuiz flag is false, the type is ignored and the plain
        // quiz bundle is used.
        return mIsGeneratedQuiz ?
                (isMiniQuiz ? getContentAccessBundleObjectForMiniQuiz(cur) : getContentAccessBundleObjectForGeneratedQuiz(cur)) :
                 getContentAccessBundleObjectForQuiz(cur);
    }

    protected static ContentAccessBundleObject getContentAccessBundleObjectForMiniQuiz(Cursor cur)
    {
        // The bundle payload is built from the current cursor row by the loader helper and tagged
        // with the mini class id.
        return new ContentAccessBundleObject(GAKQuiz.CLASS_ID_MINI, GAKGeneratedQuizListCursorLoader.getContentAccesBundleFromCursor(GAKQuiz.CLASS_ID_MINI, cur));
    }
}
