/*
 * Shows one lesson as HTML in a web view. Refreshing restarts a lesson loader whose id is tied to
 * the lesson id, and onStop destroys that loader. When a lesson is loaded, displayData takes its
 * first HTML media and renders it. The HTML is wrapped in header, body and footer string
 * resources, scaled by the current text size, and loaded with a base URL. That base URL points
 * into the assets or into the internal download folder, so relative references inside the HTML
 * resolve there.
 */
package com.garrino.genericak.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Xml;
import android.view.View;

import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.loaders.LessonCursorLoader;
import com.cyvivik.feedget.learning.model.Lesson;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.ObjectCursor;
import com.cyvivik.feedget.learning.ui.LessonDetailFragment;
import com.cyvivik.feedget.learning.utils.Utils;

import java.io.File;
import java.util.List;

public class GenericAKLessonDetailFragment extends LessonDetailFragment {
    protected static final String TEXT_HTML = "text/html";
    public static final String TAG = GenericAKLessonDetailFragment.class.getSimpleName();

    /**
     * Argument key for the position. onCreate reads it back into mPosition.
     */
    public static final String EXTRA_FRAGMENT_POSITION = "com.cyvivik.feedget.learning.EXTRA_FRAGMENT_POSITION";

    private String mHTMLContent;
    private String mMediaUrl;
    private int mPosition;
    private static final boolean DEBUG_MODE = false;

    /**
     * The lesson and category ids go in under literal keys, and the position goes in under
     * EXTRA_FRAGMENT_POSITION.
     */
    public static GenericAKLessonDetailFragment newInstance(int categoryId, int lessonId, int position) {
        GenericAKLessonDetailFragment frag = new GenericAKLessonDetailFragment();
        Bundle b = new Bundle();
        b.putInt("com.cyvivik.feedget.learning.EXTRA_LESSON_ID", lessonId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        b.putInt(EXTRA_FRAGMENT_POSITION, position);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent, so a fragment built without
            // newInstance gets position 0.
            mPosition = args.getInt(EXTRA_FRAGMENT_POSITION);
        }
    }

    @Override
    protected void bindView(View view) {
        super.bindView(view);
    }

    @Override
    protected boolean refreshUI() {
        // The loader id is LOADER_LESSON_ID plus the lesson id, so each lesson gets its own id.
        // For example, lesson 7 uses LOADER_LESSON_ID + 7. The loader callbacks subtract mLessonId
        // to get the constant back.
        Utils.restartLoader(this, LOADER_LESSON_ID + mLessonId, null, this);
        return false;
    }

    @Override
    protected void displayData() {
        super.displayData();
        if (mLesson != null) {
            List<Media> medias = mLesson.getMediaList();
            // Only the first media of type HTML is used, because the loop breaks after it. With no
            // HTML media, the two fields keep their earlier values and nothing new is rendered.
            if (medias != null && medias.size() > 0) {
                for (Media media : medias) {
                    if (media.getType() == Media.MediaType.HTML) {
                        mMediaUrl = media.getUrl();
                        mHTMLContent = media.getRawHtml();
                        updateTextSize();
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void updateTextSize(int currentTextSize) {
        // Both fields are set only in displayData, so nothing is drawn before a lesson with HTML
        // media has been seen.
        if (mHTMLContent != null && mMediaUrl != null) {
            final StringBuilder html = buildHtml(currentTextSize);

            if (mWebView != null) {
                String path;
                final boolean areMediaStoredInAsset = KTLearningApplication.getInstance().getMediaDownloadEngine()
                        .areMediaStoredInAsset();
                if(areMediaStoredInAsset) {
                    path = "file:///android_asset/" + KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl() + mMediaUrl;
                } else {
                    path = "file://" + getInternalFileFolder(mMediaUrl) + "/";
                }

                // Passing null as the history URL means the page carries no history entry of its
                // own.
                mWebView.loadDataWithBaseURL(path, html.toString(), "text/html", Xml.Encoding.UTF_8.toString(), null);
            }
        }
    }

    /**
     * The first format argument is the text size times ten, as a string, so size 12 gives "120".
     * The third argument is the upper-cased lesson title, so mLesson must be loaded.
     */
    protected StringBuilder buildHtml(final int currentTextSize) {
        StringBuilder html = new StringBuilder();
        Resources res = getResources();
        html.append(res.getString(R.string.header));
        html.append(res.getString(R.string.body_format, Integer.toString(currentTextSize * 10), mHTMLContent, mLesson.getTitle().toUpperCase()));
        html.append(res.getString(R.string.footer));
        return html;
    }

    /**
     * Return dir where media are stored in internal
     */
    protected String getInternalFileFolder(final String relativeUrl) {
        // The full base path and the relative URL are joined as plain strings, with no separator
        // added, under the app files directory. For example, "media/" plus "a/b.html" gives
        // filesDir/media/a/b.html, and the method returns filesDir/media/a.
        File f = new File(getActivity().getFilesDir(), KTLearningApplication.getInstance().getMediaDownloadEngine()
                .getMediaDownloadedFullBasePath() + relativeUrl);
        return f.getParentFile().getPath();
    }

    @Override
    public void onStop() {
        // This destroys the same id that refreshUI restarted, so the loader lives only while the
        // fragment is started.
        Utils.destroyLoader(this, LOADER_LESSON_ID + mLessonId);
        super.onStop();
    }

    @Override
    public Loader<ObjectCursor<Lesson>> onCreateLoader(int id, Bundle bundle) {
        // Any other id gets no loader.
        return (id == (LOADER_LESSON_ID + mLessonId)) ? new LessonCursorLoader(
                getActivity(),
                mLessonId)
                : null;
    }

    @Override
    public void onLoadFinished(Loader<ObjectCursor<Lesson>> loader, ObjectCursor<Lesson> cursor) {
        // Subtracting the lesson id recovers LOADER_LESSON_ID from the per-lesson id.
        final int loaderId = loader.getId() - mLessonId;

        switch (loaderId) {
        case LOADER_LESSON_ID:

            // A result that arrives with no activity, or after detaching, is dropped.
            if (cursor != null && getActivity() != null && !this.isDetached()) {
                onLessonLoaded(cursor);
            }

            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<ObjectCursor<Lesson>> loader) {
        final int loaderId = loader.getId() - mLessonId;

        switch (loaderId) {
        case LOADER_LESSON_ID:
            // After a reset, getLesson returns null until the next load finishes.
            mLesson = null;
            break;
        }
    }

    /**
     * @return the current lesson loaded
     */
    public Lesson getLesson() {
        return mLesson;
    }

}
