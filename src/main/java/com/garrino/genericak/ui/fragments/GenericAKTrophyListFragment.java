/*
 * Shows the app's trophies as a grid-style list with a header that counts achieved trophies, and
 * opens a detail dialog when one is tapped. newInstance puts the Google Play Games connection flag
 * in the arguments, and onCreate reads it back. onCreateView then turns the options menu on or off
 * from that flag, and bindView wires the adapter, header and footer into the ListView. Each
 * onStart restarts the trophy loader. onLoadFinished counts the achieved rows, updates the header
 * and hands the cursor to the adapter. setGooglePlayGamesConnectionState changes the flag after
 * creation and keeps the field and the arguments in step.
 */
package com.garrino.genericak.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.listeners.GooglePlayGameListener;
import com.garrino.genericak.loaders.TrophyListCursorLoader;
import com.garrino.genericak.ui.adapters.MultiItemRowTrophyAdapter;
import com.garrino.genericak.ui.widgets.HeaderTrophyView;
import com.cyvivik.feedget.learning.utils.Utils;

public class GenericAKTrophyListFragment extends GenericAKGenericFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{

	protected static final boolean DEBUG_MODE = false;
	public static final String TAG = GenericAKTrophyListFragment.class.getSimpleName();
	
	/**
	 * Only this id gets a loader from onCreateLoader; any other id gets null, and its callbacks
	 * fall through to the empty default branches.
	 */
	private static final int LOADER_TROPHY_LIST_ID = 1308061646;
	public static final int LOADER_TROPHIES_COUNT = 1308221729;
	
	public static final String EXTRA_GOOGLE_PLAY_GAMES_CONNECTED = "com.garrino.genericak.EXTRA_GOOGLE_PLAY_GAMES_CONNECTED";

	/**
	 * Decides both whether the fragment takes part in the options menu and whether the Google Play
	 * Games menu resource is inflated.
	 */
	protected boolean mIsGoolePlayGameConnected;
	/**
	 * Reset to zero and recounted on every finished load, so reloads never add to an old total.
	 */
	protected int mTotalTrophyAchieved = 0;
	
	protected ListView mListView;
	protected MultiItemRowTrophyAdapter mGridAdapter;
	protected HeaderTrophyView mHeader;
	protected View mFooter;
	
	protected GooglePlayGameListener mGooglePlayGameListener = null;

