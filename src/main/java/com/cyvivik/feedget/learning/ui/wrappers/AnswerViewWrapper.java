/*
 * Builds and drives the view for one quiz answer. The call order is constructor, then initView to
 * inflate the layout, then fillView to fill position, content and media and wire click selection,
 * then getView. A click toggles the answer's chosen flag for choice types. After validation,
 * displayError marks the layout right or wrong. The wrapper also chains auto-play of its sound
 * media: startAutoPlaySound starts the current sound, and each completion callback advances
 * mSoundPlayingId to the next sound. When the list runs out, the listener receives the number of
 * sounds played and the remaining time. Other media events are forwarded unchanged to the
 * OnAnswerViewListener.
 */
package com.cyvivik.feedget.learning.ui.wrappers;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.ui.views.AnswerLayout;
import com.cyvivik.feedget.learning.ui.views.QuestionScrollView;

import java.util.ArrayList;
import java.util.List;

public class AnswerViewWrapper implements View.OnClickListener, MediaViewWrapper.OnMediaViewListener
{
	/**
	 * Sentinel values for mSoundPlayingId. They are negative so they cannot clash with list
	 * indexes 0 to size-1.
	 */
	protected static final int AUDIO_ENDED = -1;
	protected static final int AUDIO_NOT_STARTED = -2;
	
	protected final Answer mAnswer;
	protected AnswerLayout mAnswerView;
	protected TextView mPositionView;
	protected TextView mContentView;
	protected ViewGroup mMediasView;
	
	protected final ViewGroup mParent;
	protected final QuizConfiguration mQuizConfiguration;
	protected OnAnswerViewListener mListener;
	
	protected final SubQuestion.Type mSubQuestionType;
	protected final SubQuestion.DisplayType mSubQuestionDisplayType;

	/**
	 * SOUND AUTO PLAY
	 */
	protected final ArrayList<MediaViewWrapper> mSoundMediaViewWrappers;
	/**
	 * Time value handed to each startAutoPlay. It is replaced with the time left reported by every
	 * media completion.
	 */
	protected long mElapsedTime;
	/**
	 * Index into mSoundMediaViewWrappers of the sound in the chain, or AUDIO_NOT_STARTED before a
	 * start, or AUDIO_ENDED after the last sound.
	 */
	protected int mSoundPlayingId = AUDIO_NOT_STARTED;
	
	/**
	 * Number of sounds completed in the current chain. endAnswerSoundMedia reports it and resets
	 * it to zero.
	 */
	protected int mMediaPlayedNumber = 0;
	
	/**
	 * DEBUG
	 */
	protected boolean DEBUG_MODE = false;

	
	public AnswerViewWrapper(Answer answer, ViewGroup parent,
			QuizConfiguration quizConfiguration,
			SubQuestion.Type subQuestionType, SubQuestion.DisplayType subQuestionDisplayType)
	{
		mAnswer = answer;
		mParent = parent;
		mQuizConfiguration = quizConfiguration;
		mSubQuestionType = subQuestionType;
		mSubQuestionDisplayType = subQuestionDisplayType;
		mSoundMediaViewWrappers = new ArrayList<MediaViewWrapper>();
	}
	
	public void setOnAnswerViewListener(OnAnswerViewListener listener)
	{
		mListener = listener;
	}
	
	public void initView()
	{
		Context ctx = mParent.getContext();
		
		// Inflate the View
		LayoutInflater inflater = LayoutInflater.from(ctx);

		// QCM and HiddenAnswers share one layout, and every other display type uses the other
		// layout. The cast requires the root of both layouts to be an AnswerLayout.
		if (mSubQuestionDisplayType == SubQuestion.DisplayType.QCM || mSubQuestionDisplayType == SubQuestion.DisplayType.HiddenAnswers)
		{
			// With attachToRoot false, the view gets layout params from the parent but is not
			// added to it. The caller adds it through getView.
			mAnswerView = (AnswerLayout)inflater.inflate(R.layout.view_answer_qcm, mParent, false);
		}
		else
		{
			mAnswerView = (AnswerLayout)inflater.inflate(R.layout.view_answer, mParent, false);
		}
		
		// Any of these can be null if the layout lacks the id, which is why fillView checks each
		// one before use.
		mPositionView = (TextView)mAnswerView.findViewById(R.id.answer_position);
		mContentView = (TextView)mAnswerView.findViewById(R.id.answer_content);
		mMediasView = (ViewGroup)mAnswerView.findViewById(R.id.answer_medias);
	}
	
