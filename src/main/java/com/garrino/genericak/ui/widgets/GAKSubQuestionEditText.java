/*
 * Tints a sub-question's answer field with the theme accent, then green or red once it is marked
 * right or wrong, and moves through the form with the keyboard's action key. init applies the
 * accent tint and installs an editor-action listener. Done or Next moves focus to the next
 * EditText below, or hides the soft keyboard when there is none. setSubQuestionState recolours
 * only when the right/wrong pair changes.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.cyvivik.feedget.learning.ui.views.SubQuestionEditText;

public class GAKSubQuestionEditText extends SubQuestionEditText
{

	public GAKSubQuestionEditText(Context context)
	{
		super(context);
	}

	public GAKSubQuestionEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GAKSubQuestionEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

    @Override
	public void init()
	{
        int accentColor = GAK_ResourcesHelper.GAKColorAccent(this.getContext().getTheme());
        // MULTIPLY scales the background's own pixels by the colour, so the field keeps its
        // underline shape and alpha but takes on the accent hue.
        this.getBackground().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);

		setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
                boolean success = false;
				switch (actionId)
		        {
		            case EditorInfo.IME_ACTION_DONE:
		            case EditorInfo.IME_ACTION_NEXT:
                    {
                        // Only an EditText below receives focus. A button, label or nothing at all
                        // ends the chain and closes the keyboard instead.
                        View v2 = focusSearch(FOCUS_DOWN);
                        if (v2 != null && (v2 instanceof EditText))
                        {
							v2.requestFocus();
                        }
                        else
                        {
                            closeKeyboard(v.getWindowToken());
                        }

                        // Done and Next are both consumed so the default IME handling does not
                        // also run. Any other action id returns false and keeps the platform's
                        // behaviour.
                        success = true;
                        break;
		            }
		            default:
		            {
		            	break;
		            }
		        }

				return success;
			}
		});
	}

	private void closeKeyboard(IBinder binder)
	{
	    InputMethodManager inputMethodManager = (InputMethodManager)getContext().
		    	getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 asks for the keyboard attached to this window token to be hidden with no extra
		// conditions.
		inputMethodManager.hideSoftInputFromWindow(binder, 0);
	}

    @Override
	public void setSubQuestionState(boolean isRight, boolean isWrong)
	{
    	// Repeated calls with the same pair, such as (true, false) twice, recolour only on the
    	// first call, because the inherited flags already match.
    	if (mIsRight != isRight || mIsWrong != isWrong)
		{
			mIsRight = isRight;
			mIsWrong = isWrong;

			// The accent is the fallback when neither flag is set. isRight is checked first, so
			// (true, true) shows green.
			int colorResponseState = GAK_ResourcesHelper.GAKColorAccent(this.getContext().getTheme());

			if (mIsRight)
			{
				colorResponseState = getResources().getColor(R.color.itemGreen);
			}
			else if (mIsWrong)
			{
				colorResponseState = getResources().getColor(R.color.itemRed);
			}
			this.getBackground().setColorFilter(colorResponseState, PorterDuff.Mode.MULTIPLY);

			// Lets the state-dependent background pick up the new tint at once.
			refreshDrawableState();
		}
	}
}
