/*
 * Records a user's progress through a quiz on the IntentService worker thread, handling one intent
 * at a time. onHandleIntent matches the action, ignoring case, and calls one handler; each handler
 * reads its ids from the extras with -1 as the absent value, writes through the ContentResolver to
 * provider URIs, and then broadcasts its action locally, even when the ids were missing and
 * nothing was written. Quiz and user quiz URIs are switched to their generated form by
 * makeQuizUri, while question, sub-question and answer URIs are not. endQuiz reads the marks that
 * endQuestion stored, so each question should be ended before its quiz.
 */
package com.cyvivik.feedget.learning.task;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.loaders.QuestionCursorLoader;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.UserAnswer;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.receivers.QuestionReceiver;
import com.cyvivik.feedget.learning.receivers.QuizReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the user's progress in a quiz: the user quiz (attempt), its questions, sub-questions
 * and answers, and the marks given by the application's QuizMarkEngine. Each handled action is
 * reported by a local broadcast ({@link QuizReceiver} or {@link QuestionReceiver}).
 */
public class QuizService extends IntentService {

    /**
     * Also names the worker thread through the super(TAG) call.
     */
    private static final String TAG = QuizService.class.getSimpleName();

    /**
     * These action strings are also written as literals in QuizReceiver and QuestionReceiver;
     * changing one here requires changing it there too.
     */
    public static final String ACTION_INIT_QUIZ = "com.cyvivik.feedget.learning.ACTION_INIT_QUIZ";
    public static final String ACTION_START_QUIZ = "com.cyvivik.feedget.learning.ACTION_START_QUIZ";
    public static final String ACTION_UPDATE_QUIZ = "com.cyvivik.feedget.learning.ACTION_UPDATE_QUIZ";
    public static final String ACTION_END_QUIZ = "com.cyvivik.feedget.learning.ACTION_END_QUIZ";
    public static final String ACTION_ERASE_USER_QUIZ = "com.cyvivik.feedget.learning.ACTION_ERASE_USER_QUIZ";
    public static final String ACTION_START_QUESTION = "com.cyvivik.feedget.learning.ACTION_START_QUESTION";
    public static final String ACTION_UPDATE_QUESTION = "com.cyvivik.feedget.learning.ACTION_UPDATE_QUESTION";
    public static final String ACTION_UPDATE_SUB_QUESTION = "com.cyvivik.feedget.learning.ACTION_UPDATE_SUB_QUESTION";
    public static final String ACTION_END_QUESTION = "com.cyvivik.feedget.learning.ACTION_END_QUESTION";

    /**
     * The extra keys that the broadcasts share (quiz id, user quiz id, generated flag, question
     * id) use the same strings as the receivers' keys, so the two sides agree on them.
     */
    public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    public static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    public static final String EXTRA_START_TIME = "com.cyvivik.feedget.learning.EXTRA_START_TIME";
    public static final String EXTRA_END_TIME = "com.cyvivik.feedget.learning.EXTRA_END_TIME";
    public static final String EXTRA_CURRENT_QUESTION_INDEX = "com.cyvivik.feedget.learning.EXTRA_CURRENT_QUESTION_INDEX";
    public static final String EXTRA_LENGTH = "com.cyvivik.feedget.learning.EXTRA_LENGTH";
    public static final String EXTRA_QUESTION_ID = "com.cyvivik.feedget.learning.EXTRA_QUESTION_ID";
    public static final String EXTRA_ELAPSED_TIME = "com.cyvivik.feedget.learning.EXTRA_ELAPSED_TIME";
    public static final String EXTRA_SUB_QUESTION_ID = "com.cyvivik.feedget.learning.EXTRA_SUB_QUESTION_ID";
    public static final String EXTRA_IS_VALIDATED = "com.cyvivik.feedget.learning.EXTRA_IS_VALIDATED";
    public static final String EXTRA_NB_NEUTRAL_ANSWER = "com.cyvivik.feedget.learning.EXTRA_NB_NEUTRAL_ANSWER";
    public static final String EXTRA_NB_RIGHT_ANSWER = "com.cyvivik.feedget.learning.EXTRA_NB_RIGHT_ANSWER";
    public static final String EXTRA_NB_WRONG_ANSWER = "com.cyvivik.feedget.learning.EXTRA_NB_WRONG_ANSWER";
    public static final String EXTRA_USER_ANSWERS = "com.cyvivik.feedget.learning.EXTRA_USER_ANSWERS";
    public static final String EXTRA_USER_INPUT_ANSWER = "com.cyvivik.feedget.learning.EXTRA_USER_INPUT_ANSWER";

