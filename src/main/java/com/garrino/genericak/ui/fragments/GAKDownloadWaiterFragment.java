/*
 * Shows the progress of the all-media download run by its superclass and reacts to its start,
 * progress, completion and failure callbacks. Progress goes into the inherited mProgress field and
 * is mirrored on a progress bar and a percentage label bound in onViewCreated, so callbacks must
 * not arrive before the view exists. On failure a dialog is shown with this fragment as listener:
 * cancel finishes the activity, retry calls loadMedia again.
 */
package com.garrino.genericak.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.downloader.MediaAllMediaDownloaderFragment;
import com.cyvivik.feedget.learning.ui.MediaDownloadFailedDialogFragment;

public class GAKDownloadWaiterFragment extends MediaAllMediaDownloaderFragment implements MediaDownloadFailedDialogFragment.MediaDownloadFailedDialogFragmentListener {
    public static final boolean DEBUG_MODE = false;

    public static final String TAG = GAKDownloadWaiterFragment.class.getName();

    private MediaDownloadFailedDialogFragment mDialogFailDownloadFragment;

    private ProgressBar mProgressBar;
    private TextView mProgressText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_waiter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        mProgressText = (TextView) view.findViewById(R.id.progress_tv);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_download);
    }

    /**
     * Overridden with an empty body, so no listener is attached to the activity here; completion
     * reaches the activity through OnDownloadWaiterListener instead.
     */
    @Override
    protected void attachListener(Activity activity) {
    }

    /**
     * Implemented by a hosting activity that wants to know when the whole media download has
     * completed.
     */
    public interface OnDownloadWaiterListener {
        void onUserFinishDownload();
    }

    @Override
    public void onAllMediaDownloadStarted() {
        mProgress = 0f;
        // Indeterminate until the first progress value arrives, since no percentage is known yet.
        mProgressBar.setIndeterminate(true);
        mProgressText.setText(R.string.download_start);
    }

    @Override
    public void onAllMediaDownloadProgressed(float progress) {
        mProgress = progress;
        mProgressBar.setIndeterminate(false);
        // Progress is a float percentage truncated for both bar and label, so 42.7 shows as 42 on
        // the bar and "42%" in the text.
        mProgressBar.setProgress((int) mProgress);
        mProgressText.setText((int) mProgress + "%");
    }

    @Override
    public void onAllMediaDownloadCompleted() {
        // The activity is told first; if it does not implement the interface, the private no-op
        // handler runs instead, and the bar and label are updated afterwards.
        if (getActivity() instanceof OnDownloadWaiterListener) {
            ((OnDownloadWaiterListener) getActivity()).onUserFinishDownload();
        } else {
            onUserFinishDownload();
        }

        mProgress = 100f;
        mProgressBar.setProgress((int) mProgress);
        mProgressText.setText(R.string.download_finished);
    }

    @Override
    public void onAllMediaDownloadFailed() {
        // -1 marks the failed state in mProgress while the bar itself is reset to empty.
        mProgress = -1f;
        mProgressBar.setProgress(0);
        mProgressText.setText(R.string.download_failed);

        mDialogFailDownloadFragment = MediaDownloadFailedDialogFragment.showDialog(this);

        // showDialog may return null, so the listener is set only when a dialog came back.
        if (mDialogFailDownloadFragment != null) mDialogFailDownloadFragment.setListener(this);
    }

    private void onUserFinishDownload() {
    }

    @Override
    public void onMediaDownloadFailAndCancel(MediaDownloadFailedDialogFragment sender) {
        getActivity().finish();
    }

    @Override
    public void onMediaDownloadFailAndRetry(MediaDownloadFailedDialogFragment sender) {
        // Retry starts the whole download again with the current activity.
        loadMedia(getActivity());
    }
}
