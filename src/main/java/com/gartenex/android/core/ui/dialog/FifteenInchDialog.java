/*
 * Runs a timed step dialog. show() calls startAudioPlayback with NO_MEDIA, which goes straight to
 * starting a countdown. The countdown ticks every second, writes the remaining time into the start
 * button, and fires the timer-end event when it finishes. The start button dismisses the dialog
 * and fires the start event, while the header pause image stops audio and fires the pause event.
 * dismiss and onStop both cancel the timer and stop audio. mSoundIcon, mPauseIcon,
 * mButtonLastClickTime and the fire methods are inherited.
 */
package com.gartenex.android.core.ui.dialog;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.AbstractBaseDialog;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.fragment.BaseWizardFragment;
import com.gartenex.android.core.util.Log;

public class FifteenInchDialog extends AbstractBaseDialog {

	private MediaPlayer mMediaPlayer;
	private CountDownTimer mTimer;
	/**
	 * Countdown length in milliseconds, passed to CountDownTimer.
	 */
	private final long mTimerDuration;
	private CustomTextView mStartButton;
	private AnimationDrawable mSoundAnimation;

	public FifteenInchDialog(Context context, long timerDuration) {
		super(context);
		mTimerDuration = timerDuration;
		intiView();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.fifteen_inch_dialog);
	}

	private void intiView() {
		/*
		 * Get animation drawables.
		 */
		mSoundAnimation = (AnimationDrawable)mSoundIcon.getBackground();

		/*
		 * Set texts.
		 */
		CustomTextView title = (CustomTextView)findViewById(R.id.img_start_dialog_title);
		title.setText(R.string.fifteen_inch_dialog_title);
		CustomTextView headline = (CustomTextView)findViewById(R.id.img_start_dialog_headline);
		headline.setText(R.string.fifteen_inch_dialog_headline);
		ImageView avatar = (ImageView)findViewById(R.id.img_start_dialog_main_img);
		avatar.setImageResource(R.drawable.ic_good_bad);

		/*
		 * Set up pause button.
		 */
		findViewById(R.id.header_pause_image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopAudioPlayback();
				firePauseEvent();
			}
		});

		/*
		 * Set text and listener for positive button which may update whilst timer readaout updates.
		 */
		mStartButton = (CustomTextView)findViewById(R.id.img_start_dialog_start_button);
		mStartButton.setText(getContext().getString(R.string.fifteen_inch_dialog_next_text));
		mStartButton.setVisibility(View.VISIBLE);
		mStartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Debounce: a tap at 5000 ms followed by one at 5600 ms gives 600 < 1000, so the
				// second tap is ignored.
				if (SystemClock.elapsedRealtime() - mButtonLastClickTime < 1000L) {
					return;
				}
				mButtonLastClickTime = SystemClock.elapsedRealtime();

				// Dismissing first cancels the timer and audio, so no timer-end event can follow
				// the start event.
				dismiss();
				fireStartEvent();
			}
		});
		mStartButton.setEnabled(true);
		mStartButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.pause_dialog_blue_button));
	}

	private void stopAudioPlaybackAnimation() {
		mSoundAnimation.stop();
	}

	@Override
	protected void onStop() {
		super.onStop();

		/**
		 * Discard all resources on hiding.
		 */
		resetTimer();
		stopAudioPlayback();
	}

	@Override
	public void dismiss() {
		super.dismiss();

		/**
		 * Discard all resources on hiding.
		 */
		resetTimer();
		stopAudioPlayback();
	}

	@Override
	public void show() {
		super.show();

		/**
		 * Start audio playback and timer.
		 */
		startAudioPlayback(BaseWizardFragment.NO_MEDIA);

		/**
		 * Disable pause button.
		 */
		mPauseIcon.setEnabled(false);
		mPauseIcon.setVisibility(View.INVISIBLE);
		mSoundIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initTimer() {
		/*
		 * Destroy old timer.
		 */
		resetTimer();

		/*
		 * Start new timer.
		 */
		mTimer = new CountDownTimer(mTimerDuration, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				/**
				 * Update button readout with the time left.
				 */
				if (mStartButton.isEnabled()) {
					mStartButton.setText(String.format(getContext().getString(R.string.fifteen_inch_dialog_next_time_text),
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
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			// Puts back the plain label so the last countdown text does not linger after
			// cancelling.
			mStartButton.setText(getContext().getString(R.string.fifteen_inch_dialog_next_text));
		}
	}

	private void startAudioPlayback(int resId) {
		stopAudioPlayback();

		// -1 is also treated as no media.
		if (resId == BaseWizardFragment.NO_MEDIA || resId == -1) {
			initTimer();
		} else {
			try {
				AssetFileDescriptor afd = getContext().getResources().openRawResourceFd(resId);
				mMediaPlayer = new MediaPlayer();
				try {
					mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
				} finally {
					// The descriptor is closed in finally right after setDataSource, whether or
					// not that call throws.
					afd.close();
				}
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						onAudioPlaybackPrepared();
					}
				});
				// When the audio ends, the player and animation are stopped and only then does the
				// countdown start.
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopAudioPlayback();
						stopAudioPlaybackAnimation();

						initTimer();
					}
				});
				mMediaPlayer.prepareAsync();
			} catch (Exception e) {
				// Any failure is logged and swallowed; on this path initTimer is not called.
				Log.e("Failed to start audio playback", e);
			}
		}
	}

	public void stopAudioPlayback() {
		try {
			stopAudioPlaybackAnimation();

			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
			// Cleared in every case, so later calls and the prepared callback see no player.
			mMediaPlayer = null;
		} catch (Exception e) {
			Log.e("Failed to stop audio playback", e);
		}
	}

	private void onAudioPlaybackPrepared() {
		// Guards against the player being stopped before asynchronous preparation finished.
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}
}
