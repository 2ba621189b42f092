/*
 * Scores quizzes on a whole-point scale. A question earns 1 only when none of its sub-questions
 * has a wrong answer. A quiz mark is the sum of its question marks, and the maximum mark is the
 * number of questions. Free-text answers are compared ignoring case.
 */
package com.cyvivik.feedget.learning;

import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.SubQuestion;

import java.util.Iterator;
import java.util.List;

public class QuizMarkEngine {

    /**
     * A null question or a null sub-question list scores 0; an empty list scores 1, because zero
     * perfect sub-questions equals zero sub-questions. E.g. three sub-questions with wrong counts
     * 0, 0 and 2 give 2 points out of 3, so the mark is 0.
     */
    public float calculateQuestionMark(Question question, boolean onIntermediateQuiz) {
        float mark = 0;

        if(question != null) {
            List<SubQuestion> subQuestions = question.getSubQuestions();
            if(subQuestions != null) {
                int nbSubQuestions = subQuestions.size();
                int questionPts = 0;

                Iterator<SubQuestion> iteratorSubQuestion = subQuestions.iterator();
                while(iteratorSubQuestion.hasNext()) {
                    SubQuestion subQuestion = iteratorSubQuestion.next();

                    int iteratorWrongAnswer = subQuestion.getNbWrongAnswer();
                    if(iteratorWrongAnswer == 0) {
                        ++questionPts;
                    }

                }

                if(nbSubQuestions == questionPts) {
                    mark = 1;
                }
            }
        }
        return mark;
    }


    public float calculateQuizMark(float[] questionMarks) {
        float mark = 0;
        if(questionMarks != null && questionMarks.length != 0) {
            int quizPts = 0;
            for(int i = 0; i <questionMarks.length; ++ i) {
                // Each mark is cut to an int before it is added, so {1, 0.5, 1} gives 2.
                quizPts+=(int)questionMarks[i];
            }
            mark = quizPts;
        }
        return mark;
    }


    public float calculateMaximumQuestionMark(Quiz quiz) {
        float mark = 0;
        if(quiz != null && quiz.getQuestions()!= null) {
            mark = quiz.getQuestions().size();
        }
        return mark;
    }


    /**
     * A null user answer never matches; otherwise "Paris" matches "paris", and a null submitted
     * answer gives false.
     */
    public boolean matchAnswer(String answerHoleFromUser, String submittedAnswer) {
        boolean matched = false;

        if(answerHoleFromUser == null) {
            matched = false;
        }
        else {
            matched = answerHoleFromUser.equalsIgnoreCase(submittedAnswer);
        }

        return matched;
    }


}
