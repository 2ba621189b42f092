/*
 * Binds category rows to a layout with a name and a shape progress image. newView inflates the
 * row, and the ViewHolder stores itself as the row's tag; bindView fetches it and lets bindData
 * read the cursor's current row. bindData builds a Media from fixed column indices and loads its
 * image into the progress view when a usable URL exists. It then sets progress from the answered
 * and total question counts and takes the name from column 2.
 */
package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.garrino.widget.shapeprogressview.ShapeProgressView;
import com.cyvivik.feedget.learning.loaders.MediaImageLoader;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.adapter.CategoryCursorAdapter;

public class OLDAKCategoryCursorAdapter extends CategoryCursorAdapter {

    protected static final String TAG = OLDAKCategoryCursorAdapter.class.getSimpleName();
    protected static final boolean DEBUG_MODE = false;

    public OLDAKCategoryCursorAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View rowCategoryView = mInflater.inflate(R.layout.item_category, parent, false);

        // the holder tags itself on the row view
        new ViewHolder(rowCategoryView);
        return rowCategoryView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is set only in the ViewHolder constructor, so bound views must come from
        // newView.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bindData(cursor);
    }

    public class ViewHolder {

        ShapeProgressView mProgressImage;
        /**
         * Replaced on each bind, so getMedia returns the media of the row last bound to this
         * holder.
         */
        private Media media;
        TextView mName;

        public ViewHolder(View root) {
            mProgressImage = (ShapeProgressView) root.findViewById(R.id.iv_category_image);
            mName = (TextView) root.findViewById(R.id.tv_category_name);
            root.setTag(this);
        }

        public void bindData(Cursor cursor) {

            media = Media.createFromCursor(cursor, 10,
                    11,
                    13,
                    12,
                    -1, -1);

            if (showMedia(media)) {
                mProgressImage.setVisibility(View.VISIBLE);
                new MediaImageLoader(media.getUrl(), mProgressImage, mContext, 0).execute();
            } else {
                // GONE rather than INVISIBLE, so the image takes no space when there is no media.
                mProgressImage.setVisibility(View.GONE);
            }

            int nbAnswered = cursor.getInt(16);
            int nbQuestions = cursor.getInt(15);
            // This guard avoids dividing by zero. The result is an integer percent, so 3 of 8
            // answered gives 300 / 8 = 37. With no questions, the progress value is set to 0.
            if (nbQuestions > 0) {
                mProgressImage.setProgress((nbAnswered * 100) / nbQuestions);
            } else {
                mProgressImage.setProgress(0);
            }

            mName.setText(cursor.getString(2));
        }

        private boolean showMedia(Media media) {
            // A URL needs at least two characters to count, so an empty or one-character URL hides
            // the image.
            return media != null
                    && media.getUrl() != null
                    && media.getUrl().length() > 1;
        }

        public Media getMedia() {
            return media;
        }
    }

}
