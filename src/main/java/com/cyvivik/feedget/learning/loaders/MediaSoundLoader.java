/*
 * Loads a cached sound file for a media item's URL, then updates the sound view of a wrapper. With
 * a file, autoplay media start playing from the wrapper's elapsed time and other media show the
 * play state; with no file, the view shows the no-media state.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;

import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.views.MediaSoundView;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;
import com.cyvivik.feedget.learning.utils.MediaDisplayState;

import java.io.File;
import java.lang.ref.WeakReference;

public class MediaSoundLoader extends MediaLoader<File> {

    /**
     * Held weakly so this loader does not keep the wrapper alive; once the wrapper is collected,
     * onPostExecute does nothing.
     */
    private final WeakReference<MediaViewWrapper> mMediaViewWrapper;

    private boolean mIsAutoPlay;

    public MediaSoundLoader(Media media, MediaViewWrapper mediaViewWrapper, Context context) {
        super(media.getUrl(), context);
        // The autoplay flag is copied from the media when the loader is built, so later changes to
        // the media have no effect here.
        mIsAutoPlay = media.isAutoPlay();
        mMediaViewWrapper = new WeakReference<MediaViewWrapper>(mediaViewWrapper);
    }

    @Override
    protected File loadMediaFromCache() {
        return mMediaCache.getInternalFile(mMediaUrl);
    }

    @Override
    protected void onPostExecute(File soundFile) {
        MediaViewWrapper wrapper = mMediaViewWrapper.get();

        if (wrapper != null) {
            // The cast assumes the wrapper holds a MediaSoundView; a null view throws rather than
            // being skipped.
            MediaSoundView soundView = (MediaSoundView) wrapper.getView();

            if (soundView == null) {
                throw new IllegalStateException("mediaPlayerManager should be initialized by QuizDetailActivity MediaPlayerManager.setCurrentInstance(instance);");
            }
            if (soundFile != null) {
                if (mIsAutoPlay) {

                    wrapper.playSoundMedia(wrapper.getElapsedTime());
                } else {


                    soundView.setState(MediaDisplayState.PLAY);
                }
            } else {

                soundView.setState(MediaDisplayState.NO_MEDIA);
            }
        }
    }
}
