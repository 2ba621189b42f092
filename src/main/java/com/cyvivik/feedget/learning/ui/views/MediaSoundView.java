/*
 * Compound sound-player widget that shows or hides its child views according to the
 * QuizConfiguration's sound controls and displays the playback position. init must run first,
 * after the layout children exist, because it looks them up with findViewById; setState and the
 * getters throw IllegalStateException before then. State changes go through setState, the duration
 * through setPlayingMax and the position through setPlayingProgress, and getPlayingProgress
 * converts the bar position back to a media time. Either a seek bar or a plain progress bar
 * carries the position, and the seek bar is chosen when both controls are enabled.
 */
package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.utils.MediaDisplayState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * custom compound component for sound media display
 */
public class MediaSoundView extends RelativeLayout {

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
    /**
     * Used when sound control 4 is enabled; mPlayingProgressBar is used instead only when control
     * 4 is off and control 2 is on.
     */
    private SeekBar mPlayingSeekBar;

    /* Format TimeText */
    protected SimpleDateFormat mTimeFormat;

    /* Display time text */
    private TextView mCurrentTimeTV;
    /**
     * Its text is written by setPlayingMax, not by init.
     */
    private TextView mTotalTimeTV;

    /* Quiz configuration */
    private QuizConfiguration mQuizConfiguration;

    /**
     * Show song progression
     * */
    private ProgressBar mPlayingProgressBar;

    /**
     * Show loading
     */
    private ProgressBar mLoadingProgressBar;

    /**************************************************************************
     *
     * CONSTRUCTORS
     *
     *************************************************************************/

    public MediaSoundView(Context context) {
        super(context);
    }

    public MediaSoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**************************************************************************
     *
     * INITIALISATION
     *
     *************************************************************************/

    public void init (QuizConfiguration quizConfiguration) {
        mQuizConfiguration = quizConfiguration;

        // Time Format
        mTimeFormat = new SimpleDateFormat("mm:ss");
        // UTC keeps a millisecond count formatted as a plain offset, so 83000 ms reads 01:23 in
        // every device time zone; only minutes and seconds are printed, so 3660000 ms shows 01:00.
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Fetch view layout items
        mPlayPauseImv = (ImageView) findViewById(R.id.media_play_button);
        mPlayingProgressBar = (ProgressBar) findViewById(R.id.media_sound_progress);
        mPlayingSeekBar = (SeekBar) findViewById(R.id.media_sound_seekbar);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.media_loading);

        mCurrentTimeTV = (TextView) findViewById(R.id.media_time_curent_tv);
        mTotalTimeTV = (TextView) findViewById(R.id.media_time_total_tv);

        // set state to play Pause Button
        if (mQuizConfiguration.hasMediaSoundControls(1)){
            // The button is shown only with sound control 1; otherwise init leaves its layout
            // visibility alone, and the LOADING state set below hides it.
            mPlayPauseImv.setVisibility(View.VISIBLE);
        }

        // set states to time text
        if (mQuizConfiguration.hasMediaSoundControls(8)){
            mCurrentTimeTV.setVisibility(View.VISIBLE);
        } else {
            mCurrentTimeTV.setVisibility(View.GONE);
        }

        // set state to SeekBar or progressBar
        if (mQuizConfiguration.hasMediaSoundControls(4)) {
            // Control 4 takes priority over control 2, so with both enabled only the seek bar
            // shows. The max starts at 100 until setPlayingMax supplies the real value.
            mPlayingProgressBar.setVisibility(View.GONE);
            mPlayingSeekBar.setVisibility(View.VISIBLE);
            mPlayingSeekBar.setMax(PLAYING_SEEK_BAR_DEFAULT);
        } else if (mQuizConfiguration.hasMediaSoundControls(2)){
            // If neither control is enabled, both bars keep their layout visibility and the
            // progress methods below skip them.
            mPlayingProgressBar.setVisibility(View.VISIBLE);
            mPlayingSeekBar.setVisibility(View.GONE);
            mPlayingProgressBar.setMax(PLAYING_SEEK_BAR_DEFAULT);
        }

        // set total texts
        if (mQuizConfiguration.hasMediaSoundControls(16)){
            // Mirrors the current-time text, but is gated on control 16.
            mTotalTimeTV.setVisibility(View.VISIBLE);
        } else {
            mTotalTimeTV.setVisibility(View.GONE);
        }
        // mTotalTimeTV is set on prepare media

        // set state of views
        if (mQuizConfiguration.isMediaLoadedFromInternet()) {
            // Media fetched from the internet starts in LOADING, which shows the spinner and hides
            // the play button; local media starts directly in PLAY.
            setState(MediaDisplayState.LOADING);
        }else{
            setState(MediaDisplayState.PLAY);
        }

