/*
 * Home screen built around a navigation drawer: each drawer entry id (1 to 10) either swaps in a
 * fragment under drawer_content, tagged TAG_FRAGMENT_HOME plus the id, or runs a one-off action
 * such as sharing or Play Games sign-in. onCreate restores the selected entry, then checks Play
 * Services, registers for GCM in the background, sets up in-app products, Play Games sign-in and
 * the rating prompt. mCurrentDrawerEntrySelected and mCurrentDisplayedFragment are shared by the
 * drawer, lifecycle, billing and sign-in callbacks. mGameHelper is created in onCreate and must
 * exist before onStart, onStop and onActivityResult use it.
 */
package com.garrino.genericak.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.games.GameHelper;
import com.garrino.genericak.listeners.GooglePlayGameListener;
import com.garrino.genericak.loaders.UserProgressCursorLoader;
import com.garrino.genericak.receivers.ProgressEventReceiver;
import com.garrino.genericak.task.SyncTrophiesOnGooglePlayGame;
import com.garrino.genericak.ui.fragments.GenericAKCategoryListFragment;
import com.garrino.genericak.ui.fragments.GenericAKTrophyListFragment;
import com.garrino.genericak.utils.GamificationDisplayManager;
import com.garrino.genericak.utils.GenericAKIntentUtils;
import com.garrino.genericak.utils.GenericAKUtils;
import com.garrino.genericak.utils.PreferencesHelper;
import com.garrino.genericak.utils.PushGCMUtils;
import com.garrino.genericak.utils.ServerUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.model.AppProduct;
import com.cyvivik.feedget.appproduct.ui.InAppListFragment;
import com.cyvivik.feedget.appproduct.util.IabResult;
import com.cyvivik.feedget.appproduct.util.SkuDetails;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.ui.CategoryListActivity;
import com.cyvivik.feedget.learning.ui.HomeActivity;
import com.cyvivik.feedget.learning.utils.Utils;
import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.renderer.CroutonLayoutRatingRenderer;
import com.cyvivik.feedget.rating.renderer.KTRatingRenderer;
import com.cyvivik.feedget.rating.sender.PlayStoreRatingSender;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * This one activity is the callback target for drawer clicks, the user-progress loader, the app
 * product engine, the lead bonus check, Play Games sign-in and the trophy fragment's Play Games
 * requests.
 */
