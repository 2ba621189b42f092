package com.cyvivik.feedget.learning.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.webkit.WebView;

import com.cyvivik.feedget.learning.LearningTestApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.utils.IntentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.util.Scanner;

/** A lesson page, opened as the lesson list opens it, on the TOEIC content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LearningTestApplication.class)
public class LessonDetailActivityTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        LearningScreens.reset();
    }

    private static int isRead(int lessonId) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                LearningContract.LessonTable.buildLessonUriWithId(lessonId),
                new String[]{"lesson.id AS _id", "user_lesson.is_read"}, null, null, "lesson_media.position ASC");
        c.moveToFirst();
        int read = c.getInt(1);
        c.close();
        return read;
    }

    @Test
    public void lessonPageShowsItsHtmlAndIsMarkedRead() throws Exception {
        assertEquals(0, isRead(1));

        LessonDetailActivity activity = LearningScreens.start(IntentUtils.getLessonIntent(1, 1), LessonDetailActivity.class).get();

        WebView page = (WebView) activity.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/export/html/present_simple.html", url);
        InputStream html = RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()));
        assertTrue(new Scanner(html, "UTF-8").useDelimiter("\\A").next().contains("present simple"));
        html.close();

        assertEquals(1, isRead(1));
    }
}
