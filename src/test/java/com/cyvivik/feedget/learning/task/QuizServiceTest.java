/*
 * Plays quizzes through the quiz service the application names, handling each request intent
 * synchronously and reading results back through the learning provider. setUp rebuilds the
 * content, checks that the manifest declares the service, and registers a QuizReceiver. That
 * receiver's listener keeps the last user quiz id and mark in fields the helpers read. The helpers
 * follow the quiz page's order: init, start, then start, sub question updates and end for each
 * question, then end quiz. mUserQuizId and mMark are set by broadcasts, so run idles the main
 * looper after each request before they are read.
 */
package com.cyvivik.feedget.learning.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.databases.LearningDatabase;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuestionCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizCursorLoader;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.model.SubQuestionHole;
import com.cyvivik.feedget.learning.model.SubQuestionInput;
import com.cyvivik.feedget.learning.model.SubQuestionQcmHole;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.receivers.QuizReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * A quiz played through the app's quiz service and learning provider, as its manifest declares
 * them, on the TOEIC content set: quiz 3 holds question 5 (one hole: "invoice" or "bill") and
 * question 6 (typed answer: "employees"); the simulation (generated quiz 111, a mega quiz) draws
 * 6 of the 9 questions of its categories.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizServiceTest {

    /**
     * Acquiring a client for this authority directly is what forces the provider to be created.
     */
    private static final String AUTHORITY = "com.garrino.englishtests.learning.authority";

    private Context mContext;
    private ContentResolver mResolver;
    /**
     * Set when a quiz is initialised and reset to -1 when one is erased, and only current once run
     * has idled the looper.
     */
    private int mUserQuizId;
    /**
     * The mark of the last attempt that ended.
     */
    private float mMark;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();

        setUpContent(mContext);
        // The app's quiz service is the one its manifest declares.
        assertNotNull(mContext.getPackageManager().resolveService(
                new Intent(mContext, KTLearningApplication.getInstance().getQuizServiceClass()), 0));

        QuizReceiver receiver = new QuizReceiver();
        receiver.setListener(new QuizReceiver.QuizReceiverListener() {
            public void onTaskQuizInit(int quizId, int userQuizId, boolean isGeneratedQuiz) {
                mUserQuizId = userQuizId;
            }

            public void onTaskQuizStartOrResume(int quizId, int userQuizId, boolean isGeneratedQuiz) {
            }

            public void onTaskQuizUpdate(int quizId, int userQuizId, boolean isGeneratedQuiz) {
            }

            public void onTaskQuizEnd(int quizId, int userQuizId, float mark, boolean isGeneratedQuiz) {
                mMark = mark;
            }

            public void onTaskQuizErased(int quizId, int userQuizId, boolean isGeneratedQuiz) {
                mUserQuizId = -1;
            }
        });
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, QuizReceiver.getIntentFilter());
    }

    /**
     * The app's learning provider on the TOEIC content set, in a new user database: the
     * provider's database is a process singleton.
     */
    static void setUpContent(Context context) throws Exception {
        // Clearing the private static mInstance makes the provider open a new database instead of
        // reusing one left by an earlier test in the same process.
        Field instance = LearningDatabase.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // commit writes synchronously, so the contest type is stored before the provider is
        // created below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_CURRENT_CONTEST_TYPE", "TOEIC").commit();
        // Creates the provider first: its onCreate points the contract at the app's authority.
        context.getContentResolver().acquireContentProviderClient(AUTHORITY).close();
    }

    @Test
    public void playingAQuizStoresEachAttemptWithItsMarkAndTheBestMark() {
        // The first attempt has both answers right, for a mark of 2; the second has "Bill"
        // accepted and "employee" wrong, for a mark of 1.
        int first = playQuiz3("invoice", "employees");
        assertEquals(2f, mMark, 0f);
        int second = playQuiz3("Bill", "employee");
        assertEquals(1f, mMark, 0f);

        // Loaded for the second attempt, the quiz shows that attempt's mark of 1, a best mark of 2
        // across attempts, and the index 2 sent with END_QUIZ.
        Quiz quiz = loadQuiz(3, second);
        assertEquals(1f, quiz.getCurrentMark(), 0f);
        assertEquals(2f, quiz.getBestMark(), 0f);
        assertTrue(quiz.getEndTime() > 0);
        assertEquals(2, quiz.getCurrentQuestionIndex());
        assertEquals(2f, loadQuiz(3, first).getCurrentMark(), 0f);
        // Question marks are stored per attempt: question 6 scores 1 in the first attempt and 0 in
        // the second.
        assertEquals(1f, loadQuestion(6, first).getCurrentMark(), 0f);
        assertEquals(0f, loadQuestion(6, second).getCurrentMark(), 0f);
    }

    @Test
    public void holesAndTypedAnswersAreReadBackAsEntered() {
        int userQuizId = playQuiz3("Bill", "employee");

        SubQuestionHole hole = (SubQuestionHole) loadQuestion(5, userQuizId).getSubQuestions().get(0);
        // The hole reads back "Bill" with its capital letter and counts no wrong answer.
        assertEquals("Bill", hole.getHolesInfos(0).getFirstUserAnswer());
        assertTrue(hole.isValidated());
        assertEquals(0, hole.getNbWrongAnswer());
        SubQuestionInput input = (SubQuestionInput) loadQuestion(6, userQuizId).getSubQuestions().get(0);
        assertEquals("employee", input.getUserInput());
        // The typed "employee" reads back as entered and counts one wrong answer.
        assertEquals(1, input.getNbWrongAnswer());
    }

    @Test
    public void aHoleLeftEmptyIsReadBackEmpty() {
        int userQuizId = startQuiz(3);
        // The question is answered without filling the hole, so it is validated with one wrong
        // answer and no stored first answer.
        answer(userQuizId, loadQuestion(5, userQuizId));

        SubQuestionHole hole = (SubQuestionHole) loadQuestion(5, userQuizId).getSubQuestions().get(0);
        assertTrue(hole.isValidated());
        assertEquals(1, hole.getNbWrongAnswer());
        assertNull(hole.getHolesInfos(0).getFirstUserAnswer());
    }

    @Test
    public void aHoleReadBackRightAndChangedToAWrongAnswerIsShownWrong() {
        int userQuizId = playQuiz3("invoice", "employees");

        SubQuestionHole hole = (SubQuestionHole) loadQuestion(5, userQuizId).getSubQuestions().get(0);
        // The status reads back as right, and validating again after "receipt" flips it, because
        // validateAnswers checks the loaded object's current values.
        assertTrue(hole.getHolesInfos(0).getStatus());
        hole.fillHole(0, "receipt");
        assertFalse(hole.validateAnswers());
        assertFalse(hole.getHolesInfos(0).getStatus());
    }

    @Test
    public void aQcmHoleReadBackRightAndChangedToAWrongValueIsShownWrong() {
        // Quiz 1, question 2: hole 0 takes "checks", hole 1 "discuss".
        int userQuizId = startQuiz(1);
        Question question = loadQuestion(2, userQuizId);
        SubQuestionQcmHole holes = (SubQuestionQcmHole) question.getSubQuestions().get(0);
        holes.selectAnswer(0, "checks");
        holes.selectAnswer(1, "discuss");
        answer(userQuizId, question);

        holes = (SubQuestionQcmHole) loadQuestion(2, userQuizId).getSubQuestions().get(0);
        assertTrue(holes.getHolesInfos(0).getStatus());
        // Only hole 0 changes, so hole 1 keeps its right status while the whole validation fails.
        holes.selectAnswer(0, "checking");
        assertFalse(holes.validateAnswers());
        assertFalse(holes.getHolesInfos(0).getStatus());
        assertTrue(holes.getHolesInfos(1).getStatus());
    }

    @Test
    public void initOfAGeneratedQuizDrawsItsQuestions() {
        // The quiz type extra is set under its literal key, and -1 leaves the user quiz id out, so
        // init creates a new attempt.
        run(intent(QuizService.ACTION_INIT_QUIZ, 111, -1, true).putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_TYPE", 1));
        assertNotEquals(-1, mUserQuizId);

        Quiz quiz = loadGeneratedQuiz(111, mUserQuizId);
        assertEquals(6, quiz.getNbQuestion());
        Set<Integer> questionIds = new HashSet<Integer>();
        for (Question question : quiz.getQuestions()) {
            questionIds.add(question.getId());
        }
        // Six distinct ids out of six questions shows that the draw repeats no question.
        assertEquals(6, questionIds.size());
    }

    @Test
    public void eraseRemovesTheAttemptAndItsAnswers() {
        int userQuizId = playQuiz3("invoice", "employees");

        run(intent(QuizService.ACTION_ERASE_USER_QUIZ, 3, userQuizId, false));
        // The erase broadcast sets mUserQuizId back to -1.
        assertEquals(-1, mUserQuizId);

        Cursor c = mResolver.query(LearningContract.QuizTable.buildUserQuizUriWithId(3, userQuizId), null, null, null, null);
        // No user quiz row is left for the erased attempt.
        assertFalse(c.moveToFirst());
        c.close();
        // Loaded with the erased attempt's id, question 5 shows no validation and a mark of 0, so
        // its answers were removed as well.
        Question question = loadQuestion(5, userQuizId);
        assertFalse(question.getSubQuestions().get(0).isValidated());
        assertEquals(0f, question.getCurrentMark(), 0f);
    }

    /**
     * Starts a new attempt of the quiz, as the quiz page does.
     */
    private int startQuiz(int quizId) {
        run(intent(QuizService.ACTION_INIT_QUIZ, quizId, -1, false));
        // The attempt starts at 1000 ms.
        run(intent(QuizService.ACTION_START_QUIZ, quizId, mUserQuizId, false).putExtra(QuizService.EXTRA_START_TIME, 1000L));
        return mUserQuizId;
    }

    /**
     * Plays quiz 3 in a new attempt, validating each question as the question page does.
     */
    private int playQuiz3(String holeAnswer, String typedAnswer) {
        run(intent(QuizService.ACTION_INIT_QUIZ, 3, -1, false));
        int userQuizId = mUserQuizId;
        run(intent(QuizService.ACTION_START_QUIZ, 3, userQuizId, false).putExtra(QuizService.EXTRA_START_TIME, 1000L));

        Question question = loadQuestion(5, userQuizId);
        ((SubQuestionHole) question.getSubQuestions().get(0)).fillHole(0, holeAnswer);
        answer(userQuizId, question);
        question = loadQuestion(6, userQuizId);
        ((SubQuestionInput) question.getSubQuestions().get(0)).setUserInput(typedAnswer);
        answer(userQuizId, question);

        // The end values agree with one another: the length of 4000 is 5000 minus the start of
        // 1000, and the question index 2 follows the two answered questions.
        run(intent(QuizService.ACTION_END_QUIZ, 3, userQuizId, false)
                .putExtra(QuizService.EXTRA_END_TIME, 5000L)
                .putExtra(QuizService.EXTRA_CURRENT_QUESTION_INDEX, 2)
                .putExtra(QuizService.EXTRA_LENGTH, 4000L));
        return userQuizId;
    }

    /**
     * validateAnswers runs on each client-side sub question before its counts and answers are read
     * into the update, so the service stores what the page computed.
     */
    private void answer(int userQuizId, Question question) {
        run(intent(QuizService.ACTION_START_QUESTION, -1, userQuizId, false)
                .putExtra(QuizService.EXTRA_QUESTION_ID, question.getId()));
        for (SubQuestion subQuestion : question.getSubQuestions()) {
            subQuestion.validateAnswers();
            run(intent(QuizService.ACTION_UPDATE_SUB_QUESTION, -1, userQuizId, false)
                    .putExtra(QuizService.EXTRA_QUESTION_ID, question.getId())
                    .putExtra(QuizService.EXTRA_SUB_QUESTION_ID, subQuestion.getId())
                    .putExtra(QuizService.EXTRA_IS_VALIDATED, true)
                    .putExtra(QuizService.EXTRA_NB_NEUTRAL_ANSWER, subQuestion.getNbNeutralAnswer())
                    .putExtra(QuizService.EXTRA_NB_RIGHT_ANSWER, subQuestion.getNbRightAnswer())
                    .putExtra(QuizService.EXTRA_NB_WRONG_ANSWER, subQuestion.getNbWrongAnswer())
                    .putExtra(QuizService.EXTRA_USER_ANSWERS, subQuestion.getUserAnswers())
                    .putExtra(QuizService.EXTRA_USER_INPUT_ANSWER, subQuestion.getUserInputAnswerToJsonString()));
        }
        run(intent(QuizService.ACTION_END_QUESTION, -1, userQuizId, false)
                .putExtra(QuizService.EXTRA_QUESTION_ID, question.getId()));
    }

    /**
     * An id of -1 leaves its extra out, so the service finds the extra absent rather than set to
     * -1.
     */
    private Intent intent(String action, int quizId, int userQuizId, boolean isGeneratedQuiz) {
        Intent intent = new Intent(mContext, KTLearningApplication.getInstance().getQuizServiceClass());
        intent.setAction(action);
        if (quizId != -1) {
            intent.putExtra(QuizService.EXTRA_QUIZ_ID, quizId);
        }
        if (userQuizId != -1) {
            intent.putExtra(QuizService.EXTRA_USER_QUIZ_ID, userQuizId);
        }
        return intent.putExtra(QuizService.EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
    }

    /**
     * Runs the request in the application's quiz service, then delivers its local broadcasts.
     */
    @SuppressWarnings("unchecked")
    private void run(Intent intent) {
        // The cast is unchecked because the application returns the service class without an
        // IntentService bound.
        Class<? extends IntentService> serviceClass = (Class<? extends IntentService>) KTLearningApplication.getInstance().getQuizServiceClass();
        // Each request gets a new service instance that is created, handles the intent and is
        // destroyed; its local broadcasts queue on the main looper until the idle.
        Robolectric.buildIntentService(serviceClass, intent).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Question loadQuestion(int questionId, int userQuizId) {
        Cursor c = mResolver.query(LearningContract.QuestionTable.buildQuestionUriWithId(questionId, userQuizId),
                QuestionCursorLoader.PROJ_FULL.COLS, null, null, "sub_question.position ASC");
        c.moveToFirst();
        Question question = Question.FACTORY.createFromCursor(c);
        c.close();
        return question;
    }

    private Quiz loadQuiz(int quizId, int userQuizId) {
        // The user quiz id selects which attempt's marks and times are joined to the quiz.
        Cursor c = mResolver.query(LearningContract.QuizTable.buildQuizUriWithId(quizId, userQuizId),
                QuizCursorLoader.PROJ_DETAIL.COLS, null, null, "quiz_question.position ASC");
        c.moveToFirst();
        Quiz quiz = Quiz.FACTORY.createFromCursor(c);
        c.close();
        return quiz;
    }

    private Quiz loadGeneratedQuiz(int generatedQuizId, int userQuizId) {
        // makeGeneratedQuiz turns the quiz URI into the generated quiz form, which uses its own
        // projection and orders rows by generated_quiz_question position.
        Cursor c = mResolver.query(LearningContract.QuizTable.makeGeneratedQuiz(LearningContract.QuizTable.buildQuizUriWithId(generatedQuizId, userQuizId)),
                GeneratedQuizCursorLoader.PROJ_DETAIL.COLS, null, null, "generated_quiz_question.position ASC");
        c.moveToFirst();
        Quiz quiz = Quiz.FACTORY.createFromCursor(c);
        c.close();
        return quiz;
    }
}
