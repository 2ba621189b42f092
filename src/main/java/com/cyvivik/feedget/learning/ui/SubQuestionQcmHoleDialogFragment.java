/*
 * Shows a single-choice list of answer strings for one hole of a sub-question and reports the
 * chosen string to a listener. showDialog reuses a fragment found under TAG or creates one with
 * the hole info in its arguments. It then keeps the answers whose content is non-empty and whose
 * hole index matches, and shows the dialog. The filtered strings sit in mAnswers, are saved in
 * onSaveInstanceState and restored in onActivityCreated. onStart pushes them into the adapter that
 * onCreateDialog builds. A click looks up the string at that position, hands it with the hole info
 * to the listener when one is set, and dismisses.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ListView;

import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.SubQuestionPartHoleInfo;
import com.cyvivik.feedget.learning.ui.adapter.SubQuestionQcmHoleAdapter;

import java.util.ArrayList;

public class SubQuestionQcmHoleDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    protected static final boolean DEBUG_MODE = false;


    public static final String TAG = SubQuestionQcmHoleDialogFragment.class.getSimpleName();

    /**
     * Argument key for the parcelled hole info.
     */
    protected static final String EXTRA_INDEX_HOLE = "com.cyvivik.feedget.learning.EXTRA_INDEX_HOLE";

    /**
     * State key for the filtered answer strings, so they survive recreation without the original
     * Answer objects.
     */
    protected static final String STATE_ANSWER = "com.cyvivik.feedget.learning.STATE_ANSWER";

    protected ListView mListView;

    protected SubQuestionPartHoleInfo mHoleInfo;
    protected ArrayList<String> mAnswers;
    
    protected SubQuestionQcmHoleAdapter mAdapter;

    protected SubQuestionQcmHoleDialogFragmentListener mListener;

    /**
     * Returns null when the fragment is null or detached or has no activity.
     */
    public static SubQuestionQcmHoleDialogFragment showDialog(Fragment fragment, SubQuestionPartHoleInfo holeInfo, ArrayList<Answer> answers) {
        SubQuestionQcmHoleDialogFragment dialog = null;
        if (fragment != null && !fragment.isDetached()) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                dialog = showDialog(activity, holeInfo, answers);
            }
        }
        return dialog;
    }

    public static SubQuestionQcmHoleDialogFragment showDialog(FragmentActivity activity, SubQuestionPartHoleInfo holeInfo, ArrayList<Answer> answers) {
        SubQuestionQcmHoleDialogFragment res = null;
        if (activity == null) return res;

        FragmentManager manager = activity.getSupportFragmentManager();
        // A fragment found under TAG keeps the hole info from its own arguments, and the holeInfo
        // passed here then only filters the answers.
        res = (SubQuestionQcmHoleDialogFragment) manager.findFragmentByTag(TAG);
        if (res == null) {
            res = newInstance(holeInfo);
        }

        // If the activity is finishing or the fragment is already added or detached, nothing is
        // shown and null is returned, so a second call while the dialog is up does not show a
        // duplicate.
        if (!activity.isFinishing() && !res.isAdded() && !res.isDetached()) {
            res.fillAnswers(answers, holeInfo);
            res.show(manager, TAG);
        } else {
            res = null;
        }
        return res;
    }

    public static SubQuestionQcmHoleDialogFragment newInstance(SubQuestionPartHoleInfo holeInfo) {
        SubQuestionQcmHoleDialogFragment res = new SubQuestionQcmHoleDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_INDEX_HOLE, holeInfo);
        res.setArguments(args);
        return res;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAdapter = new SubQuestionQcmHoleAdapter(getActivity());
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setAdapter(mAdapter, this);
        return alertBuilder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        init(b);
    }

    /**
     * A null bundle leaves mHoleInfo null without error, while a bundle lacking the hole info
     * throws.
     */
    protected void init(Bundle b) {
        if (b != null) {
            mHoleInfo = b.getParcelable(EXTRA_INDEX_HOLE);
            if (mHoleInfo == null) {
                throw new IllegalArgumentException("The index hole must be given throw the newInstance method");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation fillAnswers is not called again, so the saved strings are the only
        // source of the list.
        if (savedInstanceState != null) {
            ArrayList<String> answers = savedInstanceState.getStringArrayList(STATE_ANSWER);
            setAnswers(answers);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateDialog, so mAdapter exists when the current mAnswers are pushed into
        // it.
        fillList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_ANSWER, mAnswers);
    }

    protected void fillList() {
        mAdapter.swapAdapter(mAnswers);
    }

    /**
     * Both arguments must be non-null; order and duplicates are kept. Example: hole index 2 with
     * answers ("a",2), ("",2), ("b",1) gives ["a"].
     */
    public void fillAnswers(ArrayList<Answer> answers, SubQuestionPartHoleInfo holeInfo) {
        int indexHole = holeInfo.getIndexHole();
        ArrayList<String> answerString = new ArrayList<>();
        for (Answer answer : answers) {
            String value = answer.getContent();
            if (!TextUtils.isEmpty(answer.getContent())) {
                if (indexHole == answer.getHoleIndex()) {
                    answerString.add(value);
                }
            }
        }
        setAnswers(answerString);
    }

    protected void setAnswers(ArrayList<String> answers) {
        // Compares references only; the given list is kept as is, without a copy.
        if (mAnswers != answers) {
            mAnswers = answers;
        }
    }

    public void setSubQuestionQcmHoleDialogFragmentListener(SubQuestionQcmHoleDialogFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The dialog dismisses even when the item is null or no listener is set.
        if (mAdapter != null){
            String selectedAnswer = mAdapter.getItem(which);
            if (selectedAnswer != null){
                if (mListener != null){
                    mListener.onItemSelected(mHoleInfo, selectedAnswer);
                }
            }
            dismiss();
        }
    }

    /**
     * mListener is not part of the saved state, so after recreation it stays null until set again.
     */
    public interface SubQuestionQcmHoleDialogFragmentListener {
        void onItemSelected(SubQuestionPartHoleInfo holeInfo, String selectedAnswer);
    }
}