public class OLDAKHomeActivity extends GenericAKGenericActivity implements AdapterView.OnItemClickListener, 
																			LoaderManager.LoaderCallbacks<Cursor>,
																			AppProductEngine.InAppProductContract, InAppListFragment.InAppListFragmentContract, LeadEngine.LeadUserBonusListener,
																			GameHelper.GameHelperListener, GooglePlayGameListener, GamificationDisplayManager.GamificationListener
{
	/**
	 * The tag is taken from HomeActivity's simple name, so log lines carry that name rather than
	 * this class's.
	 */
	protected static final String TAG = HomeActivity.class.getSimpleName();
	/**
	 * Passed to GameHelper.enableDebugLog when the helper is created in getGameHelper.
	 */
	protected static final boolean DEBUG_MODE = false;
	
	/**
	 * A shared instance: its listener is set in onCreate, and it is registered in onStart and
	 * unregistered in onStop.
	 */
	protected GamificationDisplayManager mGamificationDisplayManager = GamificationDisplayManager.getInstance();
	
	/**
	 * Indexed by drawer entry id minus one in selectItemMenuDrawer, so entry 4 reads
	 * mMenuTitles[3]; each entry is a string resource name that setTitle resolves.
	 */
	protected String[] mMenuTitles;
	protected String[] mMenuAllTitles;
	protected String[] mMenuNoPremiumTitles;

	/**
	 * The drawer entry id is appended to form the fragment tag, e.g. entry 4 gives
	 * "com.garrino.genericak.TAG_FRAGMENT_HOME.4".
	 */
	public static final String TAG_FRAGMENT_HOME = "com.garrino.genericak.TAG_FRAGMENT_HOME.";
	
	/**
	 * Logical entry ids, not list rows: once the premium row is hidden, ids from 5 up sit one row
	 * earlier, see getDrawerItemForPosition and setDrawerItemSelected.
	 */
	public static final int DRAWER_ENTRY_LESSON_LIST = 1;
	public static final int DRAWER_ENTRY_QUIZ_LIST = 2;
	public static final int DRAWER_ENTRY_GENERATED_QUIZ_LIST = 3;
	public static final int DRAWER_ENTRY_TROPHY = 4;
	public static final int DRAWER_ENTRY_PREMIUM = 5; //only when HasPremium = false
	public static final int DRAWER_ENTRY_LEAD = 6;
	public static final int DRAWER_ENTRY_SHARE = 7;
	public static final int DRAWER_ENTRY_GARRINO_APPS = 8;
	public static final int DRAWER_ENTRY_ABOUT = 9;
	public static final int DRAWER_ENTRY_GOOGLE_PLAY_GAME = 10; //connexion client 
	
	/**
	 * Read from the launch intent and from onNewIntent; the same key also stores the entry in the
	 * saved instance state.
	 */
	public static final String EXTRA_DRAWER_ENTRY_ID = "com.garrino.genericak.EXTRA_DRAWER_ENTRY_ID";
	public static final String EXTRA_DRAWER_OPEN = "com.garrino.genericak.EXTRA_DRAWER_OPEN";
	
	/**
	 * Stores the actual drawer state at save time, so a recreated activity reopens the drawer only
	 * if it was open.
	 */
	public static final String STATE_DRAWER_OPEN = "com.garrino.genericak.STATE_DRAWER_OPEN";
	
	/**
	 * Only needs to be distinct among this activity's loaders; it is matched in refreshData,
	 * onCreateLoader and onLoadFinished.
	 */
	private static final int LOADER_USER_PROGRESS = 1312201449;	

	/**
	 * Both roots are 0 and are passed as the parent category to the category list fragment for
	 * lessons and quizzes.
	 */
	public static final int LESSON_PARENT_CATEGORY_ID = 0;
	public static final int QUIZ_PARENT_CATEGORY_ID = 0;
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Bit flags for the clients GameHelper requests; CLIENT_GAMES is 1 and CLIENT_PLUS is 2.
	 */
	public static final int CLIENT_GAMES = 1 << 0;
	public static final int CLIENT_PLUS = 1 << 1;
    public static final int CLIENT_ALL = 11;

    private Button mOurApp;
	private Button mShareApp;
	
    /**
     * Read only when getGameHelper first builds the helper, so a subclass must change it before
     * onCreate reaches that call.
     */
    protected int mRequestedClients = CLIENT_GAMES;
    private GameHelper mGameHelper;

	private KTRatingRenderer mRatingRenderer;
	/**
	 * The fragment currently shown; it is removed on the next switch, and the billing and sign-in
	 * callbacks check its type before updating it.
	 */
	private Fragment mCurrentDisplayedFragment;
	
	//local copy of current drawer entry selected item
	//default menu item: DRAWER_ENTRY_LESSON_LIST
	private int mCurrentDrawerEntrySelected = DRAWER_ENTRY_LESSON_LIST;
	/**
	 * Default true; the launch intent extra may override it, and then saved state overrides that.
	 */
	private boolean mOpenDrawer = true;
	
	//push start
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Filled by isRegisteredGCM from stored data and by the background registration with a fresh
     * id.
     */
    String mRegId;
	
    GoogleCloudMessaging mGCM;
    
    SharedPreferences mPreferences;
    private Context mContext;
    //push end

    //ON CREATE/DESTROY FRAGMENT / ACTIVITY
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must provide drawer_layout, drawer, drawer_content and activity, which later
		// steps look up.
		setContentView(R.layout.activity_home);
		
		getSupportActionBar().setTitle(R.string.app_name);
	   	 
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.drawer);
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

			//------------ setup Drawer Listener/destination group ------------//
			GenericAKAppProductEngine appProductEngine = (GenericAKAppProductEngine) ((GenericAKApplication) getApplication()).getAppProductEngine();
	        mDrawerList.setOnItemClickListener(this);
	        
	    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			// The same string is used for the open and close accessibility descriptions.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name);
			mDrawerLayout.setDrawerListener(mDrawerToggle);
	    	
			//------------ setup Theme, Display, Navigation activity with previous backStack state ------------//
			
			initArgsWithStartIntent();

	        //onRestoreInstance
			if (savedInstanceState != null)
			{
				mCurrentDrawerEntrySelected = savedInstanceState.getInt(EXTRA_DRAWER_ENTRY_ID, DRAWER_ENTRY_LESSON_LIST);
				mOpenDrawer = savedInstanceState.getBoolean(STATE_DRAWER_OPEN, mOpenDrawer);
			}

			// The list row is checked before the fragment is shown; both use the logical entry id.
			setDrawerItemSelected(mCurrentDrawerEntrySelected, true);
        	selectItemMenuDrawer(mCurrentDrawerEntrySelected);
        	
			if(mOpenDrawer)
				mDrawerLayout.openDrawer(Gravity.LEFT);
    	
			//------------ setup others global ------------//
		    mContext = getApplicationContext(); 
	        //checkGooglePlayServicesAvailable
			if (checkPlayServices())
			{
				//checkGCMforThisApp
				if (isRegisteredGCM()==false)
				{
					mGCM = GoogleCloudMessaging.getInstance(this);
	                //register GCM in background
					registerInBackground();
				}
				
	            //init In App
				setUpAppProduct();
			}
			
			//push end
			
            if (mGameHelper == null)
            {
            	getGameHelper();
            }
                                 
            // Auto sign-in is tried once only while the stored flag is true; a cancelled or
            // unavailable sign-in, or a sign-out, clears it so the prompt is not shown on its own.
            if (PreferencesHelper.getCanGooglePlayGamesConnect(this))
            {
                mGameHelper.setMaxAutoSignInAttempts(1);
            }
            else
			{
				mGameHelper.setMaxAutoSignInAttempts(0);
			}
            
			// Registers this activity as the GameHelperListener, so sign-in results arrive in
			// onSignInSucceeded and onSignInFailed.
			mGameHelper.setup(this);
			
			mGamificationDisplayManager.setGamificationListener(this);
			
			//Init Rating
			ViewGroup parentView = (ViewGroup) findViewById(R.id.activity);
			// parentView may be null, in which case initRating creates no renderer and no prompt
			// check runs.
			initRating(parentView);

		setIsDisplayedSubTitleBar(true);
	}
	
	private void initArgsWithStartIntent()
	{
		// With no extras the defaults hold: lesson list, and mOpenDrawer keeps its current value.
		Intent launchIntent = getIntent();
		if (launchIntent != null)
		{
			mCurrentDrawerEntrySelected = launchIntent.getIntExtra(EXTRA_DRAWER_ENTRY_ID, DRAWER_ENTRY_LESSON_LIST);
			mOpenDrawer = launchIntent.getBooleanExtra(EXTRA_DRAWER_OPEN, mOpenDrawer);
		}
	}
    
	@Override
    protected void onNewIntent(Intent intent)
    {
		super.onNewIntent(intent);
		// Only the entry id is re-read; a missing extra falls back to the lesson list, and the
		// drawer open flag is left as it was.
		mCurrentDrawerEntrySelected = intent.getIntExtra(EXTRA_DRAWER_ENTRY_ID, DRAWER_ENTRY_LESSON_LIST);
	        
    	selectItemMenuDrawer(mCurrentDrawerEntrySelected);
    }
    
    //onSaveInstanceState
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);

		outState.putInt(EXTRA_DRAWER_ENTRY_ID, mCurrentDrawerEntrySelected);
		// Saves the live drawer state rather than mOpenDrawer, which may be stale after the user
		// opened or closed the drawer.
		outState.putBoolean(STATE_DRAWER_OPEN, mDrawerLayout.isDrawerOpen(Gravity.LEFT));
    }
    
    private void initRating(ViewGroup parentView)
    {
    	if (parentView!=null)
    	{
			// The renderer inserts its layout at index 0 of parentView at full width, and
			// checkNeedRating decides whether to show the prompt through it.
			KTRating aRating = KTRating.getInstance(getApplicationContext(), 3, new PlayStoreRatingSender());

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mRatingRenderer = new CroutonLayoutRatingRenderer(this, parentView, 0, layoutParams);
			aRating.checkNeedRating(mRatingRenderer);
    	}
    	
		KTRating.getInstance(getApplicationContext(), 3, new PlayStoreRatingSender());
    }
    
    //GoogleGameService
    public GameHelper getGameHelper()
    {
        // Lazy creation, so onCreate and any later caller share one helper.
        if(mGameHelper == null)
        {
            mGameHelper = new GameHelper(this, mRequestedClients);
            mGameHelper.enableDebugLog(DEBUG_MODE);
        }
        
    	return mGameHelper;
    }
    
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
	    mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
	    mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The app product engine sees each result first; if it reports it handled the result,
		// neither the superclass nor GameHelper receives it.
		boolean connectionTest = ((GenericAKApplication) getApplication()).getAppProductEngine().handleActivityResult(requestCode, resultCode, data);						
		
		if( !connectionTest )
		{
			super.onActivityResult(requestCode, resultCode, data);					
			mGameHelper.onActivityResult(requestCode, resultCode, data);					
		}
	}

	//onStart
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Restarts the user-progress loader each time the activity becomes visible.
		refreshData();
				
		mGamificationDisplayManager.register(this);
		
        //instantiate/update Google game service
        mGameHelper.onStart(this);

		checkAndDisplayNotAnnoucedTrophy();
		
		updateDrawerLogo();

		//Check should give bonus to user
		WeakReference<LeadEngine.LeadUserBonusListener> weakThis = new WeakReference<LeadEngine.LeadUserBonusListener>(this);
		// The listener is passed through a WeakReference, and the result arrives later in one of
		// the onLeadUserBonus callbacks.
		LeadEngine.getInstance().checkIfUserLeadBonusShoulBeGivenAsync(this, weakThis);
		
		sendAppLaunchEvent();
	}
	
	private void sendAppLaunchEvent()
	{
		// Each start broadcasts an app-launch event carrying the current launch number read from
		// preferences.
		Intent appLaunchEvent = ProgressEventReceiver
				.getAppLaunchEvent(PreferencesHelper.getCurrentAppLaunchNumber(this));
		sendBroadcast(appLaunchEvent);
	}

	//onResume
	@Override
	protected void onResume()
	{
		super.onResume();
	}
    
	//onStop
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Undoes the registration and connection made in onStart, keeping the calls paired.
		mGamificationDisplayManager.unregister(this);
		
		mGameHelper.onStop();
	}

	//onDestroy
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		((GenericAKApplication) getApplication()).getAppProductEngine().cleanUp();
	}
	
	private void checkAndDisplayNotAnnoucedTrophy()
	{
		// -1 means no trophy is waiting.
		int trophyId = PreferencesHelper.getLastTrophyIdNotAnnounced(this);
		if( trophyId != -1 )
		{
			// When isActivityOnPause returns true the dialog is shown and the pending id cleared;
			// otherwise the id is written back unchanged so it stays pending for a later start.
			if( isActivityOnPause() == true )
			{
				((GenericAKApplication) getApplication()).getGamificationEngine().showDialog(this, trophyId, false, true);
				PreferencesHelper.setLastTrophyIdNotAnnounced(this, -1);
			}
			else
			{
				PreferencesHelper.setLastTrophyIdNotAnnounced(this, trophyId);
			}
		}
	}
		
	protected boolean refreshData()
	{
		// Always returns false; the result comes back asynchronously through onCreateLoader and
		// onLoadFinished.
		Utils.restartLoader(this, LOADER_USER_PROGRESS, null, this);
				
		return false;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
	{
		Loader<Cursor> cursorLoader = null;				
		
		switch(id)
		{
			case LOADER_USER_PROGRESS:
				// The loader is bound to the current user's id at creation; an unknown loader id
				// yields null.
				cursorLoader = new UserProgressCursorLoader(this, KTLearningApplication.getInstance().getUserEngine().getCurrentUser().getId());
				break;
	
			default:
				break;
		}
		
		return cursorLoader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		switch(loader.getId())
		{		
			case LOADER_USER_PROGRESS:														
				if( cursor != null && cursor.moveToFirst() == true )
				{	
				}
				break;
	
			default:
				break;
		}				
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		
	}	
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Pass the event to ActionBarDrawerToggle, if it returns
	    // true, then it has handled the app icon touch event
	    if (mDrawerToggle.onOptionsItemSelected(item)) 
	    {
	        return true;
	    }
	    else
	    {
	        // Handle your other action bar items...
	       switch (item.getItemId()) 
	       {
		        case android.R.id.home:
		            // Consumed here so the home tap does not fall through to the superclass.
		            return true;
		    		
			    	default:
		    			return super.onOptionsItemSelected(item);
	       }
	    }	    
	}
	
	/**
	 * The click listener for ListView in the navigation drawer
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Converts the list row into a logical entry id, e.g. with premium owned row 6 becomes id
		// 7, share.
		position = getDrawerItemForPosition(position);
		int oldPos = mCurrentDrawerEntrySelected;
		mCurrentDrawerEntrySelected = position;
		boolean needToDrawerClose = true;
		
		// Action entries leave the drawer open after they run.
		if( position == DRAWER_ENTRY_GOOGLE_PLAY_GAME || position == DRAWER_ENTRY_SHARE || position == DRAWER_ENTRY_GARRINO_APPS)
			needToDrawerClose = false;
		
		// Action-only entries: keep the previous selection and run the action
		if( position == DRAWER_ENTRY_GOOGLE_PLAY_GAME || position == DRAWER_ENTRY_SHARE || position == DRAWER_ENTRY_GARRINO_APPS)
		{
			// Unchecks the tapped action row and re-checks the previous entry, since an action
			// does not change the displayed page.
			setDrawerItemSelected(mCurrentDrawerEntrySelected, false);
			setDrawerItemSelected(oldPos, true);
			
			mCurrentDrawerEntrySelected = oldPos;
			
			if( position == DRAWER_ENTRY_SHARE)
			{
				Intent sharingApplication = GenericAKIntentUtils.getShareApplicationIntent(this);
        		startActivity(sharingApplication);		
			}
			else if( position == DRAWER_ENTRY_GARRINO_APPS)
			{
				Intent ourApplications = GenericAKIntentUtils.getOurApplicationsIntent(this);		
		        // Starts the activity only if something can handle the intent, which avoids
		        // ActivityNotFoundException on devices without a store app.
		        if( checkGooglePlayAvailable(ourApplications) == true)
		        {
		    		startActivity(ourApplications);
		        }
			}
			else if( position == DRAWER_ENTRY_GOOGLE_PLAY_GAME)
			{
				// Toggles Play Games sign-in; the outcome arrives in the GameHelper listener
				// callbacks.
				onConnectionButtonClicked();
			}
		}
        
        // For action entries this re-shows the previous page without closing the drawer; for
        // others it shows the new page and closes it.
        selectItemMenuDrawer(mCurrentDrawerEntrySelected, needToDrawerClose);
	}
	
	private void selectItemMenuDrawer(int newPosition)
	{
		selectItemMenuDrawer(newPosition, true);
	}

	private void selectItemMenuDrawer(int newPosition, boolean closeDrawer)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Found when the same entry is selected again or after recreation restored the fragment;
		// otherwise a new one is built below.
		Fragment fragmentAlreadyAdded = fragmentManager.findFragmentByTag(TAG_FRAGMENT_HOME + newPosition);
		
		// Passed to the trophy fragment so it starts in the current sign-in state.
		boolean isGPGCIsConnected = false;
		if( mGameHelper != null )
			isGPGCIsConnected = mGameHelper.isSignedIn();
		Fragment oldFrag = mCurrentDisplayedFragment;
		
	    if( fragmentAlreadyAdded == null )
	    {
			switch(newPosition)
			{		
				case DRAWER_ENTRY_QUIZ_LIST:
					mCurrentDisplayedFragment = GenericAKCategoryListFragment.newInstance(QUIZ_PARENT_CATEGORY_ID, CategoryListActivity.Mode.QUIZ);
					break;
					
				case DRAWER_ENTRY_LESSON_LIST:
					mCurrentDisplayedFragment = GenericAKCategoryListFragment.newInstance(LESSON_PARENT_CATEGORY_ID, CategoryListActivity.Mode.LESSON);
					break;
					
				case DRAWER_ENTRY_GENERATED_QUIZ_LIST:
					// No fragment is created here, so the previous fragment stays as
					// mCurrentDisplayedFragment and is shown again.
					break;
					
				case DRAWER_ENTRY_TROPHY:
					mCurrentDisplayedFragment = GenericAKTrophyListFragment.newInstance(isGPGCIsConnected);
					((GenericAKTrophyListFragment)mCurrentDisplayedFragment).setGooglePlayGamesListener(this);
					
					break;
					
				case DRAWER_ENTRY_PREMIUM:

					mCurrentDisplayedFragment = InAppListFragment.newInstance();
					
					// If products are already loaded they are shown at once; otherwise
					// onInAppProductSetUp fills the fragment when setup ends.
					List<SkuDetails> skuProducts = ((GenericAKApplication) getApplication()).getAppProductEngine().getSkusWithDetails();
					if( skuProducts != null )
					{
						HashMap<String, Integer> skuIcons = ((GenericAKApplication) getApplication()).getAppProductEngine().getSkusIcons();
						((InAppListFragment)mCurrentDisplayedFragment).displayBillingProducts(skuProducts, skuIcons);
					}
				break;
			default:
				// Any other id, such as lead or about, clears the current fragment, so no
				// transaction runs and only the title changes.
				mCurrentDisplayedFragment = null;
				break;
			}
	    }
		else
			mCurrentDisplayedFragment = fragmentAlreadyAdded;
		
		// Update the title, show the fragment and close the drawer
	    String titleFragmentStr = mMenuTitles[newPosition-1];
	    setTitle(titleFragmentStr);
	    
	    if( mCurrentDisplayedFragment != null )
	    {
		    // Replace the fragment by bringing to foreground
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			
			// The old fragment is removed rather than hidden, so one home fragment stays attached
			// and a revisited entry is rebuilt.
			if(oldFrag != null && oldFrag != mCurrentDisplayedFragment)
				transaction.remove(oldFrag);
			
			if(mCurrentDisplayedFragment.isAdded() == false)
				transaction.add(R.id.drawer_content, mCurrentDisplayedFragment, TAG_FRAGMENT_HOME + newPosition);
			
			transaction.show(mCurrentDisplayedFragment);
			transaction.commit();
	    }
			
	    if(closeDrawer)
	    {
	    	// Close the drawer
	    	mDrawerLayout.closeDrawer(mDrawerList);
	    }
	}
	
	@Override
	public void setTitle(CharSequence title)
	{
		// The title text is treated as a string resource name, resolved to its id and shown as the
		// subtitle, not the action bar title.
		int resIdName = GenericAKUtils.getStringResId(this, title.toString());
		String realTitle = getString(resIdName); 
		setSubTitle(realTitle);
	}
    
    private boolean checkGooglePlayAvailable(Intent intent)
    {
    	boolean isIntentSafe = false;
    	
    	PackageManager packageManager = getPackageManager();
    	// True when at least one activity can handle the intent; flags 0 applies no extra match
    	// filter.
    	List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
    	if(activities.size() > 0)
    		isIntentSafe = true;
    	
    	return isIntentSafe;
    }
    
    private boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Not available: a recoverable error shows the Play Services dialog, otherwise the
        // activity finishes; both return false.
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
   
    private boolean isRegisteredGCM()
    {
        // Also caches the stored id in mRegId; null or empty means not registered.
        mRegId = PushGCMUtils.getRegistrationId(this);
        return (TextUtils.isEmpty(mRegId) == false);
    }
    
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID in the application's preferences.
     */
    private void registerInBackground()
    {
        new AsyncTask<Void, Void, String>()
        {
			@Override
            protected String doInBackground(Void... params)
            {
                String msg = "";
                try
                {
                    // Falls back to the application context if the instance set in onCreate is
                    // missing.
                    if (mGCM == null)
                    {
                        mGCM = GoogleCloudMessaging.getInstance(mContext);
                    }
                    // Uses the sender id from resources; the new id is sent to the server and then
                    // persisted, in that order.
                    mRegId = mGCM.register(getResources().getString(R.string.GAK_pushSenderId));
                    msg = "Device registered, registration ID=" + mRegId;
                    
                    ServerUtils.register(mContext, mRegId);

                    //persist the regID
                    PreferencesHelper.setLastGCMIdRegistred(mContext, mRegId);

                }
                catch (IOException ex)
                {
                    // On IOException nothing is sent or persisted.
                    msg = "Error :" + ex.getMessage();
                    //If there is an error, don't just keep trying to register.
                    //Require the user to click a button again, or perform exponential back-off.
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg)
            {
            }
        }.execute(null, null, null);
    }

	//InAppBillingManager
	public void retryAppProductSetUp()
	{
		// Runs the same setup as onCreate, whose result again arrives in onInAppProductSetUp or
		// onInAppProductSetUpError.
		setUpAppProduct();
	}

	public boolean purchaseKeysForSku(String sku)
	{
		AppProductEngine appProductEngine = ((GenericAKApplication) getApplication()).getAppProductEngine();
		// "inapp" is the Play billing item type for managed products; the engine reports the
		// outcome through the purchase callbacks.
		return appProductEngine.purchaseInAppProduct(this, sku, "inapp");
	}
	
	public void onInAppProductSetUp(AppProductEngine sender, List<SkuDetails> skusWithDetails)
	{
		// Updates the product list only while the premium page is the one shown.
		if(mCurrentDrawerEntrySelected == DRAWER_ENTRY_PREMIUM && mCurrentDisplayedFragment instanceof InAppListFragment)
		{
			HashMap<String, Integer> skuIcons = ((GenericAKApplication) getApplication()).getAppProductEngine().getSkusIcons();
			((InAppListFragment)mCurrentDisplayedFragment).displayBillingProducts(skusWithDetails, skuIcons);
		}
	}
	
	public void onInAppProductSetUpError(AppProductEngine sender, IabResult result)
	{
		if(mCurrentDrawerEntrySelected == DRAWER_ENTRY_PREMIUM && mCurrentDisplayedFragment instanceof InAppListFragment)
		{
			((InAppListFragment)mCurrentDisplayedFragment).displayError();
		}
	}
	
	public void onInAppProductPurchaseSuccess(AppProductEngine sender, String sku, IabResult result)
	{
		
	}
	
	public void onInAppProductPurchaseError(AppProductEngine sender, String sku, IabResult result)
	{
	}
	
	public void onInAppProductUpdateUserSuccessful(AppProductEngine sender, String sku, boolean updateFromPurchase)
	{
    	// Each update, consume and restore callback below funnels into updatePremiumUI, so the
    	// drawer reflects the latest premium state.
    	updatePremiumUI(sku) ;
	}

	public void onInAppProductUpdateUserError(AppProductEngine sender, String sku, boolean updateFromPurchase, boolean updateFromConsume)
	{
    	updatePremiumUI(sku) ;
	}

	public void onInAppProductConsumeError(AppProductEngine sender, String sku, IabResult result, boolean updateFromPurchase)
	{
    	updatePremiumUI(sku) ;
	}

	public void onInAppProductRestoreError(AppProductEngine sender, String sku, IabResult result)
	{
    	updatePremiumUI(sku) ;
	}
	
    //override InApp
	@Override
	protected void updatePremiumUI(String sku)
	{
		GenericAKAppProductEngine productEngine = (GenericAKAppProductEngine) ((GenericAKApplication) getApplication()).getAppProductEngine();
		AppProduct product = productEngine.getAppProductLinkedToSku(sku);
		String preniumName = productEngine.getPremiumName();
		// Only the product whose name matches the premium name, ignoring case, triggers a drawer
		// logo refresh.
		if(preniumName != null && preniumName.equalsIgnoreCase(product.getName()))
		{
			updateDrawerLogo();
			
			if( productEngine.hasPremiumProduct() == true )
			{
			}
		}
	}

	//------------ override/override/override ------------//
    //implements InAppListFragmentContract
	@Override
	public Context getContext()
	{
		// Returns the activity itself as the Context used by InAppListFragment.
		return this;
	}

	protected void setUpAppProduct()
	{
		((GenericAKApplication) getApplication()).getAppProductEngine().setUp(this);
	}

	/**
	 * Empty hook for subclasses, called on each start and after a premium product update.
	 */
	protected void updateDrawerLogo()
	{

	}
	protected int getDrawerItemForPosition(int realPosition)
	{
		GenericAKAppProductEngine productEngine = (GenericAKAppProductEngine) ((GenericAKApplication) getApplication()).getAppProductEngine();
		// With premium owned the premium row is hidden, so rows from 5 up map one id later: row 5
		// gives id 6, row 4 stays 4.
		if( productEngine.hasPremiumProduct() && realPosition >= DRAWER_ENTRY_PREMIUM )
		{
			realPosition++;
		}

		return realPosition;
	}
	protected void setDrawerItemSelected(int position, boolean isSelected)
	{
		GenericAKAppProductEngine productEngine = (GenericAKAppProductEngine) ((GenericAKApplication) getApplication()).getAppProductEngine();
		// Inverse of getDrawerItemForPosition: with premium owned id 7 checks row 6, and ids below
		// 5 keep their row.
		if( productEngine.hasPremiumProduct() && position >= DRAWER_ENTRY_PREMIUM )
			mDrawerList.setItemChecked(position-1, isSelected);
		else
			mDrawerList.setItemChecked(position, isSelected);
	}

	@Override
	public void onLeadUserBonusNoUserCreated() {
	}

	@Override
	public void onLeadUserBonusGivenSuccess(LeadUser user) {
		// Confirms the granted lead bonus and rebuilds the options menu so it shows the new
		// access.
		Crouton.makeText(this, R.string.lead_access_lead_key_offer, Style.CONFIRM).show();
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onLeadUserBonusGivenFailed(LeadUser currentUser) {
	}

	@Override
	public void onLeadUserBonusUpToDate(LeadUser user) {
	}

	@Override
	public void onLeadUserBonusGetNewUserStateFailed(LeadUser currentUser) {
	}

	// Google play games
	// Toggles sign-in / sign-out
    public void onConnectionButtonClicked()
    {
		// Signs in when signed out and signs out otherwise; with no helper the click is ignored.
		if(mGameHelper!=null)
		{
	    	if(mGameHelper.isSignedIn()==false)
	    	{
	    		mGameHelper.beginUserInitiatedSignIn();
	    	}
	    	else
	    	{
	    		mGameHelper.signOut();
	    	}
		}
    }

	@Override
	public void onAchievementsButtonClicked()
	{
		// The achievements screen's result returns through onActivityResult, where the product
		// engine gets first look.
		if (mGameHelper != null && mGameHelper.getApiClient() != null)
		{
			startActivityForResult(Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient()), 23);
		}
	}
    
	@Override
	public void onSignInFailed(int failedCode)
	{
		// Only service-unavailable and cancelled failures turn off later auto sign-in; other codes
		// leave the flag as is.
		if ((failedCode == GameHelper.SIGN_IN_FAILED_SERVICE_UNAVAILABLE)
				|| (failedCode == GameHelper.SIGN_IN_FAILED_CANCELLED))
		{
			PreferencesHelper.setCanGooglePlayGamesConnect(this, false);
		}
	}

	@Override
	public void onSignInSucceeded()
	{
		PreferencesHelper.setCanGooglePlayGamesConnect(this, true);
		
		//Check sync ?
		if(PreferencesHelper.getGooglePlayGamesNeedSync(this) == true)
		{
			// The flag is cleared before the sync task starts, so the task runs once for each time
			// sync is flagged.
			PreferencesHelper.setGooglePlayGamesNeedSync(this, false);
			SyncTrophiesOnGooglePlayGame task = new SyncTrophiesOnGooglePlayGame(this, this);
			task.execute();
		}
		
		// Tells the trophy page about the new state if it is on screen.
		if (mCurrentDisplayedFragment instanceof GenericAKTrophyListFragment)
			((GenericAKTrophyListFragment)mCurrentDisplayedFragment).setGooglePlayGamesConnectionState(true);
	}

	@Override
	public void onSignOutSucceeded()
	{
		PreferencesHelper.setCanGooglePlayGamesConnect(this, false);
		
		if (mCurrentDisplayedFragment instanceof GenericAKTrophyListFragment)
			((GenericAKTrophyListFragment)mCurrentDisplayedFragment).setGooglePlayGamesConnectionState(false);
	}

	@Override
	public void unlockAchievementGooglePlayGame(String achievementGooglePlayGameIdString)
	{
		// The unlock is skipped while connecting, when signed out, or for a null or empty
		// achievement id.
		if(mGameHelper != null && mGameHelper.isConnecting() == false && mGameHelper.isSignedIn() == true && TextUtils.isEmpty(achievementGooglePlayGameIdString) == false)
			Games.Achievements.unlock(mGameHelper.getApiClient(), achievementGooglePlayGameIdString);
	}
}
