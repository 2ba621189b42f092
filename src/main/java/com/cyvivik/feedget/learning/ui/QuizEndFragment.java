/*
 * Shows the end of a quiz: a waiting view while the mark is computed, then a pass or fail image
 * with the score, plus buttons for the quiz history and the next quiz. onCreate reads and checks
 * the arguments, then builds an access delegate that performs the actual navigation to a quiz.
 * onStart starts two cursor loaders. One finds the next quiz and runs only when the configuration
 * enables the next button. The other tells whether the category has an explanation. Their results
 * feed the next button and the delegate. Clicking next hands the loaded cursor to the delegate,
 * going through a content access request first when needContentAccessManaging says so.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizMarkEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.CategoryIdExplanationCursorLoader;
import com.cyvivik.feedget.learning.loaders.NextGeneratedQuizCursorLoader;
import com.cyvivik.feedget.learning.loaders.NextQuizCursorLoader;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.access.QuizAccessAbstractDelegate;
import com.cyvivik.feedget.learning.ui.access.QuizEndAccessDelegate;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;
import com.cyvivik.feedget.learning.utils.Utils;

public class QuizEndFragment extends GenericFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public static final String TAG = QuizEndFragment.class.getSimpleName();


    protected final static boolean DEBUG_MODE = false;

	/**
	 * These keys serve as argument keys and also as the extras of the history intent built in
	 * displayHistory.
	 */
	protected final static String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
	protected final static String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
	protected final static String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    protected final static String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    protected final static String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    protected final static String EXTRA_QUIZ_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE";
    protected final static String EXTRA_QUIZ_CONFIGURATION = "com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION";

    /**
     * Both ids are only compared with each other; onCreateLoader, onLoadFinished and onLoaderReset
     * switch on them to tell the two loaders apart.
     */
    protected final static int LOADER_NEXT_QUIZ_ID = 1401231038;
    protected final static int LOADER_CATEGORY_ID_EXPLANATION = 1504231528;

    /**
     * -1 means not given. onCreate rejects a missing quiz id, user quiz id or list mode, while the
     * category and lesson ids may stay -1.
     */
    protected int mCategoryId = -1;
    protected int mLessonId = -1;
    protected int mQuizId = -1;
    protected int mUserQuizId = -1;

    protected boolean mIsGeneratedQuiz;
    protected int mQuizListMode;

    protected ViewAnimator mViewAnimator;
    protected ImageView mImageView;
    protected TextView mRate;
	protected Button mHistoryBt;
	protected Button mNextBt;

    protected QuizAccessAbstractDelegate mQuizAccessDelegate;

    /**
     * Set by onNextQuizLoaded only after moveToFirst succeeded, so it sits on the next quiz row;
     * it belongs to the loader and is dropped in onNextQuizReset.
     */
    protected Cursor mNextQuizCursor;
    /**
     * Decides whether the next quiz button and its loader are used; onCreate throws if it is
     * missing.
     */
    protected QuizConfiguration mQuizConfiguration;

    // If there is explanation fragment for this category
    protected boolean mIsCategoryWithExplanation;

    /**
     * 
     * @param categoryId the category id
     * @param isGeneratedQuiz if the quiz is a generated one
     * @param quizId the quiz id
     * @param userQuizId the user quiz id
     * @param quizListMode the quiz list mode
     * @param quizConfiguration the quiz configuration to know what is permitted
     * @return an instance
     */
	public static QuizEndFragment newInstance(int categoryId, boolean isGeneratedQuiz, int quizId, int userQuizId, int quizListMode, QuizConfiguration quizConfiguration) {
		// All values go into the argument bundle so they survive the framework recreating the
		// fragment. The lesson id is not set here; it comes from setLessonId or from an
		// EXTRA_LESSON_ID argument.
		QuizEndFragment instance = new QuizEndFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_CATEGORY_ID, categoryId);
		bundle.putInt(EXTRA_QUIZ_ID, quizId);
        bundle.putInt(EXTRA_USER_QUIZ_ID, userQuizId);
        bundle.putBoolean(EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        bundle.putInt(EXTRA_QUIZ_LIST_MODE, quizListMode);
        bundle.putParcelable(EXTRA_QUIZ_CONFIGURATION, quizConfiguration);
		instance.setArguments(bundle);
		return instance;
	}

	/**
	 * The framework calls this no-argument constructor when it re-instantiates the fragment; all
	 * state comes from getArguments.
	 */
	public QuizEndFragment() {
		// Empty
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Arguments
        Bundle arguments = getArguments();
        if (arguments != null) {
            mCategoryId = arguments.getInt(EXTRA_CATEGORY_ID, -1);
            mQuizListMode = arguments.getInt(EXTRA_QUIZ_LIST_MODE, -1);
            mQuizId = arguments.getInt(EXTRA_QUIZ_ID, -1);
            mUserQuizId = arguments.getInt(EXTRA_USER_QUIZ_ID, -1);
            mIsGeneratedQuiz = arguments.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
            mQuizConfiguration = arguments.getParcelable(EXTRA_QUIZ_CONFIGURATION);

            // The lesson id is copied only when the argument is present, so a value already given
            // through setLessonId is not replaced by -1.
            int lessonId = arguments.getInt(EXTRA_LESSON_ID, -1);
            if (lessonId != -1) {
                mLessonId = lessonId;
            }
        }

        // Fails fast on required values: with no arguments bundle at all, every field keeps its -1
        // or null default and the first check throws.
        if (mQuizListMode == -1) {
            throw new IllegalArgumentException("This fragment must be given a user quiz list mode as an argument (" + EXTRA_QUIZ_LIST_MODE + ")");
        }

        if (mQuizId == -1) {
            throw new IllegalArgumentException("This fragment must be given a quiz id as an argument (" + EXTRA_QUIZ_ID + ")");
        }

        if (mUserQuizId == -1) {
            throw new IllegalArgumentException("This fragment must be given a user quiz id as an argument (" + EXTRA_USER_QUIZ_ID + ")");
        }

        if (mQuizConfiguration == null) {
            throw new IllegalArgumentException("This fragment must be given a QuizConfiguration as an argument (" + EXTRA_QUIZ_CONFIGURATION + ")");
        }

        // The delegate is built after the arguments are read because its constructor takes the ids
        // and flags as plain values. mIsCategoryWithExplanation is still false at this point;
        // onLoadFinished updates the delegate later through setIsCategoryWithExplanation.
        initQuizAccessDelegate();
        mQuizAccessDelegate.onCreate(savedInstanceState);
	}

    /**
     * Subclasses may override this, but the delegate must be a QuizEndAccessDelegate, because
     * onLoadFinished casts to that type.
     */
    protected void initQuizAccessDelegate() {
        mQuizAccessDelegate = new QuizEndAccessDelegate(this, mIsGeneratedQuiz, mCategoryId, mQuizListMode, mIsCategoryWithExplanation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate
        View v = inflater.inflate(getContentLayoutId(), container, false);
        bindView(v);
        return v;
    }

    /**
     * Return the layout to inflate
     * @return the layout resource id
     */
    protected int getContentLayoutId() {
        // Subclasses can return another layout. Every view bindView looks up may be absent, except
        // the next button when the configuration enables it.
        return R.layout.fragment_quiz_end;
    }

    protected void bindView(View view) {
    	mViewAnimator = (ViewAnimator) view.findViewById(R.id.quiz_end_animator);
        mImageView = (ImageView) view.findViewById(R.id.result_image);
        mRate = (TextView) view.findViewById(R.id.rate);
        mHistoryBt = (Button) view.findViewById(R.id.history_bt);
        if (mHistoryBt != null) {
        	mHistoryBt.setOnClickListener(this);
        }
        mNextBt = (Button) view.findViewById(R.id.next_bt);

        // A layout without a next button fails here at once when the configuration asks for one,
        // rather than failing on a later click.
        if (mNextBt == null && mQuizConfiguration.isNextQuizButtonEnabled()) {
            throw new IllegalStateException("You have asked for next quiz access from end quiz but your fragment does not have a next boutton !");
        }

        if (mNextBt != null) {
            // The button is wired only in category mode, the same condition under which
            // loadNextQuiz queries a next quiz. Elsewhere it is hidden. When wired, it keeps its
            // layout visibility until onNextQuizLoaded makes it visible.
            if (mQuizConfiguration.isNextQuizButtonEnabled() && mQuizListMode == QuizListActivity.MODE_CATEGORY) {

	            mNextBt.setOnClickListener(this);
        	} else {
        		mNextBt.setVisibility(View.GONE);
        	}
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the loader teardown in onStop, so the next quiz is queried again each time
        // the fragment becomes visible.
        if (mQuizConfiguration.isNextQuizButtonEnabled()) {
            loadNextQuiz();
        }
        // The explanation lookup runs on every start, whatever the configuration.
        loadCategoryIdExplanation();
    }

    /**
     * Stored only in the field; displayHistory passes it on to the history screen.
     */
    public void setLessonId(int lessonId) {
        mLessonId = lessonId;
    }

    protected void loadNextQuiz() {
        // Same mode and configuration test as the button wiring in bindView, so a cursor is only
        // loaded when the button can use it.
        if (mQuizConfiguration.isNextQuizButtonEnabled() && mQuizId > -1 && mQuizListMode == QuizListActivity.MODE_CATEGORY) {
            Utils.restartLoader(this, LOADER_NEXT_QUIZ_ID, null, this);
        }
    }

    private void loadCategoryIdExplanation() {
        // The category id travels in the loader bundle, and onCreateLoader reads it from there.
        Bundle categoryIdExplanationBundle = new Bundle();
        categoryIdExplanationBundle.putInt(EXTRA_CATEGORY_ID, mCategoryId);
        Utils.restartLoader(this, LOADER_CATEGORY_ID_EXPLANATION, categoryIdExplanationBundle, this);
    }

    /**
     * Display the score informations with the given quiz properties
     * @param quiz the quiz
     */
    public void displayResult(Quiz quiz) {
    	// getString needs an attached activity, so a result that arrives after the fragment has
    	// left its activity is ignored.
    	if (getActivity() != null && !isDetached()) {
	    	// Flip
	        if (mViewAnimator != null && mViewAnimator.getDisplayedChild() == 1) {
			    mViewAnimator.showPrevious();
	        }

	        QuizMarkEngine markEngine = KTLearningApplication.getInstance().getQuizMarkEngine();
            // The cast drops any fraction, e.g. a maximum of 9.5 is shown as 9.
            int rateMax = (int) markEngine.calculateMaximumQuestionMark(quiz);

	        if (mImageView != null) {
	        	// Passing includes equality: with a pass mark of 10, a current mark of 10 shows
	        	// the good image.
	        	mImageView.setImageResource(quiz.getCurrentMark() >= quiz.getPassMark() ? R.drawable.ic_result_good : R.drawable.ic_result_bad);
	        }
	        if (mRate != null) {
	        	// Both numbers are truncated before formatting: a current mark of 7.5 out of 10
	        	// gives the arguments 7 and 10 to R.string.rate.
	        	mRate.setText(getString(R.string.rate, (int) quiz.getCurrentMark(), rateMax));
	        }
    	}
    }

    /**
     * Display the calculating mark views
     * @param quiz the quiz
     */
    public void displayCalculatingMark(Quiz quiz) {
    	
        // Moves from the result view to the calculating view only when the result view is showing.
        if (mViewAnimator != null && mViewAnimator.getDisplayedChild() == 0) {
		    mViewAnimator.showNext();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The delegate writes its state into the same bundle that it later receives in its
        // onCreate call.
        mQuizAccessDelegate.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Only the next quiz loader is torn down; onStart starts it again.
        Utils.destroyLoader(this, LOADER_NEXT_QUIZ_ID);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
    	// The buttons are matched by identity with the bound fields, so a button that is absent
    	// from the layout never matches.
    	if (v == mHistoryBt) {
    		displayHistory();
    	} else if (v == mNextBt) {
            displayNextQuiz();
    	}
    }

    protected void displayHistory() {
    	
    	Activity activity = getActivity();
    	if (activity != null && !isDetached()) {
	        // The history activity class is looked up from the application object instead of being
	        // named here.
	        Intent intent = new Intent(activity, KTLearningApplication.getInstance().getQuizSummaryOverviewActivityClass());
	        intent.putExtra(EXTRA_CATEGORY_ID, mCategoryId);
	        intent.putExtra(EXTRA_QUIZ_ID, mQuizId);
            intent.putExtra(EXTRA_USER_QUIZ_ID, mUserQuizId);
            intent.putExtra(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
            intent.putExtra(EXTRA_QUIZ_LIST_MODE, mQuizListMode);
            intent.putExtra(EXTRA_LESSON_ID, mLessonId);
	        startActivity(intent);
    	}
    }

    protected void displayNextQuiz() {

    	// Nothing happens until the next quiz loader has delivered a row; the cursor already sits
    	// on that row, and column 0 gives the quiz id.
    	if (mNextQuizCursor != null && !mNextQuizCursor.isClosed()) {

            Cursor c = mNextQuizCursor;
            int id;
            if (mIsGeneratedQuiz) {
                id = c.getInt(0);
            } else {
                id = c.getInt(0);
            }

            // The delegate prepares its intent first. accessItemClick then launches it, either
            // directly or through the content access request.
            mQuizAccessDelegate.prepareIntentRestartOrContinue(mNextQuizCursor, id);
            if (!needContentAccessManaging()) {
                accessItemClick();
            } else {
                ContentAccessBundleObject contentObject = mQuizAccessDelegate.createContentAccessBundleObjectForQuiz(mNextQuizCursor);
                requestContentAccess(contentObject);
            }
    	}
    }

    @Override
    protected void accessItemClick() {
        // Overrides the base hook so that any launch, direct or after content access, goes through
        // the delegate.
        mQuizAccessDelegate.accessItemClick();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader;
        // An unknown id yields a null loader.
        switch (id) {
            case LOADER_NEXT_QUIZ_ID:
                // A generated quiz's successor is found by quiz id alone; a regular quiz's
                // successor is found within its category.
                if (mIsGeneratedQuiz) {
                    loader = new NextGeneratedQuizCursorLoader(getActivity(), mQuizId);
                } else {
                    loader = new NextQuizCursorLoader(getActivity(), mCategoryId, mQuizId);
                }
                break;
            case LOADER_CATEGORY_ID_EXPLANATION:
                // The bundle is never null here, because loadCategoryIdExplanation always passes
                // one for this id.
                int categoryId = bundle.getInt(EXTRA_CATEGORY_ID);
                loader = new CategoryIdExplanationCursorLoader(getActivity(), categoryId);
                break;
            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_NEXT_QUIZ_ID:
                // An empty result leaves the stored cursor and the button as they were.
                if (cursor != null && cursor.moveToFirst()) {
                    onNextQuizLoaded(cursor);
                }
                break;
            case LOADER_CATEGORY_ID_EXPLANATION:
                // Any row counts as the category having an explanation. The value is pushed to the
                // delegate, because the delegate received only the earlier value at construction.
                mIsCategoryWithExplanation = cursor != null && cursor.moveToFirst();
                ((QuizEndAccessDelegate) mQuizAccessDelegate).setIsCategoryWithExplanation(mIsCategoryWithExplanation);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_NEXT_QUIZ_ID:
                onNextQuizReset();
                break;
            case LOADER_CATEGORY_ID_EXPLANATION:
                mIsCategoryWithExplanation = false;
                break;
            default:
                break;
        }
    }

    /**
     * Keep the next quiz cursor and show the next button
     * @param cursor the next quiz cursor
     */
    protected void onNextQuizLoaded(Cursor cursor) {
        // The loader's cursor is kept as is, not copied; it stays usable until onNextQuizReset
        // drops it.
        mNextQuizCursor = cursor;
        if (mNextBt != null) {
            mNextBt.setVisibility(View.VISIBLE);

            if (getActivity() == null) {
            }
        }
    }
    
    protected void onNextQuizReset() {
        // Dropping the reference keeps displayNextQuiz from reading a cursor the loader has
        // released; the button is hidden as well.
        mNextQuizCursor = null;
        if (mNextBt != null) {
            mNextBt.setVisibility(View.GONE);
        }
    }

}
