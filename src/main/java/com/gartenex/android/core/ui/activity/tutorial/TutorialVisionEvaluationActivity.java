/*
 * Runs one vision test tutorial, picked by the "type" intent extra, on a single screen. A state
 * machine built by TutorialFactory drives the flow and calls back into this activity through
 * TutorialUIController to show images, flashing overlays, answer buttons, colored feedback, sounds
 * and dialogs. User input flows the other way as integer messages sent to that same machine, which
 * is created and started at the end of onCreate and quit in onDestroy. Delayed UI work goes
 * through one main-looper Handler, and one MediaPlayer field holds the current feedback sound. A
 * pause dialog, reachable from the pause button, onStop, the dialogs' pause links or an expired
 * inactivity countdown, freezes dialog countdowns and lets the user resume or leave with a special
 * result code.
 */
package com.gartenex.android.core.ui.activity.tutorial;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.activity.CommonFragmentActivity;
import com.gartenex.android.core.ui.component.AbstractBaseDialog;
import com.gartenex.android.core.ui.component.TrainingSessionProgressBar;
import com.gartenex.android.core.ui.component.tutorial.TutorialETestISSDialog;
import com.gartenex.android.core.ui.component.tutorial.TutorialETestResultDialog;
import com.gartenex.android.core.ui.component.tutorial.TutorialPauseDialog;
import com.gartenex.android.core.ui.component.tutorial.TutorialSingleTargetISSDialog;
import com.gartenex.android.core.ui.component.tutorial.TutorialSingleTargetResultDialog;
import com.gartenex.android.core.ui.component.tutorial.TutorialTapToContinueDialog;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.util.Log;
import com.google.inject.Inject;

public class TutorialVisionEvaluationActivity extends CommonFragmentActivity implements TutorialUIController {
	
	/**
	 * Time in ms after a right or wrong answer before the gradient flash is replaced by the plain
	 * background color.
	 */
	private static final int BACKGROUND_ANIMATION_RESET_DELAY = 500;		//half a sec

	/**
	 * Countdown in ms given to each instruction dialog; when it runs out the dialog sends the same
	 * message as its start button.
	 */
	private static final int LEVEL_START_IN_DURATION = 10000;
	
	/**
	 * Countdown in ms for the result dialogs, which finish the activity on start click or when it
	 * runs out.
	 */
	private static final int RESULT_LEVEL_START_IN_DURATION = 20000;
	
	/**
	 * Holds the TutorialType constant name; onCreate passes it to valueOf, so the string must
	 * match a constant exactly or valueOf throws.
	 */
	public static final String EXTRAS_KEY_TYPE = "type";
	
	/**
	 * Set as the activity result only when the user exits from the pause dialog, so the caller can
	 * tell that exit apart from finishing via a result dialog, which sets no result.
	 */
	public static final int RESULT_CODE_EXIT_CALLING_ACTIVITY = -100;
	
	/**
	 * 60 * 1000 = 60000 ms countdown of the tap-to-continue dialog; when it expires the pause
	 * dialog is shown in its place.
	 */
	private static final int NO_ACTIVITY_SHOW_PAUSE_DELAY = 60 * 1000; // in ms - 60secs
	
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, passed to the pause dialog.
	 */
	private static final int PAUSE_TIMER_DURATION = 30 * 60 * 1000; // in ms - 30 mins
	
	private View mContentView;
	
	/**
	 * Built at field initialization with this activity; onCreate uses it for training brightness
	 * and to keep the screen on.
	 */
	private VisualUtils mVisualUtils = new VisualUtils(this);
	
	/**
	 * Screen-dim wake lock acquired in onCreate and released in onDestroy only if still held.
	 */
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * Each dialog field holds the current instance of its kind; the show methods dismiss a showing
	 * predecessor before replacing it, and dismissDialog nulls only the ones it actually closes.
	 */
	private TutorialETestISSDialog mInstructionETestDialog;

	private TutorialSingleTargetISSDialog mInstructionSingleTargetDialog;
	
	private TutorialETestResultDialog mResultETestDialog;

