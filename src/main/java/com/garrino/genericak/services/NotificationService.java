/*
 * Handles notification work on the IntentService worker thread, choosing a path from the intent
 * action. Three of the actions hand off to NotificationBuilderUtils and pass the receiver class
 * from getNotificationReceiverClass. The display action posts one notification. It finds the
 * position of the notification id in a per-type id array, then reads the text at that same
 * position in the matching description array. getNotificationReceiverClass,
 * buildNotificationMessage and getNotificationIndex are protected, so a subclass can change the
 * receiver, the text or the lookup.
 */
package com.garrino.genericak.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.garrino.genericak.R;
import com.garrino.genericak.receivers.NotificationReceiver;
import com.garrino.genericak.ui.activities.OLDAKSplashscreenActivity;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.NotificationBuilderUtils;

/**
 * This {@link android.app.IntentService} schedules the exam, install and user activity notifications
 * and displays a notification when asked to.
 */
public class NotificationService extends IntentService {

	protected static final boolean DEBUG_MODE = false;

	// important ids
	public static final String ACTION_INIT_OR_UPDATE_EXAM_NOTIFICATION = "com.garrino.genericak.ACTION_INIT_OR_UPDATE_EXAM_NOTIFICATION";
	public static final String ACTION_INIT_OR_UPDATE_USER_NOTIFICATION = "com.garrino.genericak.ACTION_INIT_OR_UPDATE_USER_NOTIFICATION";

	public static final String ACTION_INIT_INSTALL_NOTIFICATION = "com.garrino.genericak.ACTION_INIT_INSTALL_NOTIFICATION";
	public static final String ACTION_DISPLAY_NOTIFICATION = "com.garrino.genericak.ACTION_DISPLAY_NOTIFICATION";
	/**
	 * Every extra is read as an int in onHandleIntent. A missing key, or a missing extras bundle,
	 * becomes -1.
	 */
	public static final String EXTRA_NOTIFICATION_ID = "com.garrino.genericak.EXTRA_NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TYPE = "com.garrino.genericak.EXTRA_NOTIFICATION_TYPE";
	/**
	 * Although named as a string, this extra carries an int. It reaches only
	 * buildNotificationMessage, and the base version ignores it.
	 */
	public static final String EXTRA_NOTIFICATION_TYPE_STRING = "com.garrino.genericak.EXTRA_NOTIFICATION_TYPE_STRING";

	public static final int NOTIFICATION_ID = 1312171615;

	public static final String TAG = NotificationService.class.getSimpleName();

	/**
	 * Reassigned on each sendNotification call before it is used.
	 */
	private NotificationManager mNotificationManager;

	NotificationCompat.Builder builder;

	public NotificationService() {
		// The name passed to IntentService names its worker thread.
		super(TAG);
	}

	/**
	 * Overridable hook. The returned class goes to all three NotificationBuilderUtils calls, so a
	 * subclass can swap the receiver for each init and update path at once.
	 */
	protected Class<?> getNotificationReceiverClass() {
		return NotificationReceiver.class;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored.
		if (intent != null) {
			String action = intent.getAction();
			Bundle extra = intent.getExtras();

			// -1 serves as the "absent" value for all three extras, and the display branch relies
			// on it.
			int notificationId = extra == null ? -1 : extra.getInt(EXTRA_NOTIFICATION_ID, -1);
			int idNotificationTypeString = extra == null ? -1 : extra.getInt(EXTRA_NOTIFICATION_TYPE_STRING, -1);
			int idNotificationType = extra == null ? -1 : extra.getInt(EXTRA_NOTIFICATION_TYPE, -1);

			// Actions are compared case-insensitively. An unknown action, or a display request
			// with no id, falls through and does nothing.
			if (ACTION_INIT_OR_UPDATE_EXAM_NOTIFICATION.equalsIgnoreCase(action)) {
				/*
				 * Set the initial notification
				 */
				initFixedNotifications();
			} else if (ACTION_INIT_INSTALL_NOTIFICATION.equalsIgnoreCase(action)) {
				initInstallNotification();
			} else if (ACTION_INIT_OR_UPDATE_USER_NOTIFICATION.equalsIgnoreCase(action)) {
				updateNotification();
			} else if (ACTION_DISPLAY_NOTIFICATION.equalsIgnoreCase(action) && notificationId != -1) {
				// Only the id is checked here. Both type values may still be -1 when they reach
				// sendNotification.
				sendNotification(notificationId, idNotificationTypeString, idNotificationType);
			}

		}

	}

