/*
 * A clickable tile showing one trophy's name and icon, greyed or highlighted by whether the user
 * has achieved it. init inflates the tile and routes clicks from its inner layout to this view.
 * setContent stores the id, resolves the icon from a resource name and sets the progress and
 * colours. onClick then reports this view and the stored id to the registered listener.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.GenericAKUtils;
import com.garrino.widget.shapeprogressview.ShapeProgressView;
import com.telly.mrvector.MrVector;

public class TrophyView extends LinearLayout implements View.OnClickListener
{
	protected static final boolean DEBUG_MODE = false;
	public static final String TAG = TrophyView.class.getSimpleName();

	// Content
	protected int mId;
	/**
	 * The icon view's progress is either 100 or 0 and marks the trophy as achieved or not.
	 */
	protected ShapeProgressView mImage;
	protected TextView mName;
	protected boolean mIsAchieved;

	// Callback
	OnItemTrophyClickListener mListener;

	//==============================================================================================
	// Callback interface
	//==============================================================================================

	public interface OnItemTrophyClickListener
	{
		void onItemTrophyClick(View view, int id);
	}

	public void setOnItemTrophyClickListener(OnItemTrophyClickListener listener)
	{
		mListener = listener;
	}

	//==============================================================================================
	// Constructors
	//==============================================================================================

	public TrophyView(Context context)
	{
		super(context);
		init(context);
	}

	public TrophyView(Context context, AttributeSet attrs)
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
		inflater.inflate(R.layout.item_trophy, this, true);

		View layout = findViewById(R.id.layout);
		// Clicks land on the inner layout, not on this LinearLayout, so the listener is attached
		// there.
		layout.setClickable(true);
		layout.setOnClickListener(this);

		mName = (TextView)findViewById(R.id.trophy_tv);
		mImage = (ShapeProgressView)findViewById(R.id.trophy_iv);
	}


	public void setContent(int id, String name, String imageFkId, int isAchieved)
	{
		mId = id;
		// Only the value 1 counts as achieved, so 0, 2 and -1 all render as not achieved.
		mIsAchieved = (isAchieved == 1);

		if (mName != null)
		{
			mName.setText(name);
		}

		Drawable drawable = null;
		if (mImage != null)
		{
			int imageResId = GenericAKUtils.getDrawableResId(this.getContext(), imageFkId);
			// A resource id of 0 or less leaves drawable null, so the icon is cleared further
			// down.
			if (imageResId > 0)
			{
				// The icon is inflated as a vector first. If that throws for any reason, it is
				// loaded as an ordinary drawable.
				try
				{
					drawable = MrVector.inflate(getResources(), imageResId);
				}
				catch (Exception e)
				{
					drawable = getResources().getDrawable(imageResId);
				}
			}
		}

		int progressColor = ContextCompat.getColor(this.getContext(), R.color.white);
		int nameColor;

		if (mIsAchieved)
		{
			// A full ring (100) with an accent-coloured name marks an earned trophy. 0 with a grey
			// name marks one not yet earned.
			mImage.setProgress(100);
			nameColor = GAK_ResourcesHelper.GAKColorAccent(this.getContext().getTheme());

			mName.setTextColor(nameColor);
		}
		else
		{
			mImage.setProgress(0);

			nameColor = ContextCompat.getColor(this.getContext(), R.color.grey);
			mName.setTextColor(nameColor);
		}



		if (drawable != null)
		{
			// SRC_IN keeps the icon's alpha mask and paints it entirely white.
			drawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
		}
		mImage.setImageDrawable(drawable);
	}


	@Override
	public void onClick(View v)
	{
		if (mListener != null)
		{
			// Reports this tile rather than the inner layout that was clicked. mId is 0 if
			// setContent was never called.
			mListener.onItemTrophyClick(this, mId);
		}
	}
}
