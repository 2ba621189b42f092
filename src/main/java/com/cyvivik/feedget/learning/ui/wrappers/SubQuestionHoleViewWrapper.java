/*
 * Renders a sub-question title as a row of views inside mParent, turning each text part into a
 * plain TextView and each hole into either an editable field (Holes display) or a clickable text
 * view (QCMHoles display). Each hole view is tagged with its hole index and kept, in creation
 * order, in mHolesView. Typing flows through onFocusChange, which records the focused hole, and
 * then afterTextChanged, which writes the text into the model and notifies the listener. Clicks on
 * choice holes go to the listener, and the chosen answer comes back through onItemSelected.
 * fillView must run before validateSubQuestion and displayError, which only act on the views it
 * stored.
 */
package com.cyvivik.feedget.learning.ui.wrappers;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.model.SubQuestionHole;
import com.cyvivik.feedget.learning.model.SubQuestionPartHoleInfo;
import com.cyvivik.feedget.learning.model.SubQuestionPartInfo;
import com.cyvivik.feedget.learning.model.SubQuestionQcmHole;
import com.cyvivik.feedget.learning.ui.SubQuestionQcmHoleDialogFragment;
import com.cyvivik.feedget.learning.ui.views.SubQuestionEditText;
import com.cyvivik.feedget.learning.ui.views.SubQuestionTextView;

import java.util.ArrayList;

