/*
 * Posts the single progress notification shown while all series download, and schedules timed
 * local notifications through AlarmManager. The four download methods each build a fresh
 * notification and post it under R.id.notification_download_id, so any of them replaces whatever
 * that id showed before. The three scheduling methods read parallel resource arrays of offsets,
 * ids and string types, turn each offset into an absolute RTC time, and register a broadcast to
 * receiverClass that carries those values as extras. Today's local midnight, from
 * getTimestampNoHour, is the base for user-activity and install alarms, while the stored exam date
 * is the base for the fixed ones.
 */
package com.garrino.genericak.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.app.NotificationCompat;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.OLDAKSplashscreenActivity;

import java.util.Calendar;
import java.util.Date;

public class NotificationBuilderUtils {
    public static final String TAG = NotificationBuilderUtils.class.getSimpleName();
	protected static final boolean DEBUG_MODE = false;
	
	/**
	 * Reassigned at the start of every download method before use, so no call depends on a value
	 * left by an earlier one.
	 */
	private static NotificationManager mNotifyManager;
	private static NotificationCompat.Builder mBuilder;
	
	public static void createAndSendStartedDownloadNotification(Context context) {
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String notifName = context.getString(R.string.app_name);
		String notifContent = context.getString(R.string.notification_download_all_series_started);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(notifName)
				.setContentText(notifContent)
				.setSmallIcon(R.drawable.ic_notification);
		mBuilder.setContentIntent(createPendingIntentForDownloadNotification(context));
		// A max of 100 with indeterminate false draws a determinate bar that starts empty; the
		// progressed variant later fills it under the same id.
		mBuilder.setProgress(100, 0, false);
		mNotifyManager.notify(R.id.notification_download_id, mBuilder.build());
	}
	
	public static void createAndSendOnProgressedDownloadNotification(Context context, int progress) {
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String notifName = context.getString(R.string.app_name);
		String notifContent = context.getString(R.string.notification_download_all_series_progressed);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(notifName)
				.setContentText(notifContent)
				.setSmallIcon(R.drawable.ic_notification);
		mBuilder.setContentIntent(createPendingIntentForDownloadNotification(context));
		// progress is measured against a max of 100, so a value of 45 fills 45% of the bar.
		mBuilder.setProgress(100, progress, false);
		mNotifyManager.notify(R.id.notification_download_id, mBuilder.build());
	}
	
	public static void createAndSendOnCompletedDownloadNotification(Context context) {
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String notifName = context.getString(R.string.app_name);
		String notifContent = context.getString(R.string.notification_download_all_series_completed);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(notifName)
				.setContentText(notifContent)
				.setSmallIcon(R.drawable.ic_notification);
		mBuilder.setContentIntent(createPendingIntentForDownloadNotification(context));
		// This notification sets no progress, so posting it under the same id removes the bar the
		// earlier posts showed; auto-cancel dismisses it once tapped.
		mBuilder.setAutoCancel(true);
		mNotifyManager.notify(R.id.notification_download_id, mBuilder.build());
		// In the foreground the notification is cancelled right after being posted, so it never
		// lingers; in the background it stays until the user taps it.
		boolean isAppInFront = GenericAKApplication.getInstance().isApplicationOnFront();
		if (isAppInFront) {
			mNotifyManager.cancel(R.id.notification_download_id);
		}
	}

	public static void createAndSendOnFailedDownloadNotification(Context context) {
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String notifName = context.getString(R.string.app_name);
		String notifContent = context.getString(R.string.notification_download_all_series_failed);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(notifName)
				.setContentText(notifContent)
				.setSmallIcon(R.drawable.ic_notification);
		mBuilder.setContentIntent(createPendingIntentForDownloadNotification(context));
		mBuilder.setAutoCancel(true);
		mNotifyManager.notify(R.id.notification_download_id, mBuilder.build());
		// Same foreground rule as on completion: posted, then cancelled at once if the app is in
		// front.
		boolean isAppInFront = GenericAKApplication.getInstance().isApplicationOnFront();
		if (isAppInFront) {
			mNotifyManager.cancel(R.id.notification_download_id);
		}
	}
	
