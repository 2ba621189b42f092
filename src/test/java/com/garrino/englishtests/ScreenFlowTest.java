/*
 * Launches the app from the launcher and walks the start-up screens, with native graphics and a
 * fixed phone screen size; AppRun.shoot is called at each step with a numbered name. A media zip
 * server serving src/main/assets/export and a push server run once for the whole class. The tests
 * check the media server's request count and the files written under the app's files directory.
 * The helpers fill the contest set-up form through its date and score dialogs and click list rows.
 */
package com.garrino.englishtests;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.garrino.englishtests.activities.ETHomeActivity;
import com.garrino.englishtests.activities.EnglishTestPostSelectActivity;
import com.garrino.englishtests.ui.widget.InputWithImage;
import com.garrino.genericak.R;
import com.garrino.genericak.authentication.GAKAuthenticationStartActivity;
import com.garrino.genericak.ui.activities.GAKFirstTimeChooserActivity;
import com.garrino.genericak.ui.activities.GAKTutorialActivity;
import com.garrino.genericak.ui.activities.OLDAKSplashscreenActivity;
import com.garrino.genericak.ui.fragments.GAKDownloadWaiterFragment;
import com.garrino.genericak.utils.PreferencesUtils;

import mediaserver.MediaZipServer;
import pushserver.PushServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start from the launcher through the screen flow: splash, tutorial, authentication, contest
 * chooser, contest set-up, media download (from the media stand-in server), home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenFlowTest {

	private static MediaZipServer sMediaServer;
	private static PushServer sPushServer;

	private final AppRun mRun = new AppRun();

	@BeforeClass
	public static void startServers() throws IOException {
		sMediaServer = MediaZipServer.start(MediaZipServer.DEFAULT_PORT, new File("src/main/assets/export"));
		// the home registers the device for pushes
		sPushServer = PushServer.start(PushServer.DEFAULT_PORT, null);
	}

	@AfterClass
	public static void stopServers() {
		sMediaServer.stop();
		sPushServer.stop();
	}

	@After
	public void endRun() {
		mRun.end();
	}

	@Test
	public void firstStartGoesThroughEveryStepToHomeAndSecondStartGoesStraightHome() {
		Activity splash = mRun.startLauncher();
		assertTrue(splash instanceof OLDAKSplashscreenActivity);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.media_loading_progress).getVisibility());
		AppRun.shoot(splash, "1-splash");
		// The splash leaves by itself once its delay passes; the run is advanced three seconds so
		// the next screen starts.
		mRun.wait(Duration.ofSeconds(3));

		Activity tutorial = mRun.next(splash);
		assertTrue(tutorial instanceof GAKTutorialActivity);
		ViewPager pages = (ViewPager) tutorial.findViewById(R.id.tutorialPager);
		assertTrue(pages.getAdapter().getCount() > 0);
		AppRun.shoot(tutorial, "2-tutorial");
		// The end button is used from the last tutorial page.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		mRun.settle();
		tutorial.findViewById(R.id.endButton).performClick();

		Activity authentication = mRun.next(tutorial);
		assertTrue(authentication instanceof GAKAuthenticationStartActivity);
		assertEquals(View.VISIBLE, authentication.findViewById(R.id.log_in_btn).getVisibility());
		AppRun.shoot(authentication, "3-authentication");
		// "Later" skips logging in.
		authentication.findViewById(R.id.later_btn).performClick();

		Activity chooser = mRun.next(authentication);
		assertTrue(chooser instanceof GAKFirstTimeChooserActivity);
		View toeic = AppRun.findText(chooser.findViewById(R.id.contestList), "TOEIC");
		assertNotNull(AppRun.findText(chooser.findViewById(R.id.contestList), "Cambridge"));
		AppRun.shoot(chooser, "4-contest-chooser");
		clickRow(toeic);

		Activity setUp = mRun.next(chooser);
		assertTrue(setUp instanceof EnglishTestPostSelectActivity);
		// Choosing a contest stores it before the set-up screen opens.
		assertEquals("TOEIC", PreferencesUtils.getCurrentContestType(setUp).getName());
		fillForm(setUp, "Ann");
		View fab = setUp.findViewById(R.id.fab);
		// The button appears only once date, score and name are all filled, as the refusal test
		// shows.
		assertEquals(View.VISIBLE, fab.getVisibility());
		AppRun.shoot(setUp, "5-contest-set-up");
		fab.performClick();
		mRun.settle();

		// the set-up screen now waits for the media of the contest, then goes home
		GAKDownloadWaiterFragment waiter = (GAKDownloadWaiterFragment) ((EnglishTestPostSelectActivity) setUp)
				.getSupportFragmentManager().findFragmentByTag(GAKDownloadWaiterFragment.TAG);
		assertNotNull(waiter);
		AppRun.shoot(setUp, "6-media-download");
		// Exactly one request for the contest's media, and its content is unpacked under the files
		// directory, e.g. media/toeic/img/grammar.png.
		assertEquals(1, sMediaServer.requests());
		assertTrue(new File(setUp.getFilesDir(), "media/toeic/img/grammar.png").isFile());
		Activity home = mRun.next(setUp);
		assertTrue(home instanceof ETHomeActivity);
		assertNotNull(((ETHomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
		AppRun.shoot(home, "7-home");

		Activity secondSplash = mRun.startLauncher();
		mRun.wait(Duration.ofSeconds(3));
		assertTrue(mRun.next(secondSplash) instanceof ETHomeActivity);
		// The second start goes straight home, and the count is still 1, so nothing was downloaded
		// again.
		assertEquals(1, sMediaServer.requests());
	}

	@Test
	public void startAgainWithTheSetUpLeftDownloadsTheCategoryMediaAndGoesBackToTheSetUp() {
		Activity splash = mRun.startLauncher();
		mRun.wait(Duration.ofSeconds(3));
		Activity tutorial = mRun.next(splash);
		ViewPager pages = (ViewPager) tutorial.findViewById(R.id.tutorialPager);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		mRun.settle();
		tutorial.findViewById(R.id.endButton).performClick();
		Activity authentication = mRun.next(tutorial);
		authentication.findViewById(R.id.later_btn).performClick();
		Activity chooser = mRun.next(authentication);
		clickRow(AppRun.findText(chooser.findViewById(R.id.contestList), "IELTS"));
		assertTrue(mRun.next(chooser) instanceof EnglishTestPostSelectActivity);

		// the set-up is left unfilled; the next start's splash fetches the category media the contest needs
		assertFalse(new File(chooser.getFilesDir(), "media/ielts/img/grammar.png").exists());
		Activity secondSplash = mRun.startLauncher();
		mRun.wait(Duration.ofSeconds(3));
		assertTrue(mRun.next(secondSplash) instanceof EnglishTestPostSelectActivity);
		assertTrue(new File(secondSplash.getFilesDir(), "media/ielts/img/grammar.png").isFile());
	}

	@Test
	public void setUpRefusesAnEmptyNameAndAMissingDate() {
		// Marks the first steps as done so the chooser can be shown directly.
		PreferencesUtils.setFirstLaunchDone(mRun.app);
		PreferencesUtils.setAuthenticationStepPassed(mRun.app, true);
		Activity chooser = mRun.show(new android.content.Intent(mRun.app, GAKFirstTimeChooserActivity.class));
		clickRow(AppRun.findText(chooser.findViewById(R.id.contestList), "IELTS"));
		EnglishTestPostSelectActivity setUp = (EnglishTestPostSelectActivity) mRun.next(chooser);

		// a name but no date
		TextView name = ((InputWithImage) setUp.findViewById(R.id.name)).getEditText();
		pickScore(setUp);
		name.setText("Ann");
		// IME_ACTION_DONE submits as the keyboard's Done key would. With no date the button stays
		// gone, nothing starts, and the date field still shows its hint, meaning it is empty.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		mRun.settle();
		assertEquals(View.GONE, setUp.findViewById(R.id.fab).getVisibility());
		assertNull(shadowOf(setUp).getNextStartedActivity());
		assertEquals(setUp.getString(com.garrino.englishtests.R.string.contest_config_date),
				((TextInputLayout) setUp.findViewById(R.id.date).findViewById(R.id.inputLayout)).getHint().toString());

		// a date, then the name emptied
		pickDate(setUp);
		// The date is now set but the name is empty. That is refused too: no download waiter is
		// added and the screen stays open.
		name.setText("");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		mRun.settle();
		assertEquals(View.GONE, setUp.findViewById(R.id.fab).getVisibility());
		assertNull(setUp.getSupportFragmentManager().findFragmentByTag(GAKDownloadWaiterFragment.TAG));
		assertFalse(setUp.isFinishing());
	}

	private void fillForm(Activity setUp, String name) {
		pickDate(setUp);
		pickScore(setUp);
		((InputWithImage) setUp.findViewById(R.id.name)).getEditText().setText(name);
		mRun.settle();
	}

	/** Taps the date row and picks a date a month ahead in its dialog. */
	private void pickDate(Activity setUp) {
		setUp.findViewById(R.id.date).performClick();
		mRun.settle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar exam = Calendar.getInstance();
		// A month ahead keeps the date in the future. Calendar.MONTH is zero-based, as updateDate
		// expects.
		exam.add(Calendar.MONTH, 1);
		dialog.updateDate(exam.get(Calendar.YEAR), exam.get(Calendar.MONTH), exam.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mRun.settle();
	}

	/** Taps the target score row and picks the second score of its list. */
	private void pickScore(Activity setUp) {
		setUp.findViewById(R.id.score).performClick();
		mRun.settle();
		ListView scores = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Position 1 and id 1 pick the list's second row; no row view is needed.
		scores.performItemClick(null, 1, 1);
		mRun.settle();
	}

	/** Clicks the list row holding the view. */
	private void clickRow(View inRow) {
		assertNotNull(inRow);
		View row = inRow;
		// Climbs from the view showing the text to its first clickable ancestor, then settles
		// after the click.
		while (!row.isClickable() && row.getParent() instanceof View) {
			row = (View) row.getParent();
		}
		row.performClick();
		mRun.settle();
	}
}
