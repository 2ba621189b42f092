/*
 * Tints a read-only sub-question answer with the theme accent, then green when it is marked right
 * or red when it is marked wrong. The inherited flags let setSubQuestionState skip repeated calls
 * that carry the same pair.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.garrino.genericak.R;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.cyvivik.feedget.learning.ui.views.SubQuestionTextView;

public class GAKSubQuestionTextView extends SubQuestionTextView
{

	public GAKSubQuestionTextView(Context context)
	{
		super(context);
	}

	public GAKSubQuestionTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GAKSubQuestionTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

    @Override
	public void init()
	{
        int accentColor = GAK_ResourcesHelper.GAKColorAccent(this.getContext().getTheme());
        // MULTIPLY keeps the background's shape and alpha while shifting its colour to the accent.
        this.getBackground().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
	}

    @Override
	public void setSubQuestionState(boolean isRight, boolean isWrong)
	{
    	if (mIsRight != isRight || mIsWrong != isWrong)
		{
			mIsRight = isRight;
			mIsWrong = isWrong;

			int colorResponseState = GAK_ResourcesHelper.GAKColorAccent(this.getContext().getTheme());

			// Right takes priority over wrong. With neither flag set, the field returns to the
			// accent colour.
			if (mIsRight)
			{
				colorResponseState = getResources().getColor(R.color.itemGreen);
			}
			else if (mIsWrong)
			{
				colorResponseState = getResources().getColor(R.color.itemRed);
			}
			this.getBackground().setColorFilter(colorResponseState, PorterDuff.Mode.MULTIPLY);

			refreshDrawableState();
		}
	}
}
