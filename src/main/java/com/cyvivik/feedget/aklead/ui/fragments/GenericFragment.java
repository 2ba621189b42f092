/*
 * Base fragment for the lead screens. It keeps the lead user's email across fragment recreation
 * through the saved-state bundle: onSaveInstanceState writes it and onCreate reads it back. It
 * also gives subclasses two helpers. One turns a failed LeadOperationService status into debug
 * logs and an on-screen alert. The other starts LeadOperationService with an action and a bundle
 * of extras. Both helpers check getActivity() before touching the UI or starting the service, so a
 * detached fragment gets no alert and starts no service.
 */
package com.cyvivik.feedget.aklead.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.io.BasicContent;
import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.services.LeadOperationService;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class GenericFragment extends Fragment {

    private static final String TAG = GenericFragment.class.getSimpleName();
    /**
     * The value is read once, when the class loads, from the engine's debug setting. It gates
     * every log call in this class, including those made for subclasses through
     * displayOperationBasicError.
     */
    public static boolean DEBUG_MODE = LeadEngine.getDebugMode();

    protected static final String STATE_LEAD_EMAIL = "com.cyvivik.feedget.aklead.STATE_LEAD_EMAIL";
    protected String mLeadUserEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is null on a first creation. A saved email that is null leaves mLeadUserEmail
        // unchanged rather than clearing it.
        if (savedInstanceState != null) {
            String email = savedInstanceState.getString(STATE_LEAD_EMAIL);
            if(email != null){
                mLeadUserEmail = email;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null email may be stored here; onCreate skips a null value on restore.
        outState.putString(STATE_LEAD_EMAIL, mLeadUserEmail);
    }

    /**
     * Only WS_ERROR and BAD_PARAMETERS are handled; any other status, success included, matches no
     * case and does nothing. WS_ERROR always shows the generic alert when an activity is attached,
     * and logs details only in debug mode. BAD_PARAMETERS only logs, and only in debug mode.
     */
    protected void displayOperationBasicError(LeadOperationService.LeadOperationStatus status, LeadOperationResponse response){
        switch (status) {
            case WS_ERROR:
                if (DEBUG_MODE) {
                    if(response == null){
                        Log.e(TAG, "WS ERROR response is null impossible to read WS response");
                    }else{
                        Log.e(TAG, "WS ERROR status="+response.getWsStatus()+" errorCode="+response.getErrorCode()+" errorMessage="+ response.getErrorMessage());
                        if(response.getContent() instanceof BasicContent){
                            BasicContent basic = (BasicContent) response.getContent();
                            if(basic != null){
                                // Each non-null array adds a label and then " value," per entry.
                                // For example, missing {"email","name"} gives "Missing fields :
                                // email, name,". The invalid and unknow groups each start on a new
                                // line.
                                StringBuilder builder = new StringBuilder();
                                if(basic.getMissing() != null){
                                    builder.append("Missing fields : ");
                                    for (int i = 0; i < basic.getMissing().length; i++) {
                                        builder.append(" ");
                                        builder.append(basic.getMissing()[i]);
                                        builder.append(",");
                                    }
                                }
                                if(basic.getInvalid() != null){
                                    builder.append("\nInvalid fields : ");
                                    for (int i = 0; i < basic.getInvalid().length; i++) {
                                        builder.append(" ");
                                        builder.append(basic.getInvalid()[i]);
                                        builder.append(",");
                                    }
                                }
                                if(basic.getUnknow() != null){
                                    builder.append("\nUnknow fields : ");
                                    for (int i = 0; i < basic.getUnknow().length; i++) {
                                        builder.append(" ");
                                        builder.append(basic.getUnknow()[i]);
                                        builder.append(",");
                                    }
                                }
                                Log.e(TAG, "WS ERROR basic content error="+builder.toString());
                            }
                        }
                    }
                }
                // Crouton needs an activity to draw in, so a detached fragment skips the alert.
                if (getActivity() != null) {
                    Crouton.makeText(getActivity(), R.string.lead_ws_app_generic_error, Style.ALERT).show();
                }
                break;
            case BAD_PARAMETERS:
                if (DEBUG_MODE) {
                    Log.e(TAG, "BAD_PARAMETERS WS can't be called because needed parameters are missing");
                }
                break;
        }
    }

    /**
     * Does nothing when the fragment is detached. Otherwise it builds an explicit Intent to
     * LeadOperationService with the given action, copies the extras into it, and starts the
     * service from the host activity.
     */
    protected void callLeadOperationService(String action, Bundle extras){
        if(getActivity() != null){
            if(DEBUG_MODE){
                Log.d(TAG, "callLeadOperationService() action="+action+" extras="+extras);
            }

            Intent i = new Intent(getActivity(), LeadOperationService.class);
            i.setAction(action);
            i.putExtras(extras);
            getActivity().startService(i);
        }
    }
}
