/*
 * Text view for one puzzle part whose appearance depends only on custom drawable states for right,
 * wrong or inactive. setPuzzlePartState stores the three flags and refreshes the drawable state.
 * onCreateDrawableState then adds at most one custom state, so resource drawables can select the
 * look. Unlike SubQuestionEditText, no color filter is applied.
 */
package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;

public class SubQuestionPuzzleTextView extends TextView {
	
	/**************************************************************************
	 *
	 * CUSTOM Drawable State
	 *
	 *************************************************************************/
	
	private static final int[] STATE_ANSWER_RIGHT = {R.attr.state_answer_is_right};
	private static final int[] STATE_ANSWER_WRONG = {R.attr.state_answer_is_wrong};
    /**
     * Merged into the drawable state when mIsInactive is set.
     */
    private static final int[] STATE_PART_ACTIVE = {R.attr.state_part_is_inactive};

    /**
	 * Set respectively if answer is right or wrong, and if the part is inactive
	 */
	private boolean mIsRight = false;
	private boolean mIsWrong = false;
    private boolean mIsInactive = false;

	
	/**************************************************************************
	 * 
	 * LIFECYCLE
	 * 
	 *************************************************************************/
	
	public SubQuestionPuzzleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubQuestionPuzzleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SubQuestionPuzzleTextView(Context context) {
        this(context, null);
    }

    /**
     * Left empty because appearance comes from the drawable states alone.
     */
    public void init() {
    }
    
    /**************************************************************************
     * 
     * STATE
     * 
     *************************************************************************/
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
    	final int[] drawableState;
	    // Precedence is right, then wrong, then inactive, so with right and inactive both set only
	    // the right state is merged. Each custom state needs one extra slot for
	    // mergeDrawableStates.
	    if (mIsRight) {
	    	drawableState = super.onCreateDrawableState(extraSpace + 1);
	        mergeDrawableStates(drawableState, STATE_ANSWER_RIGHT);
	    }  else if (mIsWrong) {
	    	drawableState = super.onCreateDrawableState(extraSpace + 1);
	        mergeDrawableStates(drawableState, STATE_ANSWER_WRONG);
	    } else if(mIsInactive) {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_PART_ACTIVE);
        } else {
	    	drawableState = super.onCreateDrawableState(extraSpace);
	    }
	    return drawableState;
    }
    
    public void setPuzzlePartState(boolean isRight, boolean isWrong, boolean isInactive) {
    	// Returns early when no flag changes, so repeated calls with the same values do nothing.
    	if (mIsRight != isRight || mIsWrong != isWrong || mIsInactive != isInactive) {
	    	mIsRight = isRight;
	    	mIsWrong = isWrong;
            mIsInactive = isInactive;
	    	// Rebuilds the state through onCreateDrawableState so state-based drawables update.
	    	refreshDrawableState();
    	}
    }

}
