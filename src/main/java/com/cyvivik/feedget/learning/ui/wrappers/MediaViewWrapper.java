/*
 * Builds and drives the on-screen view for one quiz media item. initView picks a layout from the
 * media type and inflates it without attaching it. fillView then sets content and listeners and
 * may start a background loader, and onClick toggles play or pause from the button's tag. Sound
 * goes through the shared MediaPlayerManager instance, whose onStart/onPause/onStop/onComplete
 * callbacks update the sound view and are forwarded to the OnMediaViewListener. While a sound
 * plays, a Runnable and Handler pair, each holding the wrapper only weakly, refresh the seek bar
 * every mDelayTime. Calls must go initView, then fillView, then startAutoPlay.
 */
package com.cyvivik.feedget.learning.ui.wrappers;

import static com.cyvivik.feedget.learning.model.Media.MediaType.HTML;
import static com.cyvivik.feedget.learning.model.Media.MediaType.Image;
import static com.cyvivik.feedget.learning.model.Media.MediaType.Sound;
import static com.cyvivik.feedget.learning.model.Media.MediaType.Video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.MediaImageLoader;
import com.cyvivik.feedget.learning.loaders.MediaSoundLoader;
import com.cyvivik.feedget.learning.loaders.MediaVideoLoader;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.Media.MediaType;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.views.MediaSoundView;
import com.cyvivik.feedget.learning.ui.views.MediaVideoView;
import com.cyvivik.feedget.learning.utils.MediaDisplayState;
import com.cyvivik.feedget.learning.utils.MediaPlayerManager;
import com.cyvivik.feedget.learning.utils.MediaPlayerManager.OnMediaPlayerManagerListener;

import java.lang.ref.WeakReference;

/**
 * This class wraps a Media to manage its lifecycle
 */
public class MediaViewWrapper implements OnClickListener, OnMediaPlayerManagerListener {
  private final String TAG = MediaViewWrapper.class.getSimpleName();
  /**
   * Only gates the log lines written for media types that have no layout.
   */
  protected boolean DEBUG_MODE = false;

  /**
   * This interval is used to refresh the playing progress of the media.
   */
  protected static long mDelayTime = 1000;
  /** the QuizConfiguration */
  protected final QuizConfiguration mQuizConfiguration;
  /** the listener notified of media events */
  protected OnMediaViewListener mListener;
  /** the parent */
  protected ViewGroup mParent;
  /** the media wrapped by this class */
  protected Media mMedia;
  /** the view */
  protected View mMediaView;
  /** the elapsed time for the autoplay */
  protected long mElapsedTime = -1;

  /**
   * The no-argument Handler constructor binds to the Looper of the thread that builds this
   * wrapper, so progress messages are handled on that thread.
   */
  private final MediaProgressHandler mMediaProgressHandler = new MediaProgressHandler(this);
  /**
   * A single runnable instance is reused for every refresh so that removeCallbacks can cancel
   * whichever post is pending.
   */
  private final MediaProgressRunnable mMediaProgressRunnable = new MediaProgressRunnable(this);

  /**
   * Instantiates a new {@link MediaViewWrapper}.
   * 
   * @param media
   *          The {@link Media} wrapped by this.
   * @param parent
   *          The {@link ViewGroup} parent of the {@link View} that will be created to display the media.
   * @param quizConfiguration
   *          the {@link QuizConfiguration}.
   */
  public MediaViewWrapper(Media media, ViewGroup parent, QuizConfiguration quizConfiguration) {
    mMedia = media;
    mParent = parent;
    mQuizConfiguration = quizConfiguration;
  }

  /**
   * May stay null; every forwarding call below checks for null first.
   */
  public void setMediaViewListener(OnMediaViewListener listener) {
    mListener = listener;
  }

