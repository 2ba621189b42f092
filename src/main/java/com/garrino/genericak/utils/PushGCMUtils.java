package com.garrino.genericak.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PushGCMUtils
{
    /**
     * The GCM registration id stored for this app version, or "" when there is none: a new
     * version must register again.
     */
    public static String getRegistrationId(Context context)
    {
        String registrationId = PreferencesHelper.getLastGCMIdRegistred(context);
        if (TextUtils.isEmpty(registrationId) || PreferencesHelper.getAppVersion(context) != getAppVersion(context))
        {
            return "";
        }
        return registrationId;
    }

    public static int getAppVersion(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return 0;
        }
    }
}
