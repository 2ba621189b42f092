/*
 * Action-bar style counter that shows the user's token count beside a token icon, or only a
 * premium icon for premium users. Each constructor registers the long-click handler and applies
 * the theme's selectable background. setContent stores the state that getTitle later reads. A long
 * press shows that title in a toast, positioned near the view like an action-button hint, and
 * cancels any toast still showing from the previous press.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garrino.genericak.R;
import com.garrino.genericak.utils.DrawableHelper;
import com.telly.mrvector.MrVector;

public class UserTokensView extends TextView implements View.OnLongClickListener
{
	private int mUserTokens = 0;
	private boolean mHasPremium = false;

	/**
	 * Kept between long presses so a new hint can cancel the previous one instead of stacking
	 * behind it.
	 */
	private Toast mCheatSheet;

	//==============================================================================================
	// Constructors
	//==============================================================================================

	public UserTokensView(Context context)
	{
		super(context);

		setOnLongClickListener(this);
		setBackground();
	}

	public UserTokensView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOnLongClickListener(this);
		setBackground();
	}

	public UserTokensView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		setOnLongClickListener(this);
		setBackground();
	}



	//==============================================================================================
	// Initialization
	//==============================================================================================

	public void setContent(int userTokens, boolean hasPremium)
	{
		final Resources resources = getResources();
		mHasPremium = hasPremium;
		mUserTokens = userTokens;

		if (!mHasPremium)
		{
			final Drawable drawable = MrVector.inflate(resources, R.drawable.ic_user_token);
			// setCompoundDrawables uses the bounds exactly as set, so the drawable is sized to its
			// intrinsic dimensions first or it would not show.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			setCompoundDrawables(null, null, drawable, null);

			setText(String.valueOf(mUserTokens));
		}
		else
		{
			final Drawable drawable = DrawableHelper.attemptVectorLoading(getContext(), R.drawable.premium);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			setCompoundDrawables(null, null, drawable, null);

			// Premium users see only the icon, with no number.
			setText("");
		}
	}

	public String getTitle()
	{
		// The count picks the plural form and also fills the format argument. For example, 1 gives
		// the "one" form with 1 in the text.
		return (mHasPremium ? getContext().getString(R.string.menu_item_premium) : getResources().getQuantityString(R.plurals.menu_user_token, mUserTokens, mUserTokens));
	}


	private void setBackground()
	{
		int[] attrs;
		int apiVersion = android.os.Build.VERSION.SDK_INT;

		// API 21 and above use the borderless ripple. Older versions use the bounded selectable
		// background.
		if (apiVersion >= 21)
		{
			attrs = new int[] { android.R.attr.selectableItemBackgroundBorderless };
		}
		else
		{
			attrs = new int[] { android.R.attr.selectableItemBackground };
		}

		// Get the selectable item background Drawable from the theme.
		TypedArray ta = getContext().obtainStyledAttributes(attrs);
		Drawable drawableFromTheme = ta.getDrawable(0);

		// setBackground(Drawable) exists only from API 16, so older versions use the older setter.
		if (apiVersion < 16)
		{
			setBackgroundDrawable(drawableFromTheme);
		}
		else
		{
			// The Drawable overload here is View's method, not this class's private no-argument
			// setBackground.
			setBackground(drawableFromTheme);
		}

		// The TypedArray is recycled only after its drawable has been read.
		ta.recycle();
	}



	//==============================================================================================
	// Handle CheatSheet if applicable
	//==============================================================================================

	@Override
	public boolean onLongClick(View view) {
		final int[] screenPos = new int[2];
		final Rect displayFrame = new Rect();
		getLocationOnScreen(screenPos);
		getWindowVisibleDisplayFrame(displayFrame);

		final Context context = getContext();
		final int width = getWidth();
		final int height = getHeight();
		// midy is the view's vertical centre in screen pixels.
		final int midy = screenPos[1] + height / 2;
		final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

		if (mCheatSheet != null) {
			mCheatSheet.cancel();
		}

		mCheatSheet = Toast.makeText(context, getTitle(), Toast.LENGTH_SHORT);
		// A centre above the visible frame's height puts the toast at the top, offset from the
		// right so its right edge aligns with the view's centre. For example, screenWidth 1080, x
		// 900 and width 100 give an offset of 130, which puts the right edge at 950.
		if (midy < displayFrame.height()) {
			// Show along the top; follow action buttons
			mCheatSheet.setGravity(Gravity.TOP|Gravity.RIGHT,
					screenWidth - screenPos[0] - width / 2, height);
		} else {
			// Show along the bottom center
			mCheatSheet.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, height);
		}

		// The method returns false afterwards, so the long press is not consumed and other
		// handling can still run.
		mCheatSheet.show();

		// Don't consume the touch.
		return false;
	}
}
