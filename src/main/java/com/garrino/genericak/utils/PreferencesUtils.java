/*
 * Reads and writes app settings stored in Android SharedPreferences. Most values live in the
 * default preferences file. The media local version is kept in a separate private file named after
 * the current contest type, so it depends on which contest type is stored when the call runs. The
 * Context getters open the default file and pass it to the SharedPreferences overloads. Every
 * writer uses apply(), which saves asynchronously. Contest setup counts as done only when a full
 * date, a non-empty user name and a non-negative score are all stored.
 */
package com.garrino.genericak.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garrino.genericak.libEntities.ContestTypeManager;
import com.garrino.genericak.model.ContestType;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Utils to fetch/save the application preferences linked to the current user.
 */
public class PreferencesUtils
{
	/**
	 * The user chosen name.
	 */
	public static final String PREF_USER_NAME = "PREF_USER_NAME";


	/**
	 * Absent until setFirstLaunchDone stores false, and read with a default of true, so a fresh
	 * install reports a first launch.
	 */
	private static final String PREF_FIRST_LAUNCH = "PREF_FIRST_LAUNCH";

	private static final String PREF_AUTHENTICATION_STEP_PASSED = "PREF_AUTHENTICATION_STEP_PASSED";

	private static final String PREF_MEDIA_LOCAL_VERSION = "PREF_MEDIA_LOCAL_VERSION";

	private static final String PREF_TUTORIAL_PAGE = "PREF_TUTORIAL_PAGE";

	private static final String PREF_USER_HAS_LEARNED_DRAWER = "PREF_USER_HAS_LEARNED_DRAWER";

	/**
	 * Holds ContestType.getName(), which getCurrentContestType turns back into a type through
	 * ContestTypeManager.getContestType.
	 */
	private static final String PREF_CURRENT_CONTEST_TYPE = "PREF_CURRENT_CONTEST_TYPE";

	/**
	 * The contest date is split into three int keys, and getContestTypeDate builds a date only
	 * when all three hold a value other than -1.
	 */
	public final static String PREF_CONTEST_TYPE_DATE_YEAR = "PREF_CONTEST_TYPE_DATE_YEAR";

	public final static String PREF_CONTEST_TYPE_DATE_MONTH = "PREF_CONTEST_TYPE_DATE_MONTH";

	public final static String PREF_CONTEST_TYPE_DATE_DAY = "PREF_CONTEST_TYPE_DATE_DAY";

	/**
	 * Read with a default of -1, and checkAllContestTypeConfigDone needs it to be at least 0.
	 */
	public final static String PREF_CONTEST_TYPESCORE = "PREF_CONTEST_TYPESCORE";

	/*
		Generic methods (use these if possible)
	 */

