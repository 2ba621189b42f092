/*
 * Acts as the Android Application object: it builds the app-wide engines and services and connects
 * them to the inherited learning framework. The constructor publishes a static context and hands
 * this object to the configurator. onCreate then creates the network receiver and lead engine,
 * stores the shared instance and starts statistics. When the GAK_notification flag is on, it also
 * asks the notification service to set up notifications, and it counts the launch last. Most
 * engines are built lazily in synchronized getters, and several refresh per-call state such as the
 * current user or context. Media download progress reaches the notification bar through a local
 * broadcast receiver that is registered on demand and dropped when the download ends.
 */
package com.garrino.genericak;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.garrino.genericak.ads.AdEngineHelper;
import com.garrino.genericak.ads.GAKAdEngine;
import com.garrino.genericak.libEntities.ContestTypeManager;
import com.garrino.genericak.libEntities.DataConfig;
import com.garrino.genericak.libEntities.GAKQuizViewEngine;
import com.garrino.genericak.libEntities.ScreenFlow;
import com.garrino.genericak.model.ContestType;
import com.garrino.genericak.receivers.NetworkChangeReceiver;
import com.garrino.genericak.services.GAKQuizService;
import com.garrino.genericak.services.GenericAKContentAccessService;
import com.garrino.genericak.services.NotificationService;
import com.garrino.genericak.stats.StatisticsWrapper;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizSummaryDetailActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizSummaryOverviewActivity;
import com.garrino.genericak.utils.NotificationBuilderUtils;
import com.garrino.genericak.utils.PreferencesHelper;
import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.contentaccess.ContentAccessEngine;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.LearningProgressEngine;
import com.cyvivik.feedget.learning.MediaDownloadEngine;
import com.cyvivik.feedget.learning.QuizGeneratorEngine;
import com.cyvivik.feedget.learning.QuizMarkEngine;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.receivers.MediaDownloadReceiver;
import com.cyvivik.feedget.mediametrie.KTMediaMetrie;
import com.cyvivik.feedget.networkclient.GenericHttpClient;

/**
 * This class is used as the {@link android.app.Application} class, 
 * setting up the engines and shared instances.
 */
public class GenericAKApplication extends KTLearningApplication implements Request.Callback, MediaDownloadReceiver.AllQuizMediaDownloadListener, GAKConfigurator.InitializationListener {

    public static final String ADMOB_DEVICE_TEST_1 = "47AA6C456E7254FBE8F9A2DD18127F6E";
    public static final String ADMOB_DEVICE_TEST_2 = "7D55C8F8B4E1E6810F421CBFBBC1279E";

    /**
     * Static handle to the application context, assigned in the constructor.
     */
    public static Context AppContext;

    public static final boolean DEBUG_MODE = false; 
    private static final String TAG = GenericAKApplication.class.getSimpleName();

    
    /**
     * Constructor
     */
    public GenericAKApplication() {
        super();

        // Assigned first, so AppContext is non-null from construction onward, earlier than
        // onCreate.
        AppContext = this;
        
        // Runs from the constructor and passes this object, which implements the
        // InitializationListener callbacks below, before onCreate has run.
        initGAKConfigurator();
        
    }

    /*-----------------------------------------*\
     * GETTER
    \*-----------------------------------------*/
    
    public static GenericAKApplication getInstance() {
        // The cast holds because onCreate stores this same instance in sAppInstance.
        return (GenericAKApplication) sAppInstance;
    }
    
    /*-----------------------------------------*\
     * 
    \*-----------------------------------------*/

    @Override
    public void onCreate() {
        super.onCreate();
        
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        // Builds the lead engine eagerly at startup rather than on first use.
        getLeadEngine();
        sAppInstance = this;
        // initStats must run before any analyticsTrack method, since those dereference
        // mStatsWrapper without a null check and would throw until it is set.
        initStats();
        
        initDebugMode();
        
        // getGamificationEngine already stores the engine in this field, so this line only forces
        // its creation at startup.
        mGamificationEngine = getGamificationEngine();
        // Both notification steps are skipped when the GAK_notification boolean resource is false;
        // the launch counter below still increments either way.
        if(getResources().getBoolean(R.bool.GAK_notification)) {
        	//Creates the "install" notification if it has not been created yet
        	ensureInstallNotifications();
        	//Reinitializes the currently scheduled user notifications
        	ensureUserNotifications();
        }
        
        incrementAppLaunch();
        
    }

