/*
 * Builds quiz detail intents and activation bundles from cursor rows with fixed column positions:
 * quiz id at 0, start time at 4, end time at 5 and user quiz id at 10. The constructor fixes the
 * generated flag, category, list mode and explanation flag, and every intent built later reads
 * these fields to choose between the generated and regular IntentUtils builders. A row is pending
 * when it has a user quiz id and no end time; its intent then carries that user quiz id, and
 * otherwise a fresh-quiz intent is made. The subclass changes only the column positions.
 */
package com.cyvivik.feedget.learning.ui.access;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;

import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizListCursorLoader;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.utils.IntentUtils;

public class QuizEndAccessDelegate extends QuizAccessAbstractDelegate{

    protected boolean mIsGeneratedQuiz;
    protected int mCategoryId;
    protected int mQuizListMode;
    protected boolean mIsCategoryWithExplanation;

    public QuizEndAccessDelegate(Fragment f, boolean isGeneratedQuiz, int categoryId, int quizListMode, boolean isCategoryWithExplanation) {
        super(f);
        mIsGeneratedQuiz = isGeneratedQuiz;
        mCategoryId = categoryId;
        mQuizListMode = quizListMode;
        mIsCategoryWithExplanation = isCategoryWithExplanation;
    }

    @Override
    protected Intent getNewQuizDetailIntent(Cursor c) {
        int quizId = c.getInt(getQuizIdIndex());
        return getQuizDetailIntent(quizId, -1, false);
    }

    /**
     * See {@link QuizAccessAbstractDelegate#getQuizDetailIntent(Cursor, int)}.
     */
    @Override
    public Intent getQuizDetailIntent(int quizId, int userQuizId, boolean isQuizPending) {
        // For a non-pending quiz the userQuizId argument is ignored.
        if (!isQuizPending){
            return getIntentForNewQuiz(quizId);
        }else{
            return getIntentForPendingQuiz(quizId, userQuizId);
        }
    }

    @Override
    public ContentAccessBundleObject createContentAccessBundleObjectForQuiz(Cursor c) {
        return mIsGeneratedQuiz ? getContentAccessBundleObjectForGeneratedQuiz(c) : getContentAccessBundleObjectForQuiz(c);
    }

    /**
     * The category's explanation flag, once its loader has answered.
     */
    public void setIsCategoryWithExplanation(boolean isCategoryWithExplanation) {
        // Only intents built after this call see the new flag; intents already prepared by the
        // base class keep the old value.
        mIsCategoryWithExplanation = isCategoryWithExplanation;
    }

    public Intent getIntentForNewQuiz(int quizId){
        return !mIsGeneratedQuiz ?
                IntentUtils.getQuizDetailIntent(mCategoryId, quizId, mQuizListMode, mIsCategoryWithExplanation) :
                IntentUtils.getGeneratedQuizDetailIntent(mCategoryId, quizId, mIsCategoryWithExplanation);
    }

    private Intent getIntentForPendingQuiz(int quizId, int userQuizId) {
        return !mIsGeneratedQuiz ?
                IntentUtils.getQuizDetailIntent(mCategoryId, quizId, userQuizId, mQuizListMode, mIsCategoryWithExplanation) :
                IntentUtils.getGeneratedQuizDetailIntent(mCategoryId, quizId, userQuizId, mIsCategoryWithExplanation);
    }

    /** Data **/

    // Cursor column indexes, the same for regular and generated quizzes
    protected int getQuizIdIndex(){
        return 0;
    }

    @Override
    protected Intent getQuizDetailIntent(Cursor c, int id) {
        int indexUserQuizId = getUserQuizIdIndex();

        // The user quiz id is read even for rows that are not pending, but it is used only when
        // isQuizPending returns true.
        int userQuizId = c.getInt(indexUserQuizId);
        boolean isQuizPending = isQuizPending(c);

        // The quiz id comes from the caller's id argument, not from the cursor's quiz id column.
        return getQuizDetailIntent(id, userQuizId, isQuizPending);
    }

    public boolean isQuizPending(Cursor c) {
        // Example: end time null and user quiz id 7 gives true. Any end time present, or a null
        // user quiz id, gives false.
        return !c.isNull(getEndTimeIndex()) || c.isNull(getUserQuizIdIndex()) ? false : true;
    }

    protected int getEndTimeIndex() {
        return 5;
    }

    protected int getUserQuizIdIndex() {
        return 10;
    }

    @Override
    protected boolean isQuizStartedAndNotFinished(Cursor quizCursor) {
        boolean result = false;
        // A null cursor counts as not started, so no restart intent is prepared.
        if (quizCursor != null){
            int endTimeIndex = getEndTimeIndex();
            int startTimeIndex = getStartTimeIndex();

            // Times count only when strictly positive. For example, start 1000 and end 0 gives
            // true, meaning restart or continue is offered. Start and end both positive gives
            // false.
            long data = quizCursor.getLong(startTimeIndex);
            boolean hasStarted = data > 0l;
            data = quizCursor.getLong(endTimeIndex);
            boolean hasEnded = data > 0l;
            result = !hasStarted ? false : !hasEnded ? true : false;
        }
        return result;
    }

    protected int getStartTimeIndex() {
        return 4;
    }

    /** Activation for This mode **/

    public ContentAccessBundleObject getContentAccessBundleObjectForQuiz(Cursor c) {
        // Regular quizzes take their activation bundle from QuizListCursorLoader with
        // CLASS_ID_QUIZ. createContentAccessBundleObjectForQuiz picks this method or the generated
        // one from mIsGeneratedQuiz.
        return new ContentAccessBundleObject(Quiz.CLASS_ID_QUIZ,
                QuizListCursorLoader.getContentAccesBundleFromCursor(Quiz.CLASS_ID_QUIZ, c));
    }

    public ContentAccessBundleObject getContentAccessBundleObjectForGeneratedQuiz(Cursor c) {
        return new ContentAccessBundleObject(Quiz.CLASS_ID_GENERATED,
                GeneratedQuizListCursorLoader.getContentAccesBundleFromCursor(Quiz.CLASS_ID_GENERATED, c));
    }

}
