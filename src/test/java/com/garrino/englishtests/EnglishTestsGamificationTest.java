/*
 * Drives the app's trophy pipeline end to end under Robolectric and reads the results back from
 * the gamification content provider. setUp forces the provider to exist and registers this test as
 * the listener of local trophy announcements. `send` then broadcasts an event, lets the receiver
 * run, and runs the gamification service it started on the test thread. `trophies` queries the
 * provider. `mAnnounced` records the ids announced during one test, and JUnit builds a fresh
 * instance for each test, so it starts empty every time.
 */
package com.garrino.englishtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.feedget.learning.receivers.ProgressReceiver;
import com.garrino.englishtests.services.EnglishTestsGamificationService;
import com.garrino.genericak.receivers.ProgressEventReceiver;
import com.garrino.genericak.receivers.TrophyAchievedReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Trophies: progress events go through the app's receiver, gamification service and provider as
 * the manifest joins them; an earned trophy is stored as achieved for the user and, unless the
 * rule is silent, announced locally.
 */
@RunWith(RobolectricTestRunner.class)
public class EnglishTestsGamificationTest implements TrophyAchievedReceiver.TrophyAchievedListener {

    /**
     * Must equal the authority the provider is registered under; the uris in `trophies` are built
     * from it.
     */
    private static final String AUTHORITY = "com.garrino.englishtests.gamification.authority";

    /**
     * Filled by `onTrophyAchieved` in the order announcements arrive, so index 0 is the first
     * trophy announced.
     */
    private final List<Integer> mAnnounced = new ArrayList<>();
    private Application mApp;
    private TrophyAchievedReceiver mReceiver;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Android creates the app's providers before its other components; Robolectric only on
        // first use. The provider sets the authority that the trophy uris are built from.
        mApp.getContentResolver().acquireContentProviderClient(AUTHORITY).release();
        // Registered with LocalBroadcastManager, so it hears only announcements the app sends
        // locally, not global broadcasts.
        mReceiver = new TrophyAchievedReceiver();
        mReceiver.setListener(this);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(mReceiver, TrophyAchievedReceiver.getIntentFilter());
        // Drops services started while the app came up, so the search in `send` sees only services
        // its own events caused.
        shadowOf(mApp).clearStartedServices();
    }

    @Override
    public void onTrophyAchieved(int trophyId) {
        mAnnounced.add(trophyId);
    }

    /** Broadcasts the event, then runs the gamification service the receiver started. */
    private void send(Intent event) {
        mApp.sendBroadcast(event);
        // The receiver's onReceive is posted to the main looper; without this idle no service
        // would have been started yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent serviceIntent;
        // Skips any other service the event started; assertNotNull fails the test if the queue
        // runs out before the gamification service turns up.
        do {
            serviceIntent = shadowOf(mApp).getNextStartedService();
            assertNotNull(serviceIntent);
        } while (!EnglishTestsGamificationService.class.getName().equals(serviceIntent.getComponent().getClassName()));
        // handleIntent runs the IntentService's work synchronously here instead of on its worker
        // thread, so the provider rows exist when this returns.
        Robolectric.buildIntentService(EnglishTestsGamificationService.class, serviceIntent).create().handleIntent();
        // LocalBroadcastManager delivers through a main-looper handler, so this second idle is
        // what fills mAnnounced before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor trophies(String path, String selection) {
        // Path "trophy" lists every trophy and "trophy/N" the one with id N. Columns by index: 0
        // id, 1 user, 2 name, 3 description, 4 and 5 image names. Rows are sorted by id.
        return mApp.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/" + path),
                new String[]{"trophy.id", "user_trophy.user_fk_id", "trophy.name", "trophy.description",
                        "trophy.image_fk_id", "trophy.image_locked_fk_id"}, selection, null, "id");
    }

    @Test
    public void theAppTrophiesAreThereAtFirstRunNoneAchieved() {
        Cursor c = trophies("trophy", "trophy.hidden=0");
        // Fourteen visible trophies with ids 1 to 14 in order; the loop checks each id against its
        // row position.
        assertEquals(14, c.getCount());
        for (int id = 1; c.moveToNext(); id++) {
            assertEquals(id, c.getInt(0));
            // Columns 4 and 5 hold drawable names. getIdentifier returns 0 when no drawable has
            // that name, so every image must exist, and the name is the failure message.
            for (int col = 4; col <= 5; col++) {
                assertNotEquals(c.getString(col), 0, mApp.getResources()
                        .getIdentifier(c.getString(col), "drawable", mApp.getPackageName()));
            }
        }
        // Zero-based position 12 is the thirteenth row, trophy id 13.
        c.moveToPosition(12);
        assertEquals(mApp.getString(R.string.trophy_phone_box_title), c.getString(2));
        assertEquals(mApp.getString(R.string.trophy_phone_box_desc), c.getString(3));
        c.close();
        c = trophies("trophy", "user_trophy.achieved=1");
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void quizEndWithFullMarkEarnsTheFirstQuizFinishTrophy() {
        // As the quiz screen sends it at the end of a (not generated) quiz of category 3
        send(ProgressEventReceiver.getEndQuizEvent(7, 20f, 20f, System.currentTimeMillis(), false, 3));

        // Trophy 2 alone is read; column 1 must be user 1, the user it was stored for.
        Cursor c = trophies("trophy/2", "user_trophy.achieved=1");
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(1));
        c.close();
        assertTrue(mAnnounced.contains(2));
    }

    @Test
    public void onlyTheStartOfAQuizThatIsNotGeneratedEarnsTheFirstStartTrophy() {
        // The last argument marks the quiz as generated, and that start earns nothing; only the
        // following non-generated start earns trophy 1.
        send(ProgressReceiver.getStartQuizEvent(5, 9, System.currentTimeMillis(), true));
        Cursor c = trophies("trophy", "user_trophy.achieved=1");
        assertEquals(0, c.getCount());
        c.close();

        send(ProgressReceiver.getStartQuizEvent(5, 9, System.currentTimeMillis(), false));
        c = trophies("trophy/1", "user_trophy.achieved=1");
        assertTrue(c.moveToFirst());
        c.close();
        // get(0) also proves trophy 1 was the first announcement.
        assertEquals(1, (int) mAnnounced.get(0));
    }

    @Test
    public void launchTrophyComesSilentlyAtTheHundredthLaunchOnly() {
        // 99 launches earn nothing. At 100 exactly one trophy, id 14, is achieved, and the empty
        // mAnnounced shows this rule stores it without announcing it.
        send(ProgressEventReceiver.getAppLaunchEvent(99));
        Cursor c = trophies("trophy", "user_trophy.achieved=1");
        assertEquals(0, c.getCount());
        c.close();

        send(ProgressEventReceiver.getAppLaunchEvent(100));
        c = trophies("trophy", "user_trophy.achieved=1");
        assertTrue(c.moveToFirst());
        assertEquals(14, c.getInt(0));
        assertEquals(1, c.getCount());
        c.close();
        assertEquals(0, mAnnounced.size());
    }
}
