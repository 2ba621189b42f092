package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;

/*
 * Activity hosting a LessonListFragment, listing lessons of a category or of a level.
 */
public class LessonListActivity extends GenericActivity {

    /**
     * Tag named after the class; only used for identification.
     */
    private static final String TAG = LessonListActivity.class.getSimpleName();

    /**
     * Mode when list contains only category
     **/
    public static final int MODE_CATEGORY = 1;

    /**
     * Mode when list contains only levels
     **/
    public static final int MODE_LEVEL = 2;

    /**
     * Mode when list contains the lessons of a quiz
     **/
    public static final int MODE_QUIZ = 3;

    protected LessonListFragment mFragment;
    protected int mCategoryId = 0;
    protected int mLevelId = -1;
    protected int mQuizId = -1;

    /**
     * Display mode
     */
    protected int mLessonListMode = MODE_CATEGORY;

    /**
     * The arguments are read before the fragment is created because the fragment is built from
     * mCategoryId, mLevelId and mLessonListMode.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The layout must be set first: it provides the R.id.content container the fragment is
        // added to.
        setContentView(getContentLayoutId());
        initArgsWithStartIntent();
        mFragment = getAndAddFragment();
    }

    protected int getContentLayoutId() {
        return R.layout.activity_lesson_list;
    }

    /**
     * Init members from intent arguments
     */
    protected void initArgsWithStartIntent() {
        Intent intent = getIntent();
        // Without an intent the defaults stay: category mode, category 0, level -1.
        if (intent != null) {
            mLessonListMode = intent.getIntExtra(
                    LessonListFragment.EXTRA_LESSON_LIST_MODE, MODE_CATEGORY);
            Uri uri = intent.getData();
            // A data Uri is required in every mode, even though level mode never reads it.
            if (uri == null) {
                throw new IllegalArgumentException("Uri missing");
            }
            if (mLessonListMode == MODE_LEVEL) {
                mLevelId = intent.getIntExtra(LessonListFragment.EXTRA_LEVEL_ID, -1);
            } else if (mLessonListMode == MODE_QUIZ) {
                mCategoryId = intent.getIntExtra(LessonListFragment.EXTRA_CATEGORY_ID, mCategoryId);
                mQuizId = Integer.valueOf(LearningContract.LessonTable.getQuizId(uri));
            } else {
                // If the id from the Uri is not a number, the start fails with
                // IllegalArgumentException.
                String id = LearningContract.LessonTable.getCategoryId(uri);
                try {
                    mCategoryId = Integer.valueOf(id);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Category Id can't be extract from uri");
                }
            }
        }
    }

    /**
     * Add fragment to content
     *
     * @return add fragment
     */
    protected LessonListFragment getAndAddFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, the fragment restored by the manager is reused instead
        // of adding a second one under the same tag.
        LessonListFragment fragment = (LessonListFragment) fm.findFragmentByTag(LessonListFragment.TAG);
        if (fragment == null) {
            fragment = LessonListFragment.newInstance(mCategoryId, mLevelId,
                    mLessonListMode);
            fragment.getArguments().putInt(LessonListFragment.EXTRA_QUIZ_ID, mQuizId);
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment,
                    LessonListFragment.TAG).commit();
        }
        return fragment;
    }
}
