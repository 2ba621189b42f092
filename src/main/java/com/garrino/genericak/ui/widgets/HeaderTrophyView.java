/*
 * Header bar that shows how many trophies the user has earned out of the total. It inflates its
 * own layout once at construction, and setContent then formats one text view with a singular or
 * plural string resource.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrino.genericak.R;

public class HeaderTrophyView extends RelativeLayout
{
	private static final boolean DEBUG_MODE = false;
	public static final String TAG = HeaderTrophyView.class.getSimpleName();

	// Content
	private TextView mTrophyTextView;

	//==============================================================================================
	// Constructors
	//==============================================================================================

	public HeaderTrophyView(Context context)
	{
		super(context);
		init(context);
	}

	public HeaderTrophyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}



	//==============================================================================================
	// Initialization
	//==============================================================================================

	private void init(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing true attaches the inflated views as children of this RelativeLayout, which is
		// what lets the findViewById below find the text view.
		inflater.inflate(R.layout.view_header_trophy, this, true);

		mTrophyTextView = (TextView)findViewById(R.id.trophy_total);
	}


	public void setContent(int userTrophies, int totalTrophies)
	{
		// If the layout has no view with that id, the call is silently ignored.
		if (mTrophyTextView != null)
		{
			// Only counts above 1 use the plural string. For example, 0 of 12 and 1 of 12 both use
			// the singular form.
			if (userTrophies > 1)
			{
				mTrophyTextView.setText(getResources().getString(R.string.header_total_trophies, userTrophies, totalTrophies));
			}
			else
			{
				mTrophyTextView.setText(getResources().getString(R.string.header_total_trophy, userTrophies, totalTrophies));
			}
		}
	}

}
