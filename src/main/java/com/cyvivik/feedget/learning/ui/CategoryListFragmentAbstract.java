package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.loaders.CategoryListCursorLoader;
import com.cyvivik.feedget.learning.receivers.ProgressReceiver;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Date;

/**
 * Base class for category lists. It derives a loader id from its arguments, reloads on every start
 * and releases the loaders on stop.
 */
abstract public class CategoryListFragmentAbstract extends GenericFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    //region Constants

	/** Use to identify the fragment. */
	public static final String TAG = CategoryListFragmentAbstract.class.getSimpleName();

    protected static final int DEFAULT_CATEGORY_ID = 0;
    /** Extra use to create fragment with the arguments and identify which category is open. */
    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    public static final String EXTRA_CATEGORY_MODE = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE";
    public static final String EXTRA_LEVEL_ID = "com.cyvivik.feedget.learning.EXTRA_LEVEL_ID";
    private static final int LOADER_CATEGORY_LIST_ID = 130614;
    private static final int LOADER_CATEGORY_LIST_ID_AND_QUIZ_LEVEL = 140410;

    //endregion

    //region Activity members

    protected int mCategoryId = DEFAULT_CATEGORY_ID;
    protected int mLevelId = -1;
    protected CategoryListActivity.Mode mMode = CategoryListActivity.Mode.QUIZ;
    private int mLoaderCategoryListId;
    private int mLoaderCategoryListIdAndLevel;

    //endregion


    //region Fragment methods

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mCategoryId = args.getInt(EXTRA_CATEGORY_ID, getDefaultCategoryId());

			final int mode = args.getInt(EXTRA_CATEGORY_MODE, CategoryListActivity.Mode.QUIZ.value());
			mMode = CategoryListActivity.Mode.fromInt(mode);
			mLevelId = args.getInt(EXTRA_LEVEL_ID, mLevelId);

            // Loader ids are the hash of a string concatenating the base id with the category, mode and level values.
            if(CategoryListActivity.Mode.QUIZ_LEVEL == mMode || CategoryListActivity.Mode.LESSON_LEVEL == mMode ) {
                // Digits are concatenated, not added. For example, category 5, QUIZ_LEVEL (3),
                // level 2 gives "140410"+"5"+"3"+"2" = "140410532", whose hash is the id, so any
                // length fits in an int.
                mLoaderCategoryListIdAndLevel = (LOADER_CATEGORY_LIST_ID_AND_QUIZ_LEVEL + "" + mCategoryId + "" + mMode.value() + "" + mLevelId).hashCode();
            } else {
                // Example: category 12, QUIZ (1) gives the hash of "130614"+"12"+"1". The id set
                // by the other branch stays 0.
                mLoaderCategoryListId = (LOADER_CATEGORY_LIST_ID + "" + mCategoryId + "" + mMode.value()).hashCode();
            }
		}
	}

    protected int getDefaultCategoryId() {
		return DEFAULT_CATEGORY_ID;
	}

    /**
     * Do not forget to implement {@code bindView(View)} for view injection!
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return The inflated view, already bound with {@code bindView(View)}.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(getContentLayoutId(), container, false);

        bindView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sent each time the activity is created, recreation included, with the current time as
        // the event timestamp.
        final Intent openCategoryEvent = ProgressReceiver.getOpenCategoryEvent(mCategoryId, new Date().getTime());
        getActivity().sendBroadcast(openCategoryEvent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The loader is restarted on every start because onStop destroys it, so returning to the
        // screen reloads the list.
        refreshUI();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    protected boolean refreshUI() {
        if(CategoryListActivity.Mode.QUIZ_LEVEL == mMode || CategoryListActivity.Mode.LESSON_LEVEL == mMode) {
            Utils.restartLoader(this, getLoaderCategoryListIdAndLevel(), null, this);
        } else {
            Utils.restartLoader(this, getLoaderCategoryListId(), null, this);
        }

        return false;
    }

    //endregion

    //region LoaderCallbacks<Cursor> methods

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;
        // Returns null for an unknown id, or when the fragment has no activity or is detached. The
        // refreshing flag is set only when a loader is created.
        if (id == getLoaderCategoryListId() && getActivity() != null && !isDetached() ) {
            setActivityRefreshingState(true);
            loader = new CategoryListCursorLoader(getActivity(), mCategoryId);
        } else if(id == getLoaderCategoryListIdAndLevel() && getActivity() != null && !isDetached() ){
            setActivityRefreshingState(true);
            loader = new CategoryListCursorLoader(getActivity(), mCategoryId, mLevelId, mMode.ordinal());
        }
        return loader;
    }

    @Override
    public void onStop() {
        // Both ids are destroyed because only one is in use for the current mode.
        Utils.destroyLoader(this, getLoaderCategoryListId());
        Utils.destroyLoader(this, getLoaderCategoryListIdAndLevel());
        super.onStop();
    }

    //endregion

    //region

    /**
     * @return The quiz-list intent if {@code mMode == Mode.QUIZ} or {@code mMode == Mode.QUIZ_LEVEL},
     *         else the lesson-list intent.
     */
    protected Intent getQuizListOrLessonListIntent(final int categoryId) {
        Intent intent = null;
        // QUIZ and QUIZ_LEVEL lead to quizzes. Both lesson modes lead to lessons.
        if (mMode == CategoryListActivity.Mode.QUIZ || mMode == CategoryListActivity.Mode.QUIZ_LEVEL) {
            intent = IntentUtils.getQuizListIntentWithCategoryId(categoryId);
        } else {
            intent = IntentUtils.getLessonListIntentWithCategoryId(categoryId);
        }

        return intent;
    }

    //endregion

    //region Abstract methods

    protected abstract int getContentLayoutId();

    protected abstract void bindView(View view);

    /**
     * Look into the current cursor if the category at {@code position} has children.
     * @return true if the category must open a new activity with category_list-list fragment else false.
     */
    protected abstract boolean isChildCategory(int position);

    //endregion

    protected int getLoaderCategoryListId() {
        return mLoaderCategoryListId;
    }


    protected int getLoaderCategoryListIdAndLevel() {
        return mLoaderCategoryListIdAndLevel;
    }
}
