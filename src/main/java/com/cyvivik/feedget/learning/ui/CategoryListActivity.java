/*
 * Hosts the category list screen. On creation it reads the display mode, level id and category id
 * from the launching intent, then finds the list fragment or adds one built from those values. The
 * nested Mode enum converts between display modes and the integers carried in intents and fragment
 * arguments.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class CategoryListActivity extends GenericActivity {

	//region Subclass

	/**
	 * Mode enum enable category display mode.
	 */
	public static enum Mode {
		/**
		 * The integers 1 to 4 are the values stored in intent extras and fragment arguments, and
		 * fromInt maps them back through intToTypeMap.
		 */
		QUIZ(1),
		LESSON(2),
		QUIZ_LEVEL(3),
		LESSON_LEVEL(4);

		/**
		 * Filled once in the static block below and keyed by each constant's value, so a lookup
		 * needs no scan of values().
		 */
		private static final SparseArray<Mode> intToTypeMap = new SparseArray<Mode>();

		static {
			for (Mode type : Mode.values()) {
				intToTypeMap.put(type.value(), type);
			}
		}

		private final int mValue;

		private Mode(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}

		public static Mode fromInt(int i) {
			Mode type = intToTypeMap.get(Integer.valueOf(i));
			// An unknown integer such as 0 or 7 falls back to QUIZ rather than null, so callers
			// never receive a null mode.
			if (type == null) {
				type = QUIZ;
			}
			return type;
		}
	}
	//endregion


	protected int mCategoryId = CategoryListFragmentAbstract.DEFAULT_CATEGORY_ID;
	/**
	 * -1 stands for no level and stays unless the intent carries EXTRA_LEVEL_ID.
	 */
	protected int mLevelId = -1;
	protected Mode mCategoryMode = Mode.QUIZ;

	private static final String TAG = CategoryListActivity.class.getSimpleName();

	protected CategoryListFragmentAbstract mFragment;

	//region Activity methods
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(getContentLayoutId());
		// This must run before getAndAddFragment, because a new fragment is built from
		// mCategoryId, mLevelId and mCategoryMode.
		initArgsWithStartIntent();
		mFragment = getAndAddFragment();
	}
	//endregion

	//region Intent helper method

	protected int getContentLayoutId() {
		return R.layout.activity_category_list;
	}

	/**
	 * Initialize the Activity with a intent received.
	 */
	protected void initArgsWithStartIntent() {
		final Intent launchIntent = this.getIntent();
		if (launchIntent != null) {
			// Category mode
			final int categoryModeInt = launchIntent.getIntExtra(CategoryListFragmentAbstract.EXTRA_CATEGORY_MODE, Mode.QUIZ.value());
			mCategoryMode = Mode.fromInt(categoryModeInt);

			// Level id
			mLevelId = launchIntent.getIntExtra(CategoryListFragmentAbstract.EXTRA_LEVEL_ID, mLevelId);

			// Category id
			final Uri launchUri = launchIntent.getData();
			// Without a data URI, mCategoryId keeps its default from CategoryListFragmentAbstract.
			if (launchUri != null) {
				final String categoryIdStr = LearningContract.CategoryTable.getParentId(launchUri);

				// A parent id that is not a whole number, for example "abc", ends creation with an
				// IllegalArgumentException instead of falling back to a default.
				try {
					mCategoryId = Integer.valueOf(categoryIdStr);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("Category Id can't be extract from uri");
				}
			}
		}
	}

	//endregion

	//region fragments helper method

	/**
	 * Get the category fragment, adding it if it is not already present.
	 */
	protected CategoryListFragmentAbstract getAndAddFragment() {
		final FragmentManager fm = getSupportFragmentManager();
		CategoryRecyclerFragment fragment = (CategoryRecyclerFragment) fm.findFragmentByTag(CategoryListFragment.TAG);


		// When the activity is recreated, the fragment manager has already restored the fragment
		// under this tag, so a new copy is added only when none is found.
		if (fragment == null) {
			fragment = CategoryRecyclerFragment.newInstance(mCategoryId, mLevelId, mCategoryMode);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, fragment, CategoryListFragment.TAG)
					.commit();
		}

		return fragment;
	}
	//endregion
}
