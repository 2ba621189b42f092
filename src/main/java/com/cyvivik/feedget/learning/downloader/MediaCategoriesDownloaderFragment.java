/*
 * Starts MediaDownloadService with the categories action and listens to its categories events
 * through the shared mMediaDownloadReceiver. Each event sets mProgress and calls the hosting
 * listener: 0 at start, the reported value while running, 100 when done and -1 on failure. No
 * event is filtered out, so every categories event is taken.
 */
package com.cyvivik.feedget.learning.downloader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivik.feedget.learning.receivers.MediaDownloadReceiver;
import com.cyvivik.feedget.learning.task.MediaDownloadService;

/**
 * Runs one service request that downloads the media of the categories, and forwards the service's
 * categories media events to the hosting activity.
 */
public class MediaCategoriesDownloaderFragment extends MediaDownloaderFragment implements MediaDownloadReceiver.CategoriesMediaDownloadListener {

	public static final String TAG = MediaCategoriesDownloaderFragment.class.getSimpleName();

	public MediaCategoriesDownloaderFragment() {}

	/**
	 * The arguments bundle is empty, as this request needs no parameter.
	 */
	public static MediaCategoriesDownloaderFragment newInstance() {
		MediaCategoriesDownloaderFragment frag = new MediaCategoriesDownloaderFragment();
		Bundle b = new Bundle();
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void startLoadingMedia(Context context) {
		// The listener is registered before super.startLoadingMedia runs, so it is in place when
		// the loading begins.
		mMediaDownloadReceiver.registerCategoriesListener(this);
		super.startLoadingMedia(context);
	}

	@Override
	protected void loadMedia(Context context) {
		super.loadMedia(context);
		Intent intent = new Intent(context, MediaDownloadService.class);
		intent.setAction(MediaDownloadService.ACTION_LOAD_CATEGORIES_MEDIAS);
		// The categories request carries no extra, only the action.
		context.startService(intent);
	}

	@Override
	public void stop(Context c) {
		// The listener is unregistered first, so no event reaches the fragment once it has
		// stopped.
		mMediaDownloadReceiver.unregisterCategoriesListener(this);
		super.stop(c);
	}

	@Override
	public void onCategoriesMediaDownloadStarted() {
		mProgress = 0f;
		if (mListener != null) {
			mListener.onMediaLoadProgress(this, 0f);
		}
	}

	@Override
	public void onCategoriesMediaDownloadProgressed(float progress) {
		mProgress = progress;
		if (mListener != null) {
			mListener.onMediaLoadProgress(this, progress);
		}
	}

	@Override
	public void onCategoriesMediaDownloadCompleted() {
		mProgress = 100f;
		if (mListener != null) {
			mListener.onMediaLoaded(this);
		}
	}

	@Override
	public void onCategoriesMediaDownloadFailed() {
		// -1 marks a failure, apart from any real progress value.
		mProgress = -1f;
		if (mListener != null) {
			mListener.onMediaLoadFailed(this);
		}
	}
}
