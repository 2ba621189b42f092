/*
 * Displays one lesson loaded by id: the lesson's first media goes into a WebView, either as an
 * asset URL or as raw HTML. The loader restarts in onStart and is destroyed in onStop. When a
 * lesson arrives the fragment renders it, marks it read if the page is visible, and shows the
 * linked-quiz button as the LessonConfiguration asks. Image links that open a new window are sent
 * to a fullscreen image activity instead. An optional menu item lets the user pick a text size,
 * which is stored in preferences and applied through updateTextSize, which subclasses must
 * override.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.LessonCursorLoader;
import com.cyvivik.feedget.learning.model.Lesson;
import com.cyvivik.feedget.learning.model.LessonConfiguration;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.ObjectCursor;
import com.cyvivik.feedget.learning.receivers.ProgressReceiver;
import com.cyvivik.feedget.learning.task.LessonTask;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Date;
import java.util.List;

public class LessonDetailFragment extends GenericFragment implements LoaderManager.LoaderCallbacks<ObjectCursor<Lesson>>, LessonTask.ReadLessonListener,
        ChangingFontHeightDialogFragment.ChangingFontHeightDialogContract,View.OnClickListener {


    private static final boolean DEBUG_MODE = false;


    /**
     * Prefix for loading lesson pages shipped in the app's assets; displayData joins it with the
     * download engine's base URL and the media URL.
     */
    protected static final String PATH_ASSET = "file:///android_asset/";
    protected static final String TXT_HTML = "text/html";

    //============================================================================================
    // Static Field
    //============================================================================================
    public static final String TAG = LessonDetailFragment.class.getSimpleName();
    public static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    protected static final int LOADER_LESSON_ID = 1307031641;
    //============================================================================================
    // Field
    //============================================================================================
    protected int mLessonId = 0;
    /**
     * Both ids default to 0 when the arguments lack them; mLessonId picks the lesson to load, and
     * both are used to build the linked quiz list intent.
     */
    protected int mCategoryId = 0;
    protected Lesson mLesson;
    protected WebView mWebView;
    protected LessonConfiguration mLessonConfiguration;
    protected Button mLinkedQuiz;
    //============================================================================================
    // Constructor
    //============================================================================================
    public LessonDetailFragment() {
    }

    //============================================================================================
    // Lifecycle
    //============================================================================================

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param lessonId Parameter 1.
     * @return A new instance of fragment LessonDetailFragment.
     */
    public static LessonDetailFragment newInstance(int categoryId, int lessonId) {
        LessonDetailFragment frag = new LessonDetailFragment();
        Bundle b = new Bundle();
        b.putInt(EXTRA_LESSON_ID, lessonId);
        b.putInt(EXTRA_CATEGORY_ID, categoryId);
        frag.setArguments(b);
        return frag;
    }

    /**
     * The configuration is built here, before onCreateView, because bindView and the menu code
     * read it. setHasOptionsMenu makes the framework call onCreateOptionsMenu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mLessonId = args.getInt(EXTRA_LESSON_ID, 0);
            mCategoryId = args.getInt(EXTRA_CATEGORY_ID, 0);
        }
        mLessonConfiguration = makeDefaultLessonConfiguration();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        bindView(view);
        return view;
    }

    protected void bindView(View view) {
        mWebView = (WebView) view.findViewById(R.id.webview);
        // a link to a new window (target="_blank") comes to onCreateWindow below
        mWebView.getSettings().setSupportMultipleWindows(true);
        // With multiple windows enabled, a link that asks for a new window arrives here instead of
        // loading in the lesson view.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

                Context context = view.getContext();
                WebView newWebView = new WebView(context);

                // A fresh WebView is handed back through the transport message, and its
                // WebViewClient receives the link's URL, so redirectUrlLoading decides whether an
                // image viewer opens.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                newWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return redirectUrlLoading(view, url);
                    }

                });
                // Sending the message completes the window request; returning true tells WebView
                // that a window was supplied.
                resultMsg.sendToTarget();
                return true;
            }
        });
        // mLinkedQuiz is looked up only when the configuration shows linked quiz access. With
        // hide-when-empty it starts hidden, and onLessonLoaded reveals it once the lesson has
        // linked quizzes.
        if(mLessonConfiguration.isLinkedQuizAccessDisplayed()) {
            mLinkedQuiz =(Button)view.findViewById(R.id.linked_quiz_bt);
            if(mLessonConfiguration.isHideQuizListAccessWhenEmpty()) {
                mLinkedQuiz.setVisibility(View.GONE);
            } else {
                mLinkedQuiz.setVisibility(View.VISIBLE);
            }
            if(mLinkedQuiz!=null) {
                mLinkedQuiz.setOnClickListener(this);
            }

        }

    }

    /**
     * Returns true only when the URL ends in jpg, jpeg or png (in any case) and contains the media
     * base path; every other URL returns false so the WebView loads it itself.
     */
    private boolean redirectUrlLoading(WebView view, String url) {
        // The extension is the text after the last dot, lowercased, so ".../img/A.PNG" gives
        // "png"; a URL without a dot yields the whole URL, which matches no image type.
        String extention = url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();
        boolean urlRedirected = false;
        if (TextUtils.equals(extention, "jpg") || TextUtils.equals(extention, "jpeg") || TextUtils.equals(extention, "png")) {
            // In asset mode, the extra carries the part of the URL after the base URL, e.g.
            // "base/img/a.png" with base "base/" gives "img/a.png"; downloaded, the part after the
            // media folder ("file:///.../media/toeic/img/a.png" gives "img/a.png"), the relative url
            // MediaCache reads. split treats the base URL as a regular expression.
            String[] parts = KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset() ? url.split(KTLearningApplication.getInstance().getMediaDownloadEngine()
                    .getBaseUrl()) : url.split(KTLearningApplication.getInstance().getMediaDownloadEngine().getMediaDownloadedFullBasePath());
            // More than one part means the base path was found in the URL, and the second part is
            // the media's relative URL passed to the fullscreen activity.
            if (parts.length > 1) {
                // The lesson WebView is paused before the fullscreen image activity starts.
                mWebView.onPause();
                Intent i = new Intent(getActivity(), MediaUrlImageFullscreenActivity.class);
                i.putExtra("com.cyvivik.feedget.learning.EXTRA_MEDIA_URL", parts[1]);
                startActivity(i);
                urlRedirected = true;
            }
        }
        return urlRedirected;
    }

    protected int getContentLayoutId() {
        return R.layout.fragment_lesson_detail;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Broadcasts that the lesson was opened, with the current time in milliseconds; it runs
        // each time the fragment's activity is created, including after recreation.
        Intent openLessonEvent = ProgressReceiver.getOpenLessonEvent(mLessonId, new Date().getTime());
        getActivity().sendBroadcast(openLessonEvent);
    }

    //============================================================================================
    // Internal
    //============================================================================================

    @Override
    public void onStart() {
        super.onStart();
        refreshUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView.onResume and onPause exist only from Honeycomb, so older versions skip them;
        // onPause below uses the same guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mWebView != null) {
                mWebView.onResume();
            }
        }
    }

    /**
     * The text size item is added only when the configuration allows it, so onOptionsItemSelected
     * sees menu_change_font only in that case.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mLessonConfiguration.canUserChangeTextSize()) {
            addLessonChangeTextSizeItem(menu);
        }
    }


    /**
     * Inflates through the activity's menu inflater, so the host must be an AppCompatActivity;
     * nothing is added once the fragment has no activity.
     */
    protected void addLessonChangeTextSizeItem(Menu menu) {
        // create change text size item
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).getMenuInflater().inflate(R.menu.lesson, menu);
        }
    }

    /**
     * The dialog opens for the font item, but the call still returns the superclass result rather
     * than true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_change_font) {
            showChangingFontDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The loader gets no bundle, since onCreateLoader reads mLessonId directly. The return value
     * is always false.
     */
    protected boolean refreshUI() {
        Utils.restartLoader(this, LOADER_LESSON_ID, null, this);
        return false;
    }

    /**
     * customize how lesson currently is configured such as to let user change text size
     */
    protected LessonConfiguration makeDefaultLessonConfiguration() {
        // Builder defaults; subclasses override this to turn on text size changes or linked quiz
        // access, and the result is fixed once onCreate has run.
        return new LessonConfiguration.Builder().
                build();
    }

    //============================================================================================
    // Interface
    //============================================================================================
    @Override
    public Loader<ObjectCursor<Lesson>> onCreateLoader(int id, Bundle bundle) {
        Loader<ObjectCursor<Lesson>> loader = null;
        switch (id) {

            case LOADER_LESSON_ID:
                // Any other loader id returns null.
                loader = new LessonCursorLoader(getActivity(), mLessonId);
                break;

        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ObjectCursor<Lesson>> loader, ObjectCursor<Lesson> cursor) {
        switch (loader.getId()) {

            case LOADER_LESSON_ID:
                // A null cursor leaves the current lesson and page untouched.
                if (cursor != null) {
                    onLessonLoaded(cursor);

                }
                break;

        }
    }

    /**
     * Renders first, then marks read, then updates the linked quiz button, all from the same model
     * taken from the cursor.
     */
    protected void onLessonLoaded(ObjectCursor<Lesson> cursor) {
        mLesson = cursor.getModel();
        displayData();
        changeIsRead();
        //display linked quiz Button if required
        if(mLessonConfiguration.isLinkedQuizAccessDisplayed()) {
            // Under hide-when-empty the button is only ever made visible here, so a lesson without
            // linked quizzes keeps the GONE state set in bindView.
            if(mLessonConfiguration.isHideQuizListAccessWhenEmpty()) {
                if(mLesson != null && mLesson.getCountLinkedQuiz()>0) {
                    mLinkedQuiz.setVisibility(View.VISIBLE);
                }
            } else {
                mLinkedQuiz.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @return return true if you would like user to have ability to change textSize
     */
    protected boolean canUserChangeSize() {
        return false;
    }


    /**
     * @return if true displays Linked Quiz button in lesson
     */
    protected boolean displayLinkedQuizAccess() {
        return false;
    }

    protected void displayData() {
        if (mLesson != null) {
            List<Media> medias = mLesson.getMediaList();
            if (medias != null && medias.size() > 0) {
                Media media = medias.get(0);
                if (mWebView != null && media != null) {
                    if (KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset()) {
                        mWebView.loadUrl(PATH_ASSET + KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl() + media.getUrl());
                    } else {
                        mWebView.loadDataWithBaseURL(null, media.getRawHtml(), TXT_HTML, "UTF-8", null);
                    }
                }
            }
            // The menu is rebuilt after each render, so onCreateOptionsMenu runs again against the
            // current configuration.
            if (getActivity() != null && !isDetached()) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ObjectCursor<Lesson>> loader) {
        switch (loader.getId()) {

            case LOADER_LESSON_ID:
                mLesson = null;
                break;

        }
    }

    /**
     * The loader is destroyed before the superclass stops, and onStart restarts it, so each return
     * to the foreground reloads the lesson.
     */
    @Override
    public void onStop() {
        Utils.destroyLoader(this, LOADER_LESSON_ID);
        super.onStop();
    }

    /**
     * Marks the lesson read only once it is loaded, still unread, and the fragment is the visible
     * page; the task gets this fragment as its listener, whose callbacks do nothing.
     */
    protected void changeIsRead() {
        if (mLesson != null && !mLesson.isRead() && getUserVisibleHint()) {
            LessonTask task = new LessonTask(getActivity().getContentResolver());
            task.changeIsRead(mLesson.getId(), mLesson.getTitle(), true, this);
        }
    }

    /**
     * Covers a lesson that loaded while its page was off screen: when the page becomes visible and
     * the fragment is resumed, the read flag is set then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            changeIsRead();
        }
    }
    //============================================================================================
    // UI Implementation
    //============================================================================================

    @Override
    public void onReadLessonSuccessfull(int lessonId, String lessonTitle, boolean isRead) {
    }

    @Override
    public void onReadLessonFailed(int lessonId, String lessonTitle, boolean isRead, String error) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mWebView != null) {
                mWebView.onPause();
            }
        }
    }

    /**
     * The click acts only while the configuration still shows linked quiz access.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.linked_quiz_bt && mLessonConfiguration.isLinkedQuizAccessDisplayed()) {
            displayLinkedQuizList();

        }

    }
    //============================================================================================
    // UI Implementation
    //============================================================================================

    private void showChangingFontDialog() {
        //get current size text
        int currentSizeText =PreferencesHelper.getLessonTextSize(getActivity());
        // The current size from preferences preselects the dialog; the target fragment with
        // REQUEST_SIZE lets the dialog reach this fragment, whose onSelectedSize receives the
        // choice.
        ChangingFontHeightDialogFragment dialog = ChangingFontHeightDialogFragment.showDialog(this,currentSizeText);
        if (dialog != null) {
            dialog.setTargetFragment(this, ChangingFontHeightDialogFragment.REQUEST_SIZE);
        }
    }
    //============================================================================================
    // Callback
    // size selected
    //============================================================================================

    @Override
    public void onSelectedSize(int newFontSize) {
        //register new size text
        PreferencesHelper.setLessonTextSize(getActivity(),newFontSize);
        // The new size is saved first, and updateTextSize reads it back from preferences before
        // applying it.
        updateTextSize();
    }

    //============================================================================================
    // Text size
    //============================================================================================

    protected void updateTextSize() {
        //get current size text
        int currentSizeText = PreferencesHelper.getLessonTextSize(getActivity());
        updateTextSize(currentSizeText);
    }

    protected void updateTextSize(int currentTextSize) {
        // Always throws here, so any configuration that lets the user change text size needs a
        // subclass that overrides this to change the page for the given size.
        throw new IllegalStateException("updateTextSize() is called because canUserChangeTextSize is set to true you must implement in your project the way hmlt is changed according to textSize");
    }

    protected void displayLinkedQuizList() {
        // The intent carries both the lesson and the category ids read from the arguments in
        // onCreate.
        Intent linkedQuiz = IntentUtils.getQuizListIntentWithLessonId(mLessonId, mCategoryId);
        startActivity(linkedQuiz);
    }

}
