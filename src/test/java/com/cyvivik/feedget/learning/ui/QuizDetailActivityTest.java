package com.cyvivik.feedget.learning.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.ui.adapter.QuestionCursorAdapter;
import com.cyvivik.feedget.learning.ui.views.AnswerLayout;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.garrino.englishtests.AppRun;
import com.garrino.englishtests.HomeSectionsTest;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizDetailActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizSummaryOverviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Playing a quiz of the TOEIC content, opened from its intent as the manifest resolves it, to its end page and its answers' summary. */
@RunWith(RobolectricTestRunner.class)
public class QuizDetailActivityTest {

    private final AppRun mRun = new AppRun();

    @Before
    public void setUp() {
        HomeSectionsTest.flowDone(mRun, "TOEIC");
    }

    @After
    public void tearDown() {
        mRun.end();
    }

    private static boolean hasState(View view, int state) {
        for (int s : view.getDrawableState()) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    /** The answers of a page (the layout inside each card, that takes the clicks and shows the states). */
    private static List<AnswerLayout> answers(View page) {
        List<AnswerLayout> cards = new ArrayList<>();
        collect(page, cards);
        return cards;
    }

    private static void collect(View view, List<AnswerLayout> cards) {
        if (view.getId() == R.id.answer_container) {
            cards.add((AnswerLayout) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), cards);
            }
        }
    }

    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0];
    }

    private static View page(Activity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.question_pager);
        return ((QuestionCursorAdapter) pager.getAdapter()).getFragment(position).getView();
    }

    /** The typed field of a page. */
    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** "Word choice": its holes question validated unanswered, then the text typed as the plural of "employee" and validated. */
    private EditText typeInWordChoice(Activity quiz, String text) {
        View button = quiz.findViewById(com.garrino.genericak.R.id.quizbutton);
        button.performClick();
        mRun.settle();
        button.performClick();
        mRun.settle();
        EditText typed = field(page(quiz, 1));
        typed.setText(text);
        button.performClick();
        mRun.settle();
        return typed;
    }

    @Test
    public void typedAnswerIsMarkedAsTypedAndTheEndPageOffersNoNextQuiz() {
        // quiz 3 of category 3: a holes question, then "Spelling", the plural of "employee" typed
        Activity quiz = mRun.show(IntentUtils.getQuizDetailIntent(3, 3, 1, false));
        assertTrue(hasState(typeInWordChoice(quiz, "employees"), R.attr.state_answer_is_right));
        quiz.findViewById(com.garrino.genericak.R.id.quizbutton).performClick();
        mRun.settle();
        View end = quiz.findViewById(com.garrino.genericak.R.id.quiz_end_animator);
        assertEquals(quiz.getString(com.garrino.genericak.R.string.text_tv_rate, 1, 2), ((TextView) end.findViewById(R.id.rate)).getText().toString());
        assertNull(AppRun.findText(end, quiz.getString(R.string.learning_next_quiz)));

        // played again, a wrong plural
        end.findViewById(com.garrino.genericak.R.id.restart_btn).performClick();
        Activity again = mRun.next(quiz);
        assertTrue(hasState(typeInWordChoice(again, "employee"), R.attr.state_answer_is_wrong));
    }

    @Test
    public void wrongAnswerAndRightAnswerAreShownThenTheMarkAndTheAnswersSummary() {
        // quiz 5 of category 1: one question, "What is the woman doing?", answer A is the right one
        Activity quiz = mRun.show(IntentUtils.getQuizDetailIntent(1, 5, 1, false));
        assertEquals(GenericAKQuizDetailActivity.class, quiz.getClass());
        List<AnswerLayout> choices = answers(page(quiz, 0));
        assertEquals(3, choices.size());

        choices.get(1).performClick();
        assertTrue(choices.get(1).isSelected());
        View button = quiz.findViewById(com.garrino.genericak.R.id.quizbutton);
        button.performClick();
        mRun.settle();

        // the chosen B is shown wrong, the right A is shown right, C neither
        assertTrue(hasState(choices.get(1), R.attr.state_answer_is_wrong));
        assertTrue(hasState(choices.get(0), R.attr.state_answer_is_right));
        assertFalse(hasState(choices.get(2), R.attr.state_answer_is_right) || hasState(choices.get(2), R.attr.state_answer_is_wrong));
        // each answer's letter beside its text, not over it
        for (AnswerLayout choice : choices) {
            assertTrue(left(choice.findViewById(R.id.answer_position)) + choice.findViewById(R.id.answer_position).getWidth()
                    <= left(choice.findViewById(R.id.answer_content)));
        }

        // next: the end page with the mark
        button.performClick();
        mRun.settle();
        View end = quiz.findViewById(com.garrino.genericak.R.id.quiz_end_animator);
        assertEquals(quiz.getString(com.garrino.genericak.R.string.text_tv_rate, 0, 1), ((TextView) end.findViewById(R.id.rate)).getText().toString());

        // the attempt's answers
        end.findViewById(R.id.history_bt).performClick();
        Activity summary = mRun.next(quiz);
        assertEquals(GenericAKQuizSummaryOverviewActivity.class, summary.getClass());
        AbsListView list = (AbsListView) summary.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(summary.getString(com.garrino.genericak.R.string.question_default_title, "1"), ((TextView) row.findViewById(R.id.row_title_tv)).getText().toString());
        // its mark, that picks the row's wrong icon
        Question answered = (Question) list.getAdapter().getItem(0);
        assertEquals(0f, answered.getCurrentMark(), 0f);
        assertEquals(1f, answered.getBestMark(), 0f);
    }

    @Test
    public void answersSummaryTurnedStillOpensAQuestionWithTheQuizLesson() {
        // quiz 5 of category 1 opened as a lesson's quiz list opens it (lesson 1), answered, to its end page
        Activity quiz = mRun.show(IntentUtils.getQuizDetailIntent(1, 5, 1, false).putExtra(QuizSummaryOverviewActivity.EXTRA_LESSON_ID, 1));
        answers(page(quiz, 0)).get(0).performClick();
        View button = quiz.findViewById(com.garrino.genericak.R.id.quizbutton);
        button.performClick();
        mRun.settle();
        button.performClick();
        mRun.settle();
        quiz.findViewById(com.garrino.genericak.R.id.quiz_end_animator).findViewById(R.id.history_bt).performClick();
        mRun.settle();

        // the attempt's answers, turned, then its question tapped
        ActivityController<GenericAKQuizSummaryOverviewActivity> summary = Robolectric.buildActivity(GenericAKQuizSummaryOverviewActivity.class, shadowOf(quiz).getNextStartedActivity()).setup();
        mRun.settle();
        summary.recreate();
        mRun.settle();
        AbsListView list = (AbsListView) summary.get().findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(1, shadowOf(summary.get()).getNextStartedActivity().getIntExtra(QuizSummaryOverviewActivity.EXTRA_LESSON_ID, -1));
    }

    @Test
    public void shareOnTheEndPageBeforeTheMarkIsCalculatedSharesNothingThenSharesTheMark() {
        // quiz 5 of category 1: its one question answered, validated, then the end page
        Activity quiz = mRun.show(IntentUtils.getQuizDetailIntent(1, 5, 1, false));
        answers(page(quiz, 0)).get(0).performClick();
        View button = quiz.findViewById(com.garrino.genericak.R.id.quizbutton);
        button.performClick();
        mRun.settle();
        button.performClick();
        // the end page and its share item shown, its mark not there yet (the quiz end service not run)
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) quiz.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(com.garrino.genericak.R.id.share).isVisible());
        menu.performIdentifierAction(com.garrino.genericak.R.id.share, 0);
        assertNull(shadowOf(quiz).getNextStartedActivity());

        // once marked, the same item shares the mark
        mRun.settle();
        menu.performIdentifierAction(com.garrino.genericak.R.id.share, 0);
        Intent share = shadowOf(quiz).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void partsAndHolesOfASentenceShowWithinTheScreenWidthInReadingOrder() {
        // "Grammar basics", question 2: "The manager ___ the report every Monday and we ___ it on Tuesday."
        Activity quiz = mRun.show(IntentUtils.getQuizDetailIntent(1, 1, 1, false));
        View button = quiz.findViewById(com.garrino.genericak.R.id.quizbutton);
        for (int click = 0; click < 2; click++) {
            button.performClick();
            mRun.settle();
        }
        View page = page(quiz, 1);
        ViewGroup holes = (ViewGroup) page.findViewById(R.id.sub_question_holes);
        assertEquals(5, holes.getChildCount());
        // the page is as wide as the screen; the row's left edge in it
        int[] pageAt = new int[2];
        int[] rowAt = new int[2];
        page.getLocationOnScreen(pageAt);
        holes.getLocationOnScreen(rowAt);
        assertEquals(quiz.getWindow().getDecorView().getWidth(), page.getWidth());
        View previous = null;
        for (int i = 0; i < holes.getChildCount(); i++) {
            View part = holes.getChildAt(i);
            assertTrue(part.getWidth() > 0 && rowAt[0] - pageAt[0] + part.getRight() <= page.getWidth());
            // after the previous part: on its line, to its right, or on a line below
            assertTrue(previous == null || part.getLeft() >= previous.getRight() || part.getTop() >= previous.getBottom());
            previous = part;
        }
    }
}
