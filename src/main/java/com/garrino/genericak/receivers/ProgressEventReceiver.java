package com.garrino.genericak.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.garrino.genericak.GenericAKLearningProgressEngine;
import com.garrino.genericak.model.GenericAKUserEvent;
import com.cyvivik.feedget.gamification.model.UserEvent;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.LearningProgressEngine;
import com.cyvivik.feedget.learning.receivers.ProgressReceiver;

import java.util.List;

/**
 * Turns learning-progress broadcasts into UserEvent objects and forwards each one to the service
 * that handles getActionEvent().
 */
public class ProgressEventReceiver extends ProgressReceiver
{

    private static final String TAG = ProgressEventReceiver.class.getSimpleName();
    protected final static boolean DEBUG_MODE = false;

    // ACTIONS
    /**
     * Action utilise pour l'ecoute des evenements UserState.
     */
    public static final String ACTION_CATEGORY_OPEN = "com.garrino.genericak.ACTION_CATEGORY_OPEN";

    public static final String ACTION_CATEGORY_CHANGE_STATE = "com.garrino.genericak.ACTION_CATEGORY_CHANGE_STATE";

    public static final String ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS = "com.garrino.genericak.ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS";

    public static final String ACTION_LESSON_OPEN = "com.garrino.genericak.ACTION_LESSON_OPEN";

    public static final String ACTION_QUIZ_START = "com.garrino.genericak.ACTION_QUIZ_START";
    public static final String ACTION_QUIZ_END = "com.garrino.genericak.ACTION_QUIZ_END";

    public static final String ACTION_QUIZ_PAUSE = "com.garrino.genericak.ACTION_QUIZ_PAUSE";

    public static final String ACTION_SHARE_SCORE = "com.garrino.genericak.ACTION_SHARE_SCORE";
    
    public static final String ACTION_APP_START = "com.garrino.genericak.ACTION_APP_START";

    // EXTRAS
    /**
     * Extra utilise pour transmettre le nombre de fois que l'application a ete lancee
     */
    public static final String EXTRA_APP_LAUNCH_NUMBER = "com.garrino.genericak.EXTRA_APP_LAUNCH_NUMBER";

    /**
     * Extra utilisé pour transmettre le maximum des points à mettre lors d'un quiz
     */
    public static final String EXTRA_QUIZ_MAX_MARK = "com.garrino.genericak.EXTRA_QUIZ_MAX_MARK";

    /**
     * Extra utilisé pour transmettre si le quiz est un quiz complet
     */
    public static final String EXTRA_IS_COMPLETE_QUIZ = "com.garrino.genericak.EXTRA_IS_COMPLETE_QUIZ";

    /**
     * EXTRA pour le type de quiz.
     */
    public static final String EXTRA_TYPE_QUIZ = "com.garrino.genericak.EXTRA_TYPE_QUIZ";

    public static final String EXTRA_IS_PREMIUM_QUIZ = "com.garrino.genericak.EXTRA_IS_PREMIUM_QUIZ";

