/*
 * Plays one media URL full screen on a SurfaceView with a VideoControllerView and reports the
 * outcome to the caller through result codes. Intent extras read in onCreate fix the URL and the
 * finish, cancel and skip options. startPlayback configures the single MediaPlayer, and
 * prepareAsync only runs once a surface exists, so surfaceCreated, onPrepared, onResume and
 * onPause coordinate through the mSurfaceCreated, mPrepared and mPaused flags. Errors, completion
 * and network loss each update the result code, the error overlays and whether back may leave. A
 * connectivity receiver is live only between onResume and onPause and stops playback when the data
 * connection drops.
 */
package com.gartenex.android.core.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.VideoControllerView;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.android.core.util.Log;

import java.io.IOException;

/**
 * The <code>VideoPlayerActivity</code> class provides an activity that plays video from the URL provided in {@see
 * EXTRAS_KEY_MEDIA_URL} {@link Intent} extra with the predefined buttons and behavior.
 */
public class VideoPlayerActivity extends CommonActivity implements SurfaceHolder.Callback, OnPreparedListener, VideoControllerView.MediaPlayerControl, OnBufferingUpdateListener, OnErrorListener, OnCompletionListener {
    /**
     * Milliseconds the controller stays visible after preparation or after a touch on the video
     * surface.
     */
    private static final int INITIAL_DISPLAY_CONTROLS_DURATION = 5000;

    /**
     * Intent extra key to pass the URL for the media resource. Mandatory extra to be passed.
     */
    public static final String EXTRAS_KEY_MEDIA_URL = "media_url";

    /**
     * Optional {@link Intent} extra to be passed with a value that defines whether the activity is finished when the
     * media playback is complete. False by default.
     */
    public static final String EXTRAS_KEY_FINISH_ON_COMPLETE = "finish_on_complete";

    /**
     * Optional {@link Intent} extra to be passed with a value that defines whether the activity is finished when an
     * error occurs during the media playback. False by default.
     */
    public static final String EXTRAS_KEY_FINISH_ON_ERROR = "finish_on_error";

    /**
     * Optional {@link Intent} extra to be passed with a value that defines whether the player can be cancelled by the
     * user manually. True by default.
     */
    public static final String EXTRAS_KEY_CANCELLABLE = "is_cancellable";

    /**
     * Optional {@link Intent} extra to be passed with a value that defines whether the occurred errors should be
     * skipped. False by default.
     */
    public static final String EXTRAS_KEY_SKIP_FILE_ERRORS = "is_skip_file_errors";

    /**
     * {@link Intent} result code that is passed when there was an error occurred during the media playback.
     */
    public static final int RESULT_CODE_ERROR = 1;

    /**
     * {@link Intent} result code that is passed when the media playback is complete.
     */
    public static final int RESULT_CODE_COMPLETE = 2;

    /**
     * {@link Intent} result code that is passed when the player is cancelled by the back button click.
     */
    public static final int RESULT_CODE_EXIT_BY_BACK = 3;

    /**
     * Set once in onCreate, and reused by startPlayback and onError to set the data source again
     * after every reset.
     */
    private String mMediaUrl;

    private boolean mFinishOnComplete;
    private boolean mFinishOnError;
    private boolean mSkipFileErrors;
    /**
     * Caller's choice for back presses. mLocalCancelable starts from this value on every
     * startPlayback or replay and is forced true after an error or network loss, so the user can
     * always leave a failed player.
     */
    private boolean mExternalCancelable;

    private MediaPlayer mMediaPlayer;

    /**
     * mSurfaceCreated and mPrepared must both be true before start, seekTo, getCurrentPosition or
     * getDuration touch the player. mPaused keeps onPrepared from starting playback while the
     * activity is in the background.
     */
    private boolean mSurfaceCreated;
    private boolean mPrepared;
    private boolean mPaused;
    private boolean mLocalCancelable;
    private boolean isNetworkAvailable;
    /**
     * True only while the skip-error overlay from onError is showing. onPrepared clears it, and
     * onBackPressed reads it to report RESULT_CODE_ERROR instead of RESULT_CODE_EXIT_BY_BACK.
     */
    private boolean mSkipError;

    private VideoControllerView mVideoControllerView;
    private SurfaceView mVideoSurface;
    private View mErrorLogoView;
    private View mNetworkErrorLogoView;
    private View mProgressView;
    private View mSkipErrorLogoView;

    private BroadcastReceiver networkBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMediaUrl = getIntent().getStringExtra(EXTRAS_KEY_MEDIA_URL);
        mFinishOnComplete = getIntent().getBooleanExtra(EXTRAS_KEY_FINISH_ON_COMPLETE, false);
        mFinishOnError = getIntent().getBooleanExtra(EXTRAS_KEY_FINISH_ON_ERROR, false);
        mExternalCancelable = getIntent().getBooleanExtra(EXTRAS_KEY_CANCELLABLE, true);
        mSkipFileErrors = getIntent().getBooleanExtra(EXTRAS_KEY_SKIP_FILE_ERRORS, false);

