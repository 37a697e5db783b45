/*
 * Start dialog that sets its own texts over the shared start-dialog layout and starts a countdown
 * as soon as it is built, showing the remaining time on the start button. The button fires a start
 * event through AbstractBaseDialog and ignores repeat clicks within one second. The end of the
 * countdown fires a timer-end event. Stopping the dialog cancels the countdown and puts the start
 * label back.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.gartenex.android.R;

public class IntroCSDialog extends AbstractBaseDialog {

    private CustomTextView mHeadlineTitle;
    private CustomTextView mDescription;
    private CustomTextView mStartButton;
    /**
     * Countdown length in ms, fixed at construction and reused each time initTimer restarts the
     * countdown.
     */
    private final long mTimerDuration;
    private CountDownTimer mTimer;

    public IntroCSDialog(final Context context, long timerDuration) {
        super(context);
        mTimerDuration = timerDuration;
        init();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.cs_start_dialog);
    }

    private void init() {
        CustomTextView title = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_title);
        title.setText(R.string.cs_dialog_title);
        mHeadlineTitle = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_headline);
        mDescription = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_right_text_top);
        ImageView leftImg = (ImageView) findViewById(R.id.tut_img_text_start_dialog_left_img);
        leftImg.setImageResource(R.drawable.ic_tut_dr_sharp_end);

        mStartButton = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_start_button);
        mStartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignore clicks that follow the previous one within a second
                if ((SystemClock.elapsedRealtime()
                        - mButtonLastClickTime) < 1000L) {
                    return;
                }

                // Only accepted clicks update the stamp. Clicks at 5000, 5600 and 6200 ms give a
                // start, an ignored click (600 ms gap) and a second start (1200 ms after 5000).
                mButtonLastClickTime = SystemClock.elapsedRealtime();
                fireStartEvent();
            }
        });
        mStartButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.pause_dialog_blue_button));
        mDescription.setText(R.string.cs_dialog_description);
        mHeadlineTitle.setText(R.string.cs_dialog_headline);
        mHeadlineTitle.setVisibility(View.VISIBLE);
        // The countdown begins during construction, before the dialog is shown.
        initTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once cancelled, the countdown no longer ticks or fires a timer-end event for the stopped
        // dialog.
        resetTimer();
    }

    @Override
    public void initTimer() {
        // Cancelling first keeps at most one countdown running at a time.
        resetTimer();

        mTimer = new CountDownTimer(mTimerDuration, 1000) {
            public void onTick(long millisUntilFinished) {
                // Remaining-time text is written only while the button is enabled.
                if (mStartButton.isEnabled()) {
                    mStartButton.setText(String.format(getContext().getString(R.string.cs_dialog_next_time_text), TIMEOUT_FORMATTER.format(millisUntilFinished)));
                }
            }

            public void onFinish() {
                fireTimerEndEvent();
            }
        }.start();
    }

    @Override
    public void resetTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // Clearing the reference makes a second resetTimer call do nothing.
            mTimer = null;
            mStartButton.setText(getContext().getString(R.string.tut_st_iss2_dialog_start_text));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // On regaining window focus, the content root is measured and drawn again.
            findViewById(android.R.id.content).requestLayout();
            findViewById(android.R.id.content).invalidate();
        }
    }
}
