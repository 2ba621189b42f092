/*
 * A compound view that inflates an image beside a TextInputLayout and configures both from the
 * InputWithImage styleable attributes: hint, single line, input type, IME options, image and image
 * tint. Its text can be loaded from preferences through getFromPref and transformFromPref. Once
 * initFromPrefAndWatcher attaches a watcher, each edit is written back through transformToPref and
 * putToPref and reported to the data change listener. Subclasses override these hooks to change
 * the stored type and where it is stored. The visible text survives a configuration change through
 * its own SavedState, while the children's own state saving is suppressed.
 */
package com.garrino.englishtests.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrino.englishtests.R;
import com.garrino.genericak.utils.PreferencesUtils;

/**
 * TTT is the stored value type. The base code casts between it and String without checks, so a
 * subclass that uses another type must override getFromPref and both transform methods.
 */
public class InputWithImage<TTT> extends LinearLayout {
    private TextInputLayout inputLayout;
    private ImageView imageView;
    /**
     * When true, this layout takes every touch event, so its children, the edit text included,
     * receive none.
     */
    private boolean mIntercept = false;
    private OnDataChangeListener dataChangeListener;
    /**
     * Set once the text watcher is added; after that, setText leaves reporting to the watcher so
     * the listener is not called twice.
     */
    private boolean watcherAttached = false;

    public interface OnDataChangeListener {
        void dataChanged(String data);
    }

