/*
 * Shows an image media full screen in a zoomable PhotoView, found either by a media id or by a
 * direct URL. loadMedia overrides the base loading: a positive id goes through the cursor loader
 * and displayMedia, otherwise the URL from the arguments is handed straight to a MediaImageLoader.
 * Tapping the photo acts as a back press, and the host's action bar is hidden from onStart to
 * onStop, so the host must be an AppCompatActivity with a support action bar.
 */
package com.cyvivik.feedget.learning.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.MediaImageLoader;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.utils.Utils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/***
 * Displays an image media in fullscreen, loaded either by media id or by url. The action bar is hidden while
 * the fragment is started.
 */
public class MediaImageFullscreenFragment extends MediaFullscreenFragment {
    public static final String TAG = MediaImageFullscreenFragment.class.getSimpleName();

    /**
     * Create a MediaImageFullscreenFragment instance, storing media url in arguments bundle
     *
     * @param mediaUrl
     * @return fragment
     */
    public static MediaImageFullscreenFragment newInstance(String mediaUrl) {
        // Only the URL is stored, so the base onCreate sets mMediaId to -1 and loadMedia takes the
        // URL path.
        MediaImageFullscreenFragment f = new MediaImageFullscreenFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MEDIA_URL, mediaUrl);
        f.setArguments(args);
        return f;
    }

    /**
     * Create a MediaImageFullscreenFragment instance, storing media id in arguments bundle
     *
     * @param mediaId
     * @return fragment
     */
    public static MediaImageFullscreenFragment newInstance(int mediaId) {
        MediaImageFullscreenFragment f = new MediaImageFullscreenFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_MEDIA_ID, mediaId);
        f.setArguments(args);
        return f;
    }


    protected static final String EXTRA_MEDIA_URL = "com.cyvivik.feedget.learning.EXTRA_MEDIA_URL";
    private PhotoView mImageView;

    private String mMediaUrl;

    /**
     * default constructor
     */
    public MediaImageFullscreenFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the URL first; super.onCreate then sets mMediaId from the same arguments.
        Bundle args = getArguments();
        if (args != null) {
            mMediaUrl = args.getString(EXTRA_MEDIA_URL);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void requiredArgument() {
        // Throws only when there is neither a non-negative id nor a non-empty URL.
        if (mMediaId < 0 && TextUtils.isEmpty(mMediaUrl)) {
            throw new IllegalArgumentException("This fragment needs a Media Id provided by an extra named " + EXTRA_MEDIA_ID +
                    "Media Id provided by an extra named " + EXTRA_MEDIA_URL);
        }
    }


    @Override
    protected void loadMedia() {
        if (getActivity() == null || isDetached()) {
            return;
        }
        // Only ids above 0 use the loader: an id of 0 or -1 falls through to the URL path, even if
        // no URL was given.
        if (mMediaId > 0) {
            Bundle b = new Bundle();
            b.putInt(EXTRA_MEDIA_ID, mMediaId);
            Utils.restartLoader(this, LOADER_ID_MEDIA, b, this);
        } else {
            displayMediaByUrl(mMediaUrl);
        }
    }

    // ---- PHOTO


    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_media_image_fullscreen;
    }

    @Override
    protected void bindView(View rootView) {
        mImageView = (PhotoView) rootView.findViewById(R.id.image_fullscreen);
        // Tapping the photo closes the screen.
        mImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap anywhere on the photo goes through the activity's back handling, which
                // closes the screen.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void displayMedia(Media media) {
        if (media != null) {
            // The image is loaded from the URL held in the loaded Media into mImageView, with the
            // view's own context.
            MediaImageLoader mediaImageLoader = new MediaImageLoader(media.getUrl(), mImageView,
                    mImageView.getContext(), 0);
            mediaImageLoader.execute();
        }
    }

    protected void displayMediaByUrl(String url) {
        // Same loading as displayMedia, but from the URL kept in the arguments and with no
        // database query.
        MediaImageLoader mediaImageLoader = new MediaImageLoader(url, mImageView,
                mImageView.getContext(), 0);
        mediaImageLoader.execute();
    }

    @Override
    public void onStart() {
        // The base onStart runs first and starts loading, then the action bar is hidden.
        super.onStart();
        // fullscreen mode
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        // Shows the action bar again, undoing the hide in onStart.
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

}
