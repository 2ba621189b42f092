package com.garrino.genericak.authentication;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrino.genericak.R;
import com.garrino.genericak.utils.FragmentManagerUtils;
import com.garrino.genericak.utils.GAK_ScreenflowHelper;
import com.garrino.genericak.utils.PreferencesUtils;

/**
 * This is the standalone authentication entry. On completion it starts the activity chosen by
 * GAK_ScreenflowHelper.
 */
public class GAKAuthenticationStartActivity
        extends AppCompatActivity
        implements AuthenticationFragment.AuthenticationContract,
                    SubscribeFragment.SubscribeFragmentContract,
                    LogInFragment.LogInFragmentContract {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (getResources().getBoolean(R.bool.forceScreenOrientationPortrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authentication);

        // This runs only on first creation; after recreation the fragment manager restores the
        // existing fragment instead of adding a duplicate.
        if (savedInstanceState == null) {
            FragmentManagerUtils.displayFragment(this, AuthenticationFragment.class, R.id.fragmentContainer);
        }
    }


    //region Implementation AuthenticationFragment.AuthenticationContract

    @Override
    public void onSubscribeSelected() {
        FragmentManagerUtils.displayOnTopFragment(this, SubscribeFragment.class, R.id.fragmentContainer);
    }

    @Override
    public void onLogInSelected() {
        LogInFragment.newInstance();
        FragmentManagerUtils.displayOnTopFragment(this, LogInFragment.class, R.id.fragmentContainer);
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
            //If we have finished form step, go to the activity that follows authentication
            goNextActivity();
        }
    }
    //endregion

    private void goNextActivity(){
        // The step is marked passed before the next activity starts, so that activity already sees
        // the flag.
        PreferencesUtils.setAuthenticationStepPassed(this, true);
        Intent nextActivityIntent = new Intent(this, GAK_ScreenflowHelper.getNextActivityAfterAuthentication());
        startActivity(nextActivityIntent);
        // finish runs after startActivity so that back from the next activity does not return
        // here.
        finish();
    }

    //region Implementation LogInFragment.LogInFragmentContract

    @Override
    public void onSubscribeAskedFromLogIn() {
        //Delete LogIn Fragment from History in order to not be able to get back this fragment through backstack
        getSupportFragmentManager().popBackStack();
        onSubscribeSelected();
    }

    @Override
    public void onLogInSuccess() {
        //When user logged successfully, we switch to the activity that follows authentication
        goNextActivity();
    }
    //endregion
}
