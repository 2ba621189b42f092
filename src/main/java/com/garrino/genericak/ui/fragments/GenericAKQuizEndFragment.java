/*
 * Shows the end-of-quiz screen. The quiz mark engine supplies the animated progress shape, the
 * success title, the description, the estimate and a score label whose part before the separator
 * is enlarged. displayResult stores the quiz, and sharing and analytics view names read it from
 * there. Sharing starts an activity for result, and any return under that request code broadcasts
 * a share-score event stamped with the current time. Restart goes through a content-access request
 * for generated quizzes, and otherwise reopens the quiz detail screen directly.
 */
package com.garrino.genericak.ui.fragments;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.garrino.genericak.GAKQuizMarkEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.receivers.ProgressEventReceiver;
import com.garrino.genericak.model.GAKQuiz;
import com.garrino.genericak.ui.access.GAKQuizEndAccesDelegate;
import com.garrino.genericak.ui.activities.learning.GenericAKGeneratedQuizDetailActivity;
import com.garrino.genericak.utils.GenericAKIntentUtils;
import com.garrino.genericak.utils.PreferencesUtils;
import com.garrino.widget.shapeprogressview.ShapeProgressView;
import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.QuizEndFragment;
import com.telly.mrvector.MrVector;

import java.util.Date;

/**
 * class use to display the  quiz end screen ( historic result ,  percent  )
 */
public class GenericAKQuizEndFragment extends QuizEndFragment {

    public static final String TAG = GenericAKQuizEndFragment.class.getSimpleName();
	protected static final boolean DEBUG_MODE = false;
    /**
     * Request code that lets onActivityResult recognise the return from the share screen.
     */
    private static final int REQUEST_LAUNCH_SHARE = 1030;

    protected ShapeProgressView mShapeProgress;
    protected TextView mRateTitle;
    protected TextView mEstimate;
    protected TextView mExpected;
    /**
     * Null until displayResult runs, so share and analytics naming depend on a result having been
     * shown.
     */
    protected Quiz mQuiz = null;
    protected Button mRestart;

    /**
     * The mark is truncated to an int, e.g. 14.75 becomes 14. Does nothing until displayResult
     * has set mQuiz.
     */
    private void shareResult() {

        if (mQuiz == null) {
            return;
        }
        Intent i = GenericAKIntentUtils.getShareSimulationIntent(getActivity(), (int)mQuiz.getCurrentMark(), mQuiz.getName());


        // Started for result so that onActivityResult can broadcast the share event, whatever
        // result code comes back.
        startActivityForResult(i, REQUEST_LAUNCH_SHARE);
    }

    /**
     * Packs the ids, the flags, the list mode and the parcelable quiz configuration into the
     * argument bundle.
     */
    public static GenericAKQuizEndFragment newInstance(int categoryId, boolean isGeneratedQuiz, int quizId, int userQuizId,
            int mode, QuizConfiguration quizConfiguration) {
        GenericAKQuizEndFragment f = new GenericAKQuizEndFragment();

        Bundle b = new Bundle();
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", userQuizId);
        b.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", mode);
        b.putParcelable("com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION", quizConfiguration);

        f.setArguments(b);
        return f;
    }

    @Override
    protected void initQuizAccessDelegate() {
        // The quiz type comes from the detail screen's launch intent, as it reads it.
        int quizType = getActivity().getIntent().getIntExtra(GenericAKGeneratedQuizDetailActivity.EXTRA_TYPE_GENERATED_QUIZ, GAKQuiz.Type.MegaQuiz.value());
        // With no type extra in the intent, MegaQuiz's value is used. askRestartQuiz later casts
        // this delegate to GAKQuizEndAccesDelegate, so it must stay of that type.
        mQuizAccessDelegate = new GAKQuizEndAccesDelegate(this, mIsGeneratedQuiz, mCategoryId, mQuizListMode, mIsCategoryWithExplanation, quizType);
    }

