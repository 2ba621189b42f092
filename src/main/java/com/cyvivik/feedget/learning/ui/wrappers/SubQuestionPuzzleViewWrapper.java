/*
 * Builds the two-container word-ordering UI for a SubQuestionPuzzle: the bottom container holds
 * the available parts and the top container holds the parts the user has placed, in order.
 * initView must be called first to inflate the layout and find both containers and the
 * placeholder; fillView then builds part views from the model, linking each placed part to a
 * bottom part with the same text and greying that bottom part out. Clicking a bottom part copies
 * it to the end of the top row, and clicking a top part removes it and re-enables its linked
 * bottom part. Each click updates the model and notifies the listener.
 */
package com.cyvivik.feedget.learning.ui.wrappers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.model.SubQuestionPuzzle;
import com.cyvivik.feedget.learning.ui.views.QuestionScrollView;
import com.cyvivik.feedget.learning.ui.views.SubQuestionPuzzleTextView;

import java.util.ArrayList;

public class SubQuestionPuzzleViewWrapper implements
		View.OnClickListener {
	
	/**
	 * Called after each click that adds or removes a part in the answer row.
	 */
	interface OnSubQuestionPuzzleViewListener{
		public void onSubQuestionPuzzleAnswerChanged(
				SubQuestionPuzzleViewWrapper wrapper, SubQuestionPuzzle subQuestion,View v);
	}
	
	/**
	 * Tag attached to each part view: mPosition is the part's index when it was created, and
	 * mLinked, set only on top parts, is the bottom view that part came from.
	 */
	protected class PuzzleTag {
		int mPosition;
		TextView mLinked;
	}

	private final String TAG = SubQuestionPuzzleViewWrapper.class.getSimpleName();
	protected boolean DEBUG_MODE = false;
		
	protected final SubQuestionPuzzle mSubQuestionPuzzle;
	protected ViewGroup mPuzzleView;
	protected final ViewGroup mParent;
	protected final QuizConfiguration mQuizConfiguration;

	protected ViewGroup mTopView;
	protected ViewGroup mBottomView;
	
	/**
	 * Placeholder kept in the top container while no parts are placed.
	 */
	protected View mEmptyView;
	protected OnSubQuestionPuzzleViewListener mListener;
	
	public SubQuestionPuzzleViewWrapper(SubQuestion subQuestion, ViewGroup parent, QuizConfiguration quizConfiguration) {
		if(!(subQuestion instanceof SubQuestionPuzzle)){
			throw new IllegalStateException("mSubQuestion should be instance of SubQuestionPuzzle");
		}
		
		this.mSubQuestionPuzzle = (SubQuestionPuzzle) subQuestion;
		this.mParent = parent;
		this.mQuizConfiguration = quizConfiguration;
	}

	public void setSubQuestionPuzzleViewListener(OnSubQuestionPuzzleViewListener listener){
		mListener = listener;
	}
	
	/**
	 * Must run before fillView, displayError, getView and onClick, which all use the views found
	 * here.
	 */
	public void initView(){
		Context ctx = mParent.getContext();
		LayoutInflater inflater = LayoutInflater.from(ctx);
		mPuzzleView = (ViewGroup) inflater.inflate(R.layout.view_sub_question_puzzle, mParent, false);
		mTopView = (ViewGroup) mPuzzleView.findViewById(R.id.top_container);
		mBottomView = (ViewGroup) mPuzzleView.findViewById(R.id.bottom_container);
		mEmptyView = mPuzzleView.findViewById(R.id.puzzle_empty_view);
	}
	
	/**
	 * Fills the bottom container with the initial parts and the top container
	 * with the user answer parts ({@link SubQuestionPuzzleTextView}).
	 */
	public void fillView(){
		
		Context ctx = mParent.getContext();
		LayoutInflater inflater = LayoutInflater.from(ctx);
		
		// The placeholder is dropped only when the model already holds placed parts.
		if(mEmptyView != null){
			if(mSubQuestionPuzzle.getUserAnswerParts().size()  > 0){
				mTopView.removeView(mEmptyView);
			}
		}
		
		// Bottom part views still free to be matched; the top pass below removes each view as it
		// is linked.
		ArrayList<TextView> initPart = new ArrayList<TextView>(
				mSubQuestionPuzzle.getInitialParts().size());
		
		//Fill bottom container with initial parts
		measureAndFillGroupWithParts(ctx, inflater, 
				mBottomView,
				mSubQuestionPuzzle.getInitialParts(), 
				initPart,
				true);
		
		//Fill top container with user answer parts
		measureAndFillGroupWithParts(ctx,inflater,
				mTopView, 
				mSubQuestionPuzzle.getUserAnswerParts(),
				initPart,
				false);
	}

	/**
	 * Adds one part view per text to the group. When isForFillList is true the views are
	 * collected into viewList; otherwise each view is linked to the first matching view of viewList.
	 */
	protected void measureAndFillGroupWithParts(Context ctx,
			LayoutInflater inflater, ViewGroup group,
			ArrayList<String> parts, ArrayList<TextView> viewList, boolean isForFillList) {
		int indexView = 0;
		for(final String partText : parts){
			
			SubQuestionPuzzleTextView puzzlePartView = (SubQuestionPuzzleTextView) inflater.inflate(R.layout.view_sub_question_puzzle_part, mParent,false);
			// Temporary Integer tag that is replaced by a PuzzleTag at the end of the loop.
			puzzlePartView.setTag(Integer.valueOf(indexView));
			puzzlePartView.setText(partText);
			
			// Parts get a click listener only while the sub-question is not validated and the quiz
			// is not read-only.
			boolean fillable = !mSubQuestionPuzzle.isValidated() && !mQuizConfiguration.isReadOnly();
			
			if (fillable) {
				puzzlePartView.setOnClickListener(this);
			}

			group.addView(puzzlePartView);
			
			PuzzleTag tag = new PuzzleTag();
			tag.mPosition = indexView;
			
			if(!isForFillList){
				for(final TextView v : viewList){
					// A placed part links to the first free bottom part with equal text, and that
					// bottom part loses its listener and gets the same third flag as a disabled
					// part.
					if(partText.equals(v.getText().toString())){
						tag.mLinked = v;
						v.setOnClickListener(null);
						if(v instanceof SubQuestionPuzzleTextView){
							((SubQuestionPuzzleTextView)v).setPuzzlePartState(false, false, true);
						}
						break;
					}
				}
				
				// Removing the matched view lets repeated words link to different bottom parts;
				// for example, with initial parts "a","b","a" and a placed "a", the second bottom
				// "a" stays free. When no text matches, mLinked is null and nothing is removed.
				viewList.remove(tag.mLinked);
				puzzlePartView.setPuzzlePartState(
						!mSubQuestionPuzzle.hasAnError() && mSubQuestionPuzzle.isValidated(), 
						mSubQuestionPuzzle.hasAnError() && mSubQuestionPuzzle.isValidated(),
						false);
			}else{
				viewList.add(puzzlePartView);
			}

			
			puzzlePartView.setTag(tag);
			indexView++;
		}
	}

	/**
	 * Width including a space_std margin on each side; for example, a measured width of 100 px
	 * with a space_std of 8 px gives 116.
	 */
	protected int getViewWidth(View view, Context ctx){
		view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int viewWidth = view.getMeasuredWidth();
		return viewWidth + (ctx.getResources().getDimensionPixelSize(R.dimen.space_std) * 2);
	}
	
	protected void validateSubQuestion(){
	}
	
	public void displayError(boolean isAnimated, final QuestionScrollView container) {
		
		// Colors every placed part in the top container from the sub-question's overall error
		// state; bottom parts are left as they are.
		for(int i = 0;i < mTopView.getChildCount();i++){

			View view = mTopView.getChildAt(i);
			if(view instanceof SubQuestionPuzzleTextView){
				((SubQuestionPuzzleTextView)view).setPuzzlePartState(!mSubQuestionPuzzle.hasAnError() && mSubQuestionPuzzle.isValidated(), 
						mSubQuestionPuzzle.hasAnError() && mSubQuestionPuzzle.isValidated(), 
						false);
			}
		}
		
	}

	/**
	 * Fails fast when initView has not been called.
	 */
	public ViewGroup getView(){
		if(mPuzzleView == null){
			throw new IllegalStateException("mPuzzleView should be initialized by calling initView() method");
		}
		
		return mPuzzleView;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored once the sub-question is validated or the quiz is read-only.
		boolean fillaable = !mSubQuestionPuzzle.isValidated() && !mQuizConfiguration.isReadOnly();
		if(!fillaable){
			return;
		}
		
		
		ViewGroup parent = (ViewGroup) v.getParent();
		
		if(parent == mTopView){
			//Top Container has been cliked
			PuzzleTag topTag = getPuzzleTag(v);
			
			//show empty view when the last part is removed
			if(mTopView.getChildCount() == 1 && mEmptyView != null){
				// A single child here means the clicked view is the last placed part, so the
				// placeholder is added before that part is removed.
				mTopView.addView(mEmptyView);
			}
			
			parent.removeView(v);
			
			//disable the clicked view and re-enable its linked bottom part
			setPuzzlePartViewDisableState(v);

			// The bottom part becomes clickable again, and the model is told to unselect the part
			// by its text.
			TextView linked = topTag.mLinked;
			setPuzzlePartViewEnableState(linked);
			
			mSubQuestionPuzzle.unselectAnswerPart(linked.getText().toString());
			
			if(mListener != null){
				mListener.onSubQuestionPuzzleAnswerChanged(this,mSubQuestionPuzzle,v);
			}
		} else if(parent == mBottomView){
			//Bottom Container has been cliked
			setPuzzlePartViewDisableState(v);
						
			//Obtain puzzle tag linked
			PuzzleTag bottomTag = getPuzzleTag(v);
			
			// A bottom part carries a PuzzleTag only after fillView has run; a view without one is
			// greyed out without being copied.
			if(bottomTag != null && v instanceof TextView){
				Context ctx = mParent.getContext();
				LayoutInflater inflater = LayoutInflater.from(ctx);
				SubQuestionPuzzleTextView puzzlePart = (SubQuestionPuzzleTextView) inflater.inflate(R.layout.view_sub_question_puzzle_part, mParent,false);
				TextView textView = (TextView)v;
				puzzlePart.setText(textView.getText());

				//linked in one direction only (not inflated to top view)
				PuzzleTag topTag = new PuzzleTag();
				// Appends at the end of the answer: with two parts already placed, the new part
				// gets position 2.
				topTag.mPosition = mSubQuestionPuzzle.getUserAnswerParts().size();
				topTag.mLinked = textView;

				mSubQuestionPuzzle.selectAnswerPart(topTag.mPosition,textView.getText().toString());
				
				// The listener is notified before the new part is added to the top container.
				if(mListener != null){
					mListener.onSubQuestionPuzzleAnswerChanged(this,mSubQuestionPuzzle,v);
				}
				
				puzzlePart.setTag(topTag);
				
				boolean fillable = !mSubQuestionPuzzle.isValidated() && !mQuizConfiguration.isReadOnly();
				if(fillable){
					puzzlePart.setOnClickListener(this);
				}

				// Removes the placeholder before the first part is added; a single child here is
				// expected to be the placeholder.
				if(mTopView.getChildCount() == 1 && mEmptyView != null){
					mTopView.removeView(mEmptyView);
				}
				
				mTopView.addView(puzzlePart);
				
			}
		}

	}

	/**
	 * Disables a part by removing its click listener and applying the current validation colors
	 * with the third flag set.
	 */
	protected void setPuzzlePartViewDisableState(View v) {
		v.setOnClickListener(null);
		if(v instanceof SubQuestionPuzzleTextView){
			((SubQuestionPuzzleTextView)v).setPuzzlePartState(
					!mSubQuestionPuzzle.hasAnError() && mSubQuestionPuzzle.isValidated(), 
					mSubQuestionPuzzle.hasAnError() && mSubQuestionPuzzle.isValidated(), 
					true);
		}
	}

	/**
	 * Re-enables a part by restoring this object as its click listener, with the third flag
	 * cleared.
	 */
	protected void setPuzzlePartViewEnableState(View v) {
		v.setOnClickListener(this);
		if(v instanceof SubQuestionPuzzleTextView){
			((SubQuestionPuzzleTextView)v).setPuzzlePartState(
					!mSubQuestionPuzzle.hasAnError() && mSubQuestionPuzzle.isValidated(), 
					mSubQuestionPuzzle.hasAnError() && mSubQuestionPuzzle.isValidated(), 
					false);
		}
	}

	
	/**
	 * Returns null for a null view, a missing tag, or a tag that is not a PuzzleTag, such as the
	 * temporary Integer tag.
	 */
	public PuzzleTag getPuzzleTag(View v){
		PuzzleTag tag = null;
		if(v != null && v.getTag() != null){
			Object object = v.getTag();
			if(object instanceof PuzzleTag){
				tag = (PuzzleTag) object;
			}
		}
		
		return tag;
	}
}
