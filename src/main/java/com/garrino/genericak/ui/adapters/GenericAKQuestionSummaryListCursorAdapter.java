/*
 * Renders each question summary row as a numbered title and a state icon chosen from the
 * question's marks. newView inflates the row and stores a ViewHolder in its tag, and bindView
 * reads that tag back, so a row must come from newView before it is bound.
 */
package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.ui.adapter.QuestionSummaryListCursorAdapter;
import com.telly.mrvector.MrVector;

public class GenericAKQuestionSummaryListCursorAdapter extends QuestionSummaryListCursorAdapter {

	protected int listItemBackgroundResId;
	private Context mContext;
	
	public GenericAKQuestionSummaryListCursorAdapter(Context context) {
		super(context);
		mContext = context;
	}

	protected class ViewHolder {
		TextView mName;
		ImageView mState;
	}

	@Override
	public View newView(Context context, Question question, ViewGroup vg) {
		View v = mInflater.inflate(R.layout.item_question_summary, vg, false);

		ViewHolder holder = new ViewHolder();
		holder.mName = (TextView) v.findViewById(R.id.row_title_tv);
		holder.mState = (ImageView) v.findViewById(R.id.question_summary_state);

		v.setTag(holder);
		return v;
	}

	@Override
	public void bindView(int position, View view, Context context, Question question) {
		ViewHolder bindingHolder = (ViewHolder) view.getTag();

		String positionIntLabel;
		// The question's own position is used when it is zero or more; a negative one falls back
		// to the list position, so a question at -1 shown in row 3 is labelled 3.
		if (question.getPosition() >= 0) {
			positionIntLabel = Integer.toString(question.getPosition());
		} else {
			positionIntLabel = Integer.toString(position);
		}
		bindingHolder.mName.setText(mContext.getString(R.string.question_default_title,
				positionIntLabel));

		Drawable drawable = null;
		float currentMark = question.getCurrentMark();
		float bestMark = question.getBestMark();

		// A current mark of zero or less shows the wrong icon, and a positive mark below the best
		// shows the partial icon. Anything else, including a mark equal to the best, shows the
		// right icon; current 0.5 with best 1 picks the partial one.
		if (currentMark <= 0) {
			drawable = MrVector.inflate(mContext.getResources(), R.drawable.quiz_wrong_answer_not_selected);
		} else if (currentMark < bestMark) {
			drawable = MrVector.inflate(mContext.getResources(), R.drawable.quiz_not_full_wrong_answer_not_selected);
		} else {
			drawable = MrVector.inflate(mContext.getResources(), R.drawable.quiz_right_answer_not_selected);
		}

		bindingHolder.mState.setImageDrawable(drawable);
	}
}