    public QuizService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent with no extras is dropped without any broadcast, unlike the handlers, which
        // broadcast even when their ids are missing.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        final String action = intent.getAction();
        final Bundle b = intent.getExtras();
        final ContentResolver cr = getContentResolver();

        if (ACTION_INIT_QUIZ.equalsIgnoreCase(action)) {
            initQuiz(b, cr);
        } else if (ACTION_START_QUIZ.equalsIgnoreCase(action)) {
            startQuiz(b, cr);
        } else if (ACTION_UPDATE_QUIZ.equalsIgnoreCase(action)) {
            updateQuiz(b, cr);
        } else if (ACTION_END_QUIZ.equalsIgnoreCase(action)) {
            endQuiz(b, cr);
        } else if (ACTION_ERASE_USER_QUIZ.equalsIgnoreCase(action)) {
            eraseUserQuiz(b, cr);
        } else if (ACTION_START_QUESTION.equalsIgnoreCase(action)) {
            startQuestion(b, cr);
        } else if (ACTION_UPDATE_QUESTION.equalsIgnoreCase(action)) {
            updateQuestion(b, cr);
        } else if (ACTION_UPDATE_SUB_QUESTION.equalsIgnoreCase(action)) {
            updateSubQuestion(b, cr);
        } else if (ACTION_END_QUESTION.equalsIgnoreCase(action)) {
            endQuestion(b, cr);
        }
    }

    //region quiz

    /**
     * Creates a new user quiz; for a generated quiz its questions are drawn too.
     */
    protected void initQuiz(Bundle b, ContentResolver cr) {
        // Without a quiz id nothing is inserted and the broadcast reports quiz -1 and user quiz
        // -1.
        final int quizId = b.getInt(EXTRA_QUIZ_ID, -1);
        final boolean isGeneratedQuiz = b.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
        int userQuizId = -1;
        if (quizId != -1) {
            Uri uri = makeQuizUri(LearningContract.QuizTable.buildUserQuizListUriWithQuizId(quizId), isGeneratedQuiz);
            ContentValues values = new ContentValues();
            // A fresh attempt starts at question index 0 with zero accumulated length.
            values.put("current_question_index", 0);
            values.put("length", 0);
            // a new attempt keeps the best mark of the previous ones
            float bestMark = readBestMark(cr, quizId, isGeneratedQuiz, -1f);
            if (bestMark >= 0) {
                values.put("best_mark", bestMark);
            }
            // insert returns the new row's URI, or null; on null the user quiz id stays -1 and no
            // questions are drawn.
            Uri result = cr.insert(uri, values);
            if (result != null) {
                // The id segment of the returned URI is parsed as an int; a non-numeric segment
                // would throw NumberFormatException out of onHandleIntent.
                userQuizId = Integer.parseInt(LearningContract.QuizTable.getUserQuizId(result));
                if (isGeneratedQuiz) {
                    // A copy of the extras receives the new user quiz id, so the bundle passed in
                    // is left unchanged.
                    Bundle extras = new Bundle(b);
                    extras.putInt(EXTRA_USER_QUIZ_ID, userQuizId);
                    // The questions are drawn before the init broadcast, so a listener reacting to
                    // it finds them already selected.
                    selectQuestionForGeneratedQuiz(extras, cr);
                }
            }
        }
        sendQuizBroadcast(ACTION_INIT_QUIZ, quizId, userQuizId, isGeneratedQuiz, null);
    }

    /**
     * Draws the questions of a new generated user quiz with the application's QuizGeneratorEngine.
     * The extras hold the quiz id, the generated flag and the new user quiz id.
     */
    protected void selectQuestionForGeneratedQuiz(@Nullable Bundle extras, @NonNull ContentResolver contentResolver) {
        // Checks the flag and both ids again, because this method can be called with any bundle;
        // from initQuiz they are already known to be valid.
        if (extras != null && extras.getBoolean(EXTRA_IS_GENERATED_QUIZ, false)) {
            final int quizId = extras.getInt(EXTRA_QUIZ_ID, -1);
            final int userQuizId = extras.getInt(EXTRA_USER_QUIZ_ID, -1);
            if (quizId != -1 && userQuizId != -1) {
                KTLearningApplication.getInstance().getQuizGeneratorEngine()
                        .selectQuestionsForGeneratedQuiz(contentResolver, quizId, userQuizId);
            }
        }
    }

    protected void startQuiz(Bundle b, ContentResolver cr) {
        final int quizId = b.getInt(EXTRA_QUIZ_ID, -1);
        final int userQuizId = b.getInt(EXTRA_USER_QUIZ_ID, -1);
        final boolean isGeneratedQuiz = b.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
        if (quizId != -1 && userQuizId != -1) {
            ContentValues values = new ContentValues();
            // Each start overwrites start_time, so a resume replaces the previous value; an absent
            // extra writes 0.
            values.put("start_time", b.getLong(EXTRA_START_TIME, 0));
            // The update count is ignored: if the user quiz row is missing, nothing is inserted.
            cr.update(makeUserQuizUri(quizId, userQuizId, isGeneratedQuiz), values, null, null);
        }
        sendQuizBroadcast(ACTION_START_QUIZ, quizId, userQuizId, isGeneratedQuiz, null);
    }

    /**
     * Saves the answering question index and adds the session length to the quiz length.
     */
    protected void updateQuiz(Bundle b, ContentResolver cr) {
        final int quizId = b.getInt(EXTRA_QUIZ_ID, -1);
        final int userQuizId = b.getInt(EXTRA_USER_QUIZ_ID, -1);
        final boolean isGeneratedQuiz = b.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
        if (quizId != -1 && userQuizId != -1) {
            // Only the keys present in the bundle end up in the values, so a request without index
            // or length extras changes neither column.
            cr.update(makeUserQuizUri(quizId, userQuizId, isGeneratedQuiz), makeProgressValues(b, cr, quizId, userQuizId, isGeneratedQuiz), null, null);
        }
        sendQuizBroadcast(ACTION_UPDATE_QUIZ, quizId, userQuizId, isGeneratedQuiz, null);
    }

    /**
     * Ends the user quiz: its mark is given by the QuizMarkEngine from the marks of its questions,
     * and the best mark over all the user quizzes of this quiz is stored on each of them.
     */
    protected void endQuiz(Bundle b, ContentResolver cr) {
        final int quizId = b.getInt(EXTRA_QUIZ_ID, -1);
        final int userQuizId = b.getInt(EXTRA_USER_QUIZ_ID, -1);
        final boolean isGeneratedQuiz = b.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
        // Stays 0 when the ids are missing, and that 0 is what the broadcast reports.
        float mark = 0;
        if (quizId != -1 && userQuizId != -1) {
            // question marks of this user quiz
            float[] questionMarks = new float[0];
            Uri quizUri = makeQuizUri(LearningContract.QuizTable.buildQuizUriWithId(quizId, userQuizId), isGeneratedQuiz);
            // The quiz query can return several rows per question, so rows are deduplicated by
            // question id, keeping the first mark seen, and rows with question id 0 are skipped;
            // e.g. rows (5, 0.5), (5, 0.5), (8, 1.0) give marks [0.5, 1.0].
            Cursor c = cr.query(quizUri, new String[]{"question.id", "user_question.current_mark"}, null, null, null);
            if (c != null) {
                List<Float> marks = new ArrayList<Float>();
                List<Integer> questionIds = new ArrayList<Integer>();
                while (c.moveToNext()) {
                    int questionId = c.getInt(0);
                    if (questionId != 0 && !questionIds.contains(questionId)) {
                        questionIds.add(questionId);
                        marks.add(c.getFloat(1));
                    }
                }
                c.close();
                questionMarks = new float[marks.size()];
                for (int i = 0; i < questionMarks.length; i++) {
                    questionMarks[i] = marks.get(i);
                }
            }
            // The QuizMarkEngine alone decides how question marks combine into the quiz mark.
            mark = KTLearningApplication.getInstance().getQuizMarkEngine().calculateQuizMark(questionMarks);

            // This mark acts as the floor, so the result is the larger of the stored best marks
            // and this attempt's mark; e.g. stored 0.6 with mark 0.8 gives 0.8, and with mark 0.3
            // gives 0.6. It is read before this row's own update.
            float bestMark = readBestMark(cr, quizId, isGeneratedQuiz, mark);

            // Progress, end time and mark go in a single update of this user quiz row.
            ContentValues values = makeProgressValues(b, cr, quizId, userQuizId, isGeneratedQuiz);
            values.put("end_time", b.getLong(EXTRA_END_TIME, 0));
            values.put("current_mark", mark);
            cr.update(makeUserQuizUri(quizId, userQuizId, isGeneratedQuiz), values, null, null);

            values = new ContentValues();
            values.put("best_mark", bestMark);
            // The best mark is written through the list URI, so every user quiz of this quiz
            // carries it, including the next attempt's copy made in initQuiz.
            cr.update(makeQuizUri(LearningContract.QuizTable.buildUserQuizListUriWithQuizId(quizId), isGeneratedQuiz), values, null, null);
        }
        sendQuizBroadcast(ACTION_END_QUIZ, quizId, userQuizId, isGeneratedQuiz, mark);
    }

    /**
     * Removes the user quiz and everything the user answered in it.
     */
    protected void eraseUserQuiz(Bundle b, ContentResolver cr) {
        final int quizId = b.getInt(EXTRA_QUIZ_ID, -1);
        final int userQuizId = b.getInt(EXTRA_USER_QUIZ_ID, -1);
        final boolean isGeneratedQuiz = b.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
        if (quizId != -1 && userQuizId != -1) {
            // the questions of the user quiz, read before a generated quiz loses its selection
            List<Integer> questionIds = new ArrayList<Integer>();
            List<Integer> subQuestionIds = new ArrayList<Integer>();
            Uri questionListUri = makeQuizUri(LearningContract.QuizTable.buildQuestionListUri(quizId, userQuizId), isGeneratedQuiz);
            // The join yields one row per question and sub-question pair, so ids repeat and are
            // kept once each; a question without sub-questions gives a null second column, which
            // is skipped.
            Cursor c = cr.query(questionListUri, new String[]{"question.id", "sub_question.id"}, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    if (!c.isNull(0) && !questionIds.contains(c.getInt(0))) {
                        questionIds.add(c.getInt(0));
                    }
                    if (!c.isNull(1) && !subQuestionIds.contains(c.getInt(1))) {
                        subQuestionIds.add(c.getInt(1));
                    }
                }
                c.close();
            }

            // The answers go in one call keyed by the user quiz alone; sub-questions and questions
            // are then removed one URI per id, from the leaves up to the user quiz row last.
            cr.delete(LearningContract.AnswerTable.buildAnswerListUri(userQuizId), null, null);
            for (int subQuestionId : subQuestionIds) {
                cr.delete(LearningContract.SubQuestionTable.buildSubQuestionUriWithId(subQuestionId, userQuizId), null, null);
            }
            for (int questionId : questionIds) {
                cr.delete(LearningContract.QuestionTable.buildQuestionUriWithId(questionId, userQuizId), null, null);
            }
            if (isGeneratedQuiz) {
                cr.delete(LearningContract.GeneratedQuizQuestionTable.buildGeneratedQuizQuestionListUriWithGeneratedQuizId(quizId, userQuizId), null, null);
            }
            cr.delete(makeUserQuizUri(quizId, userQuizId, isGeneratedQuiz), null, null);
        }
        sendQuizBroadcast(ACTION_ERASE_USER_QUIZ, quizId, userQuizId, isGeneratedQuiz, null);
    }

    /**
     * The best mark over the user quizzes of this quiz, at least minMark.
     */
    protected float readBestMark(ContentResolver cr, int quizId, boolean isGeneratedQuiz, float minMark) {
        // Returns minMark when the cursor is null, empty or holds only null marks.
        float bestMark = minMark;
        Uri userQuizListUri = makeQuizUri(LearningContract.QuizTable.buildUserQuizListUriWithQuizId(quizId), isGeneratedQuiz);
        Cursor c = cr.query(userQuizListUri, new String[]{"user_quiz.best_mark"}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                if (!c.isNull(0)) {
                    bestMark = Math.max(bestMark, c.getFloat(0));
                }
            }
            c.close();
        }
        return bestMark;
    }

    /**
     * The answering question index and the quiz length with the session length added.
     */
    protected ContentValues makeProgressValues(Bundle b, ContentResolver cr, int quizId, int userQuizId, boolean isGeneratedQuiz) {
        ContentValues values = new ContentValues();
        // The index is written only when the extra is present, so an update without it keeps the
        // saved index.
        if (b.containsKey(EXTRA_CURRENT_QUESTION_INDEX)) {
            values.put("current_question_index", b.getInt(EXTRA_CURRENT_QUESTION_INDEX, 0));
        }
        if (b.containsKey(EXTRA_LENGTH)) {
            // Read-modify-write: the stored length plus the session length, e.g. stored 120 and a
            // session of 30 give 150. A missing row counts as 0. IntentService handles intents one
            // at a time, so two requests from this service do not interleave here.
            long length = 0;
            Cursor c = cr.query(makeUserQuizUri(quizId, userQuizId, isGeneratedQuiz), new String[]{"user_quiz.length"}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    length = c.getLong(0);
                }
                c.close();
            }
            values.put("length", length + b.getLong(EXTRA_LENGTH, 0));
        }
        return values;
    }

    protected Uri makeQuizUri(Uri uri, boolean isGeneratedQuiz) {
        // Applies only to quiz and user quiz URIs; the question, sub-question and answer URIs
        // built elsewhere in this class are used unchanged.
        return isGeneratedQuiz ? LearningContract.QuizTable.makeGeneratedQuiz(uri) : uri;
    }

    protected Uri makeUserQuizUri(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        return makeQuizUri(LearningContract.QuizTable.buildUserQuizUriWithId(quizId, userQuizId), isGeneratedQuiz);
    }

    /**
     * The mark is a boxed Float so null can mean no mark; only endQuiz passes one, and without the
     * extra QuizReceiver reads 0.
     */
    protected void sendQuizBroadcast(String serviceAction, int quizId, int userQuizId, boolean isGeneratedQuiz, Float mark) {
        Intent i = new Intent(QuizReceiver.ACTION_QUIZ_CHANGED_STATE);
        i.putExtra(QuizReceiver.EXTRA_QUIZ_SERVICE_ACTION, serviceAction);
        i.putExtra(QuizReceiver.EXTRA_QUIZ_ID, quizId);
        i.putExtra(QuizReceiver.EXTRA_USER_QUIZ_ID, userQuizId);
        i.putExtra(QuizReceiver.EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        if (mark != null) {
            i.putExtra(QuizReceiver.EXTRA_QUIZ_MARK, mark.floatValue());
        }
        // A local broadcast reaches only receivers registered with this process's
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
    //endregion

    //region question

    /**
     * Makes sure the user quiz has a row for the question.
     */
    protected void startQuestion(Bundle b, ContentResolver cr) {
        final int userQuizId = b.getInt(EXTRA_USER_QUIZ_ID, -1);
        final int questionId = b.getInt(EXTRA_QUESTION_ID, -1);
        if (userQuizId != -1 && questionId != -1) {
            // With empty values updateOrInsert cannot use an update to test existence, so it
            // queries the fk column and inserts an empty row only when no row is found.
            updateOrInsert(cr, LearningContract.QuestionTable.buildQuestionUriWithId(questionId, userQuizId),
                    new ContentValues(), "user_question.question_fk_id");
        }
        sendQuestionBroadcast(ACTION_START_QUESTION, userQuizId, questionId);
    }

    protected void updateQuestion(Bundle b, ContentResolver cr) {
        final int userQuizId = b.getInt(EXTRA_USER_QUIZ_ID, -1);
        final int questionId = b.getInt(EXTRA_QUESTION_ID, -1);
        if (userQuizId != -1 && questionId != -1) {
            ContentValues values = new ContentValues();
            // elapsed_time is overwritten with the sent value, not accumulated like the quiz
            // length; an absent extra writes 0.
            values.put("elapsed_time", b.getLong(EXTRA_ELAPSED_TIME, 0));
            updateOrInsert(cr, LearningContract.QuestionTable.buildQuestionUriWithId(questionId, userQuizId),
                    values, "user_question.question_fk_id");
        }
        sendQuestionBroadcast(ACTION_UPDATE_QUESTION, userQuizId, questionId);
    }

    /**
     * Saves the state of a sub-question (validation and answer counts, typed answer) and the
     * user's state of each of its answers.
     */
    protected void updateSubQuestion(Bundle b, ContentResolver cr) {
        final int userQuizId = b.getInt(EXTRA_USER_QUIZ_ID, -1);
        final int questionId = b.getInt(EXTRA_QUESTION_ID, -1);
        final int subQuestionId = b.getInt(EXTRA_SUB_QUESTION_ID, -1);
        // The question id is not required here; it is only echoed in the broadcast, as -1 when
        // absent.
        if (userQuizId != -1 && subQuestionId != -1) {
            ContentValues values = new ContentValues();
            // The validation flag and the three counts are written together only when the flag is
            // present; absent counts write 0.
            if (b.containsKey(EXTRA_IS_VALIDATED)) {
                values.put("is_validated", b.getBoolean(EXTRA_IS_VALIDATED, false) ? 1 : 0);
                values.put("nb_neutral_answer", b.getInt(EXTRA_NB_NEUTRAL_ANSWER, 0));
                values.put("nb_right_answer", b.getInt(EXTRA_NB_RIGHT_ANSWER, 0));
                values.put("nb_wrong_answer", b.getInt(EXTRA_NB_WRONG_ANSWER, 0));
            }
            if (b.containsKey(EXTRA_USER_INPUT_ANSWER)) {
                // A present key with a null string writes null into the column.
                values.put("user_input_answer", b.getString(EXTRA_USER_INPUT_ANSWER));
            }
            // With neither extra present the values are empty, and the existence check falls back
            // to the query on the sub-question fk column.
            updateOrInsert(cr, LearningContract.SubQuestionTable.buildSubQuestionUriWithId(subQuestionId, userQuizId),
                    values, "user_sub_question.sub_question_fk_id");

            Parcelable[] userAnswers = b.getParcelableArray(EXTRA_USER_ANSWERS);
            if (userAnswers != null) {
                for (Parcelable parcelable : userAnswers) {
                    // the slots of a sub-question type without user answers stay null
                    if (parcelable instanceof UserAnswer) {
                        UserAnswer userAnswer = (UserAnswer) parcelable;
                        ContentValues answerValues = new ContentValues();
                        answerValues.put("is_choosen", userAnswer.isChosen() ? 1 : 0);
                        answerValues.put("user_input", userAnswer.getUserInput());
                        // answerValues always holds two entries, so the update count decides
                        // existence and the null exist column is never queried.
                        updateOrInsert(cr, LearningContract.AnswerTable.buildAnswerUriWithId(userAnswer.getAnswerId(), userQuizId),
                                answerValues, null);
                    }
                }
            }
        }
        sendQuestionBroadcast(ACTION_UPDATE_SUB_QUESTION, userQuizId, questionId);
    }

    /**
     * Stores the question mark given by the QuizMarkEngine from the saved sub-question states.
     */
    protected void endQuestion(Bundle b, ContentResolver cr) {
        final int userQuizId = b.getInt(EXTRA_USER_QUIZ_ID, -1);
        final int questionId = b.getInt(EXTRA_QUESTION_ID, -1);
        final boolean isGeneratedQuiz = b.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
        if (userQuizId != -1 && questionId != -1) {
            // Unlike the quiz URIs, the question URI is not switched for generated quizzes; the
            // generated flag only reaches the mark engine.
            Uri questionUri = LearningContract.QuestionTable.buildQuestionUriWithId(questionId, userQuizId);
            Question question = null;
            // Sorted by sub-question position, with the PROJ_FULL columns that Question.FACTORY
            // reads, so the built question lists its sub-questions in display order.
            Cursor c = cr.query(questionUri, QuestionCursorLoader.PROJ_FULL.COLS, null, null, "sub_question.position ASC");
            if (c != null) {
                if (c.moveToFirst()) {
                    // Only the first row is handed to the factory; if the query finds nothing,
                    // question stays null and null goes to the mark engine.
                    question = Question.FACTORY.createFromCursor(c);
                }
                c.close();
            }
            float mark = KTLearningApplication.getInstance().getQuizMarkEngine().calculateQuestionMark(question, isGeneratedQuiz);
            ContentValues values = new ContentValues();
            values.put("current_mark", mark);
            // The values are non-empty, so this updates the row and inserts only when the update
            // changed nothing.
            updateOrInsert(cr, questionUri, values, "user_question.question_fk_id");
        }
        sendQuestionBroadcast(ACTION_END_QUESTION, userQuizId, questionId);
    }

    /**
     * The provider inserts without replacing: an existing row is updated, else one is inserted.
     * Without values to write, existence is read through existColumn.
     */
    protected void updateOrInsert(ContentResolver cr, Uri uri, ContentValues values, String existColumn) {
        boolean exists = false;
        // When there are values, the update count doubles as the existence test: 0 changed rows
        // means no row.
        if (values.size() != 0) {
            exists = cr.update(uri, values, null, null) != 0;
        } else {
            Cursor c = cr.query(uri, new String[]{existColumn}, null, null, null);
            if (c != null) {
                // A first row whose exist column is null counts as missing, e.g. a joined row with
                // no user row behind it.
                exists = c.moveToFirst() && !c.isNull(0);
                c.close();
            }
        }
        if (!exists) {
            // The insert uses the same values, which may be empty, as for the question row in
            // startQuestion.
            cr.insert(uri, values);
        }
    }

    /**
     * Question broadcasts carry no quiz id and no generated flag, only the user quiz and question
     * ids.
     */
    protected void sendQuestionBroadcast(String serviceAction, int userQuizId, int questionId) {
        Intent i = new Intent(QuestionReceiver.ACTION_QUESTION_CHANGED_STATE);
        i.putExtra(QuestionReceiver.EXTRA_QUIZ_SERVICE_ACTION, serviceAction);
        i.putExtra(QuestionReceiver.EXTRA_USER_QUIZ_ID, userQuizId);
        i.putExtra(QuestionReceiver.EXTRA_QUESTION_ID, questionId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
    //endregion
}
