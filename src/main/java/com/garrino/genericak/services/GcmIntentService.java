/*
 * Turns incoming GCM data messages into one status-bar notification. onHandleIntent keeps only
 * regular messages with non-empty extras. It first has setPushArguments copy the title, alert text
 * and numeric type into instance fields, and sendNotification then reads those fields, so the two
 * must run in that order. Type 1 opens the revise drawer entry for every user. Type 2 opens the
 * tokens entry and is shown only to users without the premium product.
 */
package com.garrino.genericak.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.garrino.genericak.GAKConfigurator;
import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.receivers.GcmBroadcastReceiver;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService
{
    public static final String TAG = GcmIntentService.class.getSimpleName();

    private static final boolean DEBUG_MODE = false;

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ALERT = "alert";
    public static final String EXTRA_APS = "aps";
    public static final String EXTRA_TITLE = "title";

    /**
     * Push type codes. Any other numeric type is parsed but shows nothing.
     */
    private static final int TYPE_NOTIFICATION_DEFAULT = 1;
    private static final int TYPE_NOTIFICATION_IN_APP = 2;

    /**
     * A fixed id, so a new push replaces the notification already shown instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * These fields are written by setPushArguments and read by the sendNotification call that
     * follows. IntentService handles intents one at a time on its worker thread, so one message's
     * values are consumed before the next overwrites them.
     */
    private String mTitle;
    private String mAlert;
    private int mType;

    public GcmIntentService()
    {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        final Bundle extras = intent.getExtras();

        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        final String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty())
        {
            // Other GCM types, such as send errors or deleted-message notices, fall through
            // without a notification.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                if (setPushArguments(extras))
                {
                    sendNotification(mTitle, mAlert, mType);
                }
            }

        }
        // Reached for filtered-out messages too, so the start made through GcmBroadcastReceiver is
        // completed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Returns true only when aps, title and type are all present, aps parses as JSON with an
     * "alert" string, and type parses as an integer. For example, type "2" with aps {"alert":"Hi"}
     * sets mType 2 and mAlert "Hi". mTitle is assigned before the checks, so a failed call can
     * still change it.
     */
    private boolean setPushArguments(@NonNull final Bundle extras)
    {
        boolean ret = false;

        final String aps = extras.getString(EXTRA_APS);
        final String title = extras.getString(EXTRA_TITLE);
        final String type = extras.getString(EXTRA_TYPE);

        if (aps != null && title != null && type != null)
        {
            mTitle = title;

            try
            {
                final JSONObject infos = new JSONObject(aps);

                mAlert = infos.getString(EXTRA_ALERT);
            }
            catch (final JSONException e)
            {
                // A malformed aps payload or a missing alert returns false, and the push is
                // dropped.
                return ret;
            }

            try
            {
                mType = Integer.valueOf(extras.getString(EXTRA_TYPE));
                ret = true;
            }
            catch (final NumberFormatException e)
            {
                // non-numeric type: the push is ignored
            }
        }

        return ret;
    }

    private void sendNotification(final String title, final String msg, final int type)
    {
        final NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        final GenericAKAppProductEngine appProductEngine = (GenericAKAppProductEngine) ((GenericAKApplication)getApplication()).getAppProductEngine();

        final boolean isPremium = appProductEngine.hasPremiumProduct();

        // Premium users get no type-2 push, since it only points them to the tokens screen.
        if (type == TYPE_NOTIFICATION_DEFAULT || (type == TYPE_NOTIFICATION_IN_APP && !isPremium))
        {
            final Intent i = new Intent(this, GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getHome());
            // This uses the same extra key that GenericAKContentAccessService sets for its
            // buy-tokens action, so the home screen opens on the chosen drawer entry.
            i.putExtra("com.garrino.genericak.activities.EXTRA_DRAWER_ENTRY_ID", type == TYPE_NOTIFICATION_DEFAULT ? R.id.navigationDrawerRevise
                                                                                                                 : R.id.navigationDrawerTokens);
            // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses an
            // existing home activity and removes the activities above it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
            // drawer extra of the latest push is the one delivered.
            final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

            // Only this context's theme is used, to read the primary colour. The builder itself is
            // created with the service.
            final Context ctx = GAK_ResourcesHelper.buildCurrentContestTypeContext(this);
            // Auto-cancel removes the notification when tapped. BigTextStyle shows the full
            // message when the notification is expanded.
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setColor(GAK_ResourcesHelper.GAKColorPrimary(ctx.getTheme()))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg).setAutoCancel(true);

            mBuilder.setContentIntent(contentIntent);

            final android.app.Notification notif = mBuilder.build();

            mNotificationManager.notify(NOTIFICATION_ID, notif);
        }
    }
}
