/*
 * Drives a video player through MediaPlayerControl with a play/pause button, a replay button and a
 * seek bar, and shows the played and total time. show adds the view to the anchor's bottom edge,
 * starts a main-thread refresh loop, and schedules hide. hide removes the view and stops both
 * callbacks. The refresh copies the player's state into the widgets once a second while the
 * controls are shown. mDragging stops it from overwriting the seek bar and the current time while
 * the user holds the thumb.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartenex.android.R;

import java.util.Locale;

/**
 * Playback controls laid over the bottom of a video: play/pause, replay, a seek bar and the
 * played and total time. It is added to its anchor view while shown.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * The player the controls drive.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        void replay();
    }

    /**
     * Milliseconds the controls stay up after an interaction.
     */
    private static final int DEFAULT_TIMEOUT = 5000;
    private static final int UPDATE_INTERVAL = 1000;
    /**
     * The seek bar counts in thousandths of the duration, not in milliseconds.
     */
    private static final int SEEK_BAR_MAX = 1000;

    /**
     * Bound to the main looper, so both runnables touch the views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ImageButton mPlayPauseButton;
    private final SeekBar mSeekBar;
    private final TextView mCurrentTime;
    private final TextView mTotalTime;

    private MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    private boolean mShowing;
    /**
     * True between the start and end of a thumb drag.
     */
    private boolean mDragging;
    /**
     * The last duration above zero; the player reports 0 while it is paused.
     */
    private int mDuration;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateViews();
            // Reposts only while shown, so after hide clears mShowing the loop ends at its next
            // run.
            if (mShowing) {
                mHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_controller_view, this, true);

        mPlayPauseButton = (ImageButton) findViewById(R.id.video_controller_play_pause);
        mSeekBar = (SeekBar) findViewById(R.id.video_controller_seek_bar);
        mCurrentTime = (TextView) findViewById(R.id.video_controller_time_current);
        mTotalTime = (TextView) findViewById(R.id.video_controller_time_total);
        // Set before any update, because every progress value below is scaled to this maximum.
        mSeekBar.setMax(SEEK_BAR_MAX);

        mPlayPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                if (mPlayer.isPlaying()) {
                    // A player that cannot pause is left playing, but the controls are still shown
                    // again.
                    if (mPlayer.canPause()) {
                        mPlayer.pause();
                    }
                } else {
                    mPlayer.start();
                }
                // Every tap restarts the hide countdown.
                show(DEFAULT_TIMEOUT);
            }
        });

        findViewById(R.id.video_controller_replay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.replay();
                show(DEFAULT_TIMEOUT);
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by updateViews is not from the user and must not seek, or each
                // refresh would seek back.
                if (!fromUser || mPlayer == null) {
                    return;
                }
                // Example: duration 200000 ms and progress 250 give 50000 ms. The long product
                // avoids int overflow for long videos.
                int position = (int) ((long) mDuration * progress / SEEK_BAR_MAX);
                mPlayer.seekTo(position);
                mCurrentTime.setText(formatTime(position));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                // Stays up while the thumb is held.
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                show(DEFAULT_TIMEOUT);
            }
        });
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    /**
     * The view the controls are added to, at its bottom edge, while they are shown.
     */
    public void setAnchorView(ViewGroup anchor) {
        mAnchor = anchor;
    }

    /**
     * Shows the controls and hides them after the given number of milliseconds; 0 keeps them up
     * until the next call.
     */
    public void show(int timeout) {
        // Adds the view only once; repeated calls while shown just reschedule the callbacks.
        if (!mShowing && mAnchor != null) {
            mAnchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            mShowing = true;
        }
        mHandler.removeCallbacks(mUpdateRunnable);
        // The refresh loop is restarted with an immediate run, so the widgets update at once
        // without starting a second loop.
        mHandler.post(mUpdateRunnable);
        mHandler.removeCallbacks(mHideRunnable);
        // A timeout of 0 only cancels the pending hide.
        if (timeout != 0) {
            mHandler.postDelayed(mHideRunnable, timeout);
        }
    }

    private void hide() {
        mHandler.removeCallbacks(mUpdateRunnable);
        mHandler.removeCallbacks(mHideRunnable);
        if (mShowing && mAnchor != null) {
            mAnchor.removeView(this);
        }
        // Cleared even without an anchor, so a later show starts cleanly.
        mShowing = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the updates once the screen is gone.
        mHandler.removeCallbacks(mUpdateRunnable);
        mHandler.removeCallbacks(mHideRunnable);
    }

    private void updateViews() {
        if (mPlayer == null) {
            return;
        }
        boolean playing = mPlayer.isPlaying();
        mPlayPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        mPlayPauseButton.setContentDescription(getResources().getString(
                playing ? R.string.components_video_pause : R.string.components_video_play));

        int duration = mPlayer.getDuration();
        // A duration of zero or less keeps the last good value, so the total time and scaling stay
        // stable.
        if (duration > 0) {
            mDuration = duration;
        }
        int position = mPlayer.getCurrentPosition();
        if (!mDragging) {
            // Example: position 30000 ms of 120000 ms gives 30000 * 1000 / 120000 = 250. With no
            // known duration the bar stays at 0.
            mSeekBar.setProgress(mDuration > 0 ? (int) ((long) position * SEEK_BAR_MAX / mDuration) : 0);
            mCurrentTime.setText(formatTime(position));
        }
        // The buffer percentage is scaled to the same maximum; 40 percent gives 400.
        mSeekBar.setSecondaryProgress(mPlayer.getBufferPercentage() * SEEK_BAR_MAX / 100);
        mTotalTime.setText(formatTime(mDuration));
    }

    /**
     * Example: 3725000 ms gives 3725 s, which is 1:02:05; 65000 ms gives 01:05. Hours appear only
     * when they are above zero.
     */
    private static String formatTime(int millis) {
        int totalSeconds = millis / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
