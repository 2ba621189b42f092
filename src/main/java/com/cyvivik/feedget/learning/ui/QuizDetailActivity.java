/*
 * Runs one quiz screen from start to finish. It reads the quiz id, optional user quiz id and
 * configuration from the start intent. When no user quiz exists it asks the quiz service to create
 * one, then may wait on a media-loading fragment and an instructions fragment before loading the
 * quiz and showing one question per pager page plus a final end page. Question fragments call back
 * through the contract methods; the activity then advances its indexes and sends start, update and
 * end intents to the service, whose replies come back through the QuizReceiver callbacks. The
 * answering index records progress, while the shown page index and question id follow what the
 * user is viewing. onStart must register the receiver before dispatchInitQuiz runs, and the quiz
 * loader is only created once both quiz and user quiz ids are set.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizCursorLoader;
import com.cyvivik.feedget.learning.loaders.LessonListFromQuizCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizCursorLoader;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.ObjectCursor;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.receivers.ProgressReceiver;
import com.cyvivik.feedget.learning.receivers.QuizReceiver;
import com.cyvivik.feedget.learning.ui.adapter.QuestionCursorAdapter;
import com.cyvivik.feedget.learning.ui.views.BlockableViewPager;
import com.cyvivik.feedget.learning.utils.CountdownTimer;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.MediaPlayerManager;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * Implements the callbacks of the quiz loader, the service receiver, the pager and every fragment
 * it hosts, so all coordination goes through the fields below rather than through the fragments
 * talking to each other.
 */
