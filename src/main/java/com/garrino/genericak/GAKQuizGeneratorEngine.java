/*
 * Picks the questions of a generated quiz and inserts them, with their display positions, through
 * the learning content provider. Mode and question count come from the superclass; MegaQuiz and
 * total-rate mode use superclass selection, while other quiz types read a per-contest-type JSON
 * asset that lists, per quiz, how many questions to take from each category. Positions 1..n are
 * built first, each row of each category query takes the next position through the shared
 * mPosition counter, and all inserts are applied in one batch. setContext must have been called
 * before a non-MegaQuiz selection, since the JSON path comes from the contest type read with
 * mContext.
 */
package com.garrino.genericak;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.garrino.genericak.model.ContestType;
import com.garrino.genericak.model.GAKQuiz;
import com.garrino.genericak.provider.learning.GenericAKLearningContract;
import com.garrino.genericak.utils.JSONUtils;
import com.garrino.genericak.utils.PreferencesUtils;
import com.cyvivik.feedget.learning.QuizGeneratorEngine;
import com.cyvivik.feedget.learning.provider.LearningContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public  class GAKQuizGeneratorEngine extends QuizGeneratorEngine {
    private static String TAG = GAKQuizGeneratorEngine.class.getSimpleName();
    private static boolean DEBUG_MODE = BuildConfig.DEBUG;
    /**
     * Index of the next entry of the position list to hand out; reset to 0 for each filled quiz
     * and advanced once per inserted question across all categories.
     */
    private int mPosition;
    private Context mContext;

    public void selectQuestionsForGeneratedQuiz(ContentResolver cr, int generatedQuizId, int userQuizId, int quizType){
        int mode = getGeneratorMode();
        // Any mode other than the two handled throws IllegalStateException.
        switch (mode) {
            case MODE_NB_QUESTION:
                if(quizType == GAKQuiz.Type.MegaQuiz.value()) {
                    selectQuestionsForGeneratedQuizWithNbQuestion(cr, generatedQuizId, userQuizId, true, quizType);
                } else {
                    selectQuestionsForGeneratedQuizWithNbQuestion(cr, generatedQuizId, userQuizId, false, quizType);
                }
                break;
            case MODE_TOTAL_RATE:
                selectQuestionsForGeneratedQuizWithTotalRate(cr, generatedQuizId, userQuizId);
                break;
            default:
                throw new IllegalStateException("selectQuestionsForGeneratedQuiz() the requested GeneratorMode is not implemented mode=" + mode);
        }
    }

    protected void selectQuestionsForGeneratedQuizWithNbQuestion(ContentResolver cr, int generatedQuizId, int userQuizId, boolean withGlobalRandom, int quizType) {
        // The total comes from the superclass for this generated quiz and sizes both the position
        // list and the expected batch result.
        int nbTotalQuestionToSelect = getNbQuestionToSelect(cr, generatedQuizId);

        // Only MegaQuiz takes the superclass path; every other type reaches the JSON path, and
        // from selectQuestionsForGeneratedQuiz it arrives with withGlobalRandom false, so its
        // positions keep the order 1..n.
        if(quizType != GAKQuiz.Type.MegaQuiz.value()) {
            ContestType currentDbType =  PreferencesUtils.getCurrentContestType(mContext);
            String jsonContent = JSONUtils.loadJSONFromAsset(mContext, getPathGeneratorJSONFile(currentDbType));
            buildGeneratedQuizWithJSON(cr, generatedQuizId, userQuizId, nbTotalQuestionToSelect, jsonContent, withGlobalRandom);
        } else {
            super.selectQuestionsForGeneratedQuizWithNbQuestion(cr, generatedQuizId, userQuizId);
        }
    }

    private String getPathGeneratorJSONFile(ContestType currentDbType) {
        String basePath = "generator/";
        String endPath = "/mini_quiz.json";
        // Example: a contest type named ABC gives generator/abc/mini_quiz.json; Locale.ROOT keeps
        // the lowercasing independent of the device language.
        return basePath + currentDbType.getName().toLowerCase(Locale.ROOT) + endPath;
    }

    /**
     * Parses jsonContent as an array of quiz entries, picks the entry for generatedQuizId and
     * fills the quiz from it. A JSONException, such as malformed JSON, an index past the end or a
     * missing key, is only printed and no question is inserted.
     */
    public void buildGeneratedQuizWithJSON(ContentResolver cr, int generatedQuizId, int userQuizId, int nbQuestionToSelect, String jsonContent, boolean withFullRandomPosition){

        // Single-column projection, so each row's question id is read at column index 0.
        String[] projection = new String[]{"quiz_question.question_fk_id"};
        List<Integer> randomPositionList = generateQuizPositionList(nbQuestionToSelect, withFullRandomPosition);

        ArrayList<ContentProviderOperation> insertGeneratedQuizQuestionOperation = new ArrayList<>(nbQuestionToSelect);
        try {
            JSONArray generatedQuizListJson = new JSONArray(jsonContent);
            JSONObject generatedQuizItem;
            // A file with one entry serves every generated quiz id.
            if(generatedQuizListJson.length() == 1){
                generatedQuizItem = generatedQuizListJson.getJSONObject(0);
                fillGeneratedQuizWithQuestion(cr, generatedQuizId, userQuizId, nbQuestionToSelect, projection, randomPositionList, insertGeneratedQuizQuestionOperation, generatedQuizItem);
            } else {
                // Entries are looked up in id order starting at 1, so id 3 is tried at index 2;
                // ids below 1 clamp to index 0.
                int positionJSON = Math.max(generatedQuizId-1, 0);
                generatedQuizItem = generatedQuizListJson.getJSONObject(positionJSON);
                // When the guessed entry carries a different identifier, a linear scan looks for
                // the matching one; if none matches nothing is inserted, and an entry without
                // identifier met during the scan raises JSONException. A guessed entry with no
                // identifier at all is used as is.
                if(generatedQuizItem.has("identifier") && (generatedQuizItem.getInt("identifier") != generatedQuizId)){
                    for (int i = 0; i<generatedQuizListJson.length(); i++){
                        generatedQuizItem = generatedQuizListJson.getJSONObject(i);
                        if(generatedQuizItem.getInt("identifier") == generatedQuizId){
                            fillGeneratedQuizWithQuestion(cr, generatedQuizId, userQuizId, nbQuestionToSelect, projection, randomPositionList, insertGeneratedQuizQuestionOperation, generatedQuizItem);
                            break;
                        }
                    }
                } else {
                    // The item at position generatedQuizId-1 is the requested quiz
                    fillGeneratedQuizWithQuestion(cr, generatedQuizId, userQuizId, nbQuestionToSelect, projection, randomPositionList, insertGeneratedQuizQuestionOperation, generatedQuizItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the content array, each item holding a category_id and nbQuestions, queries that many
     * questions per category and appends one insert per returned row, then applies the whole list
     * in one batch.
     */
    private void fillGeneratedQuizWithQuestion(ContentResolver cr, int generatedQuizId, int userQuizId, int nbQuestionToSelect, String[] projection, List<Integer> randomPositionList, ArrayList<ContentProviderOperation> insertGeneratedQuizQuestionOperation, JSONObject generatedQuizItem) throws JSONException {
        JSONArray contentList = generatedQuizItem.getJSONArray("content");
        if(contentList != null){
            int categoryId;
            int countQuestion;
            JSONObject contentItem;
            // Restarting at 0 lets positions run on across categories: with categories of 2 and 3
            // questions, the first takes entries 0-1 and the second entries 2-4 of the position
            // list.
            mPosition = 0;
            for (int i = 0; i < contentList.length(); i++) {
                contentItem = contentList.getJSONObject(i);
                categoryId = contentItem.getInt("category_id");
                countQuestion = contentItem.getInt("nbQuestions");
                // Each returned row takes the next position, so the rows of all categories
                // together must not outnumber nbQuestionToSelect, or randomPositionList.get throws
                // IndexOutOfBoundsException.
                getCursorAndfillGeneratedQuestionOperation(cr, projection, insertGeneratedQuizQuestionOperation, generatedQuizId, userQuizId, categoryId, countQuestion, randomPositionList);
            }
            try {
                ContentProviderResult[] result = cr.applyBatch(LearningContract.CONTENT_AUTHORITY, insertGeneratedQuizQuestionOperation);
                // A result count different from the requested total, for example when a category
                // returned fewer rows, is only logged, and only when DEBUG_MODE is true; the
                // inserts that did run stay.
                if (result == null || result.length != nbQuestionToSelect) {
                    if(DEBUG_MODE) {
                        Log.e(TAG, "Impossible to insert the selection of question for the generated quiz with id = " + generatedQuizId);
                    }
                }
            } catch (RemoteException e) {
                // Batch failures are swallowed; nothing is rethrown to the caller.
                if(DEBUG_MODE) {
                    Log.e(TAG, "Impossible to insert the selection of question for the generated quiz with id = " + generatedQuizId, e);
                }
            } catch (OperationApplicationException e) {
                if(DEBUG_MODE) {
                    Log.e(TAG, "Impossible to insert the selection of question for the generated quiz with id = " + generatedQuizId, e);
                }
            }
        }
    }

    /**
     * Builds 1-based positions, e.g. 4 gives [1, 2, 3, 4]; with withRandom they are shuffled with
     * a time-seeded Random, e.g. into [3, 1, 4, 2]. A count of 0 gives an empty list.
     */
    private List<Integer> generateQuizPositionList(int nbQuestionTotal, boolean withRandom){
        List<Integer> position = new ArrayList<>(nbQuestionTotal);

        for (int i=0; i<nbQuestionTotal;i++) {
            position.add(i+1);
        }
        if(withRandom){
            long seed = System.nanoTime();
            Collections.shuffle(position, new Random(seed));
        }

        return position;
    }

    private void getCursorAndfillGeneratedQuestionOperation(ContentResolver cr, String[] projection, ArrayList<ContentProviderOperation> operationList, int generatedQuizId, int userQuizId, int categoryId, int nbQuestion, List<Integer> randomPositionList){
        ContentProviderOperation.Builder insertGeneratedQuizQuestion;
        // The provider decides which questions match from this URI, which encodes the quiz id, the
        // count wanted and the category.
        Uri selectedQuestionUri = GenericAKLearningContract.QuestionTable.buildQuestionUriWithGeneratedQuizIdAndCategoryId(generatedQuizId, nbQuestion, categoryId);
        Cursor selectedQuestion = cr.query(selectedQuestionUri, projection, null, null, null);
        if (selectedQuestion != null && selectedQuestion.moveToFirst()) {
            // For each selected question id add a single insert operation to the operation list
            // We use the columns positions because we have used a projection in the query
            do {
                int selectedQuestionId = selectedQuestion.getInt(0);
                ContentValues values = new ContentValues();
                int randomPosition = randomPositionList.get(mPosition);
                values.put("question_fk_id", selectedQuestionId);
                // position and position_label carry the same number, as an int and as text.
                values.put("position", randomPosition);
                values.put("position_label", String.valueOf(randomPosition));
                // Every insert targets the question list of this generated quiz and user quiz.
                Uri uri = LearningContract.GeneratedQuizQuestionTable.buildGeneratedQuizQuestionListUriWithGeneratedQuizId(generatedQuizId, userQuizId);

                insertGeneratedQuizQuestion = ContentProviderOperation.newInsert(uri);
                insertGeneratedQuizQuestion.withValues(values);

                operationList.add(insertGeneratedQuizQuestion.build());
                mPosition++;
            } while (selectedQuestion.moveToNext());

            selectedQuestion.close();
        } else {
            // The cursor is closed on both branches; an empty result adds no operation.
            if (selectedQuestion != null) {
                selectedQuestion.close();
            }
            if(DEBUG_MODE) {
                Log.e(TAG, "selectQuestionForGeneratedQuiz() - Impossible to select some questions");
            }
        }
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }
}
