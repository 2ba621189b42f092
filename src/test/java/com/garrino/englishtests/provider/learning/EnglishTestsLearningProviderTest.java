/*
 * Drives the learning content provider through a ContentResolver under Robolectric, with TOEIC
 * stored as the chosen contest before each test. Each test checks what the screens' loaders, the
 * generated-quiz queries and the attempt inserts and updates return. Assertions read columns by
 * index, so they depend on the order of the CATEGORY_LIST, LESSON and QUESTION projection arrays.
 * Tests that insert an attempt take the user quiz id from the returned URI and pass it into every
 * later URI of that attempt.
 */
package com.garrino.englishtests.provider.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.provider.LearningContract.AnswerTable;
import com.cyvivik.feedget.learning.provider.LearningContract.CategoryTable;
import com.cyvivik.feedget.learning.provider.LearningContract.ExplanationTable;
import com.cyvivik.feedget.learning.provider.LearningContract.GeneratedQuizQuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.LessonTable;
import com.cyvivik.feedget.learning.provider.LearningContract.MediaTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuizTable;
import com.cyvivik.feedget.learning.provider.LearningContract.SubQuestionTable;
import com.garrino.genericak.provider.learning.GenericAKLearningContract;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's learning provider, as the manifest declares it, on the TOEIC content database: the
 * queries of the screens, the generated quizzes and the storage of an attempt.
 */
@RunWith(RobolectricTestRunner.class)
public class EnglishTestsLearningProviderTest {

    /**
     * Must equal the authority the provider is registered under: the first category test asserts
     * LearningContract.CONTENT_AUTHORITY against it, and applyBatch addresses the provider by it
     * directly.
     */
    private static final String AUTHORITY = "com.garrino.englishtests.learning.authority";

    // Column lists of the screens' loaders (category list of genericak, lesson page, question page).
    private static final String[] CATEGORY_LIST = {"category.id AS _id", "category.name", "media.type",
            "COUNT(category_quiz.quiz_fk_id) AS nb_quiz_total"};
    /**
     * The lesson test reads index 2 as the media type, index 3 as the url and index 4 as the
     * lesson_quiz count, so reordering this array changes what those asserts compare.
     */
    private static final String[] LESSON = {"lesson.id AS _id", "lesson.title", "media.type", "media.url",
            "lesson_quiz.count_lesson_quiz"};
    /**
     * Read by position: 1 is the sub-question id, 2 its display type, 4 the valid_answer flag and
     * 6 the attempt's nb_right_answer.
     */
    private static final String[] QUESTION = {"question.id AS _id", "sub_question.id", "sub_question.display",
            "answer.id", "answer.valid_answer", "answer.hole_index", "user_sub_question.nb_right_answer",
            "user_answer.is_choosen"};

