package com.gartenex.android.core.ui.component;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with regular notifications
 * on intervals along the way.
 * <p>
 * Example of showing a 30 second countdown in a text field:
 *
 * <pre class="prettyprint">
 * new AccurateCountDownTimer(30000, 1000) {
 *
 *     public void onTick(long millisUntilFinished) {
 *         mTextField.setText(&quot;seconds remaining: &quot; + millisUntilFinished / 1000);
 *     }
 *
 *     public void onFinish() {
 *         mTextField.setText(&quot;done!&quot;);
 *     }
 * }.start();
 * </pre>
 * <p>
 * The calls to {@link #onTick(long)} are synchronized to this object so that
 * one call to {@link #onTick(long)} won't ever occur before the previous
 * callback is complete. This is only relevant when the implementation of
 * {@link #onTick(long)} takes an amount of time to execute that is significant
 * compared to the countdown interval.
 */
public abstract class AccurateCountDownTimer {

    /**
     * Only one message type is used, so cancel() clears every pending tick.
     */
    private static final int MSG = 1;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long mCountdownInterval;
    /**
     * The number of ticks fired so far
     */
    private int mTickCounter;
    /**
     * time at which the timer starts
     */
    private long mStartTime;
    /**
     * time at which the timer should stop
     */
    private long mStopTimeInFuture;
    /**
     * duration of the countdown in millis
     */
    private final long mMillisInFuture;

    /**
     * With no Looper argument the handler binds to the constructing thread's looper. The timer
     * must be created on such a thread, and its callbacks run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Shares the monitor with the synchronized start(), so callbacks never overlap a
            // start.
            synchronized (AccurateCountDownTimer.this) {
                // Measured on elapsedRealtime, so wall-clock changes do not shift the countdown.
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {

                    final long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    final long lastTickEnd = SystemClock.elapsedRealtime();

                    // how far this tick lags behind the ideal schedule since start
                    final long drift = (lastTickEnd - mStartTime) - mTickCounter * mCountdownInterval;
                    // The counter is bumped after drift is computed, so drift compares against
                    // ticks already fired. Example: interval 1000, start at 0, third tick (counter
                    // 2) starting and ending at 2030 gives drift 30 and delay 970, so the next
                    // message lands at 3000.
                    mTickCounter++;

                    // take into account user's onTick taking time to
                    // execute
                    long delay = lastTickStart + mCountdownInterval - lastTickEnd - drift;

                    // skip ticks
                    while (delay < 0) {
                        // When lag exceeds whole intervals, the missed ticks are dropped rather
                        // than fired late. Example: delay -1300 with interval 1000 becomes 700.
                        delay += mCountdownInterval;
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }

        }

    };

    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public AccurateCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        // countDownInterval must be positive, or the tick-skipping loop never reaches a
        // non-negative delay.
        mCountdownInterval = countDownInterval;
        mTickCounter = 0;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        // Removes pending messages only. An onTick already running completes, and onFinish is not
        // called.
        mHandler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public synchronized final AccurateCountDownTimer start() {
        // A zero or negative duration calls onFinish synchronously inside start, with no tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        // The start time anchors the drift calculation. The first message is sent at once, so
        // onTick fires with roughly the full duration left.
        mTickCounter = 0;
        mStartTime = SystemClock.elapsedRealtime();
        mStopTimeInFuture = mStartTime + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

}
