/*
 * Base activity that sets up a toolbar-backed action bar with an indeterminate progress menu item,
 * handles Up navigation from the home button, and reports its start and stop to the application
 * object. The overridden setContentView runs toolbar, action bar and subclass content setup in
 * that order. mRefreshState drives the progress item: setRefreshingState stores the flag and
 * invalidates the menu, and the menu callbacks then apply it. onStart and onStop register and
 * unregister the activity with KTLearningApplication, which decides whether the whole application
 * is starting or stopping.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;

public abstract class GenericActivity extends AppCompatActivity {

	protected static final String TAG = GenericActivity.class.getSimpleName();
	protected static final boolean DEBUG_MODE = false;

	protected boolean mIsHomeAsUpEnabled = true;
	protected Toolbar mToolbar;
	MenuItem mProgressBar;
	boolean mRefreshState;
	protected boolean mIsActivityPaused = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate so the feature is set before any content view is
		// attached.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated first so that findViewById in initToolbar can find R.id.toolbar;
		// the layout must provide it, or the theme must supply an action bar, because
		// initActionBar uses getSupportActionBar() without a null check.
		super.setContentView(layoutResID);
		initToolbar();
		initActionBar();
		buildActionBarContent();
	}

	/**
	 * Init toolbar
	 */
	protected void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
		}
	}

	/**
	 * Initialize UI Components
	 */
	@SuppressWarnings("deprecation")
	protected void initActionBar() {
		setHomeIconNavigationEnable(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		// Starts with the progress item hidden; the menu invalidation makes onPrepareOptionsMenu
		// re-apply the flag.
		setRefreshingState(false);
	}

	protected void setHomeIconNavigationEnable(boolean enable) {
		mIsHomeAsUpEnabled = enable;
		getSupportActionBar().setDisplayHomeAsUpEnabled(enable);
		getSupportActionBar().setHomeButtonEnabled(enable);
	}

	public void setRefreshingState(boolean isRefreshing) {
		mRefreshState = isRefreshing;
		supportInvalidateOptionsMenu();
	}

	protected void buildActionBarContent() {}

	@Override
	protected void onStart() {
		super.onStart();
		KTLearningApplication ktApplication = (KTLearningApplication)getApplication();
		if (ktApplication != null) {
			// The activity is added to the tracker before the start check, so the application sees
			// this activity when it answers isApplicationOnStart.
			ktApplication.addActivityTrack();
			if (ktApplication.isApplicationOnStart()) {
				onApplicationStart();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsActivityPaused = false;
	}

	@Override
	protected void onPause() {
		// Set before super.onPause so isActivityOnPause reports true while the pause is in
		// progress; it stays true from construction until the first onResume.
		mIsActivityPaused = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		KTLearningApplication ktApplication = (KTLearningApplication)getApplication();
		if (ktApplication != null) {
			// Mirrors onStart: the activity is removed first, then the application decides whether
			// it has stopped as a whole.
			ktApplication.removeActivityTrack();
			if (ktApplication.isApplicationOnStop()) {
				onApplicationStop();
			}
		}
	}

	protected void onApplicationStart() {
		KTLearningApplication ktApplication = (KTLearningApplication)getApplication();
		if (ktApplication != null) {
			ktApplication.handleApplicationOnStart();
		}
	}

	protected void onApplicationStop() {
		KTLearningApplication ktApplication = (KTLearningApplication)getApplication();
		if (ktApplication != null) {
			ktApplication.handleApplicationOnStop();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.progress, menu);
		// Caches the item so later visibility changes can reuse it; onPrepareOptionsMenu looks it
		// up again if it is still null.
		mProgressBar = menu.findItem(R.id.menu_progress);
		if (mProgressBar != null) {
			mProgressBar.setVisible(mRefreshState);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mProgressBar == null) {
			mProgressBar = menu.findItem(R.id.menu_progress);
		}
		if (mProgressBar != null) {
			mProgressBar.setVisible(mRefreshState);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			// When Up is disabled, the tap is still reported as handled but nothing navigates.
			if (mIsHomeAsUpEnabled) {
				Intent upIntent = NavUtils.getParentActivityIntent(this);
	            if (upIntent == null) {
	                // With no parent declared, this breaks before handled is set, so the method
	                // returns false and the tap is not consumed.
	                break;
	            } else if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
	            	// This activity is NOT part of this app's task, so create a new task
	                // when navigating up, with a synthesized back stack.
	            	navigateUpRecreatingBackStack(upIntent);
	            } else {
	            	// This activity is part of this app's task, so simply
	                // navigate up to the logical parent activity.
	            	upIntent = addParentExtrasAndGetIntent(upIntent);
	            	navigateUpTo(this,upIntent);
	            }
			}
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	protected void navigateUpTo(@NonNull Activity activity, @NonNull Intent upIntent) {
		// CLEAR_TOP removes the activities above an existing parent instance in the task, and this
		// activity then finishes, so Back does not return to it.
		upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(upIntent);
		activity.finish();
	}
	
	protected void navigateUpRecreatingBackStack(@Nullable Intent upIntent) {
		if (upIntent == null) {
			upIntent = NavUtils.getParentActivityIntent(this);
		}
		upIntent = addParentExtrasAndGetIntent(upIntent);
		// Builds the parent chain for upIntent and starts it as a new stack; unlike navigateUpTo,
		// it does not finish this activity.
		TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
	}
	
	protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
		// Default implementation does nothing. Can be overridden by subclass
		return parentIntent;
	}
	
	public boolean isActivityOnPause() {
		return mIsActivityPaused;
	}
}
