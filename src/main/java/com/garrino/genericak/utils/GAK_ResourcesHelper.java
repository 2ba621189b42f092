/*
 * Reads values from Android theme attributes and styleable styles, and builds themed contexts for
 * the current contest type. Each lookup obtains a TypedArray, reads one entry with
 * NOT_THEMED_VALUE (-1) or null as the fallback, and recycles the array before returning, so
 * callers get plain values. The screen-style getters share one styleable lookup. The contest-type
 * builders read the current contest type from PreferencesUtils to pick the theme resource.
 */
package com.garrino.genericak.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;

public class GAK_ResourcesHelper
{
     /**
      * Fallback returned by the color, resource-id and styleable lookups when the attribute
      * resolves to nothing in the theme.
      */
     public static final int NOT_THEMED_VALUE = -1;

     /**
      * Each of the six color getters delegates to getThemedColor with its own attribute, so an
      * undefined attribute yields NOT_THEMED_VALUE.
      */
     public static int GAKColorPrimary(Resources.Theme theme) {
        return getThemedColor(theme, R.attr.GAKColorPrimary);
    }
    public static int GAKColorPrimaryDark(Resources.Theme theme) { return getThemedColor(theme, R.attr.GAKColorPrimaryDark); }
    public static int GAKColorPrimaryDarken(Resources.Theme theme) { return getThemedColor(theme, R.attr.GAKColorPrimaryDarken); }
    public static int GAKColorAccent(Resources.Theme theme) {
        return getThemedColor(theme, R.attr.GAKColorAccent);
    }
    public static int GAKColorAccentDark(Resources.Theme theme) {
        return getThemedColor(theme, R.attr.GAKColorAccentDark);
    }
    public static int GAKColorBackground(Resources.Theme theme) { return getThemedColor(theme, R.attr.GAKColorBackground); }

    /**
     * The single attribute is wrapped in a one-element array, so index 0 is always the requested
     * value. The read must happen before recycle because a recycled TypedArray must not be read
     * again. Unlike the other getters, here the caller picks the fallback.
     */
    public static int getThemedInt(Resources.Theme theme, int attrResId, int defaultValue) {
        TypedArray typedArray = theme.obtainStyledAttributes(new int[] { attrResId });
        int itemInt = typedArray.getInt(0, defaultValue);
        typedArray.recycle();
        return itemInt;
    }
    public static int getThemedColor(Resources.Theme theme, int attrResId) {
        TypedArray typedArray = theme.obtainStyledAttributes(new int[] { attrResId });
        int itemColor = typedArray.getColor(0, NOT_THEMED_VALUE);
        typedArray.recycle();
        return itemColor;
    }
    /**
     * getString gives null when the theme does not define the attribute, so callers must handle
     * null.
     */
    public static String getThemedString(Resources.Theme theme, int attrResId) {
        TypedArray typedArray = theme.obtainStyledAttributes(new int[]{attrResId});
        String itemString = typedArray.getString(0);
        typedArray.recycle();
        return itemString;
    }
    public static int getThemedResId(Resources.Theme theme, int attrResId) {
        TypedArray typedArray = theme.obtainStyledAttributes(new int[]{attrResId});
        int itemResId = typedArray.getResourceId(0, NOT_THEMED_VALUE);
        typedArray.recycle();
        return itemResId;
    }

    /**
     * Each screen getter passes its own styleable array and theme attribute. The int argument is
     * an index into that styleable array, not a resource id.
     */
    public static int getDataConfigResId(Context context, int dataConfigStyleableResId) {
        return getStyleInStyleableResId(context, dataConfigStyleableResId, R.styleable.GAK_dataConfig, R.attr.GAK_dataConfig);
    }
    public static int getTutorialResId(Context context, int screenTutorialStyleableResId) {
        return getStyleInStyleableResId(context, screenTutorialStyleableResId, R.styleable.GAK_screenTutorialStyle, R.attr.GAK_screenTutorialStyle);
    }
    public static int getContestTypeChooserResId(Context context, int screenContestTypeChooserStyleableResId) {
        return getStyleInStyleableResId(context, screenContestTypeChooserStyleableResId, R.styleable.GAK_screenContestTypeChooserStyle, R.attr.GAK_screenContestTypeChooserStyle);
    }
    public static int getScreenStatResId(Context context, int screenStatStyleableResId) {
        return getStyleInStyleableResId(context, screenStatStyleableResId, R.styleable.GAK_screenStatStyle, R.attr.GAK_screenStatStyle);
    }
    public static int getScreenQuizDetailResId(Context context, int screenQuizGridStyleableResId) {
        return getStyleInStyleableResId(context, screenQuizGridStyleableResId, R.styleable.GAK_screenQuizDetailStyle, R.attr.GAK_screenQuizDetailStyle);
    }
    /**
     * With a null AttributeSet and defStyleRes 0, values come only from the style that the current
     * theme assigns to styleParentResId, and styleableResId selects the entry within
     * styleableParentResId. The result is NOT_THEMED_VALUE when that style is missing or lacks the
     * entry.
     */
    public static int getStyleInStyleableResId(Context context, int styleableResId, int[] styleableParentResId, int styleParentResId) {
        TypedArray typedArray = context.obtainStyledAttributes(null, styleableParentResId, styleParentResId, 0);
        int themedResId = typedArray.getResourceId(styleableResId, NOT_THEMED_VALUE);
        typedArray.recycle();
        return themedResId;
    }

    /**
     * Same lookup as getStyleInStyleableResId but reads an integer, so a stored -1 reads the same
     * as a missing entry.
     */
    public static int getIntegerInStyleableResId(Context context, int styleableResId, int[] styleableParentResId, int styleParentResId) {
        TypedArray typedArray = context.obtainStyledAttributes(null, styleableParentResId, styleParentResId, 0);
        int themedResId = typedArray.getInt(styleableResId, NOT_THEMED_VALUE);
        typedArray.recycle();
        return themedResId;
    }

    /**
     * Uses the application context, so the returned theme carries no activity-level theme. The
     * contest type is read fresh from preferences on each call.
     */
    public static Resources.Theme buildCurrentContestTypeTheme() {
        int currentContestTypeThemeId = PreferencesUtils.getCurrentContestType(GenericAKApplication.AppContext).getThemeResId();
        return buildContextThemeWrapper(currentContestTypeThemeId).getTheme();
    }

    /**
     * Wraps the caller's context, so the contest-type theme is applied on top of that context's
     * own theme.
     */
    public static Context buildCurrentContestTypeContext(Context context) {
        int currentContestTypeThemeId = PreferencesUtils.getCurrentContestType(context).getThemeResId();
        return new ContextThemeWrapper(context, currentContestTypeThemeId);
    }
    public static ContextThemeWrapper buildContextThemeWrapper(int themeResId) {
        return new ContextThemeWrapper(GenericAKApplication.AppContext, themeResId);
    }
}
