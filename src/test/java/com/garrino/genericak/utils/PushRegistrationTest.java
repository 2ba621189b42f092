package com.garrino.genericak.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Build;

import com.garrino.englishtests.AppRun;
import com.garrino.englishtests.HomeSectionsTest;
import com.garrino.englishtests.activities.ETHomeActivity;
import com.garrino.genericak.R;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pushserver.PushServer;

/** GCM registration as the home starts it: the registration service sends the id to the push server of the setting, once. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private final AppRun mRun = new AppRun();
    private PushServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
        mRun.end();
    }

    @Test
    public void homeStartRegistersOnceWithTheAppsParameters() throws Exception {
        mServer = PushServer.start(URI.create(mRun.app.getString(R.string.GAK_pushServerUrl)).getPort(), null);
        HomeSectionsTest.flowDone(mRun, "TOEIC");
        mRun.show(new Intent(mRun.app, ETHomeActivity.class));

        List<Map<String, String>> registrations = mServer.registrations();
        assertEquals(1, registrations.size());
        Map<String, String> registration = registrations.get(0);
        assertEquals(PreferencesHelper.getLastGCMIdRegistred(mRun.app), registration.get("push_token"));
        assertEquals(mRun.app.getPackageManager().getPackageInfo(mRun.app.getPackageName(), 0).versionName, registration.get("app_version"));
        assertEquals(Build.VERSION.RELEASE, registration.get("version"));
        assertEquals(Locale.getDefault().getLanguage(), registration.get("language"));
        // a name with a space reaches the server whole
        assertEquals(mRun.app.getString(R.string.GAK_pushAppName), registration.get("app_name"));
        // an unpaid user: no premium parameters
        assertEquals("dev", registration.get("param"));
        assertEquals("1", registration.get("value"));

        // the next start finds the device registered
        mRun.show(new Intent(mRun.app, ETHomeActivity.class));
        assertEquals(1, mServer.registrations().size());
    }
}
