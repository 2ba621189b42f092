/*
 * Text field for a sub-question answer that shows right or wrong status in two ways: a color
 * filter that tints its background, and custom drawable states that resource selectors can match.
 * setSubQuestionState is the entry point. It updates both flags, retints the background and
 * refreshes the drawable state, which calls back into onCreateDrawableState.
 */
package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cyvivik.feedget.learning.R;

public class SubQuestionEditText extends EditText {
	
	/**************************************************************************
	 *
	 * CUSTOM Drawable State
	 *
	 *************************************************************************/
	
	private static final int STATE_ANSWER_RIGHT[] = {R.attr.state_answer_is_right};
	private static final int STATE_ANSWER_WRONG[] = {R.attr.state_answer_is_wrong};

	
	/**
	 * Set respectively if answer is right or wrong
	 */
	protected boolean mIsRight = false;
	/**
	 * Right and wrong are kept as separate flags; when both are true, right takes precedence
	 * everywhere.
	 */
	protected boolean mIsWrong = false;
	
	/**************************************************************************
	 * 
	 * LIFECYCLE
	 * 
	 *************************************************************************/
	
    public SubQuestionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init needs getResources and getBackground, so it runs after the superclass constructor
        // has finished.
        init();
    }

    public SubQuestionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SubQuestionEditText(Context context) {
        // Delegates with null attributes so init runs exactly once, through the two-argument
        // constructor.
        this(context, null);
    }

    public void init() {
        // set default color
    	int colorResponseState = getResources().getColor(R.color.subquestion_default_color);
        // MULTIPLY blends the color with the background's own pixels rather than replacing them.
        getBackground().setColorFilter(colorResponseState, PorterDuff.Mode.MULTIPLY);
    }
    
    /**************************************************************************
     * 
     * STATE
     * 
     *************************************************************************/
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
    	final int[] drawableState;
	    // One extra slot is requested because mergeDrawableStates writes the custom state into the
	    // array's free trailing space; without that slot the state would not fit.
	    if (mIsRight) {
	    	drawableState = super.onCreateDrawableState(extraSpace + 1);
	        mergeDrawableStates(drawableState, STATE_ANSWER_RIGHT);
	    }  else if (mIsWrong) {
	    	drawableState = super.onCreateDrawableState(extraSpace + 1);
	        mergeDrawableStates(drawableState, STATE_ANSWER_WRONG);
	    }   
	    else {
	    	drawableState = super.onCreateDrawableState(extraSpace);
	    }
	    return drawableState;
    }
    
    public void setSubQuestionState(boolean isRight, boolean isWrong) {
    	// Nothing happens when both flags are unchanged, which avoids a redundant retint and
    	// drawable refresh.
    	if (mIsRight != isRight || mIsWrong != isWrong) {
	    	mIsRight = isRight;
	    	mIsWrong = isWrong;
	    	
	    	// change color base on answer status
	    	int colorResponseState = getResources().getColor(R.color.subquestion_default_color);
	    	// The color follows the same precedence as the drawable state: right first, then
	    	// wrong, then the default.
	    	if (mIsRight) {
	    		colorResponseState = getResources().getColor(R.color.subquestion_right_color);
	    	} else if(mIsWrong) {
	    		colorResponseState = getResources().getColor(R.color.subquestion_wrong_color);
	    	}
	    	getBackground().setColorFilter(colorResponseState, PorterDuff.Mode.MULTIPLY);
	    	// Triggers onCreateDrawableState so selectors see the new right or wrong state.
	    	refreshDrawableState();
    	}
    }

}
