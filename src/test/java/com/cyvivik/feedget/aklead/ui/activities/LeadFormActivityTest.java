/*
 * Drives the lead form screen under Robolectric against a LeadServerStandIn started on the port of
 * the app's lead URL. setUp runs async tasks inline, starts the server and shows the screen the
 * lead engine names, and tearDown undoes all three. The tests fill the fields, pick a birthday and
 * a country, and press send or the social login button. They then check which service intent was
 * started, which page the lead animator shows and what user state the lead operation service
 * reports. As the assertions read them, page 0 shows while a save runs, page 1 is the form and
 * page 2 is the result.
 */
package com.cyvivik.feedget.aklead.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewAnimator;

import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.aklead.services.LeadOperationService;
import com.cyvivik.feedget.aklead.ui.dialogs.DatePickerDialogFragment;
import com.garrino.englishtests.AppRun;

import leadserver.LeadServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.cyvivik.feedget.aklead.LeadTestViews.find;

/** Filling and sending the lead form screen, with the lead server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LeadFormActivityTest {

	private final AppRun mRun = new AppRun();
	private final Application mApp = mRun.app;
	private LeadServerStandIn mServer;
	private LeadFormActivity mActivity;
	private View mRoot;

	@Before
	public void setUp() throws Exception {
		// Every paused AsyncTask now runs on the calling thread, so background work ends inside
		// the call that queues it and the looper idles below see its results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The port is parsed from the lead_ws_url string, so the app's own requests reach this
		// server without changing the URL.
		mServer = LeadServerStandIn.start(Uri.parse(mApp.getString(R.string.lead_ws_url)).getPort());
		// the form screen the app's lead engine names
		mActivity = (LeadFormActivity) mRun.show(new Intent(mApp, LeadEngine.getInstance().getLeadFormActivityClass()));
		// mRoot is the ViewAnimator whose displayed child the tests read; find searches its whole
		// tree by hint or label.
		mRoot = mActivity.findViewById(R.id.lead_animator);
	}

	@After
	public void tearDown() {
		// Each test starts its own server, so each one is stopped here, and the executor override
		// is reset so it does not carry into other tests.
		mServer.stop();
		ShadowPausedAsyncTask.reset();
		mRun.end();
	}

	/**
	 * The hint doubles as the failure message, so a missing field is reported by name before
	 * setText could throw.
	 */
	private void type(String hint, String text) {
		EditText field = find(mRoot, EditText.class, hint);
		assertNotNull(hint, field);
		field.setText(text);
	}

	/** Everything the form asks, but what is skipped */
	private void fillForm(String email, String skippedHint) {
		// A null skippedHint fills every field; passing a hint leaves exactly that field empty for
		// the refusal test.
		for (String[] entry : new String[][] { { "First name", "Ada" }, { "Last name", "Lovelace" }, { "E-mail", email },
				{ "Password", "secret" }, { "Password again", "secret" } }) {
			if (!entry[0].equals(skippedHint)) {
				type(entry[0], entry[1]);
			}
		}

		// the birthday through its date picker
		mRoot.findViewById(R.id.field_date).performClick();
		// The idle commits the dialog fragment the click shows; without it findFragmentByTag
		// returns null and the cast below fails.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment picker = mActivity.getSupportFragmentManager().findFragmentByTag(DatePickerDialogFragment.TAG);
		((DatePickerDialogFragment) picker).onDateSet(null, 1990, 6, 14);
		((DatePickerDialogFragment) picker).dismiss();

		// the country: a tap swaps the placeholder for the countries, then one is chosen
		Spinner country = (Spinner) mRoot.findViewById(R.id.field_list);
		// The touch must come before setSelection, because position 3 only exists once the
		// placeholder adapter has been swapped.
		country.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		country.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickSend() {
		// The send button is found by its lead_validate label, not by id.
		find(mRoot, Button.class, mApp.getString(R.string.lead_validate)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void completeFormIsSentAndTheUserStored() {
		fillForm("ada@example.com", null);
		clickSend();

		// the screen asked the service the manifest declares
		Intent sent = shadowOf(mApp).getNextStartedService();
		// Sending only starts a service, and resolveService proves the captured intent targets a
		// service declared in the manifest.
		assertNotNull(sent);
		assertNotNull(mApp.getPackageManager().resolveService(sent, 0));
		// The screen still shows page 0 because the service has not run yet.
		assertEquals(0, ((ViewAnimator) mRoot).getDisplayedChild());

		// Robolectric does not run started services, so the captured intent is handled
		// synchronously here and the idle delivers its result to the screen.
		Robolectric.buildIntentService(LeadOperationService.class, sent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, ((ViewAnimator) mRoot).getDisplayedChild());
		LeadOperationResponse state = LeadOperationService.requestUserState(mApp, "ada@example.com");
		assertTrue(state.getWsStatus());
		// A user who has just signed up is stored but not yet activated.
		assertFalse(((LeadUser) state.getContent()).isActivated());
	}

	@Test
	public void saveEndingWhileTheScreenIsStoppedIsShownWhenTheUserComesBack() {
		// This activity is built by hand so the test can drive its pause, stop and restart, which
		// the one from setUp does not allow.
		Class<? extends Activity> form = LeadEngine.getInstance().getLeadFormActivityClass().asSubclass(Activity.class);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(form, new Intent(mApp, form)).setup();
		mRun.settle();
		mActivity = (LeadFormActivity) screen.get();
		mRoot = mActivity.findViewById(R.id.lead_animator);
		fillForm("ada@example.com", null);
		clickSend();
		assertEquals(0, ((ViewAnimator) mRoot).getDisplayedChild());

		// the user leaves the screen while the save runs, and comes back once it has ended
		screen.pause().stop();
		mRun.settle();
		screen.restart().resume();

		assertTrue(LeadOperationService.requestUserState(mApp, "ada@example.com").getWsStatus());
		// The save ended while the screen was stopped, so the result page must be applied when it
		// restarts and resumes.
		assertEquals("the result page", 2, ((ViewAnimator) mRoot).getDisplayedChild());
	}

	@Test
	public void emptyMandatoryFieldIsRefusedWithItsMessageAndNothingSent() {
		fillForm("ada@example.com", "Last name");
		clickSend();

		assertNull(shadowOf(mApp).getNextStartedService());
		// Only the skipped field carries lead_field_error_string; a filled field has no error and
		// the form page stays shown.
		assertEquals(mApp.getString(R.string.lead_field_error_string), find(mRoot, EditText.class, "Last name").getError().toString());
		assertNull(find(mRoot, EditText.class, "First name").getError());
		assertEquals(1, ((ViewAnimator) mRoot).getDisplayedChild());
	}

	@Test
	public void facebookLoginFailingLeavesTheFormAsTyped() {
		type("First name", "Ada");
		type("E-mail", "ada@example.com");

		// The login button is found by its lead_form_facebook label; no login completes in the
		// test, so this exercises the failing path.
		find(mRoot, Button.class, mApp.getString(R.string.lead_form_facebook)).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// No lead service is started, and the typed values and the form page remain.
		assertNull(shadowOf(mApp).getNextStartedService());
		assertEquals("Ada", find(mRoot, EditText.class, "First name").getText().toString());
		assertEquals("ada@example.com", find(mRoot, EditText.class, "E-mail").getText().toString());
		assertEquals(1, ((ViewAnimator) mRoot).getDisplayedChild());
	}
}
