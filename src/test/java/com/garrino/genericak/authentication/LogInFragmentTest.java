package com.garrino.genericak.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.garrino.englishtests.AppRun;
import com.garrino.englishtests.activities.ETHomeActivity;
import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.model.ContestType;
import com.garrino.genericak.utils.PreferencesHelper;
import com.garrino.genericak.utils.PreferencesUtils;
import com.garrino.genericak.utils.PushGCMUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import leadserver.LeadServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Logging in from the authentication screen with an e-mail the lead server stand-in (on this
 * machine) knows, then the home giving the lead bonus to the app's tokens.
 */
@RunWith(RobolectricTestRunner.class)
public class LogInFragmentTest {

	private final AppRun mRun = new AppRun();
	private LeadServerStandIn mServer;
	private GenericAKAppProductEngine mProducts;

	@Before
	public void setUp() throws Exception {
		// the contest chosen and set up, the device registered for pushes: the home follows the log in
		PreferencesUtils.setFirstLaunchDone(mRun.app);
		PreferencesUtils.setCurrentContestType(mRun.app, new ContestType("TOEIC", 0));
		PreferencesUtils.setContestDate(mRun.app, 2030, 0, 15);
		PreferencesUtils.setContestTypeScore(mRun.app, 1);
		PreferencesUtils.setUserName(mRun.app, "Ann");
		PreferencesUtils.setContestMediaLocalVersion(mRun.app, 1);
		PreferencesHelper.setLastGCMIdRegistred(mRun.app, "registered");
		PreferencesHelper.setAppVersion(mRun.app, PushGCMUtils.getAppVersion(mRun.app));
		// the lead bonus check runs where the test waits for it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mServer = LeadServerStandIn.start(Uri.parse(mRun.app.getString(com.cyvivik.feedget.aklead.R.string.lead_ws_url)).getPort());
		mProducts = (GenericAKAppProductEngine) ((GenericAKApplication) mRun.app).getAppProductEngine();
	}

	@After
	public void tearDown() {
		mServer.stop();
		ShadowPausedAsyncTask.reset();
		mRun.end();
	}

	/** The lead server call of that path, as the sign-up form and the confirmation e-mail make it */
	private void callServer(String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(mRun.app.getString(com.cyvivik.feedget.aklead.R.string.lead_ws_url) + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}

	/** The authentication screen of the flow, its log in form filled with the e-mail and sent */
	private Activity logIn(String email) {
		Activity authentication = mRun.show(new Intent(mRun.app, GAKAuthenticationStartActivity.class));
		authentication.findViewById(R.id.log_in_btn).performClick();
		mRun.settle();
		((EditText) authentication.findViewById(R.id.mail_edit)).setText(email);
		authentication.findViewById(R.id.login_button).performClick();
		mRun.settle();
		return authentication;
	}

	@Test
	public void activatedEmailConnectsTheUserAndGivesTheBonusOnce() throws Exception {
		callServer("users", "{\"email\":\"ada@example.com\",\"password\":\"secret\"}");
		callServer("admin/activate?email=ada%40example.com", "");
		assertEquals(5, mProducts.getCurrentConsomableUnits());

		Activity authentication = logIn("ada@example.com");
		assertTrue(GenericAKApplication.getInstance().getUserEngine().getUserConnected(mRun.app));
		assertNotNull(AppRun.findText(authentication.getWindow().getDecorView(), mRun.app.getString(R.string.log_in_success, "ada@example.com")));

		// the welcome shown, the home opens and gives the bonus
		mRun.wait(Duration.ofSeconds(10));
		Activity home = mRun.next(authentication);
		assertTrue(home instanceof ETHomeActivity);
		assertTrue(PreferencesUtils.isAuthenticationStepPassed(mRun.app));
		assertEquals(10, mProducts.getCurrentConsomableUnits());
		assertNotNull(AppRun.findText(home.getWindow().getDecorView(), mRun.app.getString(R.string.lead_access_lead_key_offer)));

		// the home opened again: nothing more
		mRun.show(new Intent(mRun.app, ETHomeActivity.class));
		assertEquals(10, mProducts.getCurrentConsomableUnits());
	}

	@Test
	public void unknownEmailIsRefused() {
		Activity authentication = logIn("nobody@example.com");

		assertFalse(PreferencesHelper.getIsUserConnected(mRun.app));
		assertNotNull(AppRun.findText(authentication.getWindow().getDecorView(), mRun.app.getString(R.string.error_log_in_no_user)));
		mRun.wait(Duration.ofSeconds(10));
		assertNull(shadowOf(authentication).getNextStartedActivity());
		assertEquals(5, mProducts.getCurrentConsomableUnits());
	}
}
