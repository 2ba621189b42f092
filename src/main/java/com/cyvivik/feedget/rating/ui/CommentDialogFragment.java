package com.cyvivik.feedget.rating.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.R;
import com.cyvivik.feedget.rating.services.CommentService;

import java.lang.ref.WeakReference;

/**
 * The comment dialog fragment. Implementation of a dialog containing two buttons:
 * one for validation the other for closing the dialog.
 * It should be created by using {@link #newInstance(android.os.Bundle)}.
 * <p/>
 * It also can handle it's configuration when the device is rotated.
 * <p>
 * In order to receive callback for the buttons, the listener must be add using {@link #setListener(CommentDialogFragmentListener)}.
 * </p>
 *
 * @see DialogFragment
 * @see CommentDialogFragmentListener
 */
public class CommentDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Used by callers as the fragment tag when showing this dialog; callbacks echo the tag back to
     * the listener.
     */
    public static final String TAG = CommentDialogFragment.class.getSimpleName();

    /**
     * Key to retrieve, from the arguments bundle, if the dialog should be canceled when touching outside of it.
     */
    public static final String EXTRA_CANCEL_DISABLED = "com.cyvivik.feedget.rating.EXTRA_CANCEL_DISABLED";

    /**
     * Identifier of the API the comment service runs: sending a comment.
     */
    private static final int FEEDGET_APP_ID = CommentService.API_SEND_COMMENT;

    /**
     * Held weakly so this retained fragment does not keep the listener's owner alive; the caller
     * must keep its own strong reference or callbacks stop without notice.
     */
    private WeakReference<CommentDialogFragmentListener> mListener;

    protected boolean mAllowCancelOnTouchOutside = false;

    private Button mClose;
    private Button mValid;
    private EditText mComment;
    private EditText mMail;
    private ProgressBar mLoader;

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
     * @return a new instance of CommentDialogFragment
     */
    public static CommentDialogFragment newInstance(Bundle args) {
        CommentDialogFragment fragment = new CommentDialogFragment();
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

        // The same instance, with its listener and flags, is kept across configuration changes;
        // only the views are rebuilt.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {

            // Defaults to false when the key is absent. The same key also decides in onCancel
            // whether cancelling counts as a Close press.
            mAllowCancelOnTouchOutside = args.getBoolean(EXTRA_CANCEL_DISABLED);

        }

        // Saved state, when present, overrides the value taken from the arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_CANCEL_DISABLED)) {

            mAllowCancelOnTouchOutside = savedInstanceState.getBoolean(EXTRA_CANCEL_DISABLED);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dialog_comment, container, false);

        if (v != null) {

            // set if can be canceled outside of the dialog
            getDialog().setCanceledOnTouchOutside(mAllowCancelOnTouchOutside);

            // SRC_ATOP recolours the title background while keeping its shape and transparency.
            final View viewTitle = v.findViewById(R.id.dialog_title_layout);
            if (viewTitle != null)
                viewTitle.getBackground().setColorFilter(getResources().getColor(R.color.bkg_dialog_title), PorterDuff.Mode.SRC_ATOP);

            mClose = (Button) v.findViewById(R.id.dialog_btn_neutral);
            mValid = (Button) v.findViewById(R.id.dialog_btn_positive);
            mComment = (EditText) v.findViewById(R.id.dialog_message_et);
            mMail = (EditText) v.findViewById(R.id.dialog_mail_et);
            mLoader = (ProgressBar) v.findViewById(R.id.dialog_loader);

            if (mValid != null)
                mValid.setOnClickListener(this);

            if (mClose != null)
                mClose.setOnClickListener(this);

        }

        return v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Uses the arguments directly, so the fragment must have been created with a non-null
        // bundle. Back press or an outside touch counts as Close unless the flag is set.
        boolean cancelDisabled = getArguments().getBoolean(EXTRA_CANCEL_DISABLED);
        if (!cancelDisabled)
            onNeutralClick();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is torn down during rotation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    // ~ START COMMENT SERVICE

    private boolean sendComment() {

        boolean success = false;
        // Returns false without starting the service once the fragment has no activity.
        if (getActivity() != null && !isDetached()) {

            Intent sendCommentIntent = new Intent(getActivity(), CommentService.class);

            sendCommentIntent.putExtra("com.cyvivik.esg.bachelor.EXTRA_ID_API", FEEDGET_APP_ID);
            // Comment and mail are sent as empty strings, never null, when a field is blank or
            // missing.
            sendCommentIntent.putExtra("com.cyvivik.feedget.rating.EXTRA_COMMENTS", getStringFromEt(mComment));
            sendCommentIntent.putExtra("com.cyvivik.feedget.rating.EXTRA_MAIL", getStringFromEt(mMail));

            getActivity().startService(sendCommentIntent);

            success = true;
        }

        return success;
    }

    // ~ END COMMENT SERVICE

    // ~ START CLICK MANAGEMENT

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_btn_neutral) {
            onNeutralClick();
        } else if (id == R.id.dialog_btn_positive) {
            onPositiveClick();
        }

    }

    /**
     * The CLOSE button is responsible for callback the listener (if set),
     * saving the user action and dismissing the dialog
     *
     * @see {@link #dismiss()}
     */
    private void onNeutralClick() {

        // The listener and the saved user action are skipped when detached, but dismiss() always
        // runs.
        if (getActivity() != null && !isDetached()) {

            if (mListener != null && mListener.get() != null) {
                mListener.get().onCloseClick(getTag());
            }

            // The action value is passed through unchanged.
            KTRating.saveUserAction(getActivity(), KTRating.LAST_ACTION_NOT_NOW);
        }

        dismiss();
    }

    /**
     * The SEND button is responsible for sending the comment if it is valid
     * and for callback the listener (if set). It does not dismiss the dialog.
     */
    private void onPositiveClick() {

        // The listener is told on every Send press, whether or not validation passed. The dialog
        // stays open, so the listener decides when to close it.
        if (getActivity() != null && !isDetached()) {

            if (checkComment()) {
                sendComment();
            }


            if (mListener != null && mListener.get() != null) {
                mListener.get().onValidClick(getTag());
            }
        }
    }

    // ~ END CLICK MANAGEMENT

    private boolean checkComment() {

        // The comment is required. A non-empty comment shorter than min_character_to_rate is
        // flagged on the field; with a minimum of 10, "Great app" (9 chars) fails. An empty
        // comment fails with no error shown. The mail is optional and is only checked when
        // non-empty. Both checks run, so both fields can show errors at once.
        boolean isValid = true;

        String comment = getStringFromEt(mComment);
        String mail = getStringFromEt(mMail);


        if (!TextUtils.isEmpty(comment)) {

            int min = getResources().getInteger(R.integer.min_character_to_rate);
            if (comment.length() < min) {
                isValid = false;
                mComment.setError(getString(R.string.dialog_comment_message_error_min, min));
            }

        } else {
            isValid = false;
        }

        if (!TextUtils.isEmpty(mail)) {

            if (!checkEmail(mail)) {
                isValid = false;
                mMail.setError(getString(R.string.dialog_comment_mail_error));
            }
        }

        return isValid;
    }

    /**
     * Small util which return the String contained in the EditText if possible,
     * otherwise it returns an empty string.
     *
     * @param edit Edittext to be read.
     * @return String contained in the EditText if possible, otherwise it returns an empty string.
     */
    private String getStringFromEt(EditText edit) {
        // Returns "" rather than null for a missing view or empty text, so callers need no null
        // checks.
        String ret = "";
        if (edit != null) {
            Editable edt = edit.getText();
            if (!TextUtils.isEmpty(edt))
                ret = edt.toString();
        }

        return ret;
    }

    private void setStringFromEt(EditText edit, String text) {
        // Leaves the field untouched when the text is null or empty.
        if (edit != null && !TextUtils.isEmpty(text))
            edit.setText(text);
    }

    private boolean checkEmail(final String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public void showLoading() {
        // No-op when the layout has no loader or the view has not been created yet.
        if (mLoader != null)
            mLoader.setVisibility(View.VISIBLE);
    }

    /**
     * The tag lets one listener tell several dialogs apart.
     */
    public interface CommentDialogFragmentListener {
        void onCloseClick(String tag);

        void onValidClick(String tag);
    }
}
