/*
 * Reads a quiz id and a generated flag from its arguments, then asks MediaDownloadService for that
 * quiz's media. The fragment listens to quiz events through the shared mMediaDownloadReceiver.
 * Only events carrying its own quiz id are used: they set mProgress (0 at start, the reported
 * value, 100 when done, -1 on failure) and call the hosting listener.
 */
package com.cyvivik.feedget.learning.downloader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivik.feedget.learning.receivers.MediaDownloadReceiver;
import com.cyvivik.feedget.learning.task.MediaDownloadService;

/**
 * Runs one service request that downloads the media of one quiz, and forwards that quiz's media
 * events to the hosting activity.
 */
public class MediaQuizDownloaderFragment extends MediaDownloaderFragment implements MediaDownloadReceiver.QuizMediaDownloadListener {

	/**
	 * There is no factory here, so callers must put these keys in the arguments themselves.
	 */
	public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
	public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";

	/**
	 * -1 is kept when the argument is missing. The request is then sent for quiz -1, and only
	 * events for -1 are taken.
	 */
	protected int mQuizId = -1;
	protected boolean mIsGeneratedQuiz = false;

	public MediaQuizDownloaderFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The quiz must be known before super.onCreate starts the loading.
		Bundle arguments = getArguments();
		if (arguments != null) {
			mQuizId = arguments.getInt(EXTRA_QUIZ_ID, -1);
			mIsGeneratedQuiz = arguments.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void startLoadingMedia(Context context) {
		mMediaDownloadReceiver.registerQuizListener(this);
		super.startLoadingMedia(context);
	}

	@Override
	protected void loadMedia(Context context) {
		super.loadMedia(context);
		Intent intent = new Intent(context, MediaDownloadService.class);
		intent.setAction(MediaDownloadService.ACTION_LOAD_QUIZ_MEDIAS);
		// The same id and flag tell the service which quiz, and from which table, to fetch.
		intent.putExtra(MediaDownloadService.EXTRA_QUIZ_ID, mQuizId);
		intent.putExtra(MediaDownloadService.EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
		context.startService(intent);
	}

	@Override
	public void stop(Context c) {
		mMediaDownloadReceiver.unregisterQuizListener(this);
		super.stop(c);
	}

	@Override
	public void onQuizMediaDownloadStarted(int quizId) {
		// Events for any other quiz id are dropped.
		if (quizId == mQuizId) {
			mProgress = 0f;
			if (mListener != null) {
				mListener.onMediaLoadProgress(this, 0f);
			}
		}
	}

	@Override
	public void onQuizMediaDownloadProgressed(int quizId, float progress) {
		if (quizId == mQuizId) {
			mProgress = progress;
			if (mListener != null) {
				mListener.onMediaLoadProgress(this, progress);
			}
		}
	}

	@Override
	public void onQuizMediaDownloadCompleted(int quizId) {
		if (quizId == mQuizId) {
			// 100 marks completion and -1 marks failure, so a reader can tell the states apart
			// from progress.
			mProgress = 100f;
			if (mListener != null) {
				mListener.onMediaLoaded(this);
			}
		}
	}

	@Override
	public void onQuizMediaDownloadFailed(int quizId) {
		if (quizId == mQuizId) {
			mProgress = -1f;
			if (mListener != null) {
				mListener.onMediaLoadFailed(this);
			}
		}
	}
}
