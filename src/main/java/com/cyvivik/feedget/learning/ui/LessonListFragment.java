/*
 * Shows a list of lessons for a category, a level or a quiz, picking the query from the list mode
 * kept in the fragment arguments. onCreate copies the mode and ids out of the arguments, onStart
 * restarts the lesson loader and onStop destroys it, so the list is queried again each time the
 * fragment becomes visible. The loader callbacks swap the returned cursor into the adapter and
 * switch the activity's refreshing indicator on and off. A tap on a row opens that lesson through
 * an intent built from the current category id and the row id.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.LessonLevelListCursorLoader;
import com.cyvivik.feedget.learning.loaders.LessonListCursorLoader;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.receivers.ProgressReceiver;
import com.cyvivik.feedget.learning.ui.adapter.LessonListCursorAdapter;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Date;

/**
 * Display lessons available for a category
 */
public class LessonListFragment extends GenericFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    public static final String TAG = LessonListFragment.class.getSimpleName();

    /**
     * Argument keys read in onCreate; LessonListActivity also uses them as intent extra keys, so
     * both sides must agree on them.
     */
    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";

    public static final String EXTRA_LESSON_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_LESSON_MODE";

    public static final String EXTRA_LEVEL_ID = "com.cyvivik.feedget.learning.EXTRA_LEVEL_ID";

    public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";

    /***
     * listView on-screen
     ***/
    protected ListView mListView;

    /***
     * Adapter of the displayed lessons
     ***/
    protected LessonListCursorAdapter mAdapter;

    /**
     * Loader unique id
     **/
    protected static final int LOADER_LESSON_LIST_ID = 1306141316;

    /**
     * As the fragment listen to a category, it has to know which one to display.
     **/
    protected int mCategoryId = 0;

    /**
     * Level whose lessons are displayed in level mode.
     **/
    protected int mLevelId = -1;

    /**
     * Quiz whose lessons are displayed in quiz mode.
     **/
    protected int mQuizId = -1;

    /**
     * Stays -1 only when the fragment has no arguments bundle; with a bundle but no mode key,
     * onCreate falls back to MODE_CATEGORY.
     */
    protected int mLessonListMode = -1;

    /**
     * Create a LessonListFragment with a specific category Id
     *
     * @param catId category Id
     * @return fragment
     */
    public static LessonListFragment newInstance(int catId) {
        // Category mode with no level filter, shown as level id -1.
        return newInstance(catId, -1, LessonListActivity.MODE_CATEGORY);
    }

    /**
     * The quiz id is not stored here, so onCreate reads -1 unless the caller puts EXTRA_QUIZ_ID
     * into the arguments afterwards, as LessonListActivity does before adding the fragment.
     */
    public static LessonListFragment newInstance(int catId, int levelId, int lessonListMode) {
        LessonListFragment frag = new LessonListFragment();
        Bundle b = new Bundle();
        b.putInt(EXTRA_CATEGORY_ID, catId);
        b.putInt(EXTRA_LEVEL_ID, levelId);
        b.putInt(LessonListFragment.EXTRA_LESSON_LIST_MODE, lessonListMode);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to the field defaults: category mode, category 0, level -1
            // and quiz -1.
            mLessonListMode = bundle.getInt(EXTRA_LESSON_LIST_MODE, LessonListActivity.MODE_CATEGORY);
            mCategoryId = bundle.getInt(EXTRA_CATEGORY_ID, 0);
            mLevelId = bundle.getInt(EXTRA_LEVEL_ID, -1);
            mQuizId = bundle.getInt(EXTRA_QUIZ_ID, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        bindView(view);
        return view;
    }

    protected int getContentLayoutId() {
        return R.layout.fragment_lesson_list;
    }

    protected void bindView(View view) {
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mAdapter = new LessonListCursorAdapter(getActivity());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Broadcasts the opened-category event with mCategoryId and the current time in
        // milliseconds; this happens in every list mode.
        Intent intent = ProgressReceiver.getOpenCategoryEvent(mCategoryId, new Date().getTime());
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshUI();
    }

    /**
     * init the loader
     */
    protected boolean refreshUI() {
        // Restarting rather than just initialising discards any earlier loader, so each onStart
        // runs a fresh query; onStop destroys it again.
        Utils.restartLoader(this, LOADER_LESSON_LIST_ID, null, this);
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        LessonListCursorLoader loader = null;
        switch (id) {
            case LOADER_LESSON_LIST_ID:
                // Turned back off in onLoadFinished or onLoaderReset.
                setActivityRefreshingState(true);
                // Any mode other than MODE_LEVEL and MODE_QUIZ uses the category loader, which also
                // receives mLevelId.
                if (mLessonListMode == LessonListActivity.MODE_LEVEL) {
                    loader = new LessonLevelListCursorLoader(getActivity(), mLevelId);
                } else if (mLessonListMode == LessonListActivity.MODE_QUIZ) {
                    // Quiz lessons are read from a URI built from mQuizId with the standard list
                    // projection, no selection, and sorted by lesson position in ascending order.
                    loader = new LessonListCursorLoader(getActivity(), LearningContract.LessonTable.buildLessonListUriWithQuizId(mQuizId),
                            LessonListCursorLoader.PROJ_LIST.COLS, null, null, "lesson.position ASC") {};
                } else {
                    // A switch with no matching id leaves loader null, and null is returned to the
                    // LoaderManager.
                    loader = new LessonListCursorLoader(getActivity(), mCategoryId, mLevelId);
                }
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        switch (id) {
            case LOADER_LESSON_LIST_ID:
                setActivityRefreshingState(false);
                // swapCursor is used instead of changeCursor, so the earlier cursor is not closed
                // here and stays managed by the loader.
                mAdapter.swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();
        switch (id) {
            case LOADER_LESSON_LIST_ID:
                setActivityRefreshingState(false);
                // Releases the adapter's reference before the loader closes its cursor, so the
                // list no longer reads from it.
                mAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onStop() {
        // Destroying the loader on stop pairs with the restart in onStart.
        Utils.destroyLoader(this, LOADER_LESSON_LIST_ID);
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            Object item = mAdapter.getItem(position);
            if (item != null) {
                Cursor c = (Cursor) item;
                // The cast to int assumes the row id fits in an int; the adapter's row id for the
                // tapped position is used as the lesson id.
                Intent lessonIntent = getLessonDetailIntent(c, (int) id);
                startActivity(lessonIntent);
            }
        }
    }


    /**
     * Retrieve intent to display lesson in
     *
     * @param cursor
     * @param lessonId
     * @return intent opening the lesson
     */
    protected Intent getLessonDetailIntent(Cursor cursor, int lessonId) {
        // The lesson intent is built only from the category id and the lesson id; the cursor
        // argument is there for subclasses to use.
        return IntentUtils.getLessonIntent(mCategoryId, lessonId);
    }

}
