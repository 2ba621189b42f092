/*
 * A concrete quiz list that shows its items in a vertical RecyclerView backed by a cursor adapter.
 * The factory writes the arguments, the base onCreate reads them and calls
 * buildQuizAccessDelegate, and bindView attaches the adapter. Loader results are swapped into the
 * adapter. A click moves the adapter's cursor to the clicked row and hands it to the delegate,
 * which prepares its restart-or-continue intent. The fragment then either opens the item directly
 * or asks for content access first.
 */
package com.cyvivik.feedget.learning.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;
import com.cyvivik.feedget.learning.ui.adapter.QuizRecyclerCursorAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.ViewHolderAbstract;

public class QuizRecyclerFragment extends QuizListFragmentAbstract<QuizListAccessDelegate> implements IRecyclerViewHolder, IRecyclerAdapter {

    public static final String TAG = QuizRecyclerFragment.class.getSimpleName();

    protected QuizRecyclerCursorAdapter mAdapter;
    protected RecyclerView mRecyclerView;

    /**
     * Factory method to init Fragment.
     *
     * @param isGeneratedQuiz whether the list shows generated quizzes
     * @return a new instance of fragment {@link QuizRecyclerFragment}
     */
    public static QuizRecyclerFragment newInstance(final boolean isGeneratedQuiz, final int category_id) {
        // Lesson and level are set to -1 and the mode to the value 1.
        return newInstance(isGeneratedQuiz, category_id, -1, -1, 1);
    }

    /**
     * All five keys are written, so the base onCreate never uses its fallbacks for this fragment.
     */
    public static QuizRecyclerFragment newInstance(final boolean isGeneratedQuiz, final int category_id, int lessonId, int levelId, int mode) {
        QuizRecyclerFragment fragment = new QuizRecyclerFragment();

        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        args.putInt(EXTRA_QUIZ_LIST_MODE, mode);
        args.putInt(EXTRA_CATEGORY_ID, category_id);
        args.putInt(EXTRA_LESSON_ID, lessonId);
        args.putInt(EXTRA_LEVEL_ID, levelId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuizRecyclerFragment() {
    }

    @Override
    protected QuizListAccessDelegate buildQuizAccessDelegate() {
        // The base onCreate calls this after reading the arguments. mIsCategoryWithExplanation is
        // passed as it stands then; onLoadFinished hands on its loader's answer.
        return new QuizListAccessDelegate(this, mIsGeneratedQuiz, mCategoryId, mQuizListMode, mIsCategoryWithExplanation, mLessonId);
    }

    /* QUIZ_LIST LAYOUT */

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_quiz_recycler;
    }

    @Override
    protected void bindView(View view) {

        // The adapter starts with a null cursor and gets data only when the quiz-list loader
        // finishes.
        mAdapter = buildAdapter();

        initRecycleView(view);
        mRecyclerView.setAdapter(mAdapter);
    }

    protected void initRecycleView(View view){

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(getLayoutManager());
        // Fixed size tells RecyclerView that changes to the items never change its own size.
        mRecyclerView.setHasFixedSize(true);


    }

    protected RecyclerView.LayoutManager getLayoutManager(){

        // The list is vertical and not reversed.
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected void setActivityRefreshingState(final boolean refreshing) {}

    @Override
    protected void displayQuizList(Cursor cursor) {

        // The adapter is null until bindView has run.
        if (mAdapter != null)
            mAdapter.swapCursor(cursor);
    }

    protected QuizRecyclerCursorAdapter buildAdapter() {
        // This fragment is passed twice, once as the view-holder listener and once as the adapter
        // listener, together with the mode flags from buildBundle.
        return new QuizRecyclerCursorAdapter(getActivity(), null, this, this, buildBundle());
    }

    protected Bundle buildBundle() {
        Bundle b = new Bundle();
        // The generated flag and the list mode reach the adapter under these keys.
        b.putBoolean("com.cyvivik.feedget.learning.ui.viewHolder.BUNDLE_GENERATED_QUIZ", mIsGeneratedQuiz);
        b.putInt("com.cyvivik.feedget.learning.ui.viewHolder.BUNDLE_MODE_QUIZ", mQuizListMode);
        return b;
    }

    public QuizRecyclerCursorAdapter getAdapter(){
        return mAdapter;
    }

    @Override
    public ViewHolderAbstract OnCreateViewHolderListener(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void OnViewHolderClickListener(ViewHolderAbstract viewHolder, int position) {

        if(mAdapter != null){
            Cursor cursor = mAdapter.getCursor();

            if(cursor != null){

                // A position outside the cursor dispatches no click.
                if(cursor.moveToPosition(position)) {
                    // The adapter's long id is narrowed to int for onQuizItemClicked.
                    int id = (int) mAdapter.getItemId(position);
                    onQuizItemClicked(cursor, id);
                }
            }
        }

    }

    @Override
    protected void onQuizItemClicked(Cursor cursor, int id) {

        // Simply pass on to the delegate
        mQuizAccessDelegate.prepareIntentRestartOrContinue(cursor, id);

        // Managing access if needed for restart/continue
        if (!needContentAccessManaging()) {
            // The delegate's intent is prepared above, before either branch, so it is ready when
            // the item is opened.
            accessItemClick();
        } else {
            // The delegate builds the access request from the same cursor row.
            ContentAccessBundleObject contentObject = mQuizAccessDelegate.createContentAccessBundleObjectForQuiz(cursor);
            requestContentAccess(contentObject);
        }
    }

    @Override
    protected void accessItemClick() {
        // Opening the item is left to the delegate, which holds the intent prepared on click.
        mQuizAccessDelegate.accessItemClick();
    }
}
