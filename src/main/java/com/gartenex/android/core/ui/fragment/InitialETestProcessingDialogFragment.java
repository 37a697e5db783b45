/*
 * Shows a full-screen dialog that cannot be cancelled, steps a pager through processing-step texts
 * for a fixed 20-second minimum, and then reports the outcome. A countdown timer, started from
 * onCreateView, advances one page per tick; the tick interval is the total time divided by the
 * page count. The listener hears the outcome only once both the timer has finished and setSuccess
 * has supplied a result, whichever of the two comes last. onStop cancels the timer and onStart
 * recreates it with the remaining time, so the sequence carries on after the dialog returns from
 * the background.
 */
package com.gartenex.android.core.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.logger.GOLogger;
import com.gartenex.android.core.ui.adapter.ETestForecastProcessingPagerAdapter;
import com.gartenex.android.core.ui.component.AccurateCountDownTimer;
import com.gartenex.android.core.ui.component.CustomViewPager;
import com.gartenex.android.core.ui.util.VisualUtils;

public class InitialETestProcessingDialogFragment extends BaseDialogFragment {

    public static interface ProcessingEndedListener {
        void onProcessingEnded(boolean success);
    }

    /**
     * Total run of the page sequence in milliseconds, split evenly across pages; with five steps
     * each page shows for 4000 ms.
     */
    private static final int MIN_DISPLAY_TIME = 20000;
    private static final int SCROLL_DURATION = 350;

    private AccurateCountDownTimer mCountDownTimer;
    private CustomViewPager mViewPager;
    /**
     * Null until setSuccess is called, which lets onFinish tell "no result yet" apart from a
     * failure.
     */
    private Boolean mExternalSuccess;
    private ProcessingEndedListener mProcessingEndedListener;
    /**
     * Set by onFinish; setSuccess checks it to decide whether to notify at once or leave it to
     * onFinish.
     */
    private boolean mProcessingEnded;
    private int mCountDownInterval;
    /**
     * Remaining time of the current run, updated on every tick and used as the duration when the
     * timer is recreated after a pause.
     */
    private long mMillisUntilFinished = MIN_DISPLAY_TIME;
    private boolean mTimerPaused = false;
    /**
     * Starts one before the first page so the first tick's increment shows page 0.
     */
    private int mActivePage = -1;

    private GOLogger mLogger = new GOLogger();

    public static InitialETestProcessingDialogFragment newInstance() {
        Bundle args = new Bundle();

        InitialETestProcessingDialogFragment e_test_forecastProcessingFragment = new InitialETestProcessingDialogFragment();
        e_test_forecastProcessingFragment.setArguments(args);

        return e_test_forecastProcessingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested before the content is set, and the transparent
        // background leaves only the inflated layout visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x0));

        View rootView = inflater.inflate(R.layout.e_test_forecast_processing_fragment, null);
        mViewPager = (CustomViewPager) rootView.findViewById(R.id.pager);

        ETestForecastProcessingPagerAdapter pagerAdapter = buildAdapter();
        mViewPager.setAdapter(pagerAdapter);
        // Pages move only under timer control; user swipes are turned off.
        mViewPager.setSwipingEnabled(false);

        VisualUtils.enhanceViewPager(mViewPager);

        // Must come after the adapter is set, because startTimer reads the adapter's page count.
        startTimer();
        animateViewPager();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so the dialog is built with it; making the dialog
        // non-cancelable stops back presses and outside taps from dismissing it before an outcome
        // is reported.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);

        setCancelable(false);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();

        pauseTimerIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();

        resumeTimerIfNeeded();
    }

    public void setOnProcessingEndedListener(ProcessingEndedListener processingEndedListener) {
        mProcessingEndedListener = processingEndedListener;
    }

    /**
     * Sets the success state.
     * If both success state and minimum display time have elapsed, the event is triggered immediately.
     */
    public void setSuccess(boolean success) {
        mExternalSuccess = success;

        if (mProcessingEnded) {
            notifyProcessingEnded(mExternalSuccess);
        }
    }

    /**
     * Runs the page sequence again from the first page with no stored result; startTimer cancels
     * any running timer first, so two timers never advance the pager together.
     */
    public void restart() {
        mExternalSuccess = null;
        mActivePage = -1;
        startTimer();
        animateViewPager();
    }

    private ETestForecastProcessingPagerAdapter buildAdapter() {
        String[] etestProcessingSteps = getResources().getStringArray(R.array.e_test_forecast_processing_steps);
        return new ETestForecastProcessingPagerAdapter(etestProcessingSteps);
    }

    private void notifyProcessingEnded(boolean success) {
        if (mProcessingEndedListener != null) {
            mProcessingEndedListener.onProcessingEnded(success);
        }
    }

    private void startTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mProcessingEnded = false;
        // Integer division; for example, 20000 ms over 6 pages gives 3333 ms per tick.
        mCountDownInterval = MIN_DISPLAY_TIME / mViewPager.getAdapter().getCount();
        createTimer(MIN_DISPLAY_TIME, mCountDownInterval);
    }

    private void createTimer(long millisInFuture, int countDownInterval) {
        mCountDownTimer = new AccurateCountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                mMillisUntilFinished = millisUntilFinished;
                mLogger.i("onTick, " + " millisUntilFinished: " + millisUntilFinished);
                advancePage();
            }
            @Override
            public void onFinish() {
                if (mExternalSuccess != null) {
                    notifyProcessingEnded(mExternalSuccess);
                }
                mProcessingEnded = true;
            }

            private void advancePage() {
                mActivePage++;
                mViewPager.setCurrentItem(mActivePage);
                mLogger.i("Page advanced, activePage: " + mActivePage);
            }

        }.start();

        mLogger.i("Timer created, millisInFuture: " + millisInFuture + " countDownInterval: " + countDownInterval);
    }

    /**
     * Skipped once the run has finished, since there is then nothing left to resume.
     */
    private void pauseTimerIfNeeded() {
        if (mProcessingEnded) {
            return;
        }

        mTimerPaused = true;
        mCountDownTimer.cancel();
        mLogger.i("Timer paused");
    }

    private void resumeTimerIfNeeded() {
        if (!mTimerPaused) {
            return;
        }

        mLogger.i("Timer resumed, current item displayed: " + mViewPager.getCurrentItem());

        mTimerPaused = false;
        // Steps back one page because the new timer's ticks increment it again; without this, the
        // page shown when paused would be skipped on resume.
        mActivePage--;
        createTimer(mMillisUntilFinished, mCountDownInterval);
    }

    private void animateViewPager() {
        Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mViewPager.startAnimation(fadeInAnim);
    }
}
