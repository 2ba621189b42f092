/*
 * Shows a dialog with a seek bar for choosing a text size between the min_text_size and
 * max_text_size integer resources, starting from the size passed in or the default size. The seek
 * bar works in offsets from the minimum. Each move made by the user turns the offset back into a
 * size, updates the label and reports the size to the target fragment if that fragment implements
 * the contract. The showDialog helpers reuse a dialog already registered under TAG, and they
 * return null instead of showing when the dialog can't be shown.
 */
package com.cyvivik.feedget.learning.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.cyvivik.feedget.learning.R;

public class ChangingFontHeightDialogFragment extends SimpleDialogFragment implements SeekBar.OnSeekBarChangeListener {

    private static final boolean DEBUG_MODE = false;

    /**
     * Implemented by the target fragment; called on each user move of the seek bar, not only when
     * the dialog closes.
     */
    public interface ChangingFontHeightDialogContract{
        void onSelectedSize(int size);
    }

    public static final String TAG = ChangingFontHeightDialogFragment.class.getSimpleName();
    public static final String EXTRA_ITEM_SIZE = "com.cyvivik.garrino.marketingbox.EXTRA_ITEM_SIZE";
    public static final int REQUEST_SIZE = 1308281128;
    /**
     * Sizes are in the units of the integer resources; the label shows them divided by ten.
     */
    private int mMaxFontSize, mMinFontSize, mCurrentFontSize, mDefaultFontSize;
    private SeekBar mSeekBarFontSize;
    private TextView mValueFontSize;

    public static ChangingFontHeightDialogFragment showDialog(Fragment source, int size) {
        if (source == null || source.isDetached()) {
            return null;
        }

        FragmentActivity activity = source.getActivity();
        if (activity == null) {
            return null;
        }

        return showDialog(activity, size);
    }
    
    public static ChangingFontHeightDialogFragment showDialog(FragmentActivity source, int size) {
        if (source == null) {
            return null;
        }

        FragmentManager fm = source.getSupportFragmentManager();

        // A dialog found under TAG only gets its size field changed; its arguments keep the size
        // it was created with.
        ChangingFontHeightDialogFragment dialogFragment = (ChangingFontHeightDialogFragment) fm.findFragmentByTag(TAG);
        if (dialogFragment == null) {
            dialogFragment = newInstance(size);
        }else{
            dialogFragment.setSizeFont(size);
        }

        // Nothing is shown when the activity is finishing or the found dialog is already added or
        // detached.
        if (source.isFinishing() || dialogFragment.isAdded() || dialogFragment.isDetached()) {
            return null;
        }

        dialogFragment.show(fm, TAG);

        return dialogFragment;
    }

    public static ChangingFontHeightDialogFragment newInstance(int size) {
        ChangingFontHeightDialogFragment fragment = new ChangingFontHeightDialogFragment();

        Bundle b = new Bundle();
        b.putInt(EXTRA_ITEM_SIZE, size);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.dialog_changing_font);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_changing_font_height, null, false);

        mSeekBarFontSize = (SeekBar) view.findViewById(R.id.seekbar_font_size);
        mSeekBarFontSize.setOnSeekBarChangeListener(this);
        // Progress is an offset from the minimum. With a minimum of 80, a maximum of 200 and a
        // size of 120, the seek bar range is 0 to 120 and the progress is 40.
        mSeekBarFontSize.setProgress(mCurrentFontSize - mMinFontSize);
        mSeekBarFontSize.setMax(mMaxFontSize - mMinFontSize);
        mValueFontSize = (TextView) view.findViewById(R.id.value_font_size);

        updateSizeLabel();

        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_changing_font_button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return builder;
    }

    protected void setSizeFont(int size){
        mCurrentFontSize = size;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        mDefaultFontSize = getResources().getInteger(R.integer.default_text_size);
        // Arguments without a size fall back to the default size resource.
        mCurrentFontSize = b.getInt(EXTRA_ITEM_SIZE, mDefaultFontSize);

        mMaxFontSize = getResources().getInteger(R.integer.max_text_size);
        mMinFontSize = getResources().getInteger(R.integer.min_text_size);
        // A size outside the resource range, such as 250 when the maximum is 200, is replaced by
        // the default size.
        if(mCurrentFontSize > mMaxFontSize || mCurrentFontSize < mMinFontSize)
            mCurrentFontSize = mDefaultFontSize;
    }

    protected ChangingFontHeightDialogContract getListener(){
        // Callbacks reach only a target fragment that was set on this dialog and implements the
        // contract. Otherwise this returns null, and moves show only in the label.
        Fragment f = getTargetFragment();
        if (f != null && f instanceof ChangingFontHeightDialogContract) {
            return (ChangingFontHeightDialogContract) f;
        }

        return null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            // Turns the offset back into a size; for example, progress 40 with a minimum of 80
            // gives 120.
            mCurrentFontSize = mMinFontSize + progress;

            updateSizeLabel();

            ChangingFontHeightDialogContract contract = getListener();
            if (contract != null && mCurrentFontSize <= mMaxFontSize && mCurrentFontSize >= mMinFontSize) {
                contract.onSelectedSize(mCurrentFontSize);
            }
        }
    }

    private void updateSizeLabel() {
        // Divides by ten as a float, so 120 is passed to the format string as 12.0.
        mValueFontSize.setText(getResources().getString(R.string.changing_font_text, mCurrentFontSize/10f));
    }

    /**
     * Empty; only progress changes are handled.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