        // The URL check runs before setContentView, so a missing extra fails before any view or
        // player is created.
        if (mMediaUrl == null) {
            throw new IllegalStateException(
                    "Media URL has not been provided. Provide by calling setMediaUri(Uri mediaUri) prior to showing the dialog");
        }

        setContentView(R.layout.video_player_activity);

        mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);
        mErrorLogoView = findViewById(R.id.error_view);
        mNetworkErrorLogoView = findViewById(R.id.network_error_view);
        mSkipErrorLogoView = findViewById(R.id.skip_error_view);
        mProgressView = findViewById(R.id.progress);
        // The continue button finishes with whatever result onError or onCompletion last set, or
        // with the platform default of RESULT_CANCELED if neither ran.
        findViewById(R.id.continue_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mVideoSurface.getHolder().addCallback(this);

        mMediaPlayer = new MediaPlayer();

        mVideoControllerView = new VideoControllerView(this);
        mVideoControllerView.setMediaPlayer(this);
        mVideoControllerView.setAnchorView((FrameLayout) findViewById(R.id.video_frame));

        // Returning false leaves the touch unconsumed, so it still reaches the view's normal
        // handling after the controller is shown.
        mVideoSurface.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mVideoControllerView.show(INITIAL_DISPLAY_CONTROLS_DURATION);
                return false;
            }
        });

        // On loss of connection the player is stopped and mPrepared is cleared, so a later replay
        // goes through startPlayback and prepares again. Regaining the connection only updates
        // isNetworkAvailable.
        networkBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent arg1) {
                isNetworkAvailable = isDataConnected();
                if (!isNetworkAvailable) {
                    Log.d("onReceive");
                    hideProgress();
                    mMediaPlayer.stop();
                    mPrepared = false;
                    mLocalCancelable = true;
                    mVideoControllerView.show(0);
                    showNetworkErrorMessage();

                }
            }
        };

        // Seeded here because the receiver is registered only from onResume onward. replay and
        // onError read this flag.
        isNetworkAvailable = isDataConnected();

        startPlayback();
    }

    private boolean isDataConnected() {
        boolean connected = false;
        try {
            ConnectivityManager conManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

            connected = conManager.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            // no active network info means no connection
        }

        return connected;
    }

    @Override
    public void onBackPressed() {
        // While not cancelable, back presses are swallowed: no result is set and the activity is
        // not finished.
        if (mLocalCancelable) {
            if (mSkipFileErrors && mSkipError) {
                setResult(RESULT_CODE_ERROR);
            } else {
                setResult(RESULT_CODE_EXIT_BY_BACK);
            }
            super.onBackPressed();
        }
    }

    private void startPlayback() {
        try {
            // Each start resets the player first, so it works from any state, including after
            // stop() from the network receiver or after an earlier error.
            mLocalCancelable = mExternalCancelable;
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(this, Uri.parse(mMediaUrl));
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);

        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            Log.e(e.getMessage(), e);
            // Setup failures take the same onError path as playback errors, with an extra of 0.
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }

        // Preparing needs a display, so without a surface this step is left to surfaceCreated,
        // which calls startPlayback again. Errors from setDataSource go to onError, and
        // prepareAsync is then skipped.
        if (mSurfaceCreated) {
            mMediaPlayer.prepareAsync();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and nulled here. The null checks in surfaceDestroyed, pause,
        // isPlaying and the control methods cover callbacks that arrive afterwards.
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so the receiver is only registered while the
        // activity is in the foreground.
        registerReceiver(networkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mPaused = false;
        // If preparation finished while paused, playback resumes here; start() still needs the
        // surface.
        if (mPrepared) {
            start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkBroadcastReceiver);
        mPaused = true;
        if (mPrepared) {
            pause();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        // The display is attached on every new surface, because surfaceDestroyed detaches it with
        // setDisplay(null).
        mMediaPlayer.setDisplay(holder);
        if (!mPrepared) {
            startPlayback();
        } else {
            mMediaPlayer.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mMediaPlayer == null)
            return;
        mSurfaceCreated = false;
        mMediaPlayer.setDisplay(null);
        // A prepared player is only paused, so it can resume on the next surface. An unprepared
        // one is reset, and surfaceCreated then restarts it through startPlayback.
        if (mPrepared) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.reset();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mSkipError = false;
        // When paused or without a surface, starting is left to onResume or surfaceCreated, both
        // of which check mPrepared.
        if (!mPaused && mSurfaceCreated) {
            hideErrorMessage();
            mMediaPlayer.start();
        }
        hideProgress();
        mVideoControllerView.show(INITIAL_DISPLAY_CONTROLS_DURATION);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ApplicationUtils.refreshBugsenseVideoInformation(mMediaUrl, true);
        Log.e(String.format("Error(%s,%s)", what, extra));
        ApplicationUtils.refreshBugsenseVideoInformation(mMediaUrl, false);

        // Any error makes back usable and clears mPrepared, so replay restarts through
        // startPlayback. It also leaves the player reset with its data source set again.
        mLocalCancelable = true;

        hideProgress();
        mVideoControllerView.show(0);

        mPrepared = false;
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(this, Uri.parse(mMediaUrl));
        } catch (Exception e) {
            // Failures of this reset are only logged; the error result is still set below.
            Log.e(e.getMessage(), e);
        }
        setResult(RESULT_CODE_ERROR);
        if (mFinishOnError) {
            finish();
        } else {
            // Without a connection no overlay is shown here and mSkipError stays false.
            if (mSkipFileErrors && isNetworkAvailable) {
                showSkipErrorMessage();
                mSkipError = true;
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        return true;
    }

    private void handleAspectRatio() {
        // Fits the surface inside the screen while keeping the video's proportion. Example: a
        // 1920x1080 video (1.78) on a 1080x1920 screen (0.5625) is wider than the screen, so the
        // surface becomes 1080 wide and 1080/1.78, about 607, high.
        float videoProportion = (float) mMediaPlayer.getVideoWidth() / (float) mMediaPlayer.getVideoHeight();
        int widthSize = getWindowManager().getDefaultDisplay().getWidth();
        int heightSize = getWindowManager().getDefaultDisplay().getHeight();
        float screenProportion = (float) widthSize / heightSize;

        ViewGroup.LayoutParams layoutParams = mVideoSurface.getLayoutParams();
        if (videoProportion > screenProportion) {
            layoutParams.width = widthSize;
            layoutParams.height = (int) ((float) widthSize / videoProportion);
        } else {
            layoutParams.width = (int) (videoProportion * (float) heightSize);
            layoutParams.height = heightSize;
        }

        mVideoSurface.setLayoutParams(layoutParams);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The complete result is set even when the activity stays open, so a later continue tap
        // reports completion; a back press replaces it with its own code.
        setResult(RESULT_CODE_COMPLETE);
        if (mFinishOnComplete) {
            finish();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        // Always reported to the controller as 0, since onBufferingUpdate keeps no value.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // Position and duration are only read once the player is prepared and has a surface;
        // otherwise the controller sees 0.
        return ((mMediaPlayer != null && mSurfaceCreated && mPrepared)) ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return ((mMediaPlayer != null && mSurfaceCreated && mPrepared)) ? mMediaPlayer
                .getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return ((mMediaPlayer != null) && mMediaPlayer.isPlaying()) ? true : false;
    }

    @Override
    public void pause() {
        if (mMediaPlayer == null)
            return;
        // Pausing also clears any error overlay and restores the transparent surface background.
        hideErrorMessage();
        mMediaPlayer.pause();
    }

    @Override
    public void seekTo(int pos) {
        if ((mMediaPlayer != null && mSurfaceCreated && mPrepared)) {
            mMediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void start() {
        if ((mMediaPlayer != null && mSurfaceCreated && mPrepared)) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void replay() {
        // Replay does nothing while isNetworkAvailable is false. When unprepared it shows progress
        // and restarts preparation, and onPrepared later hides the progress; otherwise it rewinds
        // to 0 and resumes at once.
        if (isNetworkAvailable) {
            if (mMediaPlayer != null) {
                hideErrorMessage();
                showProgress();
                if (!mPrepared) {
                    startPlayback();
                } else {
                    mMediaPlayer.seekTo(0);
                    mLocalCancelable = mExternalCancelable;
                    hideProgress();
                    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                    }
                }
            }
        }
    }

    private void hideErrorMessage() {
        // The surface turns black behind overlays and progress, and transparent again when they
        // are hidden. Each show method first hides all three error overlays, so only one is
        // visible at a time.
        mVideoSurface.setBackgroundColor(Color.TRANSPARENT);
        mErrorLogoView.setVisibility(View.GONE);
        mNetworkErrorLogoView.setVisibility(View.GONE);
        mSkipErrorLogoView.setVisibility(View.GONE);
    }

    private void showNetworkErrorMessage() {
        hideErrorMessage();
        mVideoSurface.setBackgroundColor(Color.BLACK);
        mNetworkErrorLogoView.setVisibility(View.VISIBLE);
    }

    private void showSkipErrorMessage() {
        hideErrorMessage();
        mVideoSurface.setBackgroundColor(Color.BLACK);
        mSkipErrorLogoView.setVisibility(View.VISIBLE);
    }

    private void showErrorMessage() {
        hideErrorMessage();
        mVideoSurface.setBackgroundColor(Color.BLACK);
        mErrorLogoView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mVideoSurface.setBackgroundColor(Color.TRANSPARENT);
        mProgressView.setVisibility(View.GONE);
    }

    private void showProgress() {
        mVideoSurface.setBackgroundColor(Color.BLACK);
        mProgressView.setVisibility(View.VISIBLE);
    }
}