	public void fillView()
	{
		// fillView needs initView to have run first, because mAnswerView is used below without a
		// null check.
		if (mAnswer == null)
		{
			throw new IllegalStateException("mAnswer should be initialized with the correct Answer in the constructor");
		}
		
		// POSITION
		if (mPositionView != null && !TextUtils.isEmpty(mAnswer.getPositionLabel()))
		{
			mPositionView.setVisibility(View.VISIBLE);
			mPositionView.setText(mAnswer.getPositionLabel());
		}
		
		// CONTENT
		if (mContentView != null && !TextUtils.isEmpty(mAnswer.getContent()))
		{
			mContentView.setVisibility(View.VISIBLE);
			mContentView.setText(mAnswer.getContent());
		}
		
		// MEDIA
		if (mMediasView != null)
		{
			generateMediaViews();
		}
		
		// SELECTED ANSWER
		if (mQuizConfiguration.isAnswerSelectable(mAnswer, mSubQuestionType))
		{
			mAnswerView.setOnClickListener(this);
		}
		// Restores the selected look from the model, so a rebuilt view for an already chosen
		// answer shows as selected.
		if (mSubQuestionType == SubQuestion.Type.ExclusifChoice || mSubQuestionType == SubQuestion.Type.MultipleChoice)
		{
			if (mAnswer.isChoosen())
			{
				mAnswerView.setSelected(true);
			}
		}
		else if (mSubQuestionType == SubQuestion.Type.UserInput)
		{
			if (mAnswer.isSelected())
			{
			}
		}
		
		// HiddenAnswers starts narrow, wrapping its content with the text hidden. displayError
		// later widens it to match the parent and shows the text. New LinearLayout params are used
		// when none are set yet.
		if (mSubQuestionDisplayType == SubQuestion.DisplayType.HiddenAnswers)
		{
			ViewGroup.LayoutParams lp = mAnswerView.getLayoutParams();
			if (lp == null)
			{
				lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			else
			{
				lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			mAnswerView.setLayoutParams(lp);
			mContentView.setVisibility(View.GONE);
		}
	}
	
	protected void generateMediaViews()
	{
		List<Media> medias = mAnswer.getMedias();
		
		// The sound list is rebuilt on each call, so wrappers from an earlier pass are not chained
		// again.
		if (mSoundMediaViewWrappers.size() > 0)
		{
			mSoundMediaViewWrappers.clear();
		}
		
		QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();
		
		for (Media media : medias)
		{
			// Each wrapper reports back to this object, and it must run initView before fillView
			// and getView.
			MediaViewWrapper mediaWrapper = quizViewEngine.createMediaViewWrapper(media, mMediasView, mQuizConfiguration);
			mediaWrapper.setMediaViewListener(this);
			
			mediaWrapper.initView();
			mediaWrapper.fillView();
			
			View mediaView = mediaWrapper.getView();

			addMedia(mediaView, mMediasView, media);
			
			// Only sounds are collected, and only when auto-play is on. Their list order is the
			// play order.
			if (mQuizConfiguration.isSoundAutoPlayEnabled() && media.getType() == Media.MediaType.Sound)
			{
				mSoundMediaViewWrappers.add(mediaWrapper);
			}
		}
	}

	/**
	 * Overridable hook. The base version appends the media view at the end of the parent.
	 */
	protected void addMedia(View mediaView, ViewGroup parent, Media media)
	{
		parent.addView(mediaView);
	}
	
	public int getAnswerId()
	{
		// Returns -1 when there is no answer.
		return mAnswer == null ? -1 : mAnswer.getId();
	}
	
	public ViewGroup getView()
	{
		// Fails fast if called before initView.
		if (mAnswerView == null)
		{
			throw new IllegalStateException("mAnswerView should be initialized by calling initView() method");
		}
		return mAnswerView;
	}
	
	/**
	 * Interface listener
	 */
	interface OnAnswerViewListener
	{
		void onAnswerSelected(AnswerViewWrapper answerWrapper, Answer answer);
		void onImageMediaTouched(Media media, ImageView view);
		void onVideoMediaFullScreenTouched(Media media, long millisecond);
		void onTimeMediaPlayed(MediaViewWrapper mediaWrapper, Media media);
		void onTimeMediaPaused(MediaViewWrapper mediaWrapper, Media media);
		void onTimeMediaStopped(MediaViewWrapper mediaWrapper, Media media);
		void onTimeMediaCompleted(MediaViewWrapper mediaWrapper, Media media, long millisecond);
		void onAllAnswerSoundMediaCompleted(int numberOfSoundMediaCompleted,
				long millisecond);
	}
	
	/**** EVENT *********
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// Check Read Only
		if (v == mAnswerView && !mQuizConfiguration.isReadOnly())
		{
			// Both choice types toggle the same way here, and the selected look is copied from the
			// model after the toggle. The listener hears of every toggle, on and off.
			if (mSubQuestionType == SubQuestion.Type.ExclusifChoice || mSubQuestionType == SubQuestion.Type.MultipleChoice)
			{
				mAnswer.toggleIsChoosen();
				mAnswerView.setSelected(mAnswer.isChoosen());
				
				if (mListener != null)
				{
					mListener.onAnswerSelected(this, mAnswer);
				}
			}
			else if (mSubQuestionType == SubQuestion.Type.UserInput)
			{
				// Clicks on user-input answers throw instead of being handled.
				throw new UnsupportedOperationException("the onClick with " + SubQuestion.Type.UserInput + " is not yet managed");
			}
		}
	}
	

	/**
	 * Maps (selected, valid) to the layout state as (right, wrong). Selected and valid gives
	 * (true, false). Selected and invalid gives (false, true). Unselected and invalid gives (true,
	 * false) and may scroll to the answer. Unselected and valid gives (false, false). Afterwards a
	 * HiddenAnswers view is widened and its text shown.
	 */
	public void displayError(boolean isAnimated, QuestionScrollView container)
	{
		boolean isSelected = mAnswer.isSelected();
		boolean isUserAnswerValid = mAnswer.isUserAnswerValid();
		if (isSelected && isUserAnswerValid)
		{
			mAnswerView.setAnswerState(true, false);
		}
		else if (isSelected && !isUserAnswerValid)
		{
			mAnswerView.setAnswerState(false, true);
		}
		else if (!isSelected && !isUserAnswerValid)
		{
			mAnswerView.setAnswerState(true, false);
			
			// Scrolls only when animation is asked for and a container is given.
			if (isAnimated && container != null)
			{
				container.scrollTo(mAnswerView);
			}
		}
		else if (!isSelected && isUserAnswerValid)
		{
			mAnswerView.setAnswerState(false, false);
		}
		
		if (mSubQuestionDisplayType == SubQuestion.DisplayType.HiddenAnswers)
		{
			ViewGroup.LayoutParams lp = mAnswerView.getLayoutParams();
			if (lp == null)
			{
				lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			else
			{
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			
			mAnswerView.setLayoutParams(lp);
			mContentView.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Only detaches the click listener, so selection stops but the model is untouched. initView
	 * must have run.
	 */
	public void enableReadOnlyMode()
	{
		mAnswerView.setOnClickListener(null);
	}
	
	/**
	 * Toggles only when the answer is chosen, so it never turns an unchosen answer on, and the
	 * listener is not notified.
	 */
	public void deselectAnswer()
	{
		if (mAnswer != null)
		{
			if (mAnswer.isChoosen())
			{
				mAnswer.toggleIsChoosen();
			}
			mAnswerView.setSelected(mAnswer.isChoosen());
		}
	}

	@Override
	public void onImageMediaTouched(Media media, ImageView view)
	{
		if (mListener != null)
		{
			mListener.onImageMediaTouched(media, view);
		}
	}
	
	/**
	 * For example, with two sounds not yet started, the index becomes 0 and the first sound
	 * starts. After the chain has ended, or with no sounds at all, the completion callback fires
	 * at once with the current count. Calling this mid-chain restarts the current sound with the
	 * new time.
	 */
	public void startAutoPlaySound(long millisecond)
	{
		if (mQuizConfiguration.isSoundAutoPlayEnabled())
		{
			mElapsedTime = millisecond;
			
			if (mSoundPlayingId != AUDIO_ENDED && mSoundMediaViewWrappers.size() != 0)
			{
				if (mSoundPlayingId == AUDIO_NOT_STARTED)
				{
					mSoundPlayingId = 0;
				}

				MediaViewWrapper mediaViewWrapper = mSoundMediaViewWrappers.get(mSoundPlayingId);
				mediaViewWrapper.startAutoPlay(mElapsedTime);
			}
			else
			{
				endAnswerSoundMedia();
			}
		}
	}

	/**
	 * Only acts once a chain has started. It resets every sound wrapper and returns the index to
	 * AUDIO_NOT_STARTED, so the next start begins at sound 0.
	 */
	public void resetAutoPlaySound()
	{
		// Reset all sound media
		if (mSoundPlayingId != AUDIO_NOT_STARTED)
		{
			for (MediaViewWrapper mediaViewWrapper : mSoundMediaViewWrappers)
			{
				mediaViewWrapper.resetAutoPlay();
			}
			
			mSoundPlayingId = AUDIO_NOT_STARTED;
			mMediaPlayedNumber = 0;
		}
	}
	
	/**
	 * For example, with two sounds at index 1, the index becomes 2, which is out of range. It is
	 * then set to AUDIO_ENDED and the completion callback fires.
	 */
	private void playNextAutoSound()
	{
		if (mQuizConfiguration.isSoundAutoPlayEnabled())
		{
			// Next Media
			mSoundPlayingId++;
			
			if (mSoundPlayingId >= 0 && mSoundPlayingId < mSoundMediaViewWrappers.size()) {
				MediaViewWrapper mediaViewWrapper = mSoundMediaViewWrappers.get(mSoundPlayingId);
				mediaViewWrapper.startAutoPlay(mElapsedTime);
			}
			else
			{
				mSoundPlayingId = AUDIO_ENDED;
				endAnswerSoundMedia();
			}
		}
	}
	
	/**
	 * Reports the count and the remaining time, then clears the count for the next chain.
	 */
	private void endAnswerSoundMedia() {
		if (mListener != null)
		{
			mListener.onAllAnswerSoundMediaCompleted(mMediaPlayedNumber, mElapsedTime);
		}
		mMediaPlayedNumber = 0;
	}

	/************** AUTO PLAY METHODS *******************/
	@Override
	public void onTimeMediaPlayed(MediaViewWrapper mediaViewWrapper, Media media)
	{
		if (mListener != null)
		{
			mListener.onTimeMediaPlayed(mediaViewWrapper, media);
		}
	}

	/**
	 * Media playback events are forwarded to the listener unchanged.
	 */
	@Override
	public void onTimeMediaPaused(MediaViewWrapper mediaViewWrapper, Media media)
	{
		if (mListener != null)
		{
			mListener.onTimeMediaPaused(mediaViewWrapper, media);
		}
	}

	@Override
	public void onTimeMediaStopped(MediaViewWrapper mediaViewWrapper, Media media)
	{
		if (mListener != null)
		{
			mListener.onTimeMediaStopped(mediaViewWrapper, media);
		}
	}

	@Override
	public void onTimeMediaCompleted(MediaViewWrapper mediaViewWrapper, Media media,
			long elapsedTimeLeft)
	{
		if (mListener != null)
		{
			mListener.onTimeMediaCompleted(mediaViewWrapper, media, elapsedTimeLeft);
		}
		
		// Stored before advancing, so the next sound starts with the time left after this one.
		mElapsedTime = elapsedTimeLeft;
		
		// This media has been played
		if (mQuizConfiguration.isSoundAutoPlayEnabled() &&
			mSoundPlayingId >= 0  && mSoundPlayingId < mSoundMediaViewWrappers.size())
		{
			MediaViewWrapper mediaViewWrapperPlaying = mSoundMediaViewWrappers.get(mSoundPlayingId);
			// The identity check lets only the sound currently in the chain advance it. A
			// completion from any other media is just forwarded.
			if (mediaViewWrapperPlaying.getMedia() == media)
			{
				mMediaPlayedNumber++;
				// Next Sound
				playNextAutoSound();
			}
		}
	}
}
