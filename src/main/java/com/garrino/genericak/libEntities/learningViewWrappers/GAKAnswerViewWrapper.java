/*
 * Customises how a single quiz answer is drawn. The constructor resolves a style once per wrapper:
 * the position badge background, a text colour list and a validity icon list, all keyed on
 * selected and right or wrong states. initView inflates either a card or a plain answer layout and
 * applies these styles. getView returns the matching root and must only be called after initView.
 * fillView and displayError switch the hidden-answers layout between a compact state and an error
 * state.
 */
package com.garrino.genericak.libEntities.learningViewWrappers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.ui.views.AnswerLayout;
import com.cyvivik.feedget.learning.ui.views.QuestionScrollView;
import com.cyvivik.feedget.learning.ui.wrappers.AnswerViewWrapper;
import com.telly.mrvector.MrVector;

public class GAKAnswerViewWrapper extends AnswerViewWrapper
{
	/*
	 ******************************************************************************************
	 ******************************************************************************************

	 										Fields

	 ******************************************************************************************
	 ******************************************************************************************
	 */

	protected int itemPositionBackgroundResId = -1;
	/**
	 * The -1 and null values mark "not yet resolved" for the constructor checks.
	 */
	protected ColorStateList itemPositionTextColorStateList = null;
	protected StateListDrawable itemPositionValidityStateList = null;

	protected LinearLayout contentContainer;
	protected ImageView mValidity;
	protected CardView mCardView;

	/*
	 ******************************************************************************************
	 ******************************************************************************************

	 									Constructor

	 ******************************************************************************************
	 ******************************************************************************************
	 */

	public GAKAnswerViewWrapper(Answer answer, ViewGroup viewGroup, QuizConfiguration quizConfiguration, SubQuestion.Type questionType, SubQuestion.DisplayType questionDisplayType)
	{
		// Field initializers run only after this super call returns, so the checks below always
		// see the initial values.
		super(answer, viewGroup, quizConfiguration, questionType, questionDisplayType);

		// The badge background comes from the quiz detail screen style attribute; if nothing is
		// resolved it stays -1 and initView leaves the background alone.
		if(itemPositionBackgroundResId == -1)
			itemPositionBackgroundResId = GAK_ResourcesHelper.getScreenQuizDetailResId(viewGroup.getContext(), R.styleable.GAK_screenQuizDetailStyle_GAK_itemAnswerPositionBackground);

		if(itemPositionTextColorStateList == null) { itemPositionTextColorStateList = buildColorStateList(viewGroup.getContext()); }

		if(itemPositionValidityStateList == null) { itemPositionValidityStateList = buildValidityStateList(viewGroup.getContext()); }
	}

	/*
	 ******************************************************************************************
	 ******************************************************************************************

	 										Methods

	 ******************************************************************************************
	 ******************************************************************************************
	 */

	//********************************* [Binding ] ************************************************

	private ColorStateList buildColorStateList(Context context)
	{
		// ColorStateList picks the first row that matches, so the specific selected-and-wrong and
		// selected-and-right rows must come before plain selected.
		int[][] states = new int[][] {
				new int[] { android.R.attr.state_selected, R.attr.state_answer_is_wrong},
				new int[] { android.R.attr.state_selected, R.attr.state_answer_is_right},
				new int[] { android.R.attr.state_selected},
				new int[] { android.R.attr.state_enabled}
		};

		// The colours line up with the rows above. For example, a selected right answer is green,
		// a selected answer with no verdict uses the theme primary colour, and an enabled
		// unselected answer is white.
		int[] colors = new int[] {
				context.getResources().getColor(R.color.itemRed),
				context.getResources().getColor(R.color.itemGreen),
				GAK_ResourcesHelper.GAKColorPrimary(context.getTheme()),
				Color.WHITE,
		};

		return new ColorStateList(states, colors);
	}

	private StateListDrawable buildValidityStateList(Context context)
	{
		// Order matters here too, because the first matching state wins.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_selected, R.attr.state_answer_is_wrong},
				MrVector.inflate(context.getResources(), R.drawable.quiz_wrong_answer));
		stateListDrawable.addState(new int[] { android.R.attr.state_selected, R.attr.state_answer_is_right},
				MrVector.inflate(context.getResources(), R.drawable.quiz_right_answer));
		// A right answer that was not selected gets its own icon, which marks the correct answer
		// the user missed.
		stateListDrawable.addState(new int[] { -android.R.attr.state_selected, R.attr.state_answer_is_right},
				MrVector.inflate(context.getResources(), R.drawable.quiz_right_answer_not_selected));
		// This catch-all entry makes the icon transparent for any other enabled state.
		stateListDrawable.addState(new int[] { android.R.attr.state_enabled},
				new ColorDrawable(Color.TRANSPARENT));

