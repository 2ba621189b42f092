/*
 * A read-only review of a quiz in summary mode that starts at the question id passed in the launch
 * intent. Its configuration turns off the countdown and lesson access, shows explanations and
 * valid answers, allows no answer, and validates by question. Media is loaded from the internet
 * unless it is stored in assets. Up navigation goes to the generated-quiz summary overview for
 * generated quizzes, otherwise to the declared parent. The category, quiz, user quiz, generated
 * flag, mode and lesson extras are carried along.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;

public class QuizSummaryDetailActivity extends QuizDetailActivity {

    public static final String EXTRA_QUESTION_ID = "com.cyvivik.feedget.learning.EXTRA_QUESTION_ID";

    @Override
    protected void initArgsWithStartIntent() {

        super.initArgsWithStartIntent();

        Intent launchIntent = getIntent();

        if (launchIntent != null) {
            // The value is -1 when the intent has no question id.
            mCurrentShownQuestionId = launchIntent.getIntExtra(EXTRA_QUESTION_ID, -1);
        }
    }

    @Override
    protected QuizConfiguration makeDefaultQuizConfiguration() {
        return new QuizConfiguration.Builder()
                .setIsCountdownEnabled(false)
                .setIsMediaLoadedFromInternet(!KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset())
                .setIsLessonAccessEnabled(false)
                .setIsExplanationAccessEnabled(true)
                .setIsExplanationShownWithoutError(true)
                .setIsNoAnswerAllowed(true)
                .setIsAlwaysAutoAdvanceEnabled(false)
                .setIsAutoAdvanceEnabledExceptInValidationMode(true)
                .setIsReadOnly(true)
                .setIsShowValidAnswerEnabled(true)
                .setValidationMode(Quiz.ValidationMode.ByQuestion).build();
    }

    /**
     * Handles the home (up) item by navigating to the parent activity;
     * other items are passed on to the base class.
     *
     * @param item The menu item that was selected.
     * @return true if the item was consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home returns true even when up navigation is disabled, so the item is always consumed
        // here.
        boolean result = true;

        switch (item.getItemId()) {

            case android.R.id.home:

                if (mIsHomeAsUpEnabled) {

                    Intent upIntent;
                    // Generated quizzes return to their own summary overview instead of the
                    // declared parent.
                    if(mIsGeneratedQuiz)
                        upIntent = getGeneratedQuizParentActivityIntent();
                    else
                        upIntent = NavUtils.getParentActivityIntent(this);

                    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        // the parent is not in this task: rebuild the back stack
                        navigateUpRecreatingBackStack(upIntent);
                    } else {
                        // Extras are added only on this branch. The generated-quiz intent already
                        // carries the same six, but a declared parent rebuilt in a new task gets
                        // none of them.
                        upIntent = addParentExtrasAndGetIntent(upIntent);
                        navigateUpTo(this, upIntent);
                    }
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    //When display generated quiz we need to navigate to the SummaryOverview of generated quiz, and not the overview of course
    private Intent getGeneratedQuizParentActivityIntent(){

        // The application supplies the overview activity class.
        Intent upIntent = new Intent(this, KTLearningApplication.getInstance().getQuizSummaryOverviewActivityClass());

        // These keys have the same string values as the EXTRA_ constants of the quiz list and
        // media fragments.
        upIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", mCategoryId);
        upIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", mQuizId);
        upIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", mUserQuizId);
        upIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
        upIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", mQuizListMode);
        upIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_LESSON_ID", mLessonId);
        return upIntent;
    }

    @Override
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {

        // These are the same six extras the generated-quiz intent carries, so both up paths give
        // the parent the same values.
        parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", mCategoryId);
        parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", mQuizId);
        parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", mUserQuizId);
        parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
        parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", mQuizListMode);
        parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_LESSON_ID", mLessonId);

        return parentIntent;
    }
}
