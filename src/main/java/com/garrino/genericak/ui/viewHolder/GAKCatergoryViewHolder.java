/*
 * A view holder for a category row. It rebuilds a media object from the current cursor row and
 * loads its image into a progress shape view, or hides that view when there is no usable URL. It
 * then sets the progress percentage from the done and total counts in the cursor and shows the
 * category name. The media is kept so that getMedia returns what the last bound row used.
 */
package com.garrino.genericak.ui.viewHolder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.garrino.widget.shapeprogressview.ShapeProgressView;
import com.cyvivik.feedget.learning.loaders.MediaImageLoader;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.adapter.RecyclerViewCursorAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.ViewHolderAbstract;

public class GAKCatergoryViewHolder extends ViewHolderAbstract {
    private Media mMedia;
    private TextView mName;
    private ShapeProgressView mProgressImage;
    protected Context mContext;


    public GAKCatergoryViewHolder(Context ctx,
                                  final View rowCategoryView,
                                  RecyclerViewCursorAdapter adapter,
                                  IRecyclerViewHolder listener) {
        super(rowCategoryView, adapter, listener);
        this.mContext = ctx;
        mProgressImage = (ShapeProgressView) rowCategoryView.findViewById(R.id.iv_category_image);
        mName = (TextView) rowCategoryView.findViewById(R.id.tv_category_name);
    }

    @Override
    public void setData(Cursor cursor) {
        // Create the media object
        mMedia = Media.createFromCursor(cursor, 10, 11, 13, 12, -1, -1);


        // Load image
        if (showMedia(mMedia)) {
            mProgressImage.setVisibility(View.VISIBLE);
            // A new loader is created and started on every bind, including rebinds of recycled
            // rows.
            new MediaImageLoader(mMedia.getUrl(), mProgressImage, mContext, 0).execute();
        } else {
            mProgressImage.setVisibility(View.GONE);
        }

        // Update content
        int totalDone = cursor.getInt(16);
        int totalQuiz = cursor.getInt(15);

        // Update progress
        if( totalQuiz > 0 ){
            // Integer percentage, truncated: 3 done of 7 gives 300 / 7 = 42. With no quizzes the
            // progress is reset to zero.
            mProgressImage.setProgress( totalDone * 100 / totalQuiz );
        } else {
            mProgressImage.setProgress( 0 );
        }

        // Update texts
        mName.setText(cursor.getString(2));
    }

    private boolean showMedia(Media media) {
        // The URL must be non-null and longer than one character. An empty or one-character URL
        // hides the image view.
        return media != null && media.getUrl() != null && media.getUrl().length() > 1;
    }


   public Media getMedia(){
      return mMedia;
   }
}
