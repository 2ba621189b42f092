/*
 * Opens the authentication activity on the sign-up screen, fills and sends the form, then runs the
 * service the form started by hand, so the request reaches a lead server started on the port of
 * the app's lead URL. AsyncTasks run inline and the main looper is idled after each step, so every
 * assertion sees the finished state. The outcome is read from the ViewAnimator under
 * content_animator: child 0 is the form, child 1 shows while the request is pending and child 2 is
 * the success page.
 */
package com.garrino.genericak.authentication;

import static com.cyvivik.feedget.aklead.LeadTestViews.find;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.aklead.services.LeadOperationService;
import com.cyvivik.feedget.aklead.ui.dialogs.DatePickerDialogFragment;
import com.garrino.englishtests.AppRun;
import com.garrino.genericak.R;

import leadserver.LeadServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Signing up in the authentication screens' form, with the lead server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeFragmentTest {

	private final AppRun mRun = new AppRun();
	private final Application mApp = mRun.app;
	private LeadServerStandIn mServer;
	/**
	 * Replaced by openSubscribe and by the stopped-screen test; fillAndSend and the asserts read
	 * the current value.
	 */
	private GAKAuthenticationActivity mActivity;
	private View mRoot;

	@Before
	public void setUp() throws Exception {
		// AsyncTasks execute on the calling thread, so any work they start has finished when the
		// call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Listens on the port of lead_ws_url, so the app's own requests reach it without changes.
		mServer = LeadServerStandIn.start(Uri.parse(mApp.getString(R.string.lead_ws_url)).getPort());
		openSubscribe();
	}

	/** The authentication screen as the app's dialog opens it, on the sign-up form */
	private void openSubscribe() {
		mActivity = (GAKAuthenticationActivity) mRun.show(new Intent(mApp, GAKAuthenticationActivity.class)
				.putExtra(GAKAuthenticationActivity.EXTRA_DISPLAY_SCREEN_NAME, SubscribeFragment.class.getCanonicalName()));
		mRoot = mActivity.findViewById(R.id.content_animator);
	}

	@After
	public void tearDown() {
		// Stops the server started in setUp before restoring AsyncTask's executor and ending the
		// run.
		mServer.stop();
		ShadowPausedAsyncTask.reset();
		mRun.end();
	}

	/**
	 * Fills each text field by its visible label, then picks a birth date and a country and
	 * presses validate; it leaves the started service unrun.
	 */
	private void fillAndSend(String email) {
		String[][] entries = { { "First name", "Ada" }, { "Last name", "Lovelace" }, { "E-mail", email }, { "Password", "secret" },
				{ "Password again", "secret" } };
		for (String[] entry : entries) {
			find(mRoot, EditText.class, entry[0]).setText(entry[1]);
		}
		mRoot.findViewById(R.id.field_date).performClick();
		// The date field opens the picker fragment only once the main looper runs, so it can be
		// found by tag afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialogFragment picker = (DatePickerDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(DatePickerDialogFragment.TAG);
		picker.onDateSet(null, 1990, 6, 14);
		picker.dismiss();
		Spinner country = (Spinner) mRoot.findViewById(R.id.field_list);
		// The touch comes before setSelection, so the spinner has received a user touch when the
		// country is selected.
		country.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		country.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();

		find(mRoot, Button.class, mApp.getString(R.string.lead_validate)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next service intent the app started and runs LeadOperationService on it
	 * synchronously, failing if none was started; each call consumes one intent.
	 */
	private void runStartedService() {
		Intent sent = shadowOf(mApp).getNextStartedService();
		assertNotNull(sent);
		Robolectric.buildIntentService(LeadOperationService.class, sent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void completeFormIsSentAndTheUserStored() {
		fillAndSend("ada@example.com");
		runStartedService();

		assertEquals(2, ((ViewAnimator) mRoot).getDisplayedChild());
		assertTrue(LeadOperationService.requestUserState(mApp, "ada@example.com").getContent() instanceof LeadUser);
		assertTrue(LeadOperationService.requestUserState(mApp, "ada@example.com").getWsStatus());

		// done: back to the screen that opened the sign-up
		mRoot.findViewById(R.id.validate_subscribe_button).performClick();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void signUpEndingWhileTheScreenIsStoppedIsShownWhenTheUserComesBack() {
		// Built with its own controller instead of mRun.show so the test can pause, stop and
		// restart it; it replaces the screen opened in setUp.
		ActivityController<GAKAuthenticationActivity> screen = Robolectric.buildActivity(GAKAuthenticationActivity.class, new Intent(mApp, GAKAuthenticationActivity.class)
				.putExtra(GAKAuthenticationActivity.EXTRA_DISPLAY_SCREEN_NAME, SubscribeFragment.class.getCanonicalName())).setup();
		mRun.settle();
		mActivity = screen.get();
		mRoot = mActivity.findViewById(R.id.content_animator);
		fillAndSend("ada@example.com");
		assertEquals(1, ((ViewAnimator) mRoot).getDisplayedChild());

		// the user leaves the screen while the sign-up runs, and comes back once it has ended
		screen.pause().stop();
		runStartedService();
		screen.restart().resume();

		assertTrue(LeadOperationService.requestUserState(mApp, "ada@example.com").getWsStatus());
		assertEquals("the success page", 2, ((ViewAnimator) mRoot).getDisplayedChild());
	}

	@Test
	public void knownEmailIsRefusedWithItsMessage() {
		fillAndSend("ada@example.com");
		runStartedService();
		// A fresh screen for the second try; the first run stored the user, so the same e-mail
		// must now be refused.
		openSubscribe();

		fillAndSend("ada@example.com");
		runStartedService();

		assertEquals(0, ((ViewAnimator) mRoot).getDisplayedChild());
		assertFalse(mActivity.isFinishing());
		assertNotNull(find(mActivity.getWindow().getDecorView(), TextView.class, mApp.getString(R.string.error_subscribe_user_already_exist)));
	}

	@Test
	public void wrongEmailIsRefusedWithItsMessageAndNothingSent() {
		fillAndSend("ada@example");

		// No service intent was started, so the e-mail is checked before any request leaves the
		// form.
		assertNull(shadowOf(mApp).getNextStartedService());
		assertEquals(0, ((ViewAnimator) mRoot).getDisplayedChild());
		assertNotNull(find(mActivity.getWindow().getDecorView(), TextView.class, mApp.getString(R.string.error_mail_invalid)));
	}
}
