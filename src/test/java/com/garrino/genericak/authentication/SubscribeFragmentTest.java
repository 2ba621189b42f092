package com.garrino.genericak.authentication;

import static com.cyvivik.feedget.aklead.LeadTestViews.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cyvivik.feedget.aklead.LeadTestApplication;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.aklead.services.LeadOperationService;
import com.cyvivik.feedget.aklead.ui.dialogs.DatePickerDialogFragment;
import com.garrino.genericak.R;

import java.util.ArrayList;
import java.util.List;

import leadserver.LeadServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Signing up in the authentication screens' form, with the lead server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LeadTestApplication.class)
public class SubscribeFragmentTest {

	/** Holds the fragment as the authentication screens do */
	public static class HostActivity extends AppCompatActivity implements SubscribeFragment.SubscribeFragmentContract {
		final List<Boolean> mFinished = new ArrayList<Boolean>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(com.cyvivik.feedget.aklead.R.style.AKLeadTheme);
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			container.setId(android.R.id.custom);
			setContentView(container);
			getSupportFragmentManager().beginTransaction().add(android.R.id.custom, SubscribeFragment.newInstance()).commit();
		}

		@Override
		public void onSubscribeFinished(boolean isSuccess) {
			mFinished.add(isSuccess);
		}
	}

	private Application mApp;
	private LeadServerStandIn mServer;
	private HostActivity mActivity;
	private View mRoot;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mServer = LeadServerStandIn.start(Uri.parse(mApp.getString(R.string.lead_ws_url)).getPort());
		mActivity = Robolectric.buildActivity(HostActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		mRoot = mActivity.findViewById(R.id.content_animator);
	}

	@After
	public void tearDown() {
		mServer.stop();
		ShadowPausedAsyncTask.reset();
	}

	private void fillAndSend(String email) {
		String[][] entries = { { "First name", "Ada" }, { "Last name", "Lovelace" }, { "E-mail", email }, { "Password", "secret" },
				{ "Password again", "secret" } };
		for (String[] entry : entries) {
			find(mRoot, EditText.class, entry[0]).setText(entry[1]);
		}
		mRoot.findViewById(R.id.field_date).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialogFragment picker = (DatePickerDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(DatePickerDialogFragment.TAG);
		picker.onDateSet(null, 1990, 6, 14);
		picker.dismiss();
		Spinner country = (Spinner) mRoot.findViewById(R.id.field_list);
		country.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		country.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();

		find(mRoot, Button.class, mApp.getString(R.string.lead_validate)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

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
	}

	@Test
	public void knownEmailIsRefusedWithItsMessage() {
		fillAndSend("ada@example.com");
		runStartedService();
		mActivity = Robolectric.buildActivity(HostActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		mRoot = mActivity.findViewById(R.id.content_animator);

		fillAndSend("ada@example.com");
		runStartedService();

		assertEquals(0, ((ViewAnimator) mRoot).getDisplayedChild());
		assertEquals("[false]", mActivity.mFinished.toString());
		assertNotNull(find(mActivity.getWindow().getDecorView(), TextView.class, mApp.getString(R.string.error_subscribe_user_already_exist)));
	}

	@Test
	public void wrongEmailIsRefusedWithItsMessageAndNothingSent() {
		fillAndSend("ada@example");

		assertNull(shadowOf(mApp).getNextStartedService());
		assertEquals(0, ((ViewAnimator) mRoot).getDisplayedChild());
		assertNotNull(find(mActivity.getWindow().getDecorView(), TextView.class, mApp.getString(R.string.error_mail_invalid)));
	}
}
