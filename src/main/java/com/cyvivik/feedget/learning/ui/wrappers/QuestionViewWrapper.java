/*
 * Builds and drives the on-screen view of one quiz question. initView inflates the question layout
 * and finds its title, media container, sub-question container and three deferred button stubs;
 * fillView then fills them, creating media and sub-question wrappers through the application's
 * QuizViewEngine. Events from the child wrappers and from the buttons are passed up to one
 * OnQuestionViewListener with this question added, while validation, read-only mode, explanation
 * access and next-question access are decided from the QuizConfiguration. Auto-played sounds are
 * chained: first the question's own sound media in order, then each sub-question's sounds in turn,
 * and finally the listener gets the total played count and the remaining time.
 */
package com.cyvivik.feedget.learning.ui.wrappers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.model.SubQuestionPartHoleInfo;
import com.cyvivik.feedget.learning.model.SubQuestionQcmHole;
import com.cyvivik.feedget.learning.ui.views.QuestionButton;
import com.cyvivik.feedget.learning.ui.views.QuestionScrollView;

import java.util.ArrayList;
import java.util.List;

public class QuestionViewWrapper implements SubQuestionViewWrapper.OnSubQuestionViewListener, View.OnClickListener, MediaViewWrapper.OnMediaViewListener {

    /**
     * Tag for the Log.d calls made by the event handlers.
     */
    private final String TAG = QuestionViewWrapper.class.getSimpleName();

    /**
     * When true, the handlers log question, sub-question and answer ids.
     */
    protected boolean DEBUG_MODE = false;

    protected final Question mQuestion;

    protected final ViewGroup mParent;

    protected final QuizConfiguration mQuizConfiguration;

    protected OnQuestionViewListener mListener;

    /**
     * Root view inflated by initView; while it is null, getView throws.
     */
    protected ViewGroup mQuestionView;
    protected TextView mTitleView;
    protected ViewGroup mMediasView;
    protected ViewGroup mSubQuestionsView;
    protected View mValidateView;
    protected View mExplanationView;
    protected View mNextQuestionView;

    /**
     * One wrapper per sub-question, in the question's order, built by generateSubQuestionViews. It
     * stays null when the layout has no sub-question container, which is why most loops over it
     * check for null first.
     */
    protected ArrayList<SubQuestionViewWrapper> mSubQuestionWrappers;

    /**
     * Each stub is set to null once inflated, so each button is created at most once.
     */
    protected ViewStub mValidateViewStub;
    protected ViewStub mExplanationViewStub;
    protected ViewStub mNextQuestionViewStub;

    /**
     * Number of available explanations. When empty explanations are not shown, a value of 0 hides
     * the explanation buttons.
     */
    protected int mExplanationsSize;

    /**
     * Tri-state result of checkValidity, stored by fillView: TRUE only when every sub-question
     * reported TRUE; null when not computed or a sub-question returned null.
     */
    protected Boolean mIsValid = null;

    /**
     * Sentinels for the two playing indices: -1 means every sound was played, -2 means playback
     * has not started, and any value of 0 or more is the position of the wrapper now playing.
     */
    private static final int AUDIO_ENDED = -1;
    private static final int AUDIO_NOT_STARTED = -2;

    protected QuestionScrollView mScrollView;
    /**
     * Index into mSoundMediaViewWrappers, while mSubQuestionPlayingId indexes
     * mSubQuestionWrappers.
     */
    private int mSoundPlayingId = AUDIO_NOT_STARTED;
    private int mSubQuestionPlayingId = AUDIO_NOT_STARTED;
    /**
     * Queue of Sound media wrappers in display order; it is filled only when sound auto-play is
     * enabled.
     */
    protected ArrayList<MediaViewWrapper> mSoundMediaViewWrappers;
    /**
     * Sound media completed in the current auto-play run, including the counts reported by
     * sub-questions. It is reset when playback is reset and after each report.
     */
    private int mMediaPlayedNumber = 0;
    /**
     * Time value carried along the auto-play chain; it is -1 until startAutoPlaySound sets it.
     */
    protected long mElapsedTime = -1;

    /**
     * Receives every event of this wrapper and of its children, with this wrapper's Question added
     * to the arguments that the child wrapper gave.
     */
    public interface OnQuestionViewListener {


