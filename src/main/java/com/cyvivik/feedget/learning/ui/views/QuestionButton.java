/*
 * Button that adds a custom "answer is right" or "answer is wrong" drawable state, so state-aware
 * drawables and colours can restyle it once an answer is checked. setAnswerState stores the two
 * flags and refreshes the state only when they change, and onCreateDrawableState then merges in
 * the matching state.
 */
package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.cyvivik.feedget.learning.R;

/**
 * Button of a question (validate, next) whose drawable state tells a right or a wrong answer.
 */
public class QuestionButton extends Button {

    private static final int[] STATE_ANSWER_RIGHT = {R.attr.state_answer_is_right};
    private static final int[] STATE_ANSWER_WRONG = {R.attr.state_answer_is_wrong};

    protected boolean mIsRight = false;
    protected boolean mIsWrong = false;

    public QuestionButton(Context context) {
        super(context);
    }

    public QuestionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Right takes precedence if both flags are set; one extra slot is reserved because exactly
        // one custom state is merged.
        if (mIsRight) {
            return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), STATE_ANSWER_RIGHT);
        } else if (mIsWrong) {
            return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), STATE_ANSWER_WRONG);
        }
        return super.onCreateDrawableState(extraSpace);
    }

    /**
     * Passing false, false clears both custom states, restoring the plain button look.
     */
    public void setAnswerState(boolean isRight, boolean isWrong) {
        if (mIsRight != isRight || mIsWrong != isWrong) {
            mIsRight = isRight;
            mIsWrong = isWrong;
            refreshDrawableState();
        }
    }
}
