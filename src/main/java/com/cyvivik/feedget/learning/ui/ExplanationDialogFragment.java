/*
 * Shows a dialog that pages through the explanations of a question in a ViewPager. The question
 * id, optional sub-question id and quiz configuration travel in the arguments and are read back in
 * init. The list of explanations is handed over by showDialog, kept in a field and saved in the
 * instance state. The pager adapter is created in build with the configuration held at that
 * moment. It only receives the list in fillPager, which runs on each onStart.
 */
package com.cyvivik.feedget.learning.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.adapter.ExplanationPagerAdapter;

import java.util.ArrayList;

public class ExplanationDialogFragment extends SimpleDialogFragment {

    protected static final boolean DEBUG_MODE = false;

    public static final String TAG = ExplanationDialogFragment.class.getSimpleName();

    protected static final String EXTRA_QUESTION_ID = "com.cyvivik.feedget.learning.EXTRA_QUESTION_ID";
    protected static final String EXTRA_SUB_QUESTION_ID = "com.cyvivik.feedget.learning.EXTRA_SUB_QUESTION_ID";
    protected static final String EXTRA_QUIZ_CONFIGURATION = "com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION";
    /**
     * Instance-state key for the explanation list, which is not part of the arguments.
     */
    protected static final String STATE_EXPLANATIONS = "com.cyvivik.feedget.learning.STATE_EXPLANATIONS";

    protected int mQuestionId;
    /**
     * -1 when no sub-question was given, as with the two-argument newInstance.
     */
    protected int mSubQuestionId;

    protected ArrayList<Explanation> mExplanations;

    protected ViewPager mViewPager;
    protected ExplanationPagerAdapter mAdapter;
    protected QuizConfiguration mQuizConfiguration;

    /**
     * Returns null when the source fragment is null, detached or has no activity.
     */
    public static ExplanationDialogFragment showDialog(Fragment source, int questionId, int subQuestionId, ArrayList<Explanation> explanations, QuizConfiguration quizConfiguration) {
        if (source == null || source.isDetached()) {
            return null;
        }

        FragmentActivity activity = source.getActivity();
        if (activity == null) {
            return null;
        }

        return showDialog(activity, questionId, subQuestionId, explanations, quizConfiguration);
    }

    public static ExplanationDialogFragment showDialog(FragmentActivity source, int questionId, int subQuestionId, ArrayList<Explanation> explanations, QuizConfiguration quizConfiguration) {
        if (source == null) {
            return null;
        }

        FragmentManager fm = source.getSupportFragmentManager();

        // A dialog found under TAG keeps its own question ids and configuration; only the
        // explanation list is replaced.
        ExplanationDialogFragment dialogFragment = (ExplanationDialogFragment) fm.findFragmentByTag(TAG);
        if (dialogFragment == null) {
            dialogFragment = newInstance(questionId, subQuestionId, quizConfiguration);
        }

        if (source.isFinishing() || dialogFragment.isAdded() || dialogFragment.isDetached()) {
            return null;
        }
        // Set only after the checks, so a call that returns null leaves the found dialog's list as
        // it was.
        dialogFragment.setExplanations(explanations);

        dialogFragment.show(fm, TAG);

        return dialogFragment;
    }

    public static ExplanationDialogFragment newInstance(int questionId, QuizConfiguration quizConfiguration) {
        return newInstance(questionId, -1, quizConfiguration);
    }

    public static ExplanationDialogFragment newInstance(int questionId, int subQuestionId, QuizConfiguration quizConfiguration) {
        ExplanationDialogFragment fragment = new ExplanationDialogFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_QUESTION_ID, questionId);
        args.putInt(EXTRA_SUB_QUESTION_ID, subQuestionId);
        // In the arguments too, so it is restored if the fragment is recreated.
        args.putParcelable(EXTRA_QUIZ_CONFIGURATION, quizConfiguration);
        fragment.setArguments(args);
        // The field is set at once here and set again from the arguments in init.
        fragment.setQuizConfiguration(quizConfiguration);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        init(args);
    }

    protected void init(Bundle args) {
        if (args != null) {
            // -1 marks a missing id, so a question id of -1 is rejected as well. Null arguments
            // leave the fields unchanged without an error.
            mQuestionId = args.getInt(EXTRA_QUESTION_ID, -1);
            if (mQuestionId == -1) {
                throw new IllegalArgumentException("The questionId must be given throw the newInstance method");
            }

            mSubQuestionId = args.getInt(EXTRA_SUB_QUESTION_ID, -1);
            setQuizConfiguration((QuizConfiguration) args.getParcelable(EXTRA_QUIZ_CONFIGURATION));
        }
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.dialog_explanation_title);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_explanations, null, false);

        mViewPager = (ViewPager) v.findViewById(R.id.explanations_pager);
        // The adapter takes the configuration field as it is now; later calls to
        // setQuizConfiguration do not reach this adapter.
        mAdapter = new ExplanationPagerAdapter(getActivity(), mQuizConfiguration);
        mViewPager.setAdapter(mAdapter);

        builder.setView(v);
        builder.setPositiveButton(R.string.dialog_explanation_button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return builder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation the saved list replaces the field. onActivityCreated comes before
        // onStart, so fillPager then shows the restored list.
        if(savedInstanceState != null){
            ArrayList<Explanation> explanations = savedInstanceState.getParcelableArrayList(STATE_EXPLANATIONS);
            setExplanations(explanations);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pushes the current list into the adapter on every start; this relies on build having
        // created mAdapter.
        fillPager();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putParcelableArrayList(STATE_EXPLANATIONS, mExplanations);
    }

    protected void fillPager() {
        mAdapter.setExplanations(mExplanations);
    }

    public void setExplanations(ArrayList<Explanation> explanations) {
        // Only the field changes; a list set while the dialog is started reaches the pager at the
        // next onStart.
        if (mExplanations != explanations) {
            mExplanations = explanations;
        }
    }
    
    public void setQuizConfiguration(QuizConfiguration quizConfiguration) {
        if (mQuizConfiguration != quizConfiguration) {
            mQuizConfiguration = quizConfiguration;
        }
    }
}