    // CREATE INTENTS IN REQUESTED FORMAT
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent)
    {
	// Returns an explicit copy only when exactly one service resolves the intent. With zero or
	// several matches it returns null. The copy keeps the action and extras of the original.
	PackageManager pm = context.getPackageManager();
	List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
	Intent explicitIntent;
	if (resolveInfo != null && resolveInfo.size() == 1)
	{
	    ResolveInfo serviceInfo = resolveInfo.get(0);
	    String packageName = serviceInfo.serviceInfo.packageName;
	    String className = serviceInfo.serviceInfo.name;
	    ComponentName component = new ComponentName(packageName, className);
	    explicitIntent = new Intent(implicitIntent);
	    explicitIntent.setComponent(component);
	}
	else
	{
	    explicitIntent = null;
	}
	return explicitIntent;
    }

    public static Intent getShareScoreEvent(long timestamp)
    {
	// The cast requires the application's progress engine to be a GenericAKLearningProgressEngine;
	// any other engine throws ClassCastException here. The same holds in getAppLaunchEvent and
	// onReceive.
	Intent shareScoreEvent = new Intent(((GenericAKLearningProgressEngine) KTLearningApplication.getInstance().getLearningProgressEngine())
		.getShareScoreAction());
	shareScoreEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", timestamp);
	return shareScoreEvent;
    }

    /**
     * Cree l'intent permettant de lancer un quiz.
     * 
     * @param quizId
     *            Quiz id.
     * @param timestamp
     *            Timestamp.
     * @param isGeneratedQuiz
     *            Indique si le quiz est un quiz genere ou un quiz classique. <br>
     *            Le quiz peut etre un quiz classique (<b>false</b>) ou un quiz genere (<b>true</b>).
     * @return L'intent permettant de lancer un quiz.
     * @see com.cyvivik.feedget.learning.LearningProgressEngine
     */
    public static Intent getStartQuizEvent(int quizId, long timestamp, boolean isGeneratedQuiz, boolean isPremiumQuiz, boolean isCompletedQuiz)
    {
	// The action is read from the engine at call time, so the sender and onReceive compare against
	// the same string.
	Intent startQuizEvent = new Intent(KTLearningApplication.getInstance().getLearningProgressEngine().getStartQuizAction());
	startQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
	startQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", timestamp);
	startQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
	// The generic-AK extras sit next to the keys of the shared learning library.
	startQuizEvent.putExtra(EXTRA_IS_COMPLETE_QUIZ, isCompletedQuiz);
	startQuizEvent.putExtra(EXTRA_IS_PREMIUM_QUIZ, isPremiumQuiz);
	return startQuizEvent;
    }

    /**
     * Cree l'intent permettant de terminer un quiz.
     * 
     * @param quizId
     *            Quiz id.
     * @param mark
     *            Mark du quiz.
     * @param maxMark
     *            Mark maximum du quiz.
     * @param timestamp
     *            Timestamp.
     * @param isGeneratedQuiz
     *            Indique si le quiz est un quiz genere ou un quiz classique.
     * @param isCompletedQuiz
     *            Indique si le quiz est un quiz complet de fin de cours ou non
     * @param isPremiumQuiz
     *            Indique si le quiz est un quiz premium
     * @return L'intent permettant de terminer un quiz.
     * @see com.cyvivik.feedget.learning.LearningProgressEngine
     */
    public static Intent getEndQuizEvent(int quizId, float mark, float maxMark, long timestamp, boolean isGeneratedQuiz, boolean isPremiumQuiz,
	    boolean isCompletedQuiz)
    {
	Intent endQuizEvent = new Intent(KTLearningApplication.getInstance().getLearningProgressEngine().getEndQuizAction());
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK", mark);
	endQuizEvent.putExtra(EXTRA_QUIZ_MAX_MARK, maxMark);
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", timestamp);
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
	endQuizEvent.putExtra(EXTRA_IS_COMPLETE_QUIZ, isCompletedQuiz);
	endQuizEvent.putExtra(EXTRA_IS_PREMIUM_QUIZ, isPremiumQuiz);
	return endQuizEvent;
    }

    /**
     * This overload carries a category id instead of the complete and premium flags. Readers of
     * these intents must not expect EXTRA_IS_COMPLETE_QUIZ or EXTRA_IS_PREMIUM_QUIZ.
     */
    public static Intent getEndQuizEvent(int quizId, float mark, float maxMark, long timestamp, boolean isGeneratedQuiz, int categoryId)
    {
	Intent endQuizEvent = new Intent(KTLearningApplication.getInstance().getLearningProgressEngine().getEndQuizAction());
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK", mark);
	endQuizEvent.putExtra(EXTRA_QUIZ_MAX_MARK, maxMark);
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", timestamp);
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
	return endQuizEvent;
    }

    /**
     * Same as the category overload, plus the quiz type under EXTRA_TYPE_QUIZ.
     */
    public static Intent getEndQuizEvent(int quizId, float mark, float maxMark, long timestamp, boolean isGeneratedQuiz, int categoryId, int typeQuiz)
    {
	Intent endQuizEvent = new Intent(KTLearningApplication.getInstance().getLearningProgressEngine().getEndQuizAction());
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK", mark);
	endQuizEvent.putExtra(EXTRA_QUIZ_MAX_MARK, maxMark);
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", timestamp);
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
	endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
	endQuizEvent.putExtra(EXTRA_TYPE_QUIZ, typeQuiz);
	return endQuizEvent;
    }

    public static Intent getAppLaunchEvent(int appLaunchNumber)
    {
	// Builds the start-app event, carrying the launch count under EXTRA_APP_LAUNCH_NUMBER.
	Intent shareScoreEvent = new Intent(((GenericAKLearningProgressEngine) KTLearningApplication.getInstance().getLearningProgressEngine())
		.getStartAppAction());
	shareScoreEvent.putExtra(EXTRA_APP_LAUNCH_NUMBER, appLaunchNumber);
	return shareScoreEvent;
    }

    // ON RECEIVE
    @Override
    public void onReceive(Context context, Intent intent)
    {

	// Intents without extras are ignored even when their action matches, because every event
	// factory reads from the bundle.
	if (intent != null)
	{
	    Bundle args = intent.getExtras();
	    if (args != null)
	    {
		// Initialisation de la référence sur l'action
		String action = intent.getAction();

		// Initialisation de l'evenement
		UserEvent event = null;

		// Par defaut, on utilise le learning progress engine
		LearningProgressEngine progressEngine = KTLearningApplication.getInstance().getLearningProgressEngine();

		// Gestion de l'evenement selon l'action recue
		if (progressEngine.getUpdateQuizProgressCategoryAction().equalsIgnoreCase(action))
		{
		    // Actions are matched against the engine's actions, ignoring case. The first match
		    // wins, and a null or unknown action builds no event, so nothing is sent.
		    event = GenericAKUserEvent.createFromProgressCategoryEvent(args);
		}
		else if (progressEngine.getEndQuizAction().equalsIgnoreCase(action))
		{
		    event = GenericAKUserEvent.createFromFinishQuizEvent(args);
		}
		else if (progressEngine.getStartQuizAction().equalsIgnoreCase(action))
		{
		    event = GenericAKUserEvent.createFromStartQuizEvent(args);
		}
		else if (((GenericAKLearningProgressEngine) progressEngine).getShareScoreAction().equalsIgnoreCase(action))
		{
		    // Reaching this branch depends on the cast in the test above, which throws unless the
		    // engine is a GenericAKLearningProgressEngine.
		    event = GenericAKUserEvent.createFromShareScoreEvent(args);
		}
		else if (progressEngine.getOpenLessonAction().equalsIgnoreCase(action))
		{
		    event = GenericAKUserEvent.createFromReadLessonEvent(args);
		}
		else if (((GenericAKLearningProgressEngine) progressEngine).getStartAppAction().equalsIgnoreCase(action))
		{
		    event = GenericAKUserEvent.createFromStartAppEvent(args);
		}

		// S'il y a un evenement
		if (event != null)
		{
		    // Creation de l'intent
		    Intent gamificationService = new Intent();
		    
		    // On positionne l'action
		    gamificationService.setAction(getActionEvent());
		    // The intent is made explicit through createExplicitFromImplicitIntent, so exactly one
		    // installed service must handle the action from getActionEvent().
		    gamificationService.putExtra("com.cyvivik.feedget.gamification.EXTRA_USER_EVENT", event);

		    // On l'envoit maintenant
		    Intent explicitService = createExplicitFromImplicitIntent(context, gamificationService);
		    if (explicitService != null)
		    {
			context.startService(explicitService);
		    }
		}
	    }
	}

    }

    /**
     * Récupère l'action vers laquelle émettre l'evenement
     * @return L'action du service de gamification.
     */
    protected String getActionEvent()
    {
	// Subclasses override this to send events to a different gamification service action.
	return "com.garrino.genericak.ACTION_EVENT";
    }
}
