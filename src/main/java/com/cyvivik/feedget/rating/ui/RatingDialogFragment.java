/*
 * Shows a rating prompt with never, not now and rate buttons and hands each press to a listener
 * the caller sets, doing nothing when that listener is unset. Arguments supply one boolean that
 * sets cancel-on-touch-outside and decides whether a cancel counts as "not now". The instance is
 * retained across configuration changes, so listeners set through the setters survive rotation
 * while the views are rebuilt in onCreateView.
 */
package com.cyvivik.feedget.rating.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.rating.R;

/**
 * The rating dialog fragment. Implementation of a dialog containing three buttons:
 * never, not now and rate.
 * It should be created by using {@link #newInstance(android.os.Bundle)}.
 * <p/>
 * It also can handle it's configuration when the device is rotated.
 * <p>
 * In order to receive callback for the buttons, the listeners must be add using
 * {@link #setOnNeverClickListener(android.view.View.OnClickListener)},
 * {@link #setOnNotNowClickListener(android.view.View.OnClickListener)} and
 * {@link #setOnRateClickListener(android.view.View.OnClickListener)}.
 * </p>
 *
 * @see DialogFragment
 */
public class RatingDialogFragment extends DialogFragment {

    public static final String TAG = RatingDialogFragment.class.getSimpleName();
    /**
     * A missing key reads as false, so by default touching outside does not cancel and a cancel is
     * forwarded as "not now".
     */
    public static final String EXTRA_CANCEL_DISABLED = "com.cyvivik.feedget.rating.EXTRA_CANCEL_DISABLED";

    /**
     * Filled in onCreateView and reassigned on each view rebuild; the subclass binds its own
     * layout into these same fields.
     */
    protected View mNeverBt;
    protected View mNotNowBt;
    protected View mRateBt;
    /**
     * Any of these may be null; the matching onXxxClick then ignores the press.
     */
    protected View.OnClickListener mNeverBtListener;
    protected View.OnClickListener mNotNowBtListener;
    protected View.OnClickListener mRateBtListener;
    protected boolean mAllowCancelOnTouchOutside = false;


    /**
     * Create a new instance from the arguments needed to build the dialog.
     *
     * @param args the arguments
     * @return a new instance of RatingDialogFragment
     */
    public static RatingDialogFragment newInstance(Bundle args) {
        RatingDialogFragment fragment = new RatingDialogFragment();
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

        // Keeping the instance means the listener fields, which are not saved in the bundle, are
        // still set after rotation.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {

            mAllowCancelOnTouchOutside = args.getBoolean(EXTRA_CANCEL_DISABLED);

        }

        // Saved state overrides the argument only when it holds the key, otherwise the argument
        // value stays.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_CANCEL_DISABLED)) {

            mAllowCancelOnTouchOutside = savedInstanceState.getBoolean(EXTRA_CANCEL_DISABLED);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dialog_rating, container, false);

        // set if can be canceled outside of the dialog
        getDialog().setCanceledOnTouchOutside(mAllowCancelOnTouchOutside);

        final View viewTitle = v.findViewById(R.id.dialog_title_layout);
        if (viewTitle != null)
            viewTitle.getBackground().setColorFilter(getResources().getColor(R.color.bkg_dialog_title), PorterDuff.Mode.SRC_ATOP);

        // The layout must contain all three button ids, since each result is used without a null
        // check.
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
                onRateClick(v);
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is torn down on rotation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Reads the arguments again rather than the field; with the flag false or absent, a back
        // press or outside touch reaches the not-now listener with a null view.
        boolean cancelDisabled = getArguments().getBoolean(EXTRA_CANCEL_DISABLED);
        if (!cancelDisabled)
            onNotNowClick(null);
    }

    /**
     * The view may be null when called from onCancel, so listeners must not rely on it.
     */
    public void onNeverClick(View v) {
        if (mNeverBtListener != null) {
            mNeverBtListener.onClick(v);
        }
    }

    public void onNotNowClick(View v) {
        if (mNotNowBtListener != null) {
            mNotNowBtListener.onClick(v);
        }
    }

    /**
     * Public so the subclass can call it from its own rate button, which picks between rating and
     * commenting by the rating bar value.
     */
    public void onRateClick(View v) {
        if (mRateBtListener != null) {
            mRateBtListener.onClick(v);
        }
    }

    /**
     * Each setter replaces the previous listener; passing null turns the button into a no-op.
     */
    public void setOnNeverClickListener(View.OnClickListener onNeverClickListener) {
        mNeverBtListener = onNeverClickListener;
    }

    public void setOnNotNowClickListener(View.OnClickListener onNotNowClickListener) {
        mNotNowBtListener = onNotNowClickListener;
    }

    public void setOnRateClickListener(View.OnClickListener onRateClickListener) {
        mRateBtListener = onRateClickListener;
    }
}
