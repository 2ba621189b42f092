package com.cyvivik.feedget.learning.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The time a quiz is played, as its screen measures it: from each start or resume to the next pause. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Test
    public void aSecondPauseWithoutAResumeAddsNoTime() throws InterruptedException {
        // the screen left twice before the quiz was shown again (its reload not back yet)
        Quiz quiz = new Quiz();
        quiz.startOrResume();
        quiz.pause();
        long played = quiz.mLength;
        Thread.sleep(20);
        quiz.pause();
        assertEquals(0, quiz.getLengthSession());
        assertEquals(played, quiz.mLength);
    }
}