        public void onAnswerSelected(AnswerViewWrapper sender, Question question, SubQuestion subQuestion, Answer answer);

        public void onSubQuestionValidated(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion);

        public void onSubQuestionQCMHoleClick(SubQuestionHoleViewWrapper sender, Question question, SubQuestionQcmHole subQuestion, SubQuestionPartHoleInfo infoHole);

        public void onSubQuestionExplanationAccessClicked(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion);

        public void onNextSubQuestionAccessClicked(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion);

        public void onQuestionValidated(QuestionViewWrapper sender, Question question);

        public void onQuestionExplanationAccessClicked(QuestionViewWrapper sender, Question question);

        public void onNextQuestionAccessClicked(QuestionViewWrapper sender, Question question);

        public void onSubQuestionAnswerChanged(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion);

        public void onImageMediaTouched(Media media, ImageView imageView);

        public void onVideoMediaFullScreenTouched(Media media, long elapsedTimeLeft);

        public void onSoundMediaPlayed(MediaViewWrapper mediaViewWrapper, Media media);

        public void onSoundMediaPaused(MediaViewWrapper mediaViewWrapper, Media media);

        public void onSoundMediaStopped(MediaViewWrapper mediaViewWrapper, Media media);

        public void onSoundMediaCompleted(MediaViewWrapper mediaViewWrapper, Media media, long elapsedTimeLeft);

        public void onAllQuestionSoundMediaCompleted(int mediaPlayedNumber, long elapsedTimeLeft);

    }

    /**
     * Only stores its arguments; no view exists until initView runs.
     */
    public QuestionViewWrapper(Question question, ViewGroup parent, QuizConfiguration quizConfiguration) {
        this.mQuestion = question;
        this.mParent = parent;
        this.mQuizConfiguration = quizConfiguration;
        this.mSoundMediaViewWrappers = new ArrayList<MediaViewWrapper>();
    }

    public void setQuestionListener(OnQuestionViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Inflates without attaching to the parent, so the caller must add getView() itself. The root
     * is kept as the scroll view only when it is a QuestionScrollView. Ids missing from the layout
     * leave their field null, and fillView checks for that.
     */
    public void initView() {
        Context ctx = mParent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);

        mQuestionView = (ViewGroup) inflater.inflate(R.layout.view_question, mParent, false);
        if (mQuestionView instanceof QuestionScrollView) {
            mScrollView = (QuestionScrollView) mQuestionView;
        }

        mTitleView = (TextView) mQuestionView.findViewById(R.id.question_title);
        mMediasView = (ViewGroup) mQuestionView.findViewById(R.id.question_medias);
        mSubQuestionsView = (ViewGroup) mQuestionView.findViewById(R.id.question_sub_questions);
        mValidateViewStub = (ViewStub) mQuestionView.findViewById(R.id.question_validate);
        mExplanationViewStub = (ViewStub) mQuestionView.findViewById(R.id.question_explanation_access);
        mNextQuestionViewStub = (ViewStub) mQuestionView.findViewById(R.id.question_next_question_access);
    }

