/*
 * Plays one sound Media at a time through a single lazily created MediaPlayer and reports each
 * state change to one listener. play loads the media from assets or from the app's internal files
 * directory, prepares it synchronously, then starts and seeks. pause, stop, changeProgress and the
 * completion callback all act on the media loaded at that moment. Media is compared by reference
 * throughout. A static slot holds a current manager that callers set, read and clear; onDestroy
 * releases the player, and the next play builds a fresh one.
 */
package com.cyvivik.feedget.learning.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.views.MediaSoundView;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;

import java.io.IOException;

/**
 * Manage {@link MediaPlayer} instance.
 */
public class MediaPlayerManager implements MediaPlayer.OnCompletionListener {
    /*
        CONSTANTS TERRITORY
     */

    /*
        STATIC ATTRIBUTES TERRITORY
     */
    static MediaPlayerManager mediaPlayerManagerInstance;

    /*
        PUBLIC ATTRIBUTES TERRITORY
     */

    /*
        PROTECTED ATTRIBUTES TERRITORY
     */
    protected MediaPlayer mMediaPlayer;

    /**
     * Holds the loaded media's length in milliseconds from getDuration, or -1 when nothing is
     * loaded. Both stop and onDestroy set it back to -1.
     */
    protected int mMediaDuration = -1;

    /**
     * Replaced on every play call by the wrapper passed in, so callbacks go to the caller that
     * played most recently.
     */
    protected OnMediaPlayerManagerListener mListener;

    /**
     * An instance flag that only gates logging.
     */
    protected boolean DEBUG_MODE = false;

    /**
     * Set only after prepare succeeds and cleared by stop and onDestroy. Completion leaves it set.
     * Matching uses ==, so an equal but separate Media object counts as a different media.
     */
    protected Media mMediaPlaying;

    /*
        PRIVATE ATTRIBUTES TERRITORY
     */
    private static final String TAG = MediaPlayerManager.class.getName();

    private final Context mContext;

    /*
        CONSTRUCTORS TERRITORY
     */
    public MediaPlayerManager(Context context) {
        mContext = context;
    }

    /*
        PUBLIC METHODS TERRITORY
     */
    public static void destroyInstance(MediaPlayerManager mediaPlayerManager) {
        // Clears the shared slot only when the caller's manager is the one registered, so an older
        // manager cannot remove a newer one.
        if (mediaPlayerManagerInstance == mediaPlayerManager) {
            mediaPlayerManagerInstance = null;
        }
    }

    public static MediaPlayerManager getCurrentInstance() {
        return mediaPlayerManagerInstance;
    }

    public static void setCurrentInstance(MediaPlayerManager mediaPlayerManager) {
        if (mediaPlayerManagerInstance != mediaPlayerManager) {
            mediaPlayerManagerInstance = mediaPlayerManager;
        }
    }

