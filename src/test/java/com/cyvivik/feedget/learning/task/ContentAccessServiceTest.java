/*
 * Registers a ContentAccessReceiver with the local broadcast manager and passes action intents
 * straight to a GenericAKContentAccessService. A main looper idle then delivers the queued
 * broadcasts to the listener, which records each one in heard as a line of text. The sequence
 * covers init, then the mini quiz's status, its consume and its status afterwards. It continues
 * with consuming and revoking a generated quiz, then reading that quiz's status. The expected list
 * and the product engine's remaining unit count check the whole sequence at once.
 */
package com.cyvivik.feedget.learning.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;
import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.receivers.ContentAccessReceiver;
import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.model.GAKQuiz;
import com.garrino.genericak.services.GenericAKContentAccessService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A quiz screen's requests go to the app's content access service and its answers come back to the
 * screen's receiver: a mini quiz costs one of the new user's 5 tokens, a generated quiz's access is
 * revoked once played.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentAccessServiceTest {

	/**
	 * One string per listener callback, kept in the order the broadcasts arrive.
	 */
	private final List<String> heard = new ArrayList<>();

	@Test
	public void miniQuizIsOpenedForATokenAndAGeneratedQuizsAccessIsRevoked() {
		GenericAKApplication app = GenericAKApplication.getInstance();
		ContentAccessReceiver receiver = new ContentAccessReceiver();
		receiver.setListener(new ContentAccessReceiver.ContentAccessReceiverListener() {
			public void onTaskContentAccessInit() {
				heard.add("init");
			}

			public void onTaskContentAccessStateAndInterractionsEnd(ContentAccessObject contentObject, ContentAccessStatus accessStatus) {
				// Each line joins the access key, the access state and, when a rule exists, the
				// title of the interaction it requires, for example "MiniQuiz_12
				// AccessStateConsumable interaction_consume_title_1_token".
				heard.add(contentObject.getAccessKey() + " " + accessStatus.getAccesState() + (accessStatus.getRule() == null ? ""
						: " " + accessStatus.getRule().requiredUserInteractionForAccessToContent(accessStatus.getAccesState()).getTitle()));
			}

			public void onTaskContentAccessConsumeAndGrantedEnd(ContentAccessObject contentObject, boolean success) {
				heard.add("consumed " + contentObject.getAccessKey() + " " + success);
			}

			public void onTaskContentAccessRevokeEnd(ContentAccessObject contentObject, boolean success) {
				heard.add("revoked " + contentObject.getAccessKey() + " " + success);
			}
		});
		// The receiver is registered before any request is sent, so the init broadcast is heard
		// too.
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, ContentAccessReceiver.getIntentFilter());
		// onHandleIntent is called directly rather than through startService, so the requests run
		// in the order written, on the test thread.
		ContentAccessService service = Robolectric.buildService(GenericAKContentAccessService.class).create().get();
		ContentAccessBundleObject mini = quiz(GAKQuiz.CLASS_ID_MINI, 12);
		ContentAccessBundleObject generated = quiz(com.cyvivik.feedget.learning.model.Quiz.CLASS_ID_GENERATED, 7);

		// The init request carries no content object.
		service.onHandleIntent(new Intent(ContentAccessService.ACTION_INIT_CONTENT_ACCESS));
		send(service, ContentAccessService.ACTION_GET_ACCES_STATUS_AND_USER_INTERRACTIONS, mini);
		send(service, ContentAccessService.ACTION_CONSUME_AND_GRANT_ACCES, mini);
		send(service, ContentAccessService.ACTION_GET_ACCES_STATUS_AND_USER_INTERRACTIONS, mini);
		send(service, ContentAccessService.ACTION_CONSUME_AND_GRANT_ACCES, generated);
		send(service, ContentAccessService.ACTION_REVOKE_ACCES, generated);
		send(service, ContentAccessService.ACTION_GET_ACCES_STATUS_AND_USER_INTERRACTIONS, generated);
		// Broadcasts reach the listener only at this idle, so heard stays empty until this point.
		shadowOf(Looper.getMainLooper()).idle();

		// The mini quiz goes from consumable to open once consumed, and the open state carries no
		// rule title; the generated quiz reads as closed after its revoke.
		assertEquals("[init, MiniQuiz_12 AccessStateConsumable interaction_consume_title_1_token, consumed MiniQuiz_12 true, MiniQuiz_12 AccessStateOpen, "
				+ "consumed GeneratedQuiz_7 true, revoked GeneratedQuiz_7 true, GeneratedQuiz_7 AccessStateClosed interaction_closed_title]", heard.toString());
		// The engine must have 1 consumable unit left after both consumes.
		assertEquals(1, ((GenericAKAppProductEngine) app.getAppProductEngine()).getCurrentConsomableUnits());
	}

	/**
	 * Wraps only the id, under EXTRA_PARAM_ID, with the class id; the expected keys pair them, as
	 * in MiniQuiz_12.
	 */
	private static ContentAccessBundleObject quiz(String classId, int id) {
		Bundle data = new Bundle();
		data.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, id);
		return new ContentAccessBundleObject(classId, data);
	}

	private static void send(ContentAccessService service, String action, ContentAccessObject quiz) {
		service.onHandleIntent(new Intent(action).putExtra(ContentAccessService.EXTRA_CONTENT_OBJECT, quiz));
	}
}
