package com.cyvivik.feedget.rating.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.feedget.rating.R;

import java.lang.ref.WeakReference;

/**
 * The comment result dialog fragment. Implementation of a dialog containing two buttons:
 * one for validation the other for closing the dialog.
 * It should be created by using {@link #newInstance(android.os.Bundle)}.
 * <p/>
 * It shows a success message, or an error message if an error's resource id is passed in the arguments.
 * <p/>
 * It also can handle it's configuration when the device is rotated.
 * <p>
 * In order to receive callback for the buttons, the listener must be add using {@link #setListener(CommentDialogFragmentListener)}.
 * </p>
 *
 * @see DialogFragment
 * @see CommentDialogFragmentListener
 */
public class CommentResultDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = CommentResultDialogFragment.class.getSimpleName();

    /**
     * Key to retrieve, from the arguments bundle, if the dialog should be canceled when touching outside of it.
     */
    public static final String EXTRA_CANCEL_DISABLED = "com.cyvivik.feedget.rating.EXTRA_CANCEL_DISABLED";

    /**
     * Key to retrieve, from the arguments bundle, the error's resource id, -1 in none, if a problem occured,
     * then the error's layout should be shown.
     */
    public static final String EXTRA_ERROR_RES_ID = "com.cyvivik.feedget.rating.EXTRA_ERROR_RES_ID";

    /**
     * Held weakly, so the caller must keep its own strong reference to the listener.
     */
    private WeakReference<CommentDialogFragmentListener> mListener;

    protected boolean mAllowCancelOnTouchOutside = false;
    /**
     * -1 means success. Any other value must be a string resource id, shown inside the failure
     * message.
     */
    protected int mErrorResId = -1;

    private ImageView mTitleImage;
    private TextView mTitleText;
    private TextView mMessageText;
    private Button mClose;
    private Button mValid;

    /**
     * Set a listener in order to receive callback from the dialog buttons.
     * >> caution the set is weaked to avoid leaks, so you should keep track of it.
     *
     * @param listener the listener
     * @see CommentDialogFragmentListener
     */
    public void setListener(CommentDialogFragmentListener listener) {
        mListener = new WeakReference<>(listener);
    }

    /**
     * Create a new instance from the arguments needed to build the dialog.
     *
     * @param args the arguments
     * @return a new instance of CommentResultDialogFragment
     */
    public static CommentResultDialogFragment newInstance(Bundle args) {
        CommentResultDialogFragment fragment = new CommentResultDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new Dialog(getActivity(), R.style.CustomDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {

            mAllowCancelOnTouchOutside = args.getBoolean(EXTRA_CANCEL_DISABLED);
            // Defaults to -1, the success layout, when the key is absent.
            mErrorResId = args.getInt(EXTRA_ERROR_RES_ID, -1);

        }

        if (savedInstanceState != null) {

            mAllowCancelOnTouchOutside = savedInstanceState.getBoolean(EXTRA_CANCEL_DISABLED, mAllowCancelOnTouchOutside);
            // Saved state, when present, overrides the arguments.
            mErrorResId = savedInstanceState.getInt(EXTRA_ERROR_RES_ID, mErrorResId);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dialog_comment_result, container, false);

        if (v != null) {

            // set if can be canceled outside of the dialog
            getDialog().setCanceledOnTouchOutside(mAllowCancelOnTouchOutside);

            final View viewTitle = v.findViewById(R.id.dialog_title_layout);
            if (viewTitle != null)
                viewTitle.getBackground().setColorFilter(getResources().getColor(R.color.bkg_dialog_title), PorterDuff.Mode.SRC_ATOP);

            mTitleImage = (ImageView) v.findViewById(R.id.dialog_title_iv);
            mTitleText = (TextView) v.findViewById(R.id.dialog_title_tv);
            mMessageText = (TextView) v.findViewById(R.id.dialog_message_tv);
            mClose = (Button) v.findViewById(R.id.dialog_btn_negative);
            mValid = (Button) v.findViewById(R.id.dialog_btn_positive);

            if (mValid != null)
                mValid.setOnClickListener(this);

            if (mClose != null)
                mClose.setOnClickListener(this);


            // Must run after the views are looked up, because it writes into them.
            refreshUi();

        }


        return v;
    }

    private void refreshUi() {

        if (mErrorResId == -1) {

            if (mTitleImage != null)
                mTitleImage.setImageResource(R.drawable.picto_smiley_happy);

            if (mTitleText != null)
                mTitleText.setText(R.string.dialog_comment_reuslt_success_title);

            if (mMessageText != null)
                mMessageText.setText(R.string.dialog_comment_reuslt_success_message);

        } else {

            if (mTitleImage != null)
                mTitleImage.setImageResource(R.drawable.picto_smiley_not_happy);

            if (mTitleText != null)
                mTitleText.setText(R.string.dialog_comment_reuslt_failed_title);

            if (mMessageText != null)
                mMessageText.setText(getString(R.string.dialog_comment_reuslt_failed_message, getString(mErrorResId)));
        }
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Every cancel counts as Close here; no argument disables it.
        onNegativeClick();
    }

    // ~ START CLICK MANAGEMENT

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_btn_negative) {
            onNegativeClick();
        } else if (id == R.id.dialog_btn_positive) {
            onPositiveClick();
        }

    }


    /**
     * The CLOSE button is responsible for callback the listener (if set)
     * and dismissing the dialog
     *
     * @see {@link #dismiss()}
     */
    private void onNegativeClick() {

        // The if has no braces, so only the listener call is guarded and dismiss() always runs.
        if (getActivity() != null && !isDetached())
            if (mListener != null && mListener.get() != null) {
                mListener.get().onCloseClick(getTag());
            }
        dismiss();
    }

    /**
     * The VALID button is responsible for callback the listener (if set)
     * and dismissing the dialog
     *
     * @see {@link #dismiss()}
     */
    private void onPositiveClick() {

        // The listener call is guarded as in onNegativeClick; dismiss() always runs.
        if (getActivity() != null && !isDetached())
            if (mListener != null && mListener.get() != null) {
                mListener.get().onValidClick(getTag());
            }
        dismiss();
    }

    // ~ END CLICK MANAGEMENT

    public interface CommentDialogFragmentListener {
        void onCloseClick(String tag);

        void onValidClick(String tag);
    }
}
