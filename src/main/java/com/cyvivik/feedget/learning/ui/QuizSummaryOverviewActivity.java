package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.utils.IntentUtils;

/**
 * Hosts QuizSummaryOverviewFragment for one quiz attempt. The start intent must carry both
 * EXTRA_QUIZ_ID and EXTRA_USER_QUIZ_ID.
 */
public class QuizSummaryOverviewActivity extends GenericActivity {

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


    protected int mCategoryId;
    protected int mQuizListMode;
    protected int mLessonId;
    protected int mQuizId;
    protected int mUserQuizId;
    protected boolean mIsGeneratedQuiz;

    protected QuizSummaryOverviewFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(getContentLayoutId());
        // Must run before getAndAddFragment, because the fragment is built from the fields read
        // here.
        initArgsWithStartIntent();
        mFragment = getAndAddFragment();
    }

    protected int getContentLayoutId() {
        return R.layout.activity_quiz_summary;
    }

    /**
     * Quiz id and user quiz id are required, and -1 means missing, so neither can be -1. Category,
     * list mode and lesson id fall back to -1, and the generated flag falls back to false. With no
     * start intent, all fields keep their Java defaults of 0 and false.
     */
    protected void initArgsWithStartIntent() {
        Intent startIntent = getIntent();
        if (startIntent != null) {
            mCategoryId = startIntent.getIntExtra(EXTRA_CATEGORY_ID, -1);
            mQuizListMode = startIntent.getIntExtra(EXTRA_QUIZ_LIST_MODE, -1);
            mLessonId = startIntent.getIntExtra(EXTRA_LESSON_ID, -1);
            mQuizId = startIntent.getIntExtra(EXTRA_QUIZ_ID, -1);
            if (mQuizId == -1) {
                throw new IllegalArgumentException("Missing quizId with " + EXTRA_QUIZ_ID);
            }
            mUserQuizId = startIntent.getIntExtra(EXTRA_USER_QUIZ_ID, -1);
            if (mUserQuizId == -1) {
                throw new IllegalArgumentException("Missing userQuizId with " + EXTRA_USER_QUIZ_ID);
            }
            mIsGeneratedQuiz = startIntent.getBooleanExtra(EXTRA_IS_GENERATED_QUIZ, false);
        }
    }

    protected QuizSummaryOverviewFragment getAndAddFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // After recreation the FragmentManager already holds the fragment under this tag, so it is
        // reused rather than added a second time.
        QuizSummaryOverviewFragment res = (QuizSummaryOverviewFragment) manager.findFragmentByTag(QuizSummaryOverviewFragment.TAG);
        if (res == null) {
            res = QuizSummaryOverviewFragment.newInstance(mCategoryId, mQuizId, mUserQuizId, mQuizListMode, mIsGeneratedQuiz);
            getSupportFragmentManager().beginTransaction().add(R.id.content, res, QuizSummaryOverviewFragment.TAG).commit();
        }
        // The lesson id is not part of the newInstance argument bundle; it is passed through the
        // setter instead, also to a fragment the FragmentManager rebuilt.
        res.setLessonId(mLessonId);
        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The event is reported as handled even when home-as-up is disabled.
                if (mIsHomeAsUpEnabled) {
                    Intent upIntent;
                    // Generated quizzes go up to the generated quiz detail screen instead of the
                    // parent declared for this activity.
                    if (mIsGeneratedQuiz) {
                        upIntent = getGeneratedQuizParentActivityIntent();
                    } else {
                        upIntent = NavUtils.getParentActivityIntent(this);
                    }

                    // If the parent belongs to another task, the back stack is rebuilt. Otherwise
                    // the existing parent is reached and given the extras it needs to show the
                    // same quiz.
                    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        navigateUpRecreatingBackStack(upIntent);
                    } else {
                        upIntent = addParentExtrasAndGetIntent(upIntent);
                        navigateUpTo(this, upIntent);
                    }
                }
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    private Intent getGeneratedQuizParentActivityIntent() {
        return IntentUtils.getGeneratedQuizDetailIntent(mCategoryId, mQuizId, mUserQuizId, false);
    }

    @Override
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        // The parent identifies the quiz by a data URI built from the quiz id and user quiz id.
        // Generated quizzes get a marked URI.
        Uri quizUri = LearningContract.QuizTable.buildQuizUriWithId(mQuizId, mUserQuizId);
        if (mIsGeneratedQuiz) {
            quizUri = LearningContract.QuizTable.makeGeneratedQuiz(quizUri);
        }
        parentIntent.setData(quizUri);
        parentIntent.putExtra(EXTRA_CATEGORY_ID, mCategoryId);
        parentIntent.putExtra(EXTRA_QUIZ_LIST_MODE, mQuizListMode);
        parentIntent.putExtra(EXTRA_LESSON_ID, mLessonId);
        return parentIntent;
    }


}
