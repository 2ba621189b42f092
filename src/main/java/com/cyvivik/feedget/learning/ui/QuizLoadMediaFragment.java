/*
 * Shows the download progress of one quiz's media and reports the outcome to the host activity.
 * Download callbacks are ignored unless their quiz id equals the inherited mQuizId. A start sets
 * mProgress to 0 and each progress event updates the bar. Completion sets 100 and calls
 * onQuizMediaLoaded. Failure shows a retry-or-cancel dialog: cancel reports onQuizMediaLoadFailed,
 * and retry calls startLoadingMedia again. The host activity must implement the contract, which
 * attachListener checks.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.downloader.MediaQuizDownloaderFragment;

public class QuizLoadMediaFragment extends MediaQuizDownloaderFragment implements
        MediaDownloadFailedDialogFragment.MediaDownloadFailedDialogFragmentListener {

    public static final String TAG = QuizLoadMediaFragment.class.getSimpleName();

    protected ProgressBar mProgressBar;
    protected TextView mProgressDesc;

    /**
     * onStart uses this reference to tell that a failure dialog is pending. After recreation,
     * onActivityCreated fetches it again by tag.
     */
    private MediaDownloadFailedDialogFragment mDialogFragment;

    public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";

    interface QuizLoadMediaFragmentContract {
        void onQuizMediaLoaded(QuizLoadMediaFragment fragment, int quizId);
        void onQuizMediaLoadFailed(QuizLoadMediaFragment fragment, int quizId);
    }

    protected QuizLoadMediaFragmentContract mContract;

    public QuizLoadMediaFragment() {
        super();
    }


    /**
     * The quiz id and the generated flag are stored in the arguments under the keys above.
     */
    public static QuizLoadMediaFragment newInstance(int quizId, boolean isGeneratedQuiz) {
        QuizLoadMediaFragment fragment = new QuizLoadMediaFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_QUIZ_ID, quizId);
        args.putBoolean(EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void attachListener(Activity activity) {

        if (!(activity instanceof QuizLoadMediaFragmentContract)) {
            // A host that does not implement the contract fails at attach time, before any
            // download callback can reach it.
            throw new ClassCastException("The container activity " + activity.getClass().getCanonicalName() + " does not implement this fragment's contract " + QuizLoadMediaFragmentContract.class.getCanonicalName());
        }

        mContract = (QuizLoadMediaFragmentContract) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        bindView(view);
        return view;
    }

    protected int getContentLayoutId() {
        return R.layout.fragment_quiz_load_media;
    }

    protected void bindView(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.quiz_media_loading_progress);
        mProgressDesc = (TextView) view.findViewById(R.id.quiz_media_loading_progress_desc);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog may still be showing from an earlier instance. This instance becomes its
        // listener so the retry or cancel choice reaches it.
        mDialogFragment = (MediaDownloadFailedDialogFragment) getFragmentManager().findFragmentByTag(MediaDownloadFailedDialogFragment.TAG);
        if (mDialogFragment != null) {
            mDialogFragment.setListener(this);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // A negative progress with no dialog means no download start has been seen, so the bar is
        // indeterminate and the text is hidden. Otherwise the stored value is shown; after a
        // failure that is 100.
        if(mProgress < 0 && mDialogFragment ==null){
            //media never started
            mProgressBar.setIndeterminate(true);
            mProgressDesc.setVisibility(View.INVISIBLE);
        }else{
            setProgress(mProgress);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that arrive after detach check mContract for null and skip the report.
        mContract = null;
    }

    @Override
    public void onQuizMediaDownloadStarted(int quizId) {

        // Events for any other quiz are ignored.
        if (quizId == mQuizId) {
            mProgress = 0;
        }
    }

    @Override
    public void onQuizMediaDownloadProgressed(int quizId, float progress) {

        if (quizId == mQuizId) {
            setProgress(progress);

            mProgress = progress;
        }
    }

    @Override
    public void onQuizMediaDownloadCompleted(int quizId) {

        if (quizId == mQuizId) {
            // Storing 100 means a later onStart redraws a full bar.
            mProgress = 100;
            setProgress(mProgress);

            if (mContract != null) mContract.onQuizMediaLoaded(this, mQuizId);
        }
    }

    @Override
    public void onQuizMediaDownloadFailed(int quizId) {

        if (quizId == mQuizId) {
            // Setting 100 keeps onStart from falling back to the indeterminate bar; the bar itself
            // is not redrawn here.
            mProgress = 100;

            //we still are with this quiz => show media download failed dialog
            mDialogFragment = MediaDownloadFailedDialogFragment.showDialog(this);
            // showDialog can return null, in which case no listener is set.
            if (mDialogFragment != null)
                mDialogFragment.setListener(this);
        }
    }

    @Override
    public void onMediaDownloadFailAndCancel(MediaDownloadFailedDialogFragment sender) {
        // Clearing the reference means onStart no longer treats a dialog as pending.
        mDialogFragment = null;
        if (mContract != null) mContract.onQuizMediaLoadFailed(this, mQuizId);
    }

    @Override
    public void onMediaDownloadFailAndRetry(MediaDownloadFailedDialogFragment sender) {
        mDialogFragment = null;
        // A retry starts the download again, and its start callback resets mProgress to 0.
        startLoadingMedia(getActivity());
    }

    private void setProgress(float progress) {

        // Updates are skipped while the fragment has no activity or is detached.
        if (getActivity() != null && !isDetached()) {
            mProgressBar.setIndeterminate(false);
            // The cast truncates the value, so a progress of 42.9 shows as 42.
            mProgressBar.setProgress((int) progress);
            // The string resource formats the integer value, and a percent sign is appended after
            // it.
            mProgressDesc.setText(getString(R.string.quiz_media_loading_progress_desc, (int) progress) + "%");
            mProgressDesc.setVisibility(View.VISIBLE);
        }
    }
}
