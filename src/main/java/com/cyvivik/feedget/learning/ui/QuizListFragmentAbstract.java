/*
 * Base class for fragments that list quizzes. onCreate reads the list mode and the category, level
 * and lesson ids from the arguments, then builds the access delegate. onStart restarts two cursor
 * loaders and onStop destroys them. The quiz-list loader is picked by mode and sends its cursor
 * through dispatchQuizListData to displayQuizList. The explanation loader only reports whether the
 * category returned a row, and that flag is handed to the delegate. Subclasses supply the layout,
 * the view binding, the delegate, the list display and click handling. Opening a list that is not
 * generated also broadcasts an open-category event.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.loaders.CategoryIdExplanationCursorLoader;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizLevelListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizListFromLessonCursorLoader;
import com.cyvivik.feedget.learning.receivers.ProgressReceiver;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;
import com.cyvivik.feedget.learning.utils.Utils;

/**
 * A fragment representing a list of quizzes.
 */
public abstract class QuizListFragmentAbstract<QLAD extends QuizListAccessDelegate> extends GenericFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    public static final String EXTRA_LEVEL_ID = "com.cyvivik.feedget.learning.EXTRA_LEVEL_ID";
    public static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    public static final String EXTRA_QUIZ_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE";
    public static final String TAG = QuizListFragmentAbstract.class.getSimpleName();

    /**
     * onCreateLoader, onLoadFinished and onLoaderReset all branch on these two ids, so the two
     * values must differ.
     */
    public static final int LOADER_QUIZ_LIST_ID = 1306141317;
    protected static final int LOADER_CATEGORY_ID_EXPLANATION = 1504231455;

    /**
     * These starting values stay only when the fragment has no arguments. Otherwise onCreate
     * replaces each id with -1 if its key is missing.
     */
    protected int mCategoryId = 0;
    protected int mLevelId = -1;
    protected int mLessonId = 0;
    protected boolean mIsGeneratedQuiz = false;
    /**
     * This stays false until the explanation loader finishes, and it returns to false when that
     * loader resets.
     */
    protected boolean mIsCategoryWithExplanation;
    protected int mQuizListMode = -1;

    /**
     * The delegate is built in onCreate after the arguments are read, so buildQuizAccessDelegate
     * can use the id fields. It is null before that point.
     */
    protected QLAD mQuizAccessDelegate;

    protected abstract QLAD buildQuizAccessDelegate();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuizListFragmentAbstract() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read content id from arguments
        Bundle args = getArguments();
        if (args != null) {
            // A missing mode key falls back to MODE_CATEGORY, so the category loader is used.
            mQuizListMode = args.getInt(EXTRA_QUIZ_LIST_MODE, QuizListActivity.MODE_CATEGORY);
            mCategoryId = args.getInt(EXTRA_CATEGORY_ID, -1);
            mLevelId = args.getInt(EXTRA_LEVEL_ID, -1);
            mLessonId = args.getInt(EXTRA_LESSON_ID, -1);
            mIsGeneratedQuiz = args.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
        }

        // Init the delegate
        mQuizAccessDelegate = buildQuizAccessDelegate();
        // The delegate gets the saved state so it can restore what it wrote in
        // onSaveInstanceState.
        mQuizAccessDelegate.onCreate(savedInstanceState);
    }

    /* QUIZ_LIST LAYOUT */

    protected abstract int getContentLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentLayoutId(), container, false);
        bindView(view);
        return view;
    }

    protected abstract void bindView(View view);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Generated quiz lists never broadcast an open-category event.
        if (!mIsGeneratedQuiz) {
            sendOpenCategoryEvent();
        }
    }

    protected void sendOpenCategoryEvent() {
        // -1 means the arguments held no category id, so no event is sent.
        if (mCategoryId != -1) {
            // The event carries the category id and the current time in milliseconds.
            Intent openCategoryEvent = ProgressReceiver.getOpenCategoryEvent(mCategoryId, System.currentTimeMillis());
            getActivity().sendBroadcast(openCategoryEvent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Restarting here, and destroying the loaders in onStop, reloads both cursors each time
        // the fragment starts again.
        refreshUI();
    }

    protected void refreshUI() {

        // The bundle is null because onCreateLoader reads the mode and ids from the fields.
        Utils.restartLoaderInFragment(QuizListFragmentAbstract.this, LOADER_QUIZ_LIST_ID, null, this);

        Bundle bundle = new Bundle();
        // The explanation loader takes its category id from this bundle rather than from the
        // field.
        bundle.putInt(EXTRA_CATEGORY_ID, mCategoryId);
        Utils.restartLoaderInFragment(this, LOADER_CATEGORY_ID_EXPLANATION, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        CursorLoader loader = null;

        switch (id) {
            case LOADER_QUIZ_LIST_ID:
                // The refreshing state is turned off again in onLoadFinished or onLoaderReset.
                setActivityRefreshingState(true);

                // mode 3: by level, mode 2: by lesson
                if(mQuizListMode == QuizListActivity.MODE_LEVEL)
                    loader = new QuizLevelListCursorLoader(getActivity(), mLevelId);
                else if(mQuizListMode == QuizListActivity.MODE_LESSON)
                    loader = new QuizListFromLessonCursorLoader(getActivity(), mLessonId, mLevelId);
                else if (!mIsGeneratedQuiz)
                    loader = new QuizListCursorLoader(getActivity(), mCategoryId, mLevelId);
                else
                    loader = new GeneratedQuizListCursorLoader(getActivity());

                break;

            case LOADER_CATEGORY_ID_EXPLANATION:
                // refreshUI always supplies this bundle with the category id.
                int categoryId = bundle.getInt(EXTRA_CATEGORY_ID);
                loader = new CategoryIdExplanationCursorLoader(getActivity(), categoryId);
                break;
        }

        // An unknown id returns null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case LOADER_QUIZ_LIST_ID:
                setActivityRefreshingState(false);

                // A null or empty cursor is not dispatched, so the list keeps whatever it showed
                // before.
                if (cursor != null && cursor.moveToFirst())
                    dispatchQuizListData(cursor);

                break;

            case LOADER_CATEGORY_ID_EXPLANATION:
                // The flag is true when the category loader returned at least one row.
                mIsCategoryWithExplanation = cursor != null && cursor.moveToFirst();
                mQuizAccessDelegate.setIsCategoryWithExplanation(mIsCategoryWithExplanation);
                break;
        }
    }

    /**
     * This is a hook that subclasses can override to handle the cursor before it is displayed.
     */
    protected void dispatchQuizListData(Cursor cursor) {
        displayQuizList(cursor);
    }

    protected abstract void displayQuizList(Cursor cursor);

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_QUIZ_LIST_ID:
                setActivityRefreshingState(false);

                // Passing null lets the display drop the cursor the loader is releasing.
                displayQuizList(null);

                break;
            case LOADER_CATEGORY_ID_EXPLANATION:
                mIsCategoryWithExplanation = false;
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Simply pass on to the delegate
        mQuizAccessDelegate.onSaveInstanceState(outState);

        // The delegate writes its state before the superclass saves the fragment.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Destroying the loaders here pairs with the restart in onStart.
        dispatchDestroyLoader();
        super.onStop();
    }

    protected void dispatchDestroyLoader() {
        Utils.destroyFragmentLoader(this, LOADER_QUIZ_LIST_ID);
        Utils.destroyFragmentLoader(this, LOADER_CATEGORY_ID_EXPLANATION);
    }

    /**
     * The cursor is positioned on the clicked row, and id is that row's item id.
     */
    protected abstract void onQuizItemClicked(Cursor cursor, int id);
}
