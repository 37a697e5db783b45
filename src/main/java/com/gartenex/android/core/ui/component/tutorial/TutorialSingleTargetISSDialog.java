/*
 * Runs a two-page tutorial screen: a first page with its own sound animation, then a second page
 * with a sound animation and a start button. Outside code reports audio playback through
 * showAudioPlaybackAnimation and hideAudioPlaybackAnimation, which act on whichever page
 * mCurrentPage names. When playback ends on the first page, the dialog moves to the second page
 * after five seconds unless the user has already moved there. When it ends on the second page, the
 * start button is enabled and a countdown begins. The arrow buttons switch pages and fire next or
 * back events, and onStop cancels both the countdown and any pending page change.
 */
package com.gartenex.android.core.ui.component.tutorial;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.AbstractBaseDialog;
import com.gartenex.android.core.ui.component.CustomTextView;

/**
 * This class is an implementation of AbstractBaseDialog.
 * 
 */
public class TutorialSingleTargetISSDialog extends AbstractBaseDialog {
    /**
     * Each page carries an index, 0 for FIRST and 1 for SECOND.
     */
    public enum PAGE {
        FIRST(0),
        SECOND(1);
        
        private int value;
        
        PAGE(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
    }
    
    private CustomTextView mStartButton;
    private ImageView mNavigateToLeftScreenButton;
    private ImageView mNavigateToRightScreenButton;
    
    private View mLeftScreenSoundIcon;
    private View mLeftISSScreen;
    private View mRightISSScreen;
    private AnimationDrawable mLeftScreenSoundAnimation;
    private View mRightScreenSoundIcon;
    private AnimationDrawable mRightScreenSoundAnimation;
    
    /**
     * Starts on FIRST and is changed only by the two navigation paths; it decides which page's
     * animation the playback methods drive.
     */
    private PAGE mCurrentPage = PAGE.FIRST;
    
    private CountDownTimer mTimer;
    /**
     * Countdown length in milliseconds for the start button timer.
     */
    private final long mTimerDuration;
    /**
     * The field initializer runs after super(context), so getContext is available; posting to the
     * main looper runs the delayed advance on the UI thread alongside the view changes it makes.
     */
    private final Handler mAdvanceHandler = new Handler(getContext().getMainLooper());

    public TutorialSingleTargetISSDialog(Context context, long timerDuration) {
        super(context);
        mTimerDuration = timerDuration;
        intiView();
    }

	@Override
	protected void setContentView() {
		setContentView(R.layout.tut_single_target_iss_dialog);
	}

