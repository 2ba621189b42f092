/*
 * Opens TOEIC lesson pages from their intents and checks what each page shows and what it changes:
 * the HTML in the pager's web view, the read flag in the content provider, and the full-screen
 * image reached from a page's image link. setUp runs the home flow and stores the media the page
 * needs in the MediaCache files, because pages load their content from those files. The image
 * cases drive the web view's new-window path by hand, then follow the started activity.
 */
package com.cyvivik.feedget.learning.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.MediaCache;
import com.garrino.englishtests.AppRun;
import com.garrino.englishtests.HomeSectionsTest;
import com.garrino.genericak.ui.activities.learning.GenericAKLessonDetailActivity;
import com.garrino.genericak.ui.adapters.GenericAKLessonPagerCursorAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A lesson page of the TOEIC content, opened from its intent as the manifest resolves it (a pager of the category's lessons). */
@RunWith(RobolectricTestRunner.class)
public class LessonDetailActivityTest {

    /**
     * Shared app run for every test; tearDown must end it after each one.
     */
    private final AppRun mRun = new AppRun();

    @Before
    public void setUp() throws IOException {
        HomeSectionsTest.flowDone(mRun, "TOEIC");
        // the lesson's page where the contest's media download puts it
        store("html/present_simple.html");
    }

    /**
     * Copies a file from the exported assets to the path MediaCache gives for that media name,
     * creating its folders first. Files.copy throws if the target already exists, so each media
     * name can be stored only once per test, and setUp already stores the present-simple page.
     */
    private void store(String media) throws IOException {
        File file = new MediaCache(mRun.app).getInternalFile(media);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/assets/export/" + media), file.toPath());
    }

    @After
    public void tearDown() {
        mRun.end();
    }

    /**
     * Reads is_read from the first row of the lesson query, ordered by media position. The lesson
     * id is aliased to _id for the provider. The lesson must return at least one row, because
     * moveToFirst is not checked.
     */
    private int isRead(int lessonId) {
        Cursor c = mRun.app.getContentResolver().query(LearningContract.LessonTable.buildLessonUriWithId(lessonId),
                new String[]{"lesson.id AS _id", "user_lesson.is_read"}, null, null, "lesson_media.position ASC");
        c.moveToFirst();
        int read = c.getInt(1);
        c.close();
        return read;
    }

    /** The web view of the lesson page shown (the pager's current page), after the loading screen of the interstitial ad. */
    private WebView shownPage(Activity activity) {
        // Waits three seconds of app time before reading the page, so the page is in place when
        // the pager is read.
        mRun.wait(Duration.ofSeconds(3));
        ViewPager pager = (ViewPager) activity.findViewById(com.garrino.genericak.R.id.pager);
        return (WebView) ((GenericAKLessonPagerCursorAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem())
                .getView().findViewById(R.id.webview);
    }

    @Test
    public void tapOnTheImageLinkOfALessonPageOpensTheImageFullScreen() throws IOException {
        store("html/toeic_format.html");
        store("img/simulation.png");
        // Course rules, "The TOEIC format"
        Activity lesson = mRun.show(IntentUtils.getLessonIntent(9, 3));
        WebView page = shownPage(lesson);
        // Captures the href of the first anchor that opens in a new window, taken from the HTML
        // last given to loadDataWithBaseURL.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\" target=\"_blank\">").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        // Resolves the relative href against the page's base URL, which gives the image's file
        // path on disk.
        File image = new File(URI.create(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl).resolve(link.group(1)).getPath());

        // the tap, as the web view answers a link to a new window: the page's chrome client makes
        // the window, whose client is then asked to load the link
        assertTrue(page.getSettings().supportMultipleWindows());
        // WebView's new-window protocol: the chrome client puts a new WebView into the transport
        // carried by this message and returns true.
        Message window = Message.obtain(new Handler(Looper.getMainLooper()));
        window.obj = page.new WebViewTransport();
        assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, window));
        WebView opened = ((WebView.WebViewTransport) window.obj).getWebView();
        // Returning true means the new window's client handles the file URL itself, here by
        // starting the full-screen activity.
        assertTrue(shadowOf(opened).getWebViewClient().shouldOverrideUrlLoading(opened, "file://" + image.getPath()));

        // the full screen shows the linked image (its loading task runs on the test's thread)
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity fullScreen = mRun.next(lesson);
        assertEquals(MediaUrlImageFullscreenActivity.class, fullScreen.getClass());
        // The media name passed in the intent must map back through MediaCache to the same file
        // that the link named.
        assertEquals(image, new MediaCache(mRun.app).getInternalFile(fullScreen.getIntent().getStringExtra(MediaUrlImageFullscreenActivity.EXTRA_MEDIA_URL)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) fullScreen.findViewById(R.id.image_fullscreen)).getDrawable()).getBitmap();
        // Compares the bitmap widths only: the shown image must have the same width as the file
        // decoded directly.
        assertEquals(BitmapFactory.decodeFile(image.getPath()).getWidth(), shown.getWidth());
    }

    @Test
    public void rotatingTheFullScreenImageKeepsASingleImage() throws IOException {
        store("img/simulation.png");
        // Runs the image's AsyncTask on this thread, so the image is set before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // what the lesson's image link starts (see the case above)
        Intent image = new Intent(mRun.app, MediaUrlImageFullscreenActivity.class).putExtra(MediaUrlImageFullscreenActivity.EXTRA_MEDIA_URL, "img/simulation.png");
        ActivityController<MediaUrlImageFullscreenActivity> fullScreen = Robolectric.buildActivity(MediaUrlImageFullscreenActivity.class, image).setup();
        mRun.settle();

        // Recreating the activity is the rotation. If it re-added its fragment, the count below
        // would be 2.
        fullScreen.recreate();
        mRun.settle();

        int images = 0;
        for (Fragment fragment : fullScreen.get().getSupportFragmentManager().getFragments()) {
            images += fragment instanceof MediaImageFullscreenFragment ? 1 : 0;
        }
        assertEquals(1, images);
    }

    @Test
    public void lessonPageShowsItsHtmlAndIsMarkedRead() {
        // Lesson 1 starts unread, so the later 1 can only come from showing its page.
        assertEquals(0, isRead(1));

        Activity activity = mRun.show(IntentUtils.getLessonIntent(1, 1));
        assertEquals(GenericAKLessonDetailActivity.class, activity.getClass());
        WebView page = shownPage(activity);
        // The text comes from the present-simple page stored in setUp.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("present simple"));

        assertEquals(1, isRead(1));
    }
}
