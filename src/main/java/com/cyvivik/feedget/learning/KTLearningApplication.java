/*
 * Application subclass that serves as the app-wide registry of engines: each engine is created
 * lazily on first request by a synchronized getter and then reused. The Class-returning methods
 * name the services and activities that other code starts, so a subclass can swap them by
 * overriding. onCreate publishes the static instance before creating the UserEngine, because
 * UserEngine reads the service class through getInstance(). Activities report themselves through
 * addActivityTrack and removeActivityTrack, which raise start and stop flags that stay set until a
 * handle method clears them.
 */
package com.cyvivik.feedget.learning;

import android.app.Application;
import android.content.Intent;

import com.cyvivik.feedget.contentaccess.ContentAccessEngine;
import com.cyvivik.feedget.databaseutils.DbUtils;
import com.cyvivik.feedget.learning.task.CategoryService;
import com.cyvivik.feedget.learning.task.QuizService;
import com.cyvivik.feedget.learning.task.UserService;
import com.cyvivik.feedget.learning.ui.QuizSummaryDetailActivity;
import com.cyvivik.feedget.learning.ui.QuizSummaryOverviewActivity;

public class KTLearningApplication extends Application {

    /**
     * Number of tracked activities; going from zero to one raises the start flag, and going from
     * one to zero raises the stop flag.
     */
    protected int mActivityCount = 0;

    /**
     * Set in onCreate; getInstance returns null before that point.
     */
    protected static KTLearningApplication sAppInstance;

    protected UserEngine mUserEngine;

    protected QuizMarkEngine mQuizMarkEngine;

    protected QuizViewEngine mQuizViewEngine;

    protected LearningProgressEngine mLearningProgressEngine;

    protected ContentAccessEngine mContentAccessEngine;

    protected MediaDownloadEngine mMediaDownloadEngine;

    protected QuizGeneratorEngine mQuizGeneratorEngine;

    private boolean mApplicationStart = false;

    private boolean mApplicationStop = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before getUserEngine(), since initUser builds its intent with
        // getInstance().getUserServiceClass().
        sAppInstance = this;

        DbUtils.setDebugMode(false);

        //Setup the current user
        getUserEngine();

        // Starts the content access service only if getContentAccessServiceClass is overridden to
        // return a class; the default returns null, so nothing starts.
        initContentAcces();
    }

    public static KTLearningApplication getInstance() {
        return sAppInstance;
    }

    /**
     * Synchronized so that concurrent first calls create a single UserEngine; initCurrentUser runs
     * only when it is created.
     */
    public synchronized UserEngine getUserEngine() {
        if(mUserEngine == null) {

            mUserEngine = new UserEngine();
            mUserEngine.initCurrentUser(this);
        }
        return mUserEngine;
    }

    public synchronized QuizMarkEngine getQuizMarkEngine() {
        if(mQuizMarkEngine == null) {

            mQuizMarkEngine = new QuizMarkEngine();
        }
        return mQuizMarkEngine;
    }

    public synchronized QuizViewEngine getQuizViewEngine() {
        if(mQuizViewEngine == null) {

            mQuizViewEngine = new QuizViewEngine();
        }
        return mQuizViewEngine;
    }

    public synchronized LearningProgressEngine getLearningProgressEngine() {
        if(mLearningProgressEngine == null) {

            mLearningProgressEngine = new LearningProgressEngine();
        }
        return mLearningProgressEngine;
    }

    public synchronized ContentAccessEngine getContentAccessEngine() {
        if(mContentAccessEngine == null) {

            mContentAccessEngine = new ContentAccessEngine(this);
            // Runs only when the engine is first created, not on later calls.
            ContentAccessEngine.setDebugMode(false);
        }
        return mContentAccessEngine;
    }

    public Class<?> getCategoryServiceClass() {
        return CategoryService.class;
    }

    public Class<?> getQuizServiceClass() {
        return QuizService.class;
    }

    public Class<?> getUserServiceClass() {
        return UserService.class;
    }

    /**
     * Returning null here turns initContentAcces into a no-op; a subclass supplies a service class
     * to enable it.
     */
    public Class<?> getContentAccessServiceClass() {
        return null;
    }

    public Class<?> getQuizSummaryDetailActivityClass() {
        return QuizSummaryDetailActivity.class;
    }

    public Class<?> getQuizSummaryOverviewActivityClass() {
        return QuizSummaryOverviewActivity.class;
    }

    public synchronized QuizGeneratorEngine getQuizGeneratorEngine() {
        if(mQuizGeneratorEngine == null) {

            mQuizGeneratorEngine = new QuizGeneratorEngine();
        }
        return mQuizGeneratorEngine;
    }

    public synchronized MediaDownloadEngine getMediaDownloadEngine() {
        if(mMediaDownloadEngine == null) {

            mMediaDownloadEngine = new MediaDownloadEngine();
        }
        return mMediaDownloadEngine;
    }


    /**
     * Must be paired with removeActivityTrack; e.g. activities A then B add (0 to 1 raises start,
     * then 1 to 2), and both remove (2 to 1, then 1 to 0 raises stop).
     */
    public void addActivityTrack() {
        if (mActivityCount == 0) {
            onApplicationStart();
        }
        mActivityCount++;
    }

    public void removeActivityTrack() {
        mActivityCount--;

        if (mActivityCount == 0) {
            onApplicationStop();
        }
    }

    /**
     * Call when the applications starts
     */
    public void onApplicationStart() {
        mApplicationStart = true;
    }

    /**
     * Call when the application stops
     */
    public void onApplicationStop() {
        mApplicationStop = true;
    }

    public boolean isApplicationOnStart() {
        return mApplicationStart;
    }

    /**
     * Clears the start flag so one start is reported once; isApplicationOnStart keeps returning
     * true until this is called.
     */
    public void handleApplicationOnStart() {
        mApplicationStart = false;
    }

    public boolean isApplicationOnStop() {
        return mApplicationStop;
    }

    /**
     * Acknowledges the stop flag in the same way, so isApplicationOnStop returns false again.
     */
    public void handleApplicationOnStop() {
        mApplicationStop = false;
    }

    protected void initContentAcces() {
        Class<?> serviceClass = getContentAccessServiceClass();
        if(serviceClass != null) {
            Intent initContentAcces = new Intent(this, serviceClass);
            initContentAcces.setAction("com.cyvivik.feedget.learning.ACTION_INIT_CONTENT_ACCESS");
            startService(initContentAcces);
        }
    }
}
