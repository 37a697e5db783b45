/*
 * Shows a tutorial dialog that continues when the user taps anywhere on its content. A tap cancels
 * the countdown, dismisses the dialog and fires the start event. The header consumes touches so
 * they do not count as a tap. The countdown only fires the timer-end event and shows no ticking
 * UI, and it is started and cancelled only through initTimer and resetTimer.
 */
package com.gartenex.android.core.ui.component.tutorial;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.AbstractBaseDialog;
import com.gartenex.android.core.ui.component.CustomTextView;

public class TutorialTapToContinueDialog extends AbstractBaseDialog {

    private final long mTimerDuration;

    private View mContentView;

    private CountDownTimer mTimer;

    @Override
    protected void setContentView() {
        setContentView(R.layout.tut_tap_to_continue_dialog);
    }

    /**
     * @param timerDuration the time in ms(mili seconds), after which the event will be fired if the dialog is not dismissed
     */
    public TutorialTapToContinueDialog(Context context, long timerDuration) {
        super(context);

        mTimerDuration = timerDuration;
        intiView();
    }

    private void intiView() {

        ((CustomTextView) findViewById(R.id.dialog_title)).setText(R.string.tut_dialog_tap_to_continue_title);

        // Hides the sound and pause icons, which are fields of the base dialog.
        mSoundIcon.setVisibility(View.GONE);
        mPauseIcon.setVisibility(View.GONE);

        mContentView = findViewById(R.id.content_container);
        // Makes the whole content container a tap target, so any touch there continues.
        mContentView.setClickable(true);
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the countdown before dismissing, so tapping to continue is never
                // followed by a timer-end event.
                resetTimer();
                dismiss();
                fireStartEvent();
            }
        });

        findViewById(R.id.header).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //workaround that always return true on the header, to prevent closing the dialog when tapping on the header
                return true;
            }
        });
    }

    @Override
    public void initTimer() {
        resetTimer();

        // onTick is left empty because only expiry matters here.
        mTimer = new CountDownTimer(mTimerDuration, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                fireTimerEndEvent();
            }
        }.start();
    }

    @Override
    public void resetTimer() {
        // Safe to call repeatedly; it does nothing once mTimer is null.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
