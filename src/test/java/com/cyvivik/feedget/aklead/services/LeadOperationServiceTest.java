/*
 * Drives the lead operation service end to end against a local lead server started on the port of
 * the configured web-service URL. Each test builds the asset form, fills every field, saves it
 * through the service, and checks the status, the email and the response carried by the result
 * broadcast. A receiver on the local broadcast manager records each result in mResults, and run
 * asserts that exactly one arrives per intent. AsyncTasks run inline, and the main looper is idled
 * after each call so that pending callbacks are delivered before assertions.
 */
package com.cyvivik.feedget.aklead.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.aklead.loaders.LeadFormLoader;
import com.cyvivik.feedget.aklead.models.LeadBooleanField;
import com.cyvivik.feedget.aklead.models.LeadDateField;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadForm;
import com.cyvivik.feedget.aklead.models.LeadListField;
import com.cyvivik.feedget.aklead.models.LeadStringField;
import com.cyvivik.feedget.aklead.receivers.LeadOperationReceiver;
import com.cyvivik.feedget.aklead.utils.LeadPreferencesHelper;
import com.garrino.englishtests.AppRun;
import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import leadserver.LeadServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The lead web-service calls against the lead server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LeadOperationServiceTest {

	/**
	 * Creates the test application; end() in tearDown closes it.
	 */
	private final AppRun mRun = new AppRun();
	private final Application mApp = mRun.app;
	private LeadServerStandIn mServer;
	/**
	 * Each entry is status, email (null for the Facebook graph result) and response, in that
	 * order.
	 */
	private final List<Object[]> mResults = new ArrayList<Object[]>();

	@Before
	public void setUp() throws Exception {
		// AsyncTasks run on the calling thread, so loaders and engine checks finish inside
		// execute.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Taking the port from the string resource makes the service's own requests reach this
		// server.
		mServer = LeadServerStandIn.start(Uri.parse(mApp.getString(R.string.lead_ws_url)).getPort());
		LeadOperationReceiver receiver = new LeadOperationReceiver();
		receiver.setListener(new LeadOperationReceiver.LeadOperationReceiverListener() {
			@Override
			public void onTaskGetUserStateEnd(LeadOperationService.LeadOperationStatus status, String userEmail, LeadOperationResponse response) {
				mResults.add(new Object[] { status, userEmail, response });
			}

			@Override
			public void onTaskSaveUserStateEnd(LeadOperationService.LeadOperationStatus status, String userEmail, LeadOperationResponse response) {
				mResults.add(new Object[] { status, userEmail, response });
			}

			@Override
			public void onTaskRequestFacebookGraphFillFormEnd(LeadOperationService.LeadOperationStatus status, LeadOperationResponse response) {
				mResults.add(new Object[] { status, null, response });
			}
		});
		// Registered before any test call, so no result broadcast is missed.
		LocalBroadcastManager.getInstance(mApp).registerReceiver(receiver, LeadOperationReceiver.getIntentFilter());
	}

	@After
	public void tearDown() {
		// The server stops and the AsyncTask executor resets on every test, so nothing carries
		// over.
		mServer.stop();
		ShadowPausedAsyncTask.reset();
		mRun.end();
	}

	/** The form loader's listener, kept here: the loader holds it only weakly */
	private LeadFormLoader.LeadFormLoaderListener mFormListener;

	/** The form of the assets, as the loader reads it, filled in completely */
	private LeadForm loadFilledForm(String email) {
		// A one-slot array lets the anonymous listener hand the loaded form back out.
		final LeadForm[] loaded = new LeadForm[1];
		mFormListener = new LeadFormLoader.LeadFormLoaderListener() {
			@Override
			public void onFormLoaderEnd(LeadForm form) {
				loaded[0] = form;
			}
		};
		new LeadFormLoader(mApp, null, mFormListener).execute();
		// Idling the main looper delivers onFormLoaderEnd before the form is read.
		shadowOf(Looper.getMainLooper()).idle();
		LeadForm form = loaded[0];
		((LeadStringField) form.getField("firstname")).setUserValue("Ada");
		((LeadStringField) form.getField("lastname")).setUserValue("Lovelace");
		((LeadDateField) form.getField("birthday")).setUserValue(0L);
		LeadListField country = (LeadListField) form.getField("residence-country");
		// Picks the fourth value of the field's list; the first test expects it cached with
		// identifier GB and label United Kingdom.
		country.setUserValue(form.getLists().get(country.getListIdentifier()).getValues().get(3));
		((LeadBooleanField) form.getField("student")).setUserValue(true);
		((LeadStringField) form.getField("email")).setUserValue(email);
		((LeadStringField) form.getField("password")).setUserValue("secret");
		((LeadStringField) form.getField("passwordCheck")).setUserValue("secret");
		return form;
	}

	private Object[] run(Intent intent) {
		// Cleared first, so the size check counts only this intent's results.
		mResults.clear();
		// handleIntent runs the service's work on the test thread; idling the looper then delivers
		// the broadcast to the receiver.
		Robolectric.buildIntentService(LeadOperationService.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mResults.size());
		return mResults.get(0);
	}

	private Object[] save(LeadForm form) {
		Intent intent = new Intent(mApp, LeadOperationService.class).setAction(LeadOperationService.ACTION_SAVE_USER);
		intent.putExtra(LeadOperationService.EXTRA_USER_FORM, form);
		return run(intent);
	}

	private Object[] getState(String email) {
		Intent intent = new Intent(mApp, LeadOperationService.class).setAction(LeadOperationService.ACTION_GET_USER_STATE);
		intent.putExtra(LeadOperationService.EXTRA_USER_EMAIL, email);
		return run(intent);
	}

	private void activateOnServer(String email) throws Exception {
		// The server's admin endpoint activates the user; anything but HTTP 200 fails the test.
		HttpURLConnection connection = (HttpURLConnection) new URL(mApp.getString(R.string.lead_ws_url) + "admin/activate?email=" + Uri.encode(email)).openConnection();
		connection.setRequestMethod("POST");
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}

	@Test
	public void completeFormIsStoredAndItsFieldsCachedExceptPasswords() {
		Object[] result = save(loadFilledForm("ada@example.com"));
		assertEquals(LeadOperationService.LeadOperationStatus.SUCCES, result[0]);
		assertEquals("ada@example.com", result[1]);

		// the server knows the user, not activated yet
		LeadOperationResponse state = LeadOperationService.requestUserState(mApp, "ada@example.com");
		assertTrue(state.getWsStatus());
		assertFalse(((LeadUser) state.getContent()).isActivated());

		// the lead user is kept for the bonus, the typed values for the next form
		assertEquals("ada@example.com", LeadEngine.getInstance().loadLeadUser(mApp).getEmail());
		assertEquals("Lovelace", LeadPreferencesHelper.getLeadKeyValue(mApp, "lastname"));
		assertEquals("GB", LeadPreferencesHelper.getLeadKeyItemIdentifier(mApp, "residence-country"));
		assertEquals("United Kingdom", LeadPreferencesHelper.getLeadKeyValue(mApp, "residence-country"));
		// Passwords are the only typed values expected to be left out of the preferences cache.
		assertNull(LeadPreferencesHelper.getLeadKeyValue(mApp, "password"));
		assertNull(LeadPreferencesHelper.getLeadKeyValue(mApp, "passwordCheck"));
	}

	@Test
	public void stateOfActivatedAndUnknownEmails() throws Exception {
		save(loadFilledForm("ada@example.com"));
		activateOnServer("ada@example.com");

		Object[] known = getState("ada@example.com");
		assertEquals(LeadOperationService.LeadOperationStatus.SUCCES, known[0]);
		assertTrue(((LeadUser) ((LeadOperationResponse) known[2]).getContent()).isActivated());

		Object[] unknown = getState("nobody@example.com");
		// An email the server does not know gives WS_ERROR, and the returned user is marked to be
		// revoked.
		assertEquals(LeadOperationService.LeadOperationStatus.WS_ERROR, unknown[0]);
		assertTrue(((LeadUser) ((LeadOperationResponse) unknown[2]).getContent()).needRevoke());
	}

	@Test
	public void activatedLeadGivesTheBonusOnce() throws Exception {
		save(loadFilledForm("ada@example.com"));
		final List<String> calls = new ArrayList<String>();
		LeadEngine.LeadUserBonusListener listener = new LeadEngine.LeadUserBonusListener() {
			public void onLeadUserBonusNoUserCreated() { calls.add("none"); }
			public void onLeadUserBonusGivenSuccess(LeadUser user) { calls.add("given"); }
			public void onLeadUserBonusGivenFailed(LeadUser user) { calls.add("failed"); }
			public void onLeadUserBonusUpToDate(LeadUser user) { calls.add("upToDate"); }
			public void onLeadUserBonusGetNewUserStateFailed(LeadUser currentUser) { calls.add("stateFailed"); }
		};

		GenericAKAppProductEngine products = (GenericAKAppProductEngine) ((GenericAKApplication) mApp).getAppProductEngine();

		// not activated yet: nothing given
		LeadEngine.getInstance().checkIfUserLeadBonusShoulBeGivenAsync(mApp, new WeakReference<>(listener));
		shadowOf(Looper.getMainLooper()).idle();
		// Before activation the count stays at its starting 5 units.
		assertEquals(5, products.getCurrentConsomableUnits());

		activateOnServer("ada@example.com");
		LeadEngine.getInstance().checkIfUserLeadBonusShoulBeGivenAsync(mApp, new WeakReference<>(listener));
		shadowOf(Looper.getMainLooper()).idle();
		LeadEngine.getInstance().checkIfUserLeadBonusShoulBeGivenAsync(mApp, new WeakReference<>(listener));
		shadowOf(Looper.getMainLooper()).idle();

		// Two checks after activation raise the count from 5 to 10, so the bonus of 5 units is
		// given a single time.
		assertEquals(10, products.getCurrentConsomableUnits());
		// The first check reports up to date, the second gives the bonus, the third finds it
		// already given.
		assertEquals("[upToDate, given, upToDate]", calls.toString());
		assertNotNull(LeadEngine.getInstance().loadLeadUser(mApp));
		assertTrue(LeadEngine.getInstance().loadLeadUser(mApp).isActivated());
	}
}
