/*
 * Registers the device for GCM push and reports the registration id to the app's server.
 * EXTRA_IS_REGISTER picks the path. When it is false, a new id is fetched from GCM with the sender
 * id resource, sent to the server and stored in preferences. When it is true, the stored id is
 * sent again, and a fresh registration is made if none is stored. The work runs on the
 * IntentService worker thread because GCM registration is a blocking network call.
 */
package com.garrino.genericak.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.garrino.genericak.R;
import com.garrino.genericak.utils.PreferencesHelper;
import com.garrino.genericak.utils.ServerUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmRegisterService extends IntentService
{
    private static final String TAG = GcmRegisterService.class.getSimpleName();
    private static final boolean DEBUG_MODE = false;

    public static final String EXTRA_IS_REGISTER = "com.garrino.genericak.services.EXTRA_IS_REGISTER";

    private GoogleCloudMessaging mGCM;

    public GcmRegisterService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent workIntent)
    {
        // This is fetched on each intent before register() can use it.
        mGCM = GoogleCloudMessaging.getInstance(this);

        if (workIntent != null)
        {
            final boolean isAlreadyRegister = workIntent.getBooleanExtra(EXTRA_IS_REGISTER, false);

            if (!isAlreadyRegister)
            {
                register();
            }
            else
            {
                updateRegister();
            }
        }
    }


    private void register()
    {
        try
        {
            // A blocking call. On IOException the error is only logged: no id is sent or stored,
            // and nothing here retries.
            final String regId = mGCM.register(getResources().getString(R.string.GAK_pushSenderId));
            final String msg = "Device registered, registration ID=" + regId;
            ServerUtils.register(this, regId);
            // The id is stored only after the server call returns, so later updateRegister calls
            // can resend it without contacting GCM.
            PreferencesHelper.setLastGCMIdRegistred(this, regId);
        }
        catch (final IOException ex)
        {
            final String msg = "Error :" + ex.getMessage();
            Log.e(TAG, msg, ex);
        }
    }

    private void updateRegister()
    {
        String regId = PreferencesHelper.getLastGCMIdRegistred(this);

        if (regId != null)
        {
            final String msg = "Device registered, registration ID=" + regId;
            ServerUtils.register(this, regId);
        }
        else
        {
            register();
        }
    }
}
