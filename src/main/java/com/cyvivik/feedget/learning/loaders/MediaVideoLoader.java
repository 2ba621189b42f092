/*
 * Loads a cached video file for a URL, then updates the video view of a weakly held wrapper. There
 * is no autoplay flag: a found file starts playback from the wrapper's elapsed time, and a missing
 * one shows the no-media state.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;

import com.cyvivik.feedget.learning.ui.views.MediaVideoView;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;
import com.cyvivik.feedget.learning.utils.MediaDisplayState;

import java.io.File;
import java.lang.ref.WeakReference;

public class MediaVideoLoader extends MediaLoader<File> {

	private final WeakReference<MediaViewWrapper> mMediaViewWrapper;

	public MediaVideoLoader(String mediaUrl,
			MediaViewWrapper mediaViewWrapper, Context context) {
		super(mediaUrl, context);

		mMediaViewWrapper = new WeakReference<MediaViewWrapper>(mediaViewWrapper);

	}

	@Override
	protected File loadMediaFromCache() {
		return mMediaCache.getInternalFile(mMediaUrl);
	}

	@Override
	protected void onPostExecute(File videoFile) {
		if (mMediaViewWrapper != null) {
			MediaViewWrapper wrapper = mMediaViewWrapper.get();
			if (wrapper != null) {
				// A wrapper whose view is not a MediaVideoView fails this cast; a null view
				// throws.
				MediaVideoView videoView = (MediaVideoView) wrapper.getView();
				if (videoView == null) {
					throw new IllegalStateException(
							"mediaPlayerManager should be initialized by QuizDetailActivity MediaPlayerManager.setCurrentInstance(instance);");
				}
				if (videoFile != null) {

					wrapper.playVideoMedia(wrapper.getElapsedTime());
				} else {

					videoView.setState(MediaDisplayState.NO_MEDIA);

				}
			}
		}
	}

}
