package com.garrino.englishtests.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Input whose value is picked in a dialog: a tap anywhere on the row opens it instead of the
 * keyboard, and the subclass writes the choice back with setText.
 */
public abstract class DialogInputWithImage<T> extends InputWithImage<T> {

    public DialogInputWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void manageTouchAndClick() {
        setUpTouchEvent(true);
        getEditText().setFocusable(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                buildDialog().show();
            }
        });
    }

    protected abstract Dialog buildDialog();
}
