/*
 * Feeds a ViewPager with one QuestionFragment per question followed by one QuizEndFragment. Page
 * fragments are created from the ids and configuration held here, so the setters must be called
 * before pages are first built; fragments already made keep the values they were given.
 * instantiateItem and destroyItem keep mFragments in step with the pager so callers can reach the
 * fragment on a page.
 */
package com.cyvivik.feedget.learning.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.QuestionFragment;
import com.cyvivik.feedget.learning.ui.QuizEndFragment;

import java.util.List;

/**
 * Quiz pages: one question fragment per question, then the quiz end page.
 */
public class QuestionCursorAdapter extends FragmentStatePagerAdapter {

    protected List<Question> mQuestions;
    protected QuizConfiguration mQuizConfiguration;
    protected int mCategoryId;
    protected int mQuizListMode;
    protected boolean mIsGeneratedQuiz;
    /**
     * -1 until set; passed as is to the page fragments.
     */
    protected int mUserQuizId = -1;
    protected int mQuizId = -1;
    protected int mLessonId = -1;

    /** Live page fragments by position. */
    protected SparseArray<Fragment> mFragments = new SparseArray<>();

    public QuestionCursorAdapter(FragmentManager fragmentManager, QuizConfiguration quizConfiguration, int categoryId, int quizListMode, boolean isGeneratedQuiz) {
        super(fragmentManager);
        mQuizConfiguration = quizConfiguration;
        mCategoryId = categoryId;
        mQuizListMode = quizListMode;
        mIsGeneratedQuiz = isGeneratedQuiz;
    }

    public void setLessonId(int lessonId) {
        mLessonId = lessonId;
    }

    public void setUserQuizId(int userQuizId) {
        mUserQuizId = userQuizId;
    }

    public void setQuizId(int quizId) {
        mQuizId = quizId;
    }

    public void setQuestions(List<Question> questions) {
        mQuestions = questions;
        notifyDataSetChanged();
    }

    /**
     * The fragment shown at this position, or null when the pager holds none there.
     */
    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions below the question count are questions and the one after them is the end page:
        // with 3 questions, positions 0 to 2 give question fragments and position 3 the end page.
        if (position < mQuestions.size()) {
            return QuestionFragment.newInstance(mCategoryId, mIsGeneratedQuiz, mUserQuizId, mQuestions.get(position).getId(), mQuizConfiguration);
        }
        QuizEndFragment fragment = QuizEndFragment.newInstance(mCategoryId, mIsGeneratedQuiz, mQuizId, mUserQuizId, mQuizListMode, mQuizConfiguration);
        fragment.setLessonId(mLessonId);
        return fragment;
    }

    @Override
    public int getCount() {
        // One extra page for the quiz end, but no pages at all while no list is set.
        return mQuestions != null ? mQuestions.size() + 1 : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The super call may return a fragment restored from saved state rather than one from
        // getItem, so it is recorded here in both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
