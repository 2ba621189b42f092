package com.cyvivik.feedget.learning.ui.access;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.receivers.QuizReceiver;
import com.cyvivik.feedget.learning.ui.ConfirmationRestartQuizDialogFragment;

/**
 * Delegate that help with the fact that a quiz can be accessed in different ways depending on if it has already been seen/started or not, and if it is a generated quiz.
 */
public abstract class QuizAccessAbstractDelegate implements QuizReceiver.QuizReceiverListener, ConfirmationRestartQuizDialogFragment.ConfirmationRestartQuizDialogFragmentContract {

    public static final String TAG = QuizAccessAbstractDelegate.class.getSimpleName();
    protected static final boolean DEBUG_MODE = false;

    public static final String STATE_INTENT_CONTINUE = "com.cyvivik.feedget.learning.STATE_INTENT_CONTINUE";
    public static final String STATE_INTENT_NEW = "com.cyvivik.feedget.learning.STATE_INTENT_NEW";

    /**
     * mQuizDetailIntentRestartOrNew is non-null only when a restart may be offered. Its presence
     * alone decides whether accessItemClick shows the dialog.
     */
    protected Fragment mFragment;

    protected Intent mQuizDetailIntentContinue;
    protected Intent mQuizDetailIntentRestartOrNew;

    protected QuizReceiver mQuizReceiver;

    public QuizAccessAbstractDelegate(Fragment f){
        mFragment = f;
    }

    /**
     * Override this method if the user can't restart a quiz in the middle of it.
     */
    public boolean canRestartQuiz(){
        return true;
    }

    /**
     * Each saved intent replaces the current one only when present, so a null saved value keeps
     * the field as it was.
     */
    public void onCreate(Bundle savedInstanceState){
        if (savedInstanceState != null) {
            Intent savedIntentContinue = savedInstanceState.getParcelable(STATE_INTENT_CONTINUE);
            if (savedIntentContinue != null) {
                mQuizDetailIntentContinue = savedIntentContinue;
            }

            Intent restartOrNew = savedInstanceState.getParcelable(STATE_INTENT_NEW);
            if (restartOrNew != null) {
                mQuizDetailIntentRestartOrNew = restartOrNew;
            }
        }
    }

    /**
     * Null intents may be written here; onCreate skips them on restore.
     */
    public void onSaveInstanceState(Bundle outState){
        outState.putParcelable(STATE_INTENT_CONTINUE, mQuizDetailIntentContinue);
        outState.putParcelable(STATE_INTENT_NEW, mQuizDetailIntentRestartOrNew);
    }

    /**
     * Method used in order to pre-prepared the different intent before clicking on the item,
     * so it can open it directly without relying on lifecycle.
     * Using getQuizDetailIntent, getNewQuizDetailIntent and isQuizStartedAndNotFinished.
     *
     * @see #getQuizDetailIntent(Cursor, int)
     * @see #getNewQuizDetailIntent(Cursor)
     * @see #isQuizStartedAndNotFinished(Cursor)
     */
    public void prepareIntentRestartOrContinue(Cursor quizCursor, int id) {
        // Must run before accessItemClick. A restart is offered only when canRestartQuiz allows it
        // and the quiz is started but not finished.
        if (canRestartQuiz()){
            if (isQuizStartedAndNotFinished(quizCursor)) {
                mQuizDetailIntentRestartOrNew = getNewQuizDetailIntent(quizCursor);
            }else{
                mQuizDetailIntentRestartOrNew = null;
            }
        }else{
            mQuizDetailIntentRestartOrNew = null;
        }
        // The continue intent is always rebuilt, because both the direct open and the dialog read
        // it.
        mQuizDetailIntentContinue = getQuizDetailIntent(quizCursor, id);
    }

    /**
     * Call this method in order to open the intent by the good way.
     */
    public void accessItemClick() {

        if (mQuizDetailIntentRestartOrNew != null){
            showConfirmationRestartQuizDialog();
        }else{
            startQuizWithIntent(mQuizDetailIntentContinue);
        }

    }

    /**
     * Show a dialog asking for the user what to do, restart, continue or cancel.
     * Using {@link ConfirmationRestartQuizDialogFragment}.
     *
     * If the action is to continue, call {@link #startQuizWithIntent(Intent)}.
     * If the action is to restart, call {@link #eraseUserQuiz(int, int, boolean)}.
     */
    protected void showConfirmationRestartQuizDialog() {

        // Needs a prepared continue intent. Missing ids become -1, the same default
        // checkThatDialogCallLinkToCurrentPreparedIntent uses, so the dialog's callback values
        // compare equal.
        Uri datas = mQuizDetailIntentContinue.getData();
        String uriQuizId = LearningContract.QuizTable.getQuizId(datas);
        String uriUserQuizId = LearningContract.QuizTable.getUserQuizIdFromParam(datas);

        // Integer.parseInt throws NumberFormatException if the URI carries a non-numeric id.
        int intentQuizId = uriQuizId == null ? -1 : Integer.parseInt(uriQuizId);
        int intentUserQuizId = uriUserQuizId == null ? -1 : Integer.parseInt(uriUserQuizId);
        boolean intentIsGenerated = LearningContract.QuizTable.isGeneratedQuizUri(datas);

        ConfirmationRestartQuizDialogFragment confirmationDialog = ConfirmationRestartQuizDialogFragment.showDialog(mFragment, intentQuizId, intentUserQuizId, intentIsGenerated);
        if (confirmationDialog != null) {
            // When showDialog returns null, no dialog is shown and no callback is wired.
            confirmationDialog.setContract(this);
        }
    }

