/*
 * Asks the user whether to continue or restart a quiz. It reports the choice, with the quiz id,
 * user quiz id and generated flag, to a contract set through setContract. The ids and flag are
 * stored in the arguments and read back in onCreate, which throws when either id is missing.
 * showDialog can also update the fields of a dialog already registered under TAG. The generated
 * flag switches the title, message and both button labels to a second set of strings, and each
 * button reports its choice before dismissing.
 */
package com.cyvivik.feedget.learning.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.cyvivik.feedget.learning.R;

public class ConfirmationRestartQuizDialogFragment extends SimpleDialogFragment {

    public static final boolean DEBUG_MODE = false;

    /**
     * Each callback receives the dialog's current quiz id, user quiz id and generated flag.
     */
    public interface ConfirmationRestartQuizDialogFragmentContract {
        void onUserConfirmRestartQuiz(int quizId, int userQuizId, boolean isGenerated);
        void onUserConfirmContinueQuiz(int quizId, int userQuizId, boolean isGenerated);
        void onUserConfirmCancelQuiz(int quizId, int userQuizId, boolean isGenerated);
    }

    public static final String TAG = ConfirmationRestartQuizDialogFragment.class.getSimpleName();

    public static final String EXTRA_QUIZ_ID = "com.cyvivik.garrino.codedelaroute.EXTRA_QUIZ_ID";
    public static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.garrino.codedelaroute.EXTRA_USER_QUIZ_ID";
    public static final String EXTRA_IS_GENERATED = "com.cyvivik.garrino.codedelaroute.EXTRA_IS_GENERATED";

    public static final int REQUEST_CONFIRMATION = 131115;

    /**
     * Assigned only through setContract and not kept in the arguments, so a dialog without a
     * contract just dismisses when a button is pressed.
     */
    protected ConfirmationRestartQuizDialogFragmentContract mContract;

    protected int mQuizId;

    protected int mUserQuizId;

    protected boolean mIsGenerated;

    /**
     * Returns null when the source fragment is null, detached or has no activity.
     */
    public static ConfirmationRestartQuizDialogFragment showDialog(Fragment source, int quizId, int userQuizId, boolean isGenerated) {
        if (source == null || source.isDetached()) {
            return null;
        }

        FragmentActivity activity = source.getActivity();
        if (activity == null) {
            return null;
        }

        return showDialog(activity, quizId, userQuizId, isGenerated);
    }

    public static ConfirmationRestartQuizDialogFragment showDialog(FragmentActivity source, int quizId, int userQuizId, boolean isGenerated) {
        if (source == null) {
            return null;
        }

        FragmentManager fm = source.getSupportFragmentManager();

        // A reused dialog gets new ids through its fields only.
        // The generated flag is also kept in the arguments, so it survives recreation.
        ConfirmationRestartQuizDialogFragment dialogFragment = (ConfirmationRestartQuizDialogFragment) fm.findFragmentByTag(TAG);
        // A new dialog gets the flag after setArguments, so setIsGenerated can also copy it into
        // the arguments.
        if (dialogFragment == null) {
            dialogFragment = newInstance(quizId, userQuizId);
            dialogFragment.setIsGenerated(isGenerated);
        } else {
            dialogFragment.setQuizId(quizId);
            dialogFragment.setUserQuizId(userQuizId);
            dialogFragment.setIsGenerated(isGenerated);
        }
        dialogFragment.setCancelable(true);

        // The setters above have already run on a found dialog, even when this returns null
        // without showing it.
        if (source.isFinishing() || dialogFragment.isAdded() || dialogFragment.isDetached()) {
            return null;
        }

        dialogFragment.show(fm, TAG);

        return dialogFragment;
    }

    /**
     * The generated flag is not set here; init then keeps the field's current value, which is
     * false on a fresh instance.
     */
    public static ConfirmationRestartQuizDialogFragment newInstance(int quizId, int userQuizId) {
        ConfirmationRestartQuizDialogFragment fragment = new ConfirmationRestartQuizDialogFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_QUIZ_ID, quizId);
        args.putInt(EXTRA_USER_QUIZ_ID, userQuizId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        init(args);
    }

