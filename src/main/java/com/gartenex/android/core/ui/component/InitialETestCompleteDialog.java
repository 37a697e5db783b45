/*
 * Fills a shared start-dialog layout with the initial e-test completion texts and image. It
 * reports a button press and the end of an optional countdown through events inherited from
 * AbstractBaseDialog. Construction does not start the countdown; it runs only after initTimer is
 * called, and while it runs the button shows the remaining time. resetTimer cancels it and puts a
 * start label back on the button.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.gartenex.android.R;

public class InitialETestCompleteDialog extends AbstractBaseDialog {

    private CustomTextView mHeadline;
    private CustomTextView mDescription;
    private CustomTextView mTitle;
    private CustomTextView mStartButton;
    private CountDownTimer mTimer;
    private long mTimerDuration;

    public InitialETestCompleteDialog(final Context context, long timerDuration) {
        super(context);
        mTimerDuration = timerDuration;
        // init looks up views, so it depends on the content view being in place when the
        // constructor body runs.
        init();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.e_test_complete_dialog);
    }

    @Override
    protected void onStop() {
        // Only delegates to the base class; the countdown is not cancelled here.
        super.onStop();
    }

    @Override
    public void initTimer() {
        // Cancelling first keeps at most one countdown running for this dialog.
        resetTimer();

        // Ticks about every 1000 ms until mTimerDuration ms have passed, then calls onFinish once.
        mTimer = new CountDownTimer(mTimerDuration, 1000) {
            public void onTick(long millisUntilFinished) {
                // A disabled button keeps its current text while the countdown goes on.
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
        // Does nothing when no countdown exists, so the button text changes here only after
        // initTimer has run.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mStartButton.setText(getContext().getString(R.string.tut_st_iss2_dialog_start_text));
        }
    }
    private void init() {
        View contentContainer = findViewById(R.id.tut_img_text_start_dialog_right_container);
        // Resource id 0 removes the container's background; the headline gets the same treatment
        // below.
        contentContainer.setBackgroundResource(0);

        mHeadline = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_headline);
        mHeadline.setVisibility(View.VISIBLE);
        mHeadline.setBackgroundResource(0);
        mDescription = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_right_text_top);
        mTitle = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_title);
        ImageView leftImg = (ImageView) findViewById(R.id.tut_img_text_start_dialog_left_img);
        leftImg.setImageResource(R.drawable.ic_tut_dr_sharp_end);

        mStartButton = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_start_button);
        mStartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // There is no debounce here, so every click fires a start event.
                fireStartEvent();
            }
        });
        mStartButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.pause_dialog_blue_button));
        // After a resetTimer the button shows the generic start text instead of this label.
        mStartButton.setText(R.string.e_test_completed_initial_btn);
        mHeadline.setText(getContext().getResources().getText(R.string.e_test_completed_initial_headline));
        mDescription.setText(getContext().getResources().getText(R.string.e_test_completed_initial_description));
        mTitle.setText(getContext().getResources().getText(R.string.e_test_completed_initial_title));
    }
}
