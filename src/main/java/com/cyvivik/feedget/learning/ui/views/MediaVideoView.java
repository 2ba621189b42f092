/*
 * Compound video widget that wraps a VideoView and a play/pause button whose icon follows the
 * display state. init looks up both children, listens for the end of playback and picks the
 * starting state; setState and getPlayPauseImv throw until init has run. playVideoMedia resolves
 * the media path and starts playback, pauseVideoMedia records the position reached, and
 * onCompletion switches the button to a replay icon.
 */
package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.utils.MediaCache;
import com.cyvivik.feedget.learning.utils.MediaDisplayState;

import java.text.SimpleDateFormat;

/**
 * custom compound component for video media display
 */
public class MediaVideoView extends LinearLayout implements MediaPlayer.OnCompletionListener {

    /**************************************************************************
     *
     * CONSTANTS
     *
     *************************************************************************/

    public static final int PLAYING_SEEK_BAR_DEFAULT = 100;

    /**************************************************************************
     *
     * ATTRIBUTES
     *
     *************************************************************************/

    /* the state of the media displayed */
    private MediaDisplayState mState = MediaDisplayState.LOADING;

    /* Views displayed */
    private ImageView mPlayPauseImv;
    private VideoView mVideoView;

    /* Format TimeText */
    protected SimpleDateFormat mTimeFormat;

    /* Quiz configuration */
    private QuizConfiguration mQuizConfiguration;

    /**
     * Position in ms saved at the last pause while playing, and 0 until then. While it is
     * positive, playVideoMedia resumes playback without setting a new path.
     */
    protected int mCurrentTimeVideo;

    /**************************************************************************
     *
     * CONSTRUCTORS
     *
     *************************************************************************/

    public MediaVideoView(Context context) {
        super(context);
    }

    public MediaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**************************************************************************
     *
     * INITIALISATION
     *
     *************************************************************************/

    public void init (QuizConfiguration quizConfiguration) {
        mQuizConfiguration = quizConfiguration;

        // Fetch view layout items
        mVideoView = (VideoView) findViewById(R.id.media_video_view);
        // Routes the end of playback to onCompletion below.
        mVideoView.setOnCompletionListener(this);
        mPlayPauseImv = (ImageView) findViewById(R.id.media_play_button);


        // set state of views
        if (mQuizConfiguration.isMediaLoadedFromInternet()) {
            // Internet media starts in LOADING, which hides the button; local media starts in
            // PLAY.
            setState(MediaDisplayState.LOADING);
        }else{
            setState(MediaDisplayState.PLAY);
        }

    }

    /**************************************************************************
     *
     * STATES
     *
     *************************************************************************/

    public void setState(MediaDisplayState state){
        if (mPlayPauseImv == null) {
            throw new IllegalStateException("VideoMediaView should be initialized by calling init() method");
        }

        mState = state;

        // Unlike the sound view there is no spinner, so LOADING only hides the button, and
        // NO_MEDIA changes nothing except the stored state.
        if (mState == MediaDisplayState.LOADING) {
            mPlayPauseImv.setVisibility(View.GONE);
        } else if (mState == MediaDisplayState.PLAY) {
            // The button changes only when video control 1 is enabled; its tag then carries the
            // state it shows.
            if (mQuizConfiguration.hasMediaVideoControls(1)){
                mPlayPauseImv.setVisibility(View.VISIBLE);
                mPlayPauseImv.setTag(MediaDisplayState.PLAY);
                mPlayPauseImv.setImageResource(R.drawable.ic_video_play);
            }

        } else if (mState == MediaDisplayState.PAUSE) {
            if (mQuizConfiguration.hasMediaVideoControls(1)){
                mPlayPauseImv.setVisibility(View.VISIBLE);
                mPlayPauseImv.setTag(MediaDisplayState.PAUSE);
                mPlayPauseImv.setImageResource(R.drawable.ic_video_pause);
            }

        } else if (mState == MediaDisplayState.NO_MEDIA) {
        }
    }

    public MediaDisplayState getState() {
        return mState;
    }

    /**************************************************************************
     *
     * GETTER/SETTER
     *
     *************************************************************************/

    public void playVideoMedia(String mediaUrl) {
        if(mVideoView != null) {
            MediaCache mCache = new MediaCache(mVideoView.getContext());
            // A path is set only when no position has been saved yet. After a pause, start resumes
            // the current video and the mediaUrl passed in is ignored.
            if (mCurrentTimeVideo <= 0){
                // Asset-stored media are addressed as the engine's base URL plus mediaUrl;
                // otherwise MediaCache supplies a local file path.
                if (KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset()) {
                    mVideoView.setVideoPath(KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl() + mediaUrl);

                }else {
                    mVideoView.setVideoPath(mCache.getMediaLocalPath(mediaUrl));
                }
            }
            mVideoView.start();
        }
    }

    public void pauseVideoMedia() {

        // PLAY is set before pausing, so the button shows the play icon even when the video was
        // not playing.
        setState(MediaDisplayState.PLAY);

        // The position is saved only while the video is playing, so a second pause keeps the first
        // saved position.
        if(mVideoView != null && mVideoView.isPlaying()) {
            mCurrentTimeVideo = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    public ImageView getPlayPauseImv() {
        if (mPlayPauseImv == null) {
            throw new IllegalStateException("MediaVideoView should be initialized by calling init() method");
        }
        return mPlayPauseImv;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(MediaDisplayState.PLAY);
        // Applied after setState so the replay icon replaces the play icon set there, and it is
        // applied whatever the controls are; the saved position is not reset here.
        mPlayPauseImv.setImageResource(R.drawable.ic_video_replay);
    }

    /**
     * When the video was not playing, this returns the previously saved position, or 0 if none was
     * saved.
     */
    public int pauseVideoAndGetTime() {
        pauseVideoMedia();
        return mCurrentTimeVideo;
    }

    /**
     * Returns null before init.
     */
    public VideoView getVideoView() {
        return mVideoView;
    }

}