    protected GenericAKGamificationEngine mGamificationEngine;

    /**
     * Subclasses can override this to send both notification intents to another service class.
     */
    protected Class<?> getNotificationServiceClass() {
    	return NotificationService.class;
    }
    
    /**
     * Creates the user engine once but calls setCurrentUser with this context on every call, so
     * each caller gets an engine whose current user was just set.
     */
    @Override
    public synchronized GenericAKUserEngine getUserEngine() {
        if(mUserEngine == null) {
            mUserEngine = new GenericAKUserEngine();
        }
        ((GenericAKUserEngine)mUserEngine).setCurrentUser(this);
        return (GenericAKUserEngine)mUserEngine;
    }
    
    private void initGAKConfigurator() {
        GAKConfigurator.GAK_CONFIGURATOR.init(this);
    }
    
    /*---------------------------------------------------------*\
     * GAKConfigurator.InitializationListener Implementation
    \*---------------------------------------------------------*/

    @Override
    public void onContestTypeManagerCreated(ContestTypeManager contestTypeManager) {
        // Uses the configurator singleton's field rather than the parameter; the default contest
        // type is named DEFAULT and bound to GAKDefaultTheme.
        GAKConfigurator.GAK_CONFIGURATOR.contestTypeManager.setDefaultContestType(new ContestType("DEFAULT", R.style.GAKDefaultTheme));
    }

    @Override
    public void onDataConfigCreated(DataConfig dataConfig) {
        //For subclass
    }

    @Override
    public ScreenFlow getScreenFlow() {
        // A new ScreenFlow is returned on each call, so callers never share one instance.
        return new ScreenFlow();
    }
    
    @Override
    public boolean needRatingPopUp() {
        return true;
    }
    
    protected void initStats() {
        mStatsWrapper = new StatisticsWrapper(this);
        // The tracker is created only here, so the activity tracking overrides below check it for
        // null in case they run before initStats.
        mMediaMetrieTracker = KTMediaMetrie.getInstance(getApplicationContext(), getMediaMetrieAppName());
        mMediaMetrieTracker.setDebugMode(false);
    }

    private String getMediaMetrieAppName() {
        String mediaMetrieAppName = getString(R.string.GAK_mediaMetrieAppname);
        // Falls back to app_name when the dedicated MediaMetrie name resource is empty.
        if(TextUtils.isEmpty(mediaMetrieAppName)) {
            mediaMetrieAppName = getString(R.string.app_name);
        }
        return mediaMetrieAppName;
    }
    
    /**
     * Debug mode
     */
    @TargetApi(9)
    protected void initDebugMode() {

        GenericHttpClient.setDebugMode(false);
    }

    /**
     * Create the notification sent when the app is first installed, if needed (done only once) 
     */
	private void ensureInstallNotifications() {
		
		// Starts the install action only while the preference says the install notification was
		// not created; the check repeats on each launch.
		boolean init = PreferencesHelper.isInstallNotificationCreated(this);
		
		if(!init) {
			Intent intent = new Intent(this, getNotificationServiceClass());
			intent.setAction("com.garrino.genericak.ACTION_INIT_INSTALL_NOTIFICATION");
			startService(intent);
		}
	}

	/**
     * Create the user notifications (happening regularly after the first install), if needed. 
     */
	private void ensureUserNotifications() {
		
		// Unlike the install notification, this intent is sent on every launch with the
		// init-or-update action.
		Intent intent = new Intent(this, getNotificationServiceClass());
		intent.setAction("com.garrino.genericak.ACTION_INIT_OR_UPDATE_USER_NOTIFICATION");
		startService(intent);
	}
	
	/**
     * Increment the launch number of the app 
     */
	private void incrementAppLaunch() {

	  PreferencesHelper.incrementCurrentAppLaunchNumber(this);
	}
	
    /*------------------------------------*\
     * ANDROID
    \*------------------------------------*/
    
    @Override
    public void addActivityTrack() {
        super.addActivityTrack();
        // Keeps the MediaMetrie tracker in step with the superclass activity tracking.
        if(mMediaMetrieTracker != null) {
            mMediaMetrieTracker.addActivityTrack();
        }
    }
    
