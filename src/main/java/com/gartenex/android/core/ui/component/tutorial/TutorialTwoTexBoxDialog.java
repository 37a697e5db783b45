/*
 * Shows a tutorial dialog with two text boxes and a start button that fires the next event. A
 * countdown starts every time the dialog is shown and rewrites the button label with the remaining
 * time each second. On expiry it fires the timer-end event. Stopping the dialog cancels the
 * countdown.
 */
package com.gartenex.android.core.ui.component.tutorial;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.AbstractBaseDialog;
import com.gartenex.android.core.ui.component.CustomTextView;

public class TutorialTwoTexBoxDialog extends AbstractBaseDialog {

    private final long mTimerDuration;

    /**
     * One-second tick period, so the label updates about once per second.
     */
    private static final long TIMER_COUNT_DOWN_INTERVAL = 1000L;

    private CustomTextView mStartButton;
    private CountDownTimer mTimer;

    @Override
    protected void setContentView() {
        setContentView(R.layout.tut_two_text_box_start_dialog);
    }

    /**
     * @param timerDuration the time in ms(mili seconds), after which the event {@link #fireTimerEndEvent()} will be fired if the dialog is not dismissed
     */
    public TutorialTwoTexBoxDialog(Context context, long timerDuration) {
        super(context);

        mTimerDuration = timerDuration;
        intiView();
    }

    private void intiView() {

        ((CustomTextView) findViewById(R.id.dialog_title)).setText(R.string.tut_dialog_two_text_box_title);

        mStartButton = (CustomTextView) findViewById(R.id.start_button);

        mStartButton.setClickable(true);
        // A click fires the next event but neither dismisses the dialog nor cancels the countdown,
        // which keeps running until the dialog stops.
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireNextEvent();
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // The countdown restarts from the full duration on every show, after the base dialog has
        // been shown.
        initTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels the countdown when the dialog stops, so no timer-end event follows dismissal.
        resetTimer();
    }

    @Override
    public void initTimer() {
        resetTimer();

        mTimer = new CountDownTimer(mTimerDuration, TIMER_COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label is rewritten on every tick; for example, 3000 ms gives about 3, 2, 1
                // seconds of remaining time.
                mStartButton.setText(String.format(getContext().getString(R.string.tut_dialog_two_text_box_start_text), TIMEOUT_FORMATTER.format(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                fireTimerEndEvent();
            }
        }.start();
    }

    @Override
    public void resetTimer() {
        // A null mTimer means no countdown is running, so there is nothing to cancel.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
