package com.cyvivik.feedget.appproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;
import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.contentaccess.ContentAccessState;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;
import com.cyvivik.feedget.contentaccess.ContentAccessUserInteraction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Quizzes behind tokens and premium, decided by the content access engine over the app's products.
 * A plain Application hosts it while GenericAKApplication doesn't compile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuizAccessTest {

	private PaidContentFixture app;

	@Before
	public void setUp() {
		app = new PaidContentFixture(RuntimeEnvironment.getApplication());
	}

	@Test
	public void miniQuizWithFiveTokensIsConsumableAndOpeningItLeavesFourForGood() {
		ContentAccessBundleObject mini = PaidContentFixture.quiz(PaidContentFixture.CLASS_ID_MINI, 12);

		ContentAccessStatus status = app.access.getAccessStatus(mini);
		assertEquals(ContentAccessState.AccessStateConsumable, status.getAccesState());
		ContentAccessUserInteraction ask = status.getRule().requiredUserInteractionForAccessToContent(status.getAccesState());
		assertEquals("interaction_consume_title_1_token", ask.getTitle());

		assertTrue(app.access.consumeAndGrantAccess(mini));
		assertEquals(4, app.tokens().getCurrentConsomableunitsCount(PaidContentFixture.USER));
		assertEquals(ContentAccessState.AccessStateOpen, app.access.getAccessStatus(mini).getAccesState());

		// kept: the units in the user-products store, the access in the engine's grants
		PaidContentFixture restarted = new PaidContentFixture(RuntimeEnvironment.getApplication());
		assertEquals(4, restarted.tokens().getCurrentConsomableunitsCount(PaidContentFixture.USER));
		assertEquals(ContentAccessState.AccessStateOpen, restarted.access.getAccessStatus(mini).getAccesState());
		assertEquals(ContentAccessState.AccessStateConsumable,
				restarted.access.getAccessStatus(PaidContentFixture.quiz(PaidContentFixture.CLASS_ID_MINI, 13)).getAccesState());
	}

	@Test
	public void withNoTokensTheQuizIsClosedWithTheBuyInteractionAndNothingIsTaken() {
		assertTrue(app.tokens().consumeUnits(5, app.context, PaidContentFixture.USER));
		assertFalse("consumeUnits checks the balance", app.tokens().consumeUnits(1, app.context, PaidContentFixture.USER));
		ContentAccessBundleObject mini = PaidContentFixture.quiz(PaidContentFixture.CLASS_ID_MINI, 12);

		ContentAccessStatus status = app.access.getAccessStatus(mini);
		assertEquals(ContentAccessState.AccessStateClosed, status.getAccesState());
		ContentAccessUserInteraction ask = status.getRule().requiredUserInteractionForAccessToContent(status.getAccesState());
		assertEquals("interaction_closed_title", ask.getTitle());
		Bundle buy = ask.getActions().get(0);
		assertEquals("action_btn_title_buy_tokens", buy.getString(ContentAccessUserInteraction.EXTRA_INTERACTION_TITLE));
		assertEquals(ContentAccessUserInteraction.ContentAccessUserInterractionAction.UserActionStartActivity,
				ContentAccessUserInteraction.ContentAccessUserInterractionAction.fromInt(buy.getInt(ContentAccessUserInteraction.EXTRA_INTERACTION_ACTION)));

		assertFalse(app.access.consumeAndGrantAccess(mini));
		assertEquals(0, app.tokens().getCurrentConsomableunitsCount(PaidContentFixture.USER));
		assertEquals(ContentAccessState.AccessStateClosed, app.access.getAccessStatus(mini).getAccesState());
	}

	@Test
	public void premiumSetPaidByTheTestOpensMiniAndGeneratedQuizzesWithoutTokens() throws Exception {
		AppProductNotConsumable premium = app.premium();
		JSONObject before = premium.getUserJSONRepresentation();
		assertTrue(premium.purchaseAppProduct("premium_pack", PaidContentFixture.USER));
		assertTrue(AppProductStorageEngine.getInstance(app.context).modifyUserDataOfProduct(premium, before));

		PaidContentFixture restarted = new PaidContentFixture(RuntimeEnvironment.getApplication());
		ContentAccessStatus mini = restarted.access.getAccessStatus(PaidContentFixture.quiz(PaidContentFixture.CLASS_ID_MINI, 12));
		assertEquals(ContentAccessState.AccessStateOpen, mini.getAccesState());
		assertNull(mini.getRule());
		assertEquals(ContentAccessState.AccessStateOpen,
				restarted.access.getAccessStatus(PaidContentFixture.quiz(PaidContentFixture.CLASS_ID_GENERATED, 7)).getAccesState());
		assertEquals(5, restarted.tokens().getCurrentConsomableunitsCount(PaidContentFixture.USER));
		// another user owns nothing
		restarted.access.setUserId(PaidContentFixture.USER + 1);
		assertEquals(ContentAccessState.AccessStateConsumable,
				restarted.access.getAccessStatus(PaidContentFixture.quiz(PaidContentFixture.CLASS_ID_MINI, 12)).getAccesState());
	}

	@Test
	public void generatedQuizCostsThreeTokensAndItsAccessIsGoneAfterRevoke() {
		ContentAccessBundleObject generated = PaidContentFixture.quiz(PaidContentFixture.CLASS_ID_GENERATED, 7);
		assertEquals("interaction_consume_title_3_token", app.access.getAccessStatus(generated).getRule()
				.requiredUserInteractionForAccessToContent(ContentAccessState.AccessStateConsumable).getTitle());
		assertTrue(app.access.consumeAndGrantAccess(generated));
		assertEquals(2, app.tokens().getCurrentConsomableunitsCount(PaidContentFixture.USER));
		assertEquals(ContentAccessState.AccessStateOpen, app.access.getAccessStatus(generated).getAccesState());

		// the played quiz's object is rebuilt from the quiz, without its type
		Bundle played = new Bundle();
		played.putInt(com.cyvivik.feedget.contentaccess.ContentRestrictionBundle.EXTRA_PARAM_ID, 7);
		assertTrue(app.access.revokeAccess(new ContentAccessBundleObject(PaidContentFixture.CLASS_ID_GENERATED, played)));
		assertEquals(ContentAccessState.AccessStateClosed, app.access.getAccessStatus(generated).getAccesState());
	}

	@Test
	public void plainQuizIsOpenAndTheAnswerTravelsInParcels() {
		ContentAccessBundleObject plain = PaidContentFixture.quiz("Quiz", 3);
		assertEquals(ContentAccessState.AccessStateOpen, app.access.getAccessStatus(plain).getAccesState());

		ContentAccessBundleObject mini = PaidContentFixture.quiz(PaidContentFixture.CLASS_ID_MINI, 12);
		ContentAccessBundleObject back = roundTrip(mini, ContentAccessBundleObject.CREATOR);
		assertEquals(mini, back);
		assertEquals(mini.hashCode(), back.hashCode());
		assertFalse(mini.equals(PaidContentFixture.quiz(PaidContentFixture.CLASS_ID_MINI, 13)));

		ContentAccessStatus status = roundTrip(app.access.getAccessStatus(mini), ContentAccessStatus.CREATOR);
		assertEquals(ContentAccessState.AccessStateConsumable, status.getAccesState());
		assertEquals("action_btn_title_access_quiz_1_token", status.getRule().requiredUserInteractionForAccessToContent(ContentAccessState.AccessStateConsumable)
				.getActions().get(0).getString(ContentAccessUserInteraction.EXTRA_INTERACTION_TITLE));
	}

	private static <T extends android.os.Parcelable> T roundTrip(T value, android.os.Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		try {
			value.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return creator.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}
}
