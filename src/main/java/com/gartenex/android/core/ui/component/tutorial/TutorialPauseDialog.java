/*
 * Presents the tutorial pause screen with exit and resume buttons and an automatic exit countdown.
 * Showing the dialog starts the countdown, whose ticks write the remaining time into the exit
 * button and whose end fires the same exit event as pressing the button. Exit and resume clicks,
 * and the back key, go to optional listeners set from outside. The pause icon only dismisses the
 * dialog, and onStop cancels the countdown and dismisses.
 */
package com.gartenex.android.core.ui.component.tutorial;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.view.View;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.AbstractBaseDialog;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.util.FontManager;

/**
 * This class is an implementation of AbstractBaseDialog.
 * 
 */
public class TutorialPauseDialog extends AbstractBaseDialog {
    
    private CountDownTimer mTimer;
    /**
     * Countdown length in milliseconds before the exit event fires by itself.
     */
    private final long mTimerDuration;
    private CustomTextView mExitButton;
    private CustomTextView mResumeButton;
    
    public TutorialPauseDialog(Context context, long timerDuration) {
        super(context);
        mTimerDuration = timerDuration;
        intiView();
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.tut_pause_dialog);
    }

    private void intiView() {
        // mPauseIcon comes from the base class; clicking it here closes the dialog without
        // notifying the resume listener.
        mPauseIcon.setClickable(true);
        mPauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        mExitButton = (CustomTextView)findViewById(R.id.exit_button);
        mExitButton.setClickable(true);
        mExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireExitButtonEvent();
            }
        });        
        
        mResumeButton = (CustomTextView)findViewById(R.id.resume_button);
        mResumeButton.setClickable(true);
        mResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireResumeButtonEvent();
            }
        });
        
        // The body text is built by FontManager from the string array entries and the two styles
        // listed, bold first and regular second.
        String[] pauseDialogBodyText = getContext().getResources().getStringArray(R.array.pause_dialog_body_text);
        SpannableString bodyText = FontManager.getSpannableString(getContext(), pauseDialogBodyText, new int[] {
                R.style.GeneralBoldGrayTextView,
                R.style.MediumRegularGrayTextView});
        ((CustomTextView)findViewById(R.id.body_text)).setText(bodyText);
    }

    /**
     * Back acts as resume and does not call the default behaviour, so it leaves closing the dialog
     * to the resume listener.
     */
    @Override
    public void onBackPressed() {
        fireResumeButtonEvent();
    }
    
    @Override
    public void show() {
        super.show();
        // Starting the countdown after super.show ties it to the dialog being on screen; each show
        // restarts it at the full duration because initTimer resets first.
        initTimer();
    }

    @Override
    protected void onStop() {
        // Cancelling first keeps the countdown from firing the exit event after the dialog has
        // stopped; dismiss then closes the dialog if it is still showing.
        super.onStop();
        resetTimer();
        dismiss();
    }
    
    @Override
    public void initTimer() {
        resetTimer();
        
        mTimer = new CountDownTimer(mTimerDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {                
                // About once a second the exit label is rewritten with the remaining milliseconds
                // formatted by TIMEOUT_FORMATTER; there is no enabled check here.
                mExitButton.setText(String.format(getContext().getString(R.string.pause_dialog_exit_text), TIMEOUT_FORMATTER.format(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                // Running out of time acts exactly as if exit had been pressed.
                fireExitButtonEvent();
            }
        }.start();
    }
    
    @Override
    public void resetTimer() {
        // Only cancels; the exit label keeps the last tick's text until the next countdown
        // overwrites it on its first tick.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    //
    // Listeners
    //
    
    public interface OnExitButtonClickListener {
        abstract public void onEvent();
    }
    
    /**
     * Both listeners may stay null, in which case the fire methods do nothing.
     */
    private OnExitButtonClickListener mOnExitClickListener;
    
    public void setOnExitButtonClickListener(OnExitButtonClickListener onExitClickListener) {
        mOnExitClickListener = onExitClickListener;
    }
    
    private void fireExitButtonEvent() {
        if (mOnExitClickListener != null) {
            mOnExitClickListener.onEvent();
        }
    }
    
    public interface OnResumeButtonClickListener {
        abstract public void onEvent();
    }
    
    private OnResumeButtonClickListener mOnResumeClickListener;
    
    public void setOnResumeButtonClickListener(OnResumeButtonClickListener onResumeClickListener) {
        mOnResumeClickListener = onResumeClickListener;
    }
    
    private void fireResumeButtonEvent() {
        if (mOnResumeClickListener != null) {
            mOnResumeClickListener.onEvent();
        }
    }
}