    /**
     * Shared by every query, insert and update of a test, all through the same application
     * context.
     */
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The contest chosen by the user picks the content database.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_CURRENT_CONTEST_TYPE", "TOEIC").commit();
        mResolver = context.getContentResolver();
        // Creates the provider first: its onCreate points the contract at the app's authority.
        mResolver.acquireContentProviderClient(AUTHORITY).close();
    }

    /**
     * Collects the given column of every remaining row as text and then closes the cursor, so the
     * caller must not reuse it. An empty cursor gives an empty list, and integer ids come back as
     * strings such as "6".
     */
    private static List<String> column(Cursor c, int index) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(index));
        }
        c.close();
        return values;
    }

    @Test
    public void categoriesAreListedByParentAndLevel() {
        // Checked first because every URI built below depends on the authority that the provider's
        // creation in setUp has set.
        assertEquals(AUTHORITY, LearningContract.CONTENT_AUTHORITY);
        // The home list leaves out the course-rules category (9), as GenericAKCategoryListFragment does.
        Cursor c = mResolver.query(CategoryTable.buildCategoryUriWithParentId(0), CATEGORY_LIST,
                "category.id NOT IN (?)", new String[]{"9"}, "category.position ASC");
        // Each row becomes "name mediaType quizCount", so one list comparison checks three columns
        // at once; a row for Grammar with media type 1 and two quizzes reads "Grammar 1 2".
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3));
        }
        c.close();
        // name, thumbnail media type (image), number of quizzes
        assertEquals(Arrays.asList("Grammar 1 2", "Vocabulary 1 1", "Listening 1 1"), names);
        // With parent id 1 the same projection returns a single child, so no selection or sort
        // order is needed.
        assertEquals(Arrays.asList("Tenses"), column(mResolver.query(CategoryTable.buildCategoryUriWithParentId(1),
                CATEGORY_LIST, null, null, null), 1));

        // Level 2: Grammar holds a quiz of level 2; Tenses is kept through its parent's quiz.
        assertEquals(Arrays.asList("Grammar"), column(mResolver.query(
                CategoryTable.buildCategoryUriWithParentIdLevelAndMode(0, 2, 3), CATEGORY_LIST, null, null, null), 1));
        assertEquals(Arrays.asList("Tenses"), column(mResolver.query(
                CategoryTable.buildCategoryUriWithParentIdLevelAndMode(1, 2, 3), CATEGORY_LIST, null, null, null), 1));
    }

    @Test
    public void aTurkishDeviceFindsTheContentOfTheChosenContest() {
        // The default locale is saved here and restored in finally, because Locale.setDefault is
        // JVM-wide and would otherwise carry into later tests.
        Context context = RuntimeEnvironment.getApplication();
        Locale locale = Locale.getDefault();
        try {
            // Another contest is open first, so choosing TOEIC opens its database on the Turkish device.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("PREF_CURRENT_CONTEST_TYPE", "TOEFL").commit();
            // Makes the provider open the TOEFL database while the saved locale is still the
            // default; the rows themselves are discarded.
            column(mResolver.query(CategoryTable.buildCategoryUriWithParentId(0), CATEGORY_LIST, null, null, null), 1);
            // The contest switch to TOEIC then happens under Turkish case rules, where
            // "I".toLowerCase() gives a dotless i, and the TOEIC categories must still be found.
            Locale.setDefault(new Locale("tr", "TR"));
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("PREF_CURRENT_CONTEST_TYPE", "TOEIC").commit();

            // Without the selection used in the first test, category 9 is included, so four names
            // come back in position order.
            assertEquals(Arrays.asList("Grammar", "Vocabulary", "Listening", "Course rules"), column(mResolver.query(
                    CategoryTable.buildCategoryUriWithParentId(0), CATEGORY_LIST, null, null, "category.position ASC"), 1));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void lessonsOpenTheirHtmlPageAndEveryMediaIsShipped() throws Exception {
        // Category 9 is the parent here, and lesson.position fixes the order of its two lessons.
        assertEquals(Arrays.asList("The TOEIC format", "How the TOEIC is scored"), column(mResolver.query(
                LessonTable.buildLessonListUriWithCategoryId(9), LESSON, null, null, "lesson.position ASC"), 1));

        // Sorting by lesson_media.position puts the lesson's first media on the first row, which
        // is the only row read.
        Cursor c = mResolver.query(LessonTable.buildLessonUriWithId(1), LESSON, null, null, "lesson_media.position ASC");
        assertTrue(c.moveToFirst());
        assertEquals("The present simple", c.getString(1));
        assertEquals(4, c.getInt(2)); // the page is the first media, an HTML one
        assertEquals("html/present_simple.html", c.getString(3));
        assertEquals(1, c.getInt(4));
        c.close();

        // Lists every media row; each url must open under the assets' export folder and yield at
        // least one byte, because read() returns -1 only on an empty stream.
        List<String> urls = column(mResolver.query(MediaTable.buildMediasListUri(), new String[]{"media.url"},
                null, null, null), 0);
        // Thirteen is the number of media rows in the TOEIC database, so adding or removing a
        // media changes this count.
        assertEquals(13, urls.size());
        for (String url : urls) {
            InputStream in = RuntimeEnvironment.getApplication().getAssets().open("export/" + url);
            assertTrue(url, in.read() != -1);
            in.close();
        }
    }

    @Test
    public void quizzesHoldQuestionsOfEveryDisplayWithRightAnswersAndExplanations() {
        // Gathers the display type of every sub-question across the quizzes, so the final assert
        // can require all six types.
        Set<Integer> displays = new HashSet<>();
        int wrongAnswers = 0;
        // Quiz ids 1 to 5 are expected to exist; the question ids of each quiz come from column 1
        // in quiz_question order.
        for (int quizId = 1; quizId <= 5; quizId++) {
            for (String questionId : column(mResolver.query(QuizTable.buildQuizUriWithId(quizId),
                    new String[]{"quiz.id AS _id", "question.id"}, null, null, "quiz_question.position ASC"), 1)) {
                // -1 fills the attempt slot, where the attempt test passes a real user quiz id.
                Cursor c = mResolver.query(QuestionTable.buildQuestionUriWithId(Integer.parseInt(questionId), -1),
                        QUESTION, null, null, "sub_question.position ASC");
                boolean right = false;
                int subQuestionId = 0;
                // Each row is one answer of a sub-question: right turns true once any row has
                // valid_answer 1, and each row with 0 adds one to wrongAnswers.
                while (c.moveToNext()) {
                    displays.add(c.getInt(2));
                    // Only the last row's sub-question id is left after the loop, so explanations
                    // are checked for that sub-question alone.
                    subQuestionId = c.getInt(1);
                    right |= c.getInt(4) == 1;
                    wrongAnswers += c.getInt(4) == 0 ? 1 : 0;
                }
                c.close();
                // The question id is the failure message, so a question without any valid answer
                // is named when the assert fails.
                assertTrue(questionId, right);
                Cursor e = mResolver.query(ExplanationTable.buildExplanationListUriWithSubQuestionId(subQuestionId),
                        new String[]{"explanation.id AS _id", "explanation.content", "media.url"}, null, null, null);
                assertTrue(questionId, e.getCount() > 0);
                e.close();
            }
        }
        // Proves that valid_answer is not 1 on every answer of the five quizzes.
        assertTrue(wrongAnswers > 0);
        // QCM, QCM holes, holes, puzzle, user input, hidden answers
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6)), displays);
    }

    @Test
    public void generatedQuizzesDrawTheirQuestionsFromTheirCategories() throws Exception {
        // makeGeneratedQuiz turns the quiz list URI into the generated-quiz list URI that both
        // queries below use.
        Uri generatedList = QuizTable.makeGeneratedQuiz(QuizTable.buildQuizListUri());
        String[] listColumns = {"generated_quiz.id AS _id", "generated_quiz.name", "generated_quiz.nb_question"};
        // The type=3 rows are ordered by question count and then by id, which gives the two mini
        // series in this order; the type=1 query returns the simulation alone.
        assertEquals(Arrays.asList("Mini series 1", "Mini series 2"), column(mResolver.query(generatedList,
                listColumns, "generated_quiz.type=3", null, "generated_quiz.nb_question, generated_quiz.id ASC"), 1));
        assertEquals(Arrays.asList("TOEIC simulation"), column(mResolver.query(generatedList,
                listColumns, "generated_quiz.type=1", null, null), 1));

        // Mini series 1 draws from Grammar (questions 1, 2, 9) and Vocabulary (5, 6): never more.
        String[] pick = {"quiz_question.question_fk_id"};
        // Asks generated quiz 101 for 10 questions; only five exist in its categories, and the set
        // comparison ignores order and duplicates.
        List<String> drawn = column(mResolver.query(QuestionTable.buildQuestionUriWithGeneratedQuizId(101, 10),
                pick, null, null, null), 0);
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "9", "5", "6")), new HashSet<>(drawn));
        // The simulation takes 6 different questions of its four categories.
        assertEquals(6, new HashSet<>(column(mResolver.query(QuestionTable.buildQuestionUriWithGeneratedQuizId(111, 6),
                pick, null, null, null), 0)).size());
        // One category only, as the mini-series recipe asks (genericak path).
        assertEquals(new HashSet<>(Arrays.asList("5", "6")), new HashSet<>(column(mResolver.query(
                GenericAKLearningContract.QuestionTable.buildQuestionUriWithGeneratedQuizIdAndCategoryId(101, 5, 3),
                pick, null, null, null), 0)));

        // The drawn questions are stored for one attempt and read back in their order.
        Uri attempt = mResolver.insert(QuizTable.makeGeneratedQuiz(QuizTable.buildUserQuizListUriWithQuizId(101)),
                new ContentValues());
        // The attempt's user quiz id is the fourth path segment (index 3) of the returned URI and
        // keys the rows inserted next.
        int userQuizId = Integer.parseInt(attempt.getPathSegments().get(3));
        ArrayList<ContentProviderOperation> inserts = new ArrayList<>();
        // position is read for "position" before the post-increment in the label, so the rows get
        // position 1, 2, 3 with labels "1", "2", "3".
        int position = 1;
        for (String questionId : Arrays.asList("6", "1", "9")) {
            inserts.add(ContentProviderOperation.newInsert(
                    GeneratedQuizQuestionTable.buildGeneratedQuizQuestionListUriWithGeneratedQuizId(101, userQuizId))
                    .withValue("question_fk_id", questionId).withValue("position", position)
                    .withValue("position_label", String.valueOf(position++)).build());
        }
        // Sends the three inserts to the provider in a single call.
        mResolver.applyBatch(AUTHORITY, inserts);
        // Sorting by the stored position must give back the insertion order 6, 1, 9 rather than
        // the order of the question ids.
        assertEquals(Arrays.asList("6", "1", "9"), column(mResolver.query(
                QuizTable.makeGeneratedQuiz(QuizTable.buildQuestionListUri(101, userQuizId)),
                new String[]{"question.id AS _id", "generated_quiz_question.position"}, null, null,
                "generated_quiz_question.position ASC"), 0));
    }

    @Test
    public void anAttemptStoresItsAnswersAndReadsThemBack() {
        // Inserting empty values under quiz 1 creates a new attempt, and its id is again path
        // segment 3.
        Uri attempt = mResolver.insert(QuizTable.buildUserQuizListUriWithQuizId(1), new ContentValues());
        int userQuizId = Integer.parseInt(attempt.getPathSegments().get(3));

        ContentValues subQuestion = new ContentValues();
        subQuestion.put("is_validated", 1);
        subQuestion.put("nb_right_answer", 1);
        subQuestion.put("nb_wrong_answer", 0);
        ContentValues question = new ContentValues();
        question.put("current_mark", 1);
        // Question 1, its sub-question 1 and answer 2 are stored under this attempt, and answer 2
        // is the chosen one.
        mResolver.insert(QuestionTable.buildQuestionUriWithId(1, userQuizId), question);
        mResolver.insert(SubQuestionTable.buildSubQuestionUriWithId(1, userQuizId), subQuestion);
        ContentValues answer = new ContentValues();
        answer.put("is_choosen", 1);
        mResolver.insert(AnswerTable.buildAnswerUriWithId(2, userQuizId), answer);
        ContentValues end = new ContentValues();
        end.put("end_time", 1000L);
        end.put("current_mark", 1f);
        end.put("best_mark", 1f);
        // The update must change exactly one user quiz row, setting its end time and marks.
        assertEquals(1, mResolver.update(QuizTable.buildUserQuizUriWithId(1, userQuizId), end, null, null));

        // The answers of the sub-question, with the user's choice of this attempt.
        Cursor c = mResolver.query(AnswerTable.buildAnswerListUri(userQuizId, 1),
                new String[]{"answer.id AS _id", "user_answer.is_choosen"}, null, null, "answer.position ASC");
        // Rows become "answerId:isChosen", so the assert shows that only answer 2 carries this
        // attempt's choice while the other two read 0.
        List<String> chosen = new ArrayList<>();
        while (c.moveToNext()) {
            chosen.add(c.getInt(0) + ":" + c.getInt(1));
        }
        c.close();
        assertEquals(Arrays.asList("1:0", "2:1", "3:0"), chosen);

        // The question page of the attempt and the quiz list both see the stored progress.
        c = mResolver.query(QuestionTable.buildQuestionUriWithId(1, userQuizId), QUESTION, null, null, null);
        assertTrue(c.moveToFirst());
        // Column 6 is user_sub_question.nb_right_answer, the 1 stored for sub-question 1 above.
        assertEquals(1, c.getInt(6));
        c.close();
        // The first quiz of category 1 must show this attempt's id and the best mark of 1 stored
        // by the update.
        c = mResolver.query(QuizTable.buildQuizListUriWithCategoryId(1), new String[]{"quiz.id AS _id",
                "user_quiz.user_quiz_id", "user_quiz.best_mark"}, null, null, "category_quiz.position ASC");
        assertTrue(c.moveToFirst());
        assertEquals(userQuizId, c.getInt(1));
        assertEquals(1f, c.getFloat(2), 0f);
        c.close();

        // Another attempt does not see these answers.
        assertFalse(column(mResolver.query(AnswerTable.buildAnswerListUri(userQuizId + 1, 1),
                new String[]{"answer.id AS _id", "user_answer.is_choosen"}, null, null, null), 1).contains("1"));
    }
}
