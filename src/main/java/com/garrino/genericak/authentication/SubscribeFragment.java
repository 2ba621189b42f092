/*
 * Builds a sign-up form from a LeadForm, checks it and sends it to LeadOperationService to save
 * the user. onStart loads the form with LeadFormLoader for the device country, or reuses the one
 * restored from saved state. onFormLoaderEnd then turns each section into a LeadSectionViewWrapper
 * view, followed by a validate button. Dates are picked through DatePickerDialogFragment and
 * written back into the matching field wrapper. The save result arrives through
 * LeadOperationReceiver, registered from onCreate to onDestroy, and switches the ViewAnimator
 * between its form, loading and success children. A second button reports the end to the hosting
 * activity through SubscribeFragmentContract.
 */
package com.garrino.genericak.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewAnimator;

import com.garrino.genericak.R;
import com.facebook.AppEventsLogger;
import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.loaders.LeadFormLoader;
import com.cyvivik.feedget.aklead.models.LeadDateField;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadForm;
import com.cyvivik.feedget.aklead.models.LeadSection;
import com.cyvivik.feedget.aklead.receivers.LeadOperationReceiver;
import com.cyvivik.feedget.aklead.services.LeadOperationService;
import com.cyvivik.feedget.aklead.ui.dialogs.DatePickerDialogFragment;
import com.cyvivik.feedget.aklead.ui.views.LeadFieldWrapper;
import com.cyvivik.feedget.aklead.ui.views.LeadSectionViewWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscribeFragment extends Fragment implements
        LeadFormLoader.LeadFormLoaderListener,
        LeadSectionViewWrapper.OnLeadSectionListener,
        View.OnClickListener,
        DatePickerDialogFragment.DatePickerDialogFragmentContract,
        LeadOperationReceiver.LeadOperationReceiverListener {

    public static final String TAG = SubscribeFragment.class.getSimpleName();

    private static final boolean DEBUG_MODE = false;

    /**
     * Bundle key for the parcelled LeadForm, so a recreated fragment rebuilds from it instead of
     * loading again.
     */
    protected static final String EXTRA_FORM = "com.garrino.genericak.EXTRA_FORM";
    /**
     * Bundle key for the displayed ViewAnimator child index.
     */
    private static final String EXTRA_ANIMATOR_INDEX = "com.garrino.genericak.EXTRA_ANIMATOR_INDEX";
    /**
     * Indices passed to setDisplayedChild, so they have to follow the order of the children inside
     * content_animator.
     */
    private static final int STATE_SUBSCRIBE_TODO_INDEX = 0;
    private static final int STATE_SUBSCRIBE_LOADING_INDEX = 1;
    private static final int STATE_SUBSCRIBE_SUCCESS_INDEX = 2;

    protected View mFormView;
    protected ViewGroup mFormContent;
    protected Button mValidateButton;
    protected Button mSubscribeOverButton;

    protected ViewAnimator mAnimatorContent;

    /**
     * Holds one wrapper per displayed section, in form order. It is cleared on every buildFormView
     * and searched by onDateSet and checkFormValidity.
     */
    protected ArrayList<LeadSectionViewWrapper> mSectionsWrappers;
    /**
     * Null until the loader ends, unless it is restored from saved state in onCreate.
     */
    protected LeadForm mForm;

    protected LocalBroadcastManager mLocalBroadcastManager;
    protected LeadOperationReceiver mLeadOperationReceiver;

    /**
     * Holds the field being examined by the password and email scans. Both scans share it, so its
     * value only means something during one scan.
     */
    private LeadField currentLeadField;
    /**
     * Before the @ it accepts letters, digits, underscore, hyphen or plus, with optional
     * dot-separated parts. After the @ it needs a domain and a last part of at least two letters.
     */
    private final static String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Child index chosen in onCreate and applied in onCreateView.
     */
    private int mSavedIndex;

    /**
     * Implemented by the hosting activity: it gets true when the user closes after a success, and
     * false when the address already exists.
     */
    public interface SubscribeFragmentContract {
        void onSubscribeFinished(boolean isSuccess);
    }

    //region Fragment

    public static SubscribeFragment newInstance() {
        return new SubscribeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here rather than in onStart, and unregistered in onDestroy, so a save result
        // is still received while the fragment is stopped.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mLeadOperationReceiver = new LeadOperationReceiver();
        mSavedIndex = STATE_SUBSCRIBE_TODO_INDEX;

        // LocalBroadcastReceiver
        mLocalBroadcastManager.registerReceiver(mLeadOperationReceiver, LeadOperationReceiver.getIntentFilter());
        mLeadOperationReceiver.setListener(this);

        // Restores the form, with the values already entered, and the shown child; onStart then
        // rebuilds the view without a new load.
        if (savedInstanceState != null) {
            mForm = savedInstanceState.getParcelable(EXTRA_FORM);
            mSavedIndex = savedInstanceState.getInt(EXTRA_ANIMATOR_INDEX);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mFormView = inflater.inflate(R.layout.fragment_subscribe, container, false);

        mFormContent = (ViewGroup) mFormView.findViewById(R.id.content);
        mAnimatorContent = (ViewAnimator) mFormView.findViewById(R.id.content_animator);
        mAnimatorContent.setDisplayedChild(mSavedIndex);
        // Makes the animator measure only the visible child instead of every child.
        mAnimatorContent.setMeasureAllChildren(false);

        mSubscribeOverButton = (Button) mFormView.findViewById(R.id.validate_subscribe_button);
        mSubscribeOverButton.setOnClickListener(this);

        return mFormView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Launch async loading task if the form isn't loaded yet

        if (mForm == null) {
            // Passes the current configuration's country code, for example "FR" for fr_FR, and
            // gets onFormLoaderEnd back as the loader's listener.
            new LeadFormLoader(getActivity(), getResources().getConfiguration().locale.getCountry(), this).execute();
        } else {
            // onStart runs on every restart, so an existing form is rebuilt from scratch each
            // time.
            onFormLoaderEnd(mForm);
        }

    }

    @Override
    public void onFormLoaderEnd(LeadForm form) {
        // A null form is stored as it is and nothing is built. Without an activity, the form is
        // kept and built on the next onStart.
        mForm = form;

        if (mForm != null && getActivity() != null) {
            cleanAndBuildView();
        }
    }

    protected void cleanAndBuildView() {

        // Clean the view

        if (mFormContent.getChildCount() > 0) {
            mFormContent.removeAllViews();
        }

        // Build the whole form

        buildFormView();
    }

    protected void buildFormView() {

        if (mForm != null) {

            if (mSectionsWrappers == null) {
                mSectionsWrappers = new ArrayList<>();
            } else {
                mSectionsWrappers.clear();
            }

            LeadEngine leadEngine = LeadEngine.getInstance();
            ArrayList<LeadSection> sections = mForm.getSections();

            // Each shown section is created by LeadEngine with the form's shared lists. It is
            // listened to for date clicks, then initialised and filled, and only then added to the
            // content.
            for (LeadSection section : sections) {

                if (shouldDisplaySection(section)) {

                    LeadSectionViewWrapper wrapper = leadEngine.createSectionViewWrapper(section, mFormContent, mForm.getLists());
                    wrapper.setLeadSectionListener(this);
                    wrapper.initView();
                    wrapper.fillView();

                    View sectionView = wrapper.getView();
                    addSection(sectionView, mFormContent, section);

                    mSectionsWrappers.add(wrapper);
                }
            }

            generateBottomButtons();
        }

    }

    /**
     * Hook for subclasses to hide a section; by default every section is shown.
     */
    protected boolean shouldDisplaySection(LeadSection section) {
        return true;
    }

    /**
     * Hook for subclasses to place a section differently; by default it is appended to the parent.
     */
    protected void addSection(View sectionView, ViewGroup parent, LeadSection section) {
        parent.addView(sectionView);
    }

    /**
     * Inflated from its own layout and appended after the last section, so a new button is made on
     * every build.
     */
    protected void generateBottomButtons() {
        Context ctx = mFormContent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);

        mValidateButton = (Button) inflater.inflate(R.layout.view_validate_button, mFormContent, false);
        mValidateButton.setOnClickListener(this);

        mFormContent.addView(mValidateButton);
    }

    @Override
    public void onOpenDatePickerClick(LeadFieldWrapper wrapper, LeadField field, View fieldView) {

        // showDialog may return null, and then no target is set.
        DatePickerDialogFragment fragmentDialog = DatePickerDialogFragment.showDialog(this, field, wrapper);

        if (fragmentDialog != null) {
            // Makes this fragment the dialog's target, with the given value as the request code.
            fragmentDialog.setTargetFragment(this, 1312161453);
        }

    }

    @Override
    public void onDateSet(long dateInMillis, LeadField field) {

        // Only LeadDateField fields take the picked value; any other field is ignored.
        if (field instanceof LeadDateField) {

            ((LeadDateField) field).setUserValue(dateInMillis);

            // Looks for the wrapper holding this exact field object (by identity, not equals),
            // refreshes it and stops at the first match.
            for (int i = 0; i < mSectionsWrappers.size(); i++) {

                LeadSectionViewWrapper leadSectionViewWrapper = mSectionsWrappers.get(i);

                for (int j = 0; j < leadSectionViewWrapper.getFieldWrappers().size(); j++) {

                    LeadFieldWrapper leadFieldWrapper = leadSectionViewWrapper.getFieldWrappers().get(j);

                    if (leadFieldWrapper != null && leadFieldWrapper.getField() == field) {
                        leadFieldWrapper.updateValue();
                        return;
                    }

                }

            }

        }
    }

    @Override
    public void onDateDismiss(LeadField field) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The form is saved even when null; onCreate then restores null, and onStart loads the
        // form again.
        outState.putParcelable(EXTRA_FORM, mForm);
        if (mAnimatorContent != null) {
            outState.putInt(EXTRA_ANIMATOR_INDEX, mAnimatorContent.getDisplayedChild());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // LocalBroadcastReceiver
        if (mLocalBroadcastManager != null && mLeadOperationReceiver != null) {
            // Matches the registration made in onCreate.
            mLocalBroadcastManager.unregisterReceiver(mLeadOperationReceiver);
            mLeadOperationReceiver.setListener(null);
        }

    }

    //endregion

    //region OnClickListener

    @Override
    public void onClick(View v) {

        // Buttons are compared by reference because the validate button is created in code, not
        // found by id.
        if (v == mValidateButton) {

            // The loading child is shown only after the service has started; if any check fails,
            // nothing changes.
            if (checkFormValidity()) {
                validateForm();
                mAnimatorContent.setDisplayedChild(STATE_SUBSCRIBE_LOADING_INDEX);
            }

        } else if (v == mSubscribeOverButton) {

            if (getActivity() != null && getActivity() instanceof SubscribeFragmentContract) {
                ((SubscribeFragmentContract) getActivity()).onSubscribeFinished(true);
            }
        }

    }

    //endregion

    //region AKLead

    public boolean checkFormValidity() {

        boolean isValid = true;

        // Check Section Steps Validity
        for (LeadSectionViewWrapper wrapper : mSectionsWrappers) {
            // &= does not short-circuit, so checkStepFieldValidity runs on every wrapper even
            // after one has failed.
            isValid &= wrapper.checkStepFieldValidity();
        }

        // Check that the passwords match and the email is valid
        if (mForm != null && isValid) {
            // Both checks run even if the first fails, and each can show its own snackbar.
            isValid &= checkPasswordAreTheSame();
            isValid &= checkEmail();
        }

        return isValid;
    }

    private boolean checkPasswordAreTheSame() {
        String password = null;
        String passwordCheck = null;

        boolean areTheSame;

        ArrayList<LeadSection> mSections = mForm.getSections();

        Iterator<LeadSection> sectionIterator = mSections.iterator();
        // Walks sections and fields until both values are found. If a field is missing, its value
        // stays null and the check fails.
        while (sectionIterator.hasNext() && (password == null || passwordCheck == null)) {
            LeadSection section = sectionIterator.next();
            if (section != null) {
                ArrayList<LeadField> leadFieldList = section.getFields();
                Iterator<LeadField> leadFieldIterator = leadFieldList.iterator();
                while (leadFieldIterator.hasNext() && (password == null || passwordCheck == null)) {
                    currentLeadField = leadFieldIterator.next();
                    if (currentLeadField != null) {
                        if (currentLeadField.getIdentifier().equals("password")) {
                            password = currentLeadField.getFieldUserValue();
                        }
                        if (currentLeadField.getIdentifier().equals("passwordCheck")) {
                            passwordCheck = currentLeadField.getFieldUserValue();
                        }
                    }
                }
            }
        }

        // Example: "abc" and "abc" pass, while "abc" and "abd" fail and show the mismatch
        // snackbar.
        areTheSame = password != null && passwordCheck != null && password.equals(passwordCheck);

        if (!areTheSame){
                Snackbar.make(getView(),R.string.error_password_not_matching,Snackbar.LENGTH_SHORT).show();
        }

        return areTheSame;
    }

    private boolean checkEmail() {

        String email = null;

        boolean isValid = false;

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);

        ArrayList<LeadSection> mSections = mForm.getSections();

        Iterator<LeadSection> sectionIterator = mSections.iterator();
        // Stops at the first field named "email". If there is none, isValid stays false and the
        // invalid-mail snackbar is shown.
        while (sectionIterator.hasNext() && (email == null)) {
            LeadSection section = sectionIterator.next();
            if (section != null) {
                ArrayList<LeadField> leadFieldList = section.getFields();
                Iterator<LeadField> leadFieldIterator = leadFieldList.iterator();
                while (leadFieldIterator.hasNext() && (email == null)) {
                    currentLeadField = leadFieldIterator.next();
                    if (currentLeadField.getIdentifier().equals("email")) {
                        // Spaces around the value are trimmed before matching, so a trailing space
                        // alone does not make it fail.
                        email = currentLeadField.getFieldUserValue().trim();

                        Matcher matcher = pattern.matcher(email);
                        isValid = matcher.matches();
                    }
                }
            }
        }

        if (!isValid){
            Snackbar.make(getView(),R.string.error_mail_invalid,Snackbar.LENGTH_SHORT).show();
        }

        return isValid;
    }

    protected void validateForm() {
        if (getActivity() != null) {
            Intent intentService = new Intent(getActivity(), LeadOperationService.class);

            // The whole form, with its user values, is sent as the save request; the reply arrives
            // in onTaskSaveUserStateEnd.
            intentService.putExtra("com.cyvivik.feedget.aklead.services.EXTRA_USER_FORM", mForm);
            intentService.setAction("com.cyvivik.feedget.aklead.services.ACTION_SAVE_USER");

            getActivity().startService(intentService);
        }

    }

    @Override
    public void onTaskGetUserStateEnd(LeadOperationService.LeadOperationStatus status, String userEmail, LeadOperationResponse response) {

    }

    @Override
    public void onTaskSaveUserStateEnd(LeadOperationService.LeadOperationStatus status, String userEmail, LeadOperationResponse response) {

        // Three outcomes. Success logs a registration event and shows the success child. An
        // existing user shows a snackbar, tells the activity false and returns to the form. Any
        // other status shows a generic error and returns to the form.
        if (status == LeadOperationService.LeadOperationStatus.SUCCES) {

            // The event is logged only while an activity is available, because the logger is
            // created from it.
            if (getActivity() != null && !isDetached()) {
                AppEventsLogger.newLogger(getActivity()).logEvent("registration");
            }

            mAnimatorContent.setDisplayedChild(STATE_SUBSCRIBE_SUCCESS_INDEX);

        } else if (status == LeadOperationService.LeadOperationStatus.USER_ALREADY_EXIST) {
            Snackbar.make(getView(),R.string.error_subscribe_user_already_exist,Snackbar.LENGTH_SHORT).show();
            ((SubscribeFragmentContract) getActivity()).onSubscribeFinished(false);
            mAnimatorContent.setDisplayedChild(STATE_SUBSCRIBE_TODO_INDEX);
        } else {
            Snackbar.make(getView(),R.string.error_subscribe_unknown,Snackbar.LENGTH_SHORT).show();
            mAnimatorContent.setDisplayedChild(STATE_SUBSCRIBE_TODO_INDEX);
        }
    }

    @Override
    public void onTaskRequestFacebookGraphFillFormEnd(LeadOperationService.LeadOperationStatus status, LeadOperationResponse response) {

    }

    //endregion


}
