/*
 * Hosts the subscribe and log in screens in R.id.fragmentContainer, starting with the fragment
 * whose class name arrives in EXTRA_DISPLAY_SCREEN_NAME. It implements the contracts of the
 * authentication, subscribe and log in fragments, so their callbacks switch fragments here or end
 * the flow. Every exit path goes through goNextActivity, which marks the authentication step as
 * passed in preferences and finishes, returning to the activity that started this one.
 */
package com.garrino.genericak.authentication;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKActivityHelper;
import com.garrino.genericak.utils.FragmentManagerUtils;
import com.garrino.genericak.utils.PreferencesUtils;

public class GAKAuthenticationActivity
        extends AppCompatActivity
        implements AuthenticationFragment.AuthenticationContract,
                    SubscribeFragment.SubscribeFragmentContract,
                    LogInFragment.LogInFragmentContract {

    /**
     * The extra's value is the canonical class name of the fragment to display.
     */
    public static final String EXTRA_DISPLAY_SCREEN_NAME = "com.garrino.genericak.EXTRA_DISPLAY_SCREEN_NAME";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme and orientation are applied before super.onCreate and setContentView so they
        // take effect before any view is inflated.
        GAKActivityHelper.initContestTypeTheme(this);

        if (getResources().getBoolean(R.bool.forceScreenOrientationPortrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authentication);

        // Si l'on vient d'une intent
        Bundle extras = getIntent().getExtras();
        // Skipped on recreation because the FragmentManager restores the fragment already shown;
        // without extras, no fragment is added.
        if (extras != null && savedInstanceState == null) {

            // Falls back to SubscribeFragment when the extra is missing.
            String classeCanonicalName = extras.getString(EXTRA_DISPLAY_SCREEN_NAME, SubscribeFragment.class.getCanonicalName());
            FragmentManagerUtils.displayFragment(this, classeCanonicalName, R.id.fragmentContainer);
       }
    }


    //region Implementation AuthenticationFragment.AuthenticationContract

    @Override
    public void onSubscribeSelected() {
        FragmentManagerUtils.displayFragment(this, SubscribeFragment.class, R.id.fragmentContainer);
    }

    @Override
    public void onLogInSelected() {
        LogInFragment.newInstance();
        FragmentManagerUtils.displayFragment(this, LogInFragment.class, R.id.fragmentContainer);
    }

    @Override
    public void onLaterSelected() {
        goNextActivity();
    }
    //endregion

    //region Implementation SubscribeFragment.SubscribeFragmentContract
    @Override
    public void onSubscribeFinished(boolean isSuccess) {
        if (isSuccess){
            //If we have finished form step, leave the authentication screens
            goNextActivity();
        }
    }
    //endregion

    private void goNextActivity(){
        // The flag is saved before finish so later screens see the step as done.
        PreferencesUtils.setAuthenticationStepPassed(this, true);
        finish();
    }

    //region Implementation LogInFragment.LogInFragmentContract

    @Override
    public void onSubscribeAskedFromLogIn() {
        //Delete LogIn Fragment from History in order to not be able to get back this fragment through backstack
        getSupportFragmentManager().popBackStack();
        // Called after popBackStack so the subscribe screen replaces the log in entry rather than
        // stacking on it.
        onSubscribeSelected();
    }

    @Override
    public void onLogInSuccess() {
        //When user logged successfully, we leave the authentication screens
        goNextActivity();
    }
    //endregion
}
