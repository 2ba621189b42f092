/*
 * Sends a GCM push as an ordered broadcast and lets the manifest's receiver start
 * GcmIntentService. It then runs the started intent through the service by hand and checks the
 * posted notification. A type "1" push shows its title and the alert from the aps JSON, and opens
 * the configured home screen on the revise drawer entry. A push with no type posts nothing and
 * leaves the latest wake lock released.
 */
package com.garrino.genericak.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garrino.genericak.GAKConfigurator;
import com.garrino.genericak.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

/** A GCM message: the manifest's GcmBroadcastReceiver hands it to GcmIntentService, which notifies. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * The broadcast action under which GCM delivers a message.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private Application mApp;
    private GcmIntentService mService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mService = Robolectric.buildService(GcmIntentService.class).create().get();
        // Cleared so receive() finds the service start caused by the broadcast, not one made while
        // the app was set up.
        shadowOf(mApp).clearStartedServices();
        // the GCM service holds the permission the receiver asks of its sender
        shadowOf(mApp).grantPermissions("com.google.android.c2dm.permission.SEND");
    }

    @Test
    public void type1PushOpensHomeOnRevise() throws Exception {
        receive(push("1"));

        Notification notification = notificationManager().getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new series is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(mApp).getNextStartedActivity();
        assertEquals(GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getHome().getName(), home.getComponent().getClassName());
        // The extra key is written out here and must match the one the service puts in the home
        // intent.
        assertEquals(R.id.navigationDrawerRevise, home.getIntExtra("com.garrino.genericak.activities.EXTRA_DRAWER_ENTRY_ID", 0));
    }

    @Test
    public void pushWithoutTypeShowsNothingAndReleasesTheWakeLock() {
        Intent push = push("1");
        push.removeExtra("type");
        receive(push);

        assertNull(notificationManager().getNotification(GcmIntentService.NOTIFICATION_ID));
        // Even when nothing is shown, the wake lock taken for the message must be released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Addressed to the package by category, as GCM does. The alert text travels inside the aps
     * JSON, the title and type as plain extras.
     */
    private Intent push(String pType) {
        return new Intent(RECEIVE)
                .addCategory(mApp.getPackageName())
                .putExtra("aps", "{\"alert\": \"A new series is out\"}")
                .putExtra("title", "Hello")
                .putExtra("type", pType);
    }

    /** As GCM delivers it: an ordered broadcast, then the service the receiver started. */
    private void receive(Intent pPush) {
        // No receiver permission is required here; idling the main looper delivers the broadcast.
        mApp.sendOrderedBroadcast(pPush, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedService();
        // The receiver must have started GcmIntentService itself before its intent is run.
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the intent is handled here
        // directly.
        mService.onHandleIntent(started);
    }

    private ShadowNotificationManager notificationManager() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
