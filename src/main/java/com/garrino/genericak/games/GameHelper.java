package com.garrino.genericak.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the user in to Google Play Games for the given clients and reports the result to its
 * listener. Here no Play Games service answers, so every sign-in ends as failed.
 */
public class GameHelper
{
	private static final String TAG = GameHelper.class.getSimpleName();

	/** The Play Games service cannot be reached: auto sign-in stops. */
	public static final int SIGN_IN_FAILED_SERVICE_UNAVAILABLE = 1410141858;
	/** The user cancelled the sign-in: auto sign-in stops. */
	public static final int SIGN_IN_FAILED_CANCELLED = 1410141859;

	public interface GameHelperListener
	{
		void onSignInFailed(int failedCode);

		void onSignInSucceeded();

		void onSignOutSucceeded();
	}

	private final Activity mActivity;
	private final int mRequestedClients;
	private final GoogleApiClient mApiClient = new GoogleApiClient() {};
	private GameHelperListener mListener;
	private boolean mDebugLog = false;
	private int mMaxAutoSignInAttempts = 3;
	private int mAutoSignInAttempts = 0;
	private boolean mSignedIn = false;
	private boolean mConnecting = false;

	public GameHelper(Activity activity, int clients)
	{
		mActivity = activity;
		mRequestedClients = clients;
	}

	public void enableDebugLog(boolean enabled)
	{
		mDebugLog = enabled;
	}

	public void setMaxAutoSignInAttempts(int max)
	{
		mMaxAutoSignInAttempts = max;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
	}

	/**
	 * Tries an automatic sign-in while attempts remain.
	 */
	public void onStart(Activity activity)
	{
		if (!mSignedIn && mAutoSignInAttempts < mMaxAutoSignInAttempts)
		{
			mAutoSignInAttempts++;
			connect();
		}
	}

	public void onStop()
	{
		mConnecting = false;
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
	}

	public boolean isSignedIn()
	{
		return mSignedIn;
	}

	public boolean isConnecting()
	{
		return mConnecting;
	}

	public void beginUserInitiatedSignIn()
	{
		connect();
	}

	public void signOut()
	{
		mSignedIn = false;
		if (mListener != null)
		{
			mListener.onSignOutSucceeded();
		}
	}

	public GoogleApiClient getApiClient()
	{
		return mApiClient;
	}

	private void connect()
	{
		mConnecting = true;
		if (mDebugLog)
		{
			Log.d(TAG, "sign-in for clients " + mRequestedClients + " from " + mActivity.getClass().getSimpleName());
		}
		// No Play Games service answers on this device.
		mConnecting = false;
		if (mListener != null)
		{
			mListener.onSignInFailed(SIGN_IN_FAILED_SERVICE_UNAVAILABLE);
		}
	}
}