	/**
	 * Every download notification opens OLDAKSplashscreenActivity. The Intent never varies and
	 * request code and flags are both 0, so each call resolves to the same PendingIntent.
	 */
	private static PendingIntent createPendingIntentForDownloadNotification(Context context) {
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, OLDAKSplashscreenActivity.class), 0);
		return contentIntent;
	}

    /**
     * Schedules one RTC alarm per entry of notification_time_user. Each entry is an offset in
     * seconds from local midnight today, and -1 disables it; only times still in the future are
     * scheduled, as this runs at every app start. With midnight at 1,700,000,000 s and
     * an offset of 36,000, the alarm is set for 1,700,036,000 s, which is 10:00.
     */
    public static void updateOrcreateUserActivityNotification(Context ctx, Class<?> receiverClass) {
		int[] notificationTimeArray = ctx.getResources().getIntArray(R.array.notification_time_user);
        TypedArray notificationIdArray = ctx.getResources().obtainTypedArray(R.array.notification_id_user);
        // The three arrays are read by the same index i, so entry i of each must describe the same
        // alarm, and the id and type arrays need at least as many entries as the time array.
        TypedArray notificationStringType = ctx.getResources().obtainTypedArray(R.array.notification_string_type_user);
		
		if (notificationTimeArray != null && notificationStringType != null) {
            AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            long currentDate = getTimestampNoHour();
            for (int i = 0; i < notificationTimeArray.length; i++) {
                int time = notificationTimeArray[i];
                // An offset of -1 still yields a sum here; only the time != -1 test below skips
                // it.
                long dateInSeconds = currentDate + time;
                if (time != -1 && dateInSeconds > 0) {
                    Intent intent = new Intent(ctx, receiverClass);
                    intent.putExtra("com.garrino.genericak.EXTRA_NOTIFICATION_ID", notificationIdArray.getResourceId(i, -1));
                    intent.putExtra("com.garrino.genericak.EXTRA_NOTIFICATION_TYPE_STRING", notificationStringType.getResourceId(i, -1));
                    intent.putExtra("com.garrino.genericak.EXTRA_NOTIFICATION_TYPE", R.id.notification_type_user_activity);

					// The offset doubles as request code. PendingIntent matching ignores extras,
					// so two entries with the same offset and receiver share one PendingIntent and
					// leave a single alarm.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, time, intent, 0);

                    long timeInMillis = dateInSeconds*1000l;

                    Calendar calendarNow = Calendar.getInstance();
                    calendarNow.setTime(new Date());

                    if (timeInMillis > calendarNow.getTimeInMillis()) {
                        // Cancelling first drops an alarm left by an earlier run for this
                        // PendingIntent before the new time is set.
                        alarmManager.cancel(pendingIntent);
                        alarmManager.set(AlarmManager.RTC, timeInMillis, pendingIntent);
                    }
                }
            }
			notificationStringType.recycle();
			notificationIdArray.recycle();
		}
	}
	
	public static void createAndSendFixedNotifications(Context ctx, Class<?> receiverClass) {
		int[] notificationTimeArray = ctx.getResources().getIntArray(R.array.notification_time_exam);
		ctx.getResources().getStringArray(R.array.notification_desc_exam);
		TypedArray notificationIdArray = ctx.getResources().obtainTypedArray(R.array.notification_id_exam);
		TypedArray notificationStringType = ctx.getResources().obtainTypedArray(R.array.notification_string_type_exam);
		
		if (notificationTimeArray != null && notificationStringType != null) {
			AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			// dateExam is in seconds, like the offsets. With an exam at 1,700,000,000 and an
			// offset of -86,400, the alarm falls at 1,699,913,600, one day earlier.
			long dateExam = PreferencesUtils.getContestTypeDateInSecond(ctx);

			for (int i = 0; i < notificationTimeArray.length; i++) {
                int time = notificationTimeArray[i];
                long dateInSeconds = dateExam + time;
                // Past times are skipped here by comparing against the clock in seconds, so a
                // rerun only adds alarms that are still ahead.
                if (time != -1 && dateInSeconds > 0 && dateInSeconds > System.currentTimeMillis()/1000l) {
                    Intent intent = new Intent(ctx, receiverClass);
                    intent.putExtra("com.garrino.genericak.EXTRA_NOTIFICATION_ID", notificationIdArray.getResourceId(i, -1));
                    intent.putExtra("com.garrino.genericak.EXTRA_NOTIFICATION_TYPE_STRING", notificationStringType.getResourceId(i, -1));
                    intent.putExtra("com.garrino.genericak.EXTRA_NOTIFICATION_TYPE", R.id.notification_type_before_exam);

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, notificationTimeArray[i], intent, 0);
                    long timeInMillis = dateInSeconds * 1000l;

                    Calendar calendarNow = Calendar.getInstance();
                    calendarNow.setTime(new Date());

                    if (timeInMillis > calendarNow.getTimeInMillis()) {
                        // No cancel is needed first: AlarmManager.set replaces any alarm already
                        // held for the same PendingIntent.
                        alarmManager.set(AlarmManager.RTC, timeInMillis, pendingIntent);
                    }
                }
			}
			notificationStringType.recycle();
			notificationIdArray.recycle();
		}
	}
	
	public static void createAndSendInstallNotifications(Context ctx, Class<?> receiverClass) {
		// The stored flag makes this schedule only once, so offsets count from midnight of the day
		// of the first successful call.
		if (!PreferencesHelper.isInstallNotificationCreated(ctx)) {
			int[] notificationTimeArray = ctx.getResources().getIntArray(R.array.notification_time_installation);
			TypedArray notificationIdArray = ctx.getResources().obtainTypedArray(R.array.notification_id_installation);
			TypedArray notificationStringType = ctx.getResources().obtainTypedArray(R.array.notification_string_type_installation);
			ctx.getResources().getStringArray(R.array.notification_desc_installation);

			if (notificationTimeArray != null && notificationIdArray != null && notificationStringType != null) {
				AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                long currentDate = getTimestampNoHour();
                for (int i = 0; i < notificationTimeArray.length; i++) {
                    int time = notificationTimeArray[i];
                    long dateInSeconds = currentDate + time;
                    if (time != -1 && dateInSeconds > 0 && dateInSeconds > System.currentTimeMillis() / 1000l) {

                        Intent intent = new Intent(ctx, receiverClass);
                        intent.putExtra("com.garrino.genericak.EXTRA_NOTIFICATION_ID", notificationIdArray.getResourceId(i, -1));
                        intent.putExtra("com.garrino.genericak.EXTRA_NOTIFICATION_TYPE_STRING", notificationStringType.getResourceId(i, -1));
                        // The type extra lets the receiver tell these alarms apart from the
                        // user-activity and before-exam kinds, which carry the same id and string
                        // extras.
                        intent.putExtra("com.garrino.genericak.EXTRA_NOTIFICATION_TYPE", R.id.notification_type_after_date);

                        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, notificationTimeArray[i], intent, 0);

                        long timeInMillis = dateInSeconds * 1000l;

                        Calendar calendarNow = Calendar.getInstance();
                        calendarNow.setTime(new Date());

                        if (timeInMillis > calendarNow.getTimeInMillis()) {
                            alarmManager.cancel(pendingIntent);
                            alarmManager.set(AlarmManager.RTC, timeInMillis, pendingIntent);
                        }
                    }
                }
				notificationIdArray.recycle();
				notificationStringType.recycle();
				// Written after the loop, so the alarms and the flag are set in the same call;
				// storing false through setInstallNotificationCreated makes the next call
				// reschedule from that day's midnight.
				PreferencesHelper.setInstallNotificationCreated(ctx, true);
			}
		}
	}

    /**
     * Returns today's local midnight in epoch seconds, in the default time zone. Milliseconds are
     * not cleared, but the division drops them: at 14:35:20.789 the calendar becomes 00:00:00.789,
     * and dividing by 1000 truncates it to midnight's whole second.
     */
    private static long getTimestampNoHour() {
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(new Date());
        calendarNow.set(Calendar.HOUR_OF_DAY, 0);
        calendarNow.set(Calendar.MINUTE, 0);
        calendarNow.set(Calendar.SECOND, 0);
        return calendarNow.getTimeInMillis()/1000l;
    }
}
