/*
 * Plays one raw audio resource each time the fragment resumes, runs an optional countdown timer,
 * and relays next, back, timer-end and playback-end events to one listener of each kind. onResume
 * calls playMedia, which loads the resource in mMediaFileResId into a new MediaPlayer and prepares
 * it asynchronously. Once prepared, the player starts and the onMediaPlaybackStarted hook runs;
 * when playback completes, the playback-end event fires. onPause stops and releases the player and
 * cancels the timer. The timer runs only after initTimer is called with a duration other than -1,
 * and when it finishes it fires the timer-end event.
 */
package com.gartenex.android.core.ui.fragment;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import com.gartenex.android.core.util.Log;

public class BaseWizardFragment extends BaseFragment {

    /**
     * Tick interval in milliseconds. onTick is empty, so this only sets how often ticks occur; the
     * finish time depends on the duration alone.
     */
    private static final long TIMER_COUNTDOWN_INTERVAL = 1000;

    /**
     * Marks a step that has no audio but should still act as if playback happened: playMedia calls
     * the hook and fires playback end at once. The value -1 instead means no resource was set, and
     * then nothing fires.
     */
    public static int NO_MEDIA = -1000;

    /**
     * A new player is created by each playMedia call through getPlayerInstance, and the field is
     * null after stopPlay.
     */
    private MediaPlayer mMediaPlayer;

    protected int mMediaFileResId = -1;

    protected int mSelectedIndex = -1;

    private CountDownTimer mTimer;

    /**
     * A value of -1 turns the timer off; any other value is a duration in milliseconds for
     * CountDownTimer.
     */
    private long mTimerDuration = -1;

    private OnNextClickListener mNextClickListener;

    private OnBackClickListener mBackClickListener;

    private OnTimerEndListener mTimerEndListener;

    private OnPlaybackEndListener mPlaybackEndListener;

    protected String mTitle;

    /**
     * Start audio playback
     */
    public void playMedia() {
        try {
            if (mMediaFileResId == -1 || mMediaFileResId == NO_MEDIA) {
                if (mMediaFileResId == NO_MEDIA) {
                    // Fragments may override onMediaPlaybackStarted() for custom
                    // action which is should be performed independently from media presence
                    onMediaPlaybackStarted();

                    // No audio expected - trigger playback end event
                    firePlaybackEndEvent();
                }

                //No need to play anything - just return
                return;
            }

            // If the resource cannot be opened or set, the exception is caught and logged below,
            // so no playback-end event fires for this step.
            AssetFileDescriptor afd = getActivity().getResources().openRawResourceFd(
                    mMediaFileResId);

            // The descriptor is closed as soon as setDataSource returns, which MediaPlayer
            // permits.
            try {
                getPlayerInstance().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getDeclaredLength());
            } finally {
                afd.close();
            }

            // The listener is registered before prepareAsync, so the prepared callback cannot be
            // missed, and the hook runs only after start.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                    onMediaPlaybackStarted();
                }
            });
            mMediaPlayer.prepareAsync();

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Trigger playback end event
                    firePlaybackEndEvent();
                }
            });

        } catch (Exception e) {
            Log.e("Failed to play media", e);
        }
    }

    /**
     * Stop audio playback
     */
    protected void stopPlay() {
        // stop throws IllegalStateException if the player was not yet prepared, for example when
        // the fragment pauses before prepareAsync finishes. Catching it lets release still run.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e("Failed to stop media", e);
            }
            mMediaPlayer.release();
            // Clearing the field makes a repeated stopPlay a no-op.
            mMediaPlayer = null;
        }
    }

    /**
     * setDataSource needs a player in its idle state, so each call releases any earlier player and
     * returns a new one.
     */
    private MediaPlayer getPlayerInstance() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        return mMediaPlayer;
    }

    @Override
    public void onPause() {
        stopPlay();
        resetTimer();
        super.onPause();
    }

    /**
     * Because playMedia builds a new player, each resume restarts the audio from the beginning.
     */
    @Override
    public void onResume() {
        playMedia();
        super.onResume();
    }

    /**
     * Create and start new countdown timer
     */
    public void initTimer() {
        // Any running countdown is cancelled first, so only one timer is active and calling
        // initTimer again restarts it.
        resetTimer();
        if (mTimerDuration != -1) {
            // For example, with a duration of 5000 the timer-end event fires about five seconds
            // later, unless resetTimer or onPause cancels the timer first.
            mTimer = new CountDownTimer(mTimerDuration, TIMER_COUNTDOWN_INTERVAL) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // Trigger timer end event
                    fireTimerEndEvent();
                }
            }.start();
        }
    }

    protected void resetTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Register OnNextClickListener
     *
     * @param listener
     */
    public void setOnNextClickListener(OnNextClickListener listener) {
        mNextClickListener = listener;
    }

    /**
     * Propagate "next" event to subscribers
     */
    public void fireNextEvent() {
        // Each fire method does nothing when no listener has been registered.
        if (mNextClickListener != null) {
            mNextClickListener.onNextEvent();
        }
    }

    public interface OnNextClickListener {
        void onNextEvent();
    }

    /**
     * Register OnBackClickListener
     *
     * @param listener
     */
    public void setOnBackClickListener(OnBackClickListener listener) {
        mBackClickListener = listener;
    }

    /**
     * Propagate "back" event to subscribers
     */
    public void fireBackEvent() {
        if (mBackClickListener != null) {
            mBackClickListener.onBackEvent();
        }
    }

    public interface OnBackClickListener {
        void onBackEvent();
    }

    /**
     * Register OnTimerEndListener
     *
     * @param listener
     */
    public void setOnTimerEndListener(OnTimerEndListener listener) {
        mTimerEndListener = listener;
    }

    /**
     * Propagate "timer end" event to subscribers
     */
    public void fireTimerEndEvent() {
        if (mTimerEndListener != null) {
            mTimerEndListener.onTimerEnd();
        }
    }

    public interface OnTimerEndListener {
        void onTimerEnd();
    }

    /**
     * Register OnPlaybackEndListener
     *
     * @param listener
     */
    public void setOnPlaybackEndListener(OnPlaybackEndListener listener) {
        mPlaybackEndListener = listener;
    }

    /**
     * Propagate "playback end" event to subscribers
     */
    public void firePlaybackEndEvent() {
        if (mPlaybackEndListener != null) {
            mPlaybackEndListener.onPlaybackEnd();
        }
    }

    public interface OnPlaybackEndListener {
        public void onPlaybackEnd();
    }

    /**
     * Set selected item index in fragment
     *
     * @param index
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public int getMediaFileResId() {
        return mMediaFileResId;
    }

    /**
     * The new id takes effect on the next playMedia call and does not change a clip that is
     * already playing.
     */
    public void setMediaFileResId(int mediaFileResId) {
        mMediaFileResId = mediaFileResId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public long getTimerDuration() {
        return mTimerDuration;
    }

    /**
     * This must be set before initTimer. It does not change a timer that is already running.
     */
    public void setTimerDuration(long timerDuration) {
        mTimerDuration = timerDuration;
    }

    // Method is called when media player starts playback
    protected void onMediaPlaybackStarted() {
    }

}
