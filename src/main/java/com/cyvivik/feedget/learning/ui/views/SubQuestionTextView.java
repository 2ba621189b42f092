/*
 * Extends a TextView with two custom drawable states, one for a right answer and one for a wrong
 * answer, and tints its background to match. setSubQuestionState stores the two flags and applies
 * one of three color resources to the background as a MULTIPLY filter. It then calls
 * refreshDrawableState, which runs onCreateDrawableState so that state-list drawables can react to
 * the matching custom state.
 */
package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;

public class SubQuestionTextView extends TextView {

	/**
	 * Each array holds a single attribute, so it fills exactly the one extra slot reserved in
	 * onCreateDrawableState.
	 */
	private static final int[] STATE_ANSWER_RIGHT = {R.attr.state_answer_is_right};
	private static final int[] STATE_ANSWER_WRONG = {R.attr.state_answer_is_wrong};

	
	/**
	 * Member variables
	 */
	protected boolean mIsRight = false;
	/**
	 * If both flags are true, right takes precedence, both for the tint and for the drawable
	 * state.
	 */
	protected boolean mIsWrong = false;

	/**
	 * Constructors
	 */
	
	public SubQuestionTextView(Context context) {
		this(context, null);
	}
	
	public SubQuestionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SubQuestionTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init()
	{
		// Both constructors tint the background at creation, when the view has a background
		// set.
		int colorResponseState = getResources().getColor(R.color.subquestion_default_color);
		if (getBackground() != null)
			getBackground().setColorFilter(colorResponseState, PorterDuff.Mode.MULTIPLY);
	}
	
	/**
	 * Asks the superclass for one spare slot before merging the custom state into it. With neither
	 * flag set, no custom state is added.
	 */
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState;
	   if (mIsRight)
	   {
		   drawableState = super.onCreateDrawableState(extraSpace + 1);
		   mergeDrawableStates(drawableState, STATE_ANSWER_RIGHT);
	   }
	   else if (mIsWrong)
	   {
		   drawableState = super.onCreateDrawableState(extraSpace + 1);
		   mergeDrawableStates(drawableState, STATE_ANSWER_WRONG);
	   }
	   else
	   {
		   drawableState = super.onCreateDrawableState(extraSpace);
	   }
	   return drawableState;
	}   

	public void setSubQuestionState(boolean isStateRight, boolean isStateWrong)
	{
		// Nothing happens when the flags are unchanged. For example, calling (true, false) twice
		// re-tints and refreshes only once.
		if (mIsRight != isStateRight || mIsWrong != isStateWrong)
		{
			mIsRight = isStateRight;
			mIsWrong = isStateWrong;
			
			int colorResponseState = getResources().getColor(R.color.subquestion_default_color);
			if (mIsRight)
			{
				colorResponseState = getResources().getColor(R.color.subquestion_right_color);
			}
			else if (mIsWrong)
			{
				colorResponseState = getResources().getColor(R.color.subquestion_wrong_color);
			}
			
			if (getBackground() != null)
				getBackground().setColorFilter(colorResponseState, PorterDuff.Mode.MULTIPLY);

			// Rebuilds the drawable state from the new flags through onCreateDrawableState.
			refreshDrawableState();
		}
	}
	
}