public class QuizDetailActivity extends GenericActivity implements
    LoaderManager.LoaderCallbacks<ObjectCursor<Quiz>>, QuizReceiver.QuizReceiverListener,
    QuestionFragment.QuestionFragmentContract,
    BlockableViewPager.OnPageChangeListener,
    QuizLoadMediaFragment.QuizLoadMediaFragmentContract,
    InstructionsFragment.InstructionsFragmentContract,
    MediaHtmlFullscreenFragment.MediaHtmlFullscreenFragmentContract
{

    private static final String TAG = QuizDetailActivity.class.getSimpleName();

    /**
     * Public keys for intent extras. EXTRA_QUIZ_ID, EXTRA_USER_QUIZ_ID and EXTRA_IS_GENERATED_QUIZ
     * also key the loader argument bundle built in refreshUI, while the start intent's quiz id,
     * user quiz id and generated flag come from its data Uri instead.
     */
    public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    public static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    public static final String EXTRA_QUIZ_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE";
    public static final String EXTRA_QUIZ_CONFIGURATION = "com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION";
    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    public static final String EXTRA_IS_CATEGORY_WITH_EXPLANATION = "com.cyvivik.feedget.learning.EXTRA_IS_CATEGORY_WITH_EXPLANATION";
    public static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";

    /**
     * Keys for the saved instance Bundle, written in onSaveInstanceState and read back in
     * onCreate; the last four are only stored while category explanation is still available, and
     * STATE_IS_FIRST_QUESTION_DISPLAYED is also read as a start intent extra.
     */
    protected static final String STATE_USER_QUIZ_ID = "com.cyvivik.feedget.learning.STATE_USER_QUIZ_ID";
    protected static final String STATE_CURRENT_SHOWN_QUESTION_ID = "com.cyvivik.feedget.learning.STATE_CURRENT_QUESTION_ID";
    protected static final String STATE_CURRENT_SHOWN_PAGE_INDEX = "com.cyvivik.feedget.learning.STATE_CURRENT_SHOWN_PAGE_INDEX";
    protected static final String STATE_CURRENT_ANSWERING_QUESTION_ID = "com.cyvivik.feedget.learning.STATE_CURRENT_ANSWERING_QUESTION_ID";
    protected static final String STATE_CURRENT_ANSWERING_QUESTION_INDEX = "com.cyvivik.feedget.learning.STATE_CURRENT_ANSWERING_QUESTION_INDEX";
    protected static final String STATE_ELAPSED_TIME = "com.cyvivik.feedget.learning.STATE_ELAPSED_TIME";
    protected static final String STATE_IS_CATEGORY_INSTRUCTION_AVAILABLE = "com.cyvivik.feedget.learning.STATE_IS_CATEGORY_INSTRUCTION_AVAILABLE";
    protected static final String STATE_IS_INSTRUCTIONS_DISPLAY = "com.cyvivik.feedget.learning.STATE_IS_INSTRUCTIONS_DISPLAY";
    protected static final String STATE_IS_FIRST_QUESTION_DISPLAYED = "com.cyvivik.feedget.learning.STATE_IS_FIRST_QUESTION_DISPLAYED";
    protected static final String STATE_SUSPENDED_QUESTION = "com.cyvivik.feedget.learning.EXTRA_QUIZ_SUSPENDED_QUESTION";
    protected static final String STATE_INSTRUCTION_CATEGORY_ID = "com.cyvivik.feedget.learning.STATE_INSTRUCTION_CATEGORY_ID";

    /**
     * Ids of the two loaders run through the support LoaderManager; they must differ because the
     * quiz loader and the lesson loader are restarted independently, and onStop destroys both.
     */
    protected static final int LOADER_QUIZ_DETAIL_ID = 1306241517;
    protected static final int LOADER_LESSON_QUIZ_ID = 1307031530;

    /**
     * Quiz model delivered by the detail loader; it is null until the first load finishes and
     * again after a loader reset, which is why nearly every method checks it first.
     */
    protected Quiz mQuiz;
    protected QuestionCursorAdapter mAdapter;
    protected int mQuizId;
    /**
     * -1 means no user quiz record is known yet; initQuiz then asks the service to create one and
     * onTaskQuizInit stores the returned id.
     */
    protected int mUserQuizId = -1;
    protected boolean mIsGeneratedQuiz = false;
    protected int mIsFromListMode = -1;
    protected boolean mIsNoAnswerAllowed = false;
    protected BlockableViewPager mViewPager;
    /**
     * -1 means the page to show is not yet known; onLoadFinished then picks the answering index,
     * or in read-only mode the page holding mCurrentShownQuestionId.
     */
    protected int mCurrentShownPageIndex = -1;
    protected int mCurrentShownQuestionId = -1;
    /**
     * Id and index of the next question the user must answer; the index may equal the question
     * count once every question is answered, which selects the end page.
     */
    protected int mCurrentAnsweringQuestionId = -1;
    protected int mCurrentAnsweringQuestionIndex;
    protected int mCurrentPageForMenu = 0;
    /**
     * Time already used on the answering question, fed to the countdown as its starting offset,
     * saved across recreation and sent to the service with ACTION_UPDATE_QUESTION.
     */
    protected long mElapsedTime = 0;
    /**
     * Makes startOrResumeQuiz run once per visible period; onStop clears it so the next onStart
     * resumes the quiz again.
     */
    protected boolean mHasStarted = false;
    /**
     * Chooses what the end page shows: the result when true, a calculating state when false;
     * endQuiz clears it and the mark reply sets it.
     */
    protected boolean mQuizMarkCalculated = false;
    /**
     * Both fields let onPageScrollStateChanged fire dispatchPageChanged once per page selection,
     * only after scrolling comes to rest.
     */
    private boolean mNeedDispatchPageChanged = false;
    private int mViewPagerLastScrollState = 0;
    protected LocalBroadcastManager mLocalBroadcastManager;
    protected QuizReceiver mQuizReceiver;
    protected int mCategoryId;
    protected int mQuizListMode;
    /**
     * Lesson linked to this quiz, taken from the intent or from the lesson loader when exactly one
     * lesson is found; -1 when unknown.
     */
    protected int mLessonId = -1;
    protected boolean mHasSeveralLesson = false;
    /**
     * Set once the lesson loader finds at least one lesson; onPrepareOptionsMenu uses it to show
     * the lesson item.
     */
    protected boolean mIsLessonLoaded = false;
    protected QuizConfiguration mQuizConfiguration;
    protected MediaPlayerManager mMediaPlayerManager;
    protected MediaFullscreenFragment mMediaFullscreenFragment;
    /**
     * Countdown menu visibility requested by show and hide; onPrepareOptionsMenu also requires
     * mHasStarted before the item appears.
     */
    protected boolean mShowCountdownTimer = false;
    protected MenuItem mCountdownTimerMenuItem;
    /**
     * Last value written to the countdown text, kept so a rebuilt menu shows the same number
     * again.
     */
    protected long mCountdownTimerCurrentValue;
    protected TextView mCountdownTimerTextView;
    /**
     * When true the instructions fragment is shown before the questions; onInstructionsValidated
     * clears it so later dispatches skip the instructions.
     */
    protected boolean mIsCategoryExplanationAvailable = false;
    protected boolean mIsInstructionDisplayed = false;
    protected boolean mIsFirstQuestionDisplayed = false;
    /**
     * Index of a question to resume from after the instructions are validated; -1 means none.
     */
    protected int mSuspendedQuestionIndex = -1;
    /**
     * Records that displayQuiz has already filled the adapter, so onInstructionsValidated doesn't
     * fill it a second time.
     */
    protected boolean mIsDispatchQuizCalled = false;
    private InstructionsFragment mInstructionsFragment;
    /**
     * Category passed to the instructions fragment; copied from mCategoryId when that is known and
     * restored across recreation.
     */
    private int mInstructionsCategoryId = -1;

    /**
     * Layout for setContentView; subclasses may return another one, but it must still hold the
     * question_pager and content views used below.
     */
    protected int getContentLayoutId() {
        return R.layout.activity_quiz_detail;
    }
    protected QuizLoadMediaFragment mQuizLoadMediaFragment;

    /**
     * Countdown callbacks. Start and tick only update the action bar text. On finish the text
     * shows 0, the question on the current page is validated as if the user had answered, and
     * mElapsedTime is reset for the next question.
     */
    protected CountdownTimer mCountdownRunnable = new CountdownTimer() {

        @Override
        public void onStart(long length) {
            onCountdownTimerStarted(this, length);
        }

        @Override
        public void onTick(long remainingTimeInMilli) {
            onCountdownTimerTicked(this, remainingTimeInMilli);
        }

        @Override
        public void onFinish() {
            setCountdownTimerViewValueInMilliseconds(0);
            validationCurrentQuestion();
            mElapsedTime = 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Set contentView with Layout
        setContentView(getContentLayoutId());

        initArgsWithStartIntent();

        bindView();

        // Restored values replace intent-derived ones only when present; -1 stands for absent, so
        // a saved -1 simply keeps the current default.
        if (savedInstance != null) {
            int userQuizId = savedInstance.getInt(STATE_USER_QUIZ_ID, -1);
            if (userQuizId != -1)
                mUserQuizId = userQuizId;
            int currentQuestionId = savedInstance.getInt(STATE_CURRENT_SHOWN_QUESTION_ID, -1);
            if (currentQuestionId != -1)
                mCurrentShownQuestionId = currentQuestionId;
            int currentShownPageIndex = savedInstance.getInt(STATE_CURRENT_SHOWN_PAGE_INDEX, -1);
            if (currentShownPageIndex != -1)
                mCurrentShownPageIndex = currentShownPageIndex;
            int currentAnsweringQuestionId = savedInstance.getInt(STATE_CURRENT_ANSWERING_QUESTION_ID, -1);
            if (currentAnsweringQuestionId != -1)
                mCurrentAnsweringQuestionId = currentAnsweringQuestionId;
            int currentAnsweringQuestionIndex = savedInstance.getInt(STATE_CURRENT_ANSWERING_QUESTION_INDEX, -1);
            if (currentAnsweringQuestionIndex != -1)
                mCurrentAnsweringQuestionIndex = currentAnsweringQuestionIndex;
            long elapsedTime = savedInstance.getLong(STATE_ELAPSED_TIME, -1);
            if (elapsedTime != -1)
                mElapsedTime = elapsedTime;

            // The restored flag overrides the intent extra, so after the instructions were
            // validated (flag false) a recreated activity won't show them again.
            mIsCategoryExplanationAvailable = savedInstance.getBoolean(STATE_IS_CATEGORY_INSTRUCTION_AVAILABLE);
            if (mIsCategoryExplanationAvailable) {
                mIsInstructionDisplayed = savedInstance.getBoolean(STATE_IS_INSTRUCTIONS_DISPLAY, false);
                mIsFirstQuestionDisplayed = savedInstance.getBoolean(STATE_IS_FIRST_QUESTION_DISPLAYED, false);
                int currentSuspendedQuestionIndex = savedInstance.getInt(STATE_SUSPENDED_QUESTION, -1);
                if (currentSuspendedQuestionIndex != -1) {
                    mSuspendedQuestionIndex = currentSuspendedQuestionIndex;
                }
                int currentInstructionsCategory = savedInstance.getInt(STATE_INSTRUCTION_CATEGORY_ID, -1);
                if (currentInstructionsCategory != -1) {
                    mInstructionsCategoryId = currentInstructionsCategory;
                }
            }
        }

        // Created here but registered only between onStart and onStop, so service replies arrive
        // only while the screen is started.
        mQuizReceiver = new QuizReceiver();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        // create new media player manager instance
        mMediaPlayerManager = new MediaPlayerManager(this);
        // Publishes this manager as the shared current instance; onDestroy stops and removes it
        // again.
        MediaPlayerManager.setCurrentInstance(mMediaPlayerManager);
    }

    /**
     * Throws IllegalArgumentException when the data Uri is missing or its quiz id can't be parsed,
     * a null id included, since Integer.valueOf throws NumberFormatException for it. The user quiz
     * id in the Uri is optional; a malformed one is ignored and the field stays -1.
     */
    protected void initArgsWithStartIntent() {
        Intent startIntent = getIntent();
        if (startIntent != null) {
            Uri uri = startIntent.getData();
            if (uri == null) {
                throw new IllegalArgumentException("Uri missing");
            }

            mCategoryId = startIntent.getIntExtra(EXTRA_CATEGORY_ID, -1);
            //get list mode
            mQuizListMode = startIntent.getIntExtra(EXTRA_QUIZ_LIST_MODE, QuizListActivity.MODE_CATEGORY);

            int lessonId = startIntent.getIntExtra(EXTRA_LESSON_ID, -1);
            if (lessonId != -1) {
                mLessonId = lessonId;
            }

            //get quiz id from uri
            String quizIdStr = LearningContract.QuizTable.getQuizId(uri);
            try {
                mQuizId = Integer.valueOf(quizIdStr);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Quiz Id can't be extract from uri : " + quizIdStr);
            }

            //try to find user quiz id from uri
            String userQuizIdStr = LearningContract.QuizTable.getUserQuizIdFromParam(uri);
            if (userQuizIdStr != null) {
                try {
                    mUserQuizId = Integer.valueOf(userQuizIdStr);
                } catch (NumberFormatException ignored) {
                }
            }

            mIsCategoryExplanationAvailable = startIntent.getBooleanExtra(EXTRA_IS_CATEGORY_WITH_EXPLANATION, false);

            //is generated quiz ?
            mIsGeneratedQuiz = LearningContract.QuizTable.isGeneratedQuizUri(uri);

            //quiz configuration
            mQuizConfiguration = startIntent.getParcelableExtra(EXTRA_QUIZ_CONFIGURATION);
            // A missing configuration falls back to builder defaults, so mQuizConfiguration is
            // never null after this method runs with a start intent.
            if (mQuizConfiguration == null) {
                mQuizConfiguration = makeDefaultQuizConfiguration();
            }

            // Lets a caller mark the first question as already displayed, which makes
            // displayInstructions skip the instructions unless they were showing.
            mIsFirstQuestionDisplayed = startIntent.getBooleanExtra(STATE_IS_FIRST_QUESTION_DISPLAYED, false);
        }
    }

    /**
     * Hook for subclasses to supply other defaults; here it is a plain builder build.
     */
    protected QuizConfiguration makeDefaultQuizConfiguration() {
        return new QuizConfiguration.Builder().build();
    }

    /**
     * The adapter creates the question and end fragments that later methods fetch by position, and
     * the page change listener routes swipes into dispatchPageChanged.
     */
    protected void bindView() {
        mViewPager = (BlockableViewPager) findViewById(R.id.question_pager);
        mAdapter = new QuestionCursorAdapter(getSupportFragmentManager(), mQuizConfiguration, mCategoryId, mQuizListMode, mIsGeneratedQuiz);
        mAdapter.setLessonId(mLessonId);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The lesson item and the countdown are exclusive: the countdown is only added when the
        // lesson item is not, for example in a generated quiz or when lesson access is disabled.
        if (!mIsGeneratedQuiz && mQuizConfiguration.isLessonAccessEnabled()) {
            addLessonActionBarItem(menu);
        } else if (mQuizConfiguration.isCountdownEnabled()) {
            addCountdownTimerActionBarItem(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected void addLessonActionBarItem(Menu menu) {
        getMenuInflater().inflate(R.menu.quiz_detail, menu);
    }

    /**
     * Keeps the countdown item and its text view so each tick can update the number without
     * rebuilding the menu.
     */
    protected void addCountdownTimerActionBarItem(Menu menu) {
        getMenuInflater().inflate(R.menu.countdown, menu);
        mCountdownTimerMenuItem = menu.findItem(R.id.menu_countdown);
        mCountdownTimerTextView = (TextView) MenuItemCompat.getActionView(mCountdownTimerMenuItem).findViewById(R.id.countdown_timer_txt);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when the lesson menu wasn't inflated, so the check covers the
        // countdown-only menu.
        MenuItem lessonMenuItem = menu.findItem(R.id.menu_lesson);
        if (lessonMenuItem != null) {
            lessonMenuItem.setVisible(mIsLessonLoaded);
        }
        if (mCountdownTimerMenuItem != null) {
            mCountdownTimerMenuItem.setVisible(mHasStarted && mShowCountdownTimer);
        }
        // Writes the last timer value again because a rebuilt menu may hold a fresh action view.
        setCountdownTimerViewValueInMilliseconds(mCountdownTimerCurrentValue);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true so a home click while Up is disabled is still reported as handled.
        boolean supRet = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_lesson) {
            startLesson();
 		} else if (itemId == android.R.id.home) {
            if (mIsHomeAsUpEnabled) {
                Intent upIntent = getQuizListParentIntent();
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    navigateUpRecreatingBackStack(upIntent);
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    upIntent = addParentExtrasAndGetIntent(upIntent);
                    navigateUpTo(this, upIntent);
                }
            }
        } else {
            supRet = super.onOptionsItemSelected(item);
        }
        return supRet;
    }

    /**
     * Several lessons open the lesson list, exactly one opens that lesson, and an unknown lesson
     * does nothing.
     */
    protected void startLesson() {
        if (mHasSeveralLesson) {
            launchLessonListActivity();
        } else if (mLessonId != -1) {
            launchLessonActivity(mLessonId);
        }
    }

    protected Intent getQuizListParentIntent() {
        // In lesson mode the parent is the quiz list of that lesson; otherwise it is the parent
        // declared for this activity.
        return mQuizListMode == QuizListActivity.MODE_LESSON ?
                IntentUtils.getQuizListIntentWithLessonId(mLessonId, mCategoryId) :
                NavUtils.getParentActivityIntent(this);
    }

    @Override
    protected Intent addParentExtrasAndGetIntent(Intent intent) {
        // Generated quizzes get the intent back unchanged; others get a quiz list Uri and list
        // mode matching how the quiz was reached.
        if (!mIsGeneratedQuiz) {
            intent.setAction(Intent.ACTION_VIEW);
            if (mQuizListMode == QuizListActivity.MODE_LESSON) {
                intent.setData(LearningContract.QuizTable.buildQuizListUriWithLessonId(mLessonId));
                intent.putExtra(EXTRA_QUIZ_LIST_MODE, QuizListActivity.MODE_LESSON);
                intent.putExtra(EXTRA_CATEGORY_ID, mCategoryId);
            } else {
                intent.setData(LearningContract.QuizTable.buildQuizListUriWithCategoryId(mCategoryId));
                intent.putExtra(EXTRA_QUIZ_LIST_MODE, QuizListActivity.MODE_CATEGORY);
            }
        }
        return intent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering before dispatchInitQuiz means replies to the init request sent there reach
        // this listener.
        mLocalBroadcastManager.registerReceiver(mQuizReceiver, QuizReceiver.getIntentFilter());
        mQuizReceiver.setListener(this);
        dispatchInitQuiz();
    }

    /**
     * Mirrors the restore logic in onCreate; the instruction fields are written only while
     * explanation is still pending.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_USER_QUIZ_ID, mUserQuizId);
        outState.putInt(STATE_CURRENT_SHOWN_QUESTION_ID, mCurrentShownQuestionId);
        outState.putInt(STATE_CURRENT_SHOWN_PAGE_INDEX, mCurrentShownPageIndex);
        outState.putInt(STATE_CURRENT_ANSWERING_QUESTION_ID, mCurrentAnsweringQuestionId);
        outState.putInt(STATE_CURRENT_ANSWERING_QUESTION_INDEX, mCurrentAnsweringQuestionIndex);
        outState.putLong(STATE_ELAPSED_TIME, mElapsedTime);

        outState.putBoolean(STATE_IS_CATEGORY_INSTRUCTION_AVAILABLE, mIsCategoryExplanationAvailable);
        if (mIsCategoryExplanationAvailable) {
            outState.putBoolean(STATE_IS_INSTRUCTIONS_DISPLAY, mIsInstructionDisplayed);
            outState.putBoolean(STATE_IS_FIRST_QUESTION_DISPLAYED, mIsFirstQuestionDisplayed);
            outState.putInt(STATE_SUSPENDED_QUESTION, mSuspendedQuestionIndex);
            outState.putInt(STATE_INSTRUCTION_CATEGORY_ID, mInstructionsCategoryId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing the timer first copies its elapsed time into mElapsedTime, which
        // saveQuestionState then sends to the service, so this order must hold.
        pauseCountdownTimer();

        //pause sound
        if (mMediaPlayerManager != null) {
            mMediaPlayerManager.pause();
        }

        saveQuestionState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //remove broadcast
        mLocalBroadcastManager.unregisterReceiver(mQuizReceiver);
        // Clearing the listener as well as unregistering drops any reply delivered after this
        // point until the next onStart.
        mQuizReceiver.setListener(null);
        //stop sound
        if (mMediaPlayerManager != null) {
            mMediaPlayerManager.stop();
        }
        // Reset so the next onStart resumes the quiz and shows the countdown again.
        mHasStarted = false;
        // Only an unfinished quiz, one with no end time, is paused, saved and reported; finished
        // or read-only quizzes send nothing.
        if (!mQuizConfiguration.isReadOnly() && mQuiz != null && mQuiz.getEndTime() <= 0) {
            saveQuizState();
            sendPauseQuizEvent();
        }
        //destroy all running loader
        Utils.destroyLoader(this, LOADER_LESSON_QUIZ_ID);
        Utils.destroyLoader(this, LOADER_QUIZ_DETAIL_ID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and removes it as the shared instance set in onCreate.
        mMediaPlayerManager.onDestroy();
        MediaPlayerManager.destroyInstance(mMediaPlayerManager);
    }

    /**
     * Hook run from onPause; it sends the shown question's elapsed time to the service.
     */
    protected void saveQuestionState() {
        updateQuestionTimer();
    }

    /**
     * Sends the shown question id with mElapsedTime to the quiz service; read-only quizzes send
     * nothing.
     */
    protected void updateQuestionTimer() {
        if (!mQuizConfiguration.isReadOnly()) {
            Intent i = new Intent(this, KTLearningApplication.getInstance().getQuizServiceClass());
            i.setAction("com.cyvivik.feedget.learning.ACTION_UPDATE_QUESTION");
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", mUserQuizId);
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_QUESTION_ID", mCurrentShownQuestionId);
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_ELAPSED_TIME", mElapsedTime);
            startService(i);
        }
    }

    /**
     * Read-only quizzes skip creating a user quiz and go straight to media loading.
     */
    protected void dispatchInitQuiz() {
        if (!mQuizConfiguration.isReadOnly()) {
            initQuiz();
        } else {
            dispatchLoadMedia();
        }
    }

    /**
     * With a known user quiz the flow continues at once; otherwise the service is asked to create
     * one and onTaskQuizInit resumes the flow with its id.
     */
    protected void initQuiz() {
        if (!mQuizConfiguration.isReadOnly()) {
            if (mUserQuizId != -1) {
                dispatchLoadMedia();
            } else {
                Intent i = new Intent(this, KTLearningApplication.getInstance().getQuizServiceClass());
                i.setAction("com.cyvivik.feedget.learning.ACTION_INIT_QUIZ");
                i.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", mQuizId);
                i.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
                startService(i);
            }
        }
    }

    @Override
    public void onTaskQuizInit(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        // A reply without a user quiz id leaves the screen waiting, since nothing else continues
        // the flow.
        if (userQuizId != -1) {
            mUserQuizId = userQuizId;
            dispatchLoadMedia();
        }
    }

    /**
     * The next step in order: download media when configured, else show instructions when
     * available, else load and display the quiz.
     */
    protected void dispatchLoadMedia() {
        if (mQuizConfiguration.isMediaLoadedFromInternet()) {
            showLoadMediaFragment();
        } else if (mIsCategoryExplanationAvailable) {
            displayInstructions();
        } else {
            dispatchRefreshUI();
        }
    }

    protected void showLoadMediaFragment() {
        //load media quiz
        mViewPager.setVisibility(View.GONE);
        mQuizLoadMediaFragment = getAndAddLoadMediaFragment();
    }

    protected QuizLoadMediaFragment getAndAddLoadMediaFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment already attached under the tag, for example after recreation, so a
        // second one isn't added; commitAllowingStateLoss lets the add proceed even after state
        // was saved.
        QuizLoadMediaFragment fragment = (QuizLoadMediaFragment) fm.findFragmentByTag(QuizLoadMediaFragment.TAG);
        if (fragment == null) {
            fragment = QuizLoadMediaFragment.newInstance(mQuizId, mIsGeneratedQuiz);
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, QuizLoadMediaFragment.TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public void onQuizMediaLoaded(QuizLoadMediaFragment sender, int quizId) {
        // After media arrives the same choice as in dispatchLoadMedia applies, minus the download
        // step.
        hideLoadMediaFragment();
        if (mIsCategoryExplanationAvailable) {
            displayInstructions();
        } else {
            dispatchRefreshUI();
        }
    }

    /**
     * Shows the pager again, removes the loading fragment and pops the back stack when it holds
     * any entry.
     */
    protected void hideLoadMediaFragment() {
        mViewPager.setVisibility(View.VISIBLE);

        //remove fragment first
        if (mQuizLoadMediaFragment != null) {
            getSupportFragmentManager().beginTransaction()
                .remove(mQuizLoadMediaFragment)
                .commitAllowingStateLoss();
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Hook between the dispatch flow and refreshUI for subclasses.
     */
    protected void dispatchRefreshUI() {
        refreshUI();
    }

    @Override
    public void onQuizMediaLoadFailed(QuizLoadMediaFragment sender, int quizId) {
        // Without its media the quiz can't be shown, so the screen closes.
        finish();
    }

    protected void startOrResumeQuiz() {
        // Runs at most once per started period and only for writable quizzes with a loaded model.
        if (!mQuizConfiguration.isReadOnly() && mQuiz != null && !mHasStarted) {
            mHasStarted = true;
            // A quiz with an end time is finished and is neither resumed nor timed.
            if (mQuiz.getEndTime() <= 0) {
                mQuiz.startOrResume();
                // The start intent and start event are sent only when the model reports no last
                // resume time after startOrResume.
                if (mQuiz.getLastResumeTime() <= 0) {
                    //start quiz now
                    Intent i = new Intent(this, KTLearningApplication.getInstance().getQuizServiceClass());
                    i.setAction("com.cyvivik.feedget.learning.ACTION_START_QUIZ");
                    i.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", mQuizId);
                    i.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", mUserQuizId);
                    i.putExtra("com.cyvivik.feedget.learning.EXTRA_START_TIME", mQuiz.getStartTime());
                    i.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
                    startService(i);
                    sendStartQuizEvent();
                }
                if (mQuizConfiguration.isCountdownEnabled()) {
                    showCountdownTimer();
                }
            }
        }
    }

    @Override
    public void onTaskQuizStartOrResume(int quizId, int userQuizId, boolean isGeneratedQuiz) {
    }

    /**
     * Pauses the model, then sends the answering index and session length so the service can
     * resume the quiz later.
     */
    protected void saveQuizState() {
        if (!mQuizConfiguration.isReadOnly()) {
            mQuiz.pause();
            Intent i = new Intent(this, KTLearningApplication.getInstance().getQuizServiceClass());
            i.setAction("com.cyvivik.feedget.learning.ACTION_UPDATE_QUIZ");
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", mQuizId);
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", mUserQuizId);
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_CURRENT_QUESTION_INDEX", mCurrentAnsweringQuestionIndex);
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_LENGTH", mQuiz.getLengthSession());
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
            startService(i);
        }
    }

    /**
     * Called when a question is answered: sound pauses and stopCountdownTimer stores the used time
     * on the question, then resets mElapsedTime to 0.
     */
    @Override
    public void endQuestion(Question question) {
        if (mMediaPlayerManager != null) {
            mMediaPlayerManager.pause();
        }
        stopCountdownTimer();
    }

    @Override
    public void showNextQuestion(Question question) {
        if (mQuiz != null) {
            if (mMediaPlayerManager != null) {
                mMediaPlayerManager.stop();
            }
            internalShowNextQuestion();

            if (!mQuizConfiguration.isReadOnly()) {
                updateQuiz();

                List<Question> questions = mQuiz.getQuestions();
                if (questions != null) {
                    if (mCurrentAnsweringQuestionIndex >= questions.size()) {
                        //last question
                        endQuiz();
                    }
                }
            }
        }
    }

    /**
     * Lets question fragments compare their question with the one on screen.
     */
    @Override
    public int getCurrentQuestionId() {
        return mCurrentShownQuestionId;
    }

    /**
     * Lets question fragments tell whether they hold the question currently being answered.
     */
    @Override
    public int getCurrentAnsweringQuestionId() {
        return mCurrentAnsweringQuestionId;
    }

    /**
     * Pauses and at once resumes the model so the session length read next includes time up to now
     * while the quiz keeps running, then sends the new answering index.
     */
    protected void updateQuiz() {
        if (!mQuizConfiguration.isReadOnly()) {
            mQuiz.pause();
            mQuiz.startOrResume();

            Intent i = new Intent(this, KTLearningApplication.getInstance().getQuizServiceClass());
            i.setAction("com.cyvivik.feedget.learning.ACTION_UPDATE_QUIZ");
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", mQuizId);
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", mUserQuizId);
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_CURRENT_QUESTION_INDEX", mCurrentAnsweringQuestionIndex);
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_LENGTH", mQuiz.getLengthSession());
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
            startService(i);
        }
    }

    @Override
    public void onTaskQuizUpdate(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        //TODO handle callback
    }

    /**
     * Marks the model ended and asks the service to compute the mark. mQuizMarkCalculated is
     * cleared so the end page shows a calculating state until onTaskQuizEnd arrives.
     */
    protected void endQuiz() {
        if (!mQuizConfiguration.isReadOnly()) {
            mQuiz.end();
            mQuizMarkCalculated = false;

            Intent i = new Intent(this, KTLearningApplication.getInstance().getQuizServiceClass());
            i.setAction("com.cyvivik.feedget.learning.ACTION_END_QUIZ");
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", mQuizId);
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", mUserQuizId);
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_END_TIME", mQuiz.getEndTime());
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_CURRENT_QUESTION_INDEX", mCurrentAnsweringQuestionIndex);
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_LENGTH", mQuiz.getLengthSession());
            i.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
            startService(i);

            if (mQuizConfiguration.isCountdownEnabled()) {
                hideCountdownTimer();
            }

            // Moves the pager to the end page, at index equal to the question count.
            showEndQuiz();
        }
    }

    @Override
    public void onTaskQuizEnd(int quizId, int userQuizId, float mark, boolean isGeneratedQuiz) {
        if (mQuiz != null) {
            mQuiz.setCurrentMark(mark);
            sendEndQuizEvent();

            if (!mIsGeneratedQuiz) {
                Intent updateCategoryProgress = new Intent(this, KTLearningApplication.getInstance().getCategoryServiceClass());
                updateCategoryProgress.setAction("com.cyvivik.feedget.learning.ACTION_UPDATE_PROGRESS_CATEGORY");
                updateCategoryProgress.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", mCategoryId);
                startService(updateCategoryProgress);
            }

            refreshEndQuizView();
        }
    }

    /**
     * The end page sits at the question count, so with 4 questions page 4 is refreshed.
     */
    protected void refreshEndQuizView() {
        if (mQuiz != null) {
            List<Question> questions = mQuiz.getQuestions();
            if (questions != null) {
                mQuizMarkCalculated = true;
                refreshQuizEndPage(questions.size());
            }
        }
    }

    @Override
    public void onTaskQuizErased(int quizId, int userQuizId, boolean isGeneratedQuiz) {
    }

    /**
     * Start, pause and end events go through Context.sendBroadcast with the current time, not
     * through the local manager that carries QuizReceiver traffic.
     */
    protected void sendStartQuizEvent() {
        if (mQuiz != null && !mQuizConfiguration.isReadOnly()) {
            Intent event = ProgressReceiver.getStartQuizEvent(mQuizId, mUserQuizId, new Date().getTime(), mIsGeneratedQuiz);
            sendBroadcast(event);
        }
    }

    protected void sendPauseQuizEvent() {
        if (mQuiz != null && !mQuizConfiguration.isReadOnly()) {
            Intent event = ProgressReceiver.getPauseQuizEvent(mQuizId, mUserQuizId, new Date().getTime(), mIsGeneratedQuiz);
            sendBroadcast(event);
        }
    }

    protected void sendEndQuizEvent() {
        if (mQuiz != null && !mQuizConfiguration.isReadOnly()) {
            Intent event = ProgressReceiver.getEndQuizEvent(mQuizId, mUserQuizId, mQuiz.getCurrentMark(), new Date().getTime(), mIsGeneratedQuiz);
            sendBroadcast(event);
        }
    }

    /**
     * Restarting rather than initialising the loader forces fresh quiz data each time this runs,
     * for example after instructions or media loading.
     */
    protected void refreshUI() {
        //restart loader with quiz id and user quiz id
        // initialize loader with arg
        Bundle args = new Bundle();
        args.putInt(EXTRA_QUIZ_ID, mQuizId);
        args.putInt(EXTRA_USER_QUIZ_ID, mUserQuizId);
        args.putBoolean(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
        Utils.restartLoader(this, LOADER_QUIZ_DETAIL_ID, args, this);

        loadLessonLink();
    }

    protected void loadLessonLink() {
        // Lesson links exist only for non-generated quizzes with lesson access enabled.
        if (!mIsGeneratedQuiz && mQuizConfiguration.isLessonAccessEnabled()) {
            LessonListFromQuizCallbacks callback = new LessonListFromQuizCallbacks(this);
            callback.refreshLessonLink();
        }
    }

    protected void displayInstructions() {
        // Shown when the instructions were already on screen, as after recreation, or when no
        // first question has been shown yet. Example: a fresh start has both flags false, so they
        // show; a later call after validation finds instructions false and first question true, so
        // it is skipped. Read-only quizzes never show them.
        if (!mQuizConfiguration.isReadOnly() && (mIsInstructionDisplayed || !mIsFirstQuestionDisplayed)) {
            mIsFirstQuestionDisplayed = true;
            if (mCategoryId != -1) {
                mInstructionsCategoryId = mCategoryId;
            }

            showInstructionsFragment();
        }
    }

    protected void showInstructionsFragment() {
        // Invisible rather than gone so the pager keeps its layout beneath the instructions, and
        // the countdown is hidden while they show.
        mViewPager.setVisibility(View.INVISIBLE);

        hideCountdownTimer();

        mInstructionsFragment = getAndAddInstructionsFragment();
        mInstructionsFragment.setCategoryId(mInstructionsCategoryId);
        mIsInstructionDisplayed = true;
    }

    protected InstructionsFragment getAndAddInstructionsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Reuses an attached fragment found by tag; plain commit, unlike the
        // commitAllowingStateLoss used for the media fragment, must happen before the activity
        // state is saved.
        InstructionsFragment fragment = (InstructionsFragment) fm.findFragmentByTag(InstructionsFragment.TAG);
        if (fragment == null) {
            fragment = InstructionsFragment.newInstance(mInstructionsCategoryId);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content, fragment, InstructionsFragment.TAG).commit();
        }
        return fragment;
    }

    @Override
    public Loader<ObjectCursor<Quiz>> onCreateLoader(int id, Bundle args) {
        // Returns null, so no load happens, when the arguments are missing or either id is -1; a
        // generated quiz gets its own loader type.
        QuizCursorLoader loader = null;
        switch (id) {
            case LOADER_QUIZ_DETAIL_ID:
                if (args != null) {
                    int quizId = args.getInt(EXTRA_QUIZ_ID, -1);
                    int userQuizId = args.getInt(EXTRA_USER_QUIZ_ID, -1);
                    if (quizId != -1 && userQuizId != -1) {
                        boolean isGeneratedQuiz = args.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
                        if (!isGeneratedQuiz) {
                            loader = new QuizCursorLoader(this, quizId, userQuizId);
                        } else {
                            loader = new GeneratedQuizCursorLoader(this, quizId, userQuizId);
                        }
                    }
                }
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ObjectCursor<Quiz>> cursorLoader, ObjectCursor<Quiz> data) {
        switch (cursorLoader.getId()) {
            case LOADER_QUIZ_DETAIL_ID:
                if (data != null) {
                    if (data.moveToFirst()) {
                        // Copies ids and progress from the loaded model, since the model is the
                        // source of truth after any service update.
                        mQuiz = data.getModel();
                        if (mQuiz != null) {
                            mQuizId = mQuiz.getId();
                            mUserQuizId = mQuiz.getUserQuizId();
                            mCurrentAnsweringQuestionIndex = mQuiz.getCurrentQuestionIndex();
                            List<Question> questions = mQuiz.getQuestions();
                            if (questions != null) {
                                // The answering question id is only set while the index is inside
                                // the list; a finished quiz with an index equal to the size keeps
                                // the previous id.
                                if (mCurrentAnsweringQuestionIndex < questions.size()) {
                                    mCurrentAnsweringQuestionId = questions.get(mCurrentAnsweringQuestionIndex).getId();
                                }
                            }
                            // The mark counts as calculated only when both a mark (zero or more)
                            // and an end time exist.
                            if (mQuiz.getCurrentMark() >= 0 && mQuiz.getEndTime() > 0) {
                                //quiz mark is already calculated once both mark and end time are set
                                mQuizMarkCalculated = true;
                            }
                            // Only a still-unknown page is chosen here. Writable quizzes open at
                            // the answering index; read-only ones search for the saved question
                            // id, for example id 42 stored at position 2 gives page 2, and an id
                            // not found leaves -1.
                            if (mCurrentShownPageIndex == -1) {
                                if (!mQuizConfiguration.isReadOnly()) {
                                    mCurrentShownPageIndex = mCurrentAnsweringQuestionIndex;
                                } else {
                                    if (questions != null) {
                                        int size = questions.size();
                                        for (int i = 0; i < size; i++) {
                                            Question question = questions.get(i);
                                            if (question.getId() == mCurrentShownQuestionId) {
                                                mCurrentShownPageIndex = i;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Called even if the model turned out null; displayQuiz checks for that.
                        dispatchQuiz();
                    }
                }
                break;
        }
    }

    protected void dispatchQuiz() {
        // Shows the quiz unless instructions are on screen, with one exception: a quiz already
        // past its first question (index above 0) whose first question wasn't marked displayed.
        if (!mIsInstructionDisplayed || (mCurrentAnsweringQuestionIndex > 0 && !mIsFirstQuestionDisplayed)) {
            mIsDispatchQuizCalled = true;
            displayQuiz();
        }
    }

    protected void displayQuiz() {
        if (mQuiz != null) {
            // Feeds the adapter the ids and questions, then jumps to page 0 without animation
            // before animating to the shown page.
            mAdapter.setUserQuizId(mQuiz.getUserQuizId());
            mAdapter.setQuizId(mQuiz.getId());
            List<Question> questions = mQuiz.getQuestions();
            mAdapter.setQuestions(questions);
            mCurrentPageForMenu = 0;
            mViewPager.setCurrentItem(0, false);
            showQuestionAt(mCurrentShownPageIndex);
            //update max page allowed in view pager
            if (mQuizConfiguration.isReadOnly()) {
                if (questions != null) {
                    mViewPager.setCurrentMaxPage(questions.size());
                }
            } else {
                mViewPager.setCurrentMaxPage(mCurrentAnsweringQuestionIndex);
            }

            // Starting the quiz here means timing begins only once questions are actually on
            // screen.
            if (!mQuizConfiguration.isReadOnly()) {
                startOrResumeQuiz();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ObjectCursor<Quiz>> cursorLoader) {
        switch (cursorLoader.getId()) {
            case LOADER_QUIZ_DETAIL_ID:
                // Drops the model so later calls, which all check it, stop using stale data.
                mQuiz = null;
                break;
        }
    }

    /**
     * Advances the answering index and makes it the shown page. The model records the index only
     * for writable quizzes. Example with 3 questions: index 2 becomes 3, equal to the size, so no
     * question is shown here and endQuiz follows in showNextQuestion.
     */
    protected void internalShowNextQuestion() {
        if (mQuiz != null) {
            mCurrentAnsweringQuestionIndex++;
            mCurrentShownPageIndex = mCurrentAnsweringQuestionIndex;
            if (!mQuizConfiguration.isReadOnly()) {
                mQuiz.setCurrentQuestionIndex(mCurrentAnsweringQuestionIndex);
            }
            List<Question> questions = mQuiz.getQuestions();
            if (questions != null) {
                if (mCurrentAnsweringQuestionIndex < questions.size()) {
                    // With a countdown the next question starts with no time used.
                    if (mQuizConfiguration.isCountdownEnabled()) {
                        mElapsedTime = 0;
                    }
                    showQuestionAt(mCurrentAnsweringQuestionIndex);
                    mCurrentAnsweringQuestionId = questions.get(mCurrentAnsweringQuestionIndex).getId();
                }
            }
        }
    }

    protected void showEndQuiz() {
        // Read-only quizzes have no end page to move to.
        if (!mQuizConfiguration.isReadOnly() && mQuiz != null) {
            List<Question> questions = mQuiz.getQuestions();
            if (questions != null) {
                showQuestionAt(questions.size());
            }
        }
    }

    /**
     * Positions 0 to size-1 are questions and size is the end page; the shown question id is
     * updated only for question pages.
     */
    protected void showQuestionAt(int position) {
        if (mQuiz != null) {
            //move to question
            mViewPager.setCurrentItem(position, true);
            resfreshPage(position);
            List<Question> questions = mQuiz.getQuestions();
            if (questions != null) {
                if (position >= 0 && position < questions.size()) {
                    mCurrentShownQuestionId = questions.get(position).getId();
                }

                // Countdown pages also show the timer and ask the question fragment to start it
                // once ready; the end page never gets a timer.
                if (position < questions.size() && mQuizConfiguration.isCountdownEnabled()) {
                    showCountdownTimer();
                    Fragment f = mAdapter.getFragment(position);
                    if (f != null && f instanceof QuestionFragment) {
                        QuestionFragment frag = (QuestionFragment) f;
                        frag.startCountdownTimerOnReady();
                    }
                }
            }
        }
    }

    /**
     * Question pages are restarted and the end page is refreshed; a position past the end page
     * does nothing.
     */
    protected void resfreshPage(int position) {
        if (mQuiz != null) {
            List<Question> questions = mQuiz.getQuestions();
            if (questions != null) {
                int nbQuestions = questions.size();
                if (position < nbQuestions) {
                    refreshQuestionPage(position);
                } else if (position == nbQuestions) {
                    refreshQuizEndPage(position);
                }
            }
        }
    }

    protected void refreshQuestionPage(int position) {
        // getFragment may return null or another fragment type, so the page is only started when
        // it really is a question fragment.
        Fragment f = mAdapter.getFragment(position);
        if (f != null && f instanceof QuestionFragment) {
            QuestionFragment frag = (QuestionFragment) f;
            frag.startQuestion();
        }
    }

    /**
     * Shows the result once the mark is known, otherwise a calculating state.
     */
    protected void refreshQuizEndPage(int position) {
        if (mQuiz != null) {
            Fragment f = mAdapter.getFragment(position);
            if (f != null && f instanceof QuizEndFragment) {
                QuizEndFragment frag = (QuizEndFragment) f;
                if (mQuizMarkCalculated) {
                    frag.displayResult(mQuiz);
                } else {
                    frag.displayCalculatingMark(mQuiz);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Sound pauses at once, while the page change itself waits for onPageScrollStateChanged.
        mNeedDispatchPageChanged = true;

        //pause sound
        if (mMediaPlayerManager != null) {
            mMediaPlayerManager.pause();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // dispatch the page change only once scrolling has come to rest after a page selection
        if (mNeedDispatchPageChanged && state == ViewPager.SCROLL_STATE_IDLE && (mViewPagerLastScrollState == ViewPager.SCROLL_STATE_SETTLING || mViewPagerLastScrollState == ViewPager.SCROLL_STATE_DRAGGING)) {
            dispatchPageChanged(mViewPager.getCurrentItem());
        }
        // Cleared on every state change, so a selection is dispatched at most once and a later
        // idle without a new selection does nothing.
        mNeedDispatchPageChanged = false;
        mViewPagerLastScrollState = state;
    }

    /**
     * Called once a swipe settles: on the end page it refreshes the result, on a question page it
     * records the shown question id, and either way it checks auto-play sound.
     */
    protected void dispatchPageChanged(int newPosition) {
        mCurrentPageForMenu = newPosition;

        //Check if question need to run sound
        if (mQuiz != null) {
            List<Question> questions = mQuiz.getQuestions();
            if (questions != null) {
                mCurrentShownPageIndex = newPosition;
                if (newPosition == questions.size()) {
                    //end quiz page
                    refreshQuizEndPage(newPosition);
                } else {
                    mCurrentShownQuestionId = questions.get(newPosition).getId();
                }
                checkIfAutoPlaySoundNeedLaunch(newPosition);
            }
        }
    }

    private void launchLessonActivity(int lessonId) {
        startActivity(IntentUtils.getLessonIntent(mCategoryId, lessonId));
    }

    /**
     * Separate callbacks class because the activity already implements the loader callbacks for
     * quiz cursors; as an inner class it writes the lesson fields directly.
     */
    private class LessonListFromQuizCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private final FragmentActivity mActivity;

        public LessonListFromQuizCallbacks(FragmentActivity activity) {
            mActivity = activity;
        }

        public void refreshLessonLink() {
            // Restart so each call reloads the lessons linked to the current quiz.
            Utils.restartLoader(mActivity, LOADER_LESSON_QUIZ_ID, null, this);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            LessonListFromQuizCursorLoader ret = null;
            switch (id) {
                case LOADER_LESSON_QUIZ_ID: {
                    // Reads mQuizId when the loader is created, so it uses the id set by then.
                    ret = new LessonListFromQuizCursorLoader(mActivity, mQuizId);
                    break;
                }
            }
            return ret;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case LOADER_LESSON_QUIZ_ID: {
                    if (data != null) {
                        int nbLesson = data.getCount();
                        // No lessons leaves every field as is and the item hidden. One lesson
                        // stores its id from the first column; more than one sets the flag that
                        // opens the lesson list. Either case then rebuilds the menu to show the
                        // item.
                        if (nbLesson != 0) {
                            if (nbLesson == 1) {
                                if (data.moveToFirst()) {
                                    mLessonId = data.getInt(0);
                                }
                            } else if (nbLesson > 1) {
                                mHasSeveralLesson = true;
                            }
                            mIsLessonLoaded = true;
                            supportInvalidateOptionsMenu();
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Falls back to no lesson, so startLesson does nothing and the item hides on the next
            // menu rebuild.
            mLessonId = -1;
            mHasSeveralLesson = false;
            mIsLessonLoaded = false;
        }
    }

    private void launchLessonListActivity() {
        startActivity(IntentUtils.getLessonListIntentWithQuizId(mCategoryId, mQuizId));
    }

    /**
     * Auto-play starts only for question pages and only when enabled; with a countdown the sound
     * is given the elapsed time, otherwise -1.
     */
    private void checkIfAutoPlaySoundNeedLaunch(int position) {
        Fragment f = mAdapter.getFragment(position);
        if (f != null && f instanceof QuestionFragment) {
            QuestionFragment frag = (QuestionFragment) f;
            if (mQuizConfiguration.isSoundAutoPlayEnabled()) {
                if (mQuizConfiguration.isCountdownEnabled()) {
                    frag.startAutoPlaySound(mElapsedTime);
                } else {
                    frag.startAutoPlaySound(-1);
                }
            }
        }
    }

    /**
     * QuestionFragment.QuestionFragmentContract
     */

    @Override
    public void showMediaInFullscreen(Media media, View view) {
        // Sound pauses only when auto-play is off. Image media is added once, reusing an attached
        // fragment; HTML media reuses an attached fragment with the new media id, or a new one,
        // and is added with slide animations. Both go on the back stack so Back closes them.
        if (media != null) {

            //pause sound if not autoplay on question view enabled
            if (mMediaPlayerManager != null && !mQuizConfiguration.isSoundAutoPlayEnabled()) {
                mMediaPlayerManager.pause();
            }

            FragmentManager fm = getSupportFragmentManager();

            if (media.getType() == Media.MediaType.Image) {
                mMediaFullscreenFragment = (MediaFullscreenFragment) fm.findFragmentByTag(MediaImageFullscreenFragment.TAG);
                if (mMediaFullscreenFragment == null) {
                    mMediaFullscreenFragment = MediaImageFullscreenFragment.newInstance(media.getId());
                    fm.beginTransaction().add(R.id.content, mMediaFullscreenFragment, MediaImageFullscreenFragment.TAG).addToBackStack(MediaImageFullscreenFragment.TAG).commit();
                }
            } else if (media.getType() == Media.MediaType.HTML) {
                mMediaFullscreenFragment = (MediaFullscreenFragment) fm.findFragmentByTag(MediaHtmlFullscreenFragment.TAG);
                if (mMediaFullscreenFragment == null) {
                    mMediaFullscreenFragment = MediaHtmlFullscreenFragment.newInstance(media.getId());
                } else {
                    ((MediaHtmlFullscreenFragment) mMediaFullscreenFragment).setMediaId(media.getId());
                }
                FragmentTransaction ft = fm.beginTransaction();
                //set animation
                ft.setCustomAnimations(R.anim.slide_in_down,
                    R.anim.slide_out_up,
                    R.anim.slide_in_down,
                    R.anim.slide_out_up);
                ft.add(R.id.content, mMediaFullscreenFragment, MediaHtmlFullscreenFragment.TAG).addToBackStack(MediaHtmlFullscreenFragment.TAG).commit();
            }
        }
    }

    @Override
    public void onAllQuestionMediaSoundCompleted(Question question, int mediaPlayedNumber) {
    }

    /**
     * COUNTDOWN TIMER MANAGEMENT (START/STOP/RESUME AND UPDATE UI)
     */

    public void startCountdownTimer() {
        // Restarts from the larger of the time stored on the question and mElapsedTime, so neither
        // source loses time: a question holding 12000 with the field at 0 resumes at 12000. The
        // timer then ticks every 1000 over the configured length.
        if (mQuizConfiguration.isCountdownEnabled()) {
            if (mQuiz != null && mViewPager != null) {
                List<Question> questionList = mQuiz.getQuestions();
                if (questionList != null) {
                    //check current question index
                    if (mCurrentAnsweringQuestionIndex < questionList.size()) {
                        Question currentQuestion = questionList.get(mCurrentAnsweringQuestionIndex);
                        if (currentQuestion != null) {
                            mElapsedTime = Math.max(currentQuestion.getElapsedTime(), mElapsedTime);
                            currentQuestion.setElapsedTime(mElapsedTime);
                            long initialLength = getCountdownTimerInitialLength();
                            setCountdownTimerViewValueInMilliseconds(initialLength);
                            mCountdownRunnable.start(initialLength, 1000, mElapsedTime);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hook for subclasses to set a per-question length; here it is the configured value.
     */
    protected long getCountdownTimerInitialLength() {
        return mQuizConfiguration.getCountdownTimerInitialLength();
    }

    /**
     * Like stopCountdownTimer but keeps mElapsedTime, so a later start resumes where it paused.
     */
    protected void pauseCountdownTimer() {
        if (mQuizConfiguration.isCountdownEnabled()) {
            mCountdownRunnable.pause();
            if (mQuiz != null && mViewPager != null) {
                List<Question> questionList = mQuiz.getQuestions();
                if (questionList != null) {
                    //check current question index
                    if (mCurrentAnsweringQuestionIndex < questionList.size()) {
                        Question currentQuestion = questionList.get(mCurrentAnsweringQuestionIndex);
                        mElapsedTime = mCountdownRunnable.getElapsedTime();
                        currentQuestion.setElapsedTime(mElapsedTime);
                    }
                }
            }
        }
    }

    /**
     * Stores the used time on the answering question, then stops the timer and resets mElapsedTime
     * so the next question starts from zero.
     */
    protected void stopCountdownTimer() {
        if (mQuizConfiguration.isCountdownEnabled()) {
            mCountdownRunnable.pause();
            if (mQuiz != null && mViewPager != null) {
                List<Question> questionList = mQuiz.getQuestions();
                if (questionList != null) {
                    //check current question index
                    if (mCurrentAnsweringQuestionIndex < questionList.size()) {
                        Question currentQuestion = questionList.get(mCurrentAnsweringQuestionIndex);
                        mElapsedTime = mCountdownRunnable.getElapsedTime();
                        currentQuestion.setElapsedTime(mElapsedTime);
                        mCountdownRunnable.stop();
                        mElapsedTime = 0;
                    }
                }
            }
        }
    }

    protected void showCountdownTimer() {
        // Does nothing before the countdown menu is built, since the item is still null then.
        if (mQuizConfiguration.isCountdownEnabled() && mCountdownTimerMenuItem != null) {
            mShowCountdownTimer = true;
            supportInvalidateOptionsMenu();
        }
    }

    protected void hideCountdownTimer() {
        if (mQuizConfiguration.isCountdownEnabled() && mCountdownTimerMenuItem != null) {
            mShowCountdownTimer = false;
            supportInvalidateOptionsMenu();
        }
    }

    protected void onCountdownTimerStarted(CountdownTimer timer, long length) {
        //set initial time
        setCountdownTimerViewValueInMilliseconds(length);
    }

    protected void onCountdownTimerTicked(CountdownTimer timer, long remainingTimeInMilli) {
        //update remaining time
        setCountdownTimerViewValueInMilliseconds(remainingTimeInMilli);
    }

    /**
     * Validates the question on the page the user sees, not the answering index; read-only quizzes
     * are never validated.
     */
    protected void validationCurrentQuestion() {
        if (!mQuizConfiguration.isReadOnly() && mViewPager != null) {
            int currentPage = mViewPager.getCurrentItem();
            if (mAdapter != null) {
                Fragment f = mAdapter.getFragment(currentPage);
                if (f != null && f instanceof QuestionFragment) {
                    QuestionFragment frag = (QuestionFragment) f;
                    frag.validateQuestion();
                }
            }
        }
    }

    /**
     * Rounds to whole seconds: 1499 becomes 1, 1500 becomes 2 and 0 stays 0.
     */
    protected void setCountdownTimerViewValueInMilliseconds(long remainingInMilliseconds) {
        mCountdownTimerCurrentValue = remainingInMilliseconds;
        double remainingInSecondsDouble = (double) remainingInMilliseconds / 1000f;
        int lengthInSeconds = (int) Math.round(remainingInSecondsDouble);
        setCountdownTimerViewValueInSeconds(lengthInSeconds);
    }

    protected void setCountdownTimerViewValueInSeconds(int timeInSeconds) {
        // Null before the countdown menu exists, so early calls only store the value.
        if (mCountdownTimerTextView != null) {
            mCountdownTimerTextView.setText(String.valueOf(timeInSeconds));
        }
    }

    /**
     * InstructionsFragment.InstructionsFragmentContract
     */

    @Override
    public void onInstructionsValidated(InstructionsFragment sender, int categoryId) {
        // After the instructions close: with a suspended question the adapter is filled if
        // displayQuiz hasn't done so, and that question goes to showNextQuestion, which advances
        // from mCurrentAnsweringQuestionIndex. Then the quiz reloads and the explanation flag is
        // cleared so later dispatches skip the instructions.
        hideInstructionsFragment();
        if (mSuspendedQuestionIndex != -1 && mQuiz != null && mQuiz.getQuestions() != null) {
            if (!mIsDispatchQuizCalled) {
                mAdapter.setUserQuizId(mQuiz.getUserQuizId());
                mAdapter.setQuizId(mQuiz.getId());
                mAdapter.setQuestions(mQuiz.getQuestions());
            }
            Question suspendedQuestion = mQuiz.getQuestions().get(mSuspendedQuestionIndex);
            if (suspendedQuestion != null) {
                showNextQuestion(suspendedQuestion);
            }
        } else if (mIsFirstQuestionDisplayed && mQuiz != null && mQuiz.getQuestions() != null) {
        }
        dispatchRefreshUI();
        mIsCategoryExplanationAvailable = false;
    }

    protected void hideInstructionsFragment() {
        // Clearing this flag first lets dispatchQuiz display the quiz when the reload finishes.
        mIsInstructionDisplayed = false;
        mViewPager.setVisibility(View.VISIBLE);

        showCountdownTimer();

        if (mInstructionsFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(mInstructionsFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void hideMediaInFullscreen() {
        // The fullscreen fragment reports its state so the question on the current page can hide
        // or show its fullscreen action item; instanceof is false for null.
        Fragment fragment = mAdapter.getFragment(mViewPager.getCurrentItem());
        if (fragment instanceof QuestionFragment) {
            QuestionFragment frag = (QuestionFragment) fragment;
            frag.hideMediaFullscreenActionBarItem();
        }
    }

    @Override
    public void showMediaInFullscreen() {
        Fragment fragment = mAdapter.getFragment(mViewPager.getCurrentItem());
        if (fragment instanceof QuestionFragment) {
            QuestionFragment frag = (QuestionFragment) fragment;
            frag.showMediaFullscreenActionBarItem();
        }
    }
}
