/*
 * Keeps an immutable set of quiz display and behaviour options, built with Builder and carried
 * between Android components as a Parcelable. Most getters return one flag. The derived checks
 * (auto-advance, the validate buttons, answer selection) combine flags with the validation mode
 * and with question data. Media controls are int bit masks tested with hasMediaSoundControls and
 * hasMediaVideoControls. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.cyvivik.feedget.learning.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.cyvivik.feedget.learning.model.Quiz.ValidationMode;
import com.cyvivik.feedget.learning.model.SubQuestion.DisplayType;
import com.cyvivik.feedget.learning.model.SubQuestion.Type;

@SuppressWarnings("deprecation")
public class QuizConfiguration implements Parcelable
{
	/**
	 * Each flag is a distinct power of two (1, 2, 4, 8, 16), so any set can be ORed into one int;
	 * for example MC_PLAY_PAUSE | MC_PROGRESS is 3.
	 */
	public static interface MEDIA_SOUND_CONTROLS
	{
		int MC_NONE = 0;
		int MC_PLAY_PAUSE = 1;
		int MC_PROGRESS = 1 << 1;
		int MC_CHANGE_PROGRESS = 1 << 2;
		int MC_CURRENT_TIME = 1 << 3;
		int MC_TOTAL_TIME = 1 << 4;
	}
	
	/**
	 * Same bit scheme as the sound controls, with play/pause as the only flag.
	 */
	public static interface MEDIA_VIDEO_CONTROLS
	{
		int MC_NONE = 0;
		int MC_PLAY_PAUSE = 1;
	}
	
	protected final int mMediaSoundControls;
	protected final int mMediaVideoControls;
	
	protected final boolean	mIsMediaLoadedFromInternet;
    protected final boolean mIsLessonAccessEnabled;
    protected final boolean mIsExplanationAccessEnabled;
    protected final boolean mIsExplanationShownWithoutError;
    protected final boolean mIsEmptyExplanationShown;
    protected final boolean mIsNoAnswerAllowed;
    protected final boolean mIsAlwaysAutoAdvanceEnabled;
    protected final boolean mIsAutoAdvanceEnabledExceptInValidationMode;
    protected final boolean mIsCountdownEnabled;
    protected final boolean mIsReadOnly;
    protected final boolean mIsShowValidAnswerEnabled;
    protected final boolean mIsSoundAutoPlayEnabled;
    protected final boolean mCanUserChangeExclusiveAnswer;
    protected final boolean mIsNextQuizButtonEnabled;
    protected final long	mCountdownTimerInitialLength;
    protected final ValidationMode mValidationMode;
	
    /**
     * Takes its booleans by position, in an order that differs from the field declarations and
     * from the parcel layout. build must pass values in exactly this order; swapping two booleans
     * still compiles but silently mixes up the settings.
     */
    private QuizConfiguration(final boolean isMediaLoadedFromInternet, final boolean isLessonAccessEnabled,
			final boolean isExplanationAccessEnabled, final boolean isExplanationShownWithoutError,
			final boolean isEmptyExplanationShown, final boolean isNoAnswerAllowed, final boolean isAlwaysAutoAdvanceEnabled,
			final boolean isAutoAdvanceEnabledExceptInValidationMode, final boolean isCountdownEnabled, final boolean isReadOnly,
			final boolean isShowValidAnswerEnabled, final boolean isSoundAutoPlayEnabled, final boolean canUserChangeExclusiveAnswer,
			final boolean isNextQuizButtonEnabled, final long countdownTimerInitialLength, final int mediaSoundControls,
			final ValidationMode validationMode, final int mediaVideoControls) 
	{
		this.mIsMediaLoadedFromInternet = isMediaLoadedFromInternet;
		this.mIsLessonAccessEnabled = isLessonAccessEnabled;
		this.mIsExplanationAccessEnabled = isExplanationAccessEnabled;
		this.mIsExplanationShownWithoutError = isExplanationShownWithoutError;
		this.mIsEmptyExplanationShown = isEmptyExplanationShown;
		this.mIsNoAnswerAllowed = isNoAnswerAllowed;
		this.mIsAlwaysAutoAdvanceEnabled = isAlwaysAutoAdvanceEnabled;
		this.mIsAutoAdvanceEnabledExceptInValidationMode = isAutoAdvanceEnabledExceptInValidationMode;
		this.mIsCountdownEnabled = isCountdownEnabled;
		this.mIsReadOnly = isReadOnly;
		this.mIsShowValidAnswerEnabled = isShowValidAnswerEnabled;
		this.mCanUserChangeExclusiveAnswer = canUserChangeExclusiveAnswer;
		this.mIsNextQuizButtonEnabled = isNextQuizButtonEnabled;
		this.mCountdownTimerInitialLength = countdownTimerInitialLength;
		this.mMediaSoundControls = mediaSoundControls;
		this.mValidationMode = validationMode;
		this.mIsSoundAutoPlayEnabled = isSoundAutoPlayEnabled;
		this.mMediaVideoControls = mediaVideoControls;
	}

	public boolean isMediaLoadedFromInternet()
	{
		return mIsMediaLoadedFromInternet;
	}

	public boolean isLessonAccessEnabled() {
        return mIsLessonAccessEnabled;
    }
	
	public boolean isExplanationAccessEnabled()
	{
		return mIsExplanationAccessEnabled;
	}


	public boolean isExplanationShownWithoutError()
    {
		return mIsExplanationShownWithoutError;
	}

	public boolean isEmptyExplanationShown()
	{
		return mIsEmptyExplanationShown;
	}

	public boolean isNoAnswerAllowed()
	{
		return mIsNoAnswerAllowed;
	}

	/**
	 * Example: always-advance false, except-in-mode true and mode BySubQuestion gives false; the
	 * same flags with ByQuestion or ByQuiz give true.
	 */
	public boolean isSubQuestionAutoAdvanceEnabled()
	{
		return ((mIsAlwaysAutoAdvanceEnabled)||((mIsAutoAdvanceEnabledExceptInValidationMode)&&(mValidationMode != ValidationMode.BySubQuestion)));
	}

	/**
	 * Same rule as for sub-questions, but ByQuestion is the excluded mode; with ByQuiz and the
	 * except flag, both checks are true.
	 */
	public boolean isQuestionAutoAdvanceEnabled()
	{
		return ((mIsAlwaysAutoAdvanceEnabled)||((mIsAutoAdvanceEnabledExceptInValidationMode)&&(mValidationMode != ValidationMode.ByQuestion)));	
	}

	public boolean isCountdownEnabled()
	{
		return mIsCountdownEnabled;
	}

	public long getCountdownTimerInitialLength()
	{
		return mCountdownTimerInitialLength;
	}


	public boolean isReadOnly()
	{
		return mIsReadOnly;
	}


	public boolean isShowValidAnswerEnabled()
	{
		return mIsShowValidAnswerEnabled;
	}
	
	public boolean isSoundAutoPlayEnabled()
	{
		return mIsSoundAutoPlayEnabled;
	}
	
	public int mediaSoundControls()
	{
		return mMediaSoundControls;
	}
	
	/**
	 * True only when every bit of control is set. With the builder default of 29, MC_PROGRESS (2)
	 * is false, MC_PLAY_PAUSE | MC_TOTAL_TIME (17) is true, and MC_NONE is always true because x &
	 * 0 == 0.
	 */
	public boolean hasMediaSoundControls(int control)
	{
		return (mMediaSoundControls & control) == control;
	}
	
	public ValidationMode getValidationMode()
	{
		return mValidationMode;
	}
	
	/**
	 * Same all-bits test as hasMediaSoundControls, applied to the video mask.
	 */
	public boolean hasMediaVideoControls(int control)
	{
		return (mMediaVideoControls & control) == control;
	}

	public boolean canUserChangeExclusiveAnswer() {
		return mCanUserChangeExclusiveAnswer;
	}

	public boolean isNextQuizButtonEnabled() {
		return mIsNextQuizButtonEnabled;
	}
	
	/**
	 * True only when: the question is non-null; the mode is ByQuestion or ByQuiz; the question is
	 * not a single ExclusifChoice sub-question with answer changes disallowed; the configuration
	 * is not read-only; and the question is not yet validated.
	 */
	public boolean isValidateButtonEnabledOnQuestion(Question question) {
		boolean validationEnabled = false;
		if (question != null) {
			final List<SubQuestion> subQuestions = question.getSubQuestions();
			validationEnabled = ((mValidationMode == ValidationMode.ByQuestion)||(mValidationMode == ValidationMode.ByQuiz)) && !((subQuestions.size() == 1)&&(subQuestions.get(0).getType() == SubQuestion.Type.ExclusifChoice)&&(!mCanUserChangeExclusiveAnswer)) && !mIsReadOnly && !question.isValidated();
		}
		return validationEnabled;
	}
	
	/**
	 * True only when: the sub-question is non-null; the mode is BySubQuestion; the configuration
	 * is not read-only; and the sub-question is not yet validated. It is also false for an
	 * ExclusifChoice shown as QCM or HiddenAnswers when answer changes are disallowed.
	 */
	public boolean isValidateButtonEnabledOnSubQuestion(SubQuestion subQuestion) {
		return (subQuestion != null) && (mValidationMode == ValidationMode.BySubQuestion) && !((subQuestion.getType() == SubQuestion.Type.ExclusifChoice)&&(!mCanUserChangeExclusiveAnswer) && ((subQuestion.getDisplayType() == DisplayType.QCM)||(subQuestion.getDisplayType() == DisplayType.HiddenAnswers))) && !mIsReadOnly && !subQuestion.isValidated();
	}
	
	/**
	 * The result depends only on the read-only flag and the type: it is true for ExclusifChoice
	 * and MultipleChoice when not read-only, and the answer argument plays no part.
	 */
	public boolean isAnswerSelectable(final Answer anwer, final SubQuestion.Type subQuestionType)
	{
		return !isReadOnly() && ((subQuestionType == Type.ExclusifChoice) || (subQuestionType == Type.MultipleChoice));
	}

	

	/**
	 * 0 means the flattened content holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Layout: a 14-boolean array, the countdown length as a long, then three ints: the sound mask,
	 * the validation code and the video mask. The array order is its own; for example, the
	 * media-from-internet flag is at index 7.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		boolean[] booleans = {
			mIsLessonAccessEnabled,
			mIsExplanationAccessEnabled,
			mIsExplanationShownWithoutError,
			mIsEmptyExplanationShown,
			mIsNoAnswerAllowed,
			mIsAlwaysAutoAdvanceEnabled,
			mIsAutoAdvanceEnabledExceptInValidationMode,
			mIsMediaLoadedFromInternet,
			mIsCountdownEnabled,
			mIsReadOnly, 
			mIsShowValidAnswerEnabled,
			mIsSoundAutoPlayEnabled,
			mCanUserChangeExclusiveAnswer,
			mIsNextQuizButtonEnabled
		};
		dest.writeBooleanArray(booleans);
		dest.writeLong(mCountdownTimerInitialLength);
		dest.writeInt(mMediaSoundControls);
		dest.writeInt(mValidationMode.value());
		dest.writeInt(mMediaVideoControls);
	}
	
	public QuizConfiguration(Parcel in)
	{
		// The size must equal the number of booleans written, so adding a flag means changing the
		// array, this size and the indexes together.
		boolean[] bools = new boolean[14];
		in.readBooleanArray(bools);
		mIsLessonAccessEnabled = bools[0];
		mIsExplanationAccessEnabled = bools[1];
		mIsExplanationShownWithoutError = bools[2];
		mIsEmptyExplanationShown = bools[3];
		mIsNoAnswerAllowed = bools[4];
		mIsAlwaysAutoAdvanceEnabled = bools[5];
		mIsAutoAdvanceEnabledExceptInValidationMode = bools[6];
		mIsMediaLoadedFromInternet = bools[7];
		mIsCountdownEnabled = bools[8];
		mIsReadOnly = bools[9];
		mIsShowValidAnswerEnabled = bools[10];
		mIsSoundAutoPlayEnabled = bools[11];
		mCanUserChangeExclusiveAnswer = bools[12];
		mIsNextQuizButtonEnabled = bools[13];
		mCountdownTimerInitialLength = in.readLong();
		mMediaSoundControls = in.readInt();
		// A code with no matching mode falls back to BySubQuestion.
		mValidationMode = ValidationMode.fromInt(in.readInt());
		mMediaVideoControls = in.readInt();
	}
	
	/**
	 * Android's Parcelable contract requires this public static CREATOR to rebuild instances and
	 * arrays from a Parcel.
	 */
	public static final Parcelable.Creator<QuizConfiguration> CREATOR = new Parcelable.Creator<QuizConfiguration>() {
        public QuizConfiguration createFromParcel(Parcel in) {
            return new QuizConfiguration(in);
        }

        public QuizConfiguration[] newArray(int size) {
            return new QuizConfiguration[size];
        }
    };
	
	/**
	 * A mutable holder of defaults whose setters return the builder for chaining. build copies the
	 * current values, so one builder can produce several configurations, and later setter calls do
	 * not change those already built.
	 */
	public static class Builder
	{
		protected boolean	mIsMediaLoadedFromInternet = false;
	    protected boolean mIsLessonAccessEnabled = true;
	    protected boolean mIsExplanationAccessEnabled = true;
	    protected boolean mIsExplanationShownWithoutError = true;
	    protected boolean mIsEmptyExplanationShown = true;
	    protected boolean mIsNoAnswerAllowed = false;
	    protected boolean mIsAlwaysAutoAdvanceEnabled = false;
	    protected boolean mIsAutoAdvanceEnabledExceptInValidationMode = false;
	    protected boolean mIsCountdownEnabled = false;
	    protected boolean mIsReadOnly = false;
	    protected boolean mIsShowValidAnswerEnabled = true;
	    protected boolean mIsSoundAutoPlayEnabled = false;
	    protected boolean mCanUserChangeExclusiveAnswer = false;
		protected boolean mIsNextQuizButtonEnabled = false;

	    /**
	     * Default countdown length; its unit is whatever the countdown consumer applies.
	     */
	    protected long	mCountdownTimerInitialLength = 40000L;
		/**
		 * The default mask is 1 | 4 | 8 | 16 = 29: every sound control except MC_PROGRESS.
		 */
		protected int	mMediaSoundControls = MEDIA_SOUND_CONTROLS.MC_PLAY_PAUSE | MEDIA_SOUND_CONTROLS.MC_CHANGE_PROGRESS | MEDIA_SOUND_CONTROLS.MC_CURRENT_TIME | MEDIA_SOUND_CONTROLS.MC_TOTAL_TIME;
	    protected ValidationMode mValidationMode = ValidationMode.BySubQuestion;
	    protected int mMediaVideoControls = MEDIA_VIDEO_CONTROLS.MC_PLAY_PAUSE;
	    
		public Builder setIsMediaLoadedFromInternet(final boolean isMediaLoadedFromInternet)
		{
			mIsMediaLoadedFromInternet = isMediaLoadedFromInternet;
			return this;
		}
		
		public Builder setIsLessonAccessEnabled(final boolean isLessonAccessEnabled) {
            mIsLessonAccessEnabled = isLessonAccessEnabled;
			return this;
        }

        public Builder setIsExplanationAccessEnabled(final boolean isExplanationAccessEnabled)
        {
        	mIsExplanationAccessEnabled = isExplanationAccessEnabled;
			return this;
        }

        public Builder setIsExplanationShownWithoutError(final boolean isExplanationShownWithoutError)
        {
        	mIsExplanationShownWithoutError = isExplanationShownWithoutError;
        	return this;
        }

        public Builder setIsEmptyExplanationShown(final boolean isEmptyExplanationShown)
        {
        	mIsEmptyExplanationShown = isEmptyExplanationShown;
        	return this;
        }

        public Builder setIsNoAnswerAllowed(final boolean isNoAnswerAllowed)
        {
        	mIsNoAnswerAllowed = isNoAnswerAllowed;
        	return this;
        }

        public Builder setIsAlwaysAutoAdvanceEnabled(final boolean isAlwaysAutoAdvanceEnabled)
        {
        	mIsAlwaysAutoAdvanceEnabled = isAlwaysAutoAdvanceEnabled;
            return this;
        }

        public Builder setIsAutoAdvanceEnabledExceptInValidationMode(final boolean isAutoAdvanceEnabledExceptInValidationMode)
        {
        	mIsAutoAdvanceEnabledExceptInValidationMode = isAutoAdvanceEnabledExceptInValidationMode;
            return this;
        }
        
        public Builder setValidationMode(final ValidationMode validationMode)
        {
        	mValidationMode = validationMode;
        	return this;
        }

        public Builder setIsCountdownEnabled(final boolean isCountdownEnabled)
        {
        	mIsCountdownEnabled = isCountdownEnabled;
            return this;
        }

        public Builder setCountdownTimerInitialLength(final long countdownTimerInitialLength)
        {
        	mCountdownTimerInitialLength = countdownTimerInitialLength;
            return this;
        }

        public Builder setIsReadOnly(final boolean isReadOnly)
        {
        	mIsReadOnly = isReadOnly;
            return this;
        }

        public Builder setIsShowValidAnswerEnabled(final boolean isShowValidAnswerEnabled)
        {
        	mIsShowValidAnswerEnabled = isShowValidAnswerEnabled;
            return this;
        }
        
        public Builder setIsSoundAutoPlayEnabled(final boolean isSoundAutoPlayEnabled)
        {
        	mIsSoundAutoPlayEnabled = isSoundAutoPlayEnabled;
			return this;
        }
        
        public Builder setMediaSoundControls(final int mediaSoundControls)
        {
        	mMediaSoundControls = mediaSoundControls;
			return this;
        }
		
		public Builder setCanUserChangeExclusiveAnswer(final boolean canUserChangeExclusiveAnswer) {
			this.mCanUserChangeExclusiveAnswer = canUserChangeExclusiveAnswer;
			return this;
		}

		public Builder setIsNextQuizButtonEnabled(final boolean isNextQuizButtonEnabled) {
			mIsNextQuizButtonEnabled = isNextQuizButtonEnabled;
			return this;
		}

		public Builder setMediaVideoControls(final int mediaVideoControls)
		{
			mMediaVideoControls = mediaVideoControls;
			return this;
		}

        /**
         * Passes the fields in the private constructor's positional order, which must be kept when
         * adding or moving a setting.
         */
        public QuizConfiguration build()
        {
			return new QuizConfiguration(mIsMediaLoadedFromInternet, mIsLessonAccessEnabled, mIsExplanationAccessEnabled,
					mIsExplanationShownWithoutError, mIsEmptyExplanationShown, mIsNoAnswerAllowed, mIsAlwaysAutoAdvanceEnabled,
					mIsAutoAdvanceEnabledExceptInValidationMode, mIsCountdownEnabled, mIsReadOnly,
					mIsShowValidAnswerEnabled, mIsSoundAutoPlayEnabled, mCanUserChangeExclusiveAnswer, mIsNextQuizButtonEnabled,
					mCountdownTimerInitialLength, mMediaSoundControls, mValidationMode, mMediaVideoControls);


		}
	}
}