    /**
     * Steps must run in this order: sub-question wrappers and the validate button have to exist
     * before checkValidity, which reads the wrappers and may enable the button.
     */
    public void fillView() {
        if (mQuestion == null) {
            throw new IllegalStateException("mQuestion should be initialized with the correct Question in the constructor");
        }

        // An empty title leaves the title view at its layout visibility.
        if (mTitleView != null && !TextUtils.isEmpty(mQuestion.getTitle())) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mQuestion.getTitle());
        }

        // medias
        if (mMediasView != null) {
            generateMediaViews();
        }

        // sub questions
        if (mSubQuestionsView != null) {
            generateSubQuestionViews();
        }

        // validate button
        if (mQuizConfiguration.isValidateButtonEnabledOnQuestion(mQuestion)) {
            generateValidateButton();
        }
        // Validity is computed only when valid answers are to be shown or answering is allowed. If
        // every sub-question is already valid, checkValidity also switches the view to read-only
        // mode.
        if (mQuizConfiguration.isShowValidAnswerEnabled() || !mQuizConfiguration.isReadOnly()) {
            // Current validity of the answers
            mIsValid = checkValidity();

        }
    }

    /**
     * If the first media is HTML, the method returns before any media view is created, including
     * views for the media after it.
     */
    protected void generateMediaViews() {
        List<Media> medias = mQuestion.getMedias();

        // No media views are generated when the first media is HTML
        if (medias != null && medias.size() > 0) {
            Media media = medias.get(0);
            if (media != null && media.getType() == Media.MediaType.HTML) {
                return;
            }
        }
        // Cleared so that calling this method again does not queue the same sounds twice.
        if (mSoundMediaViewWrappers.size() > 0) {
            mSoundMediaViewWrappers.clear();
        }

        QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();

        // The listener is set before initView and fillView. Each view goes through addMedia, and
        // the Sound wrappers are queued in the order they appear.
        for (Media media : medias) {
            MediaViewWrapper wrapper = quizViewEngine.createMediaViewWrapper(media, mMediasView, mQuizConfiguration);
            wrapper.setMediaViewListener(this);
            wrapper.initView();
            wrapper.fillView();

            View mediaView = wrapper.getView();
            addMedia(mediaView, mMediasView, media);
            if (mQuizConfiguration.isSoundAutoPlayEnabled() && media.getType() == Media.MediaType.Sound) {
                mSoundMediaViewWrappers.add(wrapper);
            }
        }
    }

    /**
     * Hook for subclasses that place media differently; by default it appends to the container.
     */
    protected void addMedia(View mediaView, ViewGroup parent, Media media) {
        parent.addView(mediaView);
    }

    /**
     * Reuses the wrapper list if it exists. The explanation count is passed before the
     * sub-question's fillView so that the sub-question can use it while filling itself.
     */
    protected void generateSubQuestionViews() {
        List<SubQuestion> subQuestions = mQuestion.getSubQuestions();
        if (mSubQuestionWrappers == null) {
            mSubQuestionWrappers = new ArrayList<SubQuestionViewWrapper>(subQuestions.size());
        } else {
            mSubQuestionWrappers.clear();
        }

        QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();

        SubQuestionViewWrapper wrapper;
        for (SubQuestion subQuestion : subQuestions) {
            wrapper = quizViewEngine.createSubQuestionViewWrapper(subQuestion, mSubQuestionsView, mQuizConfiguration);
            wrapper.initView();
            if (!mQuizConfiguration.isEmptyExplanationShown()) {
                wrapper.setExplanationsSize(mExplanationsSize);
            }
            wrapper.fillView();
            wrapper.setSubQuestionListener(this);

            View subQuestionView = wrapper.getView();
            addSubQuestion(subQuestionView, mSubQuestionsView, subQuestion);

            // The list order matches the model's order, which the auto-play chain and
            // showNextQuestionAccessIfValidated rely on.
            mSubQuestionWrappers.add(wrapper);
        }
    }

    protected void addSubQuestion(View subQuestionView, ViewGroup parent, SubQuestion subQuestion) {
        parent.addView(subQuestionView);
    }

    /**
     * The button starts enabled and clickable only when an empty answer is allowed; otherwise
     * showValidateBt enables it later.
     */
    protected void generateValidateButton() {
        if (mValidateViewStub != null) {
            mValidateViewStub.setLayoutResource(R.layout.view_validate);
            mValidateView = mValidateViewStub.inflate();

            boolean isNoAnswerAllowed = mQuizConfiguration.isNoAnswerAllowed();
            mValidateView.setEnabled(isNoAnswerAllowed);
            if (isNoAnswerAllowed) {
                mValidateView.setOnClickListener(this);
            }

            ((QuestionButton) mValidateView).setAnswerState(!mQuestion.hasAnError() && mQuestion.isValidated(), !(!mQuestion.hasAnError() || !mQuestion.isValidated()));
            // A ViewStub can be inflated only once, so the stub is dropped to block a second
            // inflate.
            mValidateViewStub = null;
        }
    }

    /**
     * Created only when explanation access is enabled. When empty explanations are not shown, a
     * count of 0 keeps the button hidden.
     */
    protected void generateExplanationButton() {
        if (mExplanationViewStub != null && mQuizConfiguration.isExplanationAccessEnabled()) {
            mExplanationViewStub.setLayoutResource(R.layout.view_explanation_access);
            mExplanationView = mExplanationViewStub.inflate();
            mExplanationView.setOnClickListener(this);
            if (!mQuizConfiguration.isEmptyExplanationShown()) {
                mExplanationView.setVisibility(mExplanationsSize == 0 ? View.GONE : View.VISIBLE);
            }
            mExplanationViewStub = null;
        }
    }

    /**
     * Not created when questions auto-advance. It uses the same answer-state flags as the validate
     * button.
     */
    protected void generateNextQuestionButton() {
        if (mNextQuestionViewStub != null && !mQuizConfiguration.isQuestionAutoAdvanceEnabled()) {
            mNextQuestionViewStub.setLayoutResource(R.layout.view_next_question_access);
            mNextQuestionView = mNextQuestionViewStub.inflate();
            mNextQuestionView.setOnClickListener(this);

            ((QuestionButton) mNextQuestionView).setAnswerState(!mQuestion.hasAnError() && mQuestion.isValidated(), !(!mQuestion.hasAnError() || !mQuestion.isValidated()));
            mNextQuestionViewStub = null;
        }
    }

    /**
     * In ByQuestion mode without auto-advance, the next-question button appears only if mIsValid,
     * as stored by fillView, is TRUE. In BySubQuestion mode, the last wrapper of the run of
     * validated sub-questions at the start is asked to show its own next access. For example,
     * validated, validated, not validated selects the second wrapper; if the first is not
     * validated, nothing is shown.
     */
    public void showNextQuestionAccessIfValidated() {
        if (!mQuizConfiguration.isQuestionAutoAdvanceEnabled() && mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.ByQuestion) {
            if (mIsValid != null && mIsValid.compareTo(true) == 0) {
                displayNextQuestionAccess();
            }
        } else if (!mQuizConfiguration.isSubQuestionAutoAdvanceEnabled() && mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.BySubQuestion) {
            SubQuestionViewWrapper previousWrapper = null;
            for (SubQuestionViewWrapper wrapper : mSubQuestionWrappers) {
                if (!wrapper.isValidated()) {
                    break;
                }
                previousWrapper = wrapper;
            }
            if (previousWrapper != null) {
                previousWrapper.showNextSubQuestionAccessIfValidated();
            }
        }
    }

    /**
     * Throws if initView has not run.
     */
    public ViewGroup getView() {
        if (mQuestionView == null) {
            throw new IllegalStateException("mQuestionView should be initialized by calling initView() method");
        }
        return mQuestionView;
    }

    /**
     * Null before initView or when the root is not a QuestionScrollView.
     */
    public QuestionScrollView getScrollView() {
        return mScrollView;
    }

    /**
     * Ignored in read-only mode. Otherwise it enables the validate button before passing the event
     * on.
     */
    @Override
    public void onAnswerSelected(AnswerViewWrapper sender, SubQuestion subQuestion, Answer answer) {
        if (!mQuizConfiguration.isReadOnly()) {
            if (DEBUG_MODE) {
                Log.d(TAG, "onAnswerSelected() - questionId=" + mQuestion.getId() + "; subQuestionId=" + subQuestion.getId() + "; answerId=" + answer.getId());
            }
            showValidateBt();
            if (mListener != null) {
                mListener.onAnswerSelected(sender, mQuestion, subQuestion, answer);
            }
        }
    }

    @Override
    public void onSubQuestionAnswerChanged(SubQuestionViewWrapper sender, SubQuestion subQuestion) {
        if (!mQuizConfiguration.isReadOnly()) {
            if (DEBUG_MODE) {
                Log.d(TAG, "onSubQuestionAnswerChanged() - questionId=" + mQuestion.getId() + "; subQuestionId=" + subQuestion.getId());
            }

            if (mListener != null) {
                mListener.onSubQuestionAnswerChanged(sender, mQuestion, subQuestion);
            }
        }
    }

    /**
     * After passing the event on, it checks the model's sub-questions, not the wrappers. When all
     * of them are validated, validateQuestion runs, so onQuestionValidated follows
     * onSubQuestionValidated. An empty list counts as all validated.
     */
    @Override
    public void onSubQuestionValidated(SubQuestionViewWrapper sender, SubQuestion subQuestion) {
        if (!mQuizConfiguration.isReadOnly()) {
            if (DEBUG_MODE) {
                Log.d(TAG, "onSubQuestionSelected() - questionId=" + mQuestion.getId() + "; subQuestionId=" + subQuestion.getId());
            }

            if (mListener != null) {
                mListener.onSubQuestionValidated(sender, mQuestion, subQuestion);
            }

            // Check that all sub questions are answered
            List<SubQuestion> subQuestions = mQuestion.getSubQuestions();
            if (subQuestions != null) {
                boolean allSubQuestionAnswered = true;
                for (SubQuestion subQ : subQuestions) {
                    if (!subQ.isValidated()) {
                        allSubQuestionAnswered = false;
                        break;
                    }
                }

                if (allSubQuestionAnswered) {
                    // Validate the question
                    validateQuestion();
                }
            }
        }
    }

    /**
     * Unlike the answer and validation handlers, this one and the two handlers below also pass
     * events on in read-only mode.
     */
    @Override
    public void onSubQuestionQCMHoleClick(SubQuestionHoleViewWrapper sender, SubQuestionQcmHole subQuestion, SubQuestionPartHoleInfo infoHole) {
        if (DEBUG_MODE) {
            Log.d(TAG, "onSubQuestionQCMHoleClick() - subQuestionId=" + subQuestion.getId() + "; hole indexHole=" + infoHole.getIndexHole());
        }
        if (mListener != null) {
            mListener.onSubQuestionQCMHoleClick(sender, mQuestion, subQuestion, infoHole);
        }
    }

    @Override
    public void onSubQuestionExplanationAccessClicked(SubQuestionViewWrapper sender, SubQuestion subQuestion) {
        if (DEBUG_MODE) {
            Log.d(TAG, "onSubQuestionExplanationClicked() - questionId=" + mQuestion.getId() + "; subQuestionId=" + subQuestion.getId());
        }
        if (mListener != null) {
            mListener.onSubQuestionExplanationAccessClicked(sender, mQuestion, subQuestion);
        }
    }

    @Override
    public void onNextSubQuestionAccessClicked(SubQuestionViewWrapper sender, SubQuestion subQuestion) {
        if (DEBUG_MODE) {
            Log.d(TAG, "onNextSubQuestionClicked() - questionId=" + mQuestion.getId() + "; subQuestionId=" + subQuestion.getId());
        }
        if (mListener != null) {
            mListener.onNextSubQuestionAccessClicked(sender, mQuestion, subQuestion);
        }
    }

    /**
     * The clicked view is matched by identity against the three inflated buttons.
     */
    @Override
    public void onClick(View v) {
        if (v == mValidateView) {
            validateQuestion();
        } else if (v == mExplanationView) {
            if (mListener != null) {
                mListener.onQuestionExplanationAccessClicked(this, mQuestion);
            }
        } else if (v == mNextQuestionView) {
            if (mNextQuestionView != null) {
                // The next button is hidden before the listener is told, whether or not a listener
                // is set.
                mNextQuestionView.setVisibility(View.GONE);
            }
            if (mListener != null) {
                mListener.onNextQuestionAccessClicked(this, mQuestion);
            }
        }
    }

    /**
     * Does nothing in read-only mode. The model is validated first, so that enableReadOnlyMode,
     * through displayExplanationAccess, sees the hasAnError result; the listener is told last.
     */
    public void validateQuestion() {
        if (!mQuizConfiguration.isReadOnly()) {
            if (DEBUG_MODE) {
                Log.d(TAG, "validateQuestion() - questionId=" + mQuestion.getId());
            }
            mQuestion.validateAnswers();

            // Show read only mode
            enableReadOnlyMode(true);

            if (mListener != null) {
                mListener.onQuestionValidated(this, mQuestion);
            }
        }
    }

    /**
     * Each sub-question wrapper shows its own errors inside the given container.
     */
    public void displayError(boolean isAnimated, QuestionScrollView container) {
        if (mSubQuestionWrappers != null) {
            for (SubQuestionViewWrapper wrapper : mSubQuestionWrappers) {
                wrapper.displayError(isAnimated, container);
            }
        }
    }

    /**
     * The button is shown when access is enabled and either explanations are shown even without an
     * error, or the question has an error.
     */
    public void displayExplanationAccess() {
        if (mQuizConfiguration.isExplanationAccessEnabled() && (mQuizConfiguration.isExplanationShownWithoutError() || mQuestion.hasAnError())) {
            generateExplanationButton();
        }
    }

    public void displayNextQuestionAccess() {
        if (!mQuizConfiguration.isQuestionAutoAdvanceEnabled()) {
            generateNextQuestionButton();
        }
    }

    /**
     * Hides the validate button, and in ByQuestion mode offers explanation access. With
     * withChildProcess, every sub-question wrapper also goes read-only. The configuration's
     * read-only flag is not changed.
     */
    public void enableReadOnlyMode(boolean withChildProcess) {
        // Hide the validate button
        if (mValidateView != null) {
            mValidateView.setVisibility(View.GONE);
        }

        if (mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.ByQuestion) {
            displayExplanationAccess();
        }

        if (withChildProcess && mSubQuestionWrappers != null) {
            for (SubQuestionViewWrapper subQuestionWrapper : mSubQuestionWrappers) {
                subQuestionWrapper.enableReadOnlyMode(true);
            }
        }
    }

    /**
     * Returns false when there are no wrappers. Otherwise it starts at true; each TRUE sub-result
     * enables the validate button, and each false or null sub-result overwrites the result, so the
     * last non-TRUE one wins. For example, true, null, false gives false; true, false, null gives
     * null; all true gives TRUE and turns on read-only mode.
     */
    protected Boolean checkValidity() {
        Boolean isValid = false;
        if (mSubQuestionWrappers != null) {
            isValid = true;
            for (SubQuestionViewWrapper wrapper : mSubQuestionWrappers) {
                Boolean isSubQuestionValid = wrapper.checkValidity();
                if (isSubQuestionValid != null && isSubQuestionValid.compareTo(false) != 0) {
                    showValidateBt();
                } else {
                    isValid = isSubQuestionValid;
                }
            }

            if (isValid != null && isValid.compareTo(true) == 0) {
                enableReadOnlyMode(true);
            }
        }

        return isValid;
    }

    /**
     * Does nothing until the validate button has been inflated.
     */
    protected void showValidateBt() {
        if (mValidateView != null) {
            mValidateView.setEnabled(true);
            mValidateView.setOnClickListener(this);
        }
    }

    /**
     * Returns the view of the first wrapper with that id, or null if none matches.
     */
    public View getSubQuestionView(int subQuestionId) {
        View view = null;

        if (mSubQuestionWrappers != null) {
            for (SubQuestionViewWrapper wrapper : mSubQuestionWrappers) {
                if (wrapper.getSubQuestionId() == subQuestionId) {
                    view = wrapper.getSubQuestionView();
                    break;
                }
            }
        }

        return view;
    }

    /**
     * Finds the sub-question the same way, then lets its wrapper look up the answer view; the
     * result is null when no sub-question matches.
     */
    public View getAnswerView(int subQuestionId, int answerId) {
        View view = null;

        if (mSubQuestionWrappers != null) {
            for (SubQuestionViewWrapper wrapper : mSubQuestionWrappers) {
                if (wrapper.getSubQuestionId() == subQuestionId) {
                    view = wrapper.getAnswerView(answerId);
                    break;
                }
            }
        }

        return view;
    }

    @Override
    public void onImageMediaTouched(Media media, ImageView imageView) {
        if (mListener != null) {
            mListener.onImageMediaTouched(media, imageView);
        }
    }

    /**
     * Every call resets all progress before starting. checkValidity runs here with its side
     * effects: it may enable the validate button or turn on read-only mode. An already valid
     * question is reported at once, with a count of 0.
     */
    public void startAutoPlaySound(long elapsedTime) {
        if (mQuizConfiguration.isSoundAutoPlayEnabled()) {
            mElapsedTime = elapsedTime;
            resetAutoPlaySound();

            if (checkValidity() != null && checkValidity()) {
                // Already validated
                allQuestionSoundMediaCompleted(mElapsedTime);
            } else if (mSoundPlayingId != AUDIO_ENDED && mSoundMediaViewWrappers.size() != 0) {
                // resetAutoPlaySound has just set the index to AUDIO_NOT_STARTED, so playback
                // starts with the first queued sound.
                if (mSoundPlayingId == AUDIO_NOT_STARTED) {
                    mSoundPlayingId = 0;
                    MediaViewWrapper mediaViewWrapper = mSoundMediaViewWrappers.get(mSoundPlayingId);
                    mediaViewWrapper.startAutoPlay(mElapsedTime);
                } else {
                    MediaViewWrapper mediaViewWrapper = mSoundMediaViewWrappers.get(mSoundPlayingId);
                    mediaViewWrapper.startAutoPlay(mElapsedTime);
                }
            } else {
                // With no question sounds, the chain moves straight on to the sub-questions.
                endQuestionSoundMedia();
            }
        }
    }

    /**
     * The sound wrappers are reset only if question playback had started, and the sub-question
     * wrappers only if their playback had started; the played count always goes back to 0.
     */
    private void resetAutoPlaySound() {
        if (mSoundPlayingId != AUDIO_NOT_STARTED) {
            for (MediaViewWrapper mediaViewWrapper : mSoundMediaViewWrappers) {
                mediaViewWrapper.resetAutoPlay();
            }
            mSoundPlayingId = AUDIO_NOT_STARTED;
        }
        if (mSubQuestionPlayingId != AUDIO_NOT_STARTED) {
            SubQuestionViewWrapper subWrapper;
            for (int i = 0; i < mSubQuestionWrappers.size(); i++) {
                subWrapper = mSubQuestionWrappers.get(i);
                subWrapper.resetAutoPlaySound();
            }
            mSubQuestionPlayingId = AUDIO_NOT_STARTED;
        }
        mMediaPlayedNumber = 0;

    }

    /**
     * Moves to the next queued sound. For example, with two sounds, index 0 completing plays index
     * 1, and index 1 completing gives 2, which is out of range, so the index becomes AUDIO_ENDED
     * and the sub-questions follow.
     */
    private void playNextAutoSound() {
        if (mQuizConfiguration.isSoundAutoPlayEnabled()) {
            mSoundPlayingId++;
            if (mSoundPlayingId >= 0 && mSoundPlayingId < mSoundMediaViewWrappers.size()) {
                MediaViewWrapper mediaViewWrapper = mSoundMediaViewWrappers.get(mSoundPlayingId);
                mediaViewWrapper.startAutoPlay(mElapsedTime);
            } else {
                mSoundPlayingId = AUDIO_ENDED;
                endQuestionSoundMedia();
            }
        }
    }

    /**
     * If sub-question playback has ended, completion is reported. If it has not started, the first
     * sub-question starts. Otherwise the current sub-question's sounds start again.
     */
    private void endQuestionSoundMedia() {
        if (mQuizConfiguration.isSoundAutoPlayEnabled()) {
            if (mSubQuestionPlayingId == AUDIO_ENDED) {
                allQuestionSoundMediaCompleted(mElapsedTime);
            } else if (mSubQuestionPlayingId == AUDIO_NOT_STARTED) {
                // launch all sub question
                playNextSubQuestionAutoSound();
            } else if (mSubQuestionWrappers.size() >= 0 && mSubQuestionPlayingId < mSubQuestionWrappers.size()) {
                SubQuestionViewWrapper subQuestionWrapper = mSubQuestionWrappers.get(mSubQuestionPlayingId);
                subQuestionWrapper.startAutoPlaySound(mElapsedTime);
            }
        }
    }

    /**
     * Either sentinel becomes index 0, and any other value moves up by one. For example, with
     * three sub-questions, the indices 0, 1 and 2 play, then 3 sets AUDIO_ENDED and reports; with
     * none, 0 reports at once.
     */
    private void playNextSubQuestionAutoSound() {
        if (mQuizConfiguration.isSoundAutoPlayEnabled()) {
            if (mSubQuestionPlayingId < 0) {
                mSubQuestionPlayingId = 0;
            } else {
                mSubQuestionPlayingId++;
            }

            if (mSubQuestionWrappers.size() >= 0 && mSubQuestionPlayingId < mSubQuestionWrappers.size()) {
                SubQuestionViewWrapper subQuestionWrapper = mSubQuestionWrappers.get(mSubQuestionPlayingId);
                subQuestionWrapper.startAutoPlaySound(mElapsedTime);
            } else {
                if (mSubQuestionPlayingId >= mSubQuestionWrappers.size()) {
                    mSubQuestionPlayingId = AUDIO_ENDED;
                    allQuestionSoundMediaCompleted(mElapsedTime);
                }
            }
        }
    }

    /**
     * Reports the total, then clears it so that a later run starts counting from zero.
     */
    private void allQuestionSoundMediaCompleted(long elapsedTimeLeft) {
        this.mElapsedTime = elapsedTimeLeft;
        if (mListener != null) {
            mListener.onAllQuestionSoundMediaCompleted(mMediaPlayedNumber, elapsedTimeLeft);
        }
        mMediaPlayedNumber = 0;
    }

    /**
     * Media play, pause and stop events are passed on as sound events, with no effect on the
     * chain.
     */
    @Override
    public void onTimeMediaPlayed(MediaViewWrapper mediaViewWrapper, Media media) {
        if (mListener != null) {
            mListener.onSoundMediaPlayed(mediaViewWrapper, media);
        }
    }

    @Override
    public void onTimeMediaPaused(MediaViewWrapper mediaViewWrapper, Media media) {
        if (mListener != null) {
            mListener.onSoundMediaPaused(mediaViewWrapper, media);
        }
    }

    @Override
    public void onTimeMediaStopped(MediaViewWrapper mediaViewWrapper, Media media) {
        if (mListener != null) {
            mListener.onSoundMediaStopped(mediaViewWrapper, media);
        }
    }

    /**
     * Every completion is passed on, but the chain advances only when the completed media is the
     * one at the current queue index, compared by reference. Its remaining time and a played count
     * are then recorded.
     */
    @Override
    public void onTimeMediaCompleted(MediaViewWrapper mediaViewWrapper, Media media, long elapsedTimeLeft) {
        if (mListener != null) {
            mListener.onSoundMediaCompleted(mediaViewWrapper, media, elapsedTimeLeft);
        }

        if (mQuizConfiguration.isSoundAutoPlayEnabled()) {

            if (mSoundPlayingId >= 0 && mSoundPlayingId < mSoundMediaViewWrappers.size()) {

                MediaViewWrapper wrapper = mSoundMediaViewWrappers.get(mSoundPlayingId);

                if (wrapper.getMedia() == media) {
                    mElapsedTime = elapsedTimeLeft;
                    mMediaPlayedNumber++;
                    playNextAutoSound();
                }
            }
        }
    }

    /**
     * A sub-question finished its sounds: its count is added, its remaining time is carried on,
     * and the next sub-question starts.
     */
    @Override
    public void onAllSubQuestionSoundMediaCompleted(int mediaPlayedNumber, long elapsedTimeLeft) {
        mMediaPlayedNumber += mediaPlayedNumber;
        mElapsedTime = elapsedTimeLeft;
        playNextSubQuestionAutoSound();
    }

    /**
     * Must be called before fillView to affect the sub-questions and the explanation button
     * created afterwards.
     */
    public void setExplanationsSize(int explanationSize) {
        this.mExplanationsSize = explanationSize;
    }

    /**
     * Updates the stored count, shows or hides an existing explanation button to match, and passes
     * the count to every sub-question wrapper.
     */
    public void updateExplanationsButtonsVisibility(int explanationSize) {
        this.mExplanationsSize = explanationSize;
        if (mQuizConfiguration.isExplanationAccessEnabled() && !mQuizConfiguration.isEmptyExplanationShown() && mExplanationView != null) {
            mExplanationView.setVisibility(mExplanationsSize == 0 ? View.GONE : View.VISIBLE);
        }

        if (mSubQuestionWrappers != null) {
            for (SubQuestionViewWrapper wrapper : mSubQuestionWrappers) {
                wrapper.updateExplanationsButtonsVisibility(explanationSize);
            }
        }
    }

    /**
     * Passed on unchanged, with the time left when the full-screen request was made.
     */
    @Override
    public void onVideoMediaFullScreenTouched(Media media, long elapsedTimeLeft) {
        if (mListener != null) {
            mListener.onVideoMediaFullScreenTouched(media, elapsedTimeLeft);
        }
    }
}
