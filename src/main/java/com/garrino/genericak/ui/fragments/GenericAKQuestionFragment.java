/*
 * Shows one quiz question and drives a quiz button that lives in the host activity's layout. The
 * button is looked up once the view exists. After the view is built, after visibility changes, and
 * after each question task update or end, ensureFabInteraction rebinds the button from the
 * question view wrapper. That rebinding sets the click listener, the button state and the hidden
 * state, and it happens only while the fragment is both visible and built. Moving to the next
 * question resets the wrapper's state first, and validating an answer hides the soft keyboard.
 */
package com.garrino.genericak.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.garrino.genericak.R;
import com.garrino.genericak.libEntities.learningViewWrappers.GAKQuestionViewWrapper;
import com.garrino.genericak.utils.fab.GAK_ButtonState;
import com.garrino.genericak.utils.fab.StatefulButton;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.QuestionFragment;
import com.cyvivik.feedget.learning.ui.wrappers.QuestionViewWrapper;

public class GenericAKQuestionFragment extends QuestionFragment {

    private Button quizButton;
    /**
     * Set true only in buildView. Until then the wrapper may not exist, so ensureFabInteraction
     * does nothing.
     */
    private boolean isBuild;

    /**
     * Packs the ids, the generated-quiz flag and the parcelable quiz configuration into the
     * argument bundle.
     */
    public static GenericAKQuestionFragment newInstance(int categoryId, boolean isGeneratedQuiz, int userQuizId, int questionId,
            QuizConfiguration quizConfiguration) {
        GenericAKQuestionFragment frag = new GenericAKQuestionFragment();
        Bundle b = new Bundle();
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", userQuizId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_QUESTION_ID", questionId);
        b.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
        b.putParcelable("com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION", quizConfiguration);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The button is found through the activity, not this fragment's view, because it belongs
        // to the activity layout.
        quizButton = (Button) getActivity().findViewById(R.id.quizbutton);
    }

    @Override
    protected void buildView() {
        super.buildView();
        isBuild = true;
        ensureFabInteraction();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint decides which fragment binds the activity's single button, so the
        // binding is refreshed whenever the hint changes.
        super.setUserVisibleHint(isVisibleToUser);
        ensureFabInteraction();
    }

    @Override
    public void onTaskQuestionUpdate(int userQuizId, int questionId) {
        super.onTaskQuestionUpdate(userQuizId, questionId);
        ensureFabInteraction();
    }

    @Override
    public void onTaskQuestionEnd(int userQuizId, int questionId) {
        super.onTaskQuestionEnd(userQuizId, questionId);
        ensureFabInteraction();
    }

    private void ensureFabInteraction() {
        //If this fragment is visible and built
        if(getUserVisibleHint() && isBuild) {
            // The cast requires the wrapper to be a GAKQuestionViewWrapper. The wrapper is null
            // until the question view exists.
            GAKQuestionViewWrapper wrapper = (GAKQuestionViewWrapper) mQuestionWrapper;
            if (wrapper != null) {
                //Set onclick to the quiz button
                quizButton.setOnClickListener(wrapper.getFabClickListener());
                //get our new "quiz button" state and show it
                GAK_ButtonState state = wrapper.getCurrentState();
                // A plain Button gets only the click listener. State and hiding apply only to a
                // StatefulButton.
                if(quizButton instanceof StatefulButton) {
                    ((StatefulButton) quizButton).setState(state);
                    //Hide it when a fragment is on the back stack
                    if (getFragmentManager().getBackStackEntryCount() > 0)
                        ((StatefulButton) quizButton).hide();
                }
            }
        }
    }

    @Override
    protected void showNextQuestion() {
        //Reset state of quiz button
        ((GAKQuestionViewWrapper)mQuestionWrapper).resetState();
        //Show next question
        super.showNextQuestion();
    }

    @Override
    public void onQuestionValidated(QuestionViewWrapper sender, Question question) {
        super.onQuestionValidated(sender, question);
        // The keyboard is closed after the base validation logic has run.
        closeKeyboard();
    }

    private void closeKeyboard() {
        FragmentActivity activity = getActivity();
        if (activity != null){
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocusedView = activity.getCurrentFocus();
            if (currentFocusedView != null) {
                // A window token comes only from a focused view. With no focus, the keyboard is
                // left as it is.
                imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            }
        }
    }

}
