/*
 * Lists quizzes in a ListView through a QuizListCursorAdapter and opens the tapped quiz through a
 * QuizListAccessDelegate. The fields mIsGeneratedQuiz, mCategoryId, mLessonId and mQuizListMode
 * are inherited from QuizListFragmentAbstract, and the same values go to both the adapter and the
 * delegate. displayQuizList swaps each loaded cursor into the adapter. A tap prepares the quiz
 * intent in the delegate, then launches it directly or after a content access request, depending
 * on needContentAccessManaging.
 */
package com.cyvivik.feedget.learning.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;
import com.cyvivik.feedget.learning.ui.adapter.QuizListCursorAdapter;

/**
 * Show a list of quizzes by category, lesson or level
 */
public class QuizListFragment extends QuizListFragmentAbstract<QuizListAccessDelegate> implements AdapterView.OnItemClickListener {

    public static final String TAG = QuizListFragment.class.getSimpleName();

    protected ListView mListView;
    protected QuizListCursorAdapter mAdapter;

    public static QuizListFragment newInstance(boolean isGeneratedQuiz, int categoryId) {
        // Category-mode shortcut; the lesson and level ids are set to -1.
        return newInstance(isGeneratedQuiz, categoryId, -1, -1, QuizListActivity.MODE_CATEGORY);
    }

    public static QuizListFragment newInstance(boolean isGeneratedQuiz, int categoryId, int lessonId, int levelId, int mode) {
        QuizListFragment frag = new QuizListFragment();
        Bundle args = new Bundle();
        // These literal keys are the same strings as the extra keys in QuizEndFragment and
        // QuizListActivity.
        args.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
        args.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", mode);
        args.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        args.putInt("com.cyvivik.feedget.learning.EXTRA_LESSON_ID", lessonId);
        args.putInt("com.cyvivik.feedget.learning.EXTRA_LEVEL_ID", levelId);
        frag.setArguments(args);
        return frag;
    }

    public QuizListFragment() {
        // Required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected QuizListAccessDelegate buildQuizAccessDelegate() {
        // The delegate receives these values as they stand when it is built; later field changes
        // do not reach it.
        return new QuizListAccessDelegate(this, mIsGeneratedQuiz, mCategoryId, mQuizListMode, mIsCategoryWithExplanation, mLessonId);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_quiz_list;
    }

    @Override
    protected void bindView(View view) {
        mListView = (ListView) view.findViewById(R.id.listview);
        // Unlike the end screen, the list view is required: a layout without R.id.listview throws
        // NullPointerException here.
        mListView.setOnItemClickListener(this);
        mAdapter = buildAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void displayQuizList(Cursor cursor) {
        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);
        }
        if (mAdapter != null) {
            // swapCursor hands back the old cursor without closing it, which leaves closing to the
            // loader that owns it.
            mAdapter.swapCursor(cursor);
        }
    }

    protected QuizListCursorAdapter buildAdapter() {
        return new QuizListCursorAdapter(getActivity(), mIsGeneratedQuiz, mQuizListMode);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // The item is cast to Cursor, meaning the adapter's cursor, so the delegate reads the
            // tapped row.
            Object item = mAdapter.getItem(position);
            if (item != null) {
                Cursor cursor = (Cursor) item;

                // The adapter row id serves as the quiz id; the cast to int keeps only the low 32
                // bits of the long.
                int quizId = (int) id;

                onQuizItemClicked(cursor, quizId);
            }
        }
    }

    @Override
    protected void onQuizItemClicked(Cursor c, int quizId) {
        // Same order as in QuizEndFragment.displayNextQuiz: the delegate prepares the intent, then
        // it is launched directly or after content access.
        mQuizAccessDelegate.prepareIntentRestartOrContinue(c, quizId);
        if (!needContentAccessManaging()) {
            accessItemClick();
        } else {
            ContentAccessBundleObject contentObject = createContentAccessBundleObjectForQuiz(c);
            requestContentAccess(contentObject);
        }
    }


    @Override
    protected void accessItemClick() {
        mQuizAccessDelegate.accessItemClick();
    }

    protected ContentAccessBundleObject createContentAccessBundleObjectForQuiz(Cursor cursor) {
        // Generated and regular quizzes each have their own content access builder in the
        // delegate.
        return mIsGeneratedQuiz
                ? mQuizAccessDelegate.getContentAccessBundleObjectForGeneratedQuiz(cursor)
                : mQuizAccessDelegate.getContentAccessBundleObjectForQuiz(cursor);
    }


    /**
     * Returns null until bindView has run.
     */
    public QuizListCursorAdapter getAdapter() {
        return mAdapter;
    }
}
