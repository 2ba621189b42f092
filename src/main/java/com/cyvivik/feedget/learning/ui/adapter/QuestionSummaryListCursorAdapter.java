/*
 * Lists the questions of a quiz attempt, one title row each showing the question's position label
 * with its current and best mark through the question_summary_row string. Rows are recycled:
 * getView inflates only when no convertView is given and always rebinds.
 */
package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Question;

import java.util.List;

/**
 * Rows of a quiz attempt's questions, each with the mark the user got out of the best mark.
 */
public class QuestionSummaryListCursorAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected Context mContext;
    protected List<Question> mQuestions;

    public QuestionSummaryListCursorAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Null clears the list.
     */
    public void setQuestion(List<Question> questions) {
        mQuestions = questions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mQuestions != null ? mQuestions.size() : 0;
    }

    @Override
    public Question getItem(int position) {
        // A null list or an out-of-range position gives null rather than throwing.
        return mQuestions != null && position >= 0 && position < mQuestions.size() ? mQuestions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Question question = getItem(position);
        // Falls back to the position when there is no question there.
        return question != null ? question.getId() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Question question = getItem(position);
        View view = convertView != null ? convertView : newView(mContext, question, parent);
        bindView(position, view, mContext, question);
        return view;
    }

    public View newView(Context context, Question question, ViewGroup parent) {
        return mInflater.inflate(R.layout.row_title, parent, false);
    }

    /**
     * Expects a non-null question, which holds for positions below getCount.
     */
    public void bindView(int position, View view, Context context, Question question) {
        // A null or empty label becomes the 1-based position, so the first row with no label reads
        // as 1.
        String label = question.getPositionLabel();
        if (TextUtils.isEmpty(label)) {
            label = Integer.toString(position + 1);
        }
        ((TextView) view.findViewById(R.id.row_title_tv)).setText(context.getString(R.string.question_summary_row,
                label, question.getCurrentMark(), question.getBestMark()));
    }
}
