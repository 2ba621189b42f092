package com.cyvivik.feedget.learning.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.cyvivik.feedget.learning.R;

import java.lang.ref.WeakReference;

/**
 * Simple dialog fragment that is shown when a media download was not successful. <br/>
 * The result of this dialog is sent to a {@link MediaDownloadFailedDialogFragmentListener} set through
 * {@link #setListener(MediaDownloadFailedDialogFragmentListener)}, which is held weakly.
 */
public class MediaDownloadFailedDialogFragment extends SimpleDialogFragment {
    protected static final boolean DEBUG_MODE = false;

    /**
     * Dialog default tag name
     */
    public static final String TAG = MediaDownloadFailedDialogFragment.class.getSimpleName();

    protected int mTitleId = R.string.media_download_failed_dialog_title;
    protected int mMessageId = R.string.media_download_failed_dialog_message;

    /**
     * Create dialog and show it by committing a allowing state loss fragment to source manager
     *
     * @param source
     * @return dialog
     */
    public static MediaDownloadFailedDialogFragment showDialog(Fragment source) {
        // Uses the default title and message.
        return showDialog(source, R.string.media_download_failed_dialog_title,
                R.string.media_download_failed_dialog_message);
    }


    /**
     * Create dialog and show it by committing a allowing state loss fragment to source manager
     *
     * @param source
     * @return dialog
     */
    public static MediaDownloadFailedDialogFragment showDialog(Fragment source, int titleRes, int messageRes) {
        MediaDownloadFailedDialogFragment dialog = null;
        // Returns null, and shows nothing, when the fragment is detached or its activity is gone
        // or finishing.
        if (source != null && !source.isDetached()) {
            FragmentActivity activity = source.getActivity();
            if (activity != null && !activity.isFinishing()) {
                dialog = showDialog(activity, titleRes, messageRes);
            }
        }
        return dialog;
    }

    /**
     * Create dialog and show it by committing a allowing state loss fragment to source manager
     *
     * @param source
     * @return dialog
     */
    public static MediaDownloadFailedDialogFragment showDialog(FragmentActivity source) {
        return showDialog(source, R.string.media_download_failed_dialog_title,
                R.string.media_download_failed_dialog_message);
    }


    /**
     * Create dialog with custom message and show it by committing a allowing state loss fragment to source manager
     *
     * @param source     source activity where the dialog wil be opened
     * @param titleRes
     * @param messageRes custom text resource identifier to display
     * @return dialog
     */
    public static MediaDownloadFailedDialogFragment showDialog(FragmentActivity source, int titleRes, int messageRes) {
        if (source == null) {
            return null;
        }
        FragmentManager manager = source.getSupportFragmentManager();
        // An instance already registered under TAG is reused, so at most one of these dialogs is
        // shown at a time.
        MediaDownloadFailedDialogFragment frag = (MediaDownloadFailedDialogFragment) manager.findFragmentByTag(TAG);
        if (frag == null) {
            frag = newInstance();
        }
        // An instance that is already added returns null, so callers must handle null as "not
        // shown".
        if (source.isFinishing() || frag.isAdded() || frag.isDetached()) {
            return null;
        }

        // commitAllowingStateLoss allows showing after onSaveInstanceState, at the cost of the
        // dialog being lost if the state is then restored.
        manager.beginTransaction()
                .add(frag, TAG).show(frag).commitAllowingStateLoss();
        // The commit is only scheduled, so ids set here are in place before build() reads them.
        frag.setTitleId(titleRes);
        frag.setMessageId(messageRes);
        return frag;
    }

    /**
     * Create a dialog instance
     *
     * @return new dialog fragment instance with empty arguments
     */
    public static MediaDownloadFailedDialogFragment newInstance() {
        MediaDownloadFailedDialogFragment frag = new MediaDownloadFailedDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(mTitleId);
        builder.setMessage(mMessageId);
        builder.setPositiveButton(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked();
                // dismiss does not go through onCancel, so each button notifies the listener only
                // once.
                dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
                dismiss();
            }
        });
        return builder;
    }

    /**
     * Held weakly, so the dialog does not keep the listener alive; it is not restored after
     * recreation and must be set again on the returned instance.
     */
    private WeakReference<MediaDownloadFailedDialogFragmentListener> mRefListener;

    public void setListener(MediaDownloadFailedDialogFragmentListener listener) {
        mRefListener = new WeakReference<>(listener);
    }

    public void setTitleId(int titleId) {
        mTitleId = titleId;
    }

    public void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialog != null) {
            dialog.cancel();
        }
        // Back press and outside taps are reported the same way as the cancel button.
        onCancelClicked();
    }

    private void onCancelClicked() {
        // Does nothing if no listener was set or if it has already been collected.
        if (mRefListener != null) {
            MediaDownloadFailedDialogFragmentListener listener = mRefListener.get();
            if (listener != null) {
                listener.onMediaDownloadFailAndCancel(this);
            }
        }
    }


    private void onRetryClicked() {
        if (mRefListener != null) {
            MediaDownloadFailedDialogFragmentListener listener = mRefListener.get();
            if (listener != null) {
                listener.onMediaDownloadFailAndRetry(this);
            }
        }
    }

    public interface MediaDownloadFailedDialogFragmentListener {
        /**
         * Called when user click on retry button to retry downloading media
         *
         * @param caller
         */
        void onMediaDownloadFailAndRetry(MediaDownloadFailedDialogFragment caller);

        /**
         * Called when user clicks on cancel button or cancels the dialog
         *
         * @param caller
         */
        void onMediaDownloadFailAndCancel(MediaDownloadFailedDialogFragment caller);
    }
}
