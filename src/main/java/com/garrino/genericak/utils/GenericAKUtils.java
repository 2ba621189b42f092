/*
 * Small resource and view helpers: look up string and drawable ids by name at runtime, test bit
 * masks, tint drawables, set view backgrounds across API levels, and check whether any activity
 * can handle an intent. Name lookups search the app's own package, and the drawable lookup falls
 * back to an error drawable.
 */
package com.garrino.genericak.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.garrino.genericak.R;

import java.util.List;

public class GenericAKUtils
{
    private static final boolean DEBUG_MODE = true;

    private static final String STRING = "string";
    private static final String DRAWABLE = "drawable";

    private static final String DRAWER_ICON = "menu_icon_";
    private static final String ICON_PREFIX = "icon_";
    private static final String MENU_PREFIX = "menu_";
    private static final String ACION_BAR_TITLE = "ab_title_";
    private static final String DRAWER_TAG = "tag_drawer_id_";

    /**
     * getIdentifier returns 0 when no string has that name, and 0 is not a usable resource id.
     */
    public static int getStringResId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, STRING, ctx.getPackageName());
    }

    /**
     * True only when every bit set in mask is also set in flag. For mask 0b0110, flag 0b0111 gives
     * 0b0110 and true, while flag 0b0100 gives 0b0100 and false. A mask of 0 is always satisfied.
     */
    public static boolean needModule(int mask, int flag) {
        return maskSolver(mask, flag);
    }

    private static boolean maskSolver(int mask, int flag) {
        return (flag & mask) == mask;
    }

    public static int getDrawableResId(Context ctx, String name) {
        int resource = ctx.getResources().getIdentifier(name, DRAWABLE, ctx.getPackageName());

        // Fall back to the error drawable when no resource matches the name
        if(resource == 0) {
            resource = R.drawable.integration_error_src;
        }

        return resource;
    }

    /**
     * The name gets both prefixes, so "home" looks up the drawable "menu_icon_home".
     */
    public static int getDrawerIconResId(Context ctx, String name) {
        return getDrawableResId(ctx, MENU_PREFIX+ICON_PREFIX+name);
    }

    /**
     * resColor is applied directly as a color value and multiplied into the drawable's pixels, so
     * it must be a resolved color int.
     */
    public static void setColorFilter(Context context, Drawable drawable, int resColor) {
        drawable.setColorFilter(resColor, PorterDuff.Mode.MULTIPLY);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundDrawable(Context context, View view, Drawable drawable) {
        // setBackground exists only from API 16, so older devices go through
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        }else {
            view.setBackgroundDrawable(drawable);
        }
    }



    /**
     * True when at least one installed activity resolves the intent, whatever the intent targets.
     */
    public static boolean checkGooglePlayAvailable(Context ctx, Intent intent) {
        PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }
}
