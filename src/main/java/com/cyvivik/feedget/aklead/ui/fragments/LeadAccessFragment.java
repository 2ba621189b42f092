/*
 * Shows the lead access screen as one of three panels: the access form, the panel for waiting on
 * validation, and the activated panel. A loading page is shown while work is in progress. onStart
 * shows the loading page, runs LeadUserLoader, and registers LeadOperationReceiver.
 * onUserLoaderEnd then shows the activated or form panel, or asks LeadOperationService for the
 * user's state. The service answer arrives through the receiver in onTaskGetUserStateEnd. A user
 * who has just been activated is handed to LeadEngine to receive a bonus, whose outcome comes back
 * through the LeadUserBonusListener callbacks. Country spinners are built on a background task
 * from a string array and added to the form and waiting panels.
 */
package com.cyvivik.feedget.aklead.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.aklead.loaders.LeadUserLoader;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadList;
import com.cyvivik.feedget.aklead.models.LeadListField;
import com.cyvivik.feedget.aklead.receivers.LeadOperationReceiver;
import com.cyvivik.feedget.aklead.services.LeadOperationService;
import com.cyvivik.feedget.aklead.ui.views.LeadListFieldWrapper;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeadAccessFragment extends GenericFragment implements LeadOperationReceiver.LeadOperationReceiverListener, View.OnClickListener, LeadUserLoader.LeadUserLoaderListener, LeadEngine.LeadUserBonusListener {

    public static final String TAG = LeadAccessFragment.class.getSimpleName();
    /**
     * This hides GenericFragment.DEBUG_MODE. Logs in this class read this copy, while
     * displayOperationBasicError reads the parent's; both come from the same engine call.
     */
    public static boolean DEBUG_MODE = LeadEngine.getDebugMode();

    protected LocalBroadcastManager mLocalBroadcastManager;
    protected LeadOperationReceiver mLeadOperationReceiver;
    protected ViewAnimator mViewAnimator;
    /**
     * Set to true only when the user taps refresh. onTaskGetUserStateEnd reads it to show the
     * "still waiting" notice only for a check the user asked for, then resets it.
     */
    protected boolean mUserRequestStatus = false;

    protected Button mBottomFormAccess;
    protected Button mRefreshValidation;
    protected Button mNewAccessForm;
    protected ViewGroup mNormalLayout;
    protected ViewGroup mWaitingLayout;
    protected ViewGroup mActiviatedLayout;
    protected TextView mWaitingLeadExplanationText;

    protected LinearLayout mLayoutCountryNormal;
    protected LinearLayout mLayoutCountryWaiting;

    /**
     * These stay null until the background country task finishes, and stay null for good when the
     * country array has one entry or none. onClick treats null as nothing to validate.
     */
    protected LeadListFieldWrapper mCountryListWrapperNormal;
    protected LeadListFieldWrapper mCountryListWrapperWaiting;

    /**
     * Null until the loader finishes, and set back to null when the server says the user must be
     * revoked.
     */
    protected LeadUser mUser;

    public static LeadAccessFragment newInstance() {
        return new LeadAccessFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        bindView(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The manager and receiver are created once per fragment instance, so attaching again
        // reuses them.
        if ((mLocalBroadcastManager == null) || (mLeadOperationReceiver == null)) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
            mLeadOperationReceiver = new LeadOperationReceiver();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();

        refreshViewForState(AccessState.LOADING);

        LeadUserLoader task = new LeadUserLoader(getActivity(), this);
        // From Honeycomb on, plain execute() runs tasks one after another on a shared serial
        // executor, so the thread pool keeps the loader from waiting behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

        // The receiver is registered here and unregistered in onStop, so service results reach
        // this fragment only while it is started.
        if ((mLocalBroadcastManager != null) && (mLeadOperationReceiver != null)) {
            mLocalBroadcastManager.registerReceiver(mLeadOperationReceiver, LeadOperationReceiver.getIntentFilter());
            mLeadOperationReceiver.setListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if ((mLocalBroadcastManager != null) && (mLeadOperationReceiver != null)) {
            mLocalBroadcastManager.unregisterReceiver(mLeadOperationReceiver);
            mLeadOperationReceiver.setListener(null);
        }
    }

    protected int getContentLayoutId() {
        return R.layout.fragment_lead_access;
    }

    /**
     * Every lookup may return null, and each use below is guarded, so a layout from
     * getContentLayoutId() may leave out any of these views.
     */
    protected void bindView(View view) {
        mViewAnimator = (ViewAnimator) view.findViewById(R.id.lead_animator);
        mNormalLayout = (ViewGroup) view.findViewById(R.id.lead_access_normal);
        mWaitingLayout = (ViewGroup) view.findViewById(R.id.lead_access_waiting);
        mActiviatedLayout = (ViewGroup) view.findViewById(R.id.lead_access_activated);
        mWaitingLeadExplanationText = (TextView) view.findViewById(R.id.lead_bonus_description_waiting);

        if (mNormalLayout != null) {
            mLayoutCountryNormal = (LinearLayout) mNormalLayout.findViewById(R.id.lead_country_section);
        }
        if (mWaitingLayout != null) {
            mLayoutCountryWaiting = (LinearLayout) mWaitingLayout.findViewById(R.id.lead_country_section);
        }

        // The country array is read only when at least one panel has a country section.
        if (mLayoutCountryNormal != null || mLayoutCountryWaiting != null) {
            initCountrySection(R.array.countries);
        }

        mBottomFormAccess = (Button) view.findViewById(R.id.lead_access_bottom_bt);
        if (mBottomFormAccess != null) {
            mBottomFormAccess.setOnClickListener(this);
        }

        mRefreshValidation = (Button) view.findViewById(R.id.lead_access_refresh_bt);
        if (mRefreshValidation != null) {
            mRefreshValidation.setOnClickListener(this);
        }

        mNewAccessForm = (Button) view.findViewById(R.id.lead_access_restart_bt);
        if (mNewAccessForm != null) {
            mNewAccessForm.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBottomFormAccess) {
            // The form opens only if there is no country wrapper (not built yet or hidden) or the
            // chosen country passes validation. The chosen country's identifier is then sent to
            // the form activity.
            if (getActivity() != null && (mCountryListWrapperNormal == null || mCountryListWrapperNormal.checkStepFieldValidity())) {
                Intent leadFormIntent = new Intent(getActivity(), LeadEngine.getInstance().getLeadFormActivityClass());
                if (mCountryListWrapperNormal != null) {
                    leadFormIntent.putExtra("com.cyvivik.feedget.aklead.EXTRA_COUNTRY_IDENTIFIER", ((LeadListField) mCountryListWrapperNormal.getField()).getUserValue().getIdentifier());
                }
                startActivity(leadFormIntent);
            }
        } else if (v == mRefreshValidation) {
            if (mUser != null) {
                // Marks this status check as started by the user, so a still-waiting answer shows
                // a notice.
                mUserRequestStatus = true;
                refreshViewForState(AccessState.LOADING);
                requestUserStatus();
            }
        } else if (v == mNewAccessForm) {
            // Restarts the form from the waiting panel. The stored email is sent as
            // EXTRA_OLD_EMAIL only inside the branch where the waiting country wrapper exists.
            if (mCountryListWrapperWaiting == null || mCountryListWrapperWaiting.checkStepFieldValidity()) {
                Intent leadFormIntent = new Intent(getActivity(), LeadEngine.getInstance().getLeadFormActivityClass());
                if (mCountryListWrapperWaiting != null) {
                    leadFormIntent.putExtra("com.cyvivik.feedget.aklead.EXTRA_COUNTRY_IDENTIFIER", ((LeadListField) mCountryListWrapperWaiting.getField()).getUserValue().getIdentifier());
                    if (mUser != null) {
                        leadFormIntent.putExtra("com.cyvivik.feedget.aklead.EXTRA_OLD_EMAIL", mUser.getEmail());
                    }
                }
                startActivity(leadFormIntent);
            }
        }
    }

    /**
     * mUser must be non-null. If its email is empty, no service call is made and the page the
     * caller showed (for example the loading page after a refresh tap) stays on screen.
     */
    protected void requestUserStatus() {
        String lastLeadEmail = mUser.getEmail();
        if (!TextUtils.isEmpty(lastLeadEmail)) {
            Bundle extras = new Bundle();
            extras.putString("com.cyvivik.feedget.aklead.services.EXTRA_USER_EMAIL", lastLeadEmail);
            callLeadOperationService("com.cyvivik.feedget.aklead.services.ACTION_GET_USER_STATE", extras);
        }
    }

    @Override
    public void onTaskSaveUserStateEnd(LeadOperationService.LeadOperationStatus status, String userEmail, LeadOperationResponse response) {
        if (DEBUG_MODE) {
            Log.d(TAG, "onTaskSaveUserStateEnd() status=" + status.value() + " userEmail=" + userEmail + " response=" + response);
        }

        displayOperationBasicError(status, response);
    }

    @Override
    public void onTaskRequestFacebookGraphFillFormEnd(LeadOperationService.LeadOperationStatus status, LeadOperationResponse response) {
        if (DEBUG_MODE) {
            Log.d(TAG, "onTaskRequestFacebookGraphFillFormEnd() status=" + status.value() + " response=" + response);
        }

        displayOperationBasicError(status, response);
    }

    @Override
    public void onTaskGetUserStateEnd(LeadOperationService.LeadOperationStatus status, String userEmail, LeadOperationResponse response) {
        if (status == LeadOperationService.LeadOperationStatus.SUCCES) {
            LeadUser newUser = (LeadUser) response.getContent();
            if ((newUser.isActivated()) && (!mUser.isActivated())) {
                refreshViewForState(AccessState.LOADING);
                // The engine gets the fragment only through a weak reference, so the async bonus
                // work does not keep the fragment reachable.
                WeakReference<LeadEngine.LeadUserBonusListener> weakThis = new WeakReference<LeadEngine.LeadUserBonusListener>(this);
                LeadEngine.getInstance().giveUserLeadBonusAsync(getActivity(), newUser, weakThis);

            } else if (mUser.isActivated()) {
                refreshViewForState(AccessState.ACTIVATED);
            } else {
                if (!newUser.isActivated()) {
                    if (mUserRequestStatus) {
                        mUserRequestStatus = false;
                        if (getActivity() != null) {
                            Crouton.makeText(getActivity(), R.string.lead_access_still_waiting, Style.INFO).show();
                        }
                    }
                    refreshViewForState(AccessState.WAITING);
                } else {
                    refreshViewForState(AccessState.FORM_ACCESS);
                }
            }

        } else {
            // On failure, a response whose content is a user marked for revoke clears the stored
            // user and returns to the form. Any other failure shows the shared error and falls
            // back to the waiting panel.
            boolean userRevoked = false;
            if (response != null) {
                LeadUser newUser = (LeadUser) response.getContent();
                if (newUser != null) {
                    if (newUser.needRevoke()) {
                        mUser = null;
                        refreshViewForState(AccessState.FORM_ACCESS);
                        userRevoked = true;
                    }
                }
            }

            if (!userRevoked) {
                displayOperationBasicError(status, response);
                refreshViewForState(AccessState.WAITING);
            }
        }
    }

    @Override
    public void onUserLoaderEnd(LeadUser user) {
        // The loader's result replaces any previous user.
        mUser = user;

        // A missing user or an empty email means no lead was recorded, so the form shows. An
        // already activated user skips the server check.
        if ((mUser != null) && (!TextUtils.isEmpty(mUser.getEmail()))) {
            if (user.isActivated()) {
                refreshViewForState(AccessState.ACTIVATED);
            } else {
                requestUserStatus();
            }
        } else {
            refreshViewForState(AccessState.FORM_ACCESS);
        }
    }

    /**
     * FORM_ACCESS, WAITING and ACTIVATED all switch to the ACCESS page and leave exactly one of
     * the three panels visible. LOADING only switches the animator page and leaves panel
     * visibility as it was.
     */
    protected void refreshViewForState(AccessState state) {
        switch (state) {
            case FORM_ACCESS:
                showAnimatorPage(AnimatorState.ACCESS);
                if (mNormalLayout != null) {
                    mNormalLayout.setVisibility(View.VISIBLE);
                }
                if (mWaitingLayout != null) {
                    mWaitingLayout.setVisibility(View.GONE);
                }
                if (mActiviatedLayout != null) {
                    mActiviatedLayout.setVisibility(View.GONE);
                }
                break;
            case WAITING:
                showAnimatorPage(AnimatorState.ACCESS);
                if (mWaitingLeadExplanationText != null) {
                    // The user's email fills the format placeholder, or an empty string when no
                    // user is stored.
                    String s = mUser != null ? mUser.getEmail() : "";
                    String explanation = String.format(getResources().getString(R.string.lead_access_explanation_waiting), s);
                    mWaitingLeadExplanationText.setText(explanation);
                }
                if (mNormalLayout != null) {
                    mNormalLayout.setVisibility(View.GONE);
                }
                if (mWaitingLayout != null) {
                    mWaitingLayout.setVisibility(View.VISIBLE);
                }
                if (mActiviatedLayout != null) {
                    mActiviatedLayout.setVisibility(View.GONE);
                }
                break;
            case ACTIVATED:
                showAnimatorPage(AnimatorState.ACCESS);
                if (mNormalLayout != null) {
                    mNormalLayout.setVisibility(View.GONE);
                }
                if (mWaitingLayout != null) {
                    mWaitingLayout.setVisibility(View.GONE);
                }
                if (mActiviatedLayout != null) {
                    mActiviatedLayout.setVisibility(View.VISIBLE);
                }
                break;
            case LOADING:
            default:
                showAnimatorPage(AnimatorState.LOADING);
                break;
        }
    }

    /**
     * Steps the animator one child at a time by the difference between the target ordinal and the
     * displayed child index. For example, with child 0 (LOADING) showing and ACCESS (ordinal 1)
     * requested, nbMove is 1, so showNext runs once. A target equal to the current child makes no
     * move.
     */
    private void showAnimatorPage(AnimatorState pageIndex) {
        int nbMove = pageIndex.ordinal() - mViewAnimator.getDisplayedChild();
        while (nbMove != 0) {
            if (nbMove < 0) {
                mViewAnimator.showPrevious();
                nbMove++;
            } else if (nbMove > 0) {
                mViewAnimator.showNext();
                nbMove--;
            }
        }
    }

    /**
     * Each ordinal must equal the child index of its page inside lead_animator, because
     * showAnimatorPage moves by ordinal.
     */
    protected static enum AnimatorState {
        LOADING, ACCESS;
    }

    /**
     * These are screen states, not animator pages; refreshViewForState maps them to pages and
     * panels.
     */
    protected static enum AccessState {
        LOADING, FORM_ACCESS, WAITING, ACTIVATED;
    }

    @Override
    public void onLeadUserBonusNoUserCreated() {
    }

    @Override
    public void onLeadUserBonusGivenSuccess(LeadUser user) {
        if (getActivity() != null) {
            Crouton.makeText(getActivity(), R.string.lead_access_lead_key_offer, Style.CONFIRM).show();
        }
        refreshViewForState(AccessState.ACTIVATED);
    }

    @Override
    public void onLeadUserBonusGivenFailed(LeadUser user) {
        if (getActivity() != null) {
            Crouton.makeText(getActivity(), R.string.lead_access_lead_key_offer_error, Style.ALERT).show();
        }
        refreshViewForState(AccessState.WAITING);
    }

    /**
     * The bonus was already given, so the activated panel is shown.
     */
    @Override
    public void onLeadUserBonusUpToDate(LeadUser user) {
        refreshViewForState(AccessState.ACTIVATED);
    }

    /**
     * An error is shown, and the waiting panel lets the user check again.
     */
    @Override
    public void onLeadUserBonusGetNewUserStateFailed(LeadUser currentUser) {
        if (getActivity() != null) {
            Crouton.makeText(getActivity(), R.string.lead_access_lead_key_offer_error, Style.ALERT).show();
        }
        refreshViewForState(AccessState.WAITING);
    }

    /**
     * Slot 0 is the form panel's spinner and slot 1 is the waiting panel's; a null slot is
     * skipped. Each wrapper builds and fills its view before the view is added to its section.
     */
    protected void addCountrySpinner(LeadListFieldWrapper[] wrapper) {
        if (wrapper[0] != null) {
            mCountryListWrapperNormal = wrapper[0];
            mCountryListWrapperNormal.initView();
            mCountryListWrapperNormal.fillView();
            if (mLayoutCountryNormal != null) {
                mLayoutCountryNormal.addView(mCountryListWrapperNormal.getView());
            }
        }
        if (wrapper[1] != null) {
            mCountryListWrapperWaiting = wrapper[1];
            mCountryListWrapperWaiting.initView();
            mCountryListWrapperWaiting.fillView();
            if (mLayoutCountryWaiting != null) {
                mLayoutCountryWaiting.addView(mCountryListWrapperWaiting.getView());
            }
        }
    }

    /**
     * With more than one country the spinners are built in the background; with one entry or none,
     * both country sections are hidden and no wrapper is created.
     */
    protected void initCountrySection(int stringArrayResId) {
        String[] countryArray = getResources().getStringArray(stringArrayResId);
        if (countryArray.length > 1) {
            initCountrySectionAsync(countryArray);
        } else {
            if (mLayoutCountryNormal != null) {
                mLayoutCountryNormal.setVisibility(View.GONE);
            }
            if (mLayoutCountryWaiting != null) {
                mLayoutCountryWaiting.setVisibility(View.GONE);
            }
        }
    }

    protected void initCountrySectionAsync(String[] countries) {
        new AsyncTask<String[], Void, LeadListFieldWrapper[]>() {

            @Override
            protected LeadListFieldWrapper[] doInBackground(String[]... params) {
                // The result stays null when neither section exists. Slots stay null when the
                // fragment has lost its activity or is detached, and onPostExecute skips a null
                // array.
                LeadListFieldWrapper[] wrappers = null;
                if (mLayoutCountryNormal != null || mLayoutCountryWaiting != null) {
                    // The country array becomes a LeadList, stored in a map keyed by its own list
                    // identifier. That map is the list lookup given to each wrapper.
                    LeadList countryList = LeadList.getSpecificLeadList(getActivity(), params[0]);
                    HashMap<String, LeadList> mLists = new HashMap<String, LeadList>();
                    mLists.put(countryList.getListIdentifier(), countryList);
                    wrappers = new LeadListFieldWrapper[2];

                    if (getActivity() != null && !isDetached()) {
                        // Describes a mandatory list-item field with a localized placeholder. If
                        // building it throws, the exception is printed and the entry keeps
                        // whatever keys were already set.
                        JSONObject entry = new JSONObject();
                        try {
                            entry.put("placeholder", getString(R.string.lead_access_country));
                            entry.put("list-identifier", "country");
                            entry.put("type", "list-item");
                            entry.put("mandatory", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // One LeadField is shared by both wrappers.
                        LeadField field = LeadField.createTypedLeadField(entry, null);
                        if (mLayoutCountryNormal != null) {
                            wrappers[0] = new LeadListFieldWrapper(field, mLayoutCountryNormal, mLists);
                        }
                        if (mLayoutCountryWaiting != null) {
                            wrappers[1] = new LeadListFieldWrapper(field, mLayoutCountryWaiting, mLists);
                        }
                    }
                }
                return wrappers;
            }

            @Override
            protected void onPostExecute(LeadListFieldWrapper[] wrappers) {
                if (wrappers != null) {
                    addCountrySpinner(wrappers);
                }
            }
        }.execute(countries, null, null);
    }
}
