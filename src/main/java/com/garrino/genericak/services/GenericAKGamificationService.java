/*
 * Turns learning events into trophies. handleNewEvent accepts only GenericAKUserEvent instances
 * for this site and picks rule checks by the event's verb and entity. Each check asks the
 * gamification engine for a trophy id, often after querying the learning content provider. Every
 * check ends in markTrophyAchieved or obtainProgressTrophy, which skip an undefined id or one the
 * trophy provider already reports as achieved, then update or insert the user's trophy row. Only
 * the markTrophyAchieved(int) path sends a local broadcast of the trophy id; obtainProgressTrophy
 * stores the trophy silently.
 */
package com.garrino.genericak.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.GenericAKGamificationEngine;
import com.garrino.genericak.R;
import com.garrino.genericak.loaders.TrophyListCursorLoader;
import com.garrino.genericak.model.GenericAKUserEvent;
import com.garrino.genericak.provider.gamification.GenericAKGamificationContract;
import com.garrino.genericak.provider.learning.GenericAKLearningContract;
import com.cyvivik.feedget.gamification.model.UserEvent;
import com.cyvivik.feedget.gamification.services.GamificationService;
import com.cyvivik.feedget.learning.loaders.QuizCursorLoader;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class GenericAKGamificationService extends GamificationService {

    /**
     * Action string returned by getAction for the events this service handles.
     */
    public static final String ACTION_EVENT = "com.garrino.genericak.ACTION_EVENT";

    /**
     * Keys under which event extras carry the values the checks read; a missing int or float extra
     * reads as 0 or 0f, and the boolean reads use false as default.
     */
    public static final String EXTRA_APP_LAUNCH_NUMBER = "com.garrino.genericak.EXTRA_APP_LAUNCH_NUMBER";
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.garrino.genericak.EXTRA_IS_GENERATED_QUIZ";
    public static final String EXTRA_IS_PREMIUM_QUIZ = "com.garrino.genericak.EXTRA_IS_PREMIUM_QUIZ";
    public static final String EXTRA_NEW_PROGRESS = "com.garrino.genericak.EXTRA_NEW_PROGRESS";
    public static final String EXTRA_OLD_PROGRESS = "com.garrino.genericak.EXTRA_OLD_PROGRESS";
    public static final String EXTRA_IS_COMPLETE_QUIZ = "com.garrino.genericak.EXTRA_IS_COMPLETE_QUIZ";
    public static final String EXTRA_QUIZ_MARK = "com.garrino.genericak.EXTRA_QUIZ_MARK";
    public static final String EXTRA_QUIZ_MAX_MARK = "com.garrino.genericak.EXTRA_QUIZ_MAX_MARK";
    public static final String EXTRA_TYPE_QUIZ = "com.garrino.genericak.EXTRA_TYPE_QUIZ";

    private static final String TAG = GenericAKGamificationService.class.getSimpleName();
    protected static final int CATEGORY_ID_TRAINING = 0;

    public GenericAKGamificationService() {
        // The log tag is also the name handed to the base class constructor.
        super(TAG);
    }

    @Override
    public String getAction() {
        return ACTION_EVENT;
    }

    @Override
    protected void handleNewEvent(UserEvent event) {
        Log.d(TAG, "handleNewEvent(UserEvent event = " + event + ")");
        // The instanceof test also rejects null; plain UserEvent objects and events from other
        // sites are dropped without any rule check.
        if (event != null && event instanceof GenericAKUserEvent) {
            GenericAKUserEvent eventGenericAK = (GenericAKUserEvent) event;
            if (eventGenericAK.isGenericAKSite()) {
                // The branches are exclusive, so one event runs only one group of checks; a verb
                // and entity pair not listed here is ignored.
                if (eventGenericAK.isFinishVerb() && eventGenericAK.isQuizEntity()) {
                    checkQuizFinishRules(eventGenericAK);
                    checkAllQuizFinishRules(eventGenericAK);
                } else if (eventGenericAK.isStartVerb() && eventGenericAK.isQuizEntity()) {
                    // A quiz start also runs the restart check, which scores earlier finished
                    // attempts of the same quiz.
                    checkQuizStartRules(eventGenericAK);
                    checkQuizRestartRules(event);
                } else if (eventGenericAK.isShareVerb() && eventGenericAK.isScoreEntity()) {
                    checkSharingScoreRules(event);
                } else if (eventGenericAK.isReadVerb() && eventGenericAK.isLessonEntity()) {
                    checkFirstReadLessonsRules(event);
                    checkAllReadlessonsRules(event);
                } else if (eventGenericAK.isStartVerb() && eventGenericAK.isAppEntity()) {
                    checkAppStartRules(event);
                } else if (eventGenericAK.isPurchasedVerb() && eventGenericAK.isAppEntity()) {
                    // -1 is ignored, so a purchase marks no trophy
                    markTrophyAchieved(-1);
                }
            }
        }
    }

    protected void checkQuizStartRules(UserEvent event) {
        Log.d(TAG, "checkQuizStartRules(event=" + event.toString() + ")");

        // A missing extra reads as false, so events without it count as regular quizzes and earn
        // the first-start trophy.
        boolean isGeneratedQuiz = event.getExtras().getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
        if (isGeneratedQuiz) {
            //Case when the user starts a GeneratedQuiz
            Log.i(TAG, "The Quiz event is for a Generated Quiz so no trophy when Quiz starts");
        } else {
            //Case when a user Start a Quiz
            int firstQuizStartTrophyId = GenericAKApplication.getInstance().getGamificationEngine().getTrophyFirstQuizStartId();
            markTrophyAchieved(firstQuizStartTrophyId);
        }
    }

    protected void checkQuizRestartRules(UserEvent event) {
        Log.d(TAG, "checkQuizRestartRules(event=" + event.toString() + ")");
        // The event's entity id is used as the quiz id; indexes 1 and 2 point into the projection
        // below, where index 1 is the coalesced best mark.
        int entityId = event.getEntityId();
        String quizIdColumn = "quiz.id";
        String userQuizBestMarkColum = "user_quiz.best_mark";
        int userQuizBestMarkColumIndex = 1;
        String quizTotalMarkColumn = "quiz.total_mark";
        String userQuizIdColumn = "user_quiz.user_quiz_id";
        int quizTotalMarkColumnIndex = 2;

        // COALESCE turns a missing best mark into 0, so an attempt without a best mark yields a
        // ratio of 0.
        String[] projection = new String[]{
                quizIdColumn,
                "COALESCE(" + userQuizBestMarkColum + ",0)",
                quizTotalMarkColumn
        };

        String[] projectionUser = new String[]{
                userQuizIdColumn
        };
        //Condition to test if the user finish at least one time the current Quiz
        String endTimeColumn = "user_quiz.end_time";
        String conditionNotEndTime = endTimeColumn + " NOT NULL";
        // Lists the user's attempts at this quiz that have an end time, that is, attempts that
        // were finished.
        Cursor cursorListUserQuiz = getContentResolver().query(GenericAKLearningContract.QuizTable.buildUserQuizListUriWithQuizId(entityId), projectionUser, conditionNotEndTime, null, null);
        if (cursorListUserQuiz != null) {
            if (cursorListUserQuiz.moveToFirst()) {

                // Scores the last row of that list, reading its id from column 0 of
                // projectionUser; with three finished attempts this is position 2.
                cursorListUserQuiz.moveToPosition(cursorListUserQuiz.getCount() - 1);
                int userQuizId = cursorListUserQuiz.getInt(0);
                // Fetches the quiz joined with that attempt; a best mark of 8 with a total of 10
                // gives 0.8, which getTrophyRestartQuizWithScoreId turns into a trophy id.
                Cursor cursorFinishedQuiz = getContentResolver().query(GenericAKLearningContract.QuizTable.buildQuizUriWithId(entityId, userQuizId), projection, conditionNotEndTime, null, null);
                if (cursorFinishedQuiz != null) {
                    if (cursorFinishedQuiz.moveToFirst()) {
                        // Finish the exam in a percentage of total max mark
                        float quizPercentSuccess = (cursorFinishedQuiz.getInt(userQuizBestMarkColumIndex) / (float) cursorFinishedQuiz.getInt(quizTotalMarkColumnIndex));

                        int trophyAllQuizFinishedCategoryId = GenericAKApplication.getInstance().getGamificationEngine().getTrophyRestartQuizWithScoreId(quizPercentSuccess);
                        markTrophyAchieved(trophyAllQuizFinishedCategoryId);
                    }
                    cursorFinishedQuiz.close();
                }
            }
            cursorListUserQuiz.close();
        }
    }

    protected void checkQuizFinishRules(UserEvent event) {
        Log.d(TAG, "checkQuizFinishRules(event=" + event.toString() + ")");

        boolean isGeneratedQuiz = event.getExtras().getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
        // Absent extras read as 0 and 0f; with both marks at 0 the float division below yields NaN
        // rather than throwing.
        int typeQuiz = event.getExtras().getInt(EXTRA_TYPE_QUIZ);
        float quizMark = event.getExtras().getFloat(EXTRA_QUIZ_MARK);
        float quizMaxMark = event.getExtras().getFloat(EXTRA_QUIZ_MAX_MARK);
        if (isGeneratedQuiz) {
            //Case when the user finish a GeneratedQuiz
            checkGeneratedQuizFinishRules(quizMark, quizMaxMark, typeQuiz);
        } else {
            //Case when the user finish a Quiz
            int firstQuizFinishTrophyId = GenericAKApplication.getInstance().getGamificationEngine().getTrophyFirstQuizFinishId();
            markTrophyAchieved(firstQuizFinishTrophyId);

            // Finish the exam in a percentage of total max mark
            float quizPercentSuccess = ((float) quizMark / (float) quizMaxMark);
            // Example: a mark of 15 out of a maximum of 20 gives 0.75, and the engine picks the
            // score trophy id from that ratio.
            int trophyQuizFinishWithScoreId = GenericAKApplication.getInstance().getGamificationEngine().getTrophyQuizFinishWithScoreId(quizPercentSuccess);
            markTrophyAchieved(trophyQuizFinishWithScoreId);

            // The count and category checks run only for regular quizzes; generated quizzes take
            // the branch above instead.
            checkNumberFinishedQuizRules(event);
            checkFullCategoryFinishedRules(event);
        }
    }

    /**
     * Follows the regular finish pattern: a first-finish trophy, then a trophy chosen from the
     * mark ratio, then the check on the largest generated quiz.
     */
    protected void checkGeneratedQuizFinishRules(float quizMark, float quizMaxMark, int typeQuiz) {
        Log.i(TAG, "The Quiz event is for a Generated Quiz so no trophy when Quiz starts");
        int firstGeneratedQuizFinishTrophyId = GenericAKApplication.getInstance().getGamificationEngine().getTrophyFirstGeneratedQuizFinishId();
        markTrophyAchieved(firstGeneratedQuizFinishTrophyId);

        // Finish the quiz in a percentage of total max mark
        float quizPercentSuccess = ((float) quizMark / (float) quizMaxMark);
        int trophyGeneratedQuizFinishWithScoreId = GenericAKApplication.getInstance().getGamificationEngine().getTrophyGeneratedQuizFinishWithScoreId(quizPercentSuccess);
        markTrophyAchieved(trophyGeneratedQuizFinishWithScoreId);

        checkBiggestGeneratedQuizFinish();
    }

    /**
     * Check if a quiz generated action is now the longest to be finished by user
     */
    private void checkBiggestGeneratedQuizFinish() {
        Log.d(TAG, "checkBiggestGeneratedQuizFinish()");
        String endTimeColumn = "user_quiz.end_time";
        // MAX reduces the result to one aggregate row; the trophy depends on the end_time read
        // alongside that largest question count.
        String[] projectionQuizFinished = new String[]{
                "generated_quiz.id",
                "MAX( generated_quiz.nb_question)",
                endTimeColumn
        };
        int endTimeColumnIndex = 2;

        Cursor cursorFinishedQuiz = getContentResolver().query(GenericAKLearningContract.QuizTable.makeGeneratedQuiz(GenericAKLearningContract.QuizTable.buildQuizListUri()), projectionQuizFinished, null, null, null );
        // Prints the whole result to standard output for debugging; dumpCursor restores the cursor
        // position afterward.
        DatabaseUtils.dumpCursor(cursorFinishedQuiz);
        if (cursorFinishedQuiz != null) {
            if (cursorFinishedQuiz.moveToFirst()) {
                long endTime = cursorFinishedQuiz.getLong(endTimeColumnIndex);
                // An end time above 0 means that largest generated quiz has been finished;
                // otherwise nothing is granted.
                if (endTime > 0) {
                    int trophyBiggestGeneratedQuizFinished = GenericAKApplication.getInstance().getGamificationEngine().getTrophyBiggestGeneratedQuizFinished();
                    markTrophyAchieved(trophyBiggestGeneratedQuizFinished);
                }
            }
            cursorFinishedQuiz.close();
        }
    }

    protected void checkNumberFinishedQuizRules(UserEvent event) {
        Log.d(TAG, "checkNumberFinishedQuizRules(event=" + event.toString() + ")");
        String endTimeColum = "user_quiz.end_time";
        String[] projectionQuizFinished = new String[]{
                "DISTINCT quiz.id"
        };
        // With the bound argument "0" this keeps only attempts whose end_time is above 0 and not
        // null; DISTINCT collapses repeated attempts of one quiz into one row.
        String conditionNotReadLesson = endTimeColum + ">? AND " + endTimeColum + " IS NOT NULL";
        //Quizzes the user has finished at least one time
        Cursor cursorFinishedQuiz = getContentResolver().query(GenericAKLearningContract.QuizTable.buildQuizListUri(), projectionQuizFinished, conditionNotReadLesson, new String[]{"0"}, null);
        if (cursorFinishedQuiz != null) {
            // Counts distinct finished quizzes: A, B and C, with A finished twice, gives 3. When
            // the count is 0, moveToFirst fails and no trophy is looked up.
            int numberFinishedQuiz = cursorFinishedQuiz.getCount(); 
            if (cursorFinishedQuiz.moveToFirst()) {

                int trophyNumberQuizFinishId = GenericAKApplication.getInstance().getGamificationEngine().getTrophyNumberQuizFinishId(numberFinishedQuiz);
                markTrophyAchieved(trophyNumberQuizFinishId);
            }
            cursorFinishedQuiz.close();
        }
    }

    protected void checkFullCategoryFinishedRules(UserEvent event) {
        Log.d(TAG, "checkFullCategoryFinishedRules(event=" + event.toString() + ")");
        // The category id is read under the learning library's key and is 0 when absent.
        int categoryIdQuiz = event.getExtras().getInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID");

        String endTimeColum = "user_quiz.end_time";
        String[] projectionQuizFinished = new String[]{
                "quiz.id"
        };
        // Selects quizzes in the category whose end_time equals the bound 0 or is null, meaning
        // they are not finished.
        String conditionNotEndTime = endTimeColum + "=? OR " + endTimeColum + " IS NULL";
        //Quizzes of the category not yet finished
        Cursor cursorFinishedQuizForCategory = getContentResolver().query(GenericAKLearningContract.QuizTable.buildQuizListUriWithCategoryId(categoryIdQuiz), projectionQuizFinished, conditionNotEndTime, new String[]{"0"}, null);
        // An empty result, not a null cursor, grants the category trophy; a null cursor grants
        // nothing.
        if (cursorFinishedQuizForCategory != null) {
            if (!cursorFinishedQuizForCategory.moveToFirst()) {
                // Nothing left unfinished so full category has been done
                int trophyAllQuizFinishedCategoryId = GenericAKApplication.getInstance().getGamificationEngine().getTrophyAllQuizFinishedCategoryId(categoryIdQuiz);
                markTrophyAchieved(trophyAllQuizFinishedCategoryId);
            }
            cursorFinishedQuizForCategory.close();
        }
    }

    protected void checkAllQuizFinishRules(UserEvent event) {
        Log.d(TAG, "checkAllQuizFinishRules(event=" + event.toString() + ")");
        String endTimeColumn = "user_quiz.end_time";
        String[] projectionQuizFinished = new String[]{
                "quiz.id"
        };
        // The bound value 0 matches an end_time of 0, and IS NULL catches quizzes with no end time
        // at all; both count as unfinished.
        String conditionNotEndTime = endTimeColumn + "=? OR " + endTimeColumn + " IS NULL";
        //Quizzes not yet finished
        Cursor cursorFinishedQuizForCategory = getContentResolver().query(GenericAKLearningContract.QuizTable.buildQuizListUri(), projectionQuizFinished, conditionNotEndTime, new String[]{"0"}, null);
        if (cursorFinishedQuizForCategory != null) {
            if (!cursorFinishedQuizForCategory.moveToFirst()) {
                // Nothing left unfinished so all quizzes have been done
                int trophyAllQuizFinishedCategoryId = GenericAKApplication.getInstance().getGamificationEngine().getTrophyAllQuizFinishId();
                markTrophyAchieved(trophyAllQuizFinishedCategoryId);
            }
            cursorFinishedQuizForCategory.close();
        }
    }

    protected void checkFirstReadLessonsRules(UserEvent event) {
        Log.d(TAG, "checkLessonReadUserProgressRules(event=" + event.toString() + ")");
        // Runs on every read event; after the first time it does nothing, because
        // markTrophyAchieved checks isTrophyAchieved before writing.
        int idTrophyFirstLessonRead = GenericAKApplication.getInstance().getGamificationEngine().getTrophyFirstLessonReadId();
        markTrophyAchieved(idTrophyFirstLessonRead);
    }

    protected void checkAllReadlessonsRules(UserEvent event) {
        Log.d(TAG, "checkAllReadlessonsRules(event=" + event.toString() + ")");
        String isReadColumn = "user_lesson.is_read";
        String[] projectionAllLessons = new String[]{
                "lesson.id",
        };
        // An is_read of 0 or null counts as unread, so lessons without a user_lesson value fall
        // into the null case.
        String conditionNotReadLesson = isReadColumn + "=? OR " + isReadColumn + " IS NULL";
        //Lessons not yet read
        Cursor cursorAllLessons = getContentResolver().query(LearningContract.LessonTable.buildLessonListUri(), projectionAllLessons, conditionNotReadLesson, new String[]{"0"}, null);
        if (cursorAllLessons != null) {
            if (!cursorAllLessons.moveToFirst()) {
                // No unread lesson left so all lessons have been read
                int idTrophyAllLessonRead = GenericAKApplication.getInstance().getGamificationEngine().getTrophyAllLessonReadId();
                markTrophyAchieved(idTrophyAllLessonRead);
            }
            cursorAllLessons.close();
        }
    }

    protected void checkAppStartRules(UserEvent event) {
        Log.d(TAG, "checkAppStartRules(event=" + event.toString() + ")");
        // The launch count is 0 when the extra is missing; obtainProgressTrophy stores the
        // resulting trophy without a broadcast.
        int nbAppLaunch = event.getExtras().getInt(EXTRA_APP_LAUNCH_NUMBER);
        int trophyLaunchAppNumberId = GenericAKApplication.getInstance().getGamificationEngine().getTrophyLaunchAppNumberId(nbAppLaunch);
        obtainProgressTrophy(trophyLaunchAppNumberId);
    }

    /**
     * Returns a cursor over the child categories' quiz_progress ordered by position and already on
     * its first row, or null when the query fails or is empty; the caller must close a non-null
     * cursor.
     */
    protected Cursor getCursorCategoriesProgress(int parentId) {
        // Get progress of categories parent
        Cursor cursorCategories = getContentResolver().query(LearningContract.CategoryTable.buildCategoryUriWithParentId(parentId),
                new String[]{
                        "user_category.quiz_progress",
                }, null, null, "category.position ASC");
        if (cursorCategories == null || !cursorCategories.moveToFirst()) {
            if (cursorCategories != null) {
                cursorCategories.close();
            }
            cursorCategories = null;
        }
        return cursorCategories;
    }

    /**
     * Returns a cursor over trophies with hidden=0, ordered by id and already on its first row, or
     * null when there is none; the caller closes it.
     */
    protected Cursor getCursorTrophyList() {
        // Get visible trophies
        Cursor cursorTrophies = getContentResolver().query(GenericAKGamificationContract.TrophyTable.buildTrophyUri(),
                TrophyListCursorLoader.PROJ_LIST.COLS,
                "trophy.hidden=0", null,
                "id");
        if (cursorTrophies == null || !cursorTrophies.moveToFirst()) {
            if (cursorTrophies != null) {
                cursorTrophies.close();
            }
            cursorTrophies = null;
        }
        return cursorTrophies;
    }

    /**
     * Builds a Quiz from the detail query for the event's entity id, ordered by question position,
     * and returns null when there is no row; the cursor is closed on both paths.
     */
    protected Quiz getQuiz(UserEvent event) {
        Quiz quiz = null;
        int entityId = event.getEntityId();
        Cursor quizCursor = getContentResolver().query(
                LearningContract.QuizTable.buildQuizUriWithId(entityId),
                QuizCursorLoader.PROJ_DETAIL.COLS,
                null, null, "quiz_question.position ASC");
        if (quizCursor != null && quizCursor.moveToFirst()) {
            quiz = Quiz.FACTORY.createFromCursor(quizCursor);
            quizCursor.close();
        } else {
            if (quizCursor != null) {
                quizCursor.close();
            }
        }
        return quiz;
    }

    protected void checkSharingScoreRules(UserEvent event) {
        Log.d(TAG, "checkSharingScoreRules(event=" + event.toString() + ")");
        // Sharing a score goes through obtainProgressTrophy, so the trophy is stored without a
        // broadcast.
        int tropheShareScoreId = GenericAKApplication.getInstance().getGamificationEngine().getTropheShareScoreId();
        obtainProgressTrophy(tropheShareScoreId);
    }

    protected void obtainProgressTrophy(int trophyId) {
        // Same guards as markTrophyAchieved(int), but it passes notify=false, so no broadcast is
        // sent.
        if (trophyId != GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED && !isTrophyAchieved(trophyId)) {
            markTrophyAchieved(trophyId, false);
        }
    }

    protected boolean isTrophyAchieved(int trophyId) {
        Log.d(TAG, "isTrophyAchieved(trophyId=" + trophyId + ")");
        // Starts at true, so a null cursor or an id with no row counts as achieved and callers
        // skip it; once a row exists, only an achieved value of exactly 1 counts.
        boolean achieved = true;
        Cursor trophyCursor = getContentResolver().query(
                GenericAKGamificationContract.TrophyTable.buildTrophyUriWithId(trophyId),
                new String[]{"achieved"}, null, null, "trophy.name ASC");
        if (trophyCursor != null && trophyCursor.moveToFirst()) {
            int achievedInt = trophyCursor.getInt(trophyCursor.getColumnIndex("achieved"));
            achieved = achievedInt == 1;
            trophyCursor.close();
        } else {
            if (trophyCursor != null) {
                trophyCursor.close();
            }
        }
        return achieved;
    }

    protected void markTrophyAchieved(int trophyId) {
        // Skips undefined ids and already achieved trophies, so repeated events never write or
        // broadcast twice.
        if (trophyId != GenericAKGamificationEngine.NO_ID_TROPHY_DEFINED && !isTrophyAchieved(trophyId)) {
            markTrophyAchieved(trophyId, true);
        }
    }

    protected void markTrophyAchieved(int trophyId, boolean notify) {
        //Mark the trophy as achieved in the content provider
        ContentValues values = new ContentValues();
        values.put("achieved", 1);
        ContentResolver cr = getContentResolver();
        // The cursor is opened before isUserTrophyExist moves it to the first row; the name read
        // below relies on that position.
        Cursor trophyCursor = getContentResolver().query(
                GenericAKGamificationContract.TrophyTable.buildTrophyUriWithId(trophyId),
                new String[]{"trophy_fk_id", "name"}, null, null, "trophy.name ASC");
        // Updates when a user trophy row already exists for this id, and otherwise inserts one;
        // both write achieved=1.
        if (isUserTrophyExist(trophyCursor, trophyId)) {
            cr.update(GenericAKGamificationContract.TrophyTable.buildTrophyUriWithId(trophyId), values, null, null);
        } else {
            cr.insert(GenericAKGamificationContract.TrophyTable.buildTrophyUriWithId(trophyId), values);
        }
        //tracking goal analytics
        String trophyName = trophyCursor.getString(trophyCursor.getColumnIndex("name"));
        // An empty or null name skips analytics; a non-empty name is tracked only when the
        // GAK_analytic boolean resource is true.
        if (!TextUtils.isEmpty(trophyName)) {
            if (getResources().getBoolean(R.bool.GAK_analytic)) {
                ((GenericAKApplication) getApplication()).analyticsTrackView(getString(R.string.appTrackingViewTrophy, trophyName));
            }
        }
        if (trophyCursor != null && !trophyCursor.isClosed()) {
            trophyCursor.close();
        }
        if (notify) {
            notifyTrophyAchieved(trophyId);
        }
    }

    /**
     * Returns true only when the first row's trophy_fk_id equals trophyId; a null or empty cursor
     * gives false. As a side effect it leaves the cursor on its first row, which the caller then
     * reads.
     */
    protected boolean isUserTrophyExist(Cursor trophyCursor, int trophyId) {
        boolean isExists = false;
        if (trophyCursor != null && trophyCursor.moveToFirst()) {
            int trophyFkId = trophyCursor.getInt(trophyCursor.getColumnIndex("trophy_fk_id"));
            if (trophyId == trophyFkId) {
                isExists = true;
            }
        }
        return isExists;
    }

    protected void notifyTrophyAchieved(int trophyId) {
        Log.d(TAG, "notifyTrophyAchieved(trophyId=" + trophyId + ")");
        // The broadcast stays inside this app process; receivers registered with
        // LocalBroadcastManager for this action get the trophy id as an int extra.
        Intent trophyAchievedIntent = new Intent("com.cyvivik.garrino.toeic.ACTION_TROPHY_ACHIEVED");
        trophyAchievedIntent.putExtra("com.cyvivik.garrino.toeic.EXTRA_TROPHY_ID", trophyId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(trophyAchievedIntent);
    }
}
