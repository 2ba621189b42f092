package com.garrino.genericak.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.receivers.GCMRegistrationReceiver;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Helper class used to communicate with the push server.
 */
public final class ServerUtils
{

	// --------------- DEBUG CONST ----------------------------------------------------------------------------------
	public static final String TAG = ServerUtils.class.getSimpleName();

	public static final boolean DEBUG_MODE = false;
	// --------------- END DEBUG CONST ------------------------------------------------------------------------------

	private static final String PARAM_APP_VERSION = "app_version";
	private static final String PARAM_PUSH_TOKEN = "push_token";
	private static final String PARAM_VERSION = "version";
	private static final String PARAM_LANGUAGE = "language";
	private static final String PARAM_APP_NAME = "app_name";
	private static final String PARAM_PARAM = "param";
	private static final String PARAM_VALUE = "value";
	private static final String PARAM_PREMIUM = "premium";
	private static final String PARAM_DEV = "dev";
	private static final String PARAM_EXAM = "exam";

	private static final String REGISTER_URL = "/register-android.php";
	private static final String UNREGISTER_URL = "/unregister-android.php";

	/**
	 * With 5 attempts there are at most four sleeps, because the last failure breaks out without
	 * waiting.
	 */
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	/**
	 * Register this account/device pair within the server.
	 *
	 * @return whether the registration succeeded or not.
	 */
	public static boolean register(final Context context, final String regId)
	{
		// A LinkedHashMap keeps insertion order, so the parameters appear in the query string in
		// the order they are put here.
		Map<String, String> params = new LinkedHashMap<>();
		params.put(PARAM_PUSH_TOKEN, regId);
		String appVersion;
		try
		{
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Falls back to a fixed version so registration can still go ahead.
			appVersion = "1.0";
		}

		params.put(PARAM_APP_VERSION, appVersion);
		params.put(PARAM_VERSION, Build.VERSION.RELEASE);

		params.put(PARAM_LANGUAGE, Locale.getDefault().getLanguage());
		params.put(PARAM_APP_NAME, context.getResources().getString(R.string.GAK_pushAppName));

		boolean hasPremiumProduct = ((GenericAKAppProductEngine) GenericAKApplication.getInstance().getAppProductEngine()).hasPremiumProduct();
		// The contest name is sent lowercased, whatever case getName returns.
		String contestName = PreferencesUtils.getCurrentContestType(context).getName().toLowerCase();

		//Adding multiple value for parameter [PARAM_EXAM], then the DEBUG PARAM
		if (hasPremiumProduct)
		{
			params.put(PARAM_PARAM, setParams(PARAM_EXAM, PARAM_PREMIUM, PARAM_DEV));
			params.put(PARAM_VALUE, setParams(contestName, "1", "1"));
		}
		else
		{
			// Adding the DEBUG PARAM
			params.put(PARAM_PARAM, setParams(PARAM_DEV));
			params.put(PARAM_VALUE, setParams("1"));
		}

		// The first wait is 2000 to 2999 ms and doubles after each failure. With a base of 2000
		// the waits are 2000, 4000, 8000 and 16000 ms, 30 s in all, or up to about 45 s with the
		// full random extra.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

		// Once GCM returns a registration id, we need to register it in the
		// server. As the server might be down, we will retry it a couple
		// times.
		for (int i = 1; i <= MAX_ATTEMPTS; i++)
		{
			try
			{
				get(context.getString(R.string.GAK_pushServerUrl) + REGISTER_URL, params);

				/**
				 * update Broadcast with the new registration id state-> ACTION_GCM_REGISTRATION_STATE for SUCCESS state
				 */
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
				Intent intent = new Intent("com.garrino.genericak.ACTION_GCM_REGISTRATION_STATE");
				intent.putExtra("com.garrino.genericak.EXTRA_GCM_STATE", GCMRegistrationReceiver.REGISTRATION_SUCCEED);
				localBroadcastManager.sendBroadcast(intent);
				return true;
			}
			catch (IOException e)
			{
				// Retrying on any error.
				if (i == MAX_ATTEMPTS)
				{
					// Leaving the loop here sends the failure broadcast below.
					break;
				}
				try
				{
					Thread.sleep(backoff);
				}
				catch (InterruptedException e1)
				{
					// Activity finished before we complete - exit.
					Thread.currentThread().interrupt();
					// Restores the interrupt flag so the caller can still see it. This path
					// returns false without sending the failure broadcast.
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}

		/**
		 * update Broadcast with the new registration id state-> ACTION_GCM_REGISTRATION_STATE for FAILURE state
		 */
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent("com.garrino.genericak.ACTION_GCM_REGISTRATION_STATE");
		intent.putExtra("com.garrino.genericak.EXTRA_GCM_STATE", GCMRegistrationReceiver.REGISTRATION_FAILED);
		localBroadcastManager.sendBroadcast(intent);
		return false;
	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	public static void unregister(final Context context, final String regId)
	{
		// Unlike register, this makes a single attempt with no retry.
		Map<String, String> params = new HashMap<>();
		params.put(PARAM_PUSH_TOKEN, regId);
		try
		{
			get(context.getString(R.string.GAK_pushServerUrl) + UNREGISTER_URL, params);

			/**
			 * update Broadcast with the new registration id state-> ACTION_GCM_REGISTRATION_STATE for UNREGISTRED state
			 */
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			Intent intent = new Intent("com.garrino.genericak.ACTION_GCM_REGISTRATION_STATE");
			intent.putExtra("com.garrino.genericak.EXTRA_GCM_STATE", GCMRegistrationReceiver.UNREGISTRATION_SUCEED);
			localBroadcastManager.sendBroadcast(intent);
		}
		catch (IOException e)
		{
			// At this point the device is unregistered from GCM, but still
			// registered in the server.
			// We could try to unregister again, but it is not necessary:
			// if the server tries to send a message to the device, it will get
			// a "NotRegistered" error message and should unregister the device.
			/**
			 * update Broadcast with the new registration id state-> ACTION_GCM_REGISTRATION_STATE for UNREGISTRATION FAILED state
			 */
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			Intent intent = new Intent("com.garrino.genericak.ACTION_GCM_REGISTRATION_STATE");
			intent.putExtra("com.garrino.genericak.EXTRA_GCM_STATE", GCMRegistrationReceiver.UNREGISTRATION_FAILED);
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Joins the values with commas, e.g. ("exam", "premium") gives "exam,premium"; no arguments
	 * give "".
	 */
	private static String setParams(String... strings)
	{
		String ret = new String();
		for (int i = 0; i < strings.length; i++)
		{
			ret += strings[i];
			if (i + 1 < strings.length)
			{
				ret += ",";
			}
		}
		return ret;
	}

	/**
	 * Method used for making GET request on the push server
	 *
	 * @param endpoint target for the GET request.
	 * @param params   request parameters.
	 * @throws IOException propagated from the HTTP URL connection.
	 */
	private static void get(String endpoint, Map<String, String> params) throws IOException
	{
		URL url;

		try
		{
			// An empty map leaves the endpoint unchanged, with no trailing '?'.
			if (!params.isEmpty())
			{
				StringBuilder bodyBuilder = new StringBuilder();
				Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

				// Create the query part containing parameters
				bodyBuilder.append(endpoint).append('?');
				while (iterator.hasNext())
				{
					Map.Entry<String, String> param = iterator.next();
					bodyBuilder.append(param.getKey()).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
					if (iterator.hasNext())
					{
						bodyBuilder.append('&');
					}
				}

				endpoint = bodyBuilder.toString();
			}

			url = new URL(endpoint);
		}
		catch (MalformedURLException e)
		{
			// This is unchecked, so it is not caught by the IOException handling in register and
			// unregister and ends the retry loop.
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}

		HttpURLConnection conn = null;
		try
		{
			// Create the connection
			conn = (HttpURLConnection) url.openConnection();

			// Create & config GET connection
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");

			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

			// Is the request valid? Connection is HTTP_OK?
			int status = conn.getResponseCode();

			// Any status other than 200 becomes an IOException, which register treats as a failed
			// attempt and retries.
			if (status != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("Post failed with error code " + status);
			}
		}
		finally
		{
			// Runs on both success and failure so the connection is always released.
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
