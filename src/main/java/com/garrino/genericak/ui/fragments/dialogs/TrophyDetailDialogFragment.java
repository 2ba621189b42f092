/*
 * Dialog showing one trophy's name, image and description, with a share button when the trophy is
 * achieved. showDialog reuses a dialog found by a per-trophy tag or creates one with newInstance,
 * which stores the id and flags as arguments. onCreate reads them through init, and build inflates
 * and binds the views. onStart restarts a loader whose id is offset by the trophy id.
 * onLoadFinished keeps the cursor, and refreshUI fills the views from it. share reads the same
 * kept cursor.
 */
package com.garrino.genericak.ui.fragments.dialogs;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.garrino.genericak.R;
import com.garrino.genericak.loaders.TrophyCursorLoader;
import com.garrino.genericak.utils.GenericAKIntentUtils;
import com.garrino.genericak.utils.GenericAKUtils;
import com.garrino.widget.shapeprogressview.ShapeProgressView;
import com.cyvivik.feedget.learning.utils.Utils;
import com.telly.mrvector.MrVector;

public class TrophyDetailDialogFragment extends GenericAKGenericDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final boolean DEBUG_MODE = false;
	public static final String TAG = TrophyDetailDialogFragment.class.getSimpleName();
	
	/**
	 * Base loader id. Adding the trophy id gives each trophy its own loader, and the callbacks
	 * subtract mTrophyId to get the base back. For trophy 7 the loader id is base+7, and
	 * (base+7)-7 matches the case.
	 */
	public static final int TROPHY_DETAIL_FRAGMENT_ID = 1310031014;
	public static final String EXTRA_TROPHY_ID = "com.garrino.genericak.EXTRA_TROPHY_ID";
	public static final String EXTRA_ACHIEVED_TROPHY = "com.garrino.genericak.EXTRA_ACHIEVED_TROPHY";
	public static final String EXTRA_NEW_TROPHY = "com.garrino.genericak.EXTRA_NEW_TROPHY";
	
	
	private static final int REQUEST_LAUNCH_SHARE = 9020;

	private int mTrophyId;
	private boolean mIsAchievedTrophy;
	private boolean mIsNewTrophy;
	
	private Cursor mTrophyCursor;
	
	private TextView mTitleUnlocked;
	private TextView mName;
	private ShapeProgressView mImage;
	private TextView mDescription;
	
	public static TrophyDetailDialogFragment newInstance(int trophyId, boolean isAchievedTrophy, boolean isNewTrophy) {
		TrophyDetailDialogFragment frag = new TrophyDetailDialogFragment();
		Bundle b = new Bundle();
		b.putInt(EXTRA_TROPHY_ID, trophyId);
		b.putBoolean(EXTRA_ACHIEVED_TROPHY, isAchievedTrophy);
		b.putBoolean(EXTRA_NEW_TROPHY, isNewTrophy);
		frag.setArguments(b);

		return frag;
	}
	
	/**
	 * Returns null when the source fragment is null or detached, or has no activity.
	 */
	public static TrophyDetailDialogFragment showDialog(Fragment source, int trophyId, boolean isAchievedTrophy, boolean isNewTrophy) {
		TrophyDetailDialogFragment fragment = null;
		if(source != null && !source.isDetached()) {
			FragmentActivity activity = source.getActivity();
			if (activity != null){
				fragment = showDialog(activity, trophyId, isAchievedTrophy, isNewTrophy);
			}
		}
		return fragment;
	}
	
	public static TrophyDetailDialogFragment showDialog(FragmentActivity source, int trophyId, boolean isAchievedTrophy, boolean isNewTrophy) {
		TrophyDetailDialogFragment dialogFragment = null;
		if(source != null) {
			FragmentManager fm = source.getSupportFragmentManager();
			// A tag per trophy lets dialogs for different trophies exist apart, while a repeated
			// call for the same trophy finds the existing instance.
			final String customTag = TAG+trophyId;
			dialogFragment = (TrophyDetailDialogFragment) fm.findFragmentByTag(customTag);
			if(dialogFragment == null) {
				dialogFragment = TrophyDetailDialogFragment.newInstance(trophyId, isAchievedTrophy, isNewTrophy);
				dialogFragment.setCancelable(false);
			} else {
				// A reused instance gets the caller's latest flags, while its trophy id stays the
				// one in its arguments.
				dialogFragment.setIsAchievedTrophy(isAchievedTrophy);
				dialogFragment.setIsNewTrophy(isNewTrophy);
			}

			// Don't show the dialog if the activity is finishing, or the fragment is already added into the activity or if the fragment is detached.
			if (source.isFinishing() || dialogFragment.isAdded() || dialogFragment.isDetached()) {
				// null tells the caller that nothing was shown.
				dialogFragment = null;
			} else {
				dialogFragment.show(fm, customTag);
			}
		}
		return dialogFragment;
	}

	public void setIsAchievedTrophy(boolean isAchievedTrophy) {
		mIsAchievedTrophy = isAchievedTrophy;
	}

	public void setIsNewTrophy(boolean isNewTrophy) {
		mIsNewTrophy = isNewTrophy;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		init(args);
	}
	
	/**
	 * With null arguments the fields keep their defaults. A missing trophy id (-1) fails at once
	 * with an exception.
	 */
	protected void init(Bundle args) {
		if(args != null){
			mTrophyId = args.getInt(EXTRA_TROPHY_ID, -1);
			if(mTrophyId == -1) {
				throw new IllegalArgumentException("The trophyId must be given throw the newInstance method");
			}
			mIsAchievedTrophy = args.getBoolean(EXTRA_ACHIEVED_TROPHY, false);
			mIsNewTrophy = args.getBoolean(EXTRA_NEW_TROPHY, false);
		}
		
	}
	
	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {	
		// The library calls build to assemble the dialog. The view is inflated without a parent
		// because the builder places it.
		View view = LayoutInflater.from(getActivity()).inflate(getContentLayoutId(), null, false);
		
		bindView(view);
		
		builder.setView(view);
		
		builder.setNegativeButton(android.R.string.ok, new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// The share button exists only for achieved trophies. Its click shares first, then
		// dismisses.
		if(mIsAchievedTrophy) {	
			builder.setPositiveButton(R.string.text_btn_share, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					share();
					dismiss();
				}
			});
			
		}
		
		return builder;
	}
	
	protected int getContentLayoutId() {
		return R.layout.dialog_trophy_detail;
	}
	
	protected void bindView(View view) {
		mTitleUnlocked = (TextView) view.findViewById(R.id.trophy_unlocked);
		mName = (TextView) view.findViewById(R.id.trophy_title);
		mImage = (ShapeProgressView) view.findViewById(R.id.trophy_image);
		mDescription = (TextView) view.findViewById(R.id.trophy_description);
		
		// The unlocked title appears only for a newly earned trophy.
		if (mIsNewTrophy) {
			mTitleUnlocked.setVisibility(View.VISIBLE);
		} else {
			mTitleUnlocked.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		refreshData();
	}
	
	protected boolean refreshData(){
		Bundle args = new Bundle();
		args.putInt(EXTRA_TROPHY_ID, mTrophyId);
		// Passes the trophy id both in the loader id and in the argument bundle that
		// onCreateLoader reads.
		Utils.restartLoader(this, TROPHY_DETAIL_FRAGMENT_ID+mTrophyId, args, this);
		return false;
	}

	private void refreshUI(Cursor cursor){
		if(cursor != null) {
			// Reads the row the cursor is on: column 1 name, 2 description, 3 achieved flag (1
			// means achieved), 4 and 5 image resource names.
			boolean isAchieved = cursor.getInt(3) == 1;
			
			if(mName != null){
				mName.setText(cursor.getString(1));
			}
			
			if(mImage != null) {
				String imgResName;
				
				int imgResId;

				int filterColor = ContextCompat.getColor(getContext(), R.color.white);
				
				if(isAchieved) {
					imgResName = cursor.getString(4);
					// The progress view is full (100) for an achieved trophy and empty (0)
					// otherwise. The image name comes from column 4 or 5 to match.
					mImage.setProgress(100);
				} else {
					imgResName = cursor.getString(5);
					mImage.setProgress(0);

					filterColor = ContextCompat.getColor(getContext(), R.color.white);
				}

				// Turns the resource name from the cursor into a drawable id.
				imgResId = GenericAKUtils.getDrawableResId(getActivity(), imgResName);

				Drawable drawable;
				// Tries MrVector inflation first. On any exception it falls back to
				// ContextCompat.getDrawable with the same id.
				try {
					drawable = MrVector.inflate(getResources(), imgResId);
				} catch (Exception e) {
					drawable = ContextCompat.getDrawable(getContext(), imgResId);
				}

				// SRC_IN paints the drawable's visible pixels in filterColor and keeps its
				// transparency.
				drawable.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
				mImage.setImageDrawable(drawable);
				
			}
			
			if(mDescription != null) {
				mDescription.setText(cursor.getString(2));
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		// Subtracting mTrophyId turns a loader id back into the base constant, so only this
		// dialog's trophy loader is matched.
		switch(id - mTrophyId){
			case TROPHY_DETAIL_FRAGMENT_ID:
				if(args != null) {
					int trophyId = args.getInt(EXTRA_TROPHY_ID, -1);
					if(trophyId != -1) {
						loader = new TrophyCursorLoader(getActivity(), trophyId);
					}
				}
				break;
			default:
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch(loader.getId()- mTrophyId){
			case TROPHY_DETAIL_FRAGMENT_ID:
				// moveToFirst puts the cursor on the first row, where refreshUI and share read.
				// The cursor is kept only while attached to an activity.
				if (getActivity() != null && !isDetached() && cursor != null && cursor.moveToFirst()){
					mTrophyCursor = cursor;
					refreshUI(cursor);
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch(loader.getId()- mTrophyId) {
			case TROPHY_DETAIL_FRAGMENT_ID:
				// Dropping the reference when the loader resets makes share return early instead
				// of reading a released cursor.
				mTrophyCursor = null;
			break;
			default:
			break;
		}
	}
	
	/**
	 * Reads the name column from the kept cursor, and does nothing until onLoadFinished has stored a row.
	 */
	protected void share(){
		if (mTrophyCursor == null) {
			return;
		}
		mTrophyCursor.getInt(4);
		
		// The trophy name from column 1 goes into the share intent built by GenericAKIntentUtils.
		Intent shareIntent = GenericAKIntentUtils.getShareTrophyIntent(getActivity(), mTrophyCursor.getString(1));
		
		startActivity(shareIntent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
}