    @Override
    public void removeActivityTrack() {
        super.removeActivityTrack();
        if(mMediaMetrieTracker != null) {
            mMediaMetrieTracker.deleteActivityTrack();
        }
    }

    /**
     * True while the inherited activity counter is positive, that is, while at least one tracked
     * activity is counted.
     */
    public boolean isApplicationOnFront() {
        return mActivityCount > 0;
    }
    
    /*-----------------------------------------*\
     * NETWORK RECEIVER
    \*-----------------------------------------*/
    
    private NetworkChangeReceiver mNetworkChangeReceiver;
    
    public NetworkChangeReceiver getNetworkChangeReceiver() {
        return mNetworkChangeReceiver;
    }
    
    /*-----------------------------------------*\
     * FEEDGET ENGINE
    \*-----------------------------------------*/
    
    protected AdEngineHelper mAdEngineHelper = null;

    public synchronized GAKAdEngine getAdsEngine() {
        // The helper is built once and owns the ads engine; this getter only delegates to it.
        if (mAdEngineHelper == null) {
            mAdEngineHelper = new AdEngineHelper();
        }
        return mAdEngineHelper.getAdsEngine();
    }
    
    private StatisticsWrapper mStatsWrapper;
    private KTMediaMetrie mMediaMetrieTracker;
    protected AppProductEngine mAppProductEngine;

    public synchronized AppProductEngine getAppProductEngine() {
    	
        // Must stay a GenericAKAppProductEngine, because the lead engine casts this result to that
        // type when it grants the lead bonus.
        if(mAppProductEngine == null) {
            mAppProductEngine = new GenericAKAppProductEngine(this);
            GenericAKAppProductEngine.setDebugMode(false);
        }
        return mAppProductEngine;
    }
    
    /*-----------------------------------------*\
     * FACEBOOK PING
    \*-----------------------------------------*/
    
    /**
     * Call the facebook API to send the analytic data 
     */
    public void pingFacebook() {
    	String appName = getString(R.string.GAK_facebookAppId);
    	// Facebook activation is skipped when the GAK_facebookAppId string is empty.
    	if(!TextUtils.isEmpty(appName)) {
    		AppEventsLogger.activateApp(this, appName);
    	}
    }

    @Override
    public void onCompleted(Response response) {
    }
    
    /*-----------------------------------------*\
     * FEEDGET ENGINE
    \*-----------------------------------------*/
    
    private MediaDownloadReceiver mMediaDownloadReceiver;
    
    @Override
    public synchronized MediaDownloadEngine getMediaDownloadEngine() {
        if(mMediaDownloadEngine == null) {
            mMediaDownloadEngine = new GenericAKMediaDownloadEngine();
        }
        return mMediaDownloadEngine;
    }

    /*---------------------------------------------------*\
     * MEDIA DOWNLOAD ENGINE LISTENER (FOR NOTIFICATIONS)
    \*---------------------------------------------------*/

    public void registerDownloaderNotification() {
    	
    	// The receiver and its all-quiz listener are created once per registration cycle;
    	// unregisterDownloaderNotification clears the field, so the next call builds a fresh
    	// receiver.
    	if(mMediaDownloadReceiver == null) {
    		mMediaDownloadReceiver = new MediaDownloadReceiver();
    		mMediaDownloadReceiver.registerAllQuizListener(this);
    	}
    	
        // Uses LocalBroadcastManager, so only broadcasts sent in-process through that manager
        // reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMediaDownloadReceiver, MediaDownloadReceiver.getIntentFilter());
        
    }

    private void unregisterDownloaderNotification() {
        
        if(mMediaDownloadReceiver != null) {
        	LocalBroadcastManager.getInstance(this).unregisterReceiver(mMediaDownloadReceiver);
        	mMediaDownloadReceiver = null;
        }
    }

    @Override
    public void onAllQuizMediaDownloadStarted() {
        NotificationBuilderUtils.createAndSendStartedDownloadNotification(this); 
    }

    @Override
    public void onAllQuizMediaDownloadProgressed(float progress) {
        // The float progress is truncated, not rounded: 42.9 becomes 42 in the notification.
        NotificationBuilderUtils.createAndSendOnProgressedDownloadNotification(this, (int)progress);
    }

    @Override
    public void onAllQuizMediaDownloadCompleted() {
        NotificationBuilderUtils.createAndSendOnCompletedDownloadNotification(this);
        // After the final notification the receiver is dropped, so a later download needs
        // registerDownloaderNotification again to show notifications.
        unregisterDownloaderNotification();
    }

