package com.cyvivik.feedget.learning.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvivik.feedget.learning.LearningTestApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.ui.adapter.QuestionCursorAdapter;
import com.cyvivik.feedget.learning.ui.views.AnswerLayout;
import com.cyvivik.feedget.learning.ui.views.QuestionButton;
import com.cyvivik.feedget.learning.utils.IntentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Playing a quiz of the TOEIC content, as the quiz list opens it, to its end page and its answers' summary. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LearningTestApplication.class)
public class QuizDetailActivityTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        LearningScreens.reset();
    }

    private static boolean hasState(View view, int state) {
        for (int s : view.getDrawableState()) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    /** The answer cards of a page (not the answer layouts inside them). */
    private static List<AnswerLayout> answers(View page) {
        List<AnswerLayout> cards = new ArrayList<>();
        for (AnswerLayout answer : LearningScreens.views(page, AnswerLayout.class)) {
            if (!(answer.getParent() instanceof AnswerLayout)) {
                cards.add(answer);
            }
        }
        return cards;
    }

    private static View page(QuizDetailActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.question_pager);
        return ((QuestionCursorAdapter) pager.getAdapter()).getFragment(position).getView();
    }

    @Test
    public void wrongAnswerAndRightAnswerAreShownThenTheMarkAndTheAnswersSummary() {
        // quiz 5 of category 1: one question, "What is the woman doing?", answer A is the right one
        QuizDetailActivity activity = LearningScreens.start(IntentUtils.getQuizDetailIntent(1, 5, 1, false), QuizDetailActivity.class).get();
        View question = page(activity, 0);
        List<AnswerLayout> choices = answers(question);
        assertEquals(3, choices.size());

        choices.get(1).performClick();
        assertTrue(choices.get(1).isSelected());
        LearningScreens.views(question, QuestionButton.class).get(0).performClick();
        LearningScreens.settle();

        // the chosen B is shown wrong, the right A is shown right, C neither
        assertTrue(hasState(choices.get(1), R.attr.state_answer_is_wrong));
        assertTrue(hasState(choices.get(0), R.attr.state_answer_is_right));
        assertFalse(hasState(choices.get(2), R.attr.state_answer_is_right) || hasState(choices.get(2), R.attr.state_answer_is_wrong));

        // next: the end page with the mark
        List<QuestionButton> buttons = LearningScreens.views(question, QuestionButton.class);
        buttons.get(buttons.size() - 1).performClick();
        LearningScreens.settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.question_pager);
        assertEquals(1, pager.getCurrentItem());
        View end = page(activity, 1);
        assertEquals("0 / 1", ((TextView) end.findViewById(R.id.rate)).getText().toString());

        // the attempt's answers
        end.findViewById(R.id.history_bt).performClick();
        Intent summaryIntent = shadowOf(activity).getNextStartedActivity();
        ActivityController<QuizSummaryOverviewActivity> summaryController =
                Robolectric.buildActivity(QuizSummaryOverviewActivity.class, summaryIntent).setup();
        LearningScreens.watch(summaryController);
        QuizSummaryOverviewActivity summary = summaryController.get();
        LearningScreens.settle();
        AbsListView list = (AbsListView) summary.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Question 1: 0.0 / 1.0", ((TextView) row.findViewById(R.id.row_title_tv)).getText().toString());
    }
}