    /**
     * -1 and Integer.MIN_VALUE mark missing keys, so a quiz id of -1 is rejected while any other
     * user quiz id, including 0 or a negative value, is accepted. With null arguments the fields
     * keep their current values and nothing is thrown.
     */
    protected void init(Bundle args) {
        if (args != null) {
            mQuizId = args.getInt(EXTRA_QUIZ_ID, -1);
            if (mQuizId == -1) {
                throw new
                        IllegalArgumentException("The " + ConfirmationRestartQuizDialogFragment.class.getSimpleName() + " must be created using the method newInstance, in order to have a quizId (" + EXTRA_QUIZ_ID + ")");
            }

            mUserQuizId = args.getInt(EXTRA_USER_QUIZ_ID, Integer.MIN_VALUE);
            if (mUserQuizId == Integer.MIN_VALUE) {
                throw new
                        IllegalArgumentException("The " + ConfirmationRestartQuizDialogFragment.class.getSimpleName() + " must be created using the method newInstance, in order to have a userQuizId (" + EXTRA_USER_QUIZ_ID + ")");
            }

            // Falls back to the field when the arguments carry no flag.
            mIsGenerated = args.getBoolean(EXTRA_IS_GENERATED, mIsGenerated);
        }
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        int idTitle = R.string.dialog_confirmation_restart_quiz_title;
        int idMessage = R.string.dialog_confirmation_restart_quiz_message;
        int idPositiveButton = R.string.dialog_confirmation_restart_quiz_continue;
        int idNeutralButton = R.string.dialog_confirmation_restart_quiz_restart;
        // With the flag set, the title, message and both buttons all use the generated_quiz
        // strings, so the two sets are never mixed.
        if (mIsGenerated) {
            idTitle = R.string.dialog_confirmation_restart_generated_quiz_title;
            idMessage = R.string.dialog_confirmation_restart_generated_quiz_message;
            idPositiveButton = R.string.dialog_confirmation_restart_generated_quiz_continue;
            idNeutralButton = R.string.dialog_confirmation_restart_generated_quiz_restart;
        }
        builder.setTitle(idTitle);

        builder.setMessage(idMessage);

        // Positive reports continue; with no contract only the dismiss happens.
        builder.setPositiveButton(idPositiveButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueQuiz();
                dismiss();
            }
        });
        // Neutral reports restart, again before dismissing.
        builder.setNeutralButton(idNeutralButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartQuiz();
                dismiss();
            }
        });

        return builder;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets a touch outside or the back key close the dialog; closing this way goes through
        // neither button listener.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
    }

    protected void setQuizId(int quizId) {
        this.mQuizId = quizId;
    }

    protected void setUserQuizId(int userQuizId) {
        this.mUserQuizId = userQuizId;
    }

    /**
     * Also writes the flag into the arguments when they exist, so init reads it again after
     * recreation. Before setArguments, only the field changes.
     */
    protected void setIsGenerated(boolean isGenerated) {
        this.mIsGenerated = isGenerated;
        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean(EXTRA_IS_GENERATED, isGenerated);
        }
    }

    protected void continueQuiz() {
        if (mContract != null) {
            mContract.onUserConfirmContinueQuiz(mQuizId, mUserQuizId, mIsGenerated);
        }
    }

    protected void restartQuiz() {
        if (mContract != null) {
            mContract.onUserConfirmRestartQuiz(mQuizId, mUserQuizId, mIsGenerated);
        }
    }

    /**
     * Reports a cancellation with the same three values; with no contract nothing happens.
     */
    protected void cancel() {
        if (mContract != null) {
            mContract.onUserConfirmCancelQuiz(mQuizId, mUserQuizId, mIsGenerated);
        }
    }

    public void setContract(ConfirmationRestartQuizDialogFragmentContract contract) {
        this.mContract = contract;
    }
}
