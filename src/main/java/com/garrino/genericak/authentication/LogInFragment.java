/*
 * Shows an email form that asks LeadOperationService for the user's state and reacts to the
 * answer. A click on the log-in button checks the text and then starts the service. The result
 * comes back through LeadOperationReceiver, which is registered and bound to this fragment only
 * between onStart and onStop, so results arriving while the fragment is stopped are not handled
 * here. An activated user is marked connected in the application's user engine, and the hosting
 * activity is told through LogInFragmentContract once the confirmation crouton is removed. The
 * displayed ViewAnimator child is kept across recreation through the saved state.
 */
package com.garrino.genericak.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.aklead.receivers.LeadOperationReceiver;
import com.cyvivik.feedget.aklead.services.LeadOperationService;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import de.keyboardsurfer.android.widget.crouton.Style;

public class LogInFragment extends Fragment implements
        View.OnClickListener,
        LeadOperationReceiver.LeadOperationReceiverListener {

    public static final String TAG = LogInFragment.class.getSimpleName();

    private static final boolean DEBUG_MODE = false;

    protected static final String EXTRA_FORM = "com.cyvivik.garrino.codedelaroute.EXTRA_FORM";
    /**
     * Bundle key under which the displayed ViewAnimator child index is saved and read back in
     * onCreate.
     */
    private static final String EXTRA_ANIMATOR_INDEX = "com.cyvivik.garrino.codedelaroute.EXTRA_ANIMATOR_INDEX";
    /**
     * Indices passed to setDisplayedChild, so they have to follow the order of the children inside
     * content_animator.
     */
    private static final int STATE_LOGIN_TODO_INDEX = 0;
    private static final int STATE_LOGIN_LOADING_INDEX = 1;
    private static final int STATE_LOGIN_SUCCESS_INDEX = 2;

    protected View mFormView;
    protected ViewGroup mFormContent;

    protected Button mLogInButton;

    protected EditText mMail;

    protected ViewAnimator mAnimatorContent;

    protected LocalBroadcastManager mLocalBroadcastManager;
    protected LeadOperationReceiver mLeadOperationReceiver;

    /**
     * Child index to show once the view exists. It is set in onCreate and applied in onCreateView,
     * which runs after onCreate.
     */
    private int mSavedIndex;

    /**
     * Implemented by the hosting activity, which receives the request to switch to sign-up and the
     * end of a successful log-in.
     */
    public interface LogInFragmentContract {
        void onSubscribeAskedFromLogIn();

        void onLogInSuccess();
    }

    //region Fragment

    public static LogInFragment newInstance() {
        return new LogInFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance and reused by every onStart and onStop pair.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mLeadOperationReceiver = new LeadOperationReceiver();
        mSavedIndex = STATE_LOGIN_TODO_INDEX;

        // Without saved state the form child at index 0 stays shown. A state saved without the key
        // also gives getInt's default of 0.
        if (savedInstanceState != null) {
            mSavedIndex = savedInstanceState.getInt(EXTRA_ANIMATOR_INDEX);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        mFormView = inflater.inflate(R.layout.fragment_login, container, false);

        mFormContent = (ViewGroup) mFormView.findViewById(R.id.content);
        mAnimatorContent = (ViewAnimator) mFormView.findViewById(R.id.content_animator);
        // Restores the child chosen in onCreate, for example index 1 if the state was saved while
        // loading.
        mAnimatorContent.setDisplayedChild(mSavedIndex);

        mLogInButton = (Button) mFormView.findViewById(R.id.login_button);
        mLogInButton.setOnClickListener(this);

        mMail = (EditText) mFormView.findViewById(R.id.mail_edit);

        return mFormView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // LocalBroadcastReceiver

        if (mLocalBroadcastManager != null && mLeadOperationReceiver != null) {
            // Registration and listener binding happen together and are undone in onStop, so this
            // fragment is the receiver's listener only while it is started.
            mLocalBroadcastManager.registerReceiver(mLeadOperationReceiver, LeadOperationReceiver.getIntentFilter());
            mLeadOperationReceiver.setListener(this);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Guarded for the case where no view was created; then no index is saved and onCreate
        // falls back to 0.
        if (mAnimatorContent != null) {
            outState.putInt(EXTRA_ANIMATOR_INDEX, mAnimatorContent.getDisplayedChild());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // LocalBroadcastReceiver
        if (mLocalBroadcastManager != null && mLeadOperationReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mLeadOperationReceiver);
            mLeadOperationReceiver.setListener(null);
        }
    }


    //endregion

    //region OnClickListener

    @Override
    public void onClick(View v) {
        // Only the log-in button is handled; clicks from any other view are ignored.
        int id = v.getId();

         if (id == R.id.login_button) {
             // The keyboard is hidden before any message, whatever the result of the checks below.
             hideKeyboard();

             String mailEntered = mMail.getText().toString();
             // Three outcomes: empty text shows the empty-mail alert, text matching Android's
             // EMAIL_ADDRESS pattern starts the request, and anything else shows the invalid-mail
             // alert.
             if (TextUtils.isEmpty(mailEntered)){
                 Crouton.makeText(getActivity(),R.string.error_mail_empty,Style.ALERT).show();
             }
             else if (matchPatternMail(mailEntered)){
                 requestUserStatus(mailEntered);//user state
             }
             else{
                 Crouton.makeText(getActivity(),R.string.error_mail_invalid,Style.ALERT).show();
             }
        }

    }

    private boolean matchPatternMail(String mailEntered) {
        // matches() requires the whole string to fit the pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(mailEntered).matches();
    }

    //endregion

    //region AKLead

    protected void requestUserStatus(String mailEntered) {
        // Repeats the empty check so that a caller passing an empty address starts no service.
        if (!TextUtils.isEmpty(mailEntered)) {
            // The request is sent as an explicit service intent; the answer arrives later through
            // onTaskGetUserStateEnd, not as a return value.
            Intent i = new Intent(getActivity(), LeadOperationService.class);
            i.setAction("com.cyvivik.feedget.aklead.services.ACTION_GET_USER_STATE");
            i.putExtra("com.cyvivik.feedget.aklead.services.EXTRA_USER_EMAIL", mailEntered);
            getActivity().startService(i);
        }

    }

    @Override
    public void onTaskGetUserStateEnd(LeadOperationService.LeadOperationStatus status, String userEmail, LeadOperationResponse response) {

        // Any status other than SUCCES is treated as an unknown user, and the snackbar offers
        // sign-up through its action.
        if (status == LeadOperationService.LeadOperationStatus.SUCCES) {

            // On success the response content is cast to LeadUser.
            LeadUser newUser = (LeadUser) response.getContent();
            if (newUser.isActivated()) {

                // The connected flag is set before the crouton is shown, so it stays set even if
                // onLogInSuccess is never reached.
                GenericAKApplication.getInstance().getUserEngine().setUserConnected(getActivity(), true);

                // Show crouton and return listener

                Crouton crouton = Crouton.makeText(getActivity(), getString(R.string.log_in_success, userEmail), Style.CONFIRM);
                // onDisplayed disables the button while the message is up. onRemoved then hands
                // over to the activity, and is skipped once the fragment no longer has an
                // activity.
                crouton.setLifecycleCallback(new LifecycleCallback() {
                    @Override
                    public void onRemoved() {
                        if (getActivity() != null) {
                            ((LogInFragmentContract) getActivity()).onLogInSuccess();
                        }
                    }

                    @Override
                    public void onDisplayed() {
                        mLogInButton.setEnabled(false);
                    }
                });

                crouton.show();
            } else if (!newUser.isActivated()) {
                // The infinite duration keeps this message on screen until the click listener
                // below hides it.
                Crouton crouton = Crouton.makeText(getActivity(), getString(R.string.error_log_in_no_activated, userEmail), Style.INFO)
                        .setConfiguration(new Configuration.Builder()
                                .setDuration(Configuration.DURATION_INFINITE)
                                .build());

                crouton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Crouton.hide(crouton);
                    }
                });

                crouton.show();
            }
        }
        else {
            // The snackbar is anchored on the form view, and its action runs snackClickListener.
            Snackbar.make(mFormView,R.string.error_log_in_no_user,Snackbar.LENGTH_SHORT)
                    .setAction(getString(R.string.lead_validate), snackClickListener)
                    .show();
        }
    }

    /**
     * Asks the hosting activity to open sign-up, but only when it implements
     * LogInFragmentContract.
     */
    final View.OnClickListener snackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null && getActivity() instanceof LogInFragmentContract) {
                ((LogInFragmentContract) getActivity()).onSubscribeAskedFromLogIn();
            }
        }
    };


    /**
     * Save and form-fill results have no effect on this screen.
     */
    @Override
    public void onTaskSaveUserStateEnd(LeadOperationService.LeadOperationStatus status, String userEmail, LeadOperationResponse response) {

    }

    @Override
    public void onTaskRequestFacebookGraphFillFormEnd(LeadOperationService.LeadOperationStatus status, LeadOperationResponse response) {

    }

    //endregion

    //region Techniques

    public void hideKeyboard() {
        // Uses whichever view has focus in the activity, not only the mail field. With no focused
        // view, nothing happens.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //endregion

}
