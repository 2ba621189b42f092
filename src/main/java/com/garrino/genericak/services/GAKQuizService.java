/*
 * Selects the questions for a generated quiz when the quiz service is asked to. It reads the
 * generated-quiz flag, quiz id, user quiz id and optional quiz type from the extras. When the flag
 * is set and both ids are present, it passes these values to the application's quiz generator
 * engine. Otherwise it does nothing.
 */
package com.garrino.genericak.services;

import android.content.ContentResolver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrino.genericak.GAKQuizGeneratorEngine;
import com.garrino.genericak.GenericAKApplication;
import com.cyvivik.feedget.learning.task.QuizService;

public class GAKQuizService extends QuizService
{
    public static final String EXTRA_QUIZ_TYPE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_TYPE";

    @Override
    protected void selectQuestionForGeneratedQuiz(@Nullable final Bundle extras, @NonNull final ContentResolver contentResolver)
    {
        if (extras != null)
        {
            final boolean isGeneratedQuiz = extras.getBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", false);

            if (isGeneratedQuiz)
            {
                final int quizId = extras.getInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", -1);

                // getInt returns -1 when a key is absent, so -1 acts as "missing". A false or
                // absent flag, or a missing id, ends the method with no selection.
                if (quizId != -1)
                {
                    final int userQuizId = extras.getInt("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", -1);

                    if (userQuizId != -1)
                    {
                        // The quiz type is optional and is forwarded as -1 when absent.
                        final int quizType = extras.getInt(EXTRA_QUIZ_TYPE, -1);
                        // The cast needs the application's engine to be a GAKQuizGeneratorEngine;
                        // any other type throws ClassCastException.
                        final GAKQuizGeneratorEngine quizGeneratorEngine = (GAKQuizGeneratorEngine)GenericAKApplication.getInstance().getQuizGeneratorEngine();
                        quizGeneratorEngine.selectQuestionsForGeneratedQuiz(contentResolver, quizId, userQuizId, quizType);
                    }
                }
            }
        }
    }
}
