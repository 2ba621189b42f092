/*
 * Lists lessons in a ListView with a one-line row per lesson. buildDefaultBundle prepares
 * arguments for category mode, taking the category id from the first entry of the special
 * categories array when the data config sets it; bindView wires the list, its click handling and a
 * cursor adapter, and may log an analytics view. Each row's holder is created once in newView,
 * stored as the view tag and reused by bindView.
 */
package com.garrino.genericak.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.cyvivik.feedget.learning.ui.LessonListActivity;
import com.cyvivik.feedget.learning.ui.LessonListFragment;
import com.cyvivik.feedget.learning.ui.adapter.LessonListCursorAdapter;

public class GAKLessonListingFragment extends LessonListFragment {

    public static Bundle buildDefaultBundle(Context context) {
        Bundle args = new Bundle();

        int resId = GAK_ResourcesHelper.getDataConfigResId(context, R.styleable.GAK_dataConfig_GAK_specialCategories);
        // When the attribute is missing (-1), no category id is stored; otherwise the first string
        // of the array is parsed, so an array starting with "12" gives category 12 and a
        // non-numeric entry throws NumberFormatException.
        if (resId != -1) {
            args.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID",
                    Integer.valueOf(context.getResources().getStringArray(resId)[0]));
        }
        args.putInt("com.cyvivik.feedget.learning.EXTRA_LEVEL_ID", -1);
        args.putInt("com.cyvivik.feedget.learning.EXTRA_LESSON_MODE", LessonListActivity.MODE_CATEGORY);

        return args;
    }

    @Override
    protected void bindView(View v) {
        mListView = (ListView) v.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);

        mAdapter = new GAKLessonListCursorAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // A view is tracked only when the GAK_analytic flag is set.
        if (getResources().getBoolean(R.bool.GAK_analytic)) {
            final GenericAKApplication app = (GenericAKApplication) getActivity().getApplicationContext();
            app.analyticsTrackView(R.string.appTrackingViewCoursesRules);
        }
    }

    protected class GAKLessonListCursorAdapter extends LessonListCursorAdapter {

        public GAKLessonListCursorAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View result = mInflater.inflate(getContentLayoutId(), parent, false);
            result.setTag(getViewHolder(result));
            return result;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            LessonItemViewHolder holder = (LessonItemViewHolder) view.getTag();
            holder.bindData(cursor);
        }

        /**
         * getContentLayoutId and getViewHolder are protected so a subclass can swap the row layout
         * and holder together; the holder looks up row_title_tv in that layout.
         */
        protected int getContentLayoutId() {
            return R.layout.item_lesson;
        }

        protected LessonItemViewHolder getViewHolder(View viewToHold) {
            return new LessonItemViewHolder(viewToHold);
        }

        protected class LessonItemViewHolder {

            protected final TextView mName;

            public LessonItemViewHolder(View viewToHold) {
                mName = (TextView) viewToHold.findViewById(R.id.row_title_tv);
            }

            public void bindData(Cursor cursor) {
                // Column 1 of the cursor is taken as the lesson name, so the query's column order
                // matters.
                mName.setText(cursor.getString(1));
            }
        }
    }
}