  /**
   * Inflates the ui for the media. A view media must to be assigned to the parent argument received in the MediaViewWrapper constructor. You must call this
   * method before startAutoPlay(long elapsedTime).
   */
  public void initView() {
    if (mMedia == null) {
      throw new IllegalArgumentException("initView() - mMedia should not be null");
    }
    if (mParent == null) {
      throw new IllegalArgumentException("initView() - mParent should not be null");
    }
    // -1 means no layout was chosen; for unmanaged types mMediaView stays null and getView() later
    // throws.
    int xmlToInflate = -1;

    final MediaType type = mMedia.getType();

    if (type == Image) {
      xmlToInflate = R.layout.view_media_image;
    } else if (type == HTML) {
      xmlToInflate = R.layout.view_media_html;
    } else if (type == Video) {
      xmlToInflate = R.layout.view_media_video;
    } else if (type == Sound) {
      xmlToInflate = R.layout.view_media_sound;
    } else if (DEBUG_MODE) {
      Log.i(TAG, "initView() - This kind of media is not currently managed");
    }

    if (xmlToInflate != -1) {
      Context ctx = mParent.getContext();
      LayoutInflater inflater = LayoutInflater.from(ctx);
      // attachToRoot is false, so the parent only supplies layout params; the caller must add
      // getView() to a container itself.
      mMediaView = inflater.inflate(xmlToInflate, mParent, false);
    }

    // Later methods cast mMediaView to the custom sound or video view without checking, so a
    // layout whose root is the wrong class is rejected here instead.
    if (type == Sound) {
      if (mMediaView == null || !(mMediaView instanceof MediaSoundView)) {
        throw new ClassCastException("The media view for a sound should be a " + MediaSoundView.class.getName());
      }
      ((MediaSoundView) mMediaView).init(mQuizConfiguration);
    } else if (type == Video) {
      if (mMediaView == null || !(mMediaView instanceof MediaVideoView)) {
        throw new ClassCastException("The media view for a sound should be a " + MediaVideoView.class.getName());
      }
      ((MediaVideoView) mMediaView).init(mQuizConfiguration);
    }
  }

  /**
   * Fills the media view. You should call this method after initView().
   */
  public void fillView() {
    if (mMedia == null) {
      throw new IllegalStateException("mMedia should be initialized with the correct Media in the constructor");
    }
    final MediaType type = mMedia.getType();

    // mMediaView from initView is used without a null check, so initView must have run first.
    if (type == Image) {
      ImageView image = (ImageView) mMediaView.findViewById(R.id.media_image);

      new MediaImageLoader(mMedia.getUrl(), image, image.getContext(), 0).execute();

      // Clicks on the image reach onClick, which matches R.id.media_image and reports the touch to
      // the listener.
      image.setOnClickListener(this);
    } else if (type == HTML) {
      TextView txt = (TextView) mMediaView.findViewById(R.id.media_html);
      txt.setText(mMedia.getHtml());
    } else if (type == Video) {
      MediaVideoView videoView = (MediaVideoView) mMediaView;
      videoView.getPlayPauseImv().setOnClickListener(this);

      // When media is not loaded from the internet, no loader starts here.
      if (mQuizConfiguration.isMediaLoadedFromInternet()) {
        new MediaVideoLoader(mMedia.getUrl(), this, videoView.getContext()).execute();
      }
    } else if (type == Sound) {
      MediaSoundView soundView = (MediaSoundView) mMediaView;
      soundView.getPlayPauseImv().setOnClickListener(this);

      // 4: sound control allowing the user to move the playing position
      if (mQuizConfiguration.hasMediaSoundControls(4)) {
        // Only drags made by the user seek. Progress set by code, such as the periodic refresh,
        // reaches onProgressChanged with isFromUser false and is ignored, so refreshes never feed
        // back into a seek.
        final OnSeekBarChangeListener changeListener = new OnSeekBarChangeListener() {
          @Override
          public void onStopTrackingTouch(SeekBar seekbar) {
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekbar) {
          }

          @Override
          public void onProgressChanged(SeekBar seekbar, int value, boolean isFromUser) {
            if (isFromUser) {
              changeSoundMediaProgress(value);
            }
          }
        };
        soundView.getPlayingSeekBar().setOnSeekBarChangeListener(changeListener);
      }

      if (mQuizConfiguration.isMediaLoadedFromInternet()) {
        new MediaSoundLoader(mMedia, this, soundView.getContext()).execute();
      }
    } else if (DEBUG_MODE) {
      Log.i(TAG, "fillView() - This kind of media is not currently managed");
    }
  }

  public View getView() {
    if (mMediaView == null) {
      throw new IllegalStateException("mMediaView should be initialized by calling initView() method");
    }
    return mMediaView;
  }

