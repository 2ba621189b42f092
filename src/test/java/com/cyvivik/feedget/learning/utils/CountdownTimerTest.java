/*
 * Runs a CountdownTimer on Robolectric's paused main looper and records each onTick value and
 * whether onFinish ran. The single test starts, pauses and restarts the countdown, advancing fake
 * time with idle, then checks the elapsed time and the full tick sequence.
 */
package com.cyvivik.feedget.learning.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The question countdown of the quiz page: a paused countdown goes on from its elapsed time. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {

    private final List<Long> mTicks = new ArrayList<Long>();
    private boolean mFinished;

    private final CountdownTimer mTimer = new CountdownTimer() {
        @Override
        public void onStart(long length) {
        }

        @Override
        public void onTick(long remainingTimeInMilli) {
            mTicks.add(remainingTimeInMilli);
        }

        @Override
        public void onFinish() {
            mFinished = true;
        }
    };

    @Test
    public void aPausedCountdownGoesOnFromItsElapsedTimeUntilItFinishes() {
        // As the asserts show, the third argument is time already elapsed: 3000 ms in all, a tick
        // every 1000 ms, starting 500 ms in, so the first tick reports 2500.
        mTimer.start(3000, 1000, 500);
        idle(1000);
        mTimer.pause();
        assertEquals(1500, mTimer.getElapsedTime());

        idle(5000);
        assertFalse(mFinished);
        assertEquals(1500, mTimer.getElapsedTime());

        // Restarting from 1500 ms elapsed carries on from there: ticks of 1500 and 500, then the
        // finish after 1500 ms of idling.
        mTimer.start(3000, 1000, mTimer.getElapsedTime());
        idle(1000);
        assertFalse(mFinished);
        idle(500);
        assertTrue(mFinished);
        assertEquals(Arrays.asList(2500L, 1500L, 1500L, 500L), mTicks);

        mTimer.stop();
        assertEquals(0, mTimer.getElapsedTime());
    }

    /**
     * Advances the main looper's fake clock and runs every task due within that span.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