	private void initFixedNotifications() {
		NotificationBuilderUtils.createAndSendFixedNotifications(this, getNotificationReceiverClass());
	}

	private void initInstallNotification() {
		NotificationBuilderUtils.createAndSendInstallNotifications(this, getNotificationReceiverClass());
	}

	private void updateNotification() {
		NotificationBuilderUtils.updateOrcreateUserActivityNotification(this, getNotificationReceiverClass());
	}

	/**
	 * Send the notification
	 */
	private void sendNotification(int notificationId, int idNotificationTypeString, int idNotificationType) {

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification opens the splash screen. With request code 0 and flags 0, each
		// notification builds an equal Intent and so shares the same PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, OLDAKSplashscreenActivity.class),
				0);

		// The index is the position of notificationId inside the id array for this type.
		int index = getNotificationIndex(notificationId, idNotificationType);
		// The id and description arrays must be parallel. For example, if the id is the third
		// entry of the id array, index is 2 and the third description string becomes the message.
		String message = getResources().getStringArray(getNotificationDescByType(idNotificationType))[index];

		// Hook for subclasses. The base version returns the message unchanged.
		message = buildNotificationMessage(message, idNotificationTypeString, idNotificationType, index);

		// A themed context for the current contest type supplies only the accent color. The title
		// and icon still come from this service's own resources.
		Context ctx = GAK_ResourcesHelper.buildCurrentContestTypeContext(this);
		// BigTextStyle lets a long message expand instead of being cut to one line. Auto-cancel
		// removes the notification once it is tapped.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle(
				getResources().getString(R.string.app_name)).setSmallIcon(R.drawable.ic_notification)
				.setColor(GAK_ResourcesHelper.GAKColorPrimary(ctx.getTheme()))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		// The notification id also serves as the posting id. Posting the same id again replaces
		// the notification already shown.
		mNotificationManager.notify(notificationId, mBuilder.build());
	}

	protected String buildNotificationMessage(String message, int idNotificationTypeString, int idNotificationType, int index) {
		return message;
	}

	/**
	 * Linear search through the type's id array. It returns -1 when no entry matches
	 * notificationId.
	 */
	protected int getNotificationIndex(int notificationId, int idNotificationType) {
		int pos = -1;
		TypedArray notificationIdArray = getResources().obtainTypedArray(getNotificationIdByType(idNotificationType));

		if (notificationIdArray != null) {
			for (int i = 0; i < notificationIdArray.length(); i++) {
				int notifId = notificationIdArray.getResourceId(i, -1);
				if (notifId == notificationId) {
					pos = i;
					// Jumping i to the array length ends the loop, so the first matching entry
					// wins.
					i = notificationIdArray.length();
				}
			}
			// Recycling returns the TypedArray to the system. It must not be read after this
			// point.
			notificationIdArray.recycle();
		}
		return pos;
	}

	/**
	 * Maps each of the three known type ids to its id array and any other type to -1. The same
	 * order of types must hold in getNotificationDescByType.
	 */
	private int getNotificationIdByType(int type) {
		return type == R.id.notification_type_after_date ? R.array.notification_id_installation
				: type == R.id.notification_type_before_exam ? R.array.notification_id_exam
						: type == R.id.notification_type_user_activity ? R.array.notification_id_user : -1;
	}

	/**
	 * Description arrays for the same three types, kept parallel with the id arrays above.
	 */
	private int getNotificationDescByType(int type) {
		return type == R.id.notification_type_after_date ? R.array.notification_desc_installation
				: type == R.id.notification_type_before_exam ? R.array.notification_desc_exam
						: type == R.id.notification_type_user_activity ? R.array.notification_desc_user : -1;
	}
}
