/*
 * Base fragment that checks content access through a service before it runs an item action, when a
 * subclass opts in through needContentAccessManaging. requestContentAccess starts the service
 * configured on KTLearningApplication. Results come back through a ContentAccessReceiver that is
 * registered on the local broadcast manager only between onStart and onStop. mContentObject is the
 * single pending-request slot: it is filled when a service call starts, it makes callbacks for any
 * other object be ignored, and it is cleared when a matching result arrives. An open state calls
 * accessItemClick, a closed or consumable state shows a user-interaction dialog, and a consume
 * confirmation from that dialog sends a second service request.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessRule;
import com.cyvivik.feedget.contentaccess.ContentAccessState;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;
import com.cyvivik.feedget.contentaccess.ContentAccessUserInteraction;
import com.cyvivik.feedget.contentaccess.utils.ContentAccessUtils;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.receivers.ContentAccessReceiver;

public abstract class GenericFragment extends Fragment implements
		ContentAccessReceiver.ContentAccessReceiverListener,
		UserInteractionDialogFragment.UserInteractionDialogFragmentContract {

	protected static final String TAG = GenericFragment.class.getSimpleName();
	protected static final boolean DEBUG_MODE = false;

	protected static final String STATE_CONTENT_ACCESS_OBJECT = "com.cyvivik.feedget.learning.STATE_CONTENT_ACCESS_OBJECT";
	
	protected ContentAccessObject mContentObject = null;
	protected LocalBroadcastManager mLocalBroadcastManager;
	protected ContentAccessReceiver mContentAccessReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores a pending request saved by onSaveInstanceState; onStart still clears it
			// when the receiver is set up.
			ContentAccessObject workingObject = savedInstanceState.getParcelable(STATE_CONTENT_ACCESS_OBJECT);
			if (workingObject != null) {
				mContentObject = workingObject;
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Ensures the host activity is a GenericActivity
			GenericActivity ga = (GenericActivity)activity;
		} catch (ClassCastException e) {
			 throw new IllegalStateException("The Activity attaching this fragment should be a GenericActivity. Activity class : " + activity.getLocalClassName());
		}
		// The manager and receiver are created once and then reused across reattachments;
		// fragments that do not opt in never get a receiver, so onStart and onStop skip
		// registration.
		if (needContentAccessManaging() &&
				(mLocalBroadcastManager == null || mContentAccessReceiver == null)) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
			mContentAccessReceiver = new ContentAccessReceiver();
		}
	}
	
	protected void setActivityRefreshingState(boolean state) {
		// Skipped when the fragment has no host or is detached, so a late call after detachment
		// does nothing.
		if (getActivity() != null && !isDetached()) {
			GenericActivity ga = (GenericActivity)getActivity();
			ga.setRefreshingState(state);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (mLocalBroadcastManager != null && mContentAccessReceiver != null) {
			// Results are only delivered between onStart and onStop; a result broadcast while
			// stopped is not received here, so a request still pending from before is dropped.
			mContentObject = null;
			mLocalBroadcastManager.registerReceiver(mContentAccessReceiver, ContentAccessReceiver.getIntentFilter());
			// The listener is set only while the receiver is registered; onStop clears it so the
			// receiver holds no reference to a stopped fragment.
			mContentAccessReceiver.setListener(this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (mLocalBroadcastManager != null && mContentAccessReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mContentAccessReceiver);
			mContentAccessReceiver.setListener(null);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending request in the saved state; onStart drops it again, since its result
		// may have been broadcast while no receiver was registered.
		outState.putParcelable(STATE_CONTENT_ACCESS_OBJECT, mContentObject);
	}

	// -------------------------------------------------------------------------------------------------------------------
	//	CONTENT ACCESS MANAGING
	// -------------------------------------------------------------------------------------------------------------------

	/**
	 * Must be overridden by subclasses if they need Content Access managing
	 * @return true if they need content access managing, false otherwise
	 */
	public boolean needContentAccessManaging() {
		return false;
	}

	/**
	 * Called when an item is clicked / tiled and its Access Status is AccessStateOpen
	 */
	protected void accessItemClick() {
		// Reached from the result callbacks when access is granted; a subclass that opts in but
		// does not override it fails here at run time.
		throw new IllegalStateException("If this method is called that mean that an override is necessary !!!");
	}

	protected void callContentAccessService(Intent contentAccessServiceIntent, ContentAccessObject contentObject) {
		// Fails fast when the subclass has not opted in or the application has no service class
		// configured.
		if (!needContentAccessManaging() || KTLearningApplication.getInstance().getContentAccessServiceClass() == null) {
			throw new IllegalStateException("Fragment should return true on needContentAccessManaging() if they have ti use content access managing system" +
					"  & getContentAccessServiceClass() should NOT return null");
		}
		// A second request while one is pending is dropped silently: a double tap fills the slot
		// with the first object and ignores the second until a result for the first arrives.
		if (contentAccessServiceIntent != null && getActivity() != null && mContentObject == null) {
			mContentObject = contentObject;
			getActivity().startService(contentAccessServiceIntent);
		}
	}

	/**
	 * An item has been clicked/tiled
	 * @param contentObject content object to request
	 */
	public void requestContentAccess(ContentAccessObject contentObject) {
		if (!needContentAccessManaging() || KTLearningApplication.getInstance().getContentAccessServiceClass() == null) {
			throw new IllegalStateException("Fragment should return true on needContentAccessManaging() if they have to use content access managing system" +
					" & getContentAccessServiceClass() should NOT return null");
		}
		Intent getContentAccessStatusAndInterractionsIntent = new Intent(getActivity(), KTLearningApplication.getInstance().getContentAccessServiceClass());
		getContentAccessStatusAndInterractionsIntent.setAction("com.cyvivik.feedget.learning.ACTION_GET_ACCES_STATUS_AND_USER_INTERRACTIONS");
		getContentAccessStatusAndInterractionsIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_CONTENT_OBJECT", contentObject);
		// Builds the status request with the object as an extra; the same object is also kept in
		// the slot so the result can be matched to it.
		callContentAccessService(getContentAccessStatusAndInterractionsIntent, contentObject);
	}

	@Override
	public void onTaskContentAccessInit() {
		// do nothing
	}

	@Override
	public void onTaskContentAccessStateAndInterractionsEnd(
			ContentAccessObject contentObject,
			ContentAccessStatus accessStatus) {
		if (contentObject == null || accessStatus == null ||
				!contentObject.equals(mContentObject)) {
			// Works only if the contentObject returned from the receiver is the same as this fragment ContentAccessObject
			return;
		}
		// The slot is cleared before dispatching, so accessItemClick or a later consume request
		// from the dialog can start a new service call.
		mContentObject = null;
		ContentAccessState currentState = accessStatus.getAccesState();
		switch (currentState) {

		case AccessStateOpen:
			accessItemClick();
			break;
		case AccessStateClosed :
		case AccessStateConsumable :
			// A user interaction is required before access can be granted
			ContentAccessRule rule = accessStatus.getRule();
			// If the rule or its required interaction is null, nothing is shown, and the request
			// simply ends because the slot is already cleared.
			if (rule != null) {
				ContentAccessUserInteraction userInteraction = rule.requiredUserInteractionForAccessToContent(currentState);
				if (userInteraction != null) {
					showUserInteractionDialog(contentObject, userInteraction);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onTaskContentAccessConsumeAndGrantedEnd(
			ContentAccessObject contentObject, boolean success) {
		if (contentObject == null || !contentObject.equals(mContentObject)) {
			// Works only if the contentObject returned from the receiver is the same as this fragment ContentAccessObject
			return;
		}
		// Cleared before dispatch, so the user may tap again after either outcome.
		mContentObject = null;
		if (success) {
			accessItemClick();
		} else if (getActivity() != null){
			// The failure toast is shown only while the fragment still has a host activity.
			Toast.makeText(getActivity(), R.string.content_access_consume_and_grant_access_impossible, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onTaskContentAccessRevokeEnd(ContentAccessObject contentObject,
			boolean success) {
		if (contentObject == null || !contentObject.equals(mContentObject)) {
			// Works only if the contentObject returned from the receiver is the same as this fragment ContentAccessObject
			return;
		}
		mContentObject = null;
	}

	protected void showUserInteractionDialog(ContentAccessObject contentObject, ContentAccessUserInteraction userInteraction) {
		UserInteractionDialogFragment interactionDialog = UserInteractionDialogFragment.showDialog(this, userInteraction, contentObject);
		if (interactionDialog != null) {
			// Sets this fragment as the dialog's target with REQUEST_CONFIRMATION; nothing happens
			// if showDialog returns null.
			interactionDialog.setTargetFragment(this, UserInteractionDialogFragment.REQUEST_CONFIRMATION);
		}
	}

	@Override
	public void onUserConfirmAction(ContentAccessObject contentObject, Bundle action, int actionIndex) {
		// The action kind is read from the bundle as an int and mapped with fromInt before the
		// switch.
		ContentAccessUserInteraction.ContentAccessUserInterractionAction contentAccessUserInterractionAction = ContentAccessUserInteraction.ContentAccessUserInterractionAction
				.fromInt(action.getInt(ContentAccessUserInteraction.EXTRA_INTERACTION_ACTION));
		switch (contentAccessUserInterractionAction) {

		case UserActionConsume :
			if (contentObject != null) {
				Intent consumeIntent = new Intent(getActivity(), KTLearningApplication.getInstance().getContentAccessServiceClass());
				consumeIntent.setAction("com.cyvivik.feedget.learning.ACTION_CONSUME_AND_GRANT_ACCES");
				consumeIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_CONTENT_OBJECT", contentObject);
				// Goes through callContentAccessService, so the consume request is dropped if
				// another request is still pending.
				callContentAccessService(consumeIntent, contentObject);
			}
			break;

		case UserActionStartActivity :
			if (getActivity() != null && action != null) {
				// The activity to start is built from the action bundle; when no intent can be
				// built, the confirmation does nothing.
				Intent overridenIntent = ContentAccessUtils.getIntentFromUserInteractionAction(getActivity(), action);
				if (overridenIntent != null) {
					getActivity().startActivity(overridenIntent);
				}
			}
			break;

		default :
			break;
		}
	}
}
