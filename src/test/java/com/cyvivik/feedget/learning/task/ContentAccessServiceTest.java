package com.cyvivik.feedget.learning.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.feedget.appproduct.PaidContentFixture;
import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.contentaccess.ContentAccessEngine;
import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessState;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;
import com.cyvivik.feedget.learning.receivers.ContentAccessReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The requests of a quiz screen go to the content access service and its answers come back to the
 * screen's receiver. The application here stands for GenericAKApplication (which doesn't compile
 * yet): it hands the service its ContentAccessEngine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContentAccessServiceTest.PaidApp.class)
public class ContentAccessServiceTest {

	public static class PaidApp extends Application {
		PaidContentFixture paid;

		public ContentAccessEngine getContentAccessEngine() {
			return paid.access;
		}
	}

	/** Its restrictions are the fixture's, registered as GenericAKContentAccessService registers them. */
	public static class QuizAccessService extends ContentAccessService {
		@Override
		protected void defineContentAccessRestrictions(Bundle extras) {
		}
	}

	private final List<String> heard = new ArrayList<>();

	@Test
	public void askConsumeAndRevokeComeBackToTheListener() {
		PaidApp app = (PaidApp) RuntimeEnvironment.getApplication();
		app.paid = new PaidContentFixture(app);
		ContentAccessReceiver receiver = new ContentAccessReceiver();
		receiver.setListener(new ContentAccessReceiver.ContentAccessReceiverListener() {
			public void onTaskContentAccessInit() {
				heard.add("init");
			}

			public void onTaskContentAccessStateAndInterractionsEnd(ContentAccessObject contentObject, ContentAccessStatus accessStatus) {
				heard.add("status " + contentObject.getAccessKey() + " " + accessStatus.getAccesState() + " "
						+ accessStatus.getRule().requiredUserInteractionForAccessToContent(accessStatus.getAccesState()).getTitle());
			}

			public void onTaskContentAccessConsumeAndGrantedEnd(ContentAccessObject contentObject, boolean success) {
				heard.add("consumed " + contentObject.getAccessKey() + " " + success);
			}

			public void onTaskContentAccessRevokeEnd(ContentAccessObject contentObject, boolean success) {
				heard.add("revoked " + contentObject.getAccessKey() + " " + success);
			}
		});
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, ContentAccessReceiver.getIntentFilter());
		QuizAccessService service = Robolectric.buildService(QuizAccessService.class).create().get();
		ContentAccessBundleObject generated = PaidContentFixture.quiz(PaidContentFixture.CLASS_ID_GENERATED, 7);

		service.onHandleIntent(new Intent("com.cyvivik.feedget.learning.ACTION_INIT_CONTENT_ACCESS"));
		for (String action : new String[] {"ACTION_GET_ACCES_STATUS_AND_USER_INTERRACTIONS", "ACTION_CONSUME_AND_GRANT_ACCES", "ACTION_REVOKE_ACCES"}) {
			service.onHandleIntent(new Intent("com.cyvivik.feedget.learning." + action).putExtra("com.cyvivik.feedget.learning.EXTRA_CONTENT_OBJECT", generated));
		}
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[init, status GeneratedQuiz_7 AccessStateConsumable interaction_consume_title_3_token, "
				+ "consumed GeneratedQuiz_7 true, revoked GeneratedQuiz_7 true]", heard.toString());
		assertEquals(2, app.paid.tokens().getCurrentConsomableunitsCount(PaidContentFixture.USER));
		assertTrue(app.paid.access.getAccessStatus(generated).getAccesState() == ContentAccessState.AccessStateClosed);
	}
}
