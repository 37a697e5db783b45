/*
 * Shows the result tutorial screen with a sound animation, a pause icon and a start button that
 * stays disabled until audio playback ends. Outside code reports playback through
 * showAudioPlaybackAnimation and hideAudioPlaybackAnimation. Ending playback enables start and
 * begins a countdown held in mTimer. Pressing start dismisses the dialog and fires the start
 * event, while a finished countdown fires the timer end event. onStop cancels the countdown.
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
public class TutorialETestResultDialog extends AbstractBaseDialog {
    private AnimationDrawable mRightScreenSoundAnimation;
    private View mRightISSScreen;
    private View mRightScreenSoundIcon;
    private CountDownTimer mTimer;
    private CustomTextView mStartButton;
    /**
     * Countdown length in milliseconds, passed unchanged to every CountDownTimer this dialog
     * creates.
     */
    private final long mTimerDuration;
	
	public TutorialETestResultDialog(Context context, long timerDuration) {
        super(context);
        mTimerDuration = timerDuration;
        // The views are looked up with findViewById, so the layout from setContentView must
        // already be in place here.
        intiView();
	}

    @Override
    protected void setContentView() {
        setContentView(R.layout.tut_e_test_result_dialog);
    }
	
    private void intiView() {
        mRightScreenSoundIcon = findViewById(R.id.tut_img_text_start_dialog_header_sound_image);
        // The icon's background must be an AnimationDrawable or the cast throws; both playback
        // methods drive this same drawable.
        mRightScreenSoundAnimation = (AnimationDrawable) mRightScreenSoundIcon.getBackground();
        
        // Right screen that will be shown
        mRightISSScreen = findViewById(R.id.tut_img_text_start_dialog_container);
        mRightISSScreen.setVisibility(View.VISIBLE);
        ((CustomTextView)findViewById(R.id.tut_img_text_start_dialog_title)).setText(R.string.tut_e_result_dialog_title);
        ((CustomTextView)findViewById(R.id.tut_img_text_start_dialog_headline)).setText(R.string.tut_e_result_dialog_headline);
        ((CustomTextView)findViewById(R.id.tut_img_text_start_dialog_right_text_top)).setText(R.string.tut_e_result_dialog_text_top);
        ((CustomTextView)findViewById(R.id.tut_img_text_start_dialog_right_text_bottom)).setText(R.string.tut_e_result_dialog_text_bottom);
        findViewById(R.id.tut_img_text_start_dialog_right_text_bottom_container).setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.tut_img_text_start_dialog_left_img)).setImageResource(R.drawable.ic_tut_dr_sharp_end);
        // The page indicator is hidden because this dialog has only one screen to show.
        findViewById(R.id.pages_indicator_container).setVisibility(View.GONE);
        
        findViewById(R.id.tut_img_text_start_dialog_header_pause_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firePauseEvent();
            }
        });
        mStartButton = (CustomTextView)findViewById(R.id.tut_img_text_start_dialog_start_button);
        mStartButton.setText(getContext().getString(R.string.tut_e_result_dialog_start_text));
        // Disabled until enableStartButton runs after playback ends.
        mStartButton.setEnabled(false);
        mStartButton.setVisibility(View.VISIBLE);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing stops the dialog and onStop cancels the countdown, so the timer end
                // event does not follow a start click.
                dismiss();
                fireStartEvent();
            }
        });
    }
	
	 /**
	  * The icon becomes INVISIBLE rather than GONE, so the header keeps its layout; enabling start
	  * then starts the countdown.
	  */
	 public void hideAudioPlaybackAnimation() {
	        mRightScreenSoundAnimation.stop();
	        mRightScreenSoundIcon.setVisibility(View.INVISIBLE);
	        enableStartButton();
	}
    
	 public void showAudioPlaybackAnimation() {
	        mRightScreenSoundIcon.setVisibility(View.VISIBLE);
	        mRightScreenSoundAnimation.start();
	}
    
	 /**
	  * Public, so outside code can enable start without a playback end; each call restarts the
	  * countdown at the full duration.
	  */
	 public void enableStartButton() {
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
	        // Resetting first keeps a single countdown alive; without it an earlier timer could
	        // still fire the timer end event.
	        resetTimer();
	        
	        // With a duration of 20000 the ticks receive about 20000, 19000, 18000 remaining
	        // milliseconds, each formatted by TIMEOUT_FORMATTER into the start label.
	        mTimer = new CountDownTimer(mTimerDuration, 1000) {
	            @Override
	            public void onTick(long millisUntilFinished) {
	                // The label is rewritten only while the button is enabled, so a countdown
	                // started early leaves the plain label.
	                if (mStartButton.isEnabled()) {
	                    mStartButton.setText(String.format(getContext().getString(R.string.tut_e_result_dialog_start_time_text), TIMEOUT_FORMATTER.format(millisUntilFinished)));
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
	        // Only a running timer triggers the label reset; a second call does nothing.
	        if (mTimer != null) {
	            mTimer.cancel();
	            mTimer = null;
	            mStartButton.setText(getContext().getString(R.string.tut_e_result_dialog_start_text));
	        }
	    }
	    
	    /**
	     * Each time the dialog window gains focus the content view is asked for a new layout pass
	     * and a redraw; losing focus does nothing extra.
	     */
	    @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	    	super.onWindowFocusChanged(hasFocus);
	    	if (hasFocus) {
	    		findViewById(android.R.id.content).requestLayout();
	    		findViewById(android.R.id.content).invalidate();
	    	}
	    }
}
