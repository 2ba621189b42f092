/*
 * Opens one lesson: onCreate sets the layout, reads the lesson id from the start intent's data uri
 * and the category id from an extra, then puts a LessonDetailFragment built from both ids into
 * R.id.content, or reuses the one already tagged there. The ids are read first because the new
 * fragment is created from them.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;

/*
 * Activity hosting a LessonDetailFragment, showing the lesson of the start uri.
 */
public class LessonDetailActivity extends GenericActivity {

    /**
     * Both stay 0 when the activity is started with no intent.
     */
    protected int mLessonId = 0;
    protected int mCategoryId = 0;

    protected LessonDetailFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(getContentLayoutId());
        initArgsWithStartIntent();
        mFragment = getAndAddFragment();
    }

    protected int getContentLayoutId() {
        return R.layout.activity_lesson_detail;
    }

    /**
     * Lesson id from the uri (lesson/{id}), category id from the extra.
     */
    protected void initArgsWithStartIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The current value, 0, is the default when the extra is absent.
            mCategoryId = intent.getIntExtra(LessonDetailFragment.EXTRA_CATEGORY_ID, mCategoryId);
            Uri uri = intent.getData();
            if (uri == null) {
                throw new IllegalArgumentException("Uri missing");
            }
            try {
                // Id text that is not a whole number surfaces as IllegalArgumentException, so
                // onCreate fails instead of going on with lesson 0.
                mLessonId = Integer.valueOf(LearningContract.LessonTable.getLessonId(uri));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Lesson Id can't be extract from uri");
            }
        }
    }

    /**
     * Add fragment to content
     *
     * @return add fragment
     */
    protected LessonDetailFragment getAndAddFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager still holds the tagged fragment, so it is reused
        // with its saved arguments instead of being added a second time.
        LessonDetailFragment fragment = (LessonDetailFragment) fm.findFragmentByTag(LessonDetailFragment.TAG);
        if (fragment == null) {
            fragment = LessonDetailFragment.newInstance(mCategoryId, mLessonId);
            fm.beginTransaction().add(R.id.content, fragment, LessonDetailFragment.TAG).commit();
        }
        return fragment;
    }
}
