/*
 * Shows a modal dialog offering log in, subscribe or later. showDialog looks up an existing
 * instance by TAG and shows it only if the activity is not finishing and the fragment is neither
 * added nor detached; otherwise it returns null. The log in and subscribe buttons start
 * GAKAuthenticationActivity with the canonical name of the fragment class to show, then dismiss;
 * "later" only dismisses. Subclasses can swap the layout and view binding through
 * getContentLayoutId and bindView.
 */
package com.garrino.genericak.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.garrino.genericak.R;

public class AuthenticationDialogFragment
        extends DialogFragment
        implements View.OnClickListener {

    private static final boolean DEBUG_MODE = false;
    public static final String TAG = AuthenticationDialogFragment.class.getSimpleName();
    private Button mLogInBtn;
    private Button mSubscribeBtn;
    private Button mLaterBtn;

    public static AuthenticationDialogFragment newInstance() {
        AuthenticationDialogFragment frag = new AuthenticationDialogFragment();
        Bundle bundle = new Bundle();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Returns null when the caller is null, detached or has no activity; otherwise it delegates to
     * the activity overload.
     */
    public static AuthenticationDialogFragment showDialog(Fragment callerFragment) {
        if (callerFragment == null || callerFragment.isDetached()) {
            return null;
        }
        FragmentActivity activity = callerFragment.getActivity();
        return activity == null ? null : showDialog(activity);
    }

    public static AuthenticationDialogFragment showDialog(FragmentActivity callerActivity) {
        if (callerActivity == null) {
            return null;
        }
        FragmentManager fm = callerActivity.getSupportFragmentManager();
        // Finding the fragment by TAG makes a second call see the dialog already shown; isAdded is
        // then true and null is returned instead of showing it twice.
        AuthenticationDialogFragment dialog = (AuthenticationDialogFragment) fm.findFragmentByTag(TAG);
        if (dialog == null) {
            dialog = AuthenticationDialogFragment.newInstance();
            dialog.setCancelable(false);
        }

        if(callerActivity.isFinishing() || dialog.isAdded() || dialog.isDetached()){
            dialog = null;
        }
        else {
            dialog.show(fm, TAG);
        }

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.AKLeadDateDialogStyle);
        // Inflated with no root because the AlertDialog supplies the parent.
        View contentView = LayoutInflater.from(getActivity()).inflate(getContentLayoutId(), null, false);
        bindView(contentView);
        // Null checks let a subclass layout leave out any of the three buttons.
        if (mLogInBtn != null) mLogInBtn.setOnClickListener(this);
        if (mSubscribeBtn != null) mSubscribeBtn.setOnClickListener(this);
        if (mLaterBtn != null) mLaterBtn.setOnClickListener(this);

        builder.setView(contentView);

        setCancelable(true);

        return builder.create();
    }

    protected int getContentLayoutId() {
        return R.layout.dialog_authentication;
    }

    protected void bindView(View contentView) {
        mLogInBtn = (Button) contentView.findViewById(R.id.log_in_btn);
        mSubscribeBtn = (Button) contentView.findViewById(R.id.subscribe_btn);
        mLaterBtn = (Button) contentView.findViewById(R.id.later_btn);
    }


    @Override
    public void onClick(View view) {
        if (view == mLogInBtn) {
            goToLogIn();
            // The authentication activity is started before the dialog is dismissed.
            dismiss();
        }
        if (view == mSubscribeBtn) {
            goToSubscribe();
            dismiss();
        }
        if (view == mLaterBtn) {
            dismiss();
        }

    }


    private void goToSubscribe() {
        goToAuthentication(SubscribeFragment.class.getCanonicalName());
    }

    private void goToLogIn() {
        goToAuthentication(LogInFragment.class.getCanonicalName());
    }

    /**
     * The extra is read by GAKAuthenticationActivity.onCreate to decide which fragment to display.
     */
    private void goToAuthentication(String screenName) {
        Intent authenticationIntent = new Intent(getActivity(), GAKAuthenticationActivity.class);
        authenticationIntent.putExtra(GAKAuthenticationActivity.EXTRA_DISPLAY_SCREEN_NAME, screenName);
        startActivity(authenticationIntent);
    }

    private SubscribeOrLogDialogContract getContract() {

        Activity activity = getActivity();
        if (activity != null && activity instanceof SubscribeOrLogDialogContract) {
            return (SubscribeOrLogDialogContract) activity;
        }

        throw new IllegalStateException("The parent Activity " + activity.getClass().getSimpleName() +
                " must implement " + SubscribeOrLogDialogContract.class.getSimpleName());
    }

    /**
     * Callbacks a host activity can implement for the three choices offered by this dialog.
     */
    public interface SubscribeOrLogDialogContract {
        void onSubscribeSelected();

        void onLogInSelected();

        void onLaterSelected();

    }
}