  @Override
  public void onClick(View v) {

    // Dispatches on the clicked view's id. Views whose id is neither the image nor the play button
    // are ignored.
    final int id = v.getId();

    if (id == R.id.media_image) {
      if (mListener != null) {
        mListener.onImageMediaTouched(mMedia, (ImageView) v);
      }
    } else if (id == R.id.media_play_button) {
      if (mMedia.getType() == Sound) {

        // The tag is compared by identity. PLAY means the button currently offers play, so the
        // click plays. Any other tag, null included, pauses. The -1 passed here marks a manual
        // play, as opposed to the autoplay elapsed time.
        if (v.getTag() == MediaDisplayState.PLAY) {
          playSoundMedia(-1);
        } else {
          pauseSoundMedia();
        }
      } else if (mMedia.getType() == Video) {
        if (v.getTag() == MediaDisplayState.PLAY) {
          playVideoMedia(-1);
        } else {
          pauseVideoMedia();
        }
      }
    }

  }

  /** @return the {@link Media} wrapped by the {@link MediaViewWrapper}. */
  public Media getMedia() {
    return mMedia;
  }

  /**
   * Only asks the manager to play. The button switches to its pause state later, in onStart, once
   * the manager reports that playback began.
   */
  public void playSoundMedia(long elapsedTime) {
    MediaSoundView mMediaView = (MediaSoundView) this.mMediaView;
    MediaPlayerManager mpManager = MediaPlayerManager.getCurrentInstance();
    if (mpManager == null) {
      throw new IllegalStateException(
          "mediaPlayerManager should be initialized by QuizDetailActivity MediaPlayerManager.setCurrentInstance(instance);");
    } else {
      mpManager.play(mMedia, this, elapsedTime);
    }
  }

  public void pauseSoundMedia() {

    // The button is flipped back to PLAY before the manager is called, and onPause sets it again
    // when the pause is reported.
    MediaSoundView soundView = (MediaSoundView) mMediaView;
    soundView.setState(MediaDisplayState.PLAY);

    MediaPlayerManager mpManager = MediaPlayerManager.getCurrentInstance();
    if (mpManager == null) {
      throw new IllegalStateException(
          "mediaPlayerManager should be initialized by QuizDetailActivity MediaPlayerManager.setCurrentInstance(instance);");
    } else {
      mpManager.pause(mMedia);
    }
  }

  public void changeSoundMediaProgress(int progress) {
    MediaPlayerManager mpManager = MediaPlayerManager.getCurrentInstance();
    if (mpManager == null) {
      throw new IllegalStateException(
          "mediaPlayerManager should be initialized by QuizDetailActivity MediaPlayerManager.setCurrentInstance(instance);");
    } else {
      mpManager.changeProgress(mMedia, progress);
    }
  }

  /**
   * Video bypasses MediaPlayerManager: the view plays the URL itself, and the state is set to
   * PAUSE so the button now offers pause.
   */
  public void playVideoMedia(long elapsedTime) {
    MediaVideoView videoView = (MediaVideoView) mMediaView;
    videoView.setState(MediaDisplayState.PAUSE);
    videoView.playVideoMedia(mMedia.getUrl());
  }

  public void pauseVideoMedia() {
    MediaVideoView videoView = (MediaVideoView) mMediaView;
    videoView.pauseVideoMedia();
  }

  /**
   * Progress is tracked only when the time (2) or move (4) sound control is enabled. Removing
   * pending callbacks before posting keeps two refresh chains from running at once. reset() makes
   * the first run also send the duration as the bar's max.
   */
  private void startListenMediaProgress(MediaPlayer mediaPlayer) {
    // progress is only tracked when a time (2) or move (4) sound control is enabled
    if (mQuizConfiguration.hasMediaSoundControls(2)
        || mQuizConfiguration.hasMediaSoundControls(4)) {

      mMediaProgressHandler.removeCallbacks(mMediaProgressRunnable);
      mMediaProgressRunnable.reset();
      mMediaProgressRunnable.setMediaPlayer(mediaPlayer);
      mMediaProgressHandler.post(mMediaProgressRunnable);
    }
  }

  /**
   * Called by the handler after each message, which closes the loop runnable, message, handler,
   * delayed runnable. The loop ends when the runnable finds the player stopped and sends nothing,
   * or when stopListenMediaProgress removes the pending post.
   */
  protected void delayNextUpdateProgress() {
    mMediaProgressHandler.postDelayed(mMediaProgressRunnable, mDelayTime);
  }

