/*
 * Shows the question summaries of one quiz and opens a detail screen for a tapped question.
 * newInstance packs the category, quiz and user-quiz ids, the list mode and the generated flag
 * into the argument bundle, which onCreate copies into fields; the lesson id arrives separately
 * through setLessonId. onStart restarts a loader that builds a QuestionSummaryListCursorLoader
 * from those fields and hands its question list to the adapter, and onStop destroys it, so the
 * list is reloaded each time the fragment starts. A tap maps the position to a Question and starts
 * the detail activity with a quiz URI and the same ids as extras.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AbsListView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.QuestionSummaryListCursorLoader;
import com.cyvivik.feedget.learning.model.ObjectListCursor;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.ui.adapter.QuestionSummaryListCursorAdapter;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.List;

public class QuizSummaryOverviewFragment extends GenericFragment implements AdapterView.OnItemClickListener {


    /**
     * Each loader callback acts only when the loader id equals this value and does nothing for any
     * other id.
     */
    protected static final int LOADER_QUESTION_LIST_ID = 1310151028;


    /**
     * The hosting activity looks up an existing instance under this tag before adding a new one.
     */
    public static final String TAG = QuizSummaryOverviewFragment.class.getSimpleName();

    /**
     * An integer extra used to specify the category id when launching the quiz summary overview
     */
    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    /**
     * An integer extra used to specify the quiz list mode when launching the quiz summary overview
     */
    public static final String EXTRA_QUIZ_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE";
    /**
     * An integer extra used to specify the lesson id when launching the quiz summary overview
     */
    public static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";

    /**
     * An integer extra used to specify the quiz id when launching the quiz summary overview
     */
    public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    /**
     * An integer extra used to specify the userQuiz id when launching the quiz summary overview
     */
    public static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    /**
     * A boolean extra used to specify if the quiz is a generated quiz
     */
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";

    protected AbsListView mListView;

    /**
     * Each id falls back to -1 when its argument is absent; if getArguments returns null the
     * fields keep Java's defaults of 0 and false.
     */
    protected int mCategoryId;
    /**
     * Not read from the arguments; it is set only through setLessonId and is used only as an extra
     * when launching the detail screen.
     */
    protected int mLessonId;
    protected int mQuizId;
    protected int mUserQuizId;
    protected boolean mIsGeneratedQuiz;
    protected int mQuizListMode;

    protected QuestionSummaryListCursorAdapter mAdapter;



    /**
     * The lesson id is not stored here, so a caller that needs it in the detail launch must also
     * call setLessonId.
     */
    public static QuizSummaryOverviewFragment newInstance(int categoryId, int quizId, int userQuizId, int listMode, boolean isGeneratedQuiz){
        QuizSummaryOverviewFragment frag = new QuizSummaryOverviewFragment();
        Bundle b = new Bundle();
        b.putInt(EXTRA_CATEGORY_ID, categoryId);
        b.putInt(EXTRA_QUIZ_ID, quizId);
        b.putInt(EXTRA_USER_QUIZ_ID, userQuizId);
        b.putBoolean(EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        b.putInt(EXTRA_QUIZ_LIST_MODE, listMode);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null){
            mCategoryId = b.getInt(EXTRA_CATEGORY_ID, -1);
            mQuizId = b.getInt(EXTRA_QUIZ_ID, -1);
            mUserQuizId = b.getInt(EXTRA_USER_QUIZ_ID, -1);
            mIsGeneratedQuiz = b.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
            mQuizListMode = b.getInt(EXTRA_QUIZ_LIST_MODE, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(getContentLayoutId(), container, false);
        // bindView creates mAdapter, which the loader callbacks write to, so the view has to exist
        // before the first load finishes.
        bindView(res);
        return res;
    }

    protected int getContentLayoutId() {
        return R.layout.fragment_quiz_summary;
    }

    /**
     * The layout must contain an AbsListView with id listview; the fragment registers itself as
     * its item click listener.
     */
    protected void bindView(View res) {
        mListView = (AbsListView) res.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mAdapter = new QuestionSummaryListCursorAdapter(getActivity());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the destroy in onStop, so every start triggers a fresh load.
        refreshUI();
    }

    /**
     * Restarting rather than initializing builds a new loader from the current field values on
     * each call; the method always returns false.
     */
    protected boolean refreshUI() {
        Utils.restartLoader(this, LOADER_QUESTION_LIST_ID, null, mQuestionLoaderCallbacks);
        return false;
    }

    @Override
    public void onStop() {
        // Destroying here, before super.onStop, is the counterpart of the restart in onStart.
        Utils.destroyLoader(this, LOADER_QUESTION_LIST_ID);
        super.onStop();
    }

    protected LoaderManager.LoaderCallbacks<ObjectListCursor<Question>> mQuestionLoaderCallbacks = new LoaderManager.LoaderCallbacks<ObjectListCursor<Question>>() {
        @Override
        public Loader<ObjectListCursor<Question>> onCreateLoader(int i, Bundle bundle) {
            Loader<ObjectListCursor<Question>> res = null;
            switch (i) {
                case LOADER_QUESTION_LIST_ID:
                    // The refreshing state turned on here is turned off again in onLoadFinished or
                    // onLoaderReset.
                    setActivityRefreshingState(true);
                    // The loader is built from the quiz id, user-quiz id and generated flag read
                    // in onCreate; any other loader id leaves the result null.
                    res = new QuestionSummaryListCursorLoader(getActivity(), mQuizId, mUserQuizId, mIsGeneratedQuiz);
                    break;
            }
            return res;
        }

        @Override
        public void onLoadFinished(Loader<ObjectListCursor<Question>> cursorLoader, ObjectListCursor<Question> questionObjectListCursor) {
            switch (cursorLoader.getId()) {
                case LOADER_QUESTION_LIST_ID:

                    setActivityRefreshingState(false);
                    // The adapter receives the cursor's model, a list of Question objects, not the
                    // cursor itself.
                    List<Question> list = questionObjectListCursor.getModel();
                    mAdapter.setQuestion(list);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<ObjectListCursor<Question>> cursorLoader) {
            switch (cursorLoader.getId()) {
                case LOADER_QUESTION_LIST_ID:
                    setActivityRefreshingState(false);
                    // Passing null clears the adapter's questions once the loader's data is no
                    // longer valid.
                    mAdapter.setQuestion(null);
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mAdapter != null) {
            // A null item at the tapped position is ignored, so no detail screen opens for it.
            Question question = mAdapter.getItem(position);
            if (question != null){
                displayQuizSummaryDetailForQuestion(question);
            }
        }
    }

    /**
     * The only place mLessonId is set; the host activity calls it for both a newly added fragment
     * and one found under TAG.
     */
    public void setLessonId(int lessonId) {
        mLessonId = lessonId;
    }

    protected void displayQuizSummaryDetailForQuestion(Question question) {
        if (question != null) {
            launchQuizSummaryDetailWithQuestionId(question.getId());
        }
    }

    protected void launchQuizSummaryDetailWithQuestionId(int objectId){
        // The launch is skipped when the fragment has no activity or is detached.
        if (getActivity() != null && !isDetached()) {
            Intent intent = new Intent(getActivity(), KTLearningApplication.getInstance().getQuizSummaryDetailActivityClass());

            // Built the same way as the URI the host activity gives its parent intent: quiz and
            // user-quiz ids, marked by makeGeneratedQuiz when the quiz is generated.
            Uri quizUri = LearningContract.QuizTable.buildQuizUriWithId(mQuizId, mUserQuizId);
            if (mIsGeneratedQuiz) {
                quizUri = LearningContract.QuizTable.makeGeneratedQuiz(quizUri);
            }

            intent.setData(quizUri);
            intent.putExtra(EXTRA_CATEGORY_ID, mCategoryId);
            // The question id key is a literal here; the other extra keys have the same string
            // values as the activity's constants.
            intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUESTION_ID", objectId);
            intent.putExtra(EXTRA_QUIZ_LIST_MODE, mQuizListMode);
            intent.putExtra(EXTRA_LESSON_ID, mLessonId);
            startActivity(intent);
        }
    }




}
