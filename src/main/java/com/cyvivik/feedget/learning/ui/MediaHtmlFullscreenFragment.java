/*
 * Shows an html media full screen in a WebView, with a close item in the options menu. The host
 * activity must implement MediaHtmlFullscreenFragmentContract; the fragment calls
 * showMediaInFullscreen from onStart and hideMediaInFullscreen from onStop. mIsFinishing is
 * cleared on start and set on stop or close, and the menu item is only added while it is clear.
 * Loading is left to the base class, and displayMedia either points the WebView at a file in the
 * assets or feeds it html generated from the media.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Media;

/**
 * Displays an html media in fullscreen inside a WebView.
 */
public class MediaHtmlFullscreenFragment extends MediaFullscreenFragment {
    public static final String TAG = MediaHtmlFullscreenFragment.class.getSimpleName();

    protected static final String PATH_ASSET = "file:///android_asset/";
    protected static final String PATH_FILE = "export";
    protected static final String TXT_HTML = "text/html";

    /**
     * Create a MediaHtmlFullscreenFragment instance, storing media id in arguments bundle
     *
     * @param mediaId
     * @return fragment
     */
    public static MediaHtmlFullscreenFragment newInstance(int mediaId) {
        MediaHtmlFullscreenFragment f = new MediaHtmlFullscreenFragment();
        Bundle args = new Bundle();
        // Stored with putSerializable, and the base class reads it back with getInt as an Integer.
        args.putSerializable(EXTRA_MEDIA_ID, mediaId);
        f.setArguments(args);
        return f;
    }


    private WebView mWebView;
    /**
     * Stops the close item from being added to the menu while the fragment is closing or stopped.
     */
    private boolean mIsFinishing;

    protected MediaHtmlFullscreenFragmentContract mContract;

    /**
     * Defines fragment callbacks required by media html fullscreen fragment, to be informed when
     * media html fullscreen appear or disapper and so update activity user interface.
     */
    public interface MediaHtmlFullscreenFragmentContract {
        /**
         * Called when the fragment starts, to trigger enhanced fullscreen mode.
         */
        void showMediaInFullscreen();

        /**
         * Called when the fragment stops, to notify that it is going to be hidden.
         */
        void hideMediaInFullscreen();
    }


    /**
     * default constructor
     */
    public MediaHtmlFullscreenFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof MediaHtmlFullscreenFragmentContract)) {
            // The activity must implement the contract; any other host fails right away when the
            // fragment is attached.
            throw new ClassCastException("The container activity "
                    + activity.getClass().getCanonicalName()
                    + " does not implement this fragment's contract "
                    + MediaHtmlFullscreenFragmentContract.class.getCanonicalName());
        }
        mContract = (MediaHtmlFullscreenFragmentContract) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called so the close item can be added.
        setHasOptionsMenu(true);

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_media_html_fullscreen;
    }

    @Override
    protected void bindView(View rootView) {
        mWebView = (WebView) rootView.findViewById(R.id.webview);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No close item is added while finishing or while the fragment is hidden, so the menu does
        // not offer to close a screen that is already going away.
        if (!mIsFinishing && !isHidden()) {
            addHideShowQuestionMedidaActionBarItem(menu, inflater);
        }
    }

    private void addHideShowQuestionMedidaActionBarItem(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.media_close, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_media_close) {
            // The close item removes the fragment through finish and consumes the event.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start so a fragment shown again can show its close item.
        mIsFinishing = false;
        if (mContract != null) {
            mContract.showMediaInFullscreen();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Set before the contract is notified, so a menu rebuilt afterwards leaves out the close
        // item.
        mIsFinishing = true;
        if (mContract != null) {
            mContract.hideMediaInFullscreen();
        }

    }


    /*******************
     * CONTENT
     */

    @Override
    protected void displayMedia(Media media) {
        if (media != null) {
            if (KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset()) {
                mWebView.loadUrl(PATH_ASSET + KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl() + media.getUrl());
            } else {
                // generateRawHtml must run before getRawHtml; the html is loaded with no base URL
                // and as UTF-8.
                media.generateRawHtml();
                mWebView.loadDataWithBaseURL(null, media.getRawHtml(), TXT_HTML, "UTF-8", null);
            }
        }
    }

    /**
     * onCreate reassigns mMediaId from the arguments, so a value set before onCreate is replaced;
     * set after it, the value is used by the next load in onStart.
     */
    public void setMediaId(int mediaId) {
        mMediaId = mediaId;
    }


    /**
     * Called when user requests to close the media
     */
    private void finish() {
        // Set first so that a menu rebuilt during the removal leaves out the close item.
        mIsFinishing = true;
        // close current fragment and remove from backstack
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_up,
                R.anim.slide_in_down,
                R.anim.slide_out_up);
        // The remove uses the slide-out animation and is committed before popping the back stack
        // entry that showed this fragment.
        ft.remove(this).commit();
        fm.popBackStack();
    }
}
