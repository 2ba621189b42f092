package com.cyvivik.feedget.learning.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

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
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** A lesson page of the TOEIC content, opened from its intent as the manifest resolves it (a pager of the category's lessons). */
@RunWith(RobolectricTestRunner.class)
public class LessonDetailActivityTest {

    private final AppRun mRun = new AppRun();

    @Before
    public void setUp() throws IOException {
        HomeSectionsTest.flowDone(mRun, "TOEIC");
        // the lesson's page where the contest's media download puts it
        File page = new MediaCache(mRun.app).getInternalFile("html/present_simple.html");
        page.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/assets/export/html/present_simple.html"), page.toPath());
    }

    @After
    public void tearDown() {
        mRun.end();
    }

    private int isRead(int lessonId) {
        Cursor c = mRun.app.getContentResolver().query(LearningContract.LessonTable.buildLessonUriWithId(lessonId),
                new String[]{"lesson.id AS _id", "user_lesson.is_read"}, null, null, "lesson_media.position ASC");
        c.moveToFirst();
        int read = c.getInt(1);
        c.close();
        return read;
    }

    @Test
    public void lessonPageShowsItsHtmlAndIsMarkedRead() {
        assertEquals(0, isRead(1));

        Activity activity = mRun.show(IntentUtils.getLessonIntent(1, 1));
        assertEquals(GenericAKLessonDetailActivity.class, activity.getClass());
        // the loading screen of the interstitial ad, then the pager
        mRun.wait(Duration.ofSeconds(3));

        ViewPager pager = (ViewPager) activity.findViewById(com.garrino.genericak.R.id.pager);
        WebView page = (WebView) ((GenericAKLessonPagerCursorAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem())
                .getView().findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("present simple"));

        assertEquals(1, isRead(1));
    }
}
