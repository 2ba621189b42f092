/*
 * Handles the step after a contest is chosen. If contest configuration is incomplete, it shows the
 * config form fragment and logs an analytics view. If configuration is already complete, or once
 * the form reports it is done, it hands over to the base content setup. Pressing back while the
 * form is shown clears the contest type and score and returns to the first-time chooser.
 */
package com.garrino.englishtests.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garrino.englishtests.R;
import com.garrino.englishtests.ui.fragment.ContestFormConfigFragment;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.ui.activities.GAKFirstTimeChooserActivity;
import com.garrino.genericak.ui.activities.GAKPostContestChooserActivity;
import com.garrino.genericak.ui.fragments.GAKDownloadWaiterFragment;
import com.garrino.genericak.utils.PreferencesUtils;

/**
 * Concours chooser activity.
 */
public class EnglishTestPostSelectActivity extends GAKPostContestChooserActivity
        implements ContestFormConfigFragment.OnContestFormConfigListener, GAKDownloadWaiterFragment.OnDownloadWaiterListener {

    @Override
    protected void initContentFragment(Bundle savedInstanceState) {
        // Show config fragment, or go on directly if already set.
        if (!PreferencesUtils.checkAllContestTypeConfigDone(getApplicationContext())) {
            showFragment(ContestFormConfigFragment.TAG);
            ((GenericAKApplication) getApplication()).analyticsTrackView(R.string.appTrackingViewContestConfig);
        } else {
            onContestFormConfigDone();
        }
    }

    /**
     * True only while the fragment container holds the config form; the back handling below
     * depends on it.
     */
    private boolean hasContestFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        return fragment instanceof ContestFormConfigFragment;
    }

    @Override
    public void onBackPressed() {
        if (hasContestFragment()) {
            returnToChooser();
        } else {
            super.onBackPressed();
        }
    }

    protected void returnToChooser() {
        // The stored contest type and score are cleared before the chooser starts again, and this
        // activity is finished so it is not left in the back stack behind the chooser.
        PreferencesUtils.resetContestTypeAndScore(this);
        finish();
        Intent intent = new Intent(this, GAKFirstTimeChooserActivity.class);
        startActivity(intent);
    }

    @Override
    public void onContestFormConfigDone() {
        // Passes null in place of a saved state, so the base content is set up the same way
        // whether the form was just completed or skipped.
        super.initContentFragment(null);
    }
}
