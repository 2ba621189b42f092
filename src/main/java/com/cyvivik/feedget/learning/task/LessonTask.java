/*
 * Writes one lesson's read flag in an AsyncTask: doInBackground updates or inserts through the
 * ContentResolver and turns a RuntimeException into its string, then onPostExecute reports
 * success, or that string, to the optional listener. A null error string means success.
 */
package com.cyvivik.feedget.learning.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Writes the user's lesson state off the UI thread; the listener is called back on the UI thread.
 */
public class LessonTask {

    public interface ReadLessonListener {
        void onReadLessonSuccessfull(int lessonId, String lessonTitle, boolean isRead);

        void onReadLessonFailed(int lessonId, String lessonTitle, boolean isRead, String error);
    }

    protected final ContentResolver mContentResolver;

    public LessonTask(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    /**
     * Sets user_lesson.is_read: the user's lesson row is updated, or inserted when there is none.
     */
    public void changeIsRead(final int lessonId, final String lessonTitle, final boolean isRead, final ReadLessonListener listener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    Uri uri = LearningContract.LessonTable.buildLessonUriWithId(lessonId);
                    ContentValues values = new ContentValues();
                    values.put("is_read", isRead ? 1 : 0);
                    // update returns the count of changed rows; 0 means the user has no row for
                    // this lesson yet, so the same values are inserted at the same URI. The insert
                    // result is not checked.
                    if (mContentResolver.update(uri, values, null, null) == 0) {
                        mContentResolver.insert(uri, values);
                    }
                    return null;
                } catch (RuntimeException e) {
                    return e.toString();
                }
            }

            @Override
            protected void onPostExecute(String error) {
                // A null listener is allowed; the write still happens and its outcome is simply
                // not reported.
                if (listener != null) {
                    if (error == null) {
                        listener.onReadLessonSuccessfull(lessonId, lessonTitle, isRead);
                    } else {
                        listener.onReadLessonFailed(lessonId, lessonTitle, isRead, error);
                    }
                }
            }
        }.execute();
    }
}