    @Override
    public void onAllQuizMediaDownloadFailed() {
        NotificationBuilderUtils.createAndSendOnFailedDownloadNotification(this);
        // Failure ends the cycle the same way as completion: a notification is posted, then the
        // receiver is unregistered.
        unregisterDownloaderNotification();
    }

    
    /*-----------------------------------------*\
     * ANALYTICS
    \*-----------------------------------------*/

    public void analyticsTrackView(int stringIdPath) {
    	mStatsWrapper.trackView(stringIdPath);
    }

    public void analyticsTrackView(String path) {
    	mStatsWrapper.trackView(path);
    }
    
    public void analyticsTrackAction(int stringIdScreenPath, String actionLabel) {
    	mStatsWrapper.trackAction(stringIdScreenPath, actionLabel);
    }
    
    public void analyticsTrackAction(String screenPath, String actionLabel) {
    	mStatsWrapper.trackAction(screenPath, actionLabel);
    }

    public void analyticsTrackEvent(String category, String action, String label, Long value) {
    	mStatsWrapper.trackEvent(category, action, label, value);
    }

    /*===========================================*\
     * REDEFINITION: ACTIVITY AND SERVICE LINKAGE
    \*===========================================*/

    /**
     * Set the quiz and user answer service class for the app
     * @return GAKQuizService
     */
    @Override
    public Class<?> getQuizServiceClass() {
    	return GAKQuizService.class;
    }
    
    /**
     * Set the content access service class for the app
     * @return GenericAKContentAccessService
     */
    @Override
    public Class<?> getContentAccessServiceClass() {
        return GenericAKContentAccessService.class;
    }
    
    @Override
    public Class<?> getQuizSummaryDetailActivityClass() {
        return GenericAKQuizSummaryDetailActivity.class;
    }
    
    @Override
    public Class<?> getQuizSummaryOverviewActivityClass() {
        return GenericAKQuizSummaryOverviewActivity.class;
    }
    
    /*===========================================*\
     * REDEFINITION: FEEDGET ENGINES
    \*===========================================*/
    
    protected LeadEngine mLeadEngine;
    
    /**
     * Also called from onCreate, so the engine normally exists before any other caller asks for
     * it.
     */
    public synchronized LeadEngine getLeadEngine() {
        if(mLeadEngine == null) {
            mLeadEngine = new GenericAKLeadEngine();
            LeadEngine.setDebugMode(false);
        }
        return mLeadEngine;
    }

    @Override
    public synchronized LearningProgressEngine getLearningProgressEngine() {
        if(mLearningProgressEngine == null) {
            mLearningProgressEngine = new GenericAKLearningProgressEngine();
        }
        return mLearningProgressEngine;
    }

    @Override
    public synchronized QuizViewEngine getQuizViewEngine() {
        if(mQuizViewEngine == null) {
            mQuizViewEngine = new GAKQuizViewEngine();
        }
        return mQuizViewEngine;
    }

    public synchronized GenericAKGamificationEngine getGamificationEngine() {
        
        if(mGamificationEngine == null) {
            mGamificationEngine = new GenericAKGamificationEngine(this);
        }
        return mGamificationEngine;
    }

    @Override
    public synchronized ContentAccessEngine getContentAccessEngine() {
        if(mContentAccessEngine == null) {
            mContentAccessEngine = new ContentAccessEngine(this);
            ContentAccessEngine.setDebugMode(false);
        }
        // The user id is reapplied on every call from the user engine's default user, not only
        // when the engine is created.
        mContentAccessEngine.setUserId(getUserEngine().getDefaultUserId(this));
        return mContentAccessEngine;
    }

    @Override
    public synchronized QuizGeneratorEngine getQuizGeneratorEngine() {
        if(mQuizGeneratorEngine == null) {
            mQuizGeneratorEngine = new GAKQuizGeneratorEngine();
        }
        ((GAKQuizGeneratorEngine)mQuizGeneratorEngine).setContext(this);
        return mQuizGeneratorEngine;

    }

    @Override
    public synchronized QuizMarkEngine getQuizMarkEngine() {
        if(mQuizMarkEngine == null) {
            mQuizMarkEngine = new GAKQuizMarkEngine();
        }
        return mQuizMarkEngine;
    }
}
