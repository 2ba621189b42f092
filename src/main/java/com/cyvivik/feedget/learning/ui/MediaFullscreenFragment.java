/*
 * Base for fragments that show a single media full screen: subclasses provide the layout, bind
 * their views and render the result. onCreate reads the media id from the arguments, onStart calls
 * loadMedia, which restarts a cursor loader for that id, and onStop destroys the loader, so the
 * media is queried again at every start. When a first row comes back it is turned into a Media and
 * passed to displayMedia.
 */
package com.cyvivik.feedget.learning.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.loaders.MediaCursorLoader;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.utils.Utils;

/**
 * Base fragment displaying in fullscreen a media loaded by its id.
 */
public abstract class MediaFullscreenFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    protected static final boolean DEBUG_MODE = false;
    protected static final String EXTRA_MEDIA_ID = "com.cyvivik.feedget.learning.EXTRA_MEDIA_ID";
    protected static final int LOADER_ID_MEDIA = 1310041741;
    /**
     * Set from the arguments in onCreate, -1 when the key is absent, and left at 0 if there are no
     * arguments at all.
     */
    protected int mMediaId;


    /**
     * default constructor
     */
    public MediaFullscreenFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mMediaId = args.getInt(EXTRA_MEDIA_ID, -1);
        }
    }

    /**
     * Accepts any id of 0 or more and throws only for negative values.
     */
    protected void requiredArgument() {
        if (mMediaId < 0) {
            throw new IllegalArgumentException("This fragment needs a Media Id provided by an extra named " + EXTRA_MEDIA_ID);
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

        loadMedia();
    }

    protected void loadMedia() {
        // Skips loading when the fragment has no activity or is detached, since the loader needs
        // the activity as context.
        if (getActivity() == null || isDetached()) {
            return;
        }
        Bundle b = new Bundle();
        b.putInt(EXTRA_MEDIA_ID, mMediaId);
        // The id goes into the loader args rather than being read from the field, so
        // onCreateLoader depends only on its bundle.
        Utils.restartLoader(this, LOADER_ID_MEDIA, b, this);
    }

    // -------- Loader Callbacks-------

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_MEDIA:
                if (args != null) {
                    int mediaId = args.getInt(EXTRA_MEDIA_ID, -1);
                    // With no args or an id of -1, no loader is created and null is returned.
                    if (mediaId != -1) {
                        return new MediaCursorLoader(getActivity(), mediaId);
                    }
                }
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case LOADER_ID_MEDIA:
                // A null or empty cursor never calls displayMedia; only the first row is read.
                if (data != null && data.moveToFirst()) {
                    // The column positions are given as they stand and must match the projection
                    // used by MediaCursorLoader.
                    Media media = Media.createFromCursor(data, 0, 1, 3, 2, -1, -1);
                    displayMedia(media);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();
        switch (id) {
            case LOADER_ID_MEDIA:
                break;
        }
    }

    // ---- BASE IMPLEMENTATION -------
    @Override
    public void onStop() {
        // Destroying the loader here makes the restart in the next onStart the only source of
        // data.
        Utils.destroyLoader(this, LOADER_ID_MEDIA);
        super.onStop();
    }


    /**
     * Define fragment content layout, to be inflated in onCreateView.
     *
     * @return layout id value
     */
    protected abstract int getContentLayoutId();

    /**
     * Find member reference in cached root view provided.
     *
     * @param rootView
     */
    protected abstract void bindView(View rootView);

    /**
     * Call after Media loading has been done
     *
     * @param media the media loaded (maybe null)
     */
    protected abstract void displayMedia(Media media);

}
