/*
 * Shows a single tutorial screen with a sound animation, a pause icon and a start button, and
 * turns the end of audio playback into a timed choice. Outside code calls
 * showAudioPlaybackAnimation when playback begins and hideAudioPlaybackAnimation when it ends.
 * Ending playback enables the start button and starts a countdown whose ticks write the remaining
 * time into the button. Pressing start dismisses the dialog and fires the start event; letting the
 * countdown run out fires the timer end event instead.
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

/**
 * This class is an implementation of AbstractBaseDialog.
 * 
 */
public class TutorialETestISSDialog extends AbstractBaseDialog {
	
    private AnimationDrawable mSoundAnimation;    
    private View mSoundView;
    private CountDownTimer mTimer;
    private CustomTextView mStartButton;
    /**
     * Countdown length in milliseconds, handed to CountDownTimer unchanged each time initTimer
     * runs.
     */
    private final long mTimerDuration;
    
    public TutorialETestISSDialog(Context context, long timerDuration) {
        super(context);
        mTimerDuration = timerDuration;
        // intiView looks every view up with findViewById, so the layout chosen in setContentView
        // must already be attached when it runs.
        intiView();
    }

	@Override
	protected void setContentView() {
		setContentView(R.layout.tut_e_test_iss_dialog);
	}
    
    private void intiView() {
        mSoundView = findViewById(R.id.tut_img_text_start_dialog_header_sound_image);
        // The sound view's background must be an AnimationDrawable or this cast throws a
        // ClassCastException; the show and hide methods start and stop this same drawable.
        mSoundAnimation = (AnimationDrawable) mSoundView.getBackground();
        
        // Indicator and progress container is hidden for this dialog
        findViewById(R.id.indicator_and_progress_container).setVisibility(View.GONE);
        
        // Right screen that will be shown
        findViewById(R.id.tut_img_text_start_dialog_container).setVisibility(View.VISIBLE);
        ((CustomTextView)findViewById(R.id.tut_img_text_start_dialog_title)).setText(R.string.tut_e_iss2_dialog_title);
        ((CustomTextView)findViewById(R.id.tut_img_text_start_dialog_headline)).setText(R.string.tut_e_iss2_dialog_headline);
        ((CustomTextView)findViewById(R.id.tut_img_text_start_dialog_right_text_top)).setText(R.string.tut_e_iss2_dialog_text);
        findViewById(R.id.tut_img_text_start_dialog_right_text_bottom_container).setVisibility(View.VISIBLE);
        ((CustomTextView)findViewById(R.id.tut_img_text_start_dialog_right_text_bottom)).setText(R.string.tut_e_iss2_dialog_text_second_line);
        ((ImageView)findViewById(R.id.tut_img_text_start_dialog_left_img)).setImageResource(R.drawable.ic_tut_e_test_iss2);
        findViewById(R.id.tut_img_text_start_dialog_header_pause_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firePauseEvent();
            }
        });
        
        mStartButton = (CustomTextView)findViewById(R.id.tut_img_text_start_dialog_start_button);
        mStartButton.setText(getContext().getString(R.string.tut_e_iss2_dialog_start_text));
        // The button starts disabled and only becomes usable through enableStartButton, once audio
        // playback has ended.
        mStartButton.setEnabled(false);
        mStartButton.setVisibility(View.VISIBLE);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing stops the dialog, and onStop cancels the countdown, so the timer end
                // event cannot also fire after the start event.
                dismiss();
                fireStartEvent();
            }
        });
    }
    
    /**
     * Called when playback finishes: the animation stops, the icon hides while keeping its space,
     * and the start button is enabled, which also starts the countdown.
     */
    public void hideAudioPlaybackAnimation() {
        mSoundAnimation.stop();
        mSoundView.setVisibility(View.INVISIBLE);
        enableStartButton();
    }
    
    public void showAudioPlaybackAnimation() {
        mSoundView.setVisibility(View.VISIBLE);
        mSoundAnimation.start();
    }
    
    private void enableStartButton() {
        mStartButton.setEnabled(true);
        mStartButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.pause_dialog_blue_button));
        initTimer();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        resetTimer();
    }
    
    @Override
    public void initTimer() {
        // Cancelling any earlier timer first keeps at most one countdown running; otherwise an old
        // timer would keep ticking and could fire a second timer end event.
        resetTimer();
        
        // Ticks come about every 1000 ms; with a duration of 30000 they receive roughly 30000,
        // 29000, 28000 remaining milliseconds, and onFinish runs after about 30 seconds.
        mTimer = new CountDownTimer(mTimerDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label only changes while the button is enabled, so a countdown started
                // before playback ends leaves the plain start label in place.
                if (mStartButton.isEnabled()) {
                    mStartButton.setText(String.format(getContext().getString(R.string.tut_e_iss2_dialog_start_time_text), TIMEOUT_FORMATTER.format(millisUntilFinished)));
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
        // The start label is restored only when a timer was actually running; with no timer this
        // call changes nothing.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mStartButton.setText(getContext().getString(R.string.tut_e_iss2_dialog_start_text));
        }
    }
}
