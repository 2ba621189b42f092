/*
 * Lead form activity that reports its starts and stops to KTLearningApplication, which tracks
 * running activities to tell when the whole application starts or stops. onStart adds this
 * activity to the tracking, and if the application then reports it is starting, onApplicationStart
 * runs. onStop works the same way in reverse with onApplicationStop. Up navigation adds extras
 * that select the lead drawer entry with the drawer closed.
 */
package com.garrino.genericak.ui.activities;

import android.content.Intent;
import android.util.Log;

import com.cyvivik.feedget.aklead.ui.activities.LeadFormActivity;
import com.cyvivik.feedget.learning.KTLearningApplication;

public class OLDAKLeadFormActivity extends LeadFormActivity {

	public static boolean DEBUG_MODE = false;
	private static final String TAG = OLDAKLeadFormActivity.class.getSimpleName();

	/* LIFECYCLE */
	/*************/
	@Override
	public void onStart() {
		super.onStart();
		
		this.getSupportActionBar();

		KTLearningApplication ktApplication = (KTLearningApplication) this.getApplication();
		if (ktApplication != null) {
			// The track is added before isApplicationOnStart is checked, so the check includes
			// this activity.
			ktApplication.addActivityTrack();
			if (ktApplication.isApplicationOnStart()) {
				this.onApplicationStart();
			}
		}
	}

	@Override
	public void onDisplayFormAtPosition(int pPosition) {
		// Only logs the position, and only when DEBUG_MODE is true.
		if (DEBUG_MODE) { Log.d(TAG, "onDisplayFormAtPosition() position=" + pPosition); }
	}

	@Override
	public void onStop() {
		super.onStop();
		KTLearningApplication ktApplication = (KTLearningApplication) this.getApplication();
		if (ktApplication != null) {
			// The track is removed before isApplicationOnStop is checked, so the check no longer
			// counts this activity.
			ktApplication.removeActivityTrack();
			if (ktApplication.isApplicationOnStop()) {
				this.onApplicationStop();
			}
		}
	}
	
	
	/* APPLICATION STATUS */
	/**********************/
	/**
	 * To override by child to execute code when the application has started (a least one activity annonce it)
	 */
	protected void onApplicationStart() {
		KTLearningApplication ktApplication = (KTLearningApplication) this.getApplication();
		if (ktApplication != null) {
			// Subclasses that override this should call super so the application still handles the
			// start.
			ktApplication.handleApplicationOnStart();
		}
	}

	/**
	 * To override by child to execute code when the application has stoped (when all activities
	 * has annonced it)
	 */
	protected void onApplicationStop() {
		KTLearningApplication ktApplication = (KTLearningApplication) this.getApplication();
		if (ktApplication != null) {
			ktApplication.handleApplicationOnStop();
		}
	}
	
	
	/* NAVIGATION LOGIC */
	/********************/
	@Override
	protected Intent addParentExtrasAndGetIntent(Intent upIntent) {
		// These extras tell the parent activity to open the lead drawer entry with the drawer
		// closed; the keys are literal strings.
		upIntent.putExtra("com.garrino.genericak.EXTRA_DRAWER_ENTRY_ID", OLDAKHomeActivity.DRAWER_ENTRY_LEAD);
		upIntent.putExtra("com.garrino.genericak.EXTRA_DRAWER_OPEN", false);
		return super.addParentExtrasAndGetIntent(upIntent);
	}

}
