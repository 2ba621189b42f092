/*
 * Shows the explanation media of one quiz category (HTML blocks and sound players) above a
 * validate button, and reports validation to the host activity. The category id comes from the
 * arguments or saved state, and refreshUI starts a loader whose cursor rows generateMediaViews
 * turns into views through the app's QuizViewEngine. Sound callbacks keep the live playing id and
 * state, onPause snapshots them with the player's position, and onSaveInstanceState stores the
 * snapshot. After recreation, generateMediaViews uses it to restore the progress bar of that sound
 * and, if it was playing, resume it. Pressing validate pauses every sound player before the host's
 * callback runs.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.Activity;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.CategoryIdExplanationCursorLoader;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.views.MediaSoundView;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;
import com.cyvivik.feedget.learning.utils.MediaPlayerManager;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.ArrayList;

public class InstructionsFragment extends GenericFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, MediaViewWrapper.OnMediaViewListener {
    //============================================================================================
    // Static Field
    //============================================================================================
    public static final String TAG = InstructionsFragment.class.getSimpleName();
    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.garrino.toeic.EXTRA_CATEGORY_ID";
    private static final String STATE_SOUND_PLAYING_ID = "com.cyvivik.garrino.toeic.STATE_SOUND_PLAYING_ID";
    private static final String STATE_ELAPSED_SOUND_TIME = "com.cyvivik.garrino.toeic.STATE_ELAPSED_TIME";
    private static final String STATE_TOTAL_SOUND_TIME = "com.cyvivik.garrino.toeic.STATE_TOTAL_SOUND_TIME";
    private static final String STATE_CATEGORY_ID = "com.cyvivik.garrino.toeic.STATE_CATEGORY_ID";
    private static final String STATE_MEDIA_IS_PLAYING = "com.cyvivik.garrino.toeic.STATE_MEDIA_IS_PLAYING";
    protected static final int LOADER_CATEGORY_ID_EXPLANATION = 1310081706;
    //============================================================================================
    // Field
    //============================================================================================
    protected int mCategoryId;
    protected QuizConfiguration mQuizConfiguration;
    protected ViewGroup mMediasView;
    protected InstructionsFragmentContract mContract;
    protected Button mValidateButton;
    /**
     * Snapshot of mMediaPlayingId taken in onPause and saved with the state; generateMediaViews
     * compares media ids against it to find the sound to restore, and -1 means none.
     */
    protected int mFragmentCurrentPlaying = -1;
    /**
     * Live id of the sound last started, kept by the media callbacks below; it stays set while the
     * sound is paused and returns to -1 on stop or completion.
     */
    protected int mMediaPlayingId = -1;
    protected boolean mMediaIsPlaying = false;
    protected boolean mFragmentMediaIsPlaying = false;
    protected ArrayList<MediaViewWrapper> mMediasViewWrapper;
    /**
     * Playback position in milliseconds taken from MediaPlayer in onPause (and reset to 0 on
     * completion); -1 means nothing recorded, which turns off progress restore in
     * generateMediaViews.
     */
    protected int mElapsedSoundTime = -1;
    protected int mTotalSoundTime = -1;


    //============================================================================================
    // Constructor
    //============================================================================================
    public InstructionsFragment() {
    }

    //============================================================================================
    // Listener
    //============================================================================================
    public static interface InstructionsFragmentContract {
        public void onInstructionsValidated(InstructionsFragment fragment, int categoryId);
    }


    //============================================================================================
    // Lifecycle
    //============================================================================================

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static InstructionsFragment newInstance(int categoryId) {
        InstructionsFragment frag = new InstructionsFragment();
        Bundle b = new Bundle();
        b.putInt(EXTRA_CATEGORY_ID, categoryId);
        frag.setArguments(b);
        return frag;
    }


    /**
     * The host activity must implement InstructionsFragmentContract, otherwise attaching throws
     * ClassCastException, so mContract is set by the time a click can arrive.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof InstructionsFragmentContract)) {
            throw new ClassCastException("The container activity " + activity.getClass().getCanonicalName() + " does not implement this fragment's contract " +
                    InstructionsFragmentContract.class.getCanonicalName());
        }
        mContract = (InstructionsFragmentContract) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sound auto-play is disabled by default, so sounds start only when the user taps them or
        // when generateMediaViews resumes one; setQuizConfiguration can replace this before the
        // media views are built.
        mQuizConfiguration = new QuizConfiguration.Builder().setIsSoundAutoPlayEnabled(false).build();

        Bundle args = getArguments();
        if (args != null) {
            // Without the key the field keeps its initial 0, so a fragment created without
            // arguments still loads category 0 in refreshUI.
            mCategoryId = args.getInt(EXTRA_CATEGORY_ID, mCategoryId);
        }

        // Saved values win over arguments, and -1 is treated as "not saved" for every int. For
        // example, a sound with id 7 paused at 12000 of 60000 ms comes back as
        // mFragmentCurrentPlaying 7, mElapsedSoundTime 12000, mTotalSoundTime 60000.
        if (savedInstanceState != null) {
            int categoryId = savedInstanceState.getInt(STATE_CATEGORY_ID, -1);
            if (categoryId != -1) {
                this.mCategoryId = categoryId;
            }

            int currentElapsedTime = savedInstanceState.getInt(STATE_ELAPSED_SOUND_TIME, -1);
            if (currentElapsedTime != -1) {
                mElapsedSoundTime = currentElapsedTime;
            }

            int currentTotalTime = savedInstanceState.getInt(STATE_TOTAL_SOUND_TIME,-1);
            if (currentTotalTime != -1) {
                mTotalSoundTime = currentTotalTime;
            }

            int currentPlayingInstructions = savedInstanceState.getInt(STATE_SOUND_PLAYING_ID, -1);
            if (currentPlayingInstructions != -1) {
                mFragmentCurrentPlaying = currentPlayingInstructions;
                // The live id is restored too, so a second onPause before any new callback still
                // records this sound instead of -1.
                mMediaPlayingId = currentPlayingInstructions;
            }
            mFragmentMediaIsPlaying= savedInstanceState.getBoolean(STATE_MEDIA_IS_PLAYING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        bindView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so the explanation is reloaded whenever the fragment comes back to
        // the foreground.
        refreshUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Copies the live state into the snapshot fields that onSaveInstanceState writes;
        // onSaveInstanceState stores the snapshot and not the live fields.
        mFragmentCurrentPlaying = mMediaPlayingId;
        mFragmentMediaIsPlaying = mMediaIsPlaying;

        // The position is read only when a sound has an id, which includes a paused sound, so a
        // paused sound keeps its position while its playing flag stays false.
        if(mMediaPlayingId != -1 && MediaPlayerManager.getCurrentInstance() != null) {
            MediaPlayer mediaPlayer = MediaPlayerManager.getCurrentInstance().getMediaPlayer();
            if(mediaPlayer != null) {
                mElapsedSoundTime = mediaPlayer.getCurrentPosition();
                mTotalSoundTime = mediaPlayer.getDuration();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the media views and forgets the sound wrappers, so a new view hierarchy starts
        // empty and onClick cannot pause wrappers whose views are gone.
        cleanView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CATEGORY_ID, mCategoryId);
        outState.putInt(STATE_SOUND_PLAYING_ID, mFragmentCurrentPlaying);
        outState.putBoolean(STATE_MEDIA_IS_PLAYING, mFragmentMediaIsPlaying);
        outState.putInt(STATE_ELAPSED_SOUND_TIME,mElapsedSoundTime);
        outState.putInt(STATE_TOTAL_SOUND_TIME,mTotalSoundTime);

    }

    //============================================================================================
    // Internal
    //============================================================================================

    protected int getContentLayoutId() {
        // Subclasses may return another layout, but it must contain category_medias and
        // validate_bt because bindView looks both up and sets the button's listener.
        return R.layout.fragment_instructions;
    }

    protected void addMedia(View mediaView, ViewGroup parent, Media media) {
        // Hook for subclasses to place each media view; by default it is appended to the media
        // container in cursor order.
        parent.addView(mediaView);
    }

    /**
     * Reloads only when the id actually changes, so setting the same id again does not restart the
     * loader.
     */
    public void setCategoryId(int categoryId) {
        if (categoryId != mCategoryId) {
            mCategoryId = categoryId;
            refreshUI();
        }
    }

    private void refreshUI() {
        // Category ids below 0 start no loader. The id travels in a bundle because onCreateLoader
        // reads it from there and not from the field.
        if(mCategoryId >-1) {
            Bundle b = new Bundle();
            b.putInt(EXTRA_CATEGORY_ID, mCategoryId);
            Utils.restartLoader(this, LOADER_CATEGORY_ID_EXPLANATION, b, this);
        }
    }

    public int getCategoryId() {
        return mCategoryId;
    }
    //============================================================================================
    // Interface
    //============================================================================================

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Returns null when the bundle is missing, has no category id (-1), or the fragment has no
        // activity.
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_CATEGORY_ID_EXPLANATION:
                if (bundle != null) {
                    int categoryId = bundle.getInt(EXTRA_CATEGORY_ID, -1);
                    if (categoryId != -1) {
                        if (getActivity() != null) {
                            loader = new CategoryIdExplanationCursorLoader(getActivity(), categoryId);
                        }
                    }
                }
                break;

        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_CATEGORY_ID_EXPLANATION:
                // An empty or null cursor leaves the views already on screen unchanged.
                if(cursor!=null && cursor.getCount()>0) {
                    generateMediaViews(cursor);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_CATEGORY_ID_EXPLANATION:
                cleanView();
                break;
        }
    }

    protected void bindView(View view) {
        mMediasView = (ViewGroup) view.findViewById(R.id.category_medias);
        mValidateButton = (Button)view.findViewById(R.id.validate_bt);
        // The fragment itself handles the click; onClick filters on the validate_bt id.
        mValidateButton.setOnClickListener(this);
    }


    /**
     * Does nothing before bindView has found the container. It clears previous views first so a
     * reload does not duplicate them, then builds one view per HTML or Sound row, skipping other
     * media types.
     */
    protected void generateMediaViews(Cursor cursor) {
        if (mMediasView != null) {
            cleanView();
            if(mMediasViewWrapper ==null) {
                mMediasViewWrapper = new ArrayList<>();
            }

            final QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();
            while (cursor.moveToNext()) {

                // Fixed column positions in the explanation cursor handed to
                // Media.createFromCursor; the loader's query must keep its columns in this order.
                final int mediaIdPosition = 10;
                final int mediaNamePosition = 11;
                final int mediaUrlPosition = 12;
                final int mediaTypePosition = 13;
                final int mediaPositionPosition = 8;
                final int mediaPositionLabelPosition = 9;

                Media media = Media.createFromCursor(cursor, mediaIdPosition, mediaNamePosition, mediaUrlPosition, mediaTypePosition, mediaPositionPosition, mediaPositionLabelPosition);
                if (media.getType() == Media.MediaType.HTML || media.getType() == Media.MediaType.Sound) {
                    media.generateHtml();
                    MediaViewWrapper wrapper = quizViewEngine.createMediaViewWrapper(media, mMediasView, mQuizConfiguration);
                    // The listener is attached before the view is built, so the play, pause, stop
                    // and complete callbacks below track this sound from its first use.
                    wrapper.setMediaViewListener(this);
                    if (media.getType() == Media.MediaType.Sound) {
                        // Only sound wrappers are kept, since onClick only needs to pause sounds
                        // before leaving.
                        mMediasViewWrapper.add(wrapper);
                    }
                    wrapper.initView();
                    wrapper.fillView();
                    View mediaView = wrapper.getView();
                    addMedia(mediaView, mMediasView, media);

                    //It's the media played before rotation we get the media to update progress view if possible
                    if (media.getId() == mFragmentCurrentPlaying && mElapsedSoundTime>=0) {
                        MediaSoundView soundView = (MediaSoundView)wrapper.getView();
                        if(soundView!=null) {
                            soundView.setPlayingMax(mTotalSoundTime);
                            soundView.setPlayingProgress(mElapsedSoundTime);
                        }
                        // play the media again
                        if(mFragmentMediaIsPlaying) {
                            wrapper.playSoundMedia(mElapsedSoundTime);
                        }
                    }
                }
            }
        }
    }

    public void setQuizConfiguration(QuizConfiguration quizConfiguration) {
        mQuizConfiguration = quizConfiguration;
    }

    protected void cleanView() {
        if (mMediasView != null) {
            mMediasView.removeAllViews();
        }
        if (mMediasViewWrapper != null) {
            mMediasViewWrapper.clear();
        }
    }
    //============================================================================================
    // UI Implementation
    //============================================================================================

    @Override
    public void onClick(View v) {
        // Sounds are paused before the host is told, so audio does not keep playing after the host
        // moves on to the quiz.
        if(v.getId() == R.id.validate_bt && mContract!=null) {
            if(mMediasViewWrapper != null) {
                for(MediaViewWrapper wrapper : mMediasViewWrapper) {
                    wrapper.pauseSoundMedia();
                }
            }
            mContract.onInstructionsValidated(this,mCategoryId);
        }

    }

    //============================================================================================
    // MediaListener
    //============================================================================================

    @Override
    public void onImageMediaTouched(Media media, ImageView viewTouched) {
        // Do nothing
    }

    /**
     * Play marks this media as current; the other callbacks clear the playing flag and, on stop or
     * completion, the id, which onPause then snapshots.
     */
    @Override
    public void onTimeMediaPlayed(MediaViewWrapper mediaViewWrapper, Media media) {
        mMediaPlayingId = media.getId();
        mMediaIsPlaying = true;
    }

    @Override
    public void onTimeMediaPaused(MediaViewWrapper mediaViewWrapper, Media media) {
        mMediaIsPlaying = false;
    }

    @Override
    public void onTimeMediaStopped(MediaViewWrapper mediaViewWrapper, Media media) {
        mMediaPlayingId = -1;
        mMediaIsPlaying = false;
    }

    @Override
    public void onTimeMediaCompleted(MediaViewWrapper mediaViewWrapper, Media media, long elapsedTimeLeft) {
        // After completion the position goes back to 0 and the id to -1, so the finished sound is
        // not resumed after recreation.
        mElapsedSoundTime = 0;
        mMediaPlayingId = -1;
        mMediaIsPlaying = false;
    }
}
