package com.garrino.genericak.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrino.genericak.services.NotificationService;

public class NotificationReceiver extends BroadcastReceiver
{

    public static final String TAG = NotificationReceiver.class.getSimpleName();
    protected final static boolean DEBUG_MODE = false;

    @Override
    public void onReceive(Context context, Intent intent)
    {
	// -1 marks a missing value. The service starts only when all three extras are present, so a
	// notification with a real id of -1 is dropped. The type string is read as an int.
	int notificationId = intent.getExtras().getInt("com.garrino.genericak.EXTRA_NOTIFICATION_ID", -1);
	int notificationTypeString = intent.getExtras().getInt("com.garrino.genericak.EXTRA_NOTIFICATION_TYPE_STRING", -1);
	int notificationType = intent.getExtras().getInt("com.garrino.genericak.EXTRA_NOTIFICATION_TYPE", -1);

	// Si ca id est valide
	if (notificationId != -1 && notificationTypeString != -1 && notificationType != -1)
	{
	    // The three values are forwarded under the same keys. The target class comes from
	    // getNotificationServiceClass(), so a subclass can route them to its own service.
	    Intent intentService = new Intent(context, getNotificationServiceClass());
	    intentService.setAction("com.garrino.genericak.ACTION_DISPLAY_NOTIFICATION");
	    intentService.putExtra("com.garrino.genericak.EXTRA_NOTIFICATION_ID", notificationId);
	    intentService.putExtra("com.garrino.genericak.EXTRA_NOTIFICATION_TYPE_STRING", notificationTypeString);
	    intentService.putExtra("com.garrino.genericak.EXTRA_NOTIFICATION_TYPE", notificationType);
	    context.startService(intentService);
	}

    }

    /**
     * Methode appellee par le receiver lorsqu'il recoit une notification et qui permet de demarrer le service d'affichage de la notification.
     * 
     * @return La classe du service d'affichage de la notification.
     */
    protected Class<?> getNotificationServiceClass()
    {
	// Override point for subclasses that display notifications with another service.
	return NotificationService.class; 
    }
}
