/*
 * Opens ETHomeActivity with the preferences the start-up flow leaves behind and drives each
 * navigation drawer section on the shipped content. Before each test, flowDone writes those
 * preferences, push registration is marked current, and the home is shown through the AppRun
 * helper, which also settles the app and is ended after each test. The helpers open drawer
 * entries, find views by the text they show, tap rows and dialog buttons, and settle after each
 * action. Some tests send the quiz-end broadcast or buy and consume products to reach the trophy,
 * token and store states.
 */
package com.garrino.englishtests;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cyvivik.feedget.appproduct.model.AppProductConsumable;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.garrino.englishtests.activities.ETHomeActivity;
import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.model.ContestType;
import com.garrino.genericak.ui.fragments.GAKQuizReviseFragment;
import com.garrino.genericak.ui.fragments.navigationDrawerItems.GAKAboutPagerFragment;
import com.garrino.genericak.ui.fragments.navigationDrawerItems.GAKCourseRulesFragment;
import com.garrino.genericak.ui.fragments.navigationDrawerItems.GAKMonitoringFragment;
import com.garrino.genericak.ui.fragments.navigationDrawerItems.GAKReviseFragment;
import com.garrino.genericak.ui.fragments.navigationDrawerItems.GAKSimulationFragment;
import com.garrino.genericak.ui.fragments.navigationDrawerItems.GAKTokensFragment;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKGeneratedQuizDetailActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizDetailActivity;
import com.garrino.genericak.ui.adapters.MultiItemRowTrophyAdapter;
import com.garrino.genericak.ui.widgets.TrophyView;
import com.garrino.genericak.ui.widgets.UserTokensView;
import com.garrino.genericak.utils.PreferencesHelper;
import com.garrino.genericak.utils.PreferencesUtils;
import com.garrino.genericak.utils.PushGCMUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home as the app opens it once the flow is done (TOEIC chosen and set up, its media there):
 * each drawer section on the shipped content.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSectionsTest {

	/**
	 * A new instance per test, so each test gets its own AppRun.
	 */
	private final AppRun mRun = new AppRun();
	private ETHomeActivity mHome;

	@Before
	public void setUpDoneAndHomeOpen() {
		flowDone(mRun, "TOEIC");
		// the device registered for pushes (PushRegistrationTest): no push server call
		PreferencesHelper.setLastGCMIdRegistred(mRun.app, "registered");
		// Stores the current app version next to the registration id, so the stored registration
		// belongs to this build.
		PreferencesHelper.setAppVersion(mRun.app, PushGCMUtils.getAppVersion(mRun.app));
		mHome = (ETHomeActivity) mRun.show(new Intent(mRun.app, ETHomeActivity.class));
	}

	@After
	public void endRun() {
		mRun.end();
	}

	/** The preferences the flow leaves: every step passed, the contest set up, its media stored. */
	public static void flowDone(AppRun run, String contest) {
		PreferencesUtils.setFirstLaunchDone(run.app);
		PreferencesUtils.setAuthenticationStepPassed(run.app, true);
		PreferencesUtils.setCurrentContestType(run.app, new ContestType(contest, 0));
		PreferencesUtils.setContestDate(run.app, 2030, 0, 15);
		// Zero-based score index 1, the second target step.
		PreferencesUtils.setContestTypeScore(run.app, 1);
		PreferencesUtils.setUserName(run.app, "Ann");
		PreferencesUtils.setContestMediaLocalVersion(run.app, 1);
	}

	/**
	 * performIdentifierAction returns true only when the item exists and is handled. settle lets
	 * the fragment transaction run, so the returned fragment is the one the entry put in the
	 * container.
	 */
	private Fragment open(int drawerItemId) {
		NavigationView drawer = (NavigationView) mHome.findViewById(R.id.navigation_view);
		assertTrue(drawer.getMenu().performIdentifierAction(drawerItemId, 0));
		mRun.settle();
		return mHome.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	private void assertShows(String text) {
		// findText returns null when no view in the tree shows the text.
		assertNotNull(text + " not shown", AppRun.findText(mHome.findViewById(R.id.fragmentContainer), text));
	}

	@Test
	public void reviseShowsTheContestCategoriesWithoutTheCourseRules() {
		// Revise is already shown before any drawer action, and choosing it again keeps it.
		assertTrue(mHome.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof GAKReviseFragment);
		assertTrue(open(R.id.navigationDrawerRevise) instanceof GAKReviseFragment);
		assertShows("Grammar");
		assertShows("Vocabulary");
		assertShows("Listening");
		assertNull(AppRun.findText(mHome.findViewById(R.id.fragmentContainer), "Course rules"));
	}

	@Test
	public void premiumUserOpensTheHomeWithoutTheTokensEntry() {
		// The setUp home was built before the purchase, so a new home is shown to read the premium
		// state.
		GenericAKAppProductEngine products = (GenericAKAppProductEngine) ((GenericAKApplication) mRun.app).getAppProductEngine();
		((AppProductNotConsumable) products.productWithName("premiumPack")).purchaseAppProduct(new Bundle(),
				GenericAKApplication.getInstance().getUserEngine().getDefaultUserId(mRun.app));
		assertTrue(products.hasPremiumProduct());

		ETHomeActivity home = (ETHomeActivity) mRun.show(new Intent(mRun.app, ETHomeActivity.class));
		NavigationView drawer = (NavigationView) home.findViewById(R.id.navigation_view);
		assertFalse(drawer.getMenu().findItem(R.id.navigationDrawerTokens).isVisible());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof GAKReviseFragment);
	}

	@Test
	public void simulationShowsTheGeneratedTest() {
		assertTrue(open(R.id.navigationDrawerSimulation) instanceof GAKSimulationFragment);
		assertShows("TOEIC simulation");
	}

	@Test
	public void courseRulesShowTheLessonsOfTheRulesCategory() {
		assertTrue(open(R.id.navigationDrawerCourseRules) instanceof GAKCourseRulesFragment);
		assertShows("The TOEIC format");
		assertShows("How the TOEIC is scored");
	}

	@Test
	public void monitoringShowsItsTabs() {
		assertTrue(open(R.id.navigationDrawerMonitoring) instanceof GAKMonitoringFragment);
		assertShows(mHome.getString(R.string.fragmentMonitoringPagerTitleStats));
		assertShows(mHome.getString(R.string.fragmentMonitoringPagerTitleTrophy));
	}

	@Test
	public void tokensShowTheShopAndAboutItsPage() {
		assertTrue(open(R.id.navigationDrawerTokens) instanceof GAKTokensFragment);
		// the packs of the store (billing stand-in, unpaid), once the products are set up
		ViewAnimator shop = (ViewAnimator) mHome.findViewById(R.id.fragmentContainer).findViewById(R.id.in_app_animator);
		// Child 1 of the animator is the one holding the pack list checked next.
		assertEquals(1, shop.getDisplayedChild());
		assertTrue(((ListView) shop.findViewById(R.id.listview)).getAdapter().getCount() > 0);
		assertTrue(open(R.id.navigationDrawerAbout) instanceof GAKAboutPagerFragment);
		// About then replaces the tokens page, and the container stays visible.
		assertEquals(View.VISIBLE, mHome.findViewById(R.id.fragmentContainer).getVisibility());
	}

	@Test
	public void homeOpenedOnTheTokensEntryStillShowsItOnceRecreated() {
		// as the quiz screen's store button opens it, then turned (built again on its saved state)
		Intent store = new Intent(mRun.app, ETHomeActivity.class).putExtra(GAKHomeActivity.EXTRA_DRAWER_ENTRY_ID, R.id.navigationDrawerTokens);
		// setup() takes the activity through create, start and resume with the drawer extra.
		// recreate destroys it and rebuilds it from its saved state; both the fragment and the
		// checked drawer item must survive.
		ActivityController<ETHomeActivity> controller = Robolectric.buildActivity(ETHomeActivity.class, store).setup();
		mRun.settle();
		controller.recreate();
		mRun.settle();
		ETHomeActivity home = controller.get();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof GAKTokensFragment);
		NavigationView drawer = (NavigationView) home.findViewById(R.id.navigation_view);
		assertTrue(drawer.getMenu().findItem(R.id.navigationDrawerTokens).isChecked());
	}

	@Test
	public void trophyListShowsAnEarnedTrophyAsAchieved() {
		endAFirstQuiz();

		openTrophies();
		ListView trophies = (ListView) mHome.findViewById(R.id.fragmentContainer).findViewById(R.id.listview);
		// The list carries header views, so its adapter is a wrapper; the trophy adapter
		// underneath holds the achieved flags.
		MultiItemRowTrophyAdapter adapter = (MultiItemRowTrophyAdapter) ((HeaderViewListAdapter) trophies.getAdapter()).getWrappedAdapter();
		View suit = trophyView(trophies, "The Suit");
		View teaPot = trophyView(trophies, "Tea Pot");
		// Each TrophyView's tag is the Integer the adapter reads achievement by: 1 for the trophy
		// just earned, 0 for one not earned.
		assertEquals(1, adapter.getItemIsAchieved((Integer) suit.getTag()));
		assertEquals(0, adapter.getItemIsAchieved((Integer) teaPot.getTag()));
	}

	@Test
	public void earnedTrophySharedBeforeItsDetailLoadedSharesNothing() {
		endAFirstQuiz();
		// the new trophy's detail it brings up closed
		clickInDialog(mHome.getString(android.R.string.ok));
		ViewPager tabs = openTrophies();

		// its detail shown, and its share tapped while the trophy is still loading
		tap(AppRun.findText(tabs, "The Suit"));
		// Runs the detail's transaction without settling, so the trophy data has not loaded when
		// share is pressed; no activity may start.
		mHome.getSupportFragmentManager().executePendingTransactions();
		clickInDialog(mHome.getString(R.string.text_btn_share));
		assertNull(shadowOf(mHome).getNextStartedActivity());
	}

	/** The quiz screen's end event of a first quiz finished (rule 2: "The Suit" earned). */
	private void endAFirstQuiz() {
		// Built by hand with the same action and extra keys the quiz screen uses: quiz 1 of
		// category 1, not generated, mark 1 out of 2. It is sent as a global broadcast.
		Intent end = new Intent("com.garrino.englishtests.ACTION_QUIZ_END");
		end.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", 1);
		end.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK", 1f);
		end.putExtra("com.garrino.genericak.EXTRA_QUIZ_MAX_MARK", 2f);
		end.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", System.currentTimeMillis());
		end.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", false);
		end.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", 1);
		mRun.app.sendBroadcast(end);
		// Lets the app handle the broadcast before the trophies are read.
		mRun.settle();
	}

	/** Monitoring opened on its trophies tab. */
	private ViewPager openTrophies() {
		assertTrue(open(R.id.navigationDrawerMonitoring) instanceof GAKMonitoringFragment);
		ViewPager tabs = (ViewPager) mHome.findViewById(R.id.fragmentContainer).findViewById(R.id.pager);
		// Page 1 of the monitoring pager is the trophies tab.
		tabs.setCurrentItem(1);
		mRun.settle();
		return tabs;
	}

	private static View trophyView(View list, String name) {
		View view = AppRun.findText(list, name);
		assertNotNull(name + " not shown", view);
		// Climbs from the view showing the name up to the enclosing TrophyView, whose tag the
		// adapter uses.
		while (!(view instanceof TrophyView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	@Test
	public void miniSeriesCostsOneTokenAndWithoutTokensOffersToBuy() {
		GenericAKAppProductEngine products = (GenericAKAppProductEngine) ((GenericAKApplication) mRun.app).getAppProductEngine();
		int tokens = products.getCurrentConsomableUnits();
		// A fresh user has five tokens, and the toolbar's token view shows "5".
		assertEquals(5, tokens);
		assertTrue(AppRun.findText(mHome.getToolbar(), "5") instanceof UserTokensView);
		assertTrue(open(R.id.navigationDrawerRevise) instanceof GAKReviseFragment);
		ViewPager tabs = (ViewPager) mHome.findViewById(R.id.fragmentContainer).findViewById(R.id.pager);
		tabs.setCurrentItem(1);
		mRun.settle();

		// Page 1 of the Revise pager lists the mini series.
		clickRow(AppRun.findText(tabs, "Mini series 1"));
		clickInDialog(mHome.getString(R.string.action_btn_title_access_quiz_1_token));
		assertEquals(tokens - 1, products.getCurrentConsomableUnits());
		Intent quiz = shadowOf(mHome).getNextStartedActivity();
		assertEquals(GenericAKGeneratedQuizDetailActivity.class.getName(), mRun.activityName(quiz));
		// The toolbar count is refreshed only when the home comes back, so the lifecycle is
		// replayed before "4" is checked.
		backOnTheHome();
		assertTrue(AppRun.findText(mHome.getToolbar(), "4") instanceof UserTokensView);

		// no token left: the store is offered instead
		((AppProductConsumable) products.productWithName("keyPack")).consumeUnits(tokens - 1, mRun.app,
				GenericAKApplication.getInstance().getUserEngine().getDefaultUserId(mRun.app));
		clickRow(AppRun.findText(tabs, "Mini series 2"));
		assertNotNull(AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mHome.getString(R.string.interaction_closed_title)));
		clickInDialog(mHome.getString(R.string.action_btn_title_buy_tokens));
		// Choosing to buy spends nothing; it starts the home again on its tokens entry.
		assertEquals(0, products.getCurrentConsomableUnits());
		Intent store = shadowOf(mHome).getNextStartedActivity();
		assertEquals(R.id.navigationDrawerTokens, store.getIntExtra(GAKHomeActivity.EXTRA_DRAWER_ENTRY_ID, 0));
	}

	/** The screen the home started is closed: the home stops and is shown again. */
	private void backOnTheHome() {
		// Replays the calls the system makes when a screen started from the home closes, in order:
		// pause, stop, restart, start, resume.
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		system.callActivityOnPause(mHome);
		system.callActivityOnStop(mHome);
		system.callActivityOnRestart(mHome);
		system.callActivityOnStart(mHome);
		system.callActivityOnResume(mHome);
		mRun.settle();
	}

	private void clickInDialog(String button) {
		// Only the most recently shown dialog is searched.
		View view = AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
		assertNotNull(button + " not offered", view);
		view.performClick();
		mRun.settle();
	}

	private void clickRow(View inRow) {
		tap(inRow);
		mRun.settle();
	}

	/** A tap on the row of the view, before the app has settled on it. */
	private static void tap(View inRow) {
		// Climbs from the view to its first clickable ancestor, the row. It does not settle, so
		// callers can act before the app responds.
		assertNotNull(inRow);
		View row = inRow;
		while (!row.isClickable() && row.getParent() instanceof View) {
			row = (View) row.getParent();
		}
		row.performClick();
	}

	@Test
	public void categoryTappedTwiceShowsItsQuizList() {
		View categories = mHome.findViewById(R.id.fragmentContainer);
		clickRow(AppRun.findText(categories, "Grammar"));
		clickRow(AppRun.findText(categories, "Grammar"));
		Fragment shown = mHome.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		assertTrue(shown instanceof GAKQuizReviseFragment);
		// "Grammar basics" is a quiz of that category, so the list shown is the category's own.
		assertNotNull(AppRun.findText(shown.getView(), "Grammar basics"));
	}

	@Test
	public void miniSeriesTappedAgainAfterItsAccessAnswerCameWhileTheHomeWasStoppedIsOffered() {
		ViewPager tabs = (ViewPager) mHome.findViewById(R.id.fragmentContainer).findViewById(R.id.pager);
		tabs.setCurrentItem(1);
		mRun.settle();
		// tapped, and the home stopped before the access service answered: its answer unheard
		tap(AppRun.findText(tabs, "Mini series 1"));
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		system.callActivityOnPause(mHome);
		system.callActivityOnStop(mHome);
		mRun.settle();
		system.callActivityOnRestart(mHome);
		system.callActivityOnStart(mHome);
		system.callActivityOnResume(mHome);
		mRun.settle();
		assertNull(ShadowDialog.getLatestDialog());

		// tapped again: asked again, the token offer shown and the series opened
		clickRow(AppRun.findText(tabs, "Mini series 1"));
		// The second tap must start a new request rather than be ignored as still in progress.
		assertNotNull("the second tap was dropped", ShadowDialog.getLatestDialog());
		clickInDialog(mHome.getString(R.string.action_btn_title_access_quiz_1_token));
		assertEquals(GenericAKGeneratedQuizDetailActivity.class.getName(), mRun.activityName(shadowOf(mHome).getNextStartedActivity()));
	}

	@Test
	public void ratingBannerShowsInTheHomeAtItsThirdStart() {
		// No banner at the first start; the two further shows make the third start, where it must
		// appear.
		assertNull(mHome.findViewById(com.cyvivik.feedget.rating.R.id.message_txt));
		mRun.show(new Intent(mRun.app, ETHomeActivity.class));
		ETHomeActivity third = (ETHomeActivity) mRun.show(new Intent(mRun.app, ETHomeActivity.class));
		// the banner of the rating prompt, above the sections
		assertNotNull(AppRun.findText(third.findViewById(R.id.activity), third.getString(com.cyvivik.feedget.rating.R.string.diolog_rate_message)));
	}

	@Test
	public void trainingQuizPlayedToTheEndShowsItsMarkAndEstimateAndIsInTheStats() {
		assertTrue(open(R.id.navigationDrawerRevise) instanceof GAKReviseFragment);
		clickRow(AppRun.findText(mHome.findViewById(R.id.fragmentContainer), "Grammar"));
		clickRow(AppRun.findText(mHome.findViewById(R.id.fragmentContainer), "Grammar basics"));
		// The intent the row started is shown as a real activity so it can be played.
		Activity quiz = mRun.show(shadowOf(mHome).getNextStartedActivity());
		assertEquals(GenericAKQuizDetailActivity.class, quiz.getClass());

		// the first question answered right (a tap on the answer's text), the second validated
		// unanswered, then the end page
		clickRow(AppRun.findText(quiz.findViewById(android.R.id.content), "She works in an office."));
		View button = quiz.findViewById(R.id.quizbutton);
		// Each press is settled so the next press acts on the page the previous one produced.
		for (int click = 0; click < 4; click++) {
			button.performClick();
			mRun.settle();
		}
		View end = quiz.findViewById(R.id.quiz_end_animator);
		// One right answer out of two gives 1 of 2, which is 50 %; against the second target step
		// (40 %) that counts as a success and the estimate is B2.
		assertEquals(quiz.getString(R.string.text_tv_rate, 1, 2), ((TextView) end.findViewById(R.id.rate)).getText().toString());
		assertEquals(quiz.getString(R.string.text_tv_estimate, "TOEIC", "B2 (upper intermediate)"), ((TextView) end.findViewById(R.id.estimate_tv)).getText().toString());
		assertEquals(quiz.getString(R.string.text_tv_rate_title_success), ((TextView) end.findViewById(R.id.rate_title)).getText().toString());

		// the finished attempt is what the quiz list and the statistics read
		Cursor attempt = mRun.app.getContentResolver().query(LearningContract.QuizTable.buildQuizListUriWithCategoryId(1),
				new String[]{"quiz.id AS _id", "user_quiz.user_quiz_id", "user_quiz.end_time"}, null, null, "category_quiz.position ASC");
		assertTrue(attempt.moveToFirst());
		assertEquals(1, attempt.getInt(0));
		assertTrue(attempt.getLong(2) > 0);
		attempt.close();

		// Monitoring, My stats: the score chart has data (its empty picture hidden), Grammar has its bar
		assertTrue(open(R.id.navigationDrawerMonitoring) instanceof GAKMonitoringFragment);
		View stats = mHome.findViewById(R.id.fragmentContainer);
		// The empty-chart picture is hidden once one attempt exists.
		assertEquals(View.INVISIBLE, stats.findViewById(R.id.emptyChart).getVisibility());
		assertNotNull(AppRun.findText(stats.findViewById(R.id.thematics_list), "Grammar"));
	}
}
