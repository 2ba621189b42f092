package com.garrino.genericak.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.garrino.genericak.services.GcmIntentService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	/*
	 * On recoit un GCM et on lance le gcm service avec l'intent reçu.
	 */
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	// Points the received intent at GcmIntentService in this package, so the service gets the
    	// same extras the GCM broadcast carried.
    	ComponentName comp =new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());

		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		// Reports success back to the sender of the ordered broadcast.
		setResultCode(Activity.RESULT_OK);
    }
    
    
}
