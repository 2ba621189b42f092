/*
 * Shows a paged tutorial in a ViewPager, then opens the activity that GAK_ScreenflowHelper names
 * for after the tutorial. onCreate builds the pager through initContent; if the adapter throws
 * NoDataException, the activity jumps straight to the next screen. When there is more than one
 * page, each selected page is saved in preferences, and every creation moves the pager back to the
 * saved page. The end button is visible only on the last page, and tapping it records that the
 * first launch is done before moving on.
 */
package com.garrino.genericak.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.adapters.TutorialPagerAdapter;
import com.garrino.genericak.utils.GAK_ScreenflowHelper;
import com.garrino.genericak.utils.PreferencesUtils;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * A wall activity to display the tutorial pages.
 */
public class GAKTutorialActivity extends AppCompatActivity {

	//UI
	private ViewPager tutorialPager;
	private Button endButton;

	/* LIFECYCLE */
	/*************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The orientation is requested before super.onCreate and setContentView, so the layout is
		// first built in portrait when the resource flag is set.
		if (this.getResources().getBoolean(R.bool.forceScreenOrientationPortrait)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_tutorial);
		try {
			this.initContent();
		} catch (TutorialPagerAdapter.NoDataException e) {
			// This path skips the tutorial without calling setFirstLaunchDone, unlike the end
			// button.
			this.goNextActivity();
		}
	}
	
	/* INIT CONTENT */
	/****************/
	private void initContent() throws TutorialPagerAdapter.NoDataException {
		this.tutorialPager = (ViewPager) this.findViewById(R.id.tutorialPager);
		PagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter(this.getSupportFragmentManager(), this);
		this.tutorialPager.setAdapter(tutorialPagerAdapter);
		// The page indicator and the listener that saves pages are attached only when there are
		// two or more pages. With a single page, the indicator frame is hidden and no page is ever
		// saved.
		if (tutorialPagerAdapter.getCount() > 1) {
			CirclePageIndicator pagerIndicator = (CirclePageIndicator) this.findViewById(R.id.pagerIndicator);
			pagerIndicator.setViewPager(this.tutorialPager);
			pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int pageNumber) {
					// The saved index is what restorePageFromPref reads on the next creation.
					PreferencesUtils.setTutorialPage(GAKTutorialActivity.this, pageNumber);
					GAKTutorialActivity.this.udpateEndButtonVisibility(pageNumber);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		} else {
			((FrameLayout) this.findViewById(R.id.pagerIndicatorFrame)).setVisibility(View.GONE);
		}

		// analytics
		if (this.getResources().getBoolean(R.bool.GAK_analytic)) {
			GenericAKApplication application = (GenericAKApplication) this.getApplication();
			application.analyticsTrackView(R.string.appTrackingViewTutorial);
		}

		this.initEndButton();
		this.restorePageFromPref();
	}
	
	private void restorePageFromPref() {
		// A stored value of -1 means no page was saved. A value such as 2 opens the pager on its
		// third page.
		int pageNumber = PreferencesUtils.getTutorialPage(this);
		if (pageNumber != -1) {
			this.tutorialPager.setCurrentItem(pageNumber);
		}
	}

	private void initEndButton() {
		this.endButton = (Button) this.findViewById(R.id.endButton);
		// end button
		this.endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				// Only this button marks the first launch as done.
				PreferencesUtils.setFirstLaunchDone(GAKTutorialActivity.this);
				GAKTutorialActivity.this.goNextActivity();
			}
		});

		// trick to update the visibility when the view will be ready
		this.endButton.post(new Runnable() {
			@Override
			public void run() {
				GAKTutorialActivity.this.udpateEndButtonVisibility(GAKTutorialActivity.this.tutorialPager.getCurrentItem());
			}
		});
	}

	/* NEXT ACTIVITY */
	/*****************/
	private void goNextActivity() {
		Class<?> nextLaunchingActivity = GAK_ScreenflowHelper.getNextActivityAfterTutorial();
		this.startActivity(new Intent(this, nextLaunchingActivity));
		// Finishing removes the tutorial from the back stack, so Back does not return to it.
		this.finish();
	}
	
	/* UPDATE UI */
	/*************/
	private void udpateEndButtonVisibility(int pageNumber) {
		// With 4 pages, the button shows only at index 3. INVISIBLE keeps the button's layout
		// space, so the pager does not shift between pages.
		if (pageNumber == this.tutorialPager.getAdapter().getCount() - 1) {
			this.endButton.setVisibility(View.VISIBLE);
		} else {
			this.endButton.setVisibility(View.INVISIBLE); 
		}
	}
}