    public void setOnMediaPlayerManagerListener(OnMediaPlayerManagerListener listener) {
        if (listener != mListener) {
            mListener = listener;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * elapsedTime is in milliseconds, the same unit as the duration. A value of 0 or less means no
     * requested position.
     */
    public void play(Media media, final MediaViewWrapper mediaWrapper, long elapsedTime) {
        if (media != null) {
            // Make sound player instance if there is no instance.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnCompletionListener(this);
            }

            // if there is no media playing, then start selected media
            // if there is a media playing but it is different from the selected
            // media, then stop the media playing and start selected media
            if ((mMediaPlaying == null) || ((mMediaPlaying != null) && (media != mMediaPlaying))) {
                // stop() resets the player to the idle state, which MediaPlayer requires before
                // setDataSource can be called again.
                if (mMediaPlaying != null) {
                    stop();
                }

                try {
                    if (KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset()) {
                        String pathFileName = KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl() + media.getUrl();

                        AssetFileDescriptor afd = mContext.getAssets().openFd(pathFileName);
                        try {
                            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        } finally {
                            // Closing the descriptor right after setDataSource returns is allowed,
                            // because the player keeps its own reference.
                            afd.close();
                        }
                    } else {
                        // The path is files dir + "/" + base path + media URL, the same layout
                        // MediaCache.getInternalFile uses.
                        mMediaPlayer.setDataSource(mContext.getFilesDir() + "/" + KTLearningApplication.getInstance().getMediaDownloadEngine().getMediaDownloadedFullBasePath() + media.getUrl());
                    }
                    // prepare() blocks the calling thread until the source is ready.
                    mMediaPlayer.prepare();
                    mMediaPlaying = media;
                } catch (IllegalArgumentException iae) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "Start sound throw : IllegalArgumentException", iae);
                    }
                } catch (SecurityException se) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "Start sound throw : SecurityException", se);
                    }
                } catch (IllegalStateException ise) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "Start sound failed because MediaPlayer was in a bad state or the File was openned in another process", ise);
                    }
                } catch (IOException ioe) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "Start sound failed because it was impossible to prepare MediaPlayer", ioe);
                    }
                }
                // Any exception above leaves mMediaPlaying unset, so this detects a failed load.
                // The reset returns the player to idle, and no listener is notified.
                if (mMediaPlaying != media) {
                    mMediaPlayer.reset();
                    return;
                }
            }

            // This point is also reached when the same media is already loaded. Calling play again
            // then resumes it without reloading.
            mMediaDuration = mMediaPlayer.getDuration();

            int progress = 0;
            setOnMediaPlayerManagerListener(mediaWrapper);
            // Requires the wrapper's view to be a MediaSoundView or null, because of the cast.
            MediaSoundView soundView = (MediaSoundView) mediaWrapper.getView();
            if (soundView != null) {
                progress = soundView.getPlayingProgress(mMediaDuration);
            }

            // Retrieve progress value passed in parameter if it is taken into account.
            if (elapsedTime > 0 && (elapsedTime > progress) && (elapsedTime < mMediaDuration)) {
                // Example: duration 30000 and view progress 5000. An elapsedTime of 12000 gives
                // progress 12000, and 40000 leaves the progress at 5000.
                progress = (int) elapsedTime;
            }

            // if the media in the provided playback position elapsed it's total time
            if ((mMediaDuration <= elapsedTime) && (elapsedTime > 0)) {
                // Example: duration 30000 and elapsedTime 40000. The player is not started, and
                // the listener gets onComplete with 30000.
                if (mListener != null) {
                    mListener.onComplete(mMediaPlaying, mMediaDuration);
                }
            } else {
                try {
                    // Play media player
                    mMediaPlayer.start();
                    // Seek to last play elapsed time.
                    if (progress != -1) {
                        if (DEBUG_MODE) {
                            Log.d(TAG, "startAutoPLaySound seekTo progress=" + progress);
                        }
                        // The seek runs after start. A progress of -1 skips the seek.
                        mMediaPlayer.seekTo(progress);
                    }

                    if (mListener != null) {
                        // onStart fires only if start and seek did not throw.
                        mListener.onStart(media);
                    }
                } catch (IllegalArgumentException iae) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "Start sound throw : IllegalArgumentException", iae);
                    }
                } catch (SecurityException se) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "Start sound throw : SecurityException", se);
                    }
                } catch (IllegalStateException ise) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "Start sound throw : IllegalStateException", ise);
                    }
                }
            }
        }
    }

    public void pause(Media media) {
        if (media == mMediaPlaying) {
            // Acts only when the given object is the loaded media.
            pauseSoundPlayer();
        }
    }


    public void pause() {
        pauseSoundPlayer();
    }

    private void pauseSoundPlayer() {
        if (mMediaPlayer != null) {
            // The isPlaying check keeps an already paused or stopped player from being paused
            // again and from notifying the listener twice.
            if (mMediaPlayer.isPlaying()) {
                // Pause media player
                mMediaPlayer.pause();

                if (mListener != null) {
                    // Notify display animation
                    mListener.onPause(mMediaPlaying);
                }
            }
        }
    }

    public void stop(Media media) {
        // The null check stops stop(null) from matching when nothing is loaded.
        if (media != null && mMediaPlaying == media) {
            stopSoundPlayer();
        }
    }

    public void stop() {
        stopSoundPlayer();
    }

    private void stopSoundPlayer() {
        if (mMediaPlayer != null) {
            // stop media player
            mMediaPlayer.stop();

            // The listener is told before the reset and before mMediaPlaying is cleared, so it
            // still gets the media being stopped.
            if (mListener != null) {
                // Notify display animation
                mListener.onStop(mMediaPlaying);
            }

            // reset sound media player
            mMediaPlayer.reset();

            // Make MediaPlayerManager prepared for a new sound
            mMediaPlaying = null;

            mMediaDuration = -1;
        }
    }

    /**
     * Change current progress to indicate a playback position.
     *
     * @param progress Position between 0 and media duration
     */
    public void changeProgress(Media media, int progress) {
        if (mMediaPlayer != null) {
            if (media == mMediaPlaying) {
                // The player seeks only when the given media is the loaded one. The position is in
                // milliseconds.
                mMediaPlayer.seekTo(progress);
            }
        }
    }

    public void onDestroy() {
        if (mMediaPlayer != null) {
            // This stops and releases the player and clears the playing media and the duration.
            // The listener is kept, and no listener is notified.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mMediaPlaying = null;
            mMediaDuration = -1;
        }
    }
    /*
        PROTECTED METHODS TERRITORY
     */

    /*
        PRIVATE METHODS TERRITORY
     */

    /*
        OVERRIDDEN METHODS TERRITORY
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // mMediaPlaying is kept after completion, so a later play of the same object takes the
        // resume path.
        if (mMediaPlaying != null && mListener != null) {
            mListener.onComplete(mMediaPlaying, mMediaDuration);
        }
    }

    /*
        CLASS(es) TERRITORY
     */
    public interface OnMediaPlayerManagerListener {
        public void onStart(Media audioMedia);

        public void onPause(Media audioMedia);

        public void onStop(Media audioMedia);

        /**
         * mediaDuration is the loaded media's length in milliseconds.
         */
        public void onComplete(Media audioMedia, int mediaDuration);
    }
}
