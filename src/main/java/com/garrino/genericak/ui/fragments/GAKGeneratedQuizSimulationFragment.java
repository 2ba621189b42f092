/*
 * Lists generated quizzes of one type inside the shared quiz recycler screen. buildBundle marks
 * the arguments as a generated quiz in category mode and stores the quiz type; onCreate reads that
 * type back, and the type then feeds both the access delegate and the cursor loader's selection.
 * Rows are inflated from item_quiz into GAKGeneratedQuizViewHolder and tinted with the inherited
 * color filter.
 */
package com.garrino.genericak.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.R;
import com.garrino.genericak.model.GAKQuiz;
import com.garrino.genericak.ui.access.GAKGeneratedQuizAccess;
import com.garrino.genericak.ui.viewHolder.GAKGeneratedQuizViewHolder;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizListCursorLoader;
import com.cyvivik.feedget.learning.ui.QuizListActivity;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;
import com.cyvivik.feedget.learning.ui.viewHolder.ViewHolderAbstract;

public class GAKGeneratedQuizSimulationFragment extends GAKQuizRecyclerFragment {

    public static final int DEFAULT_CATEGORY_ID = 0;

    public static final String TAG = GAKGeneratedQuizSimulationFragment.class.getSimpleName();

    private int mTypeGeneratedQuiz;

    /**
     * Starts from the parent's category bundle and adds the generated-quiz flag, the category list
     * mode and the quiz type under fixed extra keys.
     */
    public static Bundle buildBundle(int categoryId, int typeGeneratedQuiz) {
        Bundle args = GAKQuizRecyclerFragment.buildBundle(categoryId);

        args.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", true);
        args.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", QuizListActivity.MODE_CATEGORY);
        args.putInt("com.garrino.genericak.EXTRA_TYPE_GENERATED_QUIZ", typeGeneratedQuiz);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Bundle b = getArguments();
        if (b != null) {
            // Falls back to the MegaQuiz type value when the key is missing; with no arguments at
            // all the field keeps its default 0.
            mTypeGeneratedQuiz = b.getInt("com.garrino.genericak.EXTRA_TYPE_GENERATED_QUIZ", GAKQuiz.Type.MegaQuiz.value());
        }
        // Runs after mTypeGeneratedQuiz is set, so any override called from the superclass's
        // onCreate already sees the chosen type rather than 0.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected QuizListAccessDelegate buildQuizAccessDelegate() {
        return new GAKGeneratedQuizAccess(this, mIsGeneratedQuiz, mCategoryId, mQuizListMode, mIsCategoryWithExplanation, mLessonId, mTypeGeneratedQuiz);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        final Loader<Cursor> loader;
        switch (id) {
            // quiz list loader
            case LOADER_QUIZ_LIST_ID:
                // Only the quiz list loader is replaced, and only for generated quizzes; the
                // selection filters on type, e.g. type 3 gives generated_quiz.type=3, ordered by
                // question count and then id.
                if (mIsGeneratedQuiz) {
                    loader = new GeneratedQuizListCursorLoader(getActivity(), "generated_quiz.type=" + mTypeGeneratedQuiz, null, "generated_quiz.nb_question, generated_quiz.id ASC");
                } else {
                    loader = super.onCreateLoader(id, bundle);
                }
                break;

            default:
                loader = super.onCreateLoader(id, bundle);
                break;
        }
        return loader;
    }

    @Override
    public boolean needContentAccessManaging() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_recycler_list;
    }

    @Override
    public ViewHolderAbstract OnCreateViewHolderListener(LayoutInflater inflater, ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_quiz, parent, false);
        // The no-argument buildBundle is inherited and distinct from the static two-argument one
        // above.
        GAKGeneratedQuizViewHolder holder = new GAKGeneratedQuizViewHolder(getActivity(), view, mAdapter, buildBundle(), this);
        holder.setTintColor(mIvColorFilter);
        return holder;
    }
}