public class SubQuestionHoleViewWrapper implements
		View.OnClickListener,
		View.OnFocusChangeListener,
		TextWatcher,
		SubQuestionQcmHoleDialogFragment.SubQuestionQcmHoleDialogFragmentListener {

	/**
	 * Callbacks to the owner for text typed into a hole, a choice picked for a hole, and a click
	 * on a choice hole; what happens next is up to the owner.
	 */
	protected static interface OnSubQuestionHoleViewListener {
		public void onAfterSubQuestionHoleTextChanged(
				SubQuestionHoleViewWrapper wrapper, SubQuestion subQuestion);
		public void onSubQuestionHoleItemSelected(
				SubQuestionHoleViewWrapper wrapper, SubQuestion subQuestion,int indexHole);
		public void onSubQuestionQCMHoleClick(
				SubQuestionHoleViewWrapper wrapper, SubQuestionQcmHole subQuestion,SubQuestionPartHoleInfo infoHole);
	}

	private static final String TAG = SubQuestionHoleViewWrapper.class.getSimpleName();

	protected boolean DEBUG_MODE = false;

	protected final SubQuestion mSubQuestion;
	/**
	 * Hole views in the order they were added, each tagged with its Integer hole index; null until
	 * fillView gets past the empty-title check.
	 */
	protected ArrayList<View> mHolesView;
	protected final ViewGroup mParent;
	protected final QuizConfiguration mQuizConfiguration;
	/**
	 * Hole index taken from the last view whose focus changed; it stays -1 until the first focus
	 * event, and afterTextChanged writes into this hole.
	 */
	protected int mCurrentHoleIndex = -1;
	protected OnSubQuestionHoleViewListener mListener;

	public SubQuestionHoleViewWrapper(SubQuestion subQuestion,
			ViewGroup parent, QuizConfiguration quizConfiguration) {

		this.mSubQuestion = subQuestion;
		this.mParent = parent;
		this.mQuizConfiguration = quizConfiguration;
	}

	public void setSubQuestionHoleListener(SubQuestionViewWrapper subQuestionHoleListener){
		this.mListener = subQuestionHoleListener;
	}

	/**
	 * Builds nothing when the title is empty, and adds parts only for the QCMHoles and Holes
	 * display types. Each call appends new views to mParent and replaces mHolesView.
	 */
	public void fillView(){

		if (mSubQuestion != null && TextUtils.isEmpty(mSubQuestion.getTitle())) {
			return;
		}

		mHolesView = new ArrayList<View>();

		final Context ctx = mParent.getContext();
		final LayoutInflater inflater = LayoutInflater.from(ctx);
		ArrayList<SubQuestionPartInfo> partsInfoList = null;

		// The casts rely on the display type matching the model subclass: QCMHoles for
		// SubQuestionQcmHole and Holes for SubQuestionHole.
		if(mSubQuestion.getDisplayType() == SubQuestion.DisplayType.QCMHoles){
			partsInfoList = ((SubQuestionQcmHole)mSubQuestion).getPartsInfos();
		}else if(mSubQuestion.getDisplayType() == SubQuestion.DisplayType.Holes){
			partsInfoList = ((SubQuestionHole)mSubQuestion).getPartsInfos();
		}

		if(partsInfoList != null){
			fillViewTitle(partsInfoList, inflater);
		}
	}

	private void fillViewTitle(ArrayList<SubQuestionPartInfo> partsInfoList, LayoutInflater inflater) {

		final boolean qcmType = mSubQuestion.getDisplayType() == SubQuestion.DisplayType.QCMHoles;
		// Parts are added in title order so text and holes interleave as written; for example,
		// parts "The cat", hole 0, "on the mat" give a TextView, then a hole view tagged 0, then a
		// TextView.
		for (SubQuestionPartInfo partInfo : partsInfoList) {
			if(partInfo instanceof SubQuestionPartHoleInfo){
				View holeView = null;
				SubQuestionPartHoleInfo holeInfo = (SubQuestionPartHoleInfo) partInfo;
				if (qcmType) {
					holeView = createQCMHoleView(inflater,holeInfo);
				} else if (mSubQuestion.getDisplayType() == SubQuestion.DisplayType.Holes) {
					holeView = createInputHoleView(inflater,holeInfo);
				}

				addHoleToParent(holeView, holeInfo);
			} else{
				addTextPart(inflater, partInfo);
			}
		}
	}

	private View createQCMHoleView(LayoutInflater inflater, SubQuestionPartHoleInfo holeInfo){
		SubQuestionTextView qcmTextView = (SubQuestionTextView) inflater.inflate(R.layout.view_sub_question_title_hole_qcm, mParent, false);

		setTextQcmUserAnswer(qcmTextView, holeInfo);

		// A choice hole is clickable only while the quiz is not read-only and the sub-question is
		// not validated; otherwise it is disabled and has no click listener.
		boolean qcmFillable = !mQuizConfiguration.isReadOnly() && !mSubQuestion.isValidated();
		if (qcmFillable) {

			qcmTextView.setOnClickListener(this);

		} else {
			qcmTextView.setEnabled(false);
		}

		// The first flag marks a hole as correct after validation and the second marks it as
		// wrong; before validation both are false.
		qcmTextView.setSubQuestionState(holeInfo.getStatus() && mSubQuestion.isValidated(), !holeInfo.getStatus() && mSubQuestion.isValidated());
		return qcmTextView;
	}
	
	private void addHoleToParent(View view, SubQuestionPartHoleInfo holeInfo){
		// The hole index tag is read back by onClick and onFocusChange to find which hole a view
		// stands for.
		view.setTag(Integer.valueOf(holeInfo.getIndexHole()));
		mHolesView.add(view);
		mParent.addView(view);
	}

	/**
	 * Shows only the first user answer because the loop breaks after one pass; a null or empty
	 * list leaves the text from the layout.
	 */
	protected void setTextQcmUserAnswer(SubQuestionTextView textView,
			SubQuestionPartHoleInfo infoHole) {
		if (infoHole != null) {
			final ArrayList<String> answerValues = infoHole.getUserAnswers();
			if (answerValues != null) {
				for (final String answer : answerValues) {
					textView.setText(answer);
					break;
				}
			}
		}
	}

	private View createInputHoleView(LayoutInflater inflater, SubQuestionPartHoleInfo holeInfo){
		SubQuestionEditText holeTextView = (SubQuestionEditText) inflater.inflate(R.layout.view_sub_question_title_hole, mParent, false);

		setHoleInputUserAnswer(holeInfo.getIndexHole(), holeTextView, holeInfo);

		boolean fillable = !mQuizConfiguration.isReadOnly()
				&& !mSubQuestion.isValidated();
		if (fillable) {
			// One TextWatcher, this object, serves every input hole, so the edited hole is
			// identified through mCurrentHoleIndex, which the focus listener sets.
			holeTextView.addTextChangedListener(this);
			holeTextView.setOnFocusChangeListener(this);

		} else {
			holeTextView.setEnabled(false);
		}

		holeTextView.setSubQuestionState(holeInfo.getStatus() && mSubQuestion.isValidated(), !holeInfo.getStatus() && mSubQuestion.isValidated());

		return holeTextView;
	}

	protected void setHoleInputUserAnswer( int position, SubQuestionEditText editText, SubQuestionPartHoleInfo infoHole) {
		if (infoHole != null) {
			editText.setText(infoHole.getFirstUserAnswer());
		}
	}

	private void addTextPart(LayoutInflater inflater, SubQuestionPartInfo partInfo){
		TextView titlePart = (TextView) inflater.inflate(R.layout.view_sub_question_title_part, mParent, false);
		titlePart.setText(partInfo.getContent());
		mParent.addView(titlePart);
	}
	
	/**
	 * Detaches listeners before disabling so the fields no longer report edits, then for a
	 * SubQuestionHole copies each field's text into the model. The hole index used is the view's
	 * position in mHolesView, not its tag.
	 */
	protected void validateSubQuestion(){
		if (mHolesView == null || mHolesView.size() == 0) {
			return;
		}
		int index = 0;
		
		for(View view : mHolesView){

			view.setOnFocusChangeListener(null);
			view.setOnTouchListener(null);
			if(view instanceof EditText){
				((EditText)view).removeTextChangedListener(this);
			}
			
			view.setEnabled(false);
			if (mSubQuestion instanceof SubQuestionHole) {
				SubQuestionHole subQuestionHole = (SubQuestionHole) mSubQuestion;
				SubQuestionEditText editText = (SubQuestionEditText) view;
				subQuestionHole.fillHole(index, editText.getText().toString());
			}
			
			index++;
		}
	}

	/**
	 * For choice-type questions each hole is colored from its own status; otherwise every hole
	 * gets the same color from the sub-question's overall hasAnError.
	 */
	public void displayError() {

		if (mHolesView == null || mHolesView.size() == 0 || 
				mSubQuestion.getAnswers() == null) {
			return;
		}

		mSubQuestion.getAnswers().size();

		boolean qcmQuestion = mSubQuestion.getType() == SubQuestion.Type.ExclusifChoice
				|| mSubQuestion.getType() == SubQuestion.Type.MultipleChoice;

		// Advances only in the choice branch, so it follows the holes in mHolesView order.
		int indexHole = 0;
		for(View view : mHolesView){
			view.setEnabled(false);

			if(qcmQuestion){

				if(mSubQuestion.getDisplayType() == SubQuestion.DisplayType.Holes){
					
					final SubQuestionPartHoleInfo holeInfo = ((SubQuestionHole)mSubQuestion).getHolesInfos(indexHole);
					final boolean valid = holeInfo != null && holeInfo.getStatus();
					
					final SubQuestionEditText editText = (SubQuestionEditText) view;
					editText.setSubQuestionState(valid && mSubQuestion.isValidated(), !valid && mSubQuestion.isValidated());
					
				} else if(mSubQuestion.getDisplayType() == SubQuestion.DisplayType.QCMHoles){
					
					final SubQuestionPartHoleInfo holeInfo = ((SubQuestionQcmHole)mSubQuestion).getHolesInfos(indexHole);
					final boolean valid = holeInfo != null && holeInfo.getStatus();
					
					final SubQuestionTextView textView = (SubQuestionTextView) view;
					textView.setSubQuestionState(valid && mSubQuestion.isValidated(), !valid && mSubQuestion.isValidated());
				}
				
				indexHole++;
				
			}else if(view instanceof SubQuestionEditText){
				final SubQuestionEditText editText = (SubQuestionEditText) view;
				editText.setSubQuestionState(!mSubQuestion.hasAnError() && mSubQuestion.isValidated(), mSubQuestion.hasAnError() && mSubQuestion.isValidated());


			} else if(view instanceof SubQuestionTextView){
				final SubQuestionTextView textView = (SubQuestionTextView) view;
				textView.setSubQuestionState(!mSubQuestion.hasAnError() && mSubQuestion.isValidated(), mSubQuestion.hasAnError() && mSubQuestion.isValidated());
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Only choice holes react to clicks: the tagged index selects the hole info passed to the
		// listener, and nothing happens without a listener.
		if(mSubQuestion instanceof SubQuestionQcmHole){
			
			Integer indexHole = (Integer) v.getTag();
			if(indexHole != null){
				SubQuestionQcmHole subQuestionQcmHole = (SubQuestionQcmHole)mSubQuestion;
				SubQuestionPartHoleInfo infoHole = subQuestionQcmHole.getHolesInfos(indexHole);
				
				if(mListener != null){
					mListener.onSubQuestionQCMHoleClick(this, subQuestionQcmHole, infoHole);
				}
			}
			
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		// Re-checks editability on every edit. For example, typing "dog" into the hole tagged 2
		// after it gained focus calls fillHole(2, "dog") and then notifies the listener.
		boolean fillable = !mQuizConfiguration.isReadOnly()
				&& !mSubQuestion.isValidated();
		if(fillable && mSubQuestion.getDisplayType() == SubQuestion.DisplayType.Holes){
			((SubQuestionHole)mSubQuestion).fillHole(mCurrentHoleIndex, s.toString());

			if (mListener != null) {
				mListener.onAfterSubQuestionHoleTextChanged(this, mSubQuestion);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Runs on both gaining and losing focus; a view without an Integer tag leaves the current
		// index unchanged.
		if(v.getTag() instanceof Integer){
			mCurrentHoleIndex = (Integer) v.getTag();
		}
	}

	@Override
	public void onItemSelected(SubQuestionPartHoleInfo holeInfo,
							   String selectedAnswer) {

		if(mSubQuestion instanceof SubQuestionQcmHole){
			
			// The hole index is used as a position in mHolesView, so the view is updated only when
			// it is in range, while the model below records the answer either way.
			if (holeInfo.getIndexHole()  < mHolesView.size()) {
				SubQuestionTextView holeView = (SubQuestionTextView) mHolesView.get(holeInfo.getIndexHole());
				holeView.setText(selectedAnswer);
			}
			
			SubQuestionQcmHole qcmHole = (SubQuestionQcmHole)mSubQuestion;
			qcmHole.selectAnswer(holeInfo.getIndexHole(), selectedAnswer);
			
			boolean fillable = !mQuizConfiguration.isReadOnly()
					&& !mSubQuestion.isValidated();
			
			// The listener is told only while answers are still editable.
			if(fillable && mListener != null){
				mListener.onSubQuestionHoleItemSelected(this, mSubQuestion, holeInfo.getIndexHole());
			}
		}
	}

}
