/*
 * Builds and drives the on-screen view for one sub-question: it inflates a layout and fills the
 * title, media, hole, input, puzzle and answer areas through wrappers obtained from the
 * application's QuizViewEngine. The validate, explanation and next buttons are inflated lazily
 * from ViewStubs. Child wrappers report back through the listener interfaces this class
 * implements, and it updates the SubQuestion model or forwards the event to an
 * OnSubQuestionViewListener. initView must run before fillView and getView, because fillView adds
 * into the containers and stubs that initView looks up. Sound autoplay plays the sub-question's
 * own sound and then each answer wrapper in list order, tracking progress in shared cursor fields
 * until a total is reported.
 */
package com.cyvivik.feedget.learning.ui.wrappers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.Media.MediaType;
import com.cyvivik.feedget.learning.model.Quiz.ValidationMode;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.model.SubQuestion.DisplayType;
import com.cyvivik.feedget.learning.model.SubQuestionInput;
import com.cyvivik.feedget.learning.model.SubQuestionPartHoleInfo;
import com.cyvivik.feedget.learning.model.SubQuestionPuzzle;
import com.cyvivik.feedget.learning.model.SubQuestionQcmHole;
import com.cyvivik.feedget.learning.ui.views.QuestionButton;
import com.cyvivik.feedget.learning.ui.views.QuestionScrollView;
import com.cyvivik.feedget.learning.ui.views.SubQuestionEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener on each child wrapper it creates and as the TextWatcher of the
 * input field, so one instance receives the callbacks of all its children.
 */