	public static String getString(Context context, String key, String defaultValue)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return getString(sharedPreferences, key, defaultValue);
	}

	public static String getString(SharedPreferences sharedPreferences, String key, String defaultValue)
	{
		return sharedPreferences.getString(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return getBoolean(sharedPreferences, key, defaultValue);
	}

	public static boolean getBoolean(SharedPreferences sharedPreferences, String key, boolean defaultValue)
	{
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	public static int getInt(Context context, String key, int defaultValue)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return getInt(sharedPreferences, key, defaultValue);
	}

	public static int getInt(SharedPreferences sharedPreferences, String key, int defaultValue)
	{
		return sharedPreferences.getInt(key, defaultValue);
	}

	/**
	 * Reads from the private file of the current contest type, not the default file, so changing
	 * the current type changes which value comes back.
	 */
	public static int getCurrentContestInt(Context context, String key, int defaultValue)
	{
		ContestType contestType = getCurrentContestType(context);
		return  PreferencesUtils.getContestInt(contestType, context, key, defaultValue);
	}

	private static int getContestInt(ContestType contestType, Context context, String key,int defaultValue){
		// The contest type name is also the preferences file name, so each contest type gets its
		// own separate store.
		String contestSharedPrefKey = contestType.getName();
		SharedPreferences sharedPreferences = context.getSharedPreferences(contestSharedPrefKey, Context.MODE_PRIVATE);
		return getInt(sharedPreferences, key, defaultValue);
	}

	/**
	 * Returns the raw stored object for the key, or null when it is absent, so the caller must
	 * cast it to the right type.
	 */
	public static Object getContestConfigField(Context context, String key){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getAll().get(key);
	}

	public static void setContestConfigField(Context context, String key, Object value){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Only String and Integer values are written. Any other type, including null, leaves the
		// store unchanged.
		if(value instanceof String)
			sharedPreferences.edit().putString(key, (String)value).apply();
		else if(value instanceof Integer)
			sharedPreferences.edit().putInt(key, (Integer) value).apply();
	}

	public static boolean isFirstLaunch(Context context)
	{
		return getBoolean(context, PREF_FIRST_LAUNCH, true);
	}

	public static void setFirstLaunchDone(Context context)
	{

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_FIRST_LAUNCH, false).apply();
	}

	/**
	 * @param context
	 * @return false if the authentication step has never been passed, and true otherwise.
	 */
	public static boolean isAuthenticationStepPassed(Context context)
	{
		return getBoolean(context, PREF_AUTHENTICATION_STEP_PASSED, false);
	}

	public static void setAuthenticationStepPassed(Context context, boolean isAuthenticated)
	{

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_AUTHENTICATION_STEP_PASSED, isAuthenticated).apply();
	}

	public static int getTutorialPage(Context context)
	{
		// Returns -1 when no page has been saved.
		return getInt(context, PREF_TUTORIAL_PAGE, -1);
	}

	public static void setTutorialPage(Context context, int page)
	{

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putInt(PREF_TUTORIAL_PAGE, page).apply();
	}

	public static boolean isCurrentContestTypeSet(Context context)
	{
		// Uses != to compare references, so this is true only when the resolved type is a
		// different instance from the one getDefaultContestType returns.
		return getCurrentContestType(context) != ContestTypeManager.getDefaultContestType();
	}

	public static ContestType getCurrentContestType(Context context)
	{
		String stringName = PreferencesUtils.getString(context, PREF_CURRENT_CONTEST_TYPE, null);
		// A missing key reads as null, and in that case the default contest type is used.
		return stringName != null ? ContestTypeManager.getContestType(stringName) : ContestTypeManager.getDefaultContestType();
	}

	public static void resetContestTypeAndScore(Context context)
	{

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Clears the type and score in a single edit. The date and user name are kept.
		sp.edit().remove(PREF_CURRENT_CONTEST_TYPE).remove(PREF_CONTEST_TYPESCORE).apply();
	}

	public static void setCurrentContestType(Context context, ContestType contestType)
	{

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_CURRENT_CONTEST_TYPE, contestType.getName()).apply();
	}

	public static void setContestTypeScore(Context context, int typeScore)
	{

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putInt(PREF_CONTEST_TYPESCORE, typeScore).apply();
	}

	public static int getContestTypeScore(Context context){
		return getInt(context, PREF_CONTEST_TYPESCORE, -1);
	}

	public static void setContestDate(Context context, int year, int month, int day)
	{
		// A null context makes this call do nothing.
		if (context != null)
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			sp.edit().putInt(PREF_CONTEST_TYPE_DATE_YEAR, year).
					putInt(PREF_CONTEST_TYPE_DATE_MONTH, month).
					putInt(PREF_CONTEST_TYPE_DATE_DAY, day).
					apply();
		}
	}

	public static Calendar getContestTypeDate(Context context)
	{
		GregorianCalendar calendar = null;
		if (context != null)
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			int year = sp.getInt(PREF_CONTEST_TYPE_DATE_YEAR, -1);
			int month = sp.getInt(PREF_CONTEST_TYPE_DATE_MONTH, -1);
			int day = sp.getInt(PREF_CONTEST_TYPE_DATE_DAY, -1);
			// A missing part reads as -1, so a date that was only partly stored gives null.
			if (year != -1 && month != -1 && day != -1)
			{
				// GregorianCalendar counts months from zero, so the stored month must use that
				// form. A stored 0 means January.
				calendar = new GregorianCalendar(year, month, day);
			}
		}
		// Null when the context is null or any date part is missing.
		return calendar;
	}

	public static long getContestTypeDateInSecond(Context context)
	{
		Calendar calendar = getContestTypeDate(context);
		// Divides epoch milliseconds by 1000 and drops the remainder, so 1500 ms becomes 1.
		// Returns -1 when there is no date.
		return calendar != null ? (calendar.getTimeInMillis() / 1000) : -1;
	}

	public static void setUserName(Context context, String userName){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// A null or empty name removes the key, so getUserName then returns null instead of an
		// empty string.
		if(TextUtils.isEmpty(userName)){
			sp.edit().remove(PREF_USER_NAME).apply();
		}else {
			sp.edit().putString(PREF_USER_NAME, userName).apply();
		}
	}

	public static String getUserName(Context context){
		return PreferencesUtils.getString(context, PREF_USER_NAME, null);
	}

	public static boolean checkAllContestTypeConfigDone(Context context)
	{
		// Setup is done only when all three checks pass: a full date, a non-empty name, and a
		// score of 0 or more. With the default score of -1 the result is false.
		return getContestTypeDate(context) != null && !TextUtils.isEmpty(getUserName(context)) && getContestTypeScore(context) >= 0;
	}

	public static int getContestMediaLocalVersion(Context context, int defaultValue)
	{
		return getCurrentContestInt(context, PREF_MEDIA_LOCAL_VERSION, defaultValue);
	}

	public static void setContestMediaLocalVersion(Context context, int mediaAreReady)
	{
		// Writes to the file of the current contest type. getContestMediaLocalVersion reads the
		// same way, so a write and a later read only match if the current type has not changed
		// between them.
		String contestSharedPrefKey = getCurrentContestType(context).getName();

		SharedPreferences sharedPreferences = context.getSharedPreferences(contestSharedPrefKey, Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(PREF_MEDIA_LOCAL_VERSION, mediaAreReady).apply();
	}

	public static boolean isUserHasLearnedDrawer(Context context, boolean defaultValue)
	{
		// The caller chooses the value returned when the flag was never saved.
		return getBoolean(context, PREF_USER_HAS_LEARNED_DRAWER, defaultValue);
	}

	public static void setUserHasLearnedDrawer(Context context, boolean hasLearnedDrawer)
	{

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_USER_HAS_LEARNED_DRAWER, hasLearnedDrawer).apply();
	}
}