	private TutorialSingleTargetResultDialog mResultSingleTargetDialog;
	
	private TutorialTapToContinueDialog mTutorialTapToContinueDialog;
	
	private TutorialPauseDialog mPauseDialog;
	
	private ImageView mTutorialContentView;
	
	/**
	 * Sits over the main content image; the flashCircle methods animate its alpha and reset clears
	 * its image.
	 */
	private ImageView mTutorialContentOverlay;
	
	/**
	 * Target of every user event as an integer message; created through TutorialFactory with this
	 * activity as both context and UI controller.
	 */
	private TutorialScreenStateMachine mTutorialStateMachine;
	
	/**
	 * Current feedback sound player, or null when none; startAudioPlayback releases any previous
	 * one before creating the next.
	 */
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Bound to the main looper so every delayed runnable posted here touches views on the UI
	 * thread.
	 */
	private Handler mUiHandler;
	
	/**
	 * Holds the four direction buttons; shown by showAnswerOptions for type E and hidden by reset.
	 */
	private View mEButtonContainer;
	
	private View mELeftButton;
	
	private View mETopButton;
	
	private View mERightButton;
	
	private View mEBottomButton;
	
	/**
	 * Holds the yes and no buttons; showAnswerOptions makes at most one of the two containers
	 * visible.
	 */
	private View mYesNoButtonContainer;
	
	private View mYesButton;
	
	private View mNoButton;
	
	private View mPauseButton;
	
	/**
	 * Injected by Guice; used only to record activation in onResume.
	 */
	@Inject
	private ITracker mTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound before the state machine is built and started at the end, so every
		// callback the machine triggers finds its view fields set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tut_vision_evaluation_activity);
		
		mUiHandler = new Handler(getMainLooper());
		mVisualUtils.setTrainingScreenBrightness(this);
		mVisualUtils.keepScreenOn(this);
		
		TrainingSessionProgressBar sessionProgressBar = (TrainingSessionProgressBar) findViewById(R.id.session_progress_bar);
		
