/*
 * Plugs the app's own view wrappers into the quiz view engine. Each of the three factory overrides
 * returns the matching GAK subclass for answers, media or questions and passes its arguments
 * through unchanged. The inherited engine therefore builds every quiz screen from these wrappers
 * instead of the base ones.
 */
package com.garrino.genericak.libEntities;

import android.view.ViewGroup;

import com.garrino.genericak.libEntities.learningViewWrappers.GAKAnswerViewWrapper;
import com.garrino.genericak.libEntities.learningViewWrappers.GAKMediaViewWrapper;
import com.garrino.genericak.libEntities.learningViewWrappers.GAKQuestionViewWrapper;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.ui.wrappers.AnswerViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.QuestionViewWrapper;

public class GAKQuizViewEngine extends QuizViewEngine
{
    @Override
    public AnswerViewWrapper createAnswerViewWrapper(Answer answer, ViewGroup viewGroup, QuizConfiguration quizConfiguration, SubQuestion.Type type, SubQuestion.DisplayType displayType)
    {
        // The type and display type are handed on because GAKAnswerViewWrapper chooses between a
        // card layout and a plain layout from the display type.
        return new GAKAnswerViewWrapper(answer, viewGroup, quizConfiguration, type, displayType);
    }

    @Override
    public MediaViewWrapper createMediaViewWrapper(Media media, ViewGroup viewGroup, QuizConfiguration quizConfiguration)
    {
        return new GAKMediaViewWrapper(media, viewGroup, quizConfiguration);
    }

    @Override
    public QuestionViewWrapper createQuestionViewWrapper(Question question, ViewGroup viewGroup, QuizConfiguration quizConfiguration)
    {
        // Building this wrapper also looks up the quiz button in the hosting activity.
        return new GAKQuestionViewWrapper(question, viewGroup, quizConfiguration);
    }
}