public class SubQuestionViewWrapper
    implements
        View.OnClickListener,
        AnswerViewWrapper.OnAnswerViewListener,
        MediaViewWrapper.OnMediaViewListener,
        SubQuestionHoleViewWrapper.OnSubQuestionHoleViewListener,
        SubQuestionPuzzleViewWrapper.OnSubQuestionPuzzleViewListener,
        TextWatcher {

    private final String TAG = SubQuestionViewWrapper.class.getSimpleName();

    /**
     * Gates the Log.d traces in the event handlers; it is protected and non-final, so a subclass
     * can turn it on.
     */
    protected boolean DEBUG_MODE = false;

    /**
     * Used only for its Context and as the layout parent when inflating; the root view is inflated
     * with attachToRoot false, so adding it to the screen is left to the caller of getView.
     */
    protected final ViewGroup mParent;

    protected final SubQuestion mSubQuestion;
    protected final QuizConfiguration mQuizConfiguration;

    /**
     * Null until initView runs, which getView reports by throwing.
     */
    protected ViewGroup mSubQuestionView;

    protected ViewGroup mMediasView;

    protected ViewGroup mAnswersView;
    protected TextView mTitleView;

    /**
     * Each stub field is set to null right after its inflate, so the generate method that checks
     * it inflates that view at most once per wrapper.
     */
    protected ViewStub mNextSubQuestionViewStub;
    protected View mNextSubQuestionView;

    protected ViewStub mValidateViewStub;
    protected View mValidateView; // from mValidateViewStub

    protected ViewStub mExplanationViewStub;
    protected View mExplanationView;

    protected ViewGroup mTitleHolesView;

    protected SubQuestionHoleViewWrapper mSubQuestionHoleViewWrapper;

    protected OnSubQuestionViewListener mListener;

    protected MediaViewWrapper mSoundMediaViewWrapper;

    protected ArrayList<AnswerViewWrapper> mAnswerWrappers;

    /**
     * Tri-state written by checkValidity: TRUE when the model was already validated, FALSE when
     * some answer is selected but not validated, null otherwise.
     */
    protected Boolean mIsValid = null; // while the user didn't have validated any answer

    private int mMediaPlayed = -2; // -1 = ended, -2 = not started
    private int mAnswerPlayingId = -2;// -1 = ended, -2 = not started, sinon position de l'answer wrapper
    /**
     * Counts sound media finished in the current autoplay chain, including counts reported for
     * answers; cleared after reporting to the listener and on reset.
     */
    private int mMediaPlayedNumber = 0;
    /**
     * Playback value handed along the autoplay chain to each started media; -1 until
     * startAutoPlaySound stores one.
     */
    private long mElapsedTime = -1;

    /**
     * Number of explanations, read only to hide the explanation button when it is zero and empty
     * explanations are not shown.
     */
    protected int mExplanationsSize = 0;

    // input for user
    protected ViewStub mInputViewStub;
    protected View mInputView;

    // puzzle
    protected ViewGroup mPuzzleView;
    /**
     * Created only for the Puzzle display type; displayError forwards to it when present.
     */
    protected SubQuestionPuzzleViewWrapper mSubQuestionPuzzleViewWrapper;

    /**
     * Only stores references; no view is inflated or filled until initView and fillView are
     * called.
     */
    public SubQuestionViewWrapper(SubQuestion subQuestion, ViewGroup parent, QuizConfiguration quizConfiguration) {
        mSubQuestion = subQuestion;
        mParent = parent;
        mQuizConfiguration = quizConfiguration;
    }

    public void setSubQuestionListener(OnSubQuestionViewListener listener) {
        mListener = listener;
    }

    /**
     * Looks up each holder by id; a holder missing from the layout stays null, and fillView checks
     * most of them before use.
     */
    public void initView() {
        Context ctx = mParent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);

        mSubQuestionView = (ViewGroup) inflater.inflate(R.layout.view_sub_question, mParent,
                                                        false);

        mTitleView = (TextView) mSubQuestionView.findViewById(R.id.sub_question_title);
        mMediasView = (ViewGroup) mSubQuestionView.findViewById(R.id.sub_question_medias);
        mTitleHolesView = (ViewGroup) mSubQuestionView.findViewById(R.id.sub_question_holes);
        mAnswersView = (ViewGroup) mSubQuestionView.findViewById(R.id.sub_question_answers);
        mValidateViewStub = (ViewStub) mSubQuestionView.findViewById(R.id.sub_question_validate);
        mExplanationViewStub = (ViewStub) mSubQuestionView.findViewById(R.id.sub_question_explanation);
        mNextSubQuestionViewStub = (ViewStub) mSubQuestionView.findViewById(R.id.sub_question_next_sub_question_access);
        mInputViewStub = (ViewStub) mSubQuestionView.findViewById(R.id.sub_question_input);
        mPuzzleView = (ViewGroup) mSubQuestionView.findViewById(R.id.sub_question_puzzle);
    }

    /**
     * The display type decides what appears: QCM and HiddenAnswers show the title and answers,
     * UserInput shows the title and an input field, and any other type hides the answer container.
     * For example, a Puzzle sub-question gets its puzzle view and GONE answers, and its title view
     * is left as the layout defines it.
     */
    public void fillView() {
        if (mSubQuestion == null) {
            throw new IllegalStateException(
                    "mSubQuestion should be initialized with the correct SubQuestion in the constructor");
        }
        DisplayType displayType = mSubQuestion.getDisplayType();
        boolean needAnswerDisplay = (displayType == DisplayType.QCM
                                     || displayType == DisplayType.HiddenAnswers);
        boolean needTitleDisplay = needAnswerDisplay || displayType == DisplayType.UserInput;
        // The title is shown only when it is non-empty and the display type needs it.
        if (mTitleView != null && !TextUtils.isEmpty(mSubQuestion.getTitle()) && needTitleDisplay) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mSubQuestion.getTitle());
        }

        if (mMediasView != null) {
            generateMediaViews();
        }

        // The hole view is attempted for every display type; generateTitleHolesViews itself skips
        // an empty title.
        if (mTitleHolesView != null) {
            generateTitleHolesViews();
        }

        //for subquestion type input:
        if (mSubQuestion.getDisplayType() == DisplayType.UserInput || mSubQuestion.getType() == SubQuestion.Type.UserInput) {
            generateInputEditText();
        }

        if(mSubQuestion.getDisplayType() == DisplayType.Puzzle) {
            generatePuzzleView();
        }
        if (mAnswersView != null && needAnswerDisplay) {
            generateAnswerViews();
        }
        else if (mAnswersView != null) {
            mAnswersView.setVisibility(View.GONE);
        }

        // Done last, so the validate button appears below the other areas it may depend on being
        // filled.
        if (mQuizConfiguration.isValidateButtonEnabledOnSubQuestion(mSubQuestion)) {
            generateValidateButton();
        }

    }

    /**
     * A sub-question carries at most one Media; its wrapper is kept as mSoundMediaViewWrapper
     * whatever its type, and startAutoPlaySound checks for the Sound type before playing it.
     */
    protected void generateMediaViews() {

        Media media = mSubQuestion.getMedia();
        if (null != media) {

            QuizViewEngine quizViewEngine = KTLearningApplication.getInstance()
                                                                 .getQuizViewEngine();

            mSoundMediaViewWrapper = quizViewEngine.createMediaViewWrapper(media, mMediasView,
                                                                           mQuizConfiguration);
            mSoundMediaViewWrapper.setMediaViewListener(this);
            mSoundMediaViewWrapper.initView();
            mSoundMediaViewWrapper.fillView();
            View mediaView = mSoundMediaViewWrapper.getView();

            addMedia(mediaView, mMediasView, media);
        }
    }

    /**
     * Overridable placement hook; the default just appends the media view to the container.
     */
    protected void addMedia(View mediaView, ViewGroup parent, Media media) {
        parent.addView(mediaView);
    }

    /**
     * The hole wrapper parses the title, so nothing is built when the title is empty and
     * mSubQuestionHoleViewWrapper stays null, which later skips hole validation and error display.
     */
    protected void generateTitleHolesViews() {

        if (!TextUtils.isEmpty(mSubQuestion.getTitle())) {

            QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();

            mSubQuestionHoleViewWrapper = quizViewEngine.createSubQuestionHoleViewWrapper(mSubQuestion,
                                                                                          mTitleHolesView,
                                                                                          mQuizConfiguration);

            mSubQuestionHoleViewWrapper.setSubQuestionHoleListener(this);
            mSubQuestionHoleViewWrapper.fillView();
        }
    }

    /**
     * Normal answer list; fillView reaches this only for QCM and HiddenAnswers.
     */
    protected void generateAnswerViews() {
        generateAnswerViews(false);
    }

    /**
     * With displayError true the list comes from getAnswersError, which displayError uses to
     * rebuild the answers after a wrong result. HiddenAnswers lays answers out in a centred
     * horizontal row here; displayError later switches that container back to full-width vertical.
     */
    protected void generateAnswerViews(boolean displayError) {

        if (mSubQuestion != null && mSubQuestion.getDisplayType() == DisplayType.HiddenAnswers
                && mAnswersView != null) {
            LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                            ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            mAnswersView.setLayoutParams(lp);
            if (mAnswersView instanceof LinearLayout) {
                ((LinearLayout) mAnswersView).setOrientation(LinearLayout.HORIZONTAL);
            }

        }

        List<Answer> answers;
        if (displayError)
            answers = mSubQuestion.getAnswersError();
        else
            answers = mSubQuestion.getAnswers();
        // On a rebuild the old wrappers and their views are dropped first, so the answers shown
        // and mAnswerWrappers stay in step.
        if (mAnswerWrappers == null) {
            mAnswerWrappers = new ArrayList<AnswerViewWrapper>(answers.size());
        } else {
            mAnswerWrappers.clear();
            mAnswersView.removeAllViews();
        }

        AnswerViewWrapper wrapper;

        QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();

        for (Answer answer : answers) {
            // QCMHoles keeps only the valid answers; all other display types show every answer in
            // the list.
            if (mSubQuestion.getDisplayType() == DisplayType.QCMHoles
                    && answer.isValidAnswer() == false)
                continue;

            wrapper = quizViewEngine.createAnswerViewWrapper(answer, mAnswersView,
                                                             mQuizConfiguration,
                                                             mSubQuestion.getType(),
                                                             mSubQuestion.getDisplayType());
            wrapper.initView();
            wrapper.fillView();
            // The listener is set after fillView, so events the wrapper might raise while filling
            // are not delivered here.
            wrapper.setOnAnswerViewListener(this);

            View answerView = wrapper.getView();
            addAnswer(answerView, mAnswersView, answer);

            mAnswerWrappers.add(wrapper);
        }
    }

    /**
     * Overridable placement hook; the default just appends the answer view to the container.
     */
    protected void addAnswer(View answerView, ViewGroup parent, Answer answer) {
        parent.addView(answerView);
    }

    /**
     * The two state flags are (validated without error, validated with error); for example a
     * sub-question validated with an error gets (false, true) and one not yet validated gets
     * (false, false).
     */
    protected void generateValidateButton() {

        if (mValidateViewStub != null) {
            mValidateViewStub.setLayoutResource(R.layout.view_validate);
            mValidateView = mValidateViewStub.inflate();

            mValidateViewStub = null;

            if (mValidateView instanceof QuestionButton) {
                ((QuestionButton) mValidateView).setAnswerState(!mSubQuestion.hasAnError()
                                                                        && mSubQuestion.isValidated(),
                                                                mSubQuestion.hasAnError()
                                                                        && mSubQuestion.isValidated());
            }

            // Enables the button and attaches the click listener, so a freshly inflated validate
            // button responds at once.
            showValidateBt();
        }
    }

    /**
     * Does nothing when explanation access is disabled or the button was already inflated. With
     * empty explanations hidden and mExplanationsSize at 0 the button is GONE, so
     * setExplanationsSize should come first, or updateExplanationsButtonsVisibility afterwards.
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
     * Skipped when sub-questions auto-advance, since no manual next button is needed; the button
     * takes the same two state flags as the validate button.
     */
    protected void generateNextSubQuestionButton() {

        if (mNextSubQuestionViewStub != null && !mQuizConfiguration.isSubQuestionAutoAdvanceEnabled()) {
            mNextSubQuestionViewStub.setLayoutResource(R.layout.view_next_sub_question_access);
            mNextSubQuestionView = mNextSubQuestionViewStub.inflate();

            mNextSubQuestionView.setOnClickListener(this);

            if (mNextSubQuestionView instanceof QuestionButton) {
                ((QuestionButton) mNextSubQuestionView).setAnswerState(!mSubQuestion.hasAnError()
                                                                               && mSubQuestion.isValidated(),
                                                                       mSubQuestion.hasAnError()
                                                                               && mSubQuestion.isValidated());
            }

            mNextSubQuestionViewStub = null;
        }
    }

    /**
     * The field is disabled once the sub-question is validated or the quiz is read-only.
     */
    protected void generateInputEditText() {
        if (mInputViewStub != null) {
            mInputViewStub.setLayoutResource(R.layout.view_input_text);
            mInputView = mInputViewStub.inflate();

            if (mSubQuestion.isValidated() || mQuizConfiguration.isReadOnly()) {
                mInputView.setEnabled(false);
            }

            if (mInputView instanceof SubQuestionEditText) {
                SubQuestionEditText editText = (SubQuestionEditText) mInputView;
                // The watcher is attached only to an enabled field, so a locked field never writes
                // edits back to the model.
                if (editText.isEnabled()) {
                    editText.addTextChangedListener(this);
                }

                ((SubQuestionEditText) mInputView).setSubQuestionState(!mSubQuestion.hasAnError()
                                                                               && mSubQuestion.isValidated(),
                                                                       mSubQuestion.hasAnError()
                                                                               && mSubQuestion.isValidated());

                // Restores the stored answer; because the watcher is attached first, this restore
                // can itself reach afterTextChanged.
                if (mSubQuestion instanceof SubQuestionInput) {
                    String input = ((SubQuestionInput) mSubQuestion).getUserInput();
                    editText.setText(input);
                }

            }

            mInputViewStub = null;
        }

    }

    /**
     * Repeats the Puzzle check, so calling it for another display type builds nothing.
     */
    protected void generatePuzzleView() {
        if(mSubQuestion.getDisplayType() == DisplayType.Puzzle) {

            QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();

            mSubQuestionPuzzleViewWrapper = quizViewEngine.createSubQuestionPuzzleViewWrapper(mSubQuestion,mPuzzleView,mQuizConfiguration);
            mSubQuestionPuzzleViewWrapper.setSubQuestionPuzzleViewListener(this);

            mSubQuestionPuzzleViewWrapper.initView();
            mSubQuestionPuzzleViewWrapper.fillView();
            View puzzleView = mSubQuestionPuzzleViewWrapper.getView();
            mPuzzleView.addView(puzzleView);

        }
    }

    /**
     * Reads the cached mIsValid set by checkValidity, not the model; null and FALSE both give
     * false.
     */
    public boolean isValidated() {
        return mIsValid != null && mIsValid.compareTo(true) == 0;
    }

    public void showNextSubQuestionAccessIfValidated() {
        if (isValidated()) {
            displayNextSubQuestionAccess();
        }
    }

    /**
     * Throws until initView has built the root view.
     */
    public ViewGroup getView() {
        if (mSubQuestionView == null) {
            throw new IllegalStateException(
                    "mSubQuestionView should be initialized by calling initView() method");
        }

        return mSubQuestionView;
    }

    // AnswerViewWrapper.OnAnswerViewListener

    @Override
    public void onAnswerSelected(AnswerViewWrapper sender, Answer answer) {
        // Ignored in read-only mode. For an exclusive choice the other answers are deselected
        // first, then the validate button is enabled and the listener told. When the user may not
        // change an exclusive answer and validation is per sub-question, the sub-question is
        // validated at once, so the listener sees the selection before onSubQuestionValidated.
        if (!mQuizConfiguration.isReadOnly()) {
            if (DEBUG_MODE) {
                Log.d(TAG, "onAnswerSelected() - subQuestionId=" + mSubQuestion.getId()
                        + "; answerId=" + answer.getId() + "; questionType="
                        + mSubQuestion.getType());
            }
            if (mSubQuestion.getType() == SubQuestion.Type.ExclusifChoice) {
                unselectOtherAnswer(answer);
            }

            showValidateBt();

            if (mListener != null) {
                mListener.onAnswerSelected(sender, mSubQuestion, answer);
            }

            // validate the question directly
            if (mSubQuestion.getType() == SubQuestion.Type.ExclusifChoice
                    && !mQuizConfiguration.canUserChangeExclusiveAnswer()
                    && mQuizConfiguration.getValidationMode() == ValidationMode.BySubQuestion) {
                validateSubQuestion();
            }
        }

    }

    /**
     * Answers are matched by id, so only the chosen answer's wrapper keeps its selection.
     */
    private void unselectOtherAnswer(Answer answer) {
        if (mSubQuestion.getType() == SubQuestion.Type.ExclusifChoice && answer != null) {
            for (AnswerViewWrapper answerWrapper : mAnswerWrappers) {
                if (answerWrapper.getAnswerId() != answer.getId()) {
                    answerWrapper.deselectAnswer();
                }
            }
        }
    }

    /**
     * Single path through which hole, puzzle and text edits reach the listener.
     */
    protected void onSubQuestionAnswerChanged() {
        if (mListener != null) {
            mListener.onSubQuestionAnswerChanged(this, mSubQuestion);
        }
    }

    // View.OnClickListener

    @Override
    public void onClick(View v) {
        // Views are told apart by identity; the validate view gets this listener only through
        // showValidateBt.
        if (v == mValidateView) {
            validateSubQuestion();
        } else if (v == mExplanationView) {
            if (mListener != null) {
                mListener.onSubQuestionExplanationAccessClicked(this, mSubQuestion);
            }
        } else if (v == mNextSubQuestionView) {
            // Hides the next button before notifying, so it cannot be tapped a second time.
            if (mNextSubQuestionView != null) {
                mNextSubQuestionView.setVisibility(View.GONE);
            }

            if (mListener != null) {
                mListener.onNextSubQuestionAccessClicked(this, mSubQuestion);
            }
        }
    }

    /**
     * Ignored in read-only mode. Pending hole values and typed text are pushed into the model
     * before validateAnswers, so the check sees the latest input; read-only mode then hides the
     * validate button, and the listener is told last.
     */
    protected void validateSubQuestion() {
        if (!mQuizConfiguration.isReadOnly()) {
            if (DEBUG_MODE) {
                Log.d(TAG, "validateSubQuestion() - subQuestionId=" + mSubQuestion.getId());
            }
            if (mSubQuestionHoleViewWrapper != null) {
                mSubQuestionHoleViewWrapper.validateSubQuestion();
            }
            if (mInputView != null) {
                SubQuestionInput input = (SubQuestionInput) mSubQuestion;
                if (mInputView instanceof EditText) {
                    EditText edit = (EditText) mInputView;
                    input.setUserInput(edit.getText().toString());
                }
            }

            mSubQuestion.validateAnswers();

            enableReadOnlyMode(true);

            if (mListener != null) {
                mListener.onSubQuestionValidated(this, mSubQuestion);
            }
        }
    }

    /**
     * Shows the result without animation and without a scroll container.
     */
    public void displayError() {
        displayError(false, null);
    }

    /**
     * Marks each built part with its result. Input fields are locked and given the same two state
     * flags as the buttons, and the puzzle gets the animation flag and container.
     */
    public void displayError(boolean isAnimated, QuestionScrollView container) {

        if (mSubQuestionHoleViewWrapper != null) {
            mSubQuestionHoleViewWrapper.displayError();
        }

        if (mInputView != null) {
            mInputView.setEnabled(false);
            if (mInputView instanceof SubQuestionEditText) {
                ((SubQuestionEditText) mInputView).setSubQuestionState(!mSubQuestion.hasAnError()
                                                                               && mSubQuestion.isValidated(),
                                                                       mSubQuestion.hasAnError()
                                                                               && mSubQuestion.isValidated());
            }
        }
        
        if(mSubQuestionPuzzleViewWrapper != null) {
            mSubQuestionPuzzleViewWrapper.displayError(isAnimated,container);
        }

        // QCM and HiddenAnswers already show their answers, so only the other types reveal the
        // error answers. For example a wrong UserInput answer makes the hidden container visible
        // and fills it from getAnswersError.
        boolean needErrorAnswerDisplay = (mSubQuestion.getDisplayType() != DisplayType.QCM)
                                                 && (mSubQuestion.getDisplayType() != DisplayType.HiddenAnswers);

        if (mAnswersView != null && needErrorAnswerDisplay && mSubQuestion.hasAnError()) {
            mAnswersView.setVisibility(View.VISIBLE);
            generateAnswerViews(true);
        }

        if (mAnswerWrappers != null) {
            // The transition is started before the wrappers change their look, so those changes
            // are animated.
            animatesAnswers();

            for (AnswerViewWrapper wrapper : mAnswerWrappers) {
                wrapper.displayError(isAnimated, container);
            }

            // Undoes the centred horizontal row set up by generateAnswerViews for HiddenAnswers.
            if (mSubQuestion != null
                    && mSubQuestion.getDisplayType() == DisplayType.HiddenAnswers
                    && mAnswersView != null) {
                LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                mAnswersView.setLayoutParams(lp);
                if (mAnswersView instanceof LinearLayout) {
                    ((LinearLayout) mAnswersView).setOrientation(LinearLayout.VERTICAL);
                }
            }
        }
    }

    /**
     * beginDelayedTransition records the current layout and animates the changes made afterwards;
     * the android.transition classes only exist from API 19, hence the version check.
     */
    @TargetApi(19)
    private void animatesAnswers() {
        if (Build.VERSION.SDK_INT >= 19) {
            TransitionManager.beginDelayedTransition(mAnswersView, new AutoTransition());
        }
    }

    public void displayExplanationAccess() {
        // Shown when access is enabled and either explanations are shown without an error or the
        // sub-question has one; for example with no error and isExplanationShownWithoutError
        // false, nothing is shown.
        if (mQuizConfiguration.isExplanationAccessEnabled() && (mQuizConfiguration.isExplanationShownWithoutError() || mSubQuestion.hasAnError())) {
            generateExplanationButton();
        }
    }

    public void displayNextSubQuestionAccess() {
        if (!mQuizConfiguration.isSubQuestionAutoAdvanceEnabled()) {
            generateNextSubQuestionButton();
        }
    }

    /**
     * Hides the validate button and, when validation is per sub-question, offers the explanation.
     * Answer wrappers are locked only when withChildProcess is true.
     */
    public void enableReadOnlyMode(boolean withChildProcess) {
        if (mValidateView != null) {
            mValidateView.setVisibility(View.GONE);
        }

        if (mQuizConfiguration.getValidationMode() == ValidationMode.BySubQuestion) {
            displayExplanationAccess();
        }

        if (withChildProcess && mAnswerWrappers != null) {
            for (AnswerViewWrapper wrapper : mAnswerWrappers) {
                wrapper.enableReadOnlyMode();
            }
        }
    }

    /**
     * Restores the display from the model. If it is already validated, the result and read-only
     * mode are shown and the value is TRUE. Otherwise the value is FALSE when any answer is
     * selected, which also enables validation, and null when none is. For example an unvalidated
     * sub-question with answer 2 of 3 selected returns FALSE. A null sub-question returns false
     * without touching mIsValid.
     */
    protected Boolean checkValidity() {

        Boolean isValid;
        if (mSubQuestion == null) {
            isValid = false;
        } else {
            isValid = mSubQuestion.isValidated();

            if (isValid != null && isValid.compareTo(true) == 0) {
                displayError();

                enableReadOnlyMode(true);
            } else {
                isValid = null;

                List<Answer> answers = mSubQuestion.getAnswers();
                if (answers != null) {
                    for (Answer answer : answers) {
                        if (answer.isSelected()) {
                            isValid = false;

                            showValidateBt();
                            break;
                        }
                    }
                }
            }

            mIsValid = isValid;
        }

        return isValid;
    }

    /**
     * Both fillView and answer selection come through here; it does nothing before the validate
     * button is inflated.
     */
    protected void showValidateBt() {
        if (mValidateView != null) {
            mValidateView.setEnabled(true);
            mValidateView.setOnClickListener(this);
        }
    }

    /**
     * -1 stands for no sub-question.
     */
    public int getSubQuestionId() {
        return mSubQuestion == null ? -1 : mSubQuestion.getId();
    }

    public View getSubQuestionView() {
        return mSubQuestionView;
    }

    /**
     * Linear search among the current wrappers by answer id; after an error rebuild these are the
     * error answers. Returns null when no answers were built or none matches.
     */
    public View getAnswerView(int answerId) {
        if (mAnswerWrappers != null) {
            for (AnswerViewWrapper wrapper : mAnswerWrappers) {
                if (wrapper.getAnswerId() == answerId)
                    return wrapper.getView();
            }
        }
        return null;
    }

    /**
     * The sound media is autoplayed when the next sub question is displayed
     * @param earlier start time on the sound media
     */
    public void startAutoPlaySound(long earlier) {
        // Stores the playback value, then plays the sub-question's own media only if it has not
        // started yet (mMediaPlayed still -2) and is a Sound. In every other case it moves
        // straight on to the answers. Nothing happens when autoplay is disabled.
        if (mQuizConfiguration.isSoundAutoPlayEnabled()) {
            mElapsedTime = earlier;
            if (mMediaPlayed == -2 && mSoundMediaViewWrapper != null
                    && mSoundMediaViewWrapper.getMedia() != null
                    && mSoundMediaViewWrapper.getMedia().getType() == MediaType.Sound) {
                mSoundMediaViewWrapper.startAutoPlay(mElapsedTime);
            } else {
                endSubQuestionSoundMedia();
            }
        }
    }

    /**
     * Puts both cursors back to -2 and the count to 0, so the next startAutoPlaySound begins again
     * with the sub-question's sound; child resets happen only for parts that had started.
     */
    public void resetAutoPlaySound() {
        if (mMediaPlayed != -2) {
            mSoundMediaViewWrapper.resetAutoPlay();
            mMediaPlayed = -2;
        }
        if (mAnswerPlayingId != -2) {
            for (AnswerViewWrapper answerWrapper : mAnswerWrappers) {
                answerWrapper.resetAutoPlaySound();
            }
            mAnswerPlayingId = -2;
        }
        mMediaPlayedNumber = 0;
    }

    /**
     * Branches on the answer cursor: -1 means the chain finished, so the total is reported again;
     * -2 means no answer played yet, so the first one starts; any index restarts that same answer,
     * for example 1 replays wrapper 1.
     */
    private void endSubQuestionSoundMedia() {
        if (mAnswerPlayingId == -1) {
            endAllSubQuestionSoundMedia();
            /** End of the sub question views */
        } else if (mAnswerPlayingId == -2) {
            playNextAnswerSound();
        } else {
            if (mAnswerWrappers.size() >= 0 && mAnswerPlayingId < mAnswerWrappers.size()) {
                AnswerViewWrapper answerWrapper = mAnswerWrappers.get(mAnswerPlayingId);
                answerWrapper.startAutoPlaySound(mElapsedTime);
            }
        }
    }

    /**
     * Advances the autoplay chain to the next answer, and any negative index restarts at 0. With
     * three answer wrappers the indices played are 0, 1 and 2. The next call reaches 3, which is
     * past the end, so the index becomes -1 and the total is reported. Nothing happens when
     * autoplay is disabled; when no answers were built, the total is reported at once.
     */
    private void playNextAnswerSound() {
        if (mQuizConfiguration.isSoundAutoPlayEnabled() && mAnswerWrappers != null) {
            /** Get the next answer to autoplay */
            if (mAnswerPlayingId < 0) {
                mAnswerPlayingId = 0;
            } else {
                mAnswerPlayingId++;
            }
            if (mAnswerWrappers.size() >= 0 && mAnswerPlayingId < mAnswerWrappers.size()) {
                AnswerViewWrapper answerWrapper = mAnswerWrappers.get(mAnswerPlayingId);
                answerWrapper.startAutoPlaySound(mElapsedTime);

            } else if (mAnswerPlayingId >= mAnswerWrappers.size()) {
                mAnswerPlayingId = -1;
                endAllSubQuestionSoundMedia();
            }
        } else if (mQuizConfiguration.isSoundAutoPlayEnabled()) {
            endAllSubQuestionSoundMedia();
        }
    }

    /**
     * Reports the count and latest value, then clears the count; the cursors are kept, so a later
     * call through endSubQuestionSoundMedia reports a count of 0.
     */
    private void endAllSubQuestionSoundMedia() {
        if (mListener != null) {
            mListener.onAllSubQuestionSoundMediaCompleted(mMediaPlayedNumber, mElapsedTime);
        }
        mMediaPlayedNumber = 0;
    }

    // MediaViewWrapper.OnMediaViewListener
    @Override
    public void onImageMediaTouched(Media media, ImageView imageView) {
        // The media callbacks are passed unchanged to the listener when one is set; only
        // completion also advances autoplay.
        if (mListener != null) {
            mListener.onImageMediaTouched(media, imageView);
        }
    }

    @Override
    public void onTimeMediaPlayed(MediaViewWrapper mediaViewWrapper, Media media) {
        if (mListener != null) {
            mListener.onTimeMediaPlayed(mediaViewWrapper, media);
        }
    }

    @Override
    public void onTimeMediaPaused(MediaViewWrapper mediaViewWrapper, Media media) {
        if (mListener != null) {
            mListener.onTimeMediaPaused(mediaViewWrapper, media);
        }
    }

    @Override
    public void onTimeMediaStopped(MediaViewWrapper mediaViewWrapper, Media media) {
        if (mListener != null) {
            mListener.onTimeMediaStopped(mediaViewWrapper, media);
        }
    }

    @Override
    public void onTimeMediaCompleted(MediaViewWrapper mediaViewWrapper, Media media,
            long earlier) {
        // The listener hears of every completion; the chain advances only when the finished media
        // is this sub-question's own.
        if (mListener != null) {
            mListener.onTimeMediaCompleted(mediaViewWrapper, media, earlier);
        }
        // Marks the sub-question sound as ended, counts it, and starts the first answer with the
        // new value; for example finishing the sound makes the count 1 before answer 0 plays.
        if (media == mSoundMediaViewWrapper.getMedia()) {
            mElapsedTime = earlier;
            mMediaPlayed = -1;
            mMediaPlayedNumber++;
            playNextAnswerSound();
        }
    }

    @Override
    public void onAllAnswerSoundMediaCompleted(int mediaPlayedNumber, long earlier) {
        // Adds the reported count to the running total, for example 1 for the sub-question sound
        // plus 2 reported gives 3, then advances to the next answer with the reported value.
        mMediaPlayedNumber = mMediaPlayedNumber + mediaPlayedNumber;
        mElapsedTime = earlier;
        playNextAnswerSound();
    }

    @Override
    public void onVideoMediaFullScreenTouched(Media media, long earlier) {
        if (mListener != null) {
            mListener.onVideoMediaFullScreenTouched(media, earlier);
        }
    }

    /**
     * Stores the count only; it is read when the explanation button is generated.
     */
    public void setExplanationsSize(int explanationSize) {

        mExplanationsSize = explanationSize;
    }

    public void updateExplanationsButtonsVisibility(int explanationSize) {
        // Also refreshes the visibility of an already inflated explanation button, which
        // setExplanationsSize does not.
        mExplanationsSize = explanationSize;
        if (mQuizConfiguration.isExplanationAccessEnabled()
                && !mQuizConfiguration.isEmptyExplanationShown() && mExplanationView != null) {
            mExplanationView.setVisibility(mExplanationsSize == 0 ? View.GONE : View.VISIBLE);
        }
    }

    //Sub Question Hole
    @Override
    public void onAfterSubQuestionHoleTextChanged(SubQuestionHoleViewWrapper holeViewWrapper,
            SubQuestion subQuestion) {
        // Hole text edits reach the listener only while the quiz is editable.
        if (!mQuizConfiguration.isReadOnly()) {
            if (DEBUG_MODE) {
                Log.d(TAG,
                      "afterTextChanged() - subQuestionId=" + mSubQuestion.getId()
                              + "; questionType=" + mSubQuestion.getType());
            }
            onSubQuestionAnswerChanged();
        }
    }

    @Override
    public void onSubQuestionHoleItemSelected(SubQuestionHoleViewWrapper holeViewWrapper,
            SubQuestion subQuestion, int pos) {
        // A hole choice change is treated like a text change and forwarded as an answer change.
        if (!mQuizConfiguration.isReadOnly()) {
            if (DEBUG_MODE) {
                Log.d(TAG,
                      "onItemSelected() - subQuestionId=" + mSubQuestion.getId()
                              + "; questionType=" + mSubQuestion.getType());
            }
            onSubQuestionAnswerChanged();
        }
    }

    @Override
    public void onSubQuestionQCMHoleClick(SubQuestionHoleViewWrapper subQuestionhole,
            SubQuestionQcmHole subQuestionQCM, SubQuestionPartHoleInfo part) {
        // Passes the hole wrapper, hole and part through unchanged, so the listener can decide how
        // to present the choices.
        if (!mQuizConfiguration.isReadOnly()) {
            if (DEBUG_MODE) {
                Log.d(TAG, "onSubQuestionHoleItemSelected() - subQuestionId="
                        + mSubQuestion.getId() + "; questionType=" + mSubQuestion.getType());
            }
            if (mListener != null) {
                mListener.onSubQuestionQCMHoleClick(subQuestionhole, subQuestionQCM, part);
            }
        }
    }

    //Sub Question Puzzle

    @Override
    public void onSubQuestionPuzzleAnswerChanged(SubQuestionPuzzleViewWrapper subQuestionPuzzle, SubQuestionPuzzle subQuestion, View view) {
        // Puzzle moves are forwarded as answer changes only while the quiz is editable.
        if (!mQuizConfiguration.isReadOnly()) {
            if (DEBUG_MODE) {
                Log.d(TAG,
                        "onSubQuestionAnswerChanged() - subQuestionId=" + mSubQuestion.getId()
                                + "; questionType=" + mSubQuestion.getType());
            }
            onSubQuestionAnswerChanged();
        }
    }

    // TextWatcher

    @Override
    public void afterTextChanged(Editable s) {
        // Ignored in read-only mode.
        if (!mQuizConfiguration.isReadOnly()) {
            if (DEBUG_MODE) {
                Log.d(TAG,
                      "afterTextChanged() - subQuestionId=" + mSubQuestion.getId()
                              + "; questionType=" + mSubQuestion.getType());
            }
            // Handles only the input field's own text, writing it to the model on each change so
            // validation and the listener see the current value.
            if (mInputView instanceof EditText && s == ((EditText) mInputView).getText()) {
                ((SubQuestionInput) mSubQuestion).setUserInput(s.toString());
                onSubQuestionAnswerChanged();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not used
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Not used
    }

    /**
     * Callbacks to the owner of this wrapper; it is package-private, so only classes in this
     * package can implement it.
     */
    interface OnSubQuestionViewListener {
        public void onAnswerSelected(AnswerViewWrapper sender, SubQuestion subQuestion,
                Answer answer);

        public void onSubQuestionValidated(SubQuestionViewWrapper v, SubQuestion subQuestion);

        public void onSubQuestionAnswerChanged(SubQuestionViewWrapper v, SubQuestion subQuestion);

        public void onSubQuestionExplanationAccessClicked(SubQuestionViewWrapper v,
                SubQuestion subQuestion);

        public void onNextSubQuestionAccessClicked(SubQuestionViewWrapper v,
                SubQuestion subQuestion);

        public void onImageMediaTouched(Media media, ImageView imageView);

        public void onTimeMediaPlayed(MediaViewWrapper mediaViewWrapper, Media media);

        public void onTimeMediaPaused(MediaViewWrapper mediaViewWrapper, Media media);

        public void onTimeMediaStopped(MediaViewWrapper mediaViewWrapper, Media media);

        public void onTimeMediaCompleted(MediaViewWrapper mediaViewWrapper, Media media,
                long earlier);

        public void onAllSubQuestionSoundMediaCompleted(int mediaPlayedNumber,
                long earlier);

        public void onVideoMediaFullScreenTouched(Media media, long earlier);

        public void onSubQuestionQCMHoleClick(SubQuestionHoleViewWrapper subQuestionhole,
                SubQuestionQcmHole subQuestionQcm, SubQuestionPartHoleInfo part);
    }

}
