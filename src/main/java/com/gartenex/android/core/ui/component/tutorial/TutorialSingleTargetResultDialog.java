/*
 * Shows a tutorial result dialog whose start button stays disabled while audio plays. Calling
 * hideAudioPlaybackAnimation stops the speaker animation and enables the button, and enabling it
 * starts a countdown. Each second the countdown writes the remaining time into the button label,
 * and when it expires it fires the timer-end event. Tapping start dismisses the dialog and fires
 * the start event. Stopping the dialog cancels any running countdown and puts back the plain start
 * label.
 */
package com.gartenex.android.core.ui.component.tutorial;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.AbstractBaseDialog;
import com.gartenex.android.core.ui.component.CustomTextView;

public class TutorialSingleTargetResultDialog extends AbstractBaseDialog {

    /*UI*/
    private AnimationDrawable mRightScreenSoundAnimation;
    private View mRightISSScreen;
    private View mRightScreenSoundIcon;

    /**
     * Total countdown length in milliseconds, passed unchanged to each new CountDownTimer.
     */
    private final long mTimerDuration;

    private CustomTextView mStartButton;
    /**
     * Null whenever no countdown is running; resetTimer uses this to decide whether there is
     * anything to cancel and a label to restore.
     */
    private CountDownTimer mTimer;

    @Override
    protected void setContentView() {
        setContentView(R.layout.tut_single_target_result_dialog);
    }

    /**
     * @param timerDuration the time in ms(mili seconds), after which the event will be fired if the dialog is not dismissed
     */
    public TutorialSingleTargetResultDialog(Context context, long timerDuration) {
        super(context);
        mTimerDuration = timerDuration;
        // intiView looks up child views, so it runs only after super(context) has set up the
        // dialog.
        intiView();
    }

    private void intiView() {

        // init "speaker" animation
        mRightScreenSoundIcon = findViewById(R.id.tut_img_text_start_dialog_header_sound_image);
        // The icon's background must be an AnimationDrawable; any other drawable makes this cast
        // throw ClassCastException.
        mRightScreenSoundAnimation = (AnimationDrawable) mRightScreenSoundIcon.getBackground();

        mRightISSScreen = findViewById(R.id.tut_img_text_start_dialog_container);

        mRightISSScreen.setVisibility(View.VISIBLE);

        ((CustomTextView) findViewById(R.id.tut_img_text_start_dialog_title)).setText(R.string.tut_st_result_dialog_title);
        ((CustomTextView) findViewById(R.id.tut_img_text_start_dialog_headline)).setText(R.string.tut_st_result_dialog_headline);
        ((CustomTextView) findViewById(R.id.tut_img_text_start_dialog_right_text_top)).setText(R.string.tut_st_result_dialog_text_top);
        ((CustomTextView) findViewById(R.id.tut_img_text_start_dialog_right_text_bottom)).setText(R.string.tut_st_result_dialog_text_bottom);
        findViewById(R.id.tut_img_text_start_dialog_right_text_bottom_container).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.tut_img_text_start_dialog_left_img)).setImageResource(R.drawable.ic_tut_dr_sharp_end);

        findViewById(R.id.pages_indicator_container).setVisibility(View.GONE);

        findViewById(R.id.tut_img_text_start_dialog_header_pause_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                firePauseEvent();
            }
        });

        // init "start" button
        mStartButton = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_start_button);
        mStartButton.setText(getContext().getString(R.string.tut_st_result_dialog_start_text));
        // Starts disabled, and onTick only rewrites the label while the button is enabled, so
        // nothing changes until enableStartButton runs.
        mStartButton.setEnabled(false);
        mStartButton.setVisibility(View.VISIBLE);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing stops the dialog, and onStop cancels the countdown, so the timer-end
                // event cannot follow a start click.
                dismiss();
                fireStartEvent();
            }
        });

    }

    public void hideAudioPlaybackAnimation() {
        mRightScreenSoundAnimation.stop();
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so surrounding views do
        // not shift.
        mRightScreenSoundIcon.setVisibility(View.INVISIBLE);

        // Playback ending is what unlocks the start button and begins the countdown.
        enableStartButton();
    }

    public void showAudioPlaybackAnimation() {
        mRightScreenSoundIcon.setVisibility(View.VISIBLE);
        mRightScreenSoundAnimation.start();
    }

    public void enableStartButton() {
        mStartButton.setEnabled(true);
        // Swaps in the blue background as the enabled look of the button.
        mStartButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.pause_dialog_blue_button));
        // Each call restarts the countdown from the full duration.
        initTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels the countdown when the dialog stops, so fireTimerEndEvent is not called after
        // the dialog has gone.
        resetTimer();
    }

    @Override
    public void initTimer() {
        // Cancels any earlier countdown first, so at most one timer is ever live.
        resetTimer();

        // Ticks every 1000 ms; with a duration of 5000 the label shows about 5, 4, 3, 2, 1 seconds
        // before onFinish fires.
        mTimer = new CountDownTimer(mTimerDuration, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mStartButton.isEnabled()) {
                    mStartButton.setText(String.format(getContext().getString(R.string.tut_st_result_dialog_start_time_text),
                            TIMEOUT_FORMATTER.format(millisUntilFinished)));
                }
            }

            @Override
            public void onFinish() {
                fireTimerEndEvent();
            }
        }.start();
    }

    @Override
    public void resetTimer() {
        // With no timer running there is nothing to cancel, and the label is left as it is.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;

            // Replaces the countdown text with the plain start label.
            mStartButton.setText(getContext().getString(R.string.tut_st_result_dialog_start_text));
        }
    }

}
