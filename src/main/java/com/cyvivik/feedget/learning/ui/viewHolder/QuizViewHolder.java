/*
 * Row holder for a quiz list that shows one title taken from a cursor row. The constructor first
 * reads two options from a Bundle under the keys below, a generated-quiz flag and a list mode, and
 * then looks up the title view. setData later uses those options to choose the cursor column to
 * display. Click handling and the header offset come from ViewHolderAbstract.
 */
package com.cyvivik.feedget.learning.ui.viewHolder;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.ui.QuizListActivity;
import com.cyvivik.feedget.learning.ui.adapter.QuizRecyclerCursorAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerViewHolder;

public class QuizViewHolder extends ViewHolderAbstract {

    /**************************************************************************
     *
     * CONSTANTES
     *
     *************************************************************************/

    public static final String BUNDLE_GENERATED_QUIZ = "com.cyvivik.feedget.learning.ui.viewHolder.BUNDLE_GENERATED_QUIZ";
    /**
     * Bundle key for the list-mode int that setData compares against QuizListActivity.MODE_LESSON.
     */
    public static final String BUNDLE_MODE_QUIZ = "com.cyvivik.feedget.learning.ui.viewHolder.BUNDLE_MODE_QUIZ";

    /**************************************************************************
     *
     * ATTRIBUTES
     *
     *************************************************************************/

    private TextView mName;
    /**
     * Read once from the bundle in the constructor and protected so subclasses can consult it.
     */
    protected boolean mIsGeneratedQuiz;
    protected int mQuizListMode;

    /**************************************************************************
     *
     * CONSTRUCTORS
     *
     *************************************************************************/

    public QuizViewHolder(View itemView, QuizRecyclerCursorAdapter adapter, Bundle bundle, IRecyclerViewHolder listener) {
        super(itemView, adapter, listener);

        // component associated to row
        setDataFromBundle(bundle);
        mName = (TextView) itemView.findViewById(R.id.row_title_tv);
    }

    /**
     * Fetch data from bundle passed in params and assign it to attributes
     *
     * @param bundle bundle containing data
     */
    protected void setDataFromBundle(Bundle bundle) {
        // The bundle must be non-null because it is dereferenced directly; missing keys fall back
        // to Bundle's defaults of false and 0.
        mIsGeneratedQuiz = bundle.getBoolean(BUNDLE_GENERATED_QUIZ);
        mQuizListMode = bundle.getInt(BUNDLE_MODE_QUIZ);
    }


    /**************************************************************************
     *
     * PUBLIC METHODS
     *
     *************************************************************************/

    /**
     * Set the data associated to this quiz row representation
     *
     * @param cursor Cursor of the associated row in the quiz cursor
     */
    @Override
    public void setData(Cursor cursor) {
        int quizColumnIndex;
        // Every branch, whether lesson mode, generated quiz or otherwise, selects column 1, so the
        // title comes from the same column in each mode.
        if (mQuizListMode == QuizListActivity.MODE_LESSON) {
            quizColumnIndex = 1;
        } else if (mIsGeneratedQuiz) {
            quizColumnIndex = 1;
        } else {
            quizColumnIndex = 1;
        }
        mName.setText(cursor.getString(quizColumnIndex));
    }

}
