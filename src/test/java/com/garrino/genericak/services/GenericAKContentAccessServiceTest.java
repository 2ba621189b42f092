/*
 * Checks the app's quiz access rules over its token and premium products. setUp takes the
 * application singleton, has a freshly created GenericAKContentAccessService define its
 * restrictions, and keeps the product engine, access engine and default user id that every test
 * uses. The tests start from a balance of 5 tokens. With those tokens spent, a mini quiz is closed
 * and offers a buy action. The premium product opens mini and generated quizzes while the balance
 * stays at 5. Backdating the offer date lets the daily check add exactly one token over two calls.
 * quiz() builds the object the access engine is asked about.
 */
package com.garrino.genericak.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.cyvivik.feedget.appproduct.model.AppProductConsumable;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;
import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.contentaccess.ContentAccessEngine;
import com.cyvivik.feedget.contentaccess.ContentAccessState;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;
import com.cyvivik.feedget.contentaccess.ContentAccessUserInteraction;
import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.model.GAKQuiz;
import com.garrino.genericak.utils.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's access rules for quizzes over its tokens and premium products, and the daily free token. */
@RunWith(RobolectricTestRunner.class)
public class GenericAKContentAccessServiceTest {

	private GenericAKApplication mApp;
	private GenericAKAppProductEngine mProducts;
	private ContentAccessEngine mAccess;
	private int mUser;

	@Before
	public void setUp() {
		mApp = GenericAKApplication.getInstance();
		// The restrictions must be defined before mAccess is asked for any status. The service is
		// built through Robolectric so that it has a context when this call runs.
		Robolectric.buildService(GenericAKContentAccessService.class).create().get().defineContentAccessRestrictions(null);
		mProducts = (GenericAKAppProductEngine) mApp.getAppProductEngine();
		mAccess = mApp.getContentAccessEngine();
		mUser = mApp.getUserEngine().getDefaultUserId(mApp);
	}

	@Test
	public void withNoTokensAMiniQuizIsClosedWithTheBuyInteraction() {
		AppProductConsumable tokens = (AppProductConsumable) mProducts.productWithName(GenericAKAppProductEngine.JSON_KEY_APP_PRODUCT_NAME);
		// Five units is the whole starting balance, as the 0 asserted below shows.
		tokens.consumeUnits(5, mApp, mUser);
		ContentAccessBundleObject mini = quiz(GAKQuiz.CLASS_ID_MINI, 12);

		ContentAccessStatus status = mAccess.getAccessStatus(mini);
		assertEquals(ContentAccessState.AccessStateClosed, status.getAccesState());
		// The closed state's rule gives the interaction shown to the user. Its first action is the
		// buy button, which starts an activity and is titled by the buy-tokens string key.
		ContentAccessUserInteraction ask = status.getRule().requiredUserInteractionForAccessToContent(status.getAccesState());
		Bundle buy = ask.getActions().get(0);
		assertEquals("action_btn_title_buy_tokens", buy.getString(ContentAccessUserInteraction.EXTRA_INTERACTION_TITLE));
		assertEquals(ContentAccessUserInteraction.ContentAccessUserInterractionAction.UserActionStartActivity.value(),
				buy.getInt(ContentAccessUserInteraction.EXTRA_INTERACTION_ACTION));
		// With no tokens, granting fails and the balance stays at 0 rather than going negative.
		assertFalse(mAccess.consumeAndGrantAccess(mini));
		assertEquals(0, mProducts.getCurrentConsomableUnits());
	}

	@Test
	public void premiumOpensMiniAndGeneratedQuizzesWithoutTokens() {
		// paid, as a store's verified purchase would leave it
		((AppProductNotConsumable) mProducts.productWithName(GenericAKAppProductEngine.JSON_PREMIUM_APP_PRODUCT_NAME)).purchaseAppProduct((Bundle) null, mUser);

		ContentAccessStatus mini = mAccess.getAccessStatus(quiz(GAKQuiz.CLASS_ID_MINI, 12));
		assertEquals(ContentAccessState.AccessStateOpen, mini.getAccesState());
		// An open status carries no rule, so there is no interaction to ask for.
		assertNull(mini.getRule());
		assertEquals(ContentAccessState.AccessStateOpen, mAccess.getAccessStatus(quiz(GAKQuiz.CLASS_ID_GENERATED, 7)).getAccesState());
		// Still the starting 5: opening premium content spent nothing.
		assertEquals(5, mProducts.getCurrentConsomableUnits());
	}

	@Test
	public void theFreeTokenIsGivenOncePerDay() {
		// Moving the stored offer date back one day makes the first check below see a new day.
		// That check renews the date, so the second check adds nothing: 5 + 1 = 6.
		PreferencesHelper.setKeyOfferDate(mApp, PreferencesHelper.getKeyOfferDate(mApp) - AppProductNotConsumable.ONE_DAY_MILLISECOND);

		mProducts.checkAndOfferFreeDailyToken();
		mProducts.checkAndOfferFreeDailyToken();

		assertEquals(6, mProducts.getCurrentConsomableUnits());
	}

	/**
	 * The class id selects which restriction applies, and the id goes under EXTRA_PARAM_ID.
	 */
	private static ContentAccessBundleObject quiz(String classId, int id) {
		Bundle data = new Bundle();
		data.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, id);
		return new ContentAccessBundleObject(classId, data);
	}
}