    @Override
    protected void bindView(View view) {
        mViewAnimator = (ViewAnimator) view.findViewById(R.id.quiz_end_animator);
        mShapeProgress = (ShapeProgressView) view.findViewById(R.id.shape_progressview);
        mRate = (TextView) view.findViewById(R.id.rate);
        mRateTitle = (TextView) view.findViewById(R.id.rate_title);
        mEstimate = (TextView) view.findViewById(R.id.estimate_tv);
        mExpected = (TextView) view.findViewById(R.id.expected_mark);
        mHistoryBt = (Button) view.findViewById(R.id.history_bt);
        mRestart = (Button) view.findViewById(R.id.restart_btn);

        // Only the restart and history buttons are null-checked. The text views are used in
        // displayResult without checks, so the layout must contain them.
        if (mRestart != null) {
            mRestart.setOnClickListener(this);
        }
        if (mHistoryBt != null) {
            mHistoryBt.setOnClickListener(this);
        }
        // Enables the options menu that carries the share item.
        setHasOptionsMenu(true);
        loadDrawable();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idItem = item.getItemId();
        // Share is handled here, but the item still goes to super, whose return value is passed
        // on.
        if (idItem == R.id.share) {
            shareResult();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void displayHistory() {
        super.displayHistory();
        // Tracking happens only when the boolean resource is true. The view name is built from the
        // quiz name and the current contest type name, so mQuiz must already be set.
        if (getResources().getBoolean(R.bool.GAK_analytic)) {
            String trackedView;
            if (mIsGeneratedQuiz) {
                trackedView = getTrackedView(R.string.appTrackingViewSerieResult);
            } else {
                trackedView = getTrackedView(R.string.appTrackingViewTrainingResult);
            }
            ((GenericAKApplication) getActivity().getApplicationContext()).analyticsTrackView(trackedView);
        }

    }

    private String getTrackedView(int trackingViewStringResId) {
        return getString(trackingViewStringResId, mQuiz.getName(), PreferencesUtils.getCurrentContestType(getActivity()).getName());
    }

    @Override
    public void displayResult(Quiz quiz) {
        if (mViewAnimator != null) {
            // Child 1 is stepped back so that the first child of the animator is the one shown.
            if (mViewAnimator.getDisplayedChild() == 1) {
                mViewAnimator.showPrevious();
            }
        }
        final GAKQuizMarkEngine markEngine = (GAKQuizMarkEngine) KTLearningApplication.getInstance().getQuizMarkEngine();
        final float progress = markEngine.calculateProgressMarkQuiz(quiz);

        if (getActivity() != null && !this.isDetached()) {

            final boolean success = markEngine.isQuizSuccess(quiz, getActivity());

            if (mShapeProgress != null) {
                // A positive progress animates from 0 to the truncated value. For example, 73.6
                // animates 0 to 73. Zero or a negative value is set at once.
                if (progress > 0) {
                    final ValueAnimator anim = ValueAnimator.ofInt(0, (int) progress);
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mShapeProgress.setProgress((Integer) animation.getAnimatedValue());
                        }
                    });
                    anim.start();
                } else {
                    mShapeProgress.setProgress((int) progress);
                }
            }

            String successTitle = markEngine.getQuizSuccessTitle( success,getActivity());

            mRateTitle.setText(successTitle);

            String successDesc = markEngine.getQuizSuccessDescription(success, getActivity(), quiz);
             mExpected.setText(successDesc);

            String estimate = markEngine.getQuizSuccessEstimate(quiz, getActivity());

            mEstimate.setText(estimate);

            String ratelabel = markEngine.getQuizScore(quiz, getActivity());

            setRate(ratelabel,markEngine);
        }
        // The quiz is stored even when the fragment is detached, so a later share still has the
        // mark and name.
        mQuiz = quiz;
    }

    private void loadDrawable() {
    }

    private void setRate(String rateLabel, GAKQuizMarkEngine markEngine) {
        Spannable span = new SpannableString(rateLabel);
        // The span runs from the start of the label to the separator, at 50 dip, because true
        // means device-independent pixels. With "/" as separator, "14/20" shows "14" large. The
        // label must contain the separator, or the end index is -1.
        span.setSpan(new AbsoluteSizeSpan(50, true), 0, rateLabel.indexOf(markEngine.getMarkSeparator()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRate.setText(span);
    }

    /**
     * Return wanted drawable from vector or drawable
     */
    private Drawable getButtonDrawable (final Resources res, final int drawableId) {
        // When a drawable is produced, its bounds are set to its intrinsic size. A null result is
        // returned as it is.
        Drawable drawable = MrVector.inflate(res, drawableId);
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    @Override
    protected void onNextQuizLoaded(Cursor cursor) {
        super.onNextQuizLoaded(cursor);

        if (mNextBt != null && getActivity() != null) {
            // we need add text on button
            int columnIndex = mIsGeneratedQuiz ? 1 : 1;
            // Fills the next-quiz button with column 1 of the cursor at its current position. The
            // cursor is not moved here.
            String btnText = String.format(getActivity().getResources().getString(R.string.quiz_show_next),
                    cursor.getString(columnIndex));

            mNextBt.setText(btnText);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LAUNCH_SHARE:
                sendShareMarkQuizEvent();
                break;
        }
    }

    private void sendShareMarkQuizEvent(){
        // The event carries the current time in milliseconds. It is sent only while an activity is
        // attached and the fragment is not detached.
        Intent shareMarkQuizEvent = ProgressEventReceiver.getShareScoreEvent(new Date().getTime());
        if(getActivity()!=null && !isDetached()) {
            getActivity().sendBroadcast(shareMarkQuizEvent);
        }
    }

    @Override
    public boolean needContentAccessManaging() {
        // Because this returns true, restarting a generated quiz always goes through the
        // content-access request.
        return true;
    }

    @Override
    public void onClick(View v) {

        // The restart button is handled here. Every other click, such as history or next, goes to
        // the base class.
        if (v == mRestart) {
            askRestartQuiz();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Ask content access if necessary, or for REDO an other quiz
     */
    protected void askRestartQuiz() {
        if (needContentAccessManaging() && mIsGeneratedQuiz) {
            // we need test if we need premium access for restarting this quiz
            ContentAccessBundleObject contentObject =  ((GAKQuizEndAccesDelegate)mQuizAccessDelegate).createContentAccessBundleRestartQuiz(mQuizId);

            // If access is granted, accessItemClick runs restartQuiz.
            requestContentAccess(contentObject);
        } else {
            restartQuiz();
        }
    }

    /**
     * for REDO an other quiz
     */
    protected void restartQuiz() {
        final Intent restartIntent = mQuizAccessDelegate.getQuizDetailIntent(mQuizId, -1, false);
        // CLEAR_TOP brings an existing detail activity in the task back to the front and finishes
        // the activities above it.
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(restartIntent);
    }

    /**
     * call when a click on a premium content accessed on the parent container handle the item access
     */
    @Override
    public void accessItemClick() {
        restartQuiz();
    }
}
