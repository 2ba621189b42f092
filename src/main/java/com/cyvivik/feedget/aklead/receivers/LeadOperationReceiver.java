/*
 * Turns the service's end-of-operation broadcasts back into listener calls. onReceive reads the
 * operation name, status code, email and response from the intent and maps the code to a
 * LeadOperationStatus. It then calls the listener method that matches the operation.
 * getIntentFilter matches only ACTION_OPERATION_END, and nothing is delivered until setListener
 * has been given a listener.
 */
package com.cyvivik.feedget.aklead.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.services.LeadOperationService;

/**
 * Receives the results the {@link LeadOperationService} sends by local broadcast and hands them
 * to its listener.
 */
public class LeadOperationReceiver extends BroadcastReceiver {

	public interface LeadOperationReceiverListener {
		void onTaskGetUserStateEnd(LeadOperationService.LeadOperationStatus status, String userEmail, LeadOperationResponse response);

		void onTaskSaveUserStateEnd(LeadOperationService.LeadOperationStatus status, String userEmail, LeadOperationResponse response);

		void onTaskRequestFacebookGraphFillFormEnd(LeadOperationService.LeadOperationStatus status, LeadOperationResponse response);
	}

	protected LeadOperationReceiverListener mListener;

	public static IntentFilter getIntentFilter() {
		return new IntentFilter(LeadOperationService.ACTION_OPERATION_END);
	}

	public void setListener(LeadOperationReceiverListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no listener the broadcast is dropped, not queued.
		if (mListener == null) {
			return;
		}
		String operation = intent.getStringExtra(LeadOperationService.EXTRA_OPERATION);
		// A missing status extra gives -1, which fromInt turns into WS_ERROR.
		LeadOperationService.LeadOperationStatus status = LeadOperationService.LeadOperationStatus.fromInt(intent.getIntExtra(LeadOperationService.EXTRA_STATUS, -1));
		String email = intent.getStringExtra(LeadOperationService.EXTRA_USER_EMAIL);
		LeadOperationResponse response = (LeadOperationResponse) intent.getSerializableExtra(LeadOperationService.EXTRA_RESPONSE);

		// An unknown operation name calls no listener method; the Facebook callback receives no
		// email.
		if (LeadOperationService.ACTION_SAVE_USER.equals(operation)) {
			mListener.onTaskSaveUserStateEnd(status, email, response);
		} else if (LeadOperationService.ACTION_GET_USER_STATE.equals(operation)) {
			mListener.onTaskGetUserStateEnd(status, email, response);
		} else if (LeadOperationService.ACTION_FILL_FORM_WITH_FACEBOOK_GRAPH.equals(operation)) {
			mListener.onTaskRequestFacebookGraphFillFormEnd(status, response);
		}
	}
}
