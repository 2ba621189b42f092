package com.cyvivik.feedget.learning.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown run on the UI thread that can be paused and resumed: a resumed countdown goes on
 * from the time already elapsed.
 */
public abstract class CountdownTimer implements Runnable {

    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    protected long mLength;
    protected long mTick = 1000;
    /**
     * Time elapsed before the current run.
     */
    protected long mElapsedTime;
    /**
     * Start of the current run, -1 when not running.
     */
    protected long mRunStartTime = -1;

    public abstract void onStart(long length);

    public abstract void onTick(long remainingTimeInMilli);

    public abstract void onFinish();

    /**
     * @param length      the countdown length in milliseconds
     * @param tick        the time between two ticks in milliseconds
     * @param elapsedTime the time already counted down in milliseconds
     */
    public void start(long length, long tick, long elapsedTime) {
        mHandler.removeCallbacks(this);
        mLength = length;
        mTick = tick;
        mElapsedTime = elapsedTime;
        mRunStartTime = SystemClock.uptimeMillis();
        onStart(length);
        run();
    }

    /**
     * Stops the countdown and keeps the elapsed time.
     */
    public void pause() {
        mHandler.removeCallbacks(this);
        if (mRunStartTime != -1) {
            mElapsedTime += SystemClock.uptimeMillis() - mRunStartTime;
            mRunStartTime = -1;
        }
    }

    /**
     * Stops the countdown and resets the elapsed time.
     */
    public void stop() {
        mHandler.removeCallbacks(this);
        mRunStartTime = -1;
        mElapsedTime = 0;
    }

    public long getElapsedTime() {
        long elapsed = mElapsedTime;
        if (mRunStartTime != -1) {
            elapsed += SystemClock.uptimeMillis() - mRunStartTime;
        }
        return elapsed;
    }

    @Override
    public void run() {
        long remaining = mLength - getElapsedTime();
        if (remaining <= 0) {
            pause();
            onFinish();
        } else {
            onTick(remaining);
            mHandler.postDelayed(this, Math.min(mTick, remaining));
        }
    }
}
