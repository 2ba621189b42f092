/*
 * Handles content access requests on the IntentService worker thread, one intent at a time, and
 * answers with a local broadcast that always uses ContentAccessReceiver's result action, with the
 * request action carried in an extra. Init runs the subclass hook, then replies with no data; a
 * status request replies with the content object and the engine's status; consume and revoke reply
 * with the object and the engine's boolean. A subclass must implement
 * defineContentAccessRestrictions, and the application object must be a KTLearningApplication for
 * the engine lookup to work.
 */
package com.cyvivik.feedget.learning.task;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.feedget.contentaccess.ContentAccessEngine;
import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.receivers.ContentAccessReceiver;

/**
 * Answers content access requests off the main thread with the application's
 * {@link ContentAccessEngine}, and sends each answer as a local broadcast to
 * {@link ContentAccessReceiver}. Subclasses define the restrictions.
 */
public abstract class ContentAccessService extends IntentService {

	protected static final String TAG = ContentAccessService.class.getSimpleName();

	public static final String ACTION_INIT_CONTENT_ACCESS = "com.cyvivik.feedget.learning.ACTION_INIT_CONTENT_ACCESS";
	public static final String ACTION_GET_ACCES_STATUS_AND_USER_INTERRACTIONS = "com.cyvivik.feedget.learning.ACTION_GET_ACCES_STATUS_AND_USER_INTERRACTIONS";
	public static final String ACTION_CONSUME_AND_GRANT_ACCES = "com.cyvivik.feedget.learning.ACTION_CONSUME_AND_GRANT_ACCES";
	public static final String ACTION_REVOKE_ACCES = "com.cyvivik.feedget.learning.ACTION_REVOKE_ACCES";

	public static final String EXTRA_CONTENT_OBJECT = "com.cyvivik.feedget.learning.EXTRA_CONTENT_OBJECT";

	public ContentAccessService() {
		// TAG names the worker thread that IntentService creates.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		final Bundle extras = intent.getExtras();
		if (ACTION_INIT_CONTENT_ACCESS.equalsIgnoreCase(action)) {
			defineContentAccessRestrictions(extras);
			// The init answer carries only the service action: no content object and no success
			// flag.
			sendResult(new Intent().putExtra(ContentAccessReceiver.EXTRA_CONTENT_ACCESS_SERVICE_ACTION, action));
		} else if (ACTION_GET_ACCES_STATUS_AND_USER_INTERRACTIONS.equalsIgnoreCase(action)) {
			getAccessStateAndUserInterractionsForContent(extras);
		} else if (ACTION_CONSUME_AND_GRANT_ACCES.equalsIgnoreCase(action)) {
			ContentAccessObject contentObject = getContentObject(extras);
			// A missing content object short-circuits to false without calling the engine, and the
			// answer still goes out, carrying a null object.
			boolean success = contentObject != null && getContentAccessEngine().consumeAndGrantAccess(contentObject);
			sendResult(action, contentObject, success);
		} else if (ACTION_REVOKE_ACCES.equalsIgnoreCase(action)) {
			ContentAccessObject contentObject = getContentObject(extras);
			boolean success = contentObject != null && getContentAccessEngine().revokeAccess(contentObject);
			sendResult(action, contentObject, success);
		}
	}

	/**
	 * Registers the restrictions on the application's ContentAccessEngine, then calls its
	 * initDone().
	 */
	protected abstract void defineContentAccessRestrictions(@Nullable Bundle extras);

	protected void getAccessStateAndUserInterractionsForContent(@Nullable Bundle extras) {
		ContentAccessObject contentObject = getContentObject(extras);
		// Without a content object this request gets no answer broadcast at all.
		if (contentObject == null) {
			return;
		}
		ContentAccessStatus status = getContentAccessEngine().getAccessStatus(contentObject);
		Intent result = new Intent();
		result.putExtra(ContentAccessReceiver.EXTRA_CONTENT_ACCESS_SERVICE_ACTION, ACTION_GET_ACCES_STATUS_AND_USER_INTERRACTIONS);
		result.putExtra(ContentAccessReceiver.EXTRA_CONTENT_OBJECT, contentObject);
		result.putExtra(ContentAccessReceiver.EXTRA_CONTENT_ACCESS_STATUS, status);
		sendResult(result);
	}

	protected ContentAccessEngine getContentAccessEngine() {
		// Casting the application: any other application class throws ClassCastException here.
		return ((KTLearningApplication) getApplication()).getContentAccessEngine();
	}

	private ContentAccessObject getContentObject(@Nullable Bundle extras) {
		if (extras == null) {
			return null;
		}
		// The class loader is set before getParcelable so the Bundle can instantiate the app's
		// ContentAccessObject when it unparcels the extra.
		extras.setClassLoader(ContentAccessObject.class.getClassLoader());
		return extras.getParcelable(EXTRA_CONTENT_OBJECT);
	}

	private void sendResult(String action, ContentAccessObject contentObject, boolean success) {
		Intent result = new Intent();
		result.putExtra(ContentAccessReceiver.EXTRA_CONTENT_ACCESS_SERVICE_ACTION, action);
		result.putExtra(ContentAccessReceiver.EXTRA_CONTENT_OBJECT, contentObject);
		result.putExtra(ContentAccessReceiver.EXTRA_SUCCESS, success);
		sendResult(result);
	}

	private void sendResult(Intent result) {
		// Every answer gets the single routing action so one IntentFilter catches all of them; the
		// original request action stays in the extra.
		result.setAction(ContentAccessReceiver.ACTION_CONTENT_ACCESS_RESULT);
		// Sent only through this process's LocalBroadcastManager, so only receivers registered
		// there see the answer.
		LocalBroadcastManager.getInstance(this).sendBroadcast(result);
	}
}