  private void stopListenMediaProgress() {
    mMediaProgressHandler.removeCallbacks(mMediaProgressRunnable);
  }

  /**
   * Starts to play the media automatically. This method must to be call after initView().
   *
   * @param elapsedTime
   *          is the elapsed time to play for the autoplay
   */
  public void startAutoPlay(long elapsedTime) {
    // Only sound media autoplays. The elapsed time is kept so that onComplete can subtract each
    // finished duration from it.
    if (mMedia.getType() == Sound) {
      mElapsedTime = elapsedTime;
      mMedia.setIsAutoPlay(true);

      MediaSoundView soundView = (MediaSoundView) mMediaView;
      final boolean isMediaPlaying = soundView.getState() == MediaDisplayState.PLAY;

      // Reduces to "not loaded from the internet, or the view shows PLAY". For example, an
      // internet-loaded sound whose view shows PAUSE gets no play call here, yet it stays flagged
      // as autoplay.
      if (!mQuizConfiguration.isMediaLoadedFromInternet()
          || (mQuizConfiguration.isMediaLoadedFromInternet() && isMediaPlaying)) {

        playSoundMedia(mElapsedTime);
      }
    }
  }

  public void resetAutoPlay() {
    // Only rewinds the displayed progress to 0; playback is not stopped here.
    if (mMedia.getType() == Sound && mMedia.isAutoPlay()) {
      MediaSoundView mediaSoundView = (MediaSoundView) mMediaView;
      mediaSoundView.setPlayingProgress(0);
    }
  }

  @Override
  public void onStart(Media media) {

    // The manager reports events for whatever media it plays, so UI changes apply only to this
    // wrapper's own media. The listener below is still notified for any media.
    if (media == mMedia) {
      MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getCurrentInstance();
      startListenMediaProgress(mediaPlayerManager.getMediaPlayer());
      MediaSoundView soundView = (MediaSoundView) mMediaView;
      soundView.setState(MediaDisplayState.PAUSE);
    }

    if (mListener != null) {
      mListener.onTimeMediaPlayed(this, media);
    }
  }

  @Override
  public void onPause(Media media) {
    // Stops the progress refresh and shows the play button again; the listener is notified even
    // for other media.
    if (media == mMedia) {
      stopListenMediaProgress();

      MediaSoundView soundView = (MediaSoundView) mMediaView;
      soundView.setState(MediaDisplayState.PLAY);
    }
    if (mListener != null) {
      mListener.onTimeMediaPaused(this, media);
    }
  }

  @Override
  public void onStop(Media media) {
    // Same handling as a pause: the refresh stops, the play button returns, and the event is
    // forwarded whatever the media.
    if (media == mMedia) {
      stopListenMediaProgress();

      MediaSoundView soundView = (MediaSoundView) mMediaView;
      soundView.setState(MediaDisplayState.PLAY);
    }
    if (mListener != null) {
      mListener.onTimeMediaStopped(this, media);
    }
  }

  @Override
  public void onComplete(Media media, int mediaDuration) {
    if (media == mMedia) {
      stopListenMediaProgress();

      // Example: after startAutoPlay(10000), a completion with duration 4000 leaves 6000 for the
      // listener. Without autoplay the starting -1 gives -4001.
      mElapsedTime -= mediaDuration;

      MediaSoundView soundView = (MediaSoundView) mMediaView;
      soundView.setState(MediaDisplayState.PLAY);
      // The bar is forced full because the last refresh may be up to mDelayTime old when playback
      // ends.
      soundView.setPlayingProgress(soundView.getPlayingMax());
    }
    if (mListener != null) {
      mListener.onTimeMediaCompleted(this, media, mElapsedTime);
    }
  }

  protected MediaProgressHandler getMediaProgressHandler() {
    return mMediaProgressHandler;
  }

  public long getElapsedTime() {
    return mElapsedTime;
  }

  /**
   * This implementation of Handler avoid memory leak.
   */
  private static class MediaProgressHandler extends Handler {
    /**
     * Bundle keys shared with MediaProgressRunnable, which fills them.
     */
    private static final String EXTRA_MEDIA_PLAYER_PROGRESS = "MediaProgressHandler.EXTRA_MEDIA_PLAYER_PROGRESS";
    private static final String EXTRA_MEDIA_PLAYER_MAX = "MediaProgressHandler.EXTRA_MEDIA_PLAYER_MAX";

