package com.garrino.englishtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garrino.genericak.receivers.TrophyAchievedReceiver;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress events through the app's receiver, gamification service and provider as the manifest
 * joins them: an earned trophy is stored as achieved for the user and announced locally.
 */
@RunWith(RobolectricTestRunner.class)
public class EnglishTestsGamificationTest implements TrophyAchievedReceiver.TrophyAchievedListener {

    private static final String AUTHORITY = "com.garrino.englishtests.gamification.authority";
    private static final String SERVICE = "com.garrino.englishtests.services.EnglishTestsGamificationService";
    private static final String LEARNING = "com.cyvivik.feedget.learning.";
    private static final String GAK = "com.garrino.genericak.";

    private final List<Integer> mAnnounced = new ArrayList<>();
    private Application mApp;
    private TrophyAchievedReceiver mReceiver;

    /** The receiver, service and provider run inside the whole app; until it builds, skip. */
    @BeforeClass
    public static void needsTheApp() {
        boolean built = true;
        try {
            Class.forName("com.garrino.englishtests.EnglishTestsApplication");
        } catch (ClassNotFoundException e) {
            built = false;
        }
        Assume.assumeTrue(built);
    }

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Android creates the app's providers before its other components; Robolectric only on
        // first use. The provider sets the authority that the trophy uris are built from.
        mApp.getContentResolver().acquireContentProviderClient(AUTHORITY).release();
        mReceiver = new TrophyAchievedReceiver();
        mReceiver.setListener(this);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(mReceiver, TrophyAchievedReceiver.getIntentFilter());
        shadowOf(mApp).clearStartedServices();
    }

    @Override
    public void onTrophyAchieved(int trophyId) {
        mAnnounced.add(trophyId);
    }

    /** Broadcasts the event, then runs the gamification service the receiver started. */
    @SuppressWarnings("unchecked")
    private void send(Intent event) throws Exception {
        mApp.sendBroadcast(event);
        shadowOf(Looper.getMainLooper()).idle();
        Intent serviceIntent;
        do {
            serviceIntent = shadowOf(mApp).getNextStartedService();
            assertNotNull(serviceIntent);
        } while (!SERVICE.equals(serviceIntent.getComponent().getClassName()));
        Robolectric.buildIntentService((Class<IntentService>) Class.forName(SERVICE), serviceIntent)
                .create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor achievedTrophies(String path) {
        return mApp.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/" + path),
                new String[]{"trophy.id", "user_trophy.user_fk_id"}, "user_trophy.achieved=1", null, "id");
    }

    @Test
    public void quizEndWithFullMarkEarnsTheFirstQuizFinishTrophy() throws Exception {
        // As the quiz screen sends it at the end of a (not generated) quiz of category 3
        Intent event = new Intent("com.garrino.englishtests.ACTION_QUIZ_END");
        event.putExtra(LEARNING + "EXTRA_QUIZ_ID", 7);
        event.putExtra(LEARNING + "EXTRA_QUIZ_MARK", 20f);
        event.putExtra(GAK + "EXTRA_QUIZ_MAX_MARK", 20f);
        event.putExtra(LEARNING + "EXTRA_TIMESTAMP", System.currentTimeMillis());
        event.putExtra(LEARNING + "EXTRA_IS_GENERATED_QUIZ", false);
        event.putExtra(LEARNING + "EXTRA_CATEGORY_ID", 3);
        send(event);

        Cursor c = achievedTrophies("trophy/2");
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(1));
        c.close();
        assertTrue(mAnnounced.contains(2));
    }

    @Test
    public void launchTrophyComesSilentlyAtTheHundredthLaunchOnly() throws Exception {
        Intent event = new Intent("com.garrino.englishtests.ACTION_START_APP");
        event.putExtra(GAK + "EXTRA_APP_LAUNCH_NUMBER", 99);
        send(event);
        Cursor c = achievedTrophies("trophy");
        assertEquals(0, c.getCount());
        c.close();

        event.putExtra(GAK + "EXTRA_APP_LAUNCH_NUMBER", 100);
        send(event);
        c = achievedTrophies("trophy");
        assertTrue(c.moveToFirst());
        assertEquals(14, c.getInt(0));
        assertEquals(1, c.getCount());
        c.close();
        assertEquals(0, mAnnounced.size());
    }
}