		View progressRemainingBackground = sessionProgressBar.findViewById(R.id.progress_complete);
		// Replaces the background of the bar's progress_complete child before the bar is titled
		// and filled.
		progressRemainingBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_ts_round_blue_bar_bg));
		sessionProgressBar.setTitle(getResources().getString(R.string.tut_session_progress_bar_text));
		sessionProgressBar.setProgress(100); // 100 progress
		// Animates the bar to the 100 set above over 1000 ms.
		sessionProgressBar.animateProgress(1000);
		
		// "WakeLock" is only the lock's tag; acquisition happens further down, after the type is
		// parsed.
		mWakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "WakeLock");
		
		mContentView = findViewById(R.id.content);
		// The same color is restored by resetContentBackground after each answer flash.
		mContentView.setBackgroundColor(getResources().getColor(R.color.test_vision_bg_color));
		mEButtonContainer = findViewById(R.id.ebutton_container);
		mYesNoButtonContainer = findViewById(R.id.yes_no_button_container);
		mTutorialContentView =  (ImageView) findViewById(R.id.tutorial);
		mTutorialContentOverlay =  (ImageView) findViewById(R.id.tutorial_overlay);
		mELeftButton = findViewById(R.id.eleft);
		mETopButton = findViewById(R.id.etop);
		mERightButton = findViewById(R.id.eright);
		mEBottomButton = findViewById(R.id.ebottom);
		mYesButton = findViewById(R.id.yes_button);
		mNoButton= findViewById(R.id.no_button);
		mPauseButton = findViewById(R.id.pause_button);
		
		// The pause button goes through showPauseDialog, which also stops dialog countdowns and
		// sends message 5.
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPauseDialog();
			}
	
		});
		
		Intent startIntent = getIntent();
		// getExtras returns null when the intent carries no extras, in which case the next line
		// throws; the activity must be started with the type extra.
		Bundle extras = startIntent.getExtras();

		// figure which tutorial to run
		String typeStr = extras.getString(EXTRAS_KEY_TYPE);
		
		TutorialType type = TutorialType.valueOf(typeStr);
		
		if(mWakeLock != null) {
			mWakeLock.acquire();
		}
		
		// The activity is passed twice: once as context and once as the controller the machine
		// calls back into.
		mTutorialStateMachine = new TutorialFactory().create(this, type, this);

		mTutorialStateMachine.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		stopAudioPlayback();
		if(mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mTutorialStateMachine.quit();
	}
	
	@Override
	protected void onResume() {
		// Records an activation event on every resume, including return from the pause dialog
		// after onStop.
		mTracker.trackEvent(ITracker.Event.ACTIVATED);
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Leaving the screen opens the pause dialog, so on return the user sees it and must resume
		// explicitly before the tutorial messages continue.
		showPauseDialog();
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// back navigation is disabled during the tutorial
	}
	
	/**
	 * Stops any current sound, then opens the raw resource, hands its descriptor range to a new
	 * MediaPlayer and prepares it asynchronously; playback starts in onAudioPlaybackPrepared. An
	 * id of -1 plays nothing but still stops the old sound, and any exception is only logged.
	 */
	private void startAudioPlayback(int audioResource) {
		stopAudioPlayback();
		try {
			if (audioResource != -1) {
				AssetFileDescriptor descriptor = getResources().openRawResourceFd(audioResource);
				mMediaPlayer = new MediaPlayer();
				try {
					// The offset and declared length are needed because a raw resource descriptor
					// points into the packaged APK file, not at a standalone file.
					mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength());
				} finally {
					// Closed in finally once setDataSource has taken the descriptor, so it is
					// released even when setDataSource throws.
					descriptor.close();
				}
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer paramMediaPlayer) {
						onAudioPlaybackPrepared();
					}
				});
				mMediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
			Log.e("Failed to start audio playback", e);
		}
		
	}
	
	/**
	 * Stops only a playing player, always releases a non-null one, then clears the field; failures
	 * are logged and not rethrown.
	 */
	protected void stopAudioPlayback() {
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
			}
			mMediaPlayer = null;
		} catch (Exception e) {
			Log.e("Failed to stop audio playback", e);
		}
	}

	/**
	 * Runs from the prepared listener and starts whatever player the field holds at that moment.
	 */
	protected void onAudioPlaybackPrepared() {
		mMediaPlayer.start();
	}

	/**
	 * Every answer handler sends message 8 first and then message 6 carrying its Answer, in that
	 * order; the six handlers differ only in the Answer, and the view argument is not read.
	 */
	public void onLeftButtonClick(View view) {
		mTutorialStateMachine.sendMessage(8);
		mTutorialStateMachine.sendMessage(6, TutorialScreenState.Answer.LEFT);
	}

	public void onRightButtonClick(View view) {
		mTutorialStateMachine.sendMessage(8);
		mTutorialStateMachine.sendMessage(6, TutorialScreenState.Answer.RIGHT);
	}

	public void onTopButtonClick(View view) {
		mTutorialStateMachine.sendMessage(8);
		mTutorialStateMachine.sendMessage(6, TutorialScreenState.Answer.TOP);
	}

	public void onBottomButtonClick(View view) {
		mTutorialStateMachine.sendMessage(8);
		mTutorialStateMachine.sendMessage(6, TutorialScreenState.Answer.BOTTOM);
	}
	
	public void onYesButtonClick(View view) {
		mTutorialStateMachine.sendMessage(8);
		mTutorialStateMachine.sendMessage(6, TutorialScreenState.Answer.YES);
	}
	
	public void onNoButtonClick(View view) {
		mTutorialStateMachine.sendMessage(8);
		mTutorialStateMachine.sendMessage(6, TutorialScreenState.Answer.NO);
	}
	
	/**
	 * Replaces the gradient set by onRightAnswer or onWrongAnswer with the plain color from
	 * onCreate.
	 */
	private void resetContentBackground() {
		mContentView.setBackgroundColor(getResources().getColor(R.color.test_vision_bg_color));
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A 32-bit RGBA window format gives the gradient flashes 8 bits per channel.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}
	
	@Override
	public void showInstructionDialog(TutorialType type) {
		if (isFinishing()) {
			return;
		}
		// For E Test.
		if (type == TutorialType.ETEST) {
			if (mInstructionETestDialog != null && mInstructionETestDialog.isShowing()) {
				mInstructionETestDialog.dismiss();
			}
			mInstructionETestDialog = new TutorialETestISSDialog(this, LEVEL_START_IN_DURATION);
			mInstructionETestDialog.setOnNextClickListener(new AbstractBaseDialog.OnNextClickListener() {
				
				@Override
				public void onEvent() {
					mTutorialStateMachine.sendMessage(2);
				}
			});
			mInstructionETestDialog.setOnBackClickListener(new AbstractBaseDialog.OnBackClickListener() {
				
				@Override
				public void onEvent() {
					mTutorialStateMachine.sendMessage(3);
				}
			});
			mInstructionETestDialog.setOnStartClickListener(new AbstractBaseDialog.OnStartClickListener() {
				
				@Override
				public void onEvent() {
					mTutorialStateMachine.sendMessage(1);
				}
			});
			mInstructionETestDialog.setOnTimerEndListener(new AbstractBaseDialog.OnTimerEndListener() {
				
				@Override
				public void onTimerEnd() {
					mTutorialStateMachine.sendMessage(1);
				}
			});
			mInstructionETestDialog.setOnPauseClickListener(new AbstractBaseDialog.OnPauseClickListener() {
				
				@Override
				public void onEvent() {
					showPauseDialog();
				}
			});
			mInstructionETestDialog.show();
		// For Single Target Test
		} else if (type == TutorialType.SINGLE_TARGET) {
			if (mInstructionSingleTargetDialog != null && mInstructionSingleTargetDialog.isShowing()) {
				mInstructionSingleTargetDialog.dismiss();
			}
			mInstructionSingleTargetDialog = new TutorialSingleTargetISSDialog(this, LEVEL_START_IN_DURATION);
			mInstructionSingleTargetDialog.setOnNextClickListener(new AbstractBaseDialog.OnNextClickListener() {
				
				@Override
				public void onEvent() {
					mTutorialStateMachine.sendMessage(2);
				}
			});
			mInstructionSingleTargetDialog.setOnBackClickListener(new AbstractBaseDialog.OnBackClickListener() {
				
				@Override
				public void onEvent() {
					mTutorialStateMachine.sendMessage(3);
				}
			});
			mInstructionSingleTargetDialog.setOnStartClickListener(new AbstractBaseDialog.OnStartClickListener() {
				
				@Override
				public void onEvent() {
					mTutorialStateMachine.sendMessage(1);
				}
			});
			mInstructionSingleTargetDialog.setOnTimerEndListener(new AbstractBaseDialog.OnTimerEndListener() {
				
				@Override
				public void onTimerEnd() {
					mTutorialStateMachine.sendMessage(1);
				}
			});
			mInstructionSingleTargetDialog.setOnPauseClickListener(new AbstractBaseDialog.OnPauseClickListener() {
				
				@Override
				public void onEvent() {
					showPauseDialog();
				}
			});
			mInstructionSingleTargetDialog.show();
		}
	}

	@Override
	public void onAudioPlaybackStarted() {
		if (isFinishing()) {
			return;
		}
		if (mResultETestDialog != null) {
			mResultETestDialog.showAudioPlaybackAnimation();
		} else if (mResultSingleTargetDialog != null) {
			mResultSingleTargetDialog.showAudioPlaybackAnimation();
		}
	}

	@Override
	public void onAudioPlaybackStopped() {
		if (mInstructionETestDialog != null) {
			mInstructionETestDialog.hideAudioPlaybackAnimation();
		} else if (mInstructionSingleTargetDialog != null) {
			mInstructionSingleTargetDialog.hideAudioPlaybackAnimation();
		} 
		if (mResultETestDialog != null) {
			mResultETestDialog.hideAudioPlaybackAnimation();
		} else if (mResultSingleTargetDialog != null) {
			mResultSingleTargetDialog.hideAudioPlaybackAnimation();
		}
	}
	
	@Override
	public void dismissDialog() {
		if (mInstructionETestDialog != null && mInstructionETestDialog.isShowing()) {
			mInstructionETestDialog.dismiss();
			mInstructionETestDialog = null;
		}
		if (mResultETestDialog != null && mResultETestDialog.isShowing()) {
			mResultETestDialog.dismiss();
			mResultETestDialog = null;
		}
		if (mTutorialTapToContinueDialog != null && mTutorialTapToContinueDialog.isShowing()) {
			mTutorialTapToContinueDialog.dismiss();
			mTutorialTapToContinueDialog = null;
		}
		if (mPauseDialog != null && mPauseDialog.isShowing()) {
			mPauseDialog.dismiss();
			mPauseDialog = null;
		}
		if (mInstructionSingleTargetDialog != null && mInstructionSingleTargetDialog.isShowing()) {
			mInstructionSingleTargetDialog.dismiss();
			mInstructionSingleTargetDialog = null;
		}
		if (mResultSingleTargetDialog != null && mResultSingleTargetDialog.isShowing()) {
			mResultSingleTargetDialog.dismiss();
			mResultSingleTargetDialog = null;
		}
	}

	@Override
	public void showContent(final int imageId, long timeoutMs) {
		if (isFinishing()) {
			return;
		}
		mTutorialContentView.setImageResource(imageId);
		if (timeoutMs != -1) {
			mUiHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mTutorialContentView.setImageBitmap(null);
					mTutorialStateMachine.sendMessage(9);
				}
			}, timeoutMs);
		} else {
			mTutorialStateMachine.sendMessage(9);
		}
	}

	@Override
	public void showIdleContent() {
		// Sets a fixed ring image with no isFinishing check.
		mTutorialContentView.setImageResource(R.drawable.ic_tut_e_test_white_ring);
	}

	@Override
	public void flashCircle(int imageId, int repeatCount, long duration, boolean fillAfter) {
		if (isFinishing()) {
			return;
		}
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(repeatCount + 1);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setFillAfter(fillAfter);
		mTutorialContentOverlay.setImageResource(imageId);
		mTutorialContentOverlay.startAnimation(animation);
	}
	
	@Override
	public void flashCircle(int imageId, long duration) {
		if (isFinishing()) {
			return;
		}
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		mTutorialContentOverlay.setImageResource(imageId);
		mTutorialContentOverlay.startAnimation(animation);
	}
	
	@Override
	public void showAnswerOptions(final TutorialScreenState.AnswerOptionsType optionsType, long delay) {
		if (isFinishing()) {
			return;
		}
		Runnable showRunnable = new Runnable() {
			
			@Override
			public void run() {
				if (optionsType == TutorialScreenState.AnswerOptionsType.E) {
					mYesNoButtonContainer.setVisibility(View.GONE);
					mEButtonContainer.setVisibility(View.VISIBLE);
				} else if (optionsType == TutorialScreenState.AnswerOptionsType.YES_NO) {
					mEButtonContainer.setVisibility(View.GONE);
					mYesNoButtonContainer.setVisibility(View.VISIBLE);
				} else {
					mEButtonContainer.setVisibility(View.GONE);
					mYesNoButtonContainer.setVisibility(View.GONE);
				}
			}
		};
		if (delay != -1) {
			mUiHandler.postDelayed(showRunnable, delay);
		} else {
			showRunnable.run();
		}
	}

	@Override
	public void onRightAnswer() {
		if (isFinishing()) {
			return;
		}
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{getResources().getColor(R.color.test_vision_positive_color), getResources().getColor(R.color.test_vision_bg_color), getResources().getColor(R.color.test_vision_bg_color)});
		mContentView.setBackgroundDrawable(gradient);
		startAudioPlayback(R.raw.correct);
		mUiHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				resetContentBackground();
			}
		}, BACKGROUND_ANIMATION_RESET_DELAY);
	}

	@Override
	public void onWrongAnswer() {
		if (isFinishing()) {
			return;
		}
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{getResources().getColor(R.color.test_vision_negative_color), getResources().getColor(R.color.test_vision_bg_color), getResources().getColor(R.color.test_vision_bg_color)});
		mContentView.setBackgroundDrawable(gradient);
		startAudioPlayback(R.raw.wrong);
		mUiHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				resetContentBackground();
			}
		}, BACKGROUND_ANIMATION_RESET_DELAY);
	}

	@Override
	public void showCorrectAnswer(TutorialScreenState.Answer answer) { 
		if (isFinishing()) {
			return;
		}
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setFillAfter(false);
		switch (answer) {
			case LEFT:
				mELeftButton.startAnimation(animation);
				break;
				
			case TOP:
				mETopButton.startAnimation(animation);
				break;
				
			case RIGHT:
				mERightButton.startAnimation(animation);
				break;
				
			case BOTTOM:
				mEBottomButton.startAnimation(animation);
				break;
				
			case YES:
				mYesButton.startAnimation(animation);
				break;
				
			case NO:
				mNoButton.startAnimation(animation);
				break;
	
			default:
				break;
		}
	}

	@Override
	public void reset(long delay) {
		if (isFinishing()) {
			return;
		}
		Animation lastAnimation = mELeftButton.getAnimation();
		if (lastAnimation != null) {
			lastAnimation.cancel();
			mELeftButton.setAnimation(null);
		}
		lastAnimation = mETopButton.getAnimation();
		if (lastAnimation != null) {
			lastAnimation.cancel();
			mETopButton.setAnimation(null);
		}
		lastAnimation = mERightButton.getAnimation();
		if (lastAnimation != null) {
			lastAnimation.cancel();
			mERightButton.setAnimation(null);
		}
		lastAnimation = mEBottomButton.getAnimation();
		if (lastAnimation != null) {
			lastAnimation.cancel();
			mEBottomButton.setAnimation(null);
		}
		mEButtonContainer.setVisibility(View.GONE);
		
		lastAnimation = mYesButton.getAnimation();
		if (lastAnimation != null) {
			lastAnimation.cancel();
			mYesButton.setAnimation(null);
		}
		lastAnimation = mNoButton.getAnimation();
		if (lastAnimation != null) {
			lastAnimation.cancel();
			mNoButton.setAnimation(null);
		}
		mYesNoButtonContainer.setVisibility(View.GONE);
		
		if (delay != -1) {
			mUiHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mTutorialContentView.setImageBitmap(null);
					mTutorialContentOverlay.setImageBitmap(null);
				}
			}, delay);
		} else {
			mTutorialContentView.setImageBitmap(null);
			mTutorialContentOverlay.setImageBitmap(null);
		}
		
	}
	
	@Override
	public void showInactivityDialog() {
		if (isFinishing()) {
			return;
		}
		if (mTutorialTapToContinueDialog != null && mTutorialTapToContinueDialog.isShowing()) {
			mTutorialTapToContinueDialog.dismiss();
		}
		mTutorialTapToContinueDialog = new TutorialTapToContinueDialog(this, NO_ACTIVITY_SHOW_PAUSE_DELAY);
		// The timer is initialized before the listeners are attached and before show.
		mTutorialTapToContinueDialog.initTimer();
		mTutorialTapToContinueDialog.setOnTimerEndListener(new AbstractBaseDialog.OnTimerEndListener() {
			
			@Override
			public void onTimerEnd() {
				if (mTutorialTapToContinueDialog != null) {
					mTutorialTapToContinueDialog.dismiss();
				}
				showPauseDialog();
			}
		});
		mTutorialTapToContinueDialog.setOnStartClickListener(new AbstractBaseDialog.OnStartClickListener() {
			
			@Override
			public void onEvent() {
				mTutorialStateMachine.sendMessage(4);
			}
		});
		System.out.println("TutorialVisionEvaluationActivity.showInactivityDialog");
		mTutorialTapToContinueDialog.show();
	}

	@Override
	public void showResultDialog(TutorialType type) {
		if (isFinishing()) {
			return;
		}
		if (type == TutorialType.ETEST) {
			if (mResultETestDialog != null && mResultETestDialog.isShowing()) {
				mResultETestDialog.dismiss();
			}
			mResultETestDialog = new TutorialETestResultDialog(this, RESULT_LEVEL_START_IN_DURATION);
			mResultETestDialog.setOnStartClickListener(new AbstractBaseDialog.OnStartClickListener() {
				
				@Override
				public void onEvent() {
					finish();
				}
			});
			mResultETestDialog.setOnTimerEndListener(new AbstractBaseDialog.OnTimerEndListener() {
				
				@Override
				public void onTimerEnd() {
					finish();
				}
			});
			mResultETestDialog.setOnPauseClickListener(new AbstractBaseDialog.OnPauseClickListener() {
				
				@Override
				public void onEvent() {
					showPauseDialog();
				}
			});
			mResultETestDialog.show();
		} else {
			if (mResultSingleTargetDialog != null && mResultSingleTargetDialog.isShowing()) {
				mResultSingleTargetDialog.dismiss();
			}
			mResultSingleTargetDialog = new TutorialSingleTargetResultDialog(this, RESULT_LEVEL_START_IN_DURATION);
			mResultSingleTargetDialog.setOnStartClickListener(new AbstractBaseDialog.OnStartClickListener() {
				
				@Override
				public void onEvent() {
					finish();
				}
			});
			mResultSingleTargetDialog.setOnTimerEndListener(new AbstractBaseDialog.OnTimerEndListener() {
				
				@Override
				public void onTimerEnd() {
					finish();
				}
			});
			mResultSingleTargetDialog.setOnPauseClickListener(new AbstractBaseDialog.OnPauseClickListener() {
				
				@Override
				public void onEvent() {
					showPauseDialog();
				}
			});
			mResultSingleTargetDialog.show();
		}
	}
	
	/**
	 * Countdowns are reset first so no dialog timer fires a start or next action while paused,
	 * then message 5 is sent, then the dialog is created once and reused while the field is set.
	 */
	private void showPauseDialog() {
		// remove any ongoing timers
		resetDialogAutoNextTimer();
		mTutorialStateMachine.sendMessage(5);
		
		if (mPauseDialog == null) {
			mPauseDialog = new TutorialPauseDialog(this, PAUSE_TIMER_DURATION);
			mPauseDialog.setOnExitButtonClickListener(new TutorialPauseDialog.OnExitButtonClickListener() {
				
				@Override
				public void onEvent() {
					// Set result so the calling activity knows required behavior
					setResult(RESULT_CODE_EXIT_CALLING_ACTIVITY);
					// finish tutorial activity
					finish();
				}
			});
			mPauseDialog.setOnResumeButtonClickListener(new TutorialPauseDialog.OnResumeButtonClickListener() {
				
				@Override
				public void onEvent() {
					// Dismissed rather than nulled, so the next pause reuses this same instance
					// and its listeners.
					mPauseDialog.dismiss();
					mTutorialStateMachine.sendMessage(4);
				}
			});
		}
		// Repeated calls, such as the pause button followed by onStop, each send message 5 again
		// but show only one dialog, and never while finishing.
		if (!mPauseDialog.isShowing() && !isFinishing()) {
			mPauseDialog.show();
		}
	}

	/**
	 * Reset dialogs countdowns to avoid auto-click by timer on pause
	 */
	private void resetDialogAutoNextTimer() {
		// Covers the two instruction and two result dialogs, each only while it is showing.
		if (mInstructionETestDialog != null && mInstructionETestDialog.isShowing()) {
			mInstructionETestDialog.resetTimer();
		}
		if (mInstructionSingleTargetDialog != null && mInstructionSingleTargetDialog.isShowing()) {
			mInstructionSingleTargetDialog.resetTimer();
		}
		if (mResultETestDialog != null && mResultETestDialog.isShowing()) {
			mResultETestDialog.resetTimer();
		}
		if (mResultSingleTargetDialog != null && mResultSingleTargetDialog.isShowing()) {
			mResultSingleTargetDialog.resetTimer();
		}
	}

}