    private final WeakReference<MediaViewWrapper> mWeakWrapper;

    public MediaProgressHandler(MediaViewWrapper mediaWrapper) {
      mWeakWrapper = new WeakReference<>(mediaWrapper);
    }

    /**
     * If the wrapper has been collected, nothing is drawn and nothing is rescheduled, which ends
     * the refresh chain. getView() throws if initView never ran.
     */
    @Override
    public void handleMessage(Message msg) {

      MediaViewWrapper mediaWrapper = mWeakWrapper.get();
      if (mediaWrapper != null) {
        MediaSoundView soundView = (MediaSoundView) mediaWrapper.getView();

        Bundle data = msg.getData();

        int curentProgress = data.getInt(EXTRA_MEDIA_PLAYER_PROGRESS);
        // Defaults to -1 when absent, so only the first message of a chain, which carries the
        // duration, changes the bar's max.
        int max = data.getInt(EXTRA_MEDIA_PLAYER_MAX, -1);

        if (max > -1) {
          soundView.setPlayingMax(max);
        }

        soundView.setPlayingProgress(curentProgress);

        mediaWrapper.delayNextUpdateProgress();
      }
    }
  }

  /**
   * This implementation of Runnable avoid memory leak.
   */
  private static class MediaProgressRunnable implements Runnable {
    private final WeakReference<MediaViewWrapper> mWeakWrapper;
    private WeakReference<MediaPlayer> mWeakMediaPlayer;
    /**
     * True until the first message of a chain is sent; reset() sets it again before each new
     * chain.
     */
    private boolean mFirstLaunch;

    public MediaProgressRunnable(MediaViewWrapper mediaWrapper) {
      mWeakWrapper = new WeakReference<MediaViewWrapper>(mediaWrapper);
      reset();
    }

    @Override
    public void run() {
      MediaViewWrapper mediaWrapper = mWeakWrapper.get();
      MediaPlayer mediaPlayer = mWeakMediaPlayer.get();

      if (mediaWrapper != null && mediaPlayer != null) {

        final int total = mediaPlayer.getDuration();
        MediaSoundView soundView = (MediaSoundView) mediaWrapper.getView();
        // Asks the view for the progress it currently shows, given the total duration. This value,
        // not the player's position, is sent in the first message.
        final int firstProgress = soundView.getPlayingProgress(total);

        final MediaProgressHandler progressHandler = mediaWrapper.getMediaProgressHandler();
        // When the player is no longer playing, no message is sent, so the handler never
        // reschedules and the chain stops.
        if (mediaPlayer != null && mediaPlayer.isPlaying() && progressHandler != null) {
          final Bundle data = new Bundle();

          // we need to set an extra to update max progress too
          if (mFirstLaunch) {
            data.putInt(MediaProgressHandler.EXTRA_MEDIA_PLAYER_MAX, total);
            data.putInt(MediaProgressHandler.EXTRA_MEDIA_PLAYER_PROGRESS, firstProgress);
          } else {
            data.putInt(MediaProgressHandler.EXTRA_MEDIA_PLAYER_PROGRESS, mediaPlayer.getCurrentPosition());
          }
          // Cleared after a message is built, so every later message carries only the player's
          // current position.
          mFirstLaunch = false;

          Message message = progressHandler.obtainMessage();
          message.setData(data);
          progressHandler.sendMessage(message);
        }
      }
    }

    /**
     * Held weakly, so a released player that is garbage-collected simply makes run() do nothing.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
      mWeakMediaPlayer = new WeakReference<>(mediaPlayer);
    }

    public void reset() {
      mFirstLaunch = true;
    }
  }

  /**
   * Receives wrapper events. The time-media callbacks are forwarded for every media the manager
   * reports, with this wrapper as the first argument. The completion callback carries the
   * remaining elapsed time.
   */
  public interface OnMediaViewListener {
    public void onImageMediaTouched(Media media, ImageView view);

    public void onTimeMediaPlayed(MediaViewWrapper mediaWrapper, Media media);

    public void onTimeMediaPaused(MediaViewWrapper mediaWrapper, Media media);

    public void onTimeMediaStopped(MediaViewWrapper mediaWrapper, Media media);

    public void onTimeMediaCompleted(MediaViewWrapper mediaWrapper, Media media, long elapsedTime);
  }

}
