/*
 * Base class for the app's dialogs. It tracks network connectivity through the application-wide
 * NetworkChangeReceiver. The receiver is fetched in onCreate, and the current state is read and
 * the listener registered in onStart. The listener is removed in onStop, so connectivity callbacks
 * arrive only while the dialog is started. The dialog style is fixed in onCreate, and the public
 * setStyle override ignores callers.
 */
package com.garrino.genericak.ui.fragments.dialogs;

import android.os.Bundle;
import android.view.WindowManager;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.receivers.NetworkChangeReceiver;

public abstract class GenericAKGenericDialogFragment extends SimpleDialogFragment implements NetworkChangeReceiver.OnNetworkChangeListener {

	protected static final boolean DEBUG_MODE = false;
	protected static final String TAG = GenericAKGenericDialogFragment.class.getSimpleName();
	
	protected boolean mAllowCancelOnTouchOutside;
	/**
	 * true by default from the constructor. onCreate passes it to setCancelable, so a subclass
	 * must change it before onCreate for the change to apply.
	 */
	protected boolean mAllowCancelOnBack;
	
	private NetworkChangeReceiver mNetworkChangeReceiver;
	/**
	 * Filled from the receiver in onStart, then kept current by the two connectivity callbacks.
	 */
	protected boolean mHasConnectivity = false;
	
	public GenericAKGenericDialogFragment() {
		super();
		
		mAllowCancelOnTouchOutside = true;
		mAllowCancelOnBack = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Calls super.setStyle directly because this class's own setStyle ignores every call.
		super.setStyle(STYLE_NORMAL, android.R.style.Theme_Dialog);
		// Stops the soft keyboard from resizing or panning the host activity's window while the
		// dialog is created.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		
		GenericAKApplication application = (GenericAKApplication) getActivity().getApplication();
		mNetworkChangeReceiver = application.getNetworkChangeReceiver();
		
		setCancelable(mAllowCancelOnBack);
	}
	
	@Deprecated
	@Override
	public void setStyle(int style, int theme) {
		// Should not be used as we manage this in the onCreate method
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The state is read before registering, so changes that happened while the dialog was
		// stopped are picked up.
		mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();
		mNetworkChangeReceiver.registerOnNetworkChangeListener(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Pairs with the registration in onStart, so the shared receiver holds no reference to a
		// stopped dialog.
		mNetworkChangeReceiver.unregisterOnNetworkChangeListener(this);
	}

	@Override
	public void onConnectivityRestored() {
		mHasConnectivity = true;
	}

	@Override
	public void onConnectivityLost() {
		mHasConnectivity = false;
	}

	public boolean getConnectivityState() {
		return mHasConnectivity;
	}
	
	
}
