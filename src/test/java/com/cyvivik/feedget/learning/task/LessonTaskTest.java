/*
 * Loads the content set through QuizServiceTest.setUpContent, then marks lesson 2 read twice with
 * LessonTask. Each task's background work runs on a paused executor and its completion on the main
 * looper. The listener keeps the last reported title, and the provider query then checks that the
 * lesson has one user_lesson row with is_read set to 1.
 */
package com.cyvivik.feedget.learning.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.cyvivik.feedget.learning.provider.LearningContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;


/**
 * A lesson read twice is one read lesson of the user in the app's learning provider, reported to
 * the lesson page (lesson 2 has one media, so one row).
 */
@RunWith(RobolectricTestRunner.class)
public class LessonTaskTest {

    private String mReadTitle;

    @Test
    public void readingALessonMarksItReadOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // Resets the provider's database singleton and selects the TOEIC set, so lesson 2 and its
        // title exist.
        QuizServiceTest.setUpContent(context);

        LessonTask.ReadLessonListener listener = new LessonTask.ReadLessonListener() {
            public void onReadLessonSuccessfull(int lessonId, String lessonTitle, boolean isRead) {
                mReadTitle = lessonTitle;
            }

            public void onReadLessonFailed(int lessonId, String lessonTitle, boolean isRead, String error) {
            }
        };
        PausedExecutorService executor = new PausedExecutorService();
        // The paused executor holds each task until runAll, so one read finishes completely before
        // the next one starts.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        for (int i = 0; i < 2; i++) {
            new LessonTask(resolver).changeIsRead(2, "The past simple", true, listener);
            executor.runAll();
            // This idle delivers the task's completion callback to the listener.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("The past simple", mReadTitle);

        Cursor c = resolver.query(LearningContract.LessonTable.buildLessonUriWithId(2),
                new String[]{"user_lesson.is_read"}, null, null, null);
        // There is still one row after two reads, so the second read did not insert a duplicate.
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