    public InputWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initContent must run before initParams, because the attribute setters use the inflated
        // edit text and image view.
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.InputWithImage);
        initContent(context);
        initParams(attributes);
        attributes.recycle();
        // Merges the children's drawable states, such as the edit text's focus, into this layout's
        // state; refreshDrawableState then passes that state on to the image.
        setAddStatesFromChildren(true);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        Drawable drawable = imageView.getDrawable();
        // Only stateful drawables, such as the tinted wrapper or a selector, react to the new
        // state.
        if (drawable != null && drawable.isStateful()) {
            drawable.setState(getDrawableState());
        }
    }

    private void initContent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.input_with_image, this);
        imageView = (ImageView) findViewById(R.id.image);
        inputLayout = (TextInputLayout) findViewById(R.id.inputLayout);
        manageTouchAndClick();
    }

    protected void manageTouchAndClick() {
        inputLayout.getEditText().setSelectAllOnFocus(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the layout moves focus to the edit text and asks the input method to
                // show the soft keyboard for it.
                getEditText().requestFocus();
                getEditText().performClick();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(getEditText(), 0);
            }
        });
    }

    private void initParams(TypedArray attributes) {
        initEditTextParams(attributes);
        initImage(attributes);
        initImageTint(attributes);
    }

    private void initEditTextParams(TypedArray attributes) {
        initHint(attributes);
        initSingleLine(attributes);
        initInputType(attributes);
        initImeOptions(attributes);
    }

    private void initSingleLine(TypedArray attributes) {
        // The indexes 0 to 5 used by these readers are positions in the InputWithImage styleable
        // array.
        boolean singleLine = attributes.getBoolean(2, false);
        getEditText().setSingleLine(singleLine);
    }

    private void initHint(TypedArray attributes) {
        String hintValue = attributes.getString(1);
        if (!TextUtils.isEmpty(hintValue)) {
            inputLayout.setHint(hintValue);
            inputLayout.requestLayout();
        }
    }

    private void initInputType(TypedArray attributes) {
        int inputType = attributes.getInt(3, 0);
        // A value of 0 means the attribute was not set, so the edit text keeps the input type from
        // its layout.
        if (inputType != 0) {
            getEditText().setInputType(inputType);
        }
    }

    private void initImeOptions(TypedArray attributes) {
        int imeOptions = attributes.getInt(4, 0);
        if (imeOptions != 0) {
            getEditText().setImeOptions(imeOptions);
        }
    }

    private void initImage(TypedArray attributes) {
        Drawable image = attributes.getDrawable(0);
        setImage(image);
    }

    public void setImage(Drawable image) {
        // A null image leaves the drawable from the inflated layout in place.
        if (image != null) {
            imageView.setImageDrawable(image);
        }
    }

    private void initImageTint(TypedArray attributes) {
        ColorStateList tint = attributes.getColorStateList(5);
        setImageTint(tint);
    }

    public void setImageTint(ColorStateList tint) {
        if (tint != null) {
            // An image must already be set before tinting. mutate keeps the tint from reaching
            // other users of the same drawable, and giving the wrapper the current state makes the
            // matching tint color show at once.
            Drawable wrappedDrawable = DrawableCompat.wrap(imageView.getDrawable().mutate());
            DrawableCompat.setTintList(wrappedDrawable, tint);
            wrappedDrawable.setState(getDrawableState());
            imageView.setImageDrawable(wrappedDrawable);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only the visible text is saved, next to the superclass state.
        return new SavedState(superState, getVisibleValue());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having been produced by onSaveInstanceState above.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Restoring goes through setText, so when a watcher is attached the restored text is also
        // written back to preferences.
        if (needRestore()) {
            setText(savedState.getVisibleText());
        }
    }

    protected boolean needRestore() {
        return true;
    }

    // Children state is kept in SavedState, so only this view's own state is dispatched
    @Override
    protected void dispatchSaveInstanceState(SparseArray container) {
        // The children's own state is not saved, so the edit text does not restore text that would
        // compete with the restore above.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray container) {
        super.dispatchThawSelfOnly(container);
    }

    protected String transformFromPref(TTT preferenceValue) {
        // The value is never null here, because refreshEditTextFromPref checks it first.
        return preferenceValue.toString();
    }

    protected TTT transformToPref(String visibleValue) {
        return (TTT) visibleValue;
    }

    public void initFromPref(final String key) {
        refreshEditTextFromPref(key);
    }

    private void refreshEditTextFromPref(String key) {
        TTT tempValue = getFromPref(key);
        if (tempValue != null) {
            final String visibleValue = transformFromPref(tempValue);
            // An empty converted value leaves the current text untouched instead of clearing it.
            if (!TextUtils.isEmpty(visibleValue)) {
                setText(visibleValue);
            }
        }
    }

    public void initFromPrefAndWatcher(final String key) {
        // The value is loaded before the watcher is added, so the initial load is not saved back.
        // If a listener is set, setText reports the value directly because watcherAttached is
        // still false.
        initFromPref(key);
        watcherAttached = true;
        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change, each keystroke and each programmatic setText included,
                // so the preference always matches the text.
                putToPref(key, editable.toString());
                if (dataChangeListener != null) {
                    dataChangeListener.dataChanged(editable.toString());
                }
            }
        });
    }

    protected TTT getFromPref(String key) {
        return (TTT) PreferencesUtils.getContestConfigField(getContext(), key);
    }

    protected void putToPref(String key, String visibleValue) {
        PreferencesUtils.setContestConfigField(getContext(), key, transformToPref(visibleValue));
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(getVisibleValue());
    }

    public TTT getSaveValue() {
        return transformToPref(getVisibleValue());
    }

    public EditText getEditText() {
        return inputLayout.getEditText();
    }

    public void setUpTouchEvent(boolean useTouch) {
        mIntercept = useTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // super still runs when mIntercept is false, so normal interception rules apply in that
        // case.
        return mIntercept || super.onInterceptTouchEvent(event);
    }

    private String getVisibleValue() {
        return getEditText().getText().toString();
    }

    public void setText(String visibleValue) {
        getEditText().setText(visibleValue);
        // Once the watcher is attached, it reports the change itself.
        if (dataChangeListener != null && !watcherAttached) {
            dataChangeListener.dataChanged(visibleValue);
        }
    }

    protected static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private final String visibleText;

        private SavedState(Parcelable superState, String visibleText) {
            super(superState);
            this.visibleText = visibleText;
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes: superclass state first, then the text.
            visibleText = in.readString();
        }

        public String getVisibleText() {
            return visibleText;
        }

        @Override
        public void writeToParcel(Parcel destination, int flags) {
            super.writeToParcel(destination, flags);
            destination.writeString(visibleText);
        }
    }

    public void setDataChangeListener(OnDataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }
}