	/**
	 * The flag goes into the arguments bundle rather than a field alone, so a fragment the
	 * framework recreates from its arguments gets the same value in onCreate.
	 */
	public static GenericAKTrophyListFragment newInstance(boolean isGoolePlayGameConnected) {
		GenericAKTrophyListFragment frag = new GenericAKTrophyListFragment();
		Bundle b = new Bundle();
		b.putBoolean(EXTRA_GOOGLE_PLAY_GAMES_CONNECTED, isGoolePlayGameConnected);
		frag.setArguments(b);
		
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getArguments();
		if(b != null) {
			mIsGoolePlayGameConnected = b.getBoolean(EXTRA_GOOGLE_PLAY_GAMES_CONNECTED, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getContentLayoutId(), container, false);
		
		// When the flag is false the fragment does not join the options menu, so the achievements
		// item is never inflated.
		setHasOptionsMenu(mIsGoolePlayGameConnected); // To make sure the options menu is known
		
		bindView(view);
		return view;
 	}

	/**
	 * Subclasses may return another layout, but it must hold a ListView with id listview because
	 * bindView looks it up.
	 */
	protected int getContentLayoutId() {
		return R.layout.fragment_trophy_list;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(mIsGoolePlayGameConnected) {
			inflater.inflate(R.menu.google_play_game, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		final int id = item.getItemId();

		// The achievements item counts as handled even with no listener set, so the click does not
		// pass to the superclass.
		if (id == R.id.achievements) {
			if (mGooglePlayGameListener != null) {
				mGooglePlayGameListener.onAchievementsButtonClicked();
			}
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	protected void bindView(View view){
		mListView = (ListView) view.findViewById(R.id.listview);
		
		// The column count comes from an integer resource, so it can differ by screen
		// configuration.
		int itemPerRow = getResources().getInteger(R.integer.grid_trophy_number_column);
		mGridAdapter = new MultiItemRowTrophyAdapter(getActivity(), itemPerRow, getResources().getDimensionPixelSize(R.dimen.space_big));
		mGridAdapter.setOnItemClickListener(this);
		
		mHeader = new HeaderTrophyView(getActivity());
		mFooter = getLayoutInflater(getArguments()).inflate(R.layout.view_bottom_trophy, null);
		
		// Header and footer are added before setAdapter, because ListView on older platform
		// versions rejects header views added after an adapter is set.
		mListView.addHeaderView(mHeader);
		mListView.addFooterView(mFooter);
		
		mListView.setAdapter(mGridAdapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Restarting on every onStart reloads the list each time the fragment becomes visible
		// again, for example after the trophy dialog or another screen.
		refreshData();
	}
	
	protected boolean refreshData(){
		Utils.restartLoader(this, LOADER_TROPHY_LIST_ID, null, this);
		return false;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch(id){

			case LOADER_TROPHY_LIST_ID:
				// The activity's refreshing indicator is switched on here and off again in
				// onLoadFinished or onLoaderReset.
				setActivityRefreshingState(true);
				
				loader = new TrophyListCursorLoader(getActivity());
					
				break;
			default:
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case LOADER_TROPHY_LIST_ID:
				setActivityRefreshingState(false);
				
				mTotalTrophyAchieved = 0;
				// With a null cursor the indicator still goes off, but the header and adapter keep
				// their old content.
				if(cursor != null) {
					int cursorSize = cursor.getCount();
					for (int i=0; i<cursorSize; i++) {
						// A row counts as achieved when column 4 holds 1. For example, 10 rows
						// with three such rows give a header of 3 out of 10.
						if (cursor.moveToPosition(i) && cursor.getInt(4) == 1) {
							mTotalTrophyAchieved++;
						}
					}
					// The total cup is always passed as 0
					updateHeaderTrophy(0, mTotalTrophyAchieved, cursorSize);
					
					// The adapter takes the new cursor. onLoaderReset later swaps in null so the
					// adapter lets go of it before the loader closes it.
					mGridAdapter.swapCursor(cursor);
				}
				
				break;
	
			default:
				break;
		}
	}

	/**
	 * totalCup is not used here; subclasses can override this to show it.
	 */
	protected void updateHeaderTrophy(int totalCup, int totalTrophyUser, int totalTrophyApp) {
		mHeader.setContent(totalTrophyUser, totalTrophyApp);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case LOADER_TROPHY_LIST_ID:
				setActivityRefreshingState(false);
				
				mGridAdapter.swapCursor(null);
				
				break;
	
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The adapter reports the achieved flag for the tapped position. The row id is passed on
		// as the trophy id, cast to int.
		boolean isAchieved = (mGridAdapter.getItemIsAchieved(position) == 1);
		
		GenericAKApplication application = (GenericAKApplication) getActivity().getApplication();
		application.getGamificationEngine().showDialog(this, (int)id, isAchieved, false);
	}

	public void setGooglePlayGamesListener(GooglePlayGameListener l) {
		this.mGooglePlayGameListener = l;
	}

	public void setGooglePlayGamesConnectionState(boolean isGooglePlayGameConnected) {
		mIsGoolePlayGameConnected = isGooglePlayGameConnected;
		// Writing into the arguments as well means onCreate reads the new value if the fragment is
		// recreated.
		Bundle args = getArguments();
		if (args != null) {
			args.putBoolean(EXTRA_GOOGLE_PLAY_GAMES_CONNECTED, isGooglePlayGameConnected);
		}
		setHasOptionsMenu(isGooglePlayGameConnected); // To prevent the overflow menu / not display the achievement button
		// The menu is rebuilt only while attached; when detached, setHasOptionsMenu alone takes
		// effect on the next creation.
		if (getActivity() != null) {
			getActivity().supportInvalidateOptionsMenu();
		}
	}
	
}
