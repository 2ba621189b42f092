package com.cyvivik.feedget.rating.ui;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvivik.feedget.rating.R;

/**
 * The comment rating dialog fragment. Implementation of a rating dialog containing a rating bar
 * and three buttons: never, not now and rate.
 * It should be created by using {@link #newInstance(String)} or shown with one of the showDialog helpers.
 * <p/>
 * If the rating is below the minimum rate, the rate button triggers {@link #onCommentClick(android.view.View)}
 * instead of {@link #onRateClick(android.view.View)}.
 * <p/>
 * It also can handle it's configuration when the device is rotated.
 * <p>
 * In order to receive callback for the comment, the listener must be add using {@link #setOnCommentClickListener(android.view.View.OnClickListener)}.
 * </p>
 *
 * @see RatingDialogFragment
 */
public class CommentRatingDialogFragment extends RatingDialogFragment {

    /**
     * Unique tag to make a difference between others DialogFragment
     */
    public static final String TAG = CommentRatingDialogFragment.class.getSimpleName();

    /**
     * Key to retrieve, from the arguments, the name of the application.
     */
    public static final String EXTRA_APP_NAME = "com.cyvivik.feedget.rating.EXTRA_APP_NAME";
    /**
     * Called instead of the rate listener when the rating is below min_rate_to_rate.
     */
    protected View.OnClickListener mCommentBtListener;
    protected TextView mMessage;
    protected RatingBar mRatingBar;
    /**
     * Null when the fragment has no arguments, because init then sets nothing.
     */
    private String mAppName;

    /**
     * A null or empty name falls back to R.string.app_name in init.
     */
    public static CommentRatingDialogFragment newInstance(String appName) {

        CommentRatingDialogFragment fragment = new CommentRatingDialogFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_APP_NAME, appName);

        fragment.setArguments(args);

        return fragment;
    }

    public static CommentRatingDialogFragment newInstance() {

        return newInstance("");
    }

    /**
     * Helper to show the dialog
     *
     * @param source the fragment calling this method
     * @param appName the name of the application in the dialog
     */
    public static CommentRatingDialogFragment showDialog(Fragment source, String appName) {

        // Returns null when the source fragment is null, detached or has no activity.
        CommentRatingDialogFragment dialogFragment = null;
        if (source != null && !source.isDetached()) {

            FragmentActivity activity = source.getActivity();
            if (activity != null)
                dialogFragment = showDialog(activity, appName);
        }

        return dialogFragment;
    }

    /**
     * Helper to show the dialog
     *
     * @param source the fragment calling this method
     */
    public static CommentRatingDialogFragment showDialog(Fragment source) {

        // A null name makes init use R.string.app_name.
        return showDialog(source, null);
    }


    /**
     * Helper to show the dialog.
     *
     * @param source the calling activity
     */
    public static CommentRatingDialogFragment showDialog(FragmentActivity source) {

        return showDialog(source, null);
    }

    /**
     * Helper to show the dialog.
     * If the dialog doesn't already exist, the new instance is created otherwise the existing one is retrieved.
     * Then it is shown using the FragmentManager retrieved from the source activity.
     *
     * @param source the calling activity
     * @param appName the name of the application in the dialog
     * @return The CommentRatingDialogFragment displayed if it could be shown, null otherwise.
     */
    public static CommentRatingDialogFragment showDialog(FragmentActivity source, String appName) {

        if (source == null)
            return null;

        FragmentManager fm = source.getSupportFragmentManager();

        // A fragment already registered under TAG is reused, so repeated calls do not stack
        // dialogs.
        CommentRatingDialogFragment dialogFragment = (CommentRatingDialogFragment) fm.findFragmentByTag(TAG);
        if (dialogFragment == null) {

            dialogFragment = CommentRatingDialogFragment.newInstance(appName);
            // Only new instances are made non-cancelable: back press and outside touches are
            // ignored. A reused instance keeps its own setting.
            dialogFragment.setCancelable(false);

        }

        // Returns null and shows nothing when the activity is finishing or the dialog is already
        // added. A second call while it is showing therefore returns null, not the existing
        // dialog.
        if (!source.isFinishing() && !dialogFragment.isAdded() && !dialogFragment.isDetached())
            dialogFragment.show(fm, TAG);
        else
            dialogFragment = null;
        return dialogFragment;
    }

    /**
     * Helper to get the dialog if it has been created already
     *
     * @param source the calling activity
     * @return The CommentRatingDialogFragment if it is already added, null otherwise.
     */
    public static CommentRatingDialogFragment getDialog(FragmentActivity source) {
        // The source must be non-null. Returns null when nothing is registered under TAG.
        FragmentManager fm = source.getSupportFragmentManager();
        return (CommentRatingDialogFragment) fm.findFragmentByTag(TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);

        // the activity window is not resized when the soft keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        Bundle args = getArguments();

        // mAppName must be set here, before bindView formats it into the message.
        init(args);
    }

    protected void init(Bundle args) {
        if (args != null) {
            String appName = getArguments().getString(EXTRA_APP_NAME);

            // Determines the text to use when referring to the app.
            if (!TextUtils.isEmpty(appName)) {
                // Uses the appName that was passed in the arguments.
                mAppName = appName;
            } else {
                // Otherwise uses the app's name from the resources.
                mAppName = getResources().getString(R.string.app_name);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_rating_comment, container, false);

        // The value comes from the parent's onCreate. newInstance here never sets
        // EXTRA_CANCEL_DISABLED, so it is false unless saved state says otherwise.
        getDialog().setCanceledOnTouchOutside(mAllowCancelOnTouchOutside);

        bindView(v);

        return v;
    }

    /**
     * The layout must contain the message, the rating bar and all three buttons; a missing one
     * throws.
     */
    protected void bindView(View v) {
        if (v != null) {
            final View viewTitle = v.findViewById(R.id.dialog_title_layout);
            if (viewTitle != null) {
                viewTitle.getBackground().setColorFilter(getResources().getColor(R.color.bkg_dialog_title), PorterDuff.Mode.SRC_ATOP);
            }

            mMessage = (TextView) v.findViewById(R.id.dialog_message_tv);

            mMessage.setText(getResources().getString(R.string.dialog_rate_comment_message,
                    mAppName));


            mRatingBar = (RatingBar) v.findViewById(R.id.dialog_rating_bar);

            // These are inherited fields, so the parent's onNeverClick and onNotNowClick listeners
            // apply unchanged.
            mNeverBt = v.findViewById(R.id.dialog_btn_negative);
            mNeverBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNeverClick(v);
                }
            });

            mNotNowBt = v.findViewById(R.id.dialog_btn_neutral);
            mNotNowBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNotNowClick(v);
                }
            });

            mRateBt = v.findViewById(R.id.dialog_btn_positive);
            mRateBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The float rating is compared with an integer resource. With a minimum of 4,
                    // 3.5 stars goes to onCommentClick and 4.0 goes to onRateClick.
                    if (mRatingBar.getRating() >= getResources().getInteger(R.integer.min_rate_to_rate))
                        onRateClick(v);
                    else
                        onCommentClick(v);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the retained dialog open across rotation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    public void onCommentClick(View v) {
        if (mCommentBtListener != null) {
            mCommentBtListener.onClick(v);
        }
    }

    public void setOnCommentClickListener(View.OnClickListener onCommentClickListener) {
        mCommentBtListener = onCommentClickListener;
    }
}
