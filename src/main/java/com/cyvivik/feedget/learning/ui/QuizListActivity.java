/*
 * Reads from the launching intent which quizzes to list and hosts one QuizListFragment built from
 * those values in the content container. A mode extra, defaulting to category mode, decides where
 * the ids come from. Lesson mode parses a lesson id from the data URI and takes the category from
 * an extra. Level mode takes a level id extra. Category mode either recognises a generated-quiz
 * URI or parses a category id from it. A missing URI, or an id that does not parse as an integer,
 * stops creation with IllegalArgumentException.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Show a list of quizzes by category, lesson or level
 */
public class QuizListActivity extends GenericActivity {

    /**
     * The mode travels as an int extra; QuizEndFragment compares against MODE_CATEGORY as well.
     */
    public static final int MODE_CATEGORY = 1;
    public static final int MODE_LESSON = 2;
    public static final int MODE_LEVEL = 3;

	protected QuizListFragment mFragment;
	
	protected int mQuizListMode;
	
	/**
	 * These defaults stay when the mode does not fill a value: 0 for category and lesson, -1 for
	 * level.
	 */
	protected int mCategoryId = 0;
	protected int mLevelId = -1;
    protected int mLessonId = 0;
    protected boolean mIsGeneratedQuiz = false;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// The layout is set before the fragment is added, so the container view exists.
		setContentView(getContentLayoutId());
		
		initArgsWithStartIntent();
		
		mFragment = getAndAddFragment();
	}

	protected int getContentLayoutId() {
		return R.layout.activity_quiz_list;
	}

	protected void initArgsWithStartIntent() {
        // Start intent
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            Uri launchUri = launchIntent.getData();

            if (launchUri == null) {
                throw new IllegalArgumentException("Uri missing");
            }

            // This literal key is the same string as QuizEndFragment.EXTRA_QUIZ_LIST_MODE.
            mQuizListMode = launchIntent.getIntExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", MODE_CATEGORY);
            if (mQuizListMode == MODE_LESSON) {

                String lessonId = LearningContract.QuizTable.getLessonId(launchUri);
                mCategoryId = launchIntent.getIntExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", -1);
                try {
                    // For example, a lesson id of "12" becomes 12, while "abc" or a null string
                    // throws NumberFormatException, which is rethrown as IllegalArgumentException.
                    mLessonId = Integer.valueOf(lessonId);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("lesson Id can't be extract from uri");
                }

            } else if (mQuizListMode == MODE_LEVEL) {
                mLevelId = launchIntent.getIntExtra("com.cyvivik.feedget.learning.EXTRA_LEVEL_ID", -1);
            } else {
                // A generated-quiz URI is not parsed for a category, so mCategoryId keeps its
                // default of 0.
                mIsGeneratedQuiz = LearningContract.QuizTable.isGeneratedQuizUri(launchUri);

                if (!mIsGeneratedQuiz) {
                    String categoryId = LearningContract.QuizTable.getCategoryId(launchUri);
                    try {
                        mCategoryId = Integer.valueOf(categoryId);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("Category Id can't be extract from uri");
                    }
                }
            }
        }
    }
	
	protected QuizListFragment getAndAddFragment() {
    	FragmentManager fm = getSupportFragmentManager();
    	QuizListFragment fragment = (QuizListFragment) fm.findFragmentByTag(QuizListFragment.TAG);
    	// After recreation the restored fragment is reused, and the newly parsed values are not
    	// applied to it.
    	if (fragment == null) {
			fragment = QuizListFragment.newInstance(mIsGeneratedQuiz, mCategoryId, mLessonId, mLevelId, mQuizListMode);
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, QuizListFragment.TAG).commit();
		}
		return fragment;
    }
}
