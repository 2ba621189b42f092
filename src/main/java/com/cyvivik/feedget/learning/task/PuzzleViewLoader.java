package com.cyvivik.feedget.learning.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvivik.feedget.learning.model.PuzzleBlock;
import com.cyvivik.feedget.learning.model.SubQuestionPuzzle;

import java.lang.ref.WeakReference;

/**
 * Builds a {@see PuzzleBlock} from a {@see SubQuestionPuzzle} in the background.
 *
 */
public class PuzzleViewLoader extends AsyncTask<Void, Void, PuzzleBlock> {


    //region Members

    protected final WeakReference<PuzzleViewLoaderListener> mWeakListener;
    protected final SubQuestionPuzzle mSubQuestionPuzzle;
    protected final Context mContext;

    //endregion

    //region Constructor

    public PuzzleViewLoader(Context ctx, PuzzleViewLoaderListener listener, SubQuestionPuzzle subQuestionPuzzle) {
        mContext = ctx;
        // The listener is held weakly so the running task does not keep it alive. If it has been
        // collected, the result is dropped.
        mWeakListener = new WeakReference<>(listener);
        mSubQuestionPuzzle = subQuestionPuzzle;
    }

    //endregion

    @Override
    protected PuzzleBlock doInBackground(Void... params) {
        // Runs on the AsyncTask worker thread, so building the block stays off the main thread.
        return new PuzzleBlock(mSubQuestionPuzzle);
    }

    /**
     * Call view loader listener, if it is still referenced, with the built puzzle.
     *
     * @param puzzle {@see PuzzleBlock} not nullable.
     */
    @Override
    protected void onPostExecute(PuzzleBlock puzzle) {
        // Runs on the main thread after doInBackground returns.
        PuzzleViewLoaderListener listener = mWeakListener.get();
        if (listener != null) {
            listener.onPuzzleViewLoaderEnd(puzzle);
        }
    }

    //region Subclass

    public interface PuzzleViewLoaderListener {

        /**
         * Call when {@see PuzzleViewLoader} has finish his job.
         *
         * @param puzzle {@see PuzzleBlock} not nullable.
         */
        public void onPuzzleViewLoaderEnd(PuzzleBlock puzzle);

    }

    //endregion
}
