/*
 * A button whose label follows a state kept by a StatefulButtonDelegate: setState and
 * getCurrentState go through the delegate, and onStateChanged sets the text for the state it
 * receives. hide and show switch between GONE and VISIBLE, so a hidden button takes no layout
 * space.
 */
package com.garrino.englishtests.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.garrino.englishtests.R;
import com.garrino.genericak.utils.fab.GAK_ButtonState;
import com.garrino.genericak.utils.fab.StatefulButton;
import com.garrino.genericak.utils.fab.StatefulButtonDelegate;

public class ButtonState extends AppCompatButton implements StatefulButton {
    /**
     * The delegate holds the current state, so the button itself keeps no state field.
     */
    private StatefulButtonDelegate statefulButtonDelegate = new StatefulButtonDelegate(this);

    public ButtonState(Context context) {
        this(context, null);
    }

    public ButtonState(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void setState(GAK_ButtonState state) {
        statefulButtonDelegate.setState(state);
    }

    @Override
    public GAK_ButtonState getCurrentState() {
        return statefulButtonDelegate.getCurrentState();
    }

    @Override
    public void onStateChanged(GAK_ButtonState state) {
        // A null state clears the text instead of reaching the switch, where switching on a null
        // enum would throw a NullPointerException.
        if (state != null) {
            setText(getTextId(state));
        } else {
            setText(null);
        }
    }

    private int getTextId(GAK_ButtonState state) {
        int textId;
        // Check maps to the validate label, while Next and ArrowRight both map to the same
        // next-question label.
        switch (state) {
            case Check:
                textId = R.string.quizQuestionValidate;
                break;
            case Next:
            case ArrowRight:
                textId = R.string.quizShowNextQuestion;
                break;
            default:
                textId = 0;
                break;
        }
        return textId;
    }
}