		return stateListDrawable;
	}

	@Override
	public void initView()
	{
		Context   ctx      = mParent.getContext();
		LayoutInflater inflater = LayoutInflater.from(ctx);

		// For QCM and HiddenAnswers, the answer layout is wrapped in a card and getView returns
		// the card. Inflating with attachToRoot false applies the parent's layout params without
		// adding the view to the parent.
		if (mSubQuestionDisplayType == SubQuestion.DisplayType.QCM || mSubQuestionDisplayType == SubQuestion.DisplayType.HiddenAnswers)
		{
			mCardView = (CardView) inflater.inflate(R.layout.view_answer_qcm, mParent, false);
			mAnswerView = (AnswerLayout) mCardView.findViewById(R.id.answer_container);
		}
		else
		{
			mAnswerView = (AnswerLayout) inflater.inflate(R.layout.view_answer, mParent, false);
		}

		// The layouts may lack some of these children, which is why the position and validity
		// views are null-checked before styling.
		mPositionView = (TextView) mAnswerView.findViewById(R.id.answer_position);
		mContentView = (TextView) mAnswerView.findViewById(R.id.answer_content);
		mMediasView = (ViewGroup) mAnswerView.findViewById(R.id.answer_medias);
		if(mPositionView != null)
		{
			mPositionView.setTextColor(itemPositionTextColorStateList);
			if(itemPositionBackgroundResId != -1) { mPositionView.setBackgroundResource(itemPositionBackgroundResId); }
		}
		mValidity = (ImageView) mAnswerView.findViewById(R.id.answer_validity);
		if(mValidity != null) { mValidity.setImageDrawable(itemPositionValidityStateList); }

		// The media are inserted into this container, and its width is switched in hidden-answers
		// mode.
		contentContainer = (LinearLayout) mAnswerView.findViewById(R.id.contentContainer);
	}

	@Override
	public void fillView()
	{
		super.fillView();

		// In hidden-answers mode the content shrinks to wrap its width and the validity icon is
		// hidden until displayError shows it.
		if (mSubQuestionDisplayType == SubQuestion.DisplayType.HiddenAnswers)
		{
			if(contentContainer != null)
			{
				// These are new params, so any layout rules from the XML are not carried over.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				contentContainer.setLayoutParams(layoutParams);
			}
			if(mValidity != null) { mValidity.setVisibility(View.GONE); }
		}
	}

	@Override
	public ViewGroup getView()
	{
		// Enforces the call order: initView must run before getView.
		if(mAnswerView == null) {
			throw new IllegalStateException("mAnswerView should be initialized by calling initView() method");
		}

		if (mSubQuestionDisplayType == SubQuestion.DisplayType.QCM || mSubQuestionDisplayType == SubQuestion.DisplayType.HiddenAnswers)
			return mCardView;
		else
		return mAnswerView;
	}

	@Override
	protected void addMedia(View mediaView, ViewGroup parent, Media media)
	{
		// A weight of 1 lets each media view share the container's free space equally along its
		// orientation.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

		View imageView = mediaView.findViewById(R.id.media_image);
		FrameLayout.LayoutParams imageViewLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		// This edits the params object already attached to the image view, so it takes effect at
		// the next layout pass.
		imageViewLayoutParams.gravity = Gravity.LEFT;

		mediaView.setLayoutParams(layoutParams);

		// Index 1 places the media after the container's first child, so the container needs at
		// least one child already.
		contentContainer.addView(mediaView, 1);
	}

	//********************************** [Actions ] ***********************************************

	@Override
	public void displayError(boolean animated, QuestionScrollView mParent)
	{
		super.displayError(animated, mParent);

		// Shows the validity icon again after fillView hid it in hidden-answers mode.
		if(mValidity != null) { mValidity.setVisibility(View.VISIBLE); }
		if(contentContainer != null)
		{
			// Restores full width, undoing the wrap-content width set by fillView.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			contentContainer.setLayoutParams(layoutParams);
		}
	}
}
