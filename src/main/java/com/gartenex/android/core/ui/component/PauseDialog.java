package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.view.View;

import com.gartenex.android.R;
import com.gartenex.android.core.service.model.SessionLevel;
import com.gartenex.android.core.ui.util.FontManager;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * The Class PauseDialog.
 */
public class PauseDialog extends AbstractBaseDialog {
    
    /** The m session levels. */
    private static List<SessionLevel> mSessionLevels;
    
    /** The Constant TIMEOUT_FORMATTER. */
    private static final SimpleDateFormat TIMEOUT_FORMATTER = new SimpleDateFormat("mm:ss");
    
    static {
        // The formatted value is a duration, so no time zone offset may be applied
        TIMEOUT_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    /** The timer duration. */
    private final long mTimerDuration;
    
    /** The m exit button. */
    private CustomTextView mExitButton;
    
    /** The m resume button. */
    private CustomTextView mResumeButton;

    /** The on resume click listener. */
    private OnResumeButtonClickListener mOnResumeClickListener;
    
    /** The on exit click listener. */
    private OnExitButtonClickListener mOnExitClickListener;
    
    /** The timer. */
    private CountDownTimer mTimer;
    
    /**
     * Instantiates a new pause dialog.
     *
     * @param context
     *            the context
     * @param sessionLevels
     *            the session levels
     * @param timerDuration
     *            the timer duration
     */
    public PauseDialog(Context context, List<SessionLevel> sessionLevels,
            long timerDuration) {
        super(context);
        mSessionLevels = sessionLevels;
        mTimerDuration = timerDuration;
        // Runs after both fields are assigned because the levels bar reads mSessionLevels.
        initView();
    }
    
    /**
     * Inits the view.
     */
    private void initView() {
        ((TrainingSessionLevelsBar) findViewById(R.id.levels_bar)).updateView(mSessionLevels);
        String[] strings = getContext().getResources().getStringArray(R.array.pause_dialog_body_text);
        SpannableString result = FontManager.getSpannableString(getContext(),
                strings, new int[] {R.style.GeneralBoldGrayTextView,
                        R.style.MediumRegularGrayTextView});
        CustomTextView text = (CustomTextView) findViewById(R.id.body_text);
        text.setText(result);
        
        mPauseIcon.setClickable(true);
        mPauseIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Tapping the pause icon dismisses the dialog without notifying either listener.
                dismiss();
            }
        });

        mExitButton = (CustomTextView) findViewById(R.id.exit_button);
        mExitButton.setClickable(true);
        mExitButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                fireExitButtonEvent();
            }
        });
        
        mResumeButton = (CustomTextView) findViewById(R.id.resume_button);
        mResumeButton.setClickable(true);
        mResumeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                fireResumeButtonEvent();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        // Back is treated as resume. It does not dismiss the dialog itself; that is left to the
        // resume listener.
        fireResumeButtonEvent();
    }
    
    @Override
    public void show() {
        super.show();
        // The countdown starts only once the dialog is shown, not at construction.
        initTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the countdown when the dialog stops, so onFinish cannot fire the exit event
        // after the dialog has gone.
        resetTimer();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.pause_dialog);
    }

    @Override
    public void initTimer() {
        // Cancels any running countdown first, so calling show() again restarts the timer instead
        // of starting a second one that would fire exit twice.
        resetTimer();
        // Ticks every 1000 ms. mm:ss covers less than an hour: 65000 ms left shows "01:05", but
        // 3661000 ms wraps to "01:01".
        mTimer = new CountDownTimer(mTimerDuration, 1000) {
            
            @Override
            public void onTick(long millisUntilFinished) {
                // Writes the remaining time into the exit button label on every tick.
                mExitButton.setText(String.format(getContext().getString(
                        R.string.pause_dialog_exit_text),
                        TIMEOUT_FORMATTER.format(millisUntilFinished)));
            }
            
            @Override
            public void onFinish() {
                // When the countdown runs out, this is handled the same way as pressing exit.
                fireExitButtonEvent();
            }
        }.start();
    }

    @Override
    public void resetTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // Null means no countdown is running, so calling resetTimer repeatedly is harmless.
            mTimer = null;
        }
    }

    /**
     * Sets the on exit button click listener.
     *
     * @param listener
     *            the new on exit button click listener
     */
    public void setOnExitButtonClickListener(OnExitButtonClickListener listener) {
        mOnExitClickListener = listener;
    }

    /**
     * Fire exit button event.
     */
    private void fireExitButtonEvent() {
        // The listener is optional; with none set, exit does nothing.
        if (mOnExitClickListener != null) {
            mOnExitClickListener.onEvent();
        }
    }

    /**
     * Sets the on resume button click listener.
     *
     * @param listener
     *            the new on resume button click listener
     */
    public void setOnResumeButtonClickListener(OnResumeButtonClickListener listener) {
        mOnResumeClickListener = listener;
    }

    /**
     * Fire resume button event.
     */
    private void fireResumeButtonEvent() {
        // The listener is optional; with none set, resume does nothing.
        if (mOnResumeClickListener != null) {
            mOnResumeClickListener.onEvent();
        }
    }
    
    /**
     * The listener interface for receiving onExitButtonClick events. The class
     * that is interested in processing a onExitButtonClick event implements this
     * interface, and the object created with that class is registered with a
     * component using the component's
     * <code>setOnExitButtonClickListener<code> method. When the
     * onExitButtonClick event occurs, that object's appropriate
     * method is invoked.
     * 
     */
    public interface OnExitButtonClickListener {
        
        /**
         * On event.
         */
        public void onEvent();
    }

    /**
     * The listener interface for receiving onResumeButtonClick events. The
     * class that is interested in processing a onResumeButtonClick event
     * implements this interface, and the object created with that class is
     * registered with a component using the component's
     * <code>setOnResumeButtonClickListener<code> method. When
     * the onResumeButtonClick event occurs, that object's appropriate
     * method is invoked.
     * 
     * 
     */
    public interface OnResumeButtonClickListener {
        
        /**
         * On event.
         */
        public void onEvent();
    }
}