        // set default progress
        setPlayingProgress(0);

    }

    /**************************************************************************
     *
     * STATES
     *
     *************************************************************************/

    public void setState(MediaDisplayState state){
        // mPlayPauseImv serves as the init marker, because it stays null until init has looked up
        // the children.
        if (mPlayPauseImv == null) {
            throw new IllegalStateException("MediaSoundView should be initialized by calling init() method");
        }

        mState = state;

        // LOADING hides the play button unconditionally, while PLAY and PAUSE show it only when
        // sound control 1 is enabled.
        if (mState == MediaDisplayState.LOADING) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            mPlayPauseImv.setVisibility(View.GONE);
        } else if (mState == MediaDisplayState.PLAY) {
            mLoadingProgressBar.setVisibility(View.GONE);
            if (mQuizConfiguration.hasMediaSoundControls(1)){
                mPlayPauseImv.setVisibility(View.VISIBLE);
                // The tag stores the state the button displays, so code holding the view from
                // getPlayPauseImv can read it.
                mPlayPauseImv.setTag(MediaDisplayState.PLAY);
                mPlayPauseImv.setBackgroundResource(R.drawable.ic_sound_play);
            }

        } else if (mState == MediaDisplayState.PAUSE) {
            mLoadingProgressBar.setVisibility(View.GONE);
            if (mQuizConfiguration.hasMediaSoundControls(1)){
                mPlayPauseImv.setVisibility(View.VISIBLE);
                mPlayPauseImv.setTag(MediaDisplayState.PAUSE);
                mPlayPauseImv.setBackgroundResource(R.drawable.ic_sound_pause);
            }

        } else if (mState == MediaDisplayState.NO_MEDIA) {
            // set all views to GONE
            mLoadingProgressBar.setVisibility(View.GONE);
            // NO_MEDIA hides the spinner and both position bars, but leaves the play button and
            // the time texts as they were.
            mPlayingProgressBar.setVisibility(View.GONE);
            mPlayingSeekBar.setVisibility(View.GONE);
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

    public ImageView getPlayPauseImv() {
        // Each getter applies the same init check as setState.
        if (mPlayPauseImv == null) {
            throw new IllegalStateException("MediaSoundView should be initialized by calling init() method");
        }
        return mPlayPauseImv;
    }

    public SeekBar getPlayingSeekBar() {
        if (mPlayingSeekBar == null) {
            throw new IllegalStateException("MediaSoundView should be initialized by calling init() method");
        }
        return mPlayingSeekBar;
    }

    public ProgressBar getLoadingProgressBar() {
        if (mLoadingProgressBar == null) {
            throw new IllegalStateException("MediaSoundView should be initialized by calling init() method");
        }
        return mLoadingProgressBar;
    }

    /**************************************************************************
     *
     * Position/ProgressBar Methods
     *
     *************************************************************************/

    public void setPlayingProgress(int progress){

        // The same value goes to the bar and, read as milliseconds, to the current-time text, so
        // the two only agree once setPlayingMax has set the max to the duration in ms.
        if (mQuizConfiguration.hasMediaSoundControls(4)) {
            mPlayingSeekBar.setProgress(progress);
        } else if (mQuizConfiguration.hasMediaSoundControls(2)){
            mPlayingProgressBar.setProgress(progress);
        }
        // TIME CURRENT TEXT
        if (mQuizConfiguration.hasMediaSoundControls(8)){
            Date currentDate = new Date(progress);
            mCurrentTimeTV.setText(mTimeFormat.format(currentDate));
        }
    }

    public void setPlayingMax(int max){
        if (mQuizConfiguration.hasMediaSoundControls(4)) {
            mPlayingSeekBar.setMax(max);
        } else if (mQuizConfiguration.hasMediaSoundControls(2)){
            mPlayingProgressBar.setMax(max);
        }
        // TIME TOTAL TEXT
        if (mQuizConfiguration.hasMediaSoundControls(16)){
            // For a 200000 ms track the total text shows 03:20.
            Date totalDate = new Date(max);
            mTotalTimeTV.setText(mTimeFormat.format(totalDate));
        }
    }

    public int getPlayingMax(){
        if (mQuizConfiguration.hasMediaSoundControls(4)) {
            return mPlayingSeekBar.getMax();
        } else if (mQuizConfiguration.hasMediaSoundControls(2)){
            return mPlayingProgressBar.getMax();
        }

        // Returns 0 when neither bar is enabled.
        return 0;
    }

    public int getPlayingProgress(int mediaPlayerDuration){
        // Stays -1 when neither control 4 nor control 2 is enabled, so the caller receives -1
        // rather than a time.
        int startProgress = -1;

        if (mQuizConfiguration.hasMediaSoundControls(4)) {
            // get progress in seekBar
            startProgress = mPlayingSeekBar.getProgress();

            // A bar sitting at its max maps to 0, so playback restarts from the beginning instead
            // of the very end.
            if (startProgress == mPlayingSeekBar.getMax()) {
                startProgress = 0;
            }
            // get time corresponding
            if (mPlayingSeekBar.getMax() != mediaPlayerDuration) {
                // Scales bar units to media time: progress 25 of max 100 on a 200000 ms track
                // gives 25 * 200000 / 100 = 50000. When the max already equals the duration, the
                // value is used as it is.
                startProgress = startProgress * mediaPlayerDuration / mPlayingSeekBar.getMax();
            }
        } else if (mQuizConfiguration.hasMediaSoundControls(2)){
            // get progress in progressbar
            startProgress = mPlayingProgressBar.getProgress();

            if (startProgress == mPlayingProgressBar.getMax()) {
                startProgress = 0;
            }
            // get time corresponding
            if (mPlayingProgressBar.getMax() != mediaPlayerDuration) {
                // Same mapping as for the seek bar above, applied to the plain progress bar.
                startProgress = startProgress * mediaPlayerDuration / mPlayingProgressBar.getMax();
            }
        }
        return startProgress;
    }


}
