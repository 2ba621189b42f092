/*
 * Quiz screen for generated quizzes, built on GenericAKQuizDetailActivity. It supplies a
 * configuration without countdown, lessons or explanations that validates per quiz, and it
 * disables swiping between questions. It reads the generated quiz type from the launch intent,
 * defaulting to MegaQuiz. initQuiz either loads media for an existing user quiz or asks the quiz
 * service to build one, and sendEndQuizEvent broadcasts the score and then revokes access to a
 * generated quiz.
 */
package com.garrino.genericak.ui.activities.learning;

import android.content.Intent;

import com.garrino.genericak.model.GAKQuiz;
import com.garrino.genericak.receivers.ProgressEventReceiver;
import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;

import java.util.Date;

public class GenericAKGeneratedQuizDetailActivity extends GenericAKQuizDetailActivity {

    public static final String TAG = GenericAKGeneratedQuizDetailActivity.class.getSimpleName();

    protected static final boolean DEBUG_MODE = false;

    /**
     * Intent extra holding the int value of a GAKQuiz.Type, read in initArgsWithStartIntent.
     */
    public static final String EXTRA_TYPE_GENERATED_QUIZ = "com.garrino.genericak.EXTRA_TYPE_GENERATED_QUIZ";


    @Override
    protected QuizConfiguration makeDefaultQuizConfiguration() {
        // Media is not fetched from the internet, unanswered questions are allowed, and
        // auto-advance applies except in validation mode; paging is disabled separately in
        // bindView.
        return new QuizConfiguration.Builder()
                .setIsCountdownEnabled(false)
                .setIsMediaLoadedFromInternet(false)
                .setIsLessonAccessEnabled(false)
                .setIsExplanationAccessEnabled(false)
                .setIsExplanationShownWithoutError(false)
                .setIsNoAnswerAllowed(true)
                .setIsAlwaysAutoAdvanceEnabled(false)
                .setIsAutoAdvanceEnabledExceptInValidationMode(true)
                .setIsReadOnly(false)
                .setIsShowValidAnswerEnabled(false)
                .setValidationMode(Quiz.ValidationMode.ByQuiz)
                .setIsNextQuizButtonEnabled(true)
                .setIsSoundAutoPlayEnabled(true)
                .setMediaSoundControls(26)
                .setCanUserChangeExclusiveAnswer(true)
                .build();
    }

    @Override
    protected void bindView() {
        super.bindView();

        // Runs after the parent has bound the views, so mViewPager exists when swiping is turned
        // off.
        mViewPager.setIsPagingEnabled(false);
    }

    @Override
    protected void initArgsWithStartIntent() {
        super.initArgsWithStartIntent();

        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            // If the extra is missing, the type falls back to MegaQuiz's value.
            mTypeGeneratedQuiz = GAKQuiz.Type.fromInt(launchIntent.getIntExtra(EXTRA_TYPE_GENERATED_QUIZ, GAKQuiz.Type.MegaQuiz.value()));
        }
    }

    @Override
    protected void initQuiz() {
        // Read-only quizzes are neither loaded nor initialized here.
        if (!mQuizConfiguration.isReadOnly()) {
            // A value of -1 means no user quiz exists yet, so the service creates one from the
            // quiz id, the generated flag and the type; otherwise its media is loaded directly.
            if (mUserQuizId != -1) {
                dispatchLoadMedia();
            } else {
                //Launch Service for init quiz
                final Intent i = new Intent(this, KTLearningApplication.getInstance().getQuizServiceClass());
                i.setAction("com.cyvivik.feedget.learning.ACTION_INIT_QUIZ");
                i.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", mQuizId);
                i.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
                i.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_TYPE", mTypeGeneratedQuiz.value());
                startService(i);
            }
        }
    }

    @Override
    protected void sendEndQuizEvent() {
        // Nothing is sent in read-only mode or before the quiz exists. The event carries the
        // current and total marks, the current time in milliseconds, and the type value.
        if (mQuiz != null && !mQuizConfiguration.isReadOnly()) {
            Intent endQuizEvent = ProgressEventReceiver.getEndQuizEvent(mQuizId, mQuiz.getCurrentMark(), mQuiz.getTotalMark(), new Date().getTime(), mIsGeneratedQuiz, mCategoryId, mTypeGeneratedQuiz.value());
            sendBroadcast(endQuizEvent);
            // Revoke access to the generated quiz once it has been played.
            if (mIsGeneratedQuiz) {
                ContentAccessBundleObject contentObject = new ContentAccessBundleObject(Quiz.CLASS_ID_GENERATED, getContentAccesBundleFromQuiz(Quiz.CLASS_ID_GENERATED, mQuiz));
                // The revoke request goes to the content access service, carrying the quiz's
                // access bundle built under the generated class id.
                Intent consumeIntent = new Intent(this, KTLearningApplication.getInstance().getContentAccessServiceClass());
                consumeIntent.setAction("com.cyvivik.feedget.learning.ACTION_REVOKE_ACCES");
                consumeIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_CONTENT_OBJECT", contentObject);
                startService(consumeIntent);

            }
        }
    }

}
