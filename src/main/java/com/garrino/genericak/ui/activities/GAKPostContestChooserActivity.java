package com.garrino.genericak.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garrino.genericak.GAKConfigurator;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.GenericAKMediaDownloadEngine;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.fragments.GAKDownloadWaiterFragment;
import com.garrino.genericak.utils.FragmentManagerUtils;

/**
 * Screen shown once a contest type is chosen: hosts the contest configuration (in subclasses) and
 * waits for the media download, then goes home.
 */
public class GAKPostContestChooserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The form and the waiter read the contest theme, so it is set before any view exists.
        GAKActivityHelper.initContestTypeTheme(this);
        if (getResources().getBoolean(R.bool.forceScreenOrientationPortrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_contest_chooser);
        if (savedInstanceState == null) {
            initContentFragment(savedInstanceState);
        }
    }

    /**
     * Waits for the media download when the flow needs it, else goes home.
     */
    protected void initContentFragment(Bundle savedInstanceState) {
        if (GAKConfigurator.GAK_CONFIGURATOR.screenFlow.needMediaDownload()) {
            findViewById(R.id.fab).setVisibility(View.GONE);
            ((GenericAKApplication) getApplication()).registerDownloaderNotification();
            showFragment(GAKDownloadWaiterFragment.TAG);
        } else {
            goHome();
        }
    }

    protected void showFragment(String fragmentClassName) {
        FragmentManagerUtils.displayFragment(this, fragmentClassName, R.id.fragmentContainer);
    }

    /**
     * The download is over: its media version is stored, so the next start goes straight home.
     */
    public void onUserFinishDownload() {
        ((GenericAKMediaDownloadEngine) ((GenericAKApplication) getApplication()).getMediaDownloadEngine()).updateCurrentVersionMedia(this);
        goHome();
    }

    private void goHome() {
        Intent intent = new Intent(this, GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getHome());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
