/*
 * Adapts the question wrapper to a single activity-level quiz button. The generate overrides do
 * not create buttons; they record the button state to show: Next, Check or none. The click
 * listener reads the state from the StatefulButton itself and either asks the listener for the
 * next question or validates the current one.
 */
package com.garrino.genericak.libEntities.learningViewWrappers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrino.genericak.R;
import com.garrino.genericak.utils.fab.GAK_ButtonState;
import com.garrino.genericak.utils.fab.StatefulButton;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.wrappers.QuestionViewWrapper;

public class GAKQuestionViewWrapper extends QuestionViewWrapper
{
    public Button quizButton;

    private GAK_ButtonState currentState;

    public GAKQuestionViewWrapper(Question question, ViewGroup viewGroup, QuizConfiguration quizConfiguration)
    {
        super(question, viewGroup, quizConfiguration);
        // The button is only found when the context is an Activity; otherwise it stays null and
        // the click listener does nothing, because the instanceof test fails.
        if (viewGroup.getContext() instanceof Activity)
            quizButton = (Button)((Activity) viewGroup.getContext()).findViewById(R.id.quizbutton);
    }

    public View.OnClickListener getFabClickListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (quizButton instanceof StatefulButton)
                {
                    // Only Next and Check trigger an action, and Next does nothing when no
                    // listener is set.
                    switch (((StatefulButton)quizButton).getCurrentState())
                    {
                        case Next:
                            if (mListener != null)
                                mListener.onNextQuestionAccessClicked(GAKQuestionViewWrapper.this, mQuestion);
                            break;
                        case Check:
                            validateQuestion();
                            break;
                    }
                }
            }
        };
    }


    @Override
    protected void generateNextQuestionButton()
    {
        currentState = GAK_ButtonState.Next;
    }

    @Override
    protected void generateValidateButton()
    {
        // Check is offered only when answering nothing is allowed; otherwise the state is null,
        // meaning no button action.
        if (mQuizConfiguration.isNoAnswerAllowed())
        {
            currentState = GAK_ButtonState.Check;
        }
        else
        {
            currentState = null;
        }
    }

    public GAK_ButtonState getCurrentState()
    {
        return currentState;
    }

    /**
     * Clears the recorded state so that getCurrentState returns null until a generate method runs
     * again.
     */
    public void resetState()
    {
        currentState = null;
    }
}
