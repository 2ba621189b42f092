/*
 * Shows one quiz question inside a host activity that must implement QuestionFragmentContract. It
 * loads the question, and its explanations when explanation access is enabled, through two loaders
 * whose ids are offset by the question id. Once the question arrives, a wrapper from the
 * application's QuizViewEngine renders it and reports user actions back through the listener
 * callbacks below. Unless the configuration is read-only, question start, answer changes,
 * validations and question end are sent as intents to the quiz service. Validation feedback
 * follows the configured validation mode and may auto-advance after a delay. Shared fields
 * coordinate sound auto-play, elapsed sound time, the countdown start and the fullscreen menu item
 * for HTML media.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.ExplanationListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuestionCursorLoader;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.ObjectCursor;
import com.cyvivik.feedget.learning.model.ObjectListCursor;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.model.SubQuestionPartHoleInfo;
import com.cyvivik.feedget.learning.model.SubQuestionQcmHole;
import com.cyvivik.feedget.learning.model.UserAnswer;
import com.cyvivik.feedget.learning.receivers.QuestionReceiver;
import com.cyvivik.feedget.learning.ui.views.QuestionScrollView;
import com.cyvivik.feedget.learning.ui.wrappers.AnswerViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.QuestionViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.SubQuestionHoleViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.SubQuestionViewWrapper;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class QuestionFragment extends GenericFragment implements LoaderManager.LoaderCallbacks<ObjectCursor<Question>>, QuestionReceiver.QuestionReceiverListener,
		QuestionViewWrapper.OnQuestionViewListener {

	public static final String TAG = QuestionFragment.class.getSimpleName();

	/**
	 * Callbacks the host activity must provide; onAttach enforces this, so the casts of
	 * getActivity() elsewhere in the fragment rely on it.
	 */
	public static interface QuestionFragmentContract {
		public void onAllQuestionMediaSoundCompleted(Question question, int numberSoungPlayed);

		public int getCurrentQuestionId();

		public void showNextQuestion(Question question);

		public void showMediaInFullscreen(Media source, View imgView);

		/**
		 * Allows to force the activity to stop this question.
		 * 
		 * @param question
		 */
		public void endQuestion(Question question);

		/**
		 * Allows to get the answering question only in answering mode.
		 * 
		 * @return the question id
		 */
		public int getCurrentAnsweringQuestionId();
	}

	/**
	 * Delay in milliseconds, used with Handler.postDelayed, between showing a validation error and
	 * running the auto-advance check.
	 */
	protected static final long DELAY_ERROR_MESSAGE = 1000;

	/**
	 * These keys serve both as fragment argument keys and as extra names in the loader bundles and
	 * the service intents built below.
	 */
	protected final static String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
	protected final static String EXTRA_QUESTION_ID = "com.cyvivik.feedget.learning.EXTRA_QUESTION_ID";
	protected final static String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
	protected final static String EXTRA_QUIZ_CONFIGURATION = "com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION";
	protected final static String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
	protected final static String EXTRA_IS_MEDIA_FULLSCREEN_DISPLAY = "com.cyvivik.feedget.learning.EXTRA_IS_MEDIA_FULLSCREEN_DISPLAY";

	/**
	 * Saved-state key for mElapsedSoundTime; onSaveInstanceState also saves the fullscreen flag
	 * under EXTRA_IS_MEDIA_FULLSCREEN_DISPLAY.
	 */
	protected final static String STATE_ELAPSED_SOUND_TIME = "com.cyvivik.feedget.learning.STATE_ELAPSED_TIME";

	/**
	 * Base loader ids; the question id is added to each, and getRealId subtracts it again to find
	 * which loader a callback belongs to.
	 */
	protected final static int LOADER_QUESTION_DETAIL_ID = 1306242000;
	protected final static int LOADER_EXPLANATION = 1309181000;

	protected int mCategoryId = -1;
	protected int mUserQuizId = -1;
	protected int mQuestionId = -1;
	protected Question mQuestion;
	/**
	 * Explanations for every sub question of this question; null until loaded, or when the load
	 * returned no rows.
	 */
	protected List<Explanation> mExplanations;
	protected ViewGroup mContainerView;
	protected View mQuestionView;
	protected QuestionViewWrapper mQuestionWrapper;
	protected QuestionScrollView mScrollView;
	protected QuestionReceiver mQuestionReceiver;
	protected LocalBroadcastManager mLocalBroadcastManager;
	protected QuizConfiguration mQuizConfiguration;
	protected boolean mIsGeneratedQuiz = false;
	/**
	 * Runs the delayed auto-advance actions after an error is shown, on the thread that created
	 * the fragment.
	 */
	protected Handler mDisplayErrorAnimHandler = new Handler();
	/**
	 * Set by startQuestion; internalStartQuestion does nothing until it is true, so merely loading
	 * the question never starts it.
	 */
	protected boolean mStartQuestionCalled = false;
	/**
	 * Guards against asking the wrapper to auto-play more than once; cleared on stop, pause, stop
	 * of sound and when all sounds complete.
	 */
	public boolean mSoundAutoPlayAsked = false;
	/**
	 * Remembers a countdown request made before the question loaded, so internalStartQuestion can
	 * start it once the question is there.
	 */
	protected boolean mCountdownStartAsked = false;
	/**
	 * Milliseconds of question sound already played, used as the resume position; -1 means nothing
	 * recorded yet.
	 */
	protected long mElapsedSoundTime = -1;
	/**
	 * Wall-clock start of the current sound play in milliseconds; -1 when no sound is being timed.
	 */
	protected long mQuestionStartTimestamp = -1;
	private boolean mIsMediaFullscreenDisplay;
	private boolean mIsFullscreen;
	private MenuItem mShowMediaFullscreenMenuItem;

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 * 
	 * @param categoryId
	 *            the category related to the question.
	 * @param questionId
	 *            the question to display.
	 * @param quizConfiguration
	 * @return A new instance of fragment QuestionFragment.
	 */
	public static QuestionFragment newInstance(int categoryId, boolean isGeneratedQuiz, int userQuizId, int questionId, QuizConfiguration quizConfiguration) {
		// Every argument goes into the Bundle so the fragment can be recreated by the framework
		// with the same values; onCreate reads them back.
		QuestionFragment fragment = new QuestionFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_CATEGORY_ID, categoryId);
		args.putInt(EXTRA_USER_QUIZ_ID, userQuizId);
		args.putInt(EXTRA_QUESTION_ID, questionId);
		args.putBoolean(EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
		args.putParcelable(EXTRA_QUIZ_CONFIGURATION, quizConfiguration);
		fragment.setArguments(args);
		return fragment;
	}

	public QuestionFragment() {
		// Required empty public constructor;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time rather than at the first callback into the activity.
		if (!(activity instanceof QuestionFragmentContract)) {
			throw new ClassCastException("The container activity " + activity.getClass().getCanonicalName() + " does not implement this fragment's contract "
					+ QuestionFragmentContract.class.getCanonicalName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mCategoryId = args.getInt(EXTRA_CATEGORY_ID, -1);
			mUserQuizId = args.getInt(EXTRA_USER_QUIZ_ID, -1);
			mQuestionId = args.getInt(EXTRA_QUESTION_ID, -1);
			mIsGeneratedQuiz = args.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
			mQuizConfiguration = args.getParcelable(EXTRA_QUIZ_CONFIGURATION);
		}

		// A missing user quiz id, question id or configuration is rejected here; the category id
		// has no such check and may stay -1.
		if (mUserQuizId == -1) {
			throw new IllegalArgumentException("This fragment must be given a user quiz id as an argument (" + EXTRA_USER_QUIZ_ID + ")");
		}

		if (mQuestionId == -1) {
			throw new IllegalArgumentException("This fragment must be given a question id as an argument (" + EXTRA_QUESTION_ID + ")");
		}

		if (mQuizConfiguration == null) {
			throw new IllegalArgumentException("This fragment must be given a valid QuizConfiguration as an argument (" + EXTRA_QUIZ_CONFIGURATION + ")");
		}
		if (savedInstanceState != null) {
			// The fullscreen flag is restored only when a real elapsed time was saved; since the
			// field starts at -1, it is read back only after some sound time was recorded.
			long currentElapsedTime = savedInstanceState.getLong(STATE_ELAPSED_SOUND_TIME, -1);
			if (currentElapsedTime != -1) {
				mElapsedSoundTime = currentElapsedTime;
				mIsMediaFullscreenDisplay = savedInstanceState.getBoolean(EXTRA_IS_MEDIA_FULLSCREEN_DISPLAY, false);
			}
		}

		setHasOptionsMenu(true);
		// The receiver is created once here, but it is registered and bound to this fragment only
		// between onStart and onStop.
		mQuestionReceiver = new QuestionReceiver();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The item is only added when the first media of the loaded question is HTML; before the
		// question loads nothing is added, and buildView invalidates the menu afterwards so this
		// runs again.
		if (mQuestion != null) {
			List<Media> mediaList = mQuestion.getMedias();
			if (mediaList != null && mediaList.size() > 0) {
				Media media = mediaList.get(0);
				if (media != null && media.getType() == Media.MediaType.HTML) {
					addShowMediaFullscreenActionBarItem(menu, inflater);
				}
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	private void addShowMediaFullscreenActionBarItem(Menu menu, MenuInflater inflater) {
		// While the media is already in fullscreen the item is not inflated, leaving
		// mShowMediaFullscreenMenuItem as it was.
		if (!mIsMediaFullscreenDisplay) {
			inflater.inflate(R.menu.media_open, menu);
			mShowMediaFullscreenMenuItem = menu.findItem(R.id.menu_media_open);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Keeps the item's visibility in step with the fullscreen flag each time the menu is
		// prepared after invalidateOptionsMenu.
		if (mShowMediaFullscreenMenuItem != null) {
			mShowMediaFullscreenMenuItem.setVisible(!mIsMediaFullscreenDisplay);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(STATE_ELAPSED_SOUND_TIME, mElapsedSoundTime);
		outState.putBoolean(EXTRA_IS_MEDIA_FULLSCREEN_DISPLAY, mIsMediaFullscreenDisplay);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the question view is added into this container later by
		// buildView.
		mContainerView = (ViewGroup) inflater.inflate(getContentLayoutId(), container, false);

		// When the layout root is itself the scroll view it is kept for the fragment's lifetime;
		// otherwise buildView takes the scroll view from the wrapper.
		if (mContainerView instanceof QuestionScrollView) {
			mScrollView = (QuestionScrollView) mContainerView;
		}
		return mContainerView;
	}

	/**
	 * Subclasses may return another layout; if its root is not a QuestionScrollView, scrolling
	 * depends on the wrapper's scroll view.
	 */
	protected int getContentLayoutId() {
		return R.layout.fragment_question;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration comes before refreshUI so broadcasts sent while the question loads reach
		// this fragment.
		mLocalBroadcastManager.registerReceiver(mQuestionReceiver, QuestionReceiver.getIntentFilter());
		mQuestionReceiver.setListener(this);
		refreshUI();
	}

	public void refreshUI() {

		// Only loads when the question is not yet in memory, so a restart with the question still
		// loaded keeps the existing view; onLoaderReset clears mQuestion so a later start loads
		// again.
		if (mQuestionId != -1 && mQuestion == null) {
			Bundle argsQuestionDetail = new Bundle();
			argsQuestionDetail.putInt(EXTRA_QUESTION_ID, mQuestionId);
			argsQuestionDetail.putInt(EXTRA_USER_QUIZ_ID, mUserQuizId);
			argsQuestionDetail.putBoolean(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);

			// The loader id is the base plus the question id, e.g. question 42 gives 1306242042,
			// which getRealId maps back to 1306242000.
			Utils.restartLoader(this, LOADER_QUESTION_DETAIL_ID + mQuestionId, argsQuestionDetail, this);

			// Explanations load in parallel with the question; whichever finishes first, buildView
			// and the explanation callback both account for the other.
			if (mQuizConfiguration.isExplanationAccessEnabled()) {
				loadExplanations();
			}
		}

	}

	/**
	 * Uses the separate explanation callbacks object, because this fragment's own callbacks are
	 * typed for a single Question cursor.
	 */
	protected void loadExplanations() {
		Bundle argsExplanationList = new Bundle();
		argsExplanationList.putInt(EXTRA_QUESTION_ID, mQuestionId);
		Utils.restartLoader(this, LOADER_EXPLANATION + mQuestionId, argsExplanationList, mExplanationLoaderCallbacks);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed;
		// Only the HTML-media item is handled here; every other item goes to the superclass.
		if (item.getItemId() == R.id.menu_media_open) {
			showQuestionMedia();
			isConsumed = true;
		} else {
			isConsumed = super.onOptionsItemSelected(item);
		}
		return isConsumed;
	}

	private void showQuestionMedia() {
		if (getActivity() != null && !isDetached() && mQuestion != null) {
			List<Media> medias = mQuestion.getMedias();
			// Opens the first media only; with no media list or an empty one the flag stays
			// unchanged.
			if (medias != null && medias.size() != 0) {
				((QuestionFragmentContract) getActivity()).showMediaInFullscreen(medias.get(0), null);
				mIsMediaFullscreenDisplay = true;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared so the next start may ask the wrapper to auto-play again.
		mSoundAutoPlayAsked = false;
		mLocalBroadcastManager.unregisterReceiver(mQuestionReceiver);
		mQuestionReceiver.setListener(null);
		// Ids must match the ones built in refreshUI and loadExplanations, hence the same
		// question-id offset and the same explanation-access condition.
		Utils.destroyLoader(this, LOADER_QUESTION_DETAIL_ID + mQuestionId);
		if (mQuizConfiguration.isExplanationAccessEnabled()) {
			Utils.destroyLoader(this, LOADER_EXPLANATION + mQuestionId);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the question view and the wrapper's listener so nothing holds the old view
		// hierarchy.
		cleanView();
	}

	@Override
	public void onTaskQuestionStart(int userQuizId, int questionId) {
		if (userQuizId == mUserQuizId && questionId != mQuestionId) {
		}
	}

	@Override
	public void onTaskQuestionUpdate(int userQuizId, int questionId) {
	}

	@Override
	public void onTaskSubQuestionUpdated(int userQuizId, int questionId) {
		if (userQuizId == mUserQuizId && questionId != mQuestionId) {
		}
	}

	@Override
	public void onTaskQuestionEnd(int userQuizId, int questionId) {
		if (userQuizId == mUserQuizId && questionId != mQuestionId) {
		}
	}

	/* DEFAULT Loader callbacks */

	@Override
	public Loader<ObjectCursor<Question>> onCreateLoader(int id, Bundle bundle) {
		Loader<ObjectCursor<Question>> loader = null;
		// Removes the question-id offset before matching; an unknown id, or a bundle without a
		// question or user quiz id, yields a null loader.
		int realId = getRealId(id);
		switch (realId) {
			case LOADER_QUESTION_DETAIL_ID: {
				int questionId = bundle.getInt(EXTRA_QUESTION_ID, -1);
				if (questionId != -1) {
					int userQuizId = bundle.getInt(EXTRA_USER_QUIZ_ID, -1);
					if (userQuizId != -1) {
						loader = new QuestionCursorLoader(getActivity(), questionId, userQuizId);
					}
				}
			}
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ObjectCursor<Question>> loader, ObjectCursor<Question> cursor) {
		int realId = getRealId(loader.getId());
		switch (realId) {
			case LOADER_QUESTION_DETAIL_ID:
				// An empty or null cursor leaves the current view and question unchanged.
				if (cursor != null && cursor.moveToFirst()) {
					mQuestion = cursor.getModel();
					// The view is built before the start attempt so that auto-play and countdown
					// find a wrapper to act on.
					buildView();
					internalStartQuestion();
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<ObjectCursor<Question>> loader) {
		int realId = getRealId(loader.getId());
		switch (realId) {
			case LOADER_QUESTION_DETAIL_ID:
				// Clearing mQuestion lets refreshUI load the question again on the next start.
				cleanView();
				mQuestion = null;
				break;
		}
	}

	/* Explanation Loader callbacks */
	protected LoaderManager.LoaderCallbacks<ObjectListCursor<Explanation>> mExplanationLoaderCallbacks = new LoaderManager.LoaderCallbacks<ObjectListCursor<Explanation>>() {

		@Override
		public Loader<ObjectListCursor<Explanation>> onCreateLoader(int id, Bundle bundle) {
			Loader<ObjectListCursor<Explanation>> loader = null;
			int realId = getRealId(id);
			switch (realId) {
				case LOADER_EXPLANATION: {
					int questionId = bundle.getInt(EXTRA_QUESTION_ID, -1);
					if (questionId != -1) {
						// A bundle without a question id produces a null loader.
						loader = ExplanationListCursorLoader.makeFromQuestionId(getActivity(), questionId);
					}
				}
					break;
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<ObjectListCursor<Explanation>> loader, ObjectListCursor<Explanation> cursor) {
			int realId = getRealId(loader.getId());
			switch (realId) {

				case LOADER_EXPLANATION:
					// The count stays 0 for a null or empty cursor, or a null model list, and is
					// still passed on so the wrapper can hide its explanation buttons.
					int numberExplanations = 0;
					if (cursor != null && cursor.moveToFirst()) {
						mExplanations = cursor.getModel();
						if (mExplanations != null) {
							numberExplanations = mExplanations.size();
						}
					} else {
						mExplanations = null;
					}
					// The wrapper may not exist yet if explanations arrive before the question;
					// buildView then reads mExplanations itself.
					if (mQuestionWrapper != null) {
						mQuestionWrapper.updateExplanationsButtonsVisibility(numberExplanations);
					}
					break;
			}
		}

		@Override
		public void onLoaderReset(Loader<ObjectListCursor<Explanation>> loader) {
			int realId = getRealId(loader.getId());
			switch (realId) {

				case LOADER_EXPLANATION:
					mExplanations = null;
					break;
			}
		}

	};

	/**
	 * Inverse of the offset added when loaders are started, e.g. 1309181042 with question 42 gives
	 * 1309181000 (LOADER_EXPLANATION).
	 */
	protected int getRealId(int id) {
		return id - mQuestionId;
	}

	/**
	 * This method is in charge of cleaning the display of the view.
	 */
	protected void cleanView() {
		// Removal needs mContainerView from onCreateView; both the view and the wrapper are
		// dropped so buildView can rebuild them from scratch.
		if (mQuestionView != null) {
			mContainerView.removeView(mQuestionView);
			mQuestionView = null;
		}
		if (mQuestionWrapper != null) {
			mQuestionWrapper.setQuestionListener(null);
			mQuestionWrapper = null;
		}
		// A scroll view that came from the wrapper belongs to the removed view and is dropped; one
		// that is the container itself is kept.
		if (!(mContainerView instanceof QuestionScrollView)) {
			mScrollView = null;
		}
	}

	/**
	 * This method is in charge of updating the view with the given question.
	 */
	protected void buildView() {
		if (mQuestion != null) {

			// The application-wide engine decides which wrapper type renders this question for the
			// given configuration.
			QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();
			mQuestionWrapper = quizViewEngine.createQuestionViewWrapper(mQuestion, mContainerView, mQuizConfiguration);

			// Order matters: the explanation count is set between initView and fillView so filling
			// the view can take it into account.
			mQuestionWrapper.initView();
			// Only when explanations were already loaded; otherwise the explanation loader
			// callback updates the buttons later.
			if (!mQuizConfiguration.isEmptyExplanationShown() && mExplanations != null) {
				mQuestionWrapper.setExplanationsSize(mExplanations.size());
			}
			mQuestionWrapper.fillView();
			// In answering mode, only the question the activity is currently answering may show
			// its next-question access.
			if (!mQuizConfiguration.isReadOnly() && getActivity() != null && !isDetached()) {
				int currentQuestionId = ((QuestionFragmentContract) getActivity()).getCurrentAnsweringQuestionId();
				if (currentQuestionId == mQuestionId) {
					mQuestionWrapper.showNextQuestionAccessIfValidated();
				}
			}
			mQuestionWrapper.setQuestionListener(this);
			mQuestionView = mQuestionWrapper.getView();

			// Keeps a scroll view found in onCreateView and only falls back to the wrapper's one.
			if (mScrollView == null) {
				mScrollView = mQuestionWrapper.getScrollView();
			}

			mContainerView.addView(mQuestionView);
			// Rebuilds the options menu now that the question's media type is known; needs the
			// fragment to be attached.
			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Call this method to know that the user must been to start the question (if it was not already).
	 * 
	 * This allows to manage the average question time management.
	 */
	protected void startQuestion() {
		// Whichever happens second, this call or the end of the question load, actually starts the
		// question, because both paths go through internalStartQuestion.
		mStartQuestionCalled = true;
		internalStartQuestion();
	}

	/**
	 * Update the model object and asks the service to start the question.
	 */
	protected void internalStartQuestion() {
		// Read-only quizzes never start a question, play auto sound or start the countdown from
		// here.
		if (!mQuizConfiguration.isReadOnly()) {
			if (mStartQuestionCalled && mQuestion != null) {
				// Marks the model as started or resumed locally before the service is told.
				mQuestion.startOrResume();
				if (getActivity() != null) {
					Intent intent = new Intent(getActivity(), KTLearningApplication.getInstance().getQuizServiceClass());
					intent.setAction("com.cyvivik.feedget.learning.ACTION_START_QUESTION");
					intent.putExtra(EXTRA_USER_QUIZ_ID, mUserQuizId);
					intent.putExtra(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
					intent.putExtra(EXTRA_QUESTION_ID, mQuestion.getId());
					Utils.startService(this, intent);

					// Only a countdown requested earlier while the question was missing is started
					// here; startCountdownTimerOnReady clears the request once it runs.
					if (mQuizConfiguration.isCountdownEnabled() && mCountdownStartAsked) {
						startCountdownTimerOnReady();
					}
					if (mQuizConfiguration.isSoundAutoPlayEnabled()) {
						// Resume point is the larger of the question's stored elapsed time and the
						// locally saved one, e.g. stored 3000 and saved 5000 resume at 5000 ms.
						mQuestionStartTimestamp = new Date().getTime();
						mElapsedSoundTime = Math.max((int) mQuestion.getElapsedTime(), mElapsedSoundTime);
						startAutoPlaySound(mElapsedSoundTime);
					}
				}

			}
		}

	}

	/**
	 * Update the given sub question progress state.
	 * 
	 * @param subQuestion
	 *            the sub question to update.
	 * @param validated
	 *            the specified validation state of the sub question (true to set it to validated, and false to set it to un-validated.
	 */
	protected void updateSubQuestion(SubQuestion subQuestion, boolean validated) {
		// Sends nothing in read-only mode, before the question is loaded, or when detached.
		if (!mQuizConfiguration.isReadOnly()) {
			if (mQuestion != null && getActivity() != null) {
				Intent intent = new Intent(getActivity(), KTLearningApplication.getInstance().getQuizServiceClass());
				intent.setAction("com.cyvivik.feedget.learning.ACTION_UPDATE_SUB_QUESTION");
				intent.putExtra(EXTRA_USER_QUIZ_ID, mUserQuizId);
				intent.putExtra(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
				intent.putExtra(EXTRA_QUESTION_ID, mQuestion.getId());
				intent.putExtra("com.cyvivik.feedget.learning.EXTRA_SUB_QUESTION_ID", subQuestion.getId());

				// Answer counts are sent only with a validation; plain answer changes send just
				// the user answers.
				if (validated) {
					intent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_VALIDATED", validated);
					intent.putExtra("com.cyvivik.feedget.learning.EXTRA_NB_NEUTRAL_ANSWER", subQuestion.getNbNeutralAnswer());
					intent.putExtra("com.cyvivik.feedget.learning.EXTRA_NB_RIGHT_ANSWER", subQuestion.getNbRightAnswer());
					intent.putExtra("com.cyvivik.feedget.learning.EXTRA_NB_WRONG_ANSWER", subQuestion.getNbWrongAnswer());
				}
				SubQuestion.Type type = subQuestion.getType();
				SubQuestion.DisplayType displayType = subQuestion.getDisplayType();
				// Only these three sub question types reach the service; for any other type the
				// intent is built but never sent.
				if (type == SubQuestion.Type.UserInput || type == SubQuestion.Type.MultipleChoice || type == SubQuestion.Type.ExclusifChoice) {

					UserAnswer[] answer = subQuestion.getUserAnswers();
					intent.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_ANSWERS", answer);

					// These display types also carry their free-form input, serialized to JSON by
					// the sub question.
					if (displayType == SubQuestion.DisplayType.QCMHoles || displayType == SubQuestion.DisplayType.UserInput || displayType == SubQuestion.DisplayType.Holes
							|| displayType == SubQuestion.DisplayType.Puzzle) {
						intent.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_INPUT_ANSWER", subQuestion.getUserInputAnswerToJsonString());
					}

					Utils.startService(this, intent);
				}

			}
		}
	}

	/**
	 * Asks the question view to validate the question.
	 */
	public void validateQuestion() {
		if (!mQuizConfiguration.isReadOnly()) {
			if (mQuestionWrapper != null) {
				mQuestionWrapper.validateQuestion();
			}
		}
	}

	/**
	 * Validates all the sub questions, ends the question and saves the state to the service.
	 */
	protected void endQuestion() {
		// Nothing happens for a question without sub questions: it is neither ended nor reported
		// to the activity.
		if (!mQuizConfiguration.isReadOnly()) {
			if (mQuestion != null) {
				List<SubQuestion> subQuestions = mQuestion.getSubQuestions();
				if (subQuestions != null && subQuestions.size() != 0) {
					// Each sub question is first sent as validated with its counts, so the service
					// has final answers before the end request.
					for (SubQuestion subQuestion : subQuestions) {
						updateSubQuestion(subQuestion, true);
					}
					// The model is ended even when the fragment is detached; only the service
					// request and activity callback need an activity.
					mQuestion.end();
					if (getActivity() != null) {
						Intent intent = new Intent(getActivity(), KTLearningApplication.getInstance().getQuizServiceClass());
						intent.setAction("com.cyvivik.feedget.learning.ACTION_END_QUESTION");
						intent.putExtra(EXTRA_USER_QUIZ_ID, mUserQuizId);
						intent.putExtra(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
						intent.putExtra(EXTRA_QUESTION_ID, mQuestion.getId());
						Utils.startService(this, intent);
						if (getActivity() != null && !isDetached()) {
							((QuestionFragmentContract) getActivity()).endQuestion(mQuestion);
						}
					}
				}
			}
		}
	}

	/**
	 * Updates the current sub question with the current answer.
	 */
	@Override
	public void onAnswerSelected(AnswerViewWrapper sender, Question question, SubQuestion subQuestion, Answer answer) {
		// A single answer choice is stored as an unvalidated change.
		if (!mQuizConfiguration.isReadOnly()) {
			updateSubQuestion(subQuestion, false);
		}
	}

	@Override
	public void onSubQuestionAnswerChanged(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion) {
		if (!mQuizConfiguration.isReadOnly()) {
			updateSubQuestion(subQuestion, false);
		}
	}

	@Override
	public void onSubQuestionQCMHoleClick(SubQuestionHoleViewWrapper sender, Question question, SubQuestionQcmHole subQuestion, SubQuestionPartHoleInfo infoHole) {
		// The sender wrapper is the dialog's listener, so the chosen hole answer goes straight
		// back to that hole view rather than through this fragment.
		final SubQuestionQcmHoleDialogFragment dialogFragment;
		if (question != null && subQuestion != null) {
			dialogFragment = SubQuestionQcmHoleDialogFragment.showDialog(this, infoHole, subQuestion.getQcmAnswer());
			dialogFragment.setSubQuestionQcmHoleDialogFragmentListener(sender);
		}
	}

	@Override
	public void onSubQuestionValidated(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion) {
		// The update goes to the service before feedback is shown or the next sub question is
		// reached.
		if (!mQuizConfiguration.isReadOnly()) {
			updateSubQuestion(subQuestion, true);
			checkAndDisplaySubQuestionError(subQuestion, sender);

		}
	}

	@Override
	public void onQuestionValidated(QuestionViewWrapper sender, Question question) {
		if (!mQuizConfiguration.isReadOnly()) {
			// The question is ended and saved before feedback is shown or any advance happens.
			endQuestion();
			checkAndDisplayQuestionError(question, sender);
		}

	}

	/**
	 * Checks if the view must display the error or not.
	 */
	protected void checkAndDisplaySubQuestionError(SubQuestion subQuestion, SubQuestionViewWrapper wrapper) {
		Quiz.ValidationMode validationMode = mQuizConfiguration.getValidationMode();
		// Only in BySubQuestion mode does a sub question validation show feedback; other modes
		// move straight to the next unvalidated sub question.
		if (validationMode == Quiz.ValidationMode.BySubQuestion) {
			displaySubQuestionError(subQuestion, wrapper); // always show errors
			if (mQuizConfiguration.isExplanationAccessEnabled()) {
				displaySubQuestionExplanationAccess(subQuestion, wrapper);
			}
			// Without auto-advance the user gets a button to continue; with it, the delayed action
			// advances instead.
			if (!mQuizConfiguration.isSubQuestionAutoAdvanceEnabled()) {
				displayNextSubQuestionAccess(subQuestion, wrapper);
			}
		} else {
			showNextSubQuestion();
		}
	}

	/**
	 * Only display the error element and scrolls to it.
	 */
	protected void displaySubQuestionError(SubQuestion subQuestion, SubQuestionViewWrapper wrapper) {
		if (mScrollView != null) {
			// The error is shown and scrolled to only when a scroll view exists; the delayed
			// advance is scheduled either way.
			wrapper.displayError(true, mScrollView);
		}
		// Removing first means repeated validations within the delay restart the timer instead of
		// queuing several advances.
		mDisplayErrorAnimHandler.removeCallbacks(mSubQuestionEndAnimationAction);
		mDisplayErrorAnimHandler.postDelayed(mSubQuestionEndAnimationAction, DELAY_ERROR_MESSAGE);
	}

	/**
	 * Display the explanation access button if has explanation for the given sub question.
	 */
	protected void displaySubQuestionExplanationAccess(SubQuestion subQuestion, SubQuestionViewWrapper wrapper) {
		List<Explanation> subQuestionExplanations = getExplanationsForSubQuestion(subQuestion);
		// The button appears only when at least one explanation targets this sub question; a null
		// list means none are loaded.
		if (subQuestionExplanations != null && subQuestionExplanations.size() > 0) {
			wrapper.displayExplanationAccess();
		}
	}

	/* SubQuestion - Display explanations */

	@Override
	public void onSubQuestionExplanationAccessClicked(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion) {
		ArrayList<Explanation> subQuestionExplanations = getExplanationsForSubQuestion(subQuestion);
		displayExplanationFragment(question, subQuestion, subQuestionExplanations);
	}

	/**
	 * Returns null when the sub question is null or no explanations are loaded, and an empty list
	 * when none match its id; matches are sorted by Explanation's own ordering.
	 */
	protected ArrayList<Explanation> getExplanationsForSubQuestion(SubQuestion subQuestion) {
		ArrayList<Explanation> subQuestionExplanations = null;
		if (subQuestion != null && mExplanations != null && mExplanations.size() != 0) {
			final int subQuestionId = subQuestion.getId();
			subQuestionExplanations = new ArrayList<Explanation>();
			for (Explanation explanation : mExplanations) {
				if (explanation.getSubQuestionId() == subQuestionId) {
					subQuestionExplanations.add(explanation);
				}
			}
			Collections.sort(subQuestionExplanations);
		}
		return subQuestionExplanations;
	}

	/* sub question - Display next sub question */

	/**
	 * Display the next sub question access button.
	 */
	protected void displayNextSubQuestionAccess(SubQuestion subQuestion, SubQuestionViewWrapper wrapper) {
		if (!mQuizConfiguration.isReadOnly()) {
			wrapper.displayNextSubQuestionAccess();
		}
	}

	/**
	 * Checks if the view must display the error or not.
	 */
	protected void checkAndDisplayQuestionError(Question question, QuestionViewWrapper wrapper) {
		Quiz.ValidationMode validationMode = mQuizConfiguration.getValidationMode();
		// In BySubQuestion mode the feedback was already given per sub question, so nothing more
		// is shown for the whole question.
		if (validationMode == Quiz.ValidationMode.BySubQuestion) {
			// nothing to do here
		} else if (validationMode == Quiz.ValidationMode.ByQuestion) {
			displayQuestionError(question, wrapper); // always show errors
			if (mQuizConfiguration.isExplanationAccessEnabled()) {
				displayQuestionExplanationAccess(question, wrapper);
			}
			if (!mQuizConfiguration.isQuestionAutoAdvanceEnabled()) {
				displayNextQuestionAccess(question, wrapper);
			}
		} else if (validationMode == Quiz.ValidationMode.ByQuiz) {
			showNextQuestion();
		}
	}

	/**
	 * Only display the error element and scrolls to it.
	 */
	protected void displayQuestionError(Question question, QuestionViewWrapper wrapper) {
		if (mScrollView != null) {
			wrapper.displayError(true, mScrollView);
		}
		// Same restart-the-timer pattern as for sub questions, using the question-level action.
		mDisplayErrorAnimHandler.removeCallbacks(mQuestionEndAnimationAction);
		mDisplayErrorAnimHandler.postDelayed(mQuestionEndAnimationAction, DELAY_ERROR_MESSAGE);
	}

	/**
	 * Display the explanation access button if has explanation for the given question.
	 */
	protected void displayQuestionExplanationAccess(Question question, QuestionViewWrapper wrapper) {
		ArrayList<Explanation> questionExplanations = getExplanationsForQuestion(question);
		if (questionExplanations != null && questionExplanations.size() > 0) {
			wrapper.displayExplanationAccess();
		}
	}

	/* Question - Display explanations */

	@Override
	public void onQuestionExplanationAccessClicked(QuestionViewWrapper sender, Question question) {
		ArrayList<Explanation> questionExplanations = getExplanationsForQuestion(question);
		displayExplanationFragment(question, questionExplanations);
	}

	/**
	 * Collects every explanation attached to any sub question of the question, e.g. sub questions
	 * 7 and 9 keep the explanations whose sub question id is 7 or 9.
	 */
	protected ArrayList<Explanation> getExplanationsForQuestion(Question question) {
		ArrayList<Explanation> questionExplanations = null;
		// Null when there is nothing to match against; an empty list when explanations exist but
		// none belong to these sub questions.
		if (question == null || question.getSubQuestions() == null || mExplanations == null || mExplanations.size() == 0) {
			questionExplanations = null;
		} else {
			List<SubQuestion> subQuestions = question.getSubQuestions();
			// Ids are copied into an array first so the inner loop does not call getId again for
			// every explanation.
			int subQuestionIds[] = new int[subQuestions.size()];
			int i = 0;
			for (SubQuestion subQuestion : subQuestions) {
				subQuestionIds[i] = subQuestion.getId();
				i++;
			}
			questionExplanations = new ArrayList<Explanation>();
			for (Explanation explanation : mExplanations) {
				for (int j = 0; j < subQuestionIds.length; j++) {
					int subQuestionId = subQuestionIds[j];
					if (explanation.getSubQuestionId() == subQuestionId) {
						questionExplanations.add(explanation);
						// Stops after the first matching id so an explanation is added at most
						// once even if ids repeat.
						break; // break second for
					}
				}

			}
			Collections.sort(questionExplanations);
		}
		return questionExplanations;
	}

	/* Question - Display next question */

	/**
	 * Display the next question access button.
	 */
	protected void displayNextQuestionAccess(Question question, QuestionViewWrapper wrapper) {
		if (!mQuizConfiguration.isReadOnly()) {
			wrapper.displayNextQuestionAccess();
		}
	}

	/* Display explanation fragments */

	protected void displayExplanationFragment(Question question, ArrayList<Explanation> explanations) {
		displayExplanationFragment(question, null, explanations);
	}

	protected void displayExplanationFragment(Question question, SubQuestion subQuestion, ArrayList<Explanation> explanations) {
		if (question != null) {
			final int questionId = question.getId();
			// -1 marks a question-level request, where explanations span all sub questions.
			final int subQuestionId = subQuestion != null ? subQuestion.getId() : -1;
			ExplanationDialogFragment.showDialog(this, questionId, subQuestionId, explanations, mQuizConfiguration);
		}
	}

	/**
	 * Kept as final fields so removeCallbacks can match the exact instance posted before.
	 */
	protected final Runnable mSubQuestionEndAnimationAction = new Runnable() {

		@Override
		public void run() {
			onSubQuestionErrorDisplayed();
		}
	};

	protected final Runnable mQuestionEndAnimationAction = new Runnable() {

		@Override
		public void run() {
			onQuestionErrorDisplayed();
		}
	};

	protected void onSubQuestionErrorDisplayed() {
		// Advances only with auto-advance on; otherwise the next-access button shown earlier waits
		// for the user.
		if (mQuizConfiguration.isSubQuestionAutoAdvanceEnabled()) {
			showNextSubQuestion();
		}
	}

	protected void onQuestionErrorDisplayed() {
		if (mQuizConfiguration.isQuestionAutoAdvanceEnabled()) {
			showNextQuestion();
		}
	}

	@Override
	public void onNextSubQuestionAccessClicked(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion) {
		showNextSubQuestion();
	}

	@Override
	public void onNextQuestionAccessClicked(QuestionViewWrapper sender, Question question) {
		showNextQuestion();
	}

	/**
	 * Scrolls to the first sub question not yet validated; when all are validated, only
	 * BySubQuestion mode moves on to the next question.
	 */
	protected void showNextSubQuestion() {
		if (mQuestion != null) {
			List<SubQuestion> subQuestions = mQuestion.getSubQuestions();
			if (subQuestions != null) {
				for (SubQuestion subQuestionIt : subQuestions) {
					if (!subQuestionIt.isValidated()) {
						scrollToSubQuestion(subQuestionIt.getId());
						return;
					}
				}
				if (mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.BySubQuestion) {
					showNextQuestion();
				}
			}
		}
	}

	protected void showNextQuestion() {
		// The activity decides which question follows; nothing happens when detached.
		if (getActivity() != null && !isDetached()) {
			((QuestionFragmentContract) getActivity()).showNextQuestion(mQuestion);
		}
	}

	protected void scrollToSubQuestion(int subQuestionId) {
		// Needs a built wrapper; without a scroll view the call only looks up the view.
		final View subQuestionView = mQuestionWrapper.getSubQuestionView(subQuestionId);
		if (mScrollView != null) {
			mScrollView.scrollTo(subQuestionView);
		}
	}

	public boolean hasQuestionAnError() {
		// False while the question is not loaded.
		return mQuestion == null ? false : mQuestion.hasAnError();
	}

	protected void startAutoPlaySound(long elpasedTime) {
		// The host must be a QuizDetailActivity, or this cast throws ClassCastException.
		QuizDetailActivity quizActivity = (QuizDetailActivity) getActivity();
		// Only the question the activity currently shows may auto-play, so pre-built neighbouring
		// fragments stay silent.
		if (quizActivity != null && quizActivity.getCurrentQuestionId() == mQuestionId) {
			if (mQuizConfiguration.isSoundAutoPlayEnabled() && !mSoundAutoPlayAsked) {
				if (mQuestionWrapper != null) {
					mSoundAutoPlayAsked = true;
					// A positive time replaces the stored one; zero or less resumes from what is
					// already stored.
					if (elpasedTime > 0) {
						mElapsedSoundTime = elpasedTime;
					}
					mQuestionWrapper.startAutoPlaySound(mElapsedSoundTime);
				}
			}
		}
	}

	public void startCountdownTimerOnReady() {
		QuizDetailActivity quizActivity = (QuizDetailActivity) getActivity();
		// Before the question loads the request is only remembered; internalStartQuestion starts
		// the countdown once the question is there.
		if (mQuestion == null) {
			mCountdownStartAsked = true;
		} else if (mQuizConfiguration.isCountdownEnabled() && quizActivity != null && quizActivity.getCurrentQuestionId() == mQuestionId) {
			// An already validated question never starts the countdown, and the request flag stays
			// set in that case.
			if (!mQuestion.isValidated()) {
				quizActivity.startCountdownTimer();
				mCountdownStartAsked = false;
			}
		}
	}

	protected void startQuestionElpasedSoundTime() {
		mQuestionStartTimestamp = new Date().getTime();
	}

	/**
	 * Adds the time since the last play start, e.g. started at 10000 and paused at 11500 adds 1500
	 * ms; without a start timestamp nothing is added.
	 */
	protected void stopQuestionElpasedSoundTime() {
		long diff = 0;
		if (mQuestionStartTimestamp > 0) {
			long currentTime = new Date().getTime();
			diff = currentTime - mQuestionStartTimestamp;
		}
		mQuestionStartTimestamp = -1;
		mElapsedSoundTime += diff;
	}

	/**
	 * Used once all sounds have completed, so the next playback starts from zero.
	 */
	protected void resetQuestionElpasedSoundTime() {
		mQuestionStartTimestamp = -1;
		mElapsedSoundTime = 0;
	}

	@Override
	public void onImageMediaTouched(Media media, ImageView view) {
		// Only image media open fullscreen from a touch; the touched view is passed to the
		// activity along with the media.
		if (media != null && media.getType() == Media.MediaType.Image) {
			if (getActivity() != null && !isDetached()) {
				((QuestionFragmentContract) getActivity()).showMediaInFullscreen(media, view);
			}
		}
	}

	@Override
	public void onSoundMediaPlayed(MediaViewWrapper mediaViewWrapper, Media media) {
		if (media != null && media.getType() == Media.MediaType.Sound) {
			startQuestionElpasedSoundTime();
		}
	}

	@Override
	public void onSoundMediaPaused(MediaViewWrapper mediaViewWrapper, Media media) {
		if (media != null && media.getType() == Media.MediaType.Sound) {
			// Cleared so a later start may auto-play again from the accumulated time.
			mSoundAutoPlayAsked = false;
			stopQuestionElpasedSoundTime();
		}
	}

	@Override
	public void onSoundMediaStopped(MediaViewWrapper mediaViewWrapper, Media media) {
		if (media != null && media.getType() == Media.MediaType.Sound) {
			mSoundAutoPlayAsked = false;
			stopQuestionElpasedSoundTime();
		}
	}

	@Override
	public void onSoundMediaCompleted(MediaViewWrapper mediaViewWrapper, Media media, long elapsedTimeLeft) {
		if (media != null && media.getType() == Media.MediaType.Sound) {
			// A single sound completing only stops timing; the auto-play flag is cleared once all
			// of the question's sounds complete.
			stopQuestionElpasedSoundTime();
		}
	}

	@Override
	public void onAllQuestionSoundMediaCompleted(int mediaPlayedNumber, long elapsedTimeLeft) {
		mSoundAutoPlayAsked = false;

		// The activity is told before the elapsed time is reset to zero.
		if (getActivity() != null && !isDetached()) {
			((QuestionFragmentContract) getActivity()).onAllQuestionMediaSoundCompleted(mQuestion, mediaPlayedNumber);
		}
		resetQuestionElpasedSoundTime();
	}

	@Override
	public void onVideoMediaFullScreenTouched(Media media, long elapsedTimeLeft) {
		// Video fullscreen passes no view, unlike images.
		if (media != null && media.getType() == Media.MediaType.Video) {
			if (getActivity() != null && !isDetached()) {
				((QuestionFragmentContract) getActivity()).showMediaInFullscreen(media, null);
			}
		}
	}

	/**
	 * Called once the media fullscreen is hidden: the menu item used to show the question media
	 * in fullscreen is shown again.
	 */
	public void hideMediaFullscreenActionBarItem() {
		if (mQuestion != null) {
			List<Media> mediaList = mQuestion.getMedias();
			if (mediaList != null && mediaList.size() > 0) {
				Media media = mediaList.get(0);
				if (media != null && media.getType() == Media.MediaType.HTML) {

					// Invalidating the menu re-runs the menu callbacks, which read this flag to
					// show the item again; the fragment must be attached here.
					mIsMediaFullscreenDisplay = false;
					getActivity().invalidateOptionsMenu();
				}
			}
		}
	}

	/**
	 * Called when the media fullscreen is shown: the menu item used to show the question media in
	 * fullscreen is hidden while it lasts.
	 */
	public void showMediaFullscreenActionBarItem() {
		if (mQuestion != null) {
			List<Media> mediaList = mQuestion.getMedias();
			if (mediaList != null && mediaList.size() > 0) {
				Media media = mediaList.get(0);
				if (media != null && media.getType() == Media.MediaType.HTML) {

					// The menu callbacks then hide the item, or skip inflating it, while the
					// fullscreen display lasts.
					mIsMediaFullscreenDisplay = true;
					getActivity().invalidateOptionsMenu();
				}
			}
		}
	}
}
