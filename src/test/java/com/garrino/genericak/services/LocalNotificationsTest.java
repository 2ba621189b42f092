/*
 * Drives EnglishTestsNotificationService directly through onHandleIntent and checks what it leaves
 * on Robolectric's shadow alarm and notification managers. For an exam date three days ahead,
 * firing the alarm one day before the date restarts the service with a display intent. That intent
 * posts the exam notification, formatted with the name set in setUp, which opens the launcher
 * activity. The user-reminder test moves the default time zone so local time is 23:30. tearDown
 * puts the zone back. setUp clears services started at app start, so getNextStartedService sees
 * only those a test causes.
 */
package com.garrino.genericak.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garrino.englishtests.services.EnglishTestsNotificationService;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.PreferencesUtils;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local reminders: EnglishTestsNotificationService schedules them, the alarm's receiver has them shown. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    private Application mApp;
    private EnglishTestsNotificationService mService;
    private ShadowAlarmManager mAlarms;
    private TimeZone mTimeZone;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mService = Robolectric.buildService(EnglishTestsNotificationService.class).create().get();
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // the app's start asks for the install and user reminders: not run here
        shadowOf(mApp).clearStartedServices();
        // Every expected text below takes this name as its first format argument.
        PreferencesUtils.setUserName(mApp, "Alice");
        // Kept so tearDown can undo the zone change of the user-reminder test; otherwise later
        // tests would run shifted.
        mTimeZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mTimeZone);
    }

    @Test
    public void scheduledExamReminderFiresAndShowsItsNotificationThatOpensTheLauncher() throws Exception {
        Calendar exam = Calendar.getInstance();
        exam.add(Calendar.DAY_OF_YEAR, 3);
        // The Calendar fields are passed as they are, so the month is the zero-based Calendar
        // month.
        PreferencesUtils.setContestDate(mApp, exam.get(Calendar.YEAR), exam.get(Calendar.MONTH), exam.get(Calendar.DAY_OF_MONTH));
        // as the contest form does once its date is set
        mService.onHandleIntent(new Intent(mApp, EnglishTestsNotificationService.class)
                .setAction(NotificationService.ACTION_INIT_OR_UPDATE_EXAM_NOTIFICATION));

        // one week before is past: the day before and the day itself are scheduled
        List<ScheduledAlarm> scheduled = mAlarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ScheduledAlarm dayBefore = mAlarms.peekNextScheduledAlarm();
        // The contest date is stored in seconds and alarms are set in milliseconds. 86400 s is one
        // day, so a contest at 1,000,000 s gives a trigger at 913,600,000 ms.
        assertEquals((PreferencesUtils.getContestTypeDateInSecond(mApp) - 86400) * 1000, dayBefore.triggerAtTime);

        mAlarms.fireAlarm(dayBefore);
        // Firing sends the alarm's PendingIntent. Idling the main looper lets the receiver run and
        // start the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent display = shadowOf(mApp).getNextStartedService();
        assertEquals(EnglishTestsNotificationService.class.getName(), display.getComponent().getClassName());
        // Robolectric only records the started service, so the test hands its intent to the
        // service itself.
        mService.onHandleIntent(display);

        Notification notification = notificationManager().getNotification(R.id.notification_exam_2);
        // The second exam text, formatted with the user name, is the one for this reminder id.
        String expected = String.format(mApp.getResources().getStringArray(R.array.notification_desc_exam)[1], "Alice");
        assertEquals(expected, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(mApp.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Sending the content intent must start the package's launch activity.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(launcher.getComponent(), shadowOf(mApp).getNextStartedActivity().getComponent());
    }

    @Test
    public void userRemindersOfTodayAlreadyPastAreNotScheduled() {
        // 23:30 here: today's 18:30 reminder is past, tomorrow's is not
        long now = Calendar.getInstance().getTimeInMillis();
        // Minutes since the epoch modulo 1440 give the current UTC minute of the day.
        int minuteOfDay = (int) ((now / 60000) % 1440);
        // Minutes from that UTC time forward to 23:30, folded into 0..1439; the outer modulo keeps
        // a negative remainder positive. At 10:00 UTC (600) this gives 1410 - 600 = 810.
        int offset = ((23 * 60 + 30 - minuteOfDay) % 1440 + 1440) % 1440;
        // Offsets above 12 hours become negative to stay within a day: 810 becomes -630 minutes,
        // UTC-10:30, where 10:00 UTC is 23:30 local.
        TimeZone.setDefault(new SimpleTimeZone((offset > 720 ? offset - 1440 : offset) * 60000, "test"));

        mService.onHandleIntent(new Intent(mApp, EnglishTestsNotificationService.class)
                .setAction(NotificationService.ACTION_INIT_OR_UPDATE_USER_NOTIFICATION));

        List<ScheduledAlarm> scheduled = mAlarms.getScheduledAlarms();
        // Only tomorrow's reminder remains, and it lies after the current time.
        assertEquals(1, scheduled.size());
        assertTrue(scheduled.get(0).triggerAtTime > now);
    }

    @Test
    public void installReminderTellsTheTargetScoreByItsLabel() {
        // Score index 1 picks the second entry of ET_scoreLabels, the one expected in the text
        // below.
        PreferencesUtils.setContestTypeScore(mApp, 1);
        mService.onHandleIntent(new Intent(mApp, EnglishTestsNotificationService.class)
                .setAction(NotificationService.ACTION_DISPLAY_NOTIFICATION)
                .putExtra(NotificationService.EXTRA_NOTIFICATION_ID, R.id.notification_install_4)
                .putExtra(NotificationService.EXTRA_NOTIFICATION_TYPE_STRING, R.id.notification_has_blank)
                .putExtra(NotificationService.EXTRA_NOTIFICATION_TYPE, R.id.notification_type_after_date));

        Notification notification = notificationManager().getNotification(R.id.notification_install_4);
        // The fourth installation text takes the name, the score label and the current contest
        // type's name.
        String expected = String.format(mApp.getResources().getStringArray(R.array.notification_desc_installation)[3], "Alice",
                mApp.getResources().getStringArray(R.array.ET_scoreLabels)[1], PreferencesUtils.getCurrentContestType(mApp).getName());
        assertEquals(expected, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Reads the posted notifications through the shadow of the system notification manager.
     */
    private ShadowNotificationManager notificationManager() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
