package com.garrino.genericak.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.garrino.genericak.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushserver.PushServer;

/** GCM registration as the home makes it: the id from GCM, then ServerUtils to the push server of the setting. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private PushServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void registrationReachesThePushServerWithTheAppsParameters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mServer = PushServer.start(URI.create(app.getString(R.string.GAK_pushServerUrl)).getPort(), null);

        String regId = GoogleCloudMessaging.getInstance(app).register(app.getString(R.string.GAK_pushSenderId));
        assertTrue(ServerUtils.register(app, regId));

        List<Map<String, String>> registrations = mServer.registrations();
        assertEquals(1, registrations.size());
        Map<String, String> registration = registrations.get(0);
        assertEquals(regId, registration.get("push_token"));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, registration.get("app_version"));
        assertEquals(Build.VERSION.RELEASE, registration.get("version"));
        assertEquals(Locale.getDefault().getLanguage(), registration.get("language"));
        // a name with a space reaches the server whole
        assertEquals(app.getString(R.string.GAK_pushAppName), registration.get("app_name"));
        // an unpaid user: no premium parameters
        assertEquals("dev", registration.get("param"));
        assertEquals("1", registration.get("value"));
    }
}