    private void intiView() {
        mLeftScreenSoundIcon = findViewById(R.id.tut_two_text_box_image_dialog_header_sound_image);
        mLeftScreenSoundAnimation = (AnimationDrawable) mLeftScreenSoundIcon.getBackground();
        
        mRightScreenSoundIcon = findViewById(R.id.tut_img_text_start_dialog_header_sound_image);
        mRightScreenSoundAnimation = (AnimationDrawable) mRightScreenSoundIcon.getBackground();
        
        // Left screen with ISS element 1
        mLeftISSScreen = findViewById(R.id.tut_two_text_box_image_dialog_container);
        // Only the first page is made visible here; the second page keeps the visibility the
        // layout gives it until onGoRightButtonClick shows it.
        mLeftISSScreen.setVisibility(View.VISIBLE);
        ((CustomTextView)findViewById(R.id.tut_two_text_box_image_dialog_title)).setText(R.string.tut_st_iss1_dialog_title);
        ((CustomTextView)findViewById(R.id.tut_two_text_box_image_dialog_headline)).setText(R.string.tut_st_iss1_dialog_headline);
        ((CustomTextView)findViewById(R.id.tut_two_text_box_image_dialog_left_text)).setText(R.string.tut_st_iss1_dialog_left_text);
        ((CustomTextView)findViewById(R.id.tut_two_text_box_image_dialog_right_text)).setText(R.string.tut_st_iss1_dialog_right_text);
        ((ImageView)findViewById(R.id.tut_two_text_box_image_dialog_middle_image)).setImageResource(R.drawable.ic_tut_st_iss_gabor);
        
        mNavigateToRightScreenButton = (ImageView)findViewById(R.id.tut_two_text_box_image_dialog_right_btn);
        mNavigateToRightScreenButton.setVisibility(View.VISIBLE);
        View leftPauseButton = findViewById(R.id.tut_two_text_box_image_dialog_header_pause_image); 
        leftPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firePauseEvent();
            }
        });
        // The left pause icon gets a listener but starts disabled and hidden, so no pause event
        // comes from it while it stays that way.
        leftPauseButton.setEnabled(false);
        leftPauseButton.setVisibility(View.INVISIBLE);
        
        // Right screen with ISS element 2        
        mRightISSScreen = findViewById(R.id.tut_img_text_start_dialog_container);
        ((CustomTextView)findViewById(R.id.tut_img_text_start_dialog_title)).setText(R.string.tut_st_iss2_dialog_title);
        ((CustomTextView)findViewById(R.id.tut_img_text_start_dialog_headline)).setText(R.string.tut_st_iss2_dialog_headline);
        ((CustomTextView)findViewById(R.id.tut_img_text_start_dialog_right_text_top)).setText(R.string.tut_st_iss2_dialog_text_top);
        ((CustomTextView)findViewById(R.id.tut_img_text_start_dialog_right_text_bottom)).setText(R.string.tut_st_iss2_dialog_text_bottom);
        findViewById(R.id.tut_img_text_start_dialog_right_text_bottom_container).setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.tut_img_text_start_dialog_left_img)).setImageResource(R.drawable.ic_tut_dr_sharp_end);
        
        mNavigateToLeftScreenButton = (ImageView)findViewById(R.id.tut_img_text_start_dialog_left_btn);
        mNavigateToLeftScreenButton.setVisibility(View.VISIBLE);
        View rightPauseButton = findViewById(R.id.tut_img_text_start_dialog_header_pause_image); 
        rightPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firePauseEvent();
            }
        });
        // The right pause icon is set up the same way, disabled and hidden from the start.
        rightPauseButton.setEnabled(false);
        rightPauseButton.setVisibility(View.INVISIBLE);
        
        mStartButton = (CustomTextView)findViewById(R.id.tut_img_text_start_dialog_start_button);
        mStartButton.setText(getContext().getString(R.string.tut_st_iss2_dialog_start_text));
        // Disabled until second-page playback ends and enableStartButton runs.
        mStartButton.setEnabled(false);
        mStartButton.setVisibility(View.VISIBLE);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing stops the dialog, and onStop cancels the countdown and any pending
                // advance before the start event goes out.
                dismiss();
                fireStartEvent();
            }
        });
        
        mNavigateToRightScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoRightButtonClick();
            }
        });        
        mNavigateToLeftScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back shows the first page and cancels the countdown, which also restores
                // the plain start label; the start button stays enabled if it already was.
                mCurrentPage = PAGE.FIRST;
                mLeftISSScreen.setVisibility(View.VISIBLE);
                mRightISSScreen.setVisibility(View.INVISIBLE);
                resetTimer();
                fireBackEvent();
            }
        });
    }
    
    private void onGoRightButtonClick() {
        // A manual move cancels the pending automatic advance, so it cannot run a second time
        // later.
        mAdvanceHandler.removeCallbacksAndMessages(null);
        mCurrentPage = PAGE.SECOND;
        mLeftISSScreen.setVisibility(View.INVISIBLE);
        mRightISSScreen.setVisibility(View.VISIBLE);
        fireNextEvent();
    }
    
    public void hideAudioPlaybackAnimation() {
        // Example: first-page playback ends at time t; unless the right arrow is pressed earlier,
        // the advance runs at t plus 5000 ms, switches to SECOND and fires the next event. On the
        // second page the end of playback enables start and begins the countdown.
        if (mCurrentPage == PAGE.FIRST) {
            mLeftScreenSoundAnimation.stop();
            mLeftScreenSoundIcon.setVisibility(View.INVISIBLE);
            
            // Move to the second page in 5 sec.
            mAdvanceHandler.removeCallbacksAndMessages(null);
            mAdvanceHandler.postDelayed(new Runnable() {                
                @Override
                public void run() {
                    // If the second page is already showing, the delayed advance does nothing, so
                    // the next event is not fired twice.
                    if (mCurrentPage != PAGE.SECOND) {
                        onGoRightButtonClick();
                    }
                }
            }, 5000L);
        } else {
            mRightScreenSoundAnimation.stop();
            mRightScreenSoundIcon.setVisibility(View.INVISIBLE);
            enableStartButton();
        }
    }
    
    public void showAudioPlaybackAnimation() {
        // Starts the animation of the page currently shown, matching the branch
        // hideAudioPlaybackAnimation later takes.
        if (mCurrentPage == PAGE.FIRST) {
            mLeftScreenSoundIcon.setVisibility(View.VISIBLE);
            mLeftScreenSoundAnimation.start();
        } else {
            mRightScreenSoundIcon.setVisibility(View.VISIBLE);
            mRightScreenSoundAnimation.start();
        }
    }
    
    /**
     * Public, so outside code can also enable start directly; each call restarts the countdown
     * from the full duration.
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
        // Removing pending posts keeps a stopped dialog from switching pages or firing the next
        // event five seconds later.
        mAdvanceHandler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void initTimer() {
        // Resetting first keeps a single countdown running, so an old timer cannot fire a second
        // timer end event.
        resetTimer();
        
        // With a duration of 15000 the ticks receive about 15000, 14000, 13000 remaining
        // milliseconds, and onFinish fires after roughly 15 seconds.
        mTimer = new CountDownTimer(mTimerDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label changes only while the button is enabled, so a countdown started
                // before second-page playback ends keeps the plain start label.
                if (mStartButton.isEnabled()) {
                    mStartButton.setText(String.format(getContext().getString(R.string.tut_st_iss2_dialog_start_time_text), TIMEOUT_FORMATTER.format(millisUntilFinished)));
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
        // The plain start label comes back only when a timer was running; going back to the first
        // page relies on this to clear the countdown text.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mStartButton.setText(getContext().getString(R.string.tut_st_iss2_dialog_start_text));
        }
    }
}
