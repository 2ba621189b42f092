package com.cyvivik.feedget.learning.ui.views;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An answer of a question shows its state by the colour of its card: right, wrong, chosen, none;
 * in the QCM layout the state of either answer layout (learning's the card, genericak's the inner
 * one) shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerLayoutTest {

    private static AnswerLayout inflate(int layout) {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.LearningTheme);
        return (AnswerLayout) LayoutInflater.from(context).inflate(layout, null, false);
    }

    /** The colour the answer shows: its coloured part is the layout under the answer layout(s). */
    private static int colour(AnswerLayout answer) {
        View part = answer.getChildAt(0);
        if (part instanceof AnswerLayout) {
            part = ((ViewGroup) part).getChildAt(0);
        }
        return ((ColorDrawable) part.getBackground().getCurrent()).getColor();
    }

    private static int colourRes(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    @Test
    public void rightWrongAndChosenAnswersShowTheirColour() {
        for (int layout : new int[]{R.layout.view_answer, R.layout.view_answer_qcm}) {
            AnswerLayout answer = inflate(layout);
            assertEquals(colourRes(R.color.learning_answer_default), colour(answer));
            answer.setSelected(true);
            assertEquals(colourRes(R.color.learning_answer_selected), colour(answer));
            answer.setAnswerState(false, true);
            assertEquals(colourRes(R.color.learning_answer_wrong), colour(answer));
            answer.setAnswerState(true, false);
            assertEquals(colourRes(R.color.learning_answer_right), colour(answer));
            answer.setAnswerState(false, false);
            assertEquals(colourRes(R.color.learning_answer_selected), colour(answer));
        }
    }

    @Test
    public void stateOfTheInnerAnswerLayoutShowsToo() {
        AnswerLayout card = inflate(R.layout.view_answer_qcm);
        AnswerLayout inner = (AnswerLayout) card.findViewById(R.id.answer_container);
        inner.setAnswerState(false, true);
        assertEquals(colourRes(R.color.learning_answer_wrong), colour(card));
    }
}
