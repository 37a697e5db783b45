/*
 * Start dialog that shows its own title, headline, description and image in the shared
 * start-dialog layout, and starts a countdown during construction. Each tick puts the remaining
 * time on the start button. The button fires a start event through AbstractBaseDialog, dropping
 * clicks within one second of the last accepted one. The end of the countdown fires a timer-end
 * event, and stopping the dialog cancels the countdown and restores the start label.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.gartenex.android.R;

public class IntroRTDialog extends AbstractBaseDialog {

    private CustomTextView mHeadlineTitle;
    private CustomTextView mDescription;
    private CustomTextView mStartButton;
    /**
     * Countdown length in ms, fixed at construction and reused by every restart through initTimer.
     */
    private final long mTimerDuration;
    private CountDownTimer mTimer;

    public IntroRTDialog(final Context context, long timerDuration) {
        super(context);
        mTimerDuration = timerDuration;
        init();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.rt_start_dialog);
    }

    private void init() {
        CustomTextView title = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_title);
        title.setText(R.string.rt_dialog_title);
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

                // Dropped clicks leave the stamp alone: clicks at 2000, 2900 and 3100 ms give a
                // start, an ignored click (900 ms gap) and a second start (1100 ms after 2000).
                mButtonLastClickTime = SystemClock.elapsedRealtime();
                fireStartEvent();
            }
        });
        mStartButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.pause_dialog_blue_button));
        mHeadlineTitle.setText(R.string.rt_dialog_headline);
        mHeadlineTitle.setVisibility(View.VISIBLE);
        mDescription.setText(R.string.rt_dialog_description);

        // The countdown is already running when the constructor returns, before the dialog is
        // shown.
        initTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After cancel the countdown stops ticking and never reaches onFinish, so a stopped dialog
        // raises no timer-end event.
        resetTimer();
    }

    @Override
    public void initTimer() {
        // Cancelling any earlier countdown first means restarting never leaves two running.
        resetTimer();

        mTimer = new CountDownTimer(mTimerDuration, 1000) {
            public void onTick(long millisUntilFinished) {
                if (mStartButton.isEnabled()) {
                    // The tick text uses the cs_dialog_next_time_text format and is written only
                    // while the button is enabled.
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
            // With the reference cleared, a later resetTimer call leaves the button text
            // untouched.
            mTimer = null;
            mStartButton.setText(getContext().getString(R.string.tut_st_iss2_dialog_start_text));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // When the window regains focus, layout and drawing of the content root are requested
            // again.
            findViewById(android.R.id.content).requestLayout();
            findViewById(android.R.id.content).invalidate();
        }
    }
}
