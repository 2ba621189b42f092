/*
 * Configures the app-specific side of the generic framework application. On create it runs the
 * base setup and then registers Crashlytics with Fabric. It also registers the contest types and
 * their themes, and sets the product base key in the data config. It supplies the screen flow and
 * the notification service class, and builds the progress, gamification and mark engines lazily on
 * first request.
 */
package com.garrino.englishtests;

import com.crashlytics.android.Crashlytics;
import com.garrino.englishtests.appEntities.EnglishTestScreenFlow;
import com.garrino.englishtests.services.EnglishTestsNotificationService;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.GenericAKGamificationEngine;
import com.garrino.genericak.libEntities.ContestTypeManager;
import com.garrino.genericak.libEntities.DataConfig;
import com.garrino.genericak.libEntities.ScreenFlow;
import com.garrino.genericak.model.ContestType;
import com.cyvivik.feedget.learning.LearningProgressEngine;
import com.cyvivik.feedget.learning.QuizMarkEngine;

import io.fabric.sdk.android.Fabric;

public class EnglishTestsApplication extends GenericAKApplication {

    @Override
    public void onCreate() {
        // The base setup runs before crash reporting is attached, so Crashlytics is only
        // registered once the framework application is initialised.
        super.onCreate();
        initCrashlytics();
    }

    private void initCrashlytics() {
        Fabric.with(this, new Crashlytics());
    }

    @Override
    public void onContestTypeManagerCreated(ContestTypeManager contestTypeManager) {
        // The default type is set apart from the four added ones; each type pairs an identifier
        // string with the theme style applied while that contest is selected.
        contestTypeManager.setDefaultContestType(new ContestType("APP_DEFAULT", R.style.DefaultAppTheme));
        contestTypeManager.addContestType(new ContestType("TOEIC", R.style.ToeicAppTheme));
        contestTypeManager.addContestType(new ContestType("TOEFL", R.style.ToeflAppTheme));
        contestTypeManager.addContestType(new ContestType("IELTS", R.style.IeltsAppTheme));
        contestTypeManager.addContestType(new ContestType("CAMBRIDGE", R.style.CambridgeAppTheme));
    }

    @Override
    public void onDataConfigCreated(DataConfig dataConfig) {
        String key = "YOUR_APP_PRODUCT_BASE_KEY";
        dataConfig.setAppProductBaseKey(key);
    }

    @Override
    public ScreenFlow getScreenFlow() {
        return new EnglishTestScreenFlow();
    }

    @Override
    protected Class<?> getNotificationServiceClass() {
        return EnglishTestsNotificationService.class;
    }

    @Override
    public synchronized LearningProgressEngine getLearningProgressEngine() {
        // The engine is created on the first call and reused after that; the synchronized getter
        // stops two concurrent first calls from building two instances, and the same holds for the
        // other engine getters.
        if (mLearningProgressEngine == null) {
            mLearningProgressEngine = new EnglishTestsLearningProgressEngine();
        }
        return mLearningProgressEngine;
    }

    @Override
    public synchronized GenericAKGamificationEngine getGamificationEngine() {
        if (mGamificationEngine == null) {
            // Of the three engines, only the gamification one is built with a Context, and it gets
            // this application.
            mGamificationEngine = new EnglishTestsGamificationEngine(this);
        }
        return mGamificationEngine;
    }

    @Override
    public synchronized QuizMarkEngine getQuizMarkEngine() {
        if (mQuizMarkEngine == null) {
            mQuizMarkEngine = new EnglishTestsQuizMarkEngine();
        }

        return mQuizMarkEngine;
    }

}
