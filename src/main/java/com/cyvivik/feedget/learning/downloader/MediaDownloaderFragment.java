package com.cyvivik.feedget.learning.downloader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.feedget.learning.receivers.MediaDownloadReceiver;

/**
 * This retained fragment starts loading as soon as it is created. Its hosting activity must
 * implement MediaDownloaderListener.
 */
public class MediaDownloaderFragment extends Fragment {
	protected static final boolean DEBUG_MODE = false;
	private static final String TAG = MediaDownloaderFragment.class.getSimpleName();

	protected MediaDownloadReceiver mMediaDownloadReceiver = new MediaDownloadReceiver();
	protected MediaDownloaderListener mListener;
	/**
	 * A value of -1 means not loading or stopped. loadMedia sets it to 0, and subclasses raise it
	 * from there.
	 */
	protected float mProgress = -1f;

	/**
	 * Interface used to notify an {@link Activity} about the loading of media.
	 */
	public static interface MediaDownloaderListener {
		/**
		 * Notifier that media loading is succeed
		 *
		 * @param fragment     media fragment that has loaded medias
		 */
		void onMediaLoaded(MediaDownloaderFragment fragment);

		/**
		 * Notifier that media loading is running
		 *
		 * @param fragment     media fragment that is loading medias
		 * @param progress     media loading progress
		 */
		void onMediaLoadProgress(MediaDownloaderFragment fragment, float progress);

		/**
		 * Notifier that media loading has failed
		 *
		 * @param fragment     media fragment that has failed to load medias
		 */
		void onMediaLoadFailed(MediaDownloaderFragment fragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attachListener(activity);
	}

	protected void attachListener(Activity activity) {
		if (activity instanceof MediaDownloaderListener) {
			mListener = (MediaDownloaderListener) activity;
		} else {
			// This fails at attach time, so a host that lacks the contract is found at once rather
			// than at the first callback.
			throw new ClassCastException("The container activity " + activity.getClass().getCanonicalName() +
					" does not implement this fragment's contract " +
					MediaDownloaderListener.class.getCanonicalName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the instance is retained, onCreate and onDestroy run once across configuration
		// changes. Loading starts once, while onAttach still rebinds the listener to each new
		// activity.
		setRetainInstance(true);
		dispatchStartLoadingMediaOnCreate();
	}

	protected void dispatchStartLoadingMediaOnCreate() {
		startLoadingMedia(this.getActivity());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Callbacks that arrive while detached must see null here. Every subclass callback checks
		// for null before notifying.
		mListener = null;
	}

	public float getProgress() {
		return mProgress;
	}

	public void startLoadingMedia(Context context) {

		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		manager.registerReceiver(mMediaDownloadReceiver, MediaDownloadReceiver.getIntentFilter());
		// The receiver is registered before loadMedia runs, so broadcasts from the load can reach
		// it.
		loadMedia(context);
	}


	protected void loadMedia(Context context) {
		mProgress = 0f;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// getActivity may be null at this point. With a null context, stop leaves the receiver
		// registered and progress unchanged.
		stop(getActivity());
	}

	public void stop(Context c) {
		if (c != null) {
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(c);
			manager.unregisterReceiver(mMediaDownloadReceiver);
			mProgress = -1f;
		}
	}


}
