/*
 * Factory for the view wrappers that display each part of a quiz. Every create method builds a new
 * wrapper from the model object, the parent ViewGroup and the QuizConfiguration, passing them on
 * unchanged. Nothing is cached, so each call gives a fresh wrapper. The application hands out one
 * shared engine through an overridable getter, so a subclass can return its own wrapper types from
 * these methods.
 */
package com.cyvivik.feedget.learning;

import android.view.ViewGroup;

import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.ui.wrappers.AnswerViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.ExplanationViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.QuestionViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.SubQuestionHoleViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.SubQuestionPuzzleViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.SubQuestionViewWrapper;

public class QuizViewEngine {

    /**
     * The marker string that getSubQuestionFieldKey returns.
     */
    public static final String HOLE_FIELD_KEY = "[ANSWER]";

    public QuestionViewWrapper createQuestionViewWrapper(Question question, ViewGroup viewGroup,  QuizConfiguration configuration) {
        return new QuestionViewWrapper(question,viewGroup, configuration);
    }

    public SubQuestionViewWrapper createSubQuestionViewWrapper(SubQuestion subQuestion, ViewGroup viewGroup, QuizConfiguration configuration) {
        return new SubQuestionViewWrapper(subQuestion, viewGroup, configuration);
    }

    /**
     * The display type is ignored and every type gets HOLE_FIELD_KEY; overriding this method is
     * the way to give a type its own key.
     */
    public String getSubQuestionFieldKey(SubQuestion.DisplayType displayType) {
        return HOLE_FIELD_KEY;
    }

    /**
     * Hole and puzzle sub-questions each have a dedicated wrapper; the caller chooses between
     * these and createSubQuestionViewWrapper.
     */
    public SubQuestionHoleViewWrapper createSubQuestionHoleViewWrapper(SubQuestion subQuestion, ViewGroup viewGroup, QuizConfiguration configuration) {
        return new SubQuestionHoleViewWrapper(subQuestion, viewGroup, configuration);
    }

    public SubQuestionPuzzleViewWrapper createSubQuestionPuzzleViewWrapper(SubQuestion subQuestion, ViewGroup viewGroup, QuizConfiguration configuration) {
        return new SubQuestionPuzzleViewWrapper(subQuestion, viewGroup, configuration);
    }

    /**
     * Unlike the other wrappers, an answer wrapper also receives the sub-question's type and
     * display type, passed as given.
     */
    public AnswerViewWrapper createAnswerViewWrapper(Answer answer, ViewGroup viewGroup, QuizConfiguration configuration, SubQuestion.Type subQuestionType, SubQuestion.DisplayType type) {
        return new AnswerViewWrapper(answer,viewGroup, configuration, subQuestionType, type);
    }

    public MediaViewWrapper createMediaViewWrapper(Media media, ViewGroup viewGroup, QuizConfiguration configuration) {
        return new MediaViewWrapper(media, viewGroup, configuration);
    }

    public ExplanationViewWrapper createExplanationViewWrapper(Explanation explanation, ViewGroup viewGroup, QuizConfiguration configuration) {
        return new ExplanationViewWrapper(explanation, viewGroup, configuration);
    }
}
