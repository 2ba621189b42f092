package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.cyvivik.feedget.learning.R;

/**
 * Card of one answer; its drawable state tells whether the answer is shown as right or wrong
 * (children with duplicateParentState show it), and the selected state marks the chosen answer.
 * An answer layout nested in it follows its state.
 */
public class AnswerLayout extends CardView {

    private static final int[] STATE_ANSWER_RIGHT = {R.attr.state_answer_is_right};
    private static final int[] STATE_ANSWER_WRONG = {R.attr.state_answer_is_wrong};

    protected boolean mIsRight = false;
    protected boolean mIsWrong = false;

    public AnswerLayout(Context context) {
        super(context);
    }

    public AnswerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (mIsRight) {
            return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), STATE_ANSWER_RIGHT);
        } else if (mIsWrong) {
            return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), STATE_ANSWER_WRONG);
        }
        return super.onCreateDrawableState(extraSpace);
    }

    public void setAnswerState(boolean isRight, boolean isWrong) {
        if (mIsRight != isRight || mIsWrong != isWrong) {
            mIsRight = isRight;
            mIsWrong = isWrong;
            refreshDrawableState();
        }
        // an answer layout inside this one (card around the answer) shows the same state
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AnswerLayout) {
                ((AnswerLayout) getChildAt(i)).setAnswerState(isRight, isWrong);
            }
        }
    }
}
