package com.garrino.genericak.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * Simple modification of network state (wifi / 3g)
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Store last state of network
     */
    public boolean mHasConnectivity;
    /**
     * Listeners notified when the network state changes
     */
    private final ArrayList<OnNetworkChangeListener> mListeners = new ArrayList<OnNetworkChangeListener>();

    /**
     * Register a listener that will be so called when network has changed
     *
     * @param listener Listener to register
     */
    public void registerOnNetworkChangeListener(OnNetworkChangeListener listener) {
        // Duplicates are not filtered, so a listener added twice is called twice per change.
        mListeners.add(listener);
    }

    /**
     * Unregister a listener that won't be so called when network has changed
     *
     * @param listener Listener to unregister
     */
    public void unregisterOnNetworkChangeListener(OnNetworkChangeListener listener) {
        // Removes only one occurrence of a listener that was added more than once.
        mListeners.remove(listener);
    }

    /**
     * Get current state of network
     *
     * @return True if connected
     */
    public boolean getConnectivityState() {
        return mHasConnectivity;
    }

    /**
     * Called when a network intent has changed
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Listeners fire only on a transition, so repeated broadcasts with the same state notify
        // nobody. mHasConnectivity starts false, so the first connected broadcast reports a
        // restore.
        boolean lastState = mHasConnectivity;
        // A broadcast without EXTRA_NO_CONNECTIVITY counts as connected.
        mHasConnectivity = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (lastState != mHasConnectivity) {
            // Listeners run in registration order. Registering or unregistering from inside a
            // callback would make this loop throw ConcurrentModificationException.
            for (OnNetworkChangeListener listener : mListeners) {
                if (mHasConnectivity) {
                    listener.onConnectivityRestored();
                } else {
	            listener.onConnectivityLost();
                }
            }
        }
    }

    /**
     * Network listener
     */
    public interface OnNetworkChangeListener {
        /**
         * Called when network has been lost
         */
        public void onConnectivityLost();
        /**
         * Called when network is restored
         */
        public void onConnectivityRestored();
    }
}