    @Override
    public void onUserConfirmContinueQuiz(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        // Callbacks from a dialog whose ids differ from the current prepared intent are ignored,
        // for example a dialog left from an earlier click.
        if (checkThatDialogCallLinkToCurrentPreparedIntent(quizId, userQuizId, isGeneratedQuiz)){
            startQuizWithIntent(mQuizDetailIntentContinue);
            cleanQuizClickData();
        }
    }

    protected void cleanQuizClickData() {
        mQuizDetailIntentContinue = null;
        mQuizDetailIntentRestartOrNew = null;
    }


    @Override
    public void onUserConfirmRestartQuiz(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        // The restart intent is not opened here. It is opened in onTaskQuizErased once the service
        // reports the erase.
        eraseUserQuiz(quizId, userQuizId, isGeneratedQuiz);

    }

    /**
     * Register a callback in order to be notified when the user_quiz_id will be removed.
     * Start the service that erases the user quiz.
     */
    protected void eraseUserQuiz(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        // Registered before the service starts, so the erased broadcast cannot arrive before a
        // receiver exists.
        registerEraseUserQuizCallback();

        //start the service that will erase the user_quiz_id in database
        Intent eraseUserQuiz = new Intent(mFragment.getActivity(), KTLearningApplication.getInstance().getQuizServiceClass());
        eraseUserQuiz.setAction("com.cyvivik.feedget.learning.ACTION_ERASE_USER_QUIZ");
        eraseUserQuiz.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
        eraseUserQuiz.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", userQuizId);
        eraseUserQuiz.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);

        // Requires the fragment to still be attached, since getActivity() is dereferenced.
        mFragment.getActivity().startService(eraseUserQuiz);

    }

    protected void registerEraseUserQuizCallback() {
        if (mQuizReceiver != null) {
            unregisterEraseUserQuizCallback();
        }
        mQuizReceiver = new QuizReceiver();
        mQuizReceiver.setListener(this);
        LocalBroadcastManager.getInstance(mFragment.getActivity()).registerReceiver(mQuizReceiver, QuizReceiver.getIntentFilter());

    }

    @Override
    public void onUserConfirmCancelQuiz(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        cleanQuizClickData();
    }

    /**
     * Only the erase notification matters to this delegate; the other quiz events are ignored.
     */
    @Override
    public void onTaskQuizInit(int quizId, int userQuizId, boolean isGeneratedQuiz) {

    }

    @Override
    public void onTaskQuizStartOrResume(int quizId, int userQuizId, boolean isGeneratedQuiz) {

    }

    @Override
    public void onTaskQuizUpdate(int quizId, int userQuizId, boolean isGeneratedQuiz) {

    }

    @Override
    public void onTaskQuizEnd(int quizId, int userQuizId, float mark, boolean isGeneratedQuiz) {

    }

    @Override
    public void onTaskQuizErased(int quizId, int userQuizId, boolean isGeneratedQuiz) {

        // Unregistered first, so later broadcasts do not start the quiz again.
        unregisterEraseUserQuizCallback();

        // Opens the intent prepared from getNewQuizDetailIntent, then drops both prepared intents.
        startQuizWithIntent(mQuizDetailIntentRestartOrNew);
        cleanQuizClickData();
    }

    protected void unregisterEraseUserQuizCallback() {
        LocalBroadcastManager.getInstance(mFragment.getActivity()).unregisterReceiver(mQuizReceiver);
        // The listener is cleared so the receiver no longer points back to this delegate.
        mQuizReceiver.setListener(null);
        mQuizReceiver = null;
    }

    /**
     * Safety check that allow to check that the fragment dialog that call one of it's method is
     * the one that corresponding with the current pre-prepared intent.
     */
    protected boolean checkThatDialogCallLinkToCurrentPreparedIntent(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        if (mQuizDetailIntentContinue != null){
            Uri datas = mQuizDetailIntentContinue.getData();
            String uriQuizId = LearningContract.QuizTable.getQuizId(datas);
            String uriUserQuizId = LearningContract.QuizTable.getUserQuizIdFromParam(datas);

            int intentQuizId = uriQuizId == null ? -1 : Integer.parseInt(uriQuizId);
            int intentUserQuizId = uriUserQuizId == null ? -1 : Integer.parseInt(uriUserQuizId);
            boolean intentIsGeneratedQuiz = LearningContract.QuizTable.isGeneratedQuizUri(datas);

            if (quizId == intentQuizId && userQuizId == intentUserQuizId && intentIsGeneratedQuiz == isGeneratedQuiz){
                return true;
            }
        }
        return false;
    }

    /** Start **/

    protected void startQuizWithIntent(Intent intent) {
        mFragment.startActivity(intent);
    }

    /** Data **/

    protected abstract boolean isQuizStartedAndNotFinished(Cursor quizCursor);

    protected abstract Intent getNewQuizDetailIntent(Cursor c);

    protected abstract Intent getQuizDetailIntent(Cursor c, int id);

    public abstract Intent getQuizDetailIntent(int quizId, int userQuizId, boolean isQuizPending);

    /** Activation **/

    public abstract ContentAccessBundleObject createContentAccessBundleObjectForQuiz(Cursor c);

}
