/*
 * Gamification service for this app that logs intents and user events, passes them to the shared
 * service and specialises the quiz-finish rule. Mini generated quizzes earn a trophy that the
 * app's engine picks from the success ratio, and other quiz types use the inherited rules. Every
 * finished quiz is then checked against the objective, and it earns a second trophy when the
 * themed mark engine calls it a success.
 */
package com.garrino.englishtests.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garrino.englishtests.EnglishTestsApplication;
import com.garrino.englishtests.EnglishTestsGamificationEngine;
import com.garrino.englishtests.EnglishTestsQuizMarkEngine;
import com.garrino.genericak.model.GAKQuiz;
import com.garrino.genericak.services.GenericAKGamificationService;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.cyvivik.feedget.gamification.model.UserEvent;

public class EnglishTestsGamificationService extends GenericAKGamificationService {

    private static final String TAG = EnglishTestsGamificationService.class.getSimpleName();

    public static final String ACTION_EVENT = "com.garrino.englishtests.ACTION_EVENT";

    @Override
    public String getAction() {
        return ACTION_EVENT;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent( intent = " + intent + ")");
        super.onHandleIntent(intent);
    }

    @Override
    protected void handleNewEvent(final UserEvent event) {
        Log.d(TAG, "EnglishTestGamificationService handleNewEvent(UserEvent event = " + event + ")");
        super.handleNewEvent(event);
    }

    @Override
    protected void checkGeneratedQuizFinishRules(float quizMark, float quizMaxMark, int typeQuiz) {
        if (typeQuiz == GAKQuiz.Type.Mini.value()) {
            Log.i(TAG, "The Quiz event is for a Generated Quiz of mini quiz type");

            // Ratio, not percentage: a mark of 15 out of 20 gives 0.75, which the engine maps to a
            // trophy id.
            final float quizPercentSuccess = quizMark / quizMaxMark;
            int trophyMiniQuizFinishWithScoreId = ((EnglishTestsGamificationEngine)EnglishTestsApplication.getInstance().getGamificationEngine()).getTrophyMiniQuizFinishWithScoreId(quizPercentSuccess);
            obtainProgressTrophy(trophyMiniQuizFinishWithScoreId);
        }
        else {
            super.checkGeneratedQuizFinishRules(quizMark, quizMaxMark, typeQuiz);
        }
        // Runs after either branch, so the objective trophy can be added on top of the mini-quiz
        // trophy or the inherited ones.
        checkObjectiveSuccess(quizMark, quizMaxMark);
    }

    private void checkObjectiveSuccess(float quizMark, float quizMaxMark) {
        final Context context = getApplicationContext();
        // The success test reads the current contest type's resources, so it gets a context themed
        // for that type.
        final Context themedContext = GAK_ResourcesHelper.buildCurrentContestTypeContext(context);
        if(EnglishTestsQuizMarkEngine.isQuizSuccess(themedContext, quizMark, quizMaxMark)){
            int trophyGeneratedQuizObjectiveSuccess = ((EnglishTestsGamificationEngine)EnglishTestsApplication
                    .getInstance()
                    .getGamificationEngine())
                    .getTrophyGeneratedQuizObjectiveSuccess();

            obtainProgressTrophy(trophyGeneratedQuizObjectiveSuccess);
        }
    }

}
