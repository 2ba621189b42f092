/*
 * Fills a generated quiz with questions for one user quiz, in one of two modes chosen by
 * getGeneratorMode. It reads the quiz's question count or total mark through the learning
 * provider. It then queries the candidate questions and keeps distinct non-zero ids in the order
 * the cursor returns them. Finally it inserts them in a single applyBatch with consecutive
 * positions.
 */
package com.cyvivik.feedget.learning;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.cyvivik.feedget.learning.provider.LearningContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the questions of a generated quiz from the quizzes of its categories, for one user quiz:
 * either a number of questions (generated_quiz.nb_question) or questions whose ratings add up to
 * the quiz total mark.
 */
public class QuizGeneratorEngine {

    private static final String TAG = QuizGeneratorEngine.class.getSimpleName();

    /**
     * Only MODE_TOTAL_RATE is tested when dispatching, so any other value draws by count.
     */
    public static final int MODE_NB_QUESTION = 0;
    public static final int MODE_TOTAL_RATE = 1;

    /**
     * @return {@link #MODE_NB_QUESTION} or {@link #MODE_TOTAL_RATE}
     */
    public int getGeneratorMode() {
        // Subclasses override this to switch to MODE_TOTAL_RATE.
        return MODE_NB_QUESTION;
    }

    public void selectQuestionsForGeneratedQuiz(ContentResolver cr, int generatedQuizId, int userQuizId) {
        if (getGeneratorMode() == MODE_TOTAL_RATE) {
            selectQuestionsForGeneratedQuizWithTotalRate(cr, generatedQuizId, userQuizId);
        } else {
            selectQuestionsForGeneratedQuizWithNbQuestion(cr, generatedQuizId, userQuizId);
        }
    }

    /**
     * @return generated_quiz.nb_question, 0 when the generated quiz is not found
     */
    public int getNbQuestionToSelect(ContentResolver cr, int generatedQuizId) {
        // The float is truncated by the cast, so a stored 10 reads as 10.0 and gives 10.
        return (int) readGeneratedQuizValue(cr, generatedQuizId, "generated_quiz.nb_question");
    }

    /**
     * Reads the given column from the first row only. The result is 0 when the cursor is null or
     * has no row.
     */
    protected float readGeneratedQuizValue(ContentResolver cr, int generatedQuizId, String column) {
        float value = 0;
        Uri uri = LearningContract.QuizTable.makeGeneratedQuiz(LearningContract.QuizTable.buildQuizUriWithId(generatedQuizId));
        Cursor c = cr.query(uri, new String[]{column}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                value = c.getFloat(0);
            }
            c.close();
        }
        return value;
    }

    /**
     * Draws generated_quiz.nb_question questions at random.
     */
    protected void selectQuestionsForGeneratedQuizWithNbQuestion(ContentResolver cr, int generatedQuizId, int userQuizId) {
        int nbQuestion = getNbQuestionToSelect(cr, generatedQuizId);
        List<Integer> questionIds = new ArrayList<Integer>();
        // The count is passed in the uri so the provider can limit the rows. Rows dropped below
        // can leave fewer than nbQuestion ids.
        Uri uri = LearningContract.QuestionTable.buildQuestionUriWithGeneratedQuizId(generatedQuizId, nbQuestion);
        Cursor c = cr.query(uri, new String[]{"quiz_question.question_fk_id"}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                int questionId = c.getInt(0);
                // Ids of 0 are skipped. An id met twice is kept once, at its first place.
                if (questionId != 0 && !questionIds.contains(questionId)) {
                    questionIds.add(questionId);
                }
            }
            c.close();
        }
        // An empty list is still passed on and gives an empty batch.
        insertGeneratedQuizQuestions(cr, generatedQuizId, userQuizId, questionIds);
    }

    /**
     * Draws questions at random, keeping those whose rating (the sum of their sub-question ratings)
     * still fits in the generated quiz total mark, until the total is reached.
     */
    protected void selectQuestionsForGeneratedQuizWithTotalRate(ContentResolver cr, int generatedQuizId, int userQuizId) {
        // A generated quiz that is not found gives 0, so the loop below never runs and no question
        // is stored.
        float totalRate = readGeneratedQuizValue(cr, generatedQuizId, "generated_quiz.total_mark");
        List<Integer> questionIds = new ArrayList<Integer>();
        Uri uri = LearningContract.QuestionTable.buildQuestionUriWithGeneratedQuizId(generatedQuizId);
        // Each row pairs a question with the sum of its sub-question ratings, so the provider must
        // group the rows by question.
        Cursor c = cr.query(uri, new String[]{"quiz_question.question_fk_id", "SUM(sub_question.rating)"}, null, null, null);
        if (c != null) {
            float rate = 0;
            // The loop stops when the total is reached or the rows run out. An overshooting
            // question is skipped, but later smaller ones may still fit. For example, with total
            // 10 and rates 6, 5, 4: 6 is kept, 5 is skipped (11 > 10), and 4 is kept, reaching 10.
            while (rate < totalRate && c.moveToNext()) {
                int questionId = c.getInt(0);
                float questionRate = c.getFloat(1);
                if (questionId != 0 && !questionIds.contains(questionId) && rate + questionRate <= totalRate) {
                    questionIds.add(questionId);
                    rate += questionRate;
                }
            }
            c.close();
        }
        insertGeneratedQuizQuestions(cr, generatedQuizId, userQuizId, questionIds);
    }

    /**
     * Stores the drawn questions in one batch, at positions 1 to n.
     */
    protected void insertGeneratedQuizQuestions(ContentResolver cr, int generatedQuizId, int userQuizId, List<Integer> questionIds) {
        // The uri carries both ids, so each row is tied to this generated quiz and user quiz. The
        // values hold only the question and its position.
        Uri uri = LearningContract.GeneratedQuizQuestionTable.buildGeneratedQuizQuestionListUriWithGeneratedQuizId(generatedQuizId, userQuizId);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(questionIds.size());
        // Positions start at 1 and follow the list order. The label is the same number as text.
        int position = 1;
        for (int questionId : questionIds) {
            ContentValues values = new ContentValues();
            values.put("question_fk_id", questionId);
            values.put("position", position);
            values.put("position_label", String.valueOf(position));
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
            position++;
        }
        try {
            // The batch goes to the learning authority, so the uri must belong to it. A failure is
            // only logged and the caller is not told.
            cr.applyBatch(LearningContract.CONTENT_AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Impossible to insert the questions of the generated quiz " + generatedQuizId, e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Impossible to insert the questions of the generated quiz " + generatedQuizId, e);
        }
    }
}
