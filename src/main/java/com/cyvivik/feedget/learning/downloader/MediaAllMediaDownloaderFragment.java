/*
 * Loads every media item through a background service and passes the service's progress on to the
 * host activity. startLoadingMedia registers this fragment as the all-media listener on the
 * inherited receiver. The base class then registers that receiver and calls loadMedia, which
 * resets progress and sends an intent to the service. Each callback stores a progress value and
 * forwards it to the listener when one is attached. stop removes the listener before the base
 * class unregisters the receiver.
 */
package com.cyvivik.feedget.learning.downloader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivik.feedget.learning.receivers.MediaDownloadReceiver;
import com.cyvivik.feedget.learning.task.MediaDownloadService;

public class MediaAllMediaDownloaderFragment extends MediaDownloaderFragment implements MediaDownloadReceiver.AllMediaDownloadListener {

	public static final String TAG =  MediaAllMediaDownloaderFragment.class.getSimpleName();
	/**
	 * no need for this constructor, please use {@link MediaAllMediaDownloaderFragment#newInstance()} to create an instance 
	 * With correct bundle
	 */
	public MediaAllMediaDownloaderFragment() {}


	public static MediaAllMediaDownloaderFragment newInstance() {
		MediaAllMediaDownloaderFragment frag=new MediaAllMediaDownloaderFragment();
		Bundle b=new Bundle();
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void startLoadingMedia(Context context) {
		// The listener is registered before super.startLoadingMedia because that call ends by
		// starting the service.
		mMediaDownloadReceiver.registerAllMediaListener(this);
		super.startLoadingMedia(context);
	}

	@Override
	protected void loadMedia(Context context) {
		super.loadMedia(context);
		Intent intent = new Intent(context, MediaDownloadService.class);
		intent.setAction("com.cyvivik.feedget.learning.ACTION_LOAD_ALL_MEDIAS");
		context.startService(intent);
	}

	@Override
	public void stop(Context c) {
		mMediaDownloadReceiver.unregisterAllMediaListener(this);
		super.stop(c);
	}

	@Override
	public void onAllMediaDownloadStarted() {
		// Progress is reset to 0 when a download starts, so getProgress never reports a value left
		// over from an earlier run.
		mProgress=0f;
		if(mListener!=null)
		{
			mListener.onMediaLoadProgress(this,  0f);
		}
	}


	@Override
	public void onAllMediaDownloadProgressed(float progress) {
		mProgress=progress;
		if(mListener!=null)
		{
			mListener.onMediaLoadProgress(this, progress);
		}
	}

	@Override
	public void onAllMediaDownloadCompleted() {
		mProgress=100f;
		if(mListener!=null)
		{
			mListener.onMediaLoaded(this);
		}
	}

	@Override
	public void onAllMediaDownloadFailed() {
		// -1 is also the value the base class holds before loading and after stop, so through
		// getProgress a failed load looks the same as no load.
		mProgress=-1f;
		if(mListener!=null)
		{
			mListener.onMediaLoadFailed(this);
		}
	}
}
