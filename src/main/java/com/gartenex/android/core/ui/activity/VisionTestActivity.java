/*
 * Runs the vision test and training screen around a VisionTestViewController. The controller
 * drives the session and calls back through the View methods below, and this activity shows the
 * matching dialogs, animates each trial, plays feedback sounds and turns button touches into
 * answers. A session starts in onCreate. Each block then opens with a rule or intro dialog, an
 * optional forced tutorial activity and a one-time fifteen-inch dialog before trials run. Level
 * progress lives in static fields that are rebuilt at each session start. A 30-second inactivity
 * timer and onStop both bring up the pause dialog, and delivery results from SessionDataManager
 * arrive through onEvent to finish the summary flow.
 */
package com.gartenex.android.core.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gartenex.android.R;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.SystemInitializer;
import com.gartenex.android.core.common.eventdispatcher.IEvent;
import com.gartenex.android.core.common.eventdispatcher.IEventListener;
import com.gartenex.android.core.engine.answer.AbstractPsyEngineAnswer;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerFirstSecond;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerFirstSecond.PsyEngineAnswerFirstSecondEnum;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerRightLeft;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerRightLeft.PsyEngineAnswerRightLeftEnum;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerTopBottomRightLeft;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerTopBottomRightLeft.PsyEngineAnswerUpDownRightLeftEnum;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerYesNo;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerYesNo.PsyEngineAnswerYesNoEnum;
import com.gartenex.android.core.engine.block.IPsyEngineBlock;
import com.gartenex.android.core.engine.business.PsyEngineFrame;
import com.gartenex.android.core.engine.business.PsyEngineFrame.PsyFrameTypeEnum;
import com.gartenex.android.core.engine.business.PsyEngineSessionBundle;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.engine.trial.IPsyEngineTrial;
import com.gartenex.android.core.managers.backend.model.VisionState.VisionState;
import com.gartenex.android.core.managers.backend.network.requests.AbstractResponseListener;
import com.gartenex.android.core.managers.device.DeviceManager;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyAchievements;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyAchievements.AchievementType;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySegment;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySession;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySessionsHistory;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTutorial;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus.PsyProgramStatusEnum;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyRule;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest.PsyVTTypeEnum;
import com.gartenex.android.core.managers.sessiondata.SessionDataDeliveryEvent;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker.Event;
import com.gartenex.android.core.service.model.SessionLevel;
import com.gartenex.android.core.ui.activity.tutorial.TutorialType;
import com.gartenex.android.core.ui.activity.tutorial.TutorialVisionEvaluationActivity;
import com.gartenex.android.core.ui.component.AbstractBaseDialog;
import com.gartenex.android.core.ui.component.AbstractBaseDialog.OnBackClickListener;
import com.gartenex.android.core.ui.component.AbstractBaseDialog.OnNextClickListener;
import com.gartenex.android.core.ui.component.AbstractBaseDialog.OnPauseClickListener;
import com.gartenex.android.core.ui.component.AbstractBaseDialog.OnStartClickListener;
import com.gartenex.android.core.ui.component.AbstractBaseDialog.OnTimerEndListener;
import com.gartenex.android.core.ui.component.AnimationSurfaceView;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.component.InitialETestCompleteDialog;
import com.gartenex.android.core.ui.component.IntroCSDialog;
import com.gartenex.android.core.ui.component.IntroDialog;
import com.gartenex.android.core.ui.component.IntroDialog.OnStartButtonClickListener;
import com.gartenex.android.core.ui.component.IntroRTDialog;
import com.gartenex.android.core.ui.component.LevelCompletionDialog;
import com.gartenex.android.core.ui.component.LevelCompletionDialog.OnNextLevelButtonClickListener;
import com.gartenex.android.core.ui.component.OngoingTestResultsDialog;
import com.gartenex.android.core.ui.component.OngoingTestStartDialog;
import com.gartenex.android.core.ui.component.PauseDialog;
import com.gartenex.android.core.ui.component.PauseDialog.OnExitButtonClickListener;
import com.gartenex.android.core.ui.component.PauseDialog.OnResumeButtonClickListener;
import com.gartenex.android.core.ui.component.PsyUpperLayer;
import com.gartenex.android.core.ui.component.TrainingSessionProgressBar;
import com.gartenex.android.core.ui.component.VisionTestRuleTriggeredDialog;
import com.gartenex.android.core.ui.component.VisionTestSystemAlertDialog;
import com.gartenex.android.core.ui.control.VisionTestViewController;
import com.gartenex.android.core.ui.dialog.FifteenInchDialog;
import com.gartenex.android.core.ui.dialog.SessionSummaryDialog;
import com.gartenex.android.core.ui.dialog.congrats.BaseCongratsDialog;
import com.gartenex.android.core.ui.dialog.congrats.ColorChangeDialog;
import com.gartenex.android.core.ui.dialog.congrats.LevelCompleteDialog;
import com.gartenex.android.core.ui.dialog.congrats.ScoreDialog;
import com.gartenex.android.core.ui.dialog.congrats.SessionCompleteDialog;
import com.gartenex.android.core.ui.enums.CommonCommandsEnum;
import com.gartenex.android.core.ui.fragment.InitialETestProcessingDialogFragment;
import com.gartenex.android.core.ui.fragment.InitialETestProcessingDialogFragment.ProcessingEndedListener;
import com.gartenex.android.core.ui.model.PsyPlayerFrameWrapper;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.android.core.util.ApplicationUtils.OriginEnum;
import com.gartenex.android.core.util.BusinessUtils;
import com.gartenex.android.core.util.Log;
import com.google.inject.Inject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VisionTestActivity extends CommonFragmentActivity implements VisionTestViewController.View, IEventListener {

  /**
   * Clamp range, in milliseconds, for how long the green or red answer gradient stays up.
   * onTrialFrames derives the value from the pre-trial delay, so a delay of 80 becomes 150 and a
   * delay of 2000 becomes 750.
   */
  public static final int BACKGROUND_ANIMATION_MIN_VALUE = 150;
  public static final int BACKGROUND_ANIMATION_MAX_VALUE = 750;

  /**
   * Bundle key under which only the session id is saved as an int. onRestoreInstanceState rebuilds
   * a PsyEngineSessionBundle from that id.
   */
  public static final String PSY_ENGINE_SESSION_BUNDLE_KEY = "PSY_ENGINE_SESSION_BUNDLE_KEY";
  /**
   * Intent extra key that carries a CommonCommandsEnum to the main activity, telling it whether to
   * refresh its state, skip the refresh or close the app.
   */
  public static final String VISION_TEST_DATA_KEY = "VISION_TEST_DATA_KEY";
  /**
   * Milliseconds taken off the computed delay when the trial animation start is posted, so the
   * posted runnable is scheduled that much earlier than the computed start.
   */
  public static final int TIME_BEFORE_TRIAL_CONTEXT_SWITCH_ESTIMATION = 10;

  /**
   * The two request codes let onActivityResult tell a return from the interactive tutorial
   * activity apart from a return from the video player.
   */
  private static final int REQUEST_CODE_INTERACTIVE_TUTORIAL = 1;
  private static final int REQUEST_CODE_VIDEO_TUTORIAL_ACTIVITY = 2;

  /**
   * Passed to PauseDialog as its countdown length of 30 minutes.
   */
  private static final int PAUSE_TIMER_DURATION = 30 * 60 * 1000; // 30 minutes
  /**
   * showTutorial compares the two names below with the tutorial name, ignoring case, to pick the
   * interactive tutorial type. Any other forced tutorial name is played as a video.
   */
  private static final String INTERACTIVE_E_TEST_TUTORIAL_NAME = "Etest";
  private static final String INTERACTIVE_SINGLE_TARGET_TUTORIAL_NAME = "TAyn";
  /**
   * Time without input, after resetInactivityTimer, before the pause dialog is shown
   * automatically.
   */
  private static final long INACTIVITY_TIMEOUT = 30 * 1000;
  /**
   * Window within which repeated pause-button clicks are ignored.
   */
  private static final long DOUBLE_CLICK_PREVENT_DELAY = 1000;
  /**
   * Countdown lengths handed to the fifteen-inch, level intro and initial e-test complete dialogs.
   * When a countdown ends, the dialog moves on without a tap.
   */
  private static final int FIFTEEN_INCH_DURATION = 5000;
  private static final int LEVEL_INTRO_DURATION = 10000;
  private static final int INITIAL_E_TEST_COMPLETE_DURATION = 10000;
  /**
   * Static list with one entry for each of levels 1 to 8, indexed by block position. It is shared
   * with the pause, intro and summary dialogs, and resetSessionLevels refills it in place at each
   * session start.
   */
  private static final List<SessionLevel> mSessionLevels = new ArrayList<SessionLevel>();
  @Inject
  private DeviceManager mDeviceManager;
  @Inject
  private SessionDataManager mSessionDataManager;
  @Inject
  private BusinessUtils mBusinessUtils;
  /**
   * Pacing defaults in milliseconds for the gap before a trial's animation and before the first
   * trial's animation. setUpPace replaces both from session data.
   */
  private long mTimeBeforeTrial = 500;
  private long mTimeBefore1stTrial = 500;

  /**
   * Current length of the answer gradient, recomputed for every trial in onTrialFrames and read by
   * onRightAnswer and onWrongAnswer.
   */
  private long mBackgroundAnimationDuration = BACKGROUND_ANIMATION_MAX_VALUE;
  private String mCurrentTutorialName;
  private View mContentView;
  private View mEButtonsContainer;
  private View mYNButtonsContainer;
  private View mFSButtonsContainer;
  private View mLRButtonsContainer;
  private PsyUpperLayer mPsyUpperLayer;
  private IPsyEngineBlock mCurrentSessionBlock;
  /**
   * Plays at most two streams at once on the music stream. All clips are loaded in onCreate, and
   * the pool is released in onDestroy.
   */
  private SoundPool mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
  private int mWrongSoundResId;
  private int mCorrectSoundOneResId;
  private int mCorrectSoundResId;
  private Button mLeftEButton;
  private Button mRightEButton;
  private Button mTopEButton;
  private Button mBottomEButton;
  private Button mLeftYesButton;
  private Button mRightNoButton;
  private Button mLeftFirstButton;
  private Button mRightSecondButton;
  private Button mLeftLRButton;
  private Button mRightLRButton;
  private Handler mHandler;
  /**
   * Built in a field initializer with this activity as its View, so the controller already exists
   * when onCreate and the restore callbacks use it.
   */
  private final VisionTestViewController mViewController = new VisionTestViewController(this);
  private IntroDialog mIntroDialog;
  private IntroRTDialog mIntroRTDialog;
  private IntroCSDialog mIntroCSDialog;
  private FifteenInchDialog mFifteenInchDialog;
  private LevelCompletionDialog mLevelCompletionDialog;
  private OngoingTestStartDialog mOngoingTestStartDialog;
  private OngoingTestResultsDialog mOngoingTestResultsDialogDialog;
  private VisionTestSystemAlertDialog mOngoingTestResultsDialogFailed;
  private InitialETestCompleteDialog mInitialETestCompleteDialog;
  private InitialETestProcessingDialogFragment mInitialETestForecastProcessingDialog;
  private SessionSummaryDialog mSessionSummaryDialog;
  private VisionTestSystemAlertDialog mVisionTestSessionTerminatedDialog;
  private VisionTestRuleTriggeredDialog mRuleTriggeredDialog;
  private PauseDialog mPauseDialog;
  /**
   * Full display size in pixels, handed to the controller through getViewRect.
   */
  private Rect mDisplayViewRect;
  private AnimationSurfaceView mPsyArea;
  /**
   * Flipped after each right answer so the two correct-answer clips alternate.
   */
  private boolean mSwapCorrectSound;
  /**
   * java.util.Timer whose task posts back to the UI thread. It is replaced on each reset, because
   * a cancelled Timer cannot schedule again.
   */
  private Timer mInactivityTimer;
  /**
   * Kept so the initial e-test results can be sent again from the error alert's retry button.
   */
  private SessionRecord mLastSessionRecord;
  private VisualUtils mVisualUtils;
  /**
   * When false, onStop does not show the pause dialog. It is cleared while a forced tutorial, the
   * initial e-test complete dialog or the congratulations dialog is up.
   */
  private boolean mEnablePauseDialog = true;
  /**
   * Once set, startActualTraining skips the fifteen-inch dialog for the rest of this activity
   * instance.
   */
  private boolean is15InchShown;
  /**
   * elapsedRealtime of the last pause click that was accepted, read by the debounce check.
   */
  private long mButtonLastClickTime = 0;
  private CustomTextView mSessionPointsBar;
  private TrainingSessionProgressBar mSessionProgressBar;
  /**
   * Number of steps remaining when the current block was first drawn. A value of zero or below
   * tells updateLevelsBar to capture a new total.
   */
  private int mTotalProgressSteps;
  private int mRoundCompleteSound;
  private int mCelebrationAppearSound;
  private int mScoreSound;
  private int mStarSound;
  /**
   * Static zero-based index of the running block. -1 means no block has started yet, and
   * onBlockStarted moves it to 0 for the first block.
   */
  private static int mCurrLevelIndex = -1;
  /**
   * Block count of the current session, read from block semantics in updateLevelsBar and passed to
   * the level completion dialog.
   */
  private static int mTotalLevels = -1;

  /**
   * Discards all earlier progress, scores and stars by clearing the shared list and adding eight
   * new SessionLevel entries numbered 1 to 8. The list object itself stays the same.
   */
  private static void resetSessionLevels() {
    mSessionLevels.clear();
    SessionLevel sessionLevel;

    sessionLevel = new SessionLevel();
    sessionLevel.setLevelNumber(1);
    mSessionLevels.add(sessionLevel);

    sessionLevel = new SessionLevel();
    sessionLevel.setLevelNumber(2);
    mSessionLevels.add(sessionLevel);

    sessionLevel = new SessionLevel();
    sessionLevel.setLevelNumber(3);
    mSessionLevels.add(sessionLevel);

    sessionLevel = new SessionLevel();
    sessionLevel.setLevelNumber(4);
    mSessionLevels.add(sessionLevel);

    sessionLevel = new SessionLevel();
    sessionLevel.setLevelNumber(5);
    mSessionLevels.add(sessionLevel);

    sessionLevel = new SessionLevel();
    sessionLevel.setLevelNumber(6);
    mSessionLevels.add(sessionLevel);

    sessionLevel = new SessionLevel();
    sessionLevel.setLevelNumber(7);
    mSessionLevels.add(sessionLevel);

    sessionLevel = new SessionLevel();
    sessionLevel.setLevelNumber(8);
    mSessionLevels.add(sessionLevel);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.vision_test_activity);

    // If app start-up has not completed, this screen closes and the launch activity is opened
    // instead. It returns before any views, sounds or listeners are set up.
    if (!SystemInitializer.getInstance().isInitialized()) {
      finish();
      startActivity(ApplicationUtils.getLaunchActivityIntent(this));
      return;
    }

    // Handler on the main looper that onTrialFrames uses to post the delayed start of each trial
    // animation.
    mHandler = new Handler(getMainLooper());

    mVisualUtils = new VisualUtils(this);

    mVisualUtils.setTrainingScreenBrightness(this);

    mContentView = findViewById(R.id.content_container);
    mPsyUpperLayer = (PsyUpperLayer) findViewById(R.id.gradient_container);
    // The upper layer starts as a plain background colour. Answer feedback swaps in a gradient and
    // later restores this same colour.
    mPsyUpperLayer.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.test_vision_bg_color)));

    mEButtonsContainer = findViewById(R.id.ebutton_container);
    mYNButtonsContainer = findViewById(R.id.yes_no_button_container);
    mFSButtonsContainer = findViewById(R.id.first_second_button_container);
    mLRButtonsContainer = findViewById(R.id.left_right_button_container);
    mPsyArea = (AnimationSurfaceView) findViewById(R.id.psy_area);
    mPsyUpperLayer.setPsyView(findViewById(R.id.ring_area));

    mSessionProgressBar = (TrainingSessionProgressBar) findViewById(R.id.session_progress_bar);
    mSessionPointsBar = (CustomTextView) findViewById(R.id.session_points_bar);

    // Both bars stay hidden until updateProgressBars first shows them.
    mSessionProgressBar.setVisibility(View.GONE);
    mSessionPointsBar.setVisibility(View.GONE);

    // SoundPool.load returns a sound id, not a resource id, and these ids are what playSound and
    // the dialogs receive. Loading is asynchronous, so a clip played before it has loaded may not
    // sound.
    mWrongSoundResId = mSoundPool.load(this, R.raw.wrong, 1);
    mCorrectSoundResId = mSoundPool.load(this, R.raw.correct, 1);
    mCorrectSoundOneResId = mSoundPool.load(this, R.raw.correct1, 1);
    // The clips for completion, score and star effects get higher load priority values than the
    // answer clips.
    mRoundCompleteSound = mSoundPool.load(getContext(), R.raw.round_complete_screen_appears, 2);
    mScoreSound = mSoundPool.load(getContext(), R.raw.running_numbers_long, 3);
    mStarSound = mSoundPool.load(getContext(), R.raw.star_appears, 3);
    mCelebrationAppearSound = mSoundPool.load(getContext(), R.raw.celebration_screen, 2);

    initAnswerButtons();
    // Registration happens before the session starts, so a delivery result sent during the session
    // reaches onEvent.
    registerForDeliveryEvents();

    // Needs the injected SessionDataManager and must run before the first trial, since
    // onTrialFrames reads the pacing fields.
    setUpPace();

    // display view size
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getMetrics(displayMetrics);
    // Built from the display metrics, so the rect covers the whole display in pixels.
    mDisplayViewRect = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);

    // Starts a session only on a fresh create. On recreation the saved session is restored in
    // onRestoreInstanceState instead.
    if (savedInstanceState == null) {
      mViewController.startSession();
    }

    // With hidden settings on, a toast shows the stored skip-mode preference. Nothing here acts on
    // that value.
    if (CommonApplication.getAppContext().getServiceConfiguration().isHiddenSettings()) {
      final boolean skipMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hidden_settings_visual_test_skip_mode", false);
      Toast.makeText(this, "Skip Mode : " + skipMode, Toast.LENGTH_LONG).show();
    }
  }

  public void onPauseButtonClick(View view) {
    // Prevent double click
    if (SystemClock.elapsedRealtime() - mButtonLastClickTime < DOUBLE_CLICK_PREVENT_DELAY) {
      return;
    }

    mButtonLastClickTime = SystemClock.elapsedRealtime();

    showPauseDialog();
  }

  /**
   * Stops the inactivity timer so it cannot fire again while paused. Any pause dialog already
   * showing is dismissed before a new one is built, so this path leaves at most one on screen.
   * Resume restarts the timer, and exit leaves the activity.
   */
  private void showPauseDialog() {
    stopInactivityTimer();
    if (mPauseDialog != null && mPauseDialog.isShowing()) {
      mPauseDialog.dismiss();
    }
    mPauseDialog = new PauseDialog(this, mSessionLevels, PAUSE_TIMER_DURATION);
    mPauseDialog.setOnExitButtonClickListener(new OnExitButtonClickListener() {
      @Override
      public void onEvent() {
        onPauseDialogExitButtonClick();
      }
    });
    mPauseDialog.setOnResumeButtonClickListener(new OnResumeButtonClickListener() {
      @Override
      public void onEvent() {
        onPauseDialogResumeButtonClick();
      }
    });
    if (!isFinishing()) {
      // Turns off the keep-screen-on setting while paused. onResume turns it back on.
      mVisualUtils.resetKeepScreenOn(this);
      mPauseDialog.show();
    }
  }

  /**
   * Sets the flag before anything else, so later blocks skip this dialog even if the user never
   * taps start. The countdown ending and the start button both dismiss the dialog and request the
   * next trial. The pause button opens the pause dialog and halts this dialog's timer and audio,
   * leaving it open underneath.
   */
  public void show15InchDialog() {
    if (!isFinishing()) {
      is15InchShown = true;
      mFifteenInchDialog = new FifteenInchDialog(this, FIFTEEN_INCH_DURATION);
      mFifteenInchDialog.setOnPauseClickListener(new OnPauseClickListener() {
        @Override
        public void onEvent() {
          showPauseDialog();
          mFifteenInchDialog.resetTimer();
          mFifteenInchDialog.stopAudioPlayback();
        }
      });
      mFifteenInchDialog.setOnTimerEndListener(new OnTimerEndListener() {
        @Override
        public void onTimerEnd() {
          mFifteenInchDialog.dismiss();
          nextTrial();
        }
      });
      mFifteenInchDialog.setOnStartClickListener(new OnStartClickListener() {
        @Override
        public void onEvent() {
          mFifteenInchDialog.dismiss();
          nextTrial();
        }
      });
      mFifteenInchDialog.show();
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Asks for a 32-bit RGBA window format once the activity's window is attached.
    getWindow().setFormat(PixelFormat.RGBA_8888);
  }

  @Override
  protected void onStop(){
   super.onStop();
	  freezeDialogs();
	  if (mEnablePauseDialog) {
		showPauseDialog();
	  }
  }

  private void freezeDialogs() {
    // Called when the app comes to the background or described screen replaces
    // current application on the screen
    if (mIntroRTDialog != null && mIntroRTDialog.isShowing()) {
    	mIntroRTDialog.resetTimer();
    }
    if (mIntroCSDialog != null && mIntroCSDialog.isShowing()) {
    	mIntroCSDialog.resetTimer();
    }
    if (mFifteenInchDialog != null && mFifteenInchDialog.isShowing()) {
    	mFifteenInchDialog.resetTimer();
    	mFifteenInchDialog.stopAudioPlayback();
    }
    if (mInitialETestCompleteDialog != null && mInitialETestCompleteDialog.isShowing()) {
    	mInitialETestCompleteDialog.resetTimer();
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {

    super.onRestoreInstanceState(savedInstanceState);

    // Runs only when the controller has no session bundle, as in a newly created instance. The
    // pause dialog comes up first, so the user resumes by hand. The controller is then rebuilt
    // from the saved session id; if the key was never written, Bundle.getInt returns 0.
    if (mViewController.getPsyEngineSessionBundle() == null) {
      showPauseDialog();
      int sessionBundleData = savedInstanceState.getInt(PSY_ENGINE_SESSION_BUNDLE_KEY);
      mViewController.restoreControllerState(new PsyEngineSessionBundle(sessionBundleData));
      // Reloads the current block from the restored controller and redraws the bars so they match
      // the restored state.
      if (mCurrentSessionBlock == null) {
        mCurrentSessionBlock = mViewController.getCurrentSessionBlock();
        updateProgressBars();
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {

    // Only the session id is saved, and only while a session bundle exists. Without one, nothing
    // is written under the key.
    if (mViewController.getPsyEngineSessionBundle() != null) {

      outState.putInt(PSY_ENGINE_SESSION_BUNDLE_KEY, mViewController.getPsyEngineSessionBundle().getSessionId());
    }

    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {

    // The timer is stopped first so its task cannot post a pause dialog to a destroyed activity.
    // Each dialog that was ever created is then dismissed, whether or not it is showing.
    stopInactivityTimer();
    if (mPauseDialog != null) {
      mPauseDialog.dismiss();
    }
    if (mIntroDialog != null) {
      mIntroDialog.dismiss();
    }
    if (mIntroRTDialog != null) {
      mIntroRTDialog.dismiss();
    }
    if (mIntroCSDialog != null) {
      mIntroCSDialog.dismiss();
    }
    if (mLevelCompletionDialog != null) {
      mLevelCompletionDialog.dismiss();
    }
    if (mOngoingTestStartDialog != null) {
      mOngoingTestStartDialog.dismiss();
    }
    if (mSessionSummaryDialog != null) {
      // The summary is a DialogFragment, and dismissAllowingStateLoss lets it close even after the
      // activity state has been saved.
      mSessionSummaryDialog.dismissAllowingStateLoss();
    }
    if (mInitialETestCompleteDialog != null) {
      mInitialETestCompleteDialog.dismiss();
    }
    if (mOngoingTestResultsDialogDialog != null) {
      mOngoingTestResultsDialogDialog.dismiss();
    }
    if (mVisionTestSessionTerminatedDialog != null) {
      mVisionTestSessionTerminatedDialog.dismiss();
    }
    if (mOngoingTestResultsDialogFailed != null) {
      mOngoingTestResultsDialogFailed.dismiss();
    }
    if (mFifteenInchDialog != null) {
      mFifteenInchDialog.dismiss();
    }
    if (mRuleTriggeredDialog != null) {
      mRuleTriggeredDialog.dismiss();
    }
    // Releasing the pool frees every loaded clip, and unregistering stops delivery events from
    // reaching this destroyed activity.
    mSoundPool.release();
    unregisterFromDeliveryEvents();
    super.onDestroy();
  }

  @Override
  protected void onResume() {

    mTracker.trackEvent(Event.ACTIVATED);
    // Turns keep-screen-on back on each time the activity returns to the foreground, undoing the
    // reset made by showPauseDialog.
    mVisualUtils.keepScreenOn(this);
    super.onResume();
  }

  private void updateCurrentBlockIndex() {
    // Called once per new block, so the index goes from -1 to 0 on the first block.
    mCurrLevelIndex++;
  }

  private void resetCurrentBlockIndex() {
    mCurrLevelIndex = -1;
  }

  private void resetTotalProgressSteps() {
    // Forces updateLevelsBar to capture a new step total at the next redraw.
    mTotalProgressSteps = -1;
  }

  /**
   * Marks level entries for the dialogs: levels before the current index are completed (progress
   * 99, inactive), the current one is active with progress 1, and later ones have progress 0. For
   * example, index 2 with 4 blocks gives levels 1 and 2 at 99, level 3 at 1 and active, and level
   * 4 at 0. Entries past the block count are not touched.
   */
  private void updateSessionLevelsInfo() {
    mCurrentSessionBlock = mViewController.getCurrentSessionBlock();
    if (null != mCurrentSessionBlock && null != mCurrentSessionBlock.getSemantics()) {
      int blocksNum = mCurrentSessionBlock.getSemantics().getBlocksTotalNumber();
      for (int i = 0; i < blocksNum; i++) {
        final SessionLevel sessionLevel = mSessionLevels.get(i);
        sessionLevel.setVisible(true);
        if (i < mCurrLevelIndex) {
          sessionLevel.setProgress(99);
          // Block is completed
          sessionLevel.setIsActive(false);
        } else if (i == mCurrLevelIndex) {
          sessionLevel.setProgress(1);
          sessionLevel.setIsActive(true);
        } else if (i > mCurrLevelIndex) {
          sessionLevel.setProgress(0);
          sessionLevel.setIsActive(false);
        }
      }
    }
  }

  /**
   * The levels bar is redrawn on every call. The points bar is shown only for plain training (type
   * NONE) or once the evaluation has finished, and is hidden otherwise.
   */
  private void updateProgressBars() {
    PsyVTTypeEnum psyType = mViewController.getCurrentSessionType();
    IPsyEngineBlock currentBlock = mViewController.getCurrentSessionBlock();
    updateLevelsBar(currentBlock);
    if (psyType == PsyVTTypeEnum.NONE || mViewController.isEvaluationFinished()) {
      updatePointsBar(currentBlock);
    } else {
      mSessionPointsBar.setVisibility(View.GONE);
    }
  }

  /**
   * Progress is measured against what was left when the block was first drawn. For example, with 8
   * reversals allowed and 2 done, remaining is 6 and becomes the total, so progress is 0. Later,
   * with 5 done, remaining is 3, completed is 6 - 3 = 3 and progress is 50. A null block resets
   * the level index to -1 and leaves the bar's text unchanged.
   */
  private void updateLevelsBar(IPsyEngineBlock currentBlock) {
    mSessionProgressBar.setVisibility(View.VISIBLE);
    if (null == currentBlock) {
      resetCurrentBlockIndex();
      return;
    }

    int numCompletedSteps;
    int maximumSteps;
    // RT blocks count trials while the evaluation runs. All other blocks count reversals.
    if (mViewController.getCurrentSessionType() == PsyVTTypeEnum.RT && !mViewController.isEvaluationFinished()) {
      // For RT Curent blocks trials is used instead of reversals
      numCompletedSteps = currentBlock.getState().getCurrentTrials();
      maximumSteps = currentBlock.getInfo().getMaxTrials();
    } else {
      numCompletedSteps = currentBlock.getState().getCurrentReversals();
      maximumSteps = currentBlock.getInfo().getMaxReversals();
    }

    int numRemaining = maximumSteps - numCompletedSteps;

    // this code supposes that total steps for this block will not change while
    // the block is visible on the screen
    if (mTotalProgressSteps <= 0) {
      mTotalProgressSteps = numRemaining;
    }
    numCompletedSteps = mTotalProgressSteps - numRemaining;

    mTotalLevels = currentBlock.getSemantics().getBlocksTotalNumber();
    // The stage shown is one-based, so index 0 appears as "1/N".
    int currentStage = mCurrLevelIndex + 1;
    // Integer division, with the total replaced by 1 when it is not positive, so the divisor is
    // never zero.
    int progress = (numCompletedSteps * 100) / (mTotalProgressSteps > 0 ? mTotalProgressSteps : 1);
    mSessionProgressBar.setTitle(getResources().getString(R.string.training_progress_level) + " " + currentStage + "/" + mTotalLevels);
    mSessionProgressBar.setProgress(progress);
  }

  /**
   * Shows the block's points as plain integer text. A null block only resets the level index and
   * leaves the old text.
   */
  private void updatePointsBar(IPsyEngineBlock currentBlock) {
    mSessionPointsBar.setVisibility(View.VISIBLE);
    if (null == currentBlock) {
      resetCurrentBlockIndex();
      return;
    }
    int points = mCurrentSessionBlock.getState().getCurrentBlockPoints();
    mSessionPointsBar.setText(Integer.toString(points));
  }

  private void onPauseDialogExitButtonClick() {

    // Dismisses the pause dialog, closes this activity and opens the main activity with a refresh
    // command.
    mPauseDialog.dismiss();
    finishAndReturnToMainActivity();
  }

  private void onPauseDialogResumeButtonClick() {

    // Restarts the 30-second inactivity timer that showPauseDialog stopped.
    mPauseDialog.dismiss();
    resetInactivityTimer();
  }

  private void initAnswerButtons() {

    // One touch listener serves all ten answer buttons. The answer is taken on ACTION_DOWN, when
    // the finger lands, rather than on release. Both DOWN and UP are consumed; any other action
    // returns false.
    final OnTouchListener onAnswerListener = new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {

        int eventAction = event.getAction();
        switch (eventAction) {
        case MotionEvent.ACTION_DOWN:
          // finger touches the screen
          if (onAnswerClick(v)) {
            mPsyArea.clearCache();
            mViewController.nextTrial();
          }
          return true;
        case MotionEvent.ACTION_UP:
          // finger leaves the screen
          return true;
        }
        return false;
      }
    };

    mLeftEButton = (Button) findViewById(R.id.eleft);
    mLeftEButton.setOnTouchListener(onAnswerListener);
    mRightEButton = (Button) findViewById(R.id.eright);
    mRightEButton.setOnTouchListener(onAnswerListener);
    mTopEButton = (Button) findViewById(R.id.etop);
    mTopEButton.setOnTouchListener(onAnswerListener);
    mBottomEButton = (Button) findViewById(R.id.ebottom);
    mBottomEButton.setOnTouchListener(onAnswerListener);

    mLeftYesButton = (Button) findViewById(R.id.yes_left);
    mLeftYesButton.setOnTouchListener(onAnswerListener);
    mRightNoButton = (Button) findViewById(R.id.no_right);
    mRightNoButton.setOnTouchListener(onAnswerListener);

    mLeftFirstButton = (Button) findViewById(R.id.first_left);
    mLeftFirstButton.setOnTouchListener(onAnswerListener);
    mRightSecondButton = (Button) findViewById(R.id.second_right);
    mRightSecondButton.setOnTouchListener(onAnswerListener);

    mLeftLRButton = (Button) findViewById(R.id.left_left);
    mLeftLRButton.setOnTouchListener(onAnswerListener);
    mRightLRButton = (Button) findViewById(R.id.right_right);
    mRightLRButton.setOnTouchListener(onAnswerListener);
  }

  /**
   * Stops the inactivity timer, then maps the touched button to an answer of the matching kind.
   * The answer is sent with the trial that showAnswers stored in the content view's tag, and the
   * controller's boolean decides whether the touch listener moves on. A view that matches no
   * button returns false without calling the controller.
   */
  private boolean onAnswerClick(View view) {

    stopInactivityTimer();
    AbstractPsyEngineAnswer answer = null;

    if (view == mLeftEButton) {
      answer = new PsyEngineAnswerTopBottomRightLeft(PsyEngineAnswerUpDownRightLeftEnum.LEFT);
    } else if (view == mTopEButton) {
      answer = new PsyEngineAnswerTopBottomRightLeft(PsyEngineAnswerUpDownRightLeftEnum.UP);
    } else if (view == mRightEButton) {
      answer = new PsyEngineAnswerTopBottomRightLeft(PsyEngineAnswerUpDownRightLeftEnum.RIGHT);
    } else if (view == mBottomEButton) {
      answer = new PsyEngineAnswerTopBottomRightLeft(PsyEngineAnswerUpDownRightLeftEnum.DOWN);
    } else if (view == mLeftYesButton) {
      answer = new PsyEngineAnswerYesNo(PsyEngineAnswerYesNoEnum.YES);
    } else if (view == mRightNoButton) {
      answer = new PsyEngineAnswerYesNo(PsyEngineAnswerYesNoEnum.NO);
    } else if (view == mLeftFirstButton) {
      answer = new PsyEngineAnswerFirstSecond(PsyEngineAnswerFirstSecondEnum.FIRST);
    } else if (view == mRightSecondButton) {
      answer = new PsyEngineAnswerFirstSecond(PsyEngineAnswerFirstSecondEnum.SECOND);
    } else if (view == mLeftLRButton) {
      answer = new PsyEngineAnswerRightLeft(PsyEngineAnswerRightLeftEnum.LEFT);
    } else if (view == mRightLRButton) {
      answer = new PsyEngineAnswerRightLeft(PsyEngineAnswerRightLeftEnum.RIGHT);
    }

    if (null != answer) {
      return mViewController.onAnswer((IPsyEngineTrial) mContentView.getTag(), answer);
    }

    return false;
  }

  private void playSound(int soundResId) {

    // Plays once at full left and right volume, with priority 0, no loop and normal rate.
    mSoundPool.play(soundResId, 1f, 1f, 0, 0, 1f);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    // Hide pause dialog before going on with the tutorial result
    if ((mPauseDialog != null) && mPauseDialog.isShowing()) {
      mPauseDialog.dismiss();
    }
    // Both request codes turn the pause dialog back on and restart the inactivity timer before
    // going on.
    if (requestCode == REQUEST_CODE_INTERACTIVE_TUTORIAL) {
      mEnablePauseDialog = true;
      resetInactivityTimer();
      // The interactive tutorial returns RESULT_CODE_EXIT_CALLING_ACTIVITY to end the test. Any
      // other result goes on to training.
      if (resultCode == TutorialVisionEvaluationActivity.RESULT_CODE_EXIT_CALLING_ACTIVITY) {
    	finish();
      } else {
    	startActualTraining();
      }
    }
    // Result code 1 is only logged and code 2 is also tracked as a completed tutorial; both then
    // fall through to training. Code 3 closes the screen, and any other code also goes on to
    // training.
    if (requestCode == REQUEST_CODE_VIDEO_TUTORIAL_ACTIVITY) {
      mEnablePauseDialog = true;
      resetInactivityTimer();
      if (resultCode == 1) {
        Log.d("Error while playback occurred.");
      }
      if (resultCode == 2) {
        Log.d("Playback finished with success.");
        mTracker.trackEvent(Event.VIDEO_TUTORIAL_COMPLETE, mCurrentTutorialName);
      }
      if (resultCode == 3) {
        finish();
        return;
      }
      startActualTraining();
    }
  }

  /* VisionTestViewController.View implementation */

  @Override
  public Rect getViewRect() {

    // Returns the display rect measured in onCreate; it is null if this is called before onCreate
    // reaches that step.
    return mDisplayViewRect;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.gartenex.android.core.ui.control.VisionTestViewController.View#
   * onSessionStarted()
   */
  @Override
  public void onSessionStarted() {

    // Level entries and the block index are reset for every new session. One start event is
    // tracked per test type, and only while the evaluation is unfinished. A missing vision test,
    // type NONE or a finished evaluation tracks nothing.
    resetSessionLevels();
    resetCurrentBlockIndex();
    PsyVTTypeEnum type = null;
    final PsyVisionTest visionTest = mSessionDataManager.getCurrentSessionData().getVisionTest();
    if (visionTest != null) {
      type = visionTest.getVTType();
    }
    if (type == PsyVTTypeEnum.RT && !mViewController.isEvaluationFinished()) {

      mTracker.trackEvent(Event.RT_SESSION_STARTED);
    } else if (type == PsyVTTypeEnum.CS && !mViewController.isEvaluationFinished()) {

      mTracker.trackEvent(Event.CS_SESSION_STARTED);
    } else if (type == PsyVTTypeEnum.ETEST && !mViewController.isEvaluationFinished()) {

      mTracker.trackEvent(Event.VE_SESSION_STARTED);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.gartenex.android.core.ui.control.VisionTestViewController.View#
   * onVisionTestSession()
   */
  @Override
  public void onVisionTestSession() {
    // The periodic test is offered first: start runs it, "not now" goes straight to training.
    mOngoingTestStartDialog = new OngoingTestStartDialog(this);
    mOngoingTestStartDialog.setOnStartClickListener(new OnStartClickListener() {
      @Override
      public void onEvent() {
        mOngoingTestStartDialog.dismiss();
        mViewController.startVisionTestSession();
      }
    });
    mOngoingTestStartDialog.setOnBackClickListener(new OnBackClickListener() {
      @Override
      public void onEvent() {
        mOngoingTestStartDialog.dismiss();
        startTrainingSessionDirect();
      }
    });
    // The pause button opens the pause dialog on top and leaves this start dialog open underneath.
    mOngoingTestStartDialog.setOnPauseClickListener(new OnPauseClickListener() {
      @Override
      public void onEvent() {
        showPauseDialog();
      }
    });
    if (!isFinishing()) {
      mOngoingTestStartDialog.show();
    }
  }

  @Override
  public void onBlockStarted(final PsyTutorial tutorial, PsyRule rule) {

    // A triggered rule shows its own dialog and then the tutorial, without advancing the level
    // index or resetting progress, so the same level is repeated. Otherwise the step total is
    // cleared, the index advances, level entries are refreshed and the intro dialog opens.
    if (rule != null) {
      showRuleTriggeredDialog(tutorial, rule);
    } else {
      resetTotalProgressSteps();
      updateCurrentBlockIndex();
      updateSessionLevelsInfo();
      showBlockIntroDialog(tutorial);

      if (mViewController.isFirstVisionEvaluation()) {
    	// The round number is tracked one-based, and only during the first vision evaluation.
    	mTracker.trackEvent(Event.E_TEST_ROUND_STARTED, "" + (mCurrLevelIndex + 1));
      }
    }
  }

  private void showInitialETestForecastProcessingDialog() {
    // Locks the screen to portrait before the processing fragment appears. The fragment is created
    // in showInitialETestCompleteDialog, which must run first. On success the summary activity
    // opens; on failure the retry alert appears.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    mInitialETestForecastProcessingDialog.setOnProcessingEndedListener(new ProcessingEndedListener() {

      @Override
      public void onProcessingEnded(boolean success) {
        if (success) {
          showVisionEvaluationSummary();
        } else {
          showInitialETestCompleteErrorAlert();
        }
      }
    });
    // Show the fragment unless it has already been added
    if (getSupportFragmentManager().findFragmentByTag(mInitialETestForecastProcessingDialog.getBackStackTag()) == null) {
        mInitialETestForecastProcessingDialog.show(getSupportFragmentManager(), mInitialETestForecastProcessingDialog.getBackStackTag());
    }

    // A tracking failure is logged and does not stop the flow.
    try {
        mTracker.trackEvent(Event.E_TEST_PREPARING_FORECAST);
      } catch (Exception ex) {
        Log.e("Unable to track ve_complete/eTest_preparing_forecast", ex);
      }
    }

  private void showRuleTriggeredDialog(final PsyTutorial tutorial, PsyRule rule) {
    // This dialog has only a start button, which leads to the block's tutorial or straight to
    // training.
    mRuleTriggeredDialog = new VisionTestRuleTriggeredDialog(this, rule.getRuleType());
    mRuleTriggeredDialog.setOnStartClickListener(new OnStartClickListener() {
      @Override
      public void onEvent() {
        mRuleTriggeredDialog.dismiss();
        showTutorial(tutorial);
      }
    });
    if (!mRuleTriggeredDialog.isShowing() && !isFinishing()) {
      mRuleTriggeredDialog.show();
    }
  }

  private void showBlockIntroDialog(final PsyTutorial tutorial) {
    // RT and CS blocks during an unfinished evaluation get timed intros that move on after 10
    // seconds. An e-test block gets an untimed intro with fixed texts. Any other case, such as
    // training or a finished evaluation, builds its texts and image from the user's segment and
    // the current block's semantics. Every branch ends in showTutorial.
    if(mViewController.getCurrentSessionType() == PsyVTTypeEnum.RT && !mViewController.isEvaluationFinished()){	
      mIntroRTDialog = new IntroRTDialog(this, LEVEL_INTRO_DURATION);
      mIntroRTDialog.setOnStartClickListener(new OnStartClickListener() {
        @Override
        public void onEvent() {
          mIntroRTDialog.dismiss();
          showTutorial(tutorial);
        }
      });
      mIntroRTDialog.setOnTimerEndListener(new OnTimerEndListener() {
        @Override
        public void onTimerEnd() {
          mIntroRTDialog.dismiss();
          showTutorial(tutorial);
        }
      });
      if (!mIntroRTDialog.isShowing() && !isFinishing()) {
        mIntroRTDialog.show();
      }
    } else if(mViewController.getCurrentSessionType() == PsyVTTypeEnum.CS && !mViewController.isEvaluationFinished()){	
  	  mIntroCSDialog = new IntroCSDialog(this, LEVEL_INTRO_DURATION);
  	  mIntroCSDialog.setOnStartClickListener(new OnStartClickListener() {
        @Override
        public void onEvent() {
          mIntroCSDialog.dismiss();
          showTutorial(tutorial);
        }
      });
  	  mIntroCSDialog.setOnTimerEndListener(new OnTimerEndListener() {
        @Override
        public void onTimerEnd() {
          mIntroCSDialog.dismiss();
          showTutorial(tutorial);
        }
      });
  	  if (!mIntroCSDialog.isShowing() && !isFinishing()) {
        mIntroCSDialog.show();
      }
    } else if(mViewController.getCurrentSessionType() == PsyVTTypeEnum.ETEST && !mViewController.isEvaluationFinished()){	
      mIntroDialog = new IntroDialog(this, mSessionLevels,
              getResources().getString(R.string.e_test_start_title_text),
              new String[]{getResources().getString(R.string.e_test_start_body_text)},
              R.drawable.ic_tut_dr_sharp_end);
      mIntroDialog.setOnStartButtonClickListener(new OnStartButtonClickListener() {
      @Override
      public void onEvent() {
        mIntroDialog.dismiss();
        showTutorial(tutorial);
      }
      });
      if (!mIntroDialog.isShowing() && !isFinishing()) {
    	mIntroDialog.show();
      }
    } else {    
      PsySegment userSegment = ApplicationUtils.getCurrentUserSegment(mSessionDataManager.getCurrentSessionData().getSegments());
      VisualUtils.RoundHintResources res = mVisualUtils.getRoundHintResources(userSegment, mViewController.getCurrentSessionBlock().getSemantics(), mSessionLevels);
      mIntroDialog = new IntroDialog(this, mSessionLevels, res.getTitleString(), res.getDescriptionStrings(), res.getImageDrawableResourceId());
      mIntroDialog.setOnStartButtonClickListener(new OnStartButtonClickListener() {
        @Override
        public void onEvent() {
          mIntroDialog.dismiss();
          showTutorial(tutorial);
        }
      });
      if (!mIntroDialog.isShowing() && !isFinishing()) {
    	mIntroDialog.show();
      }
    }
  }

  private void showTutorial(final PsyTutorial tutorial) {
    // Prevent pause dialog from showing while loading and playing tutorial.
    // Interaction will be resumed once the tutorial finishes.
    if ((tutorial != null) && tutorial.isForce()) {
      mEnablePauseDialog = false;
      stopInactivityTimer();
      mCurrentTutorialName = tutorial.getName();
      if (mCurrentTutorialName.equalsIgnoreCase(INTERACTIVE_E_TEST_TUTORIAL_NAME)) {
        final Intent intent = new Intent(this, TutorialVisionEvaluationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("type", TutorialType.ETEST.name());
        startActivityForResult(intent, REQUEST_CODE_INTERACTIVE_TUTORIAL);
      }else if (mCurrentTutorialName.equalsIgnoreCase(INTERACTIVE_SINGLE_TARGET_TUTORIAL_NAME)) {
        final Intent intent = new Intent(this, TutorialVisionEvaluationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("type", TutorialType.SINGLE_TARGET.name());
        startActivityForResult(intent, REQUEST_CODE_INTERACTIVE_TUTORIAL);
      }else {
        String locale = mSessionDataManager.getCurrentSessionData().getUserData().getLocale();
        // The video address comes from a format string filled with the user's locale and the
        // tutorial name. The extra asks the player to skip file errors.
        String videoUrl = String.format(getContext().getString(R.string.e_test_tutorial_url), locale, mCurrentTutorialName);
        final Intent intent = ApplicationUtils.getVideoPlayerActivityIntent(getContext(), videoUrl, false, true, false);
        intent.putExtra("is_skip_file_errors", true);
        startActivityForResult(intent, REQUEST_CODE_VIDEO_TUTORIAL_ACTIVITY);
        mTracker.trackEvent(Event.VIDEO_TUTORIAL_STARTED, mCurrentTutorialName);
      }
    } else {
      startActualTraining();
    }
  }

  private void startActualTraining() {
    // The 15 inch distance hint is shown once before the first trial
    if (is15InchShown) {
      nextTrial();
    } else {
      show15InchDialog();
    }
  }

  private void nextTrial() {
    mViewController.nextTrial();
  }

  /* VisionTestViewController.View implementation */

  @Override
  public void onTrialFrames(final IPsyEngineTrial currentTrial, final List<PsyPlayerFrameWrapper> frames, final long frameStartTime) {

    // When the trial was already animated, for example after a pause, only the answer buttons come
    // back and the animation is not replayed.
    resetInactivityTimer();
    if (currentTrial.isTrialShown()) {

      // we are back from pause
      showAnswers(currentTrial);
      return;
    }

    mPsyArea.setFrameSupplier(new AnimationSurfaceView.IFrameSupplier() {

      @Override
      public long supplyFrameDuration(int frameIndex) {

        return frames.get(frameIndex).getFrameDuration();
      }

      @Override
      public Bitmap supplyFrame(int frameIndex) {

        // A prepared bitmap is handed out once and then cleared from its wrapper. Any later
        // request for that index renders the frame again through the controller.
        Bitmap cachedBitmap = frames.get(frameIndex).getFrameBitmap();
        if (cachedBitmap != null) {
          frames.get(frameIndex).setFrameBitmap(null);
          return cachedBitmap;
        } else {
          final PsyEngineFrame frame = currentTrial.getFrames().get(frameIndex);
          return mViewController.prepareTrialFrameBitmap(frame, true);
        }
      }

      @Override
      public boolean isLastFrame(int frameIndex) {

        // The end is reported one index past the last frame, when frameIndex equals the list size.
        return frames.size() == frameIndex;
      }
    });

    PsyEngineFrame firstFrame = currentTrial.getFrames().get(0);
    long firstFrameTime = firstFrame.getDisplayTime();
    // The first trial, numbered 1, uses its own lead-in time; every other trial uses the regular
    // one.
    long timeBeforeAnimationStart = currentTrial.getInfo().getNumber() == 1 ? mTimeBefore1stTrial : mTimeBeforeTrial;

    // The first frame's display time is taken out of the lead-in. Time already spent since
    // frameStartTime is taken off next, and both results floor at zero. For example, a lead-in of
    // 500, a first-frame time of 100 and 150 ms already spent give a delay of 250. The gradient
    // lasts 250 ms, and the start is posted at 240 ms.
    long timeBeforeScheduledPresentation = Math.max(timeBeforeAnimationStart - firstFrameTime, 0);

    long delay = Math.max(timeBeforeScheduledPresentation - (SystemClock.elapsedRealtime() - frameStartTime), 0);

    mBackgroundAnimationDuration = Math.max(BACKGROUND_ANIMATION_MIN_VALUE, delay);
    mBackgroundAnimationDuration = Math.min(BACKGROUND_ANIMATION_MAX_VALUE, mBackgroundAnimationDuration);

    mHandler.postDelayed(new Runnable() {

      @Override
      public void run() {

        resetInactivityTimer();
        // Stamps the trial with elapsedRealtime just before the animation starts.
        currentTrial.getInfo().setPresentationTime(SystemClock.elapsedRealtime());

        mPsyArea.setAnimationListener(new AnimationSurfaceView.AnimationListener() {

          @Override
          public void OnAnimationEnd() {

            // View.post runs the block on the UI thread, where the trial is marked as shown and
            // the answer buttons are made visible.
            mPsyArea.post(new Runnable() {

              @Override
              public void run() {

                mViewController.setTrialShown(true);
                showAnswers(currentTrial);
              }
            });
          }
        });
        mPsyArea.start();
      }
    }, delay - TIME_BEFORE_TRIAL_CONTEXT_SWITCH_ESTIMATION);
  }

  @Override
  public void onDataChanged() {
    // Called when controller data changes, and redraws both bars from the current block's state.
    updateProgressBars();
  }

  private void showAnswers(IPsyEngineTrial currentTrial) {

    // The kind of answer comes from the trial's last frame, and only the matching button group is
    // shown. The trial is stored as the content view's tag for onAnswerClick.
    PsyFrameTypeEnum answerType = currentTrial.getFrames().get(currentTrial.getFrames().size() - 1).getFrameType();
    switch (answerType) {

    case ANSWER_TOP_BOTTOM_LEFT_RIGHT:
      mEButtonsContainer.setVisibility(View.VISIBLE);
      break;
    case ANSWER_RIGHT_LEFT:
      mLRButtonsContainer.setVisibility(View.VISIBLE);
      break;
    case ANSWER_FIRST_SECOND:
      mFSButtonsContainer.setVisibility(View.VISIBLE);
      break;
    case ANSWER_YES_NO:
      mYNButtonsContainer.setVisibility(View.VISIBLE);
      break;
    default:
      break;
    }
    mContentView.setTag(currentTrial);
  }

  @Override
  public void onRightAnswer() {

    // Hiding the buttons first blocks a second answer to the same trial. The gradient runs from
    // the positive colour at the top into the background colour, which fills the lower two-thirds.
    // After mBackgroundAnimationDuration the plain background returns.
    hideButtons();

    GradientDrawable gradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { getResources().getColor(R.color.test_vision_positive_color),
            getResources().getColor(R.color.test_vision_bg_color), getResources().getColor(R.color.test_vision_bg_color) });

    mPsyUpperLayer.setImageDrawable(gradientDrawable);

    mPsyUpperLayer.postDelayed(new Runnable() {

      @Override
      public void run() {

        mPsyUpperLayer.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.test_vision_bg_color)));

      }
    }, mBackgroundAnimationDuration);

    playSound(mSwapCorrectSound ? mCorrectSoundOneResId : mCorrectSoundResId);
    mSwapCorrectSound = !mSwapCorrectSound;

  }

  @Override
  public void onWrongAnswer() {

    // Same flow as onRightAnswer, with the negative colour and a single wrong-answer clip.
    hideButtons();
    GradientDrawable gradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { getResources().getColor(R.color.test_vision_negative_color),
            getResources().getColor(R.color.test_vision_bg_color), getResources().getColor(R.color.test_vision_bg_color) });

    mPsyUpperLayer.setImageDrawable(gradientDrawable);

    mPsyUpperLayer.postDelayed(new Runnable() {

      @Override
      public void run() {

        mPsyUpperLayer.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.test_vision_bg_color)));

      }
    }, mBackgroundAnimationDuration);

    playSound(mWrongSoundResId);
  }

  @Override
  public void onBlockEnded(int score, int stars) {

    stopInactivityTimer();
    hideButtons();
    // A separate SessionLevel is built for the completion dialog, numbered index + 1, rather than
    // changing the shared list entry. The dialog's next button asks the controller for the next
    // block.
    int currentStage = mCurrLevelIndex;
    SessionLevel sLevel = new SessionLevel();
    sLevel.setLevelNumber(currentStage + 1);
    sLevel.setScore(score);
    sLevel.setStars(stars);
    mLevelCompletionDialog = new LevelCompletionDialog(this);
    mLevelCompletionDialog.setOnNextLevelButtonClickListener(new OnNextLevelButtonClickListener() {
      @Override
      public void onEvent() {
        mLevelCompletionDialog.dismiss();
        mViewController.nextBlock();
      }
    });
    mLevelCompletionDialog.setSessionLevel(sLevel);
    mLevelCompletionDialog.setTotalLevels(mTotalLevels);
    mLevelCompletionDialog.setSounds(mSoundPool,
        mRoundCompleteSound, mScoreSound, mStarSound);
    mLevelCompletionDialog.show();
  }

  @Override
  public void onEvaluationBlockEnded() {

    // Tracks the finished round, one-based, only during the first vision evaluation.
    if (mViewController.isFirstVisionEvaluation()) {

      mTracker.trackEvent(Event.E_TEST_ROUND_COMPLETE, "" + (mCurrLevelIndex + 1));
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onSessionEnded(SessionRecord sessionRecord) {
    hideButtons();
    mLastSessionRecord = sessionRecord;
    // A first evaluation with no record offers contact-us or a return without refresh. With a
    // record, completion is tracked and the initial e-test complete dialog opens.
    if (mViewController.isFirstVisionEvaluation()) {
      if (sessionRecord == null) {
        mVisionTestSessionTerminatedDialog = new VisionTestSystemAlertDialog(this);
        mVisionTestSessionTerminatedDialog.setOnStartClickListener(new AbstractBaseDialog.OnStartClickListener() {

          @Override
          public void onEvent() {
            navigateToContactUs();
          }
        });
        mVisionTestSessionTerminatedDialog.setOnNextClickListener(new AbstractBaseDialog.OnNextClickListener() {

          @Override
          public void onEvent() {
            finish();
            returnToMainActivity(CommonCommandsEnum.DO_NOT_REFRESH_STATE);
          }
        });
        mVisionTestSessionTerminatedDialog.show();
      } else {

        mTracker.trackEvent(Event.VE_SESSION_COMPLETE);
        mTracker.trackEvent(Event.E_TEST_ROUND_COMPLETE, "" + (mCurrLevelIndex + 1));
        showInitialETestCompleteDialog();
      }
    } else if (mViewController.getCurrentSessionType() != PsyVTTypeEnum.NONE && !mViewController.isEvaluationFinished()) {

      if (mViewController.getCurrentSessionType() == PsyVTTypeEnum.RT
          || mViewController.getCurrentSessionType() == PsyVTTypeEnum.CS) {
        mOngoingTestResultsDialogDialog = new OngoingTestResultsDialog(this, mViewController.getCurrentSessionType());
        mOngoingTestResultsDialogDialog.setOnStartClickListener(new OnStartClickListener() {
          @Override
          public void onEvent() {
            mOngoingTestResultsDialogDialog.dismiss();
            startTrainingSessionDirect();
          }
        });
        mOngoingTestResultsDialogDialog.show();

        if (mViewController.getCurrentSessionType() == PsyVTTypeEnum.RT) {

          mTracker.trackEvent(Event.RT_SESSION_COMPLETE);
        } else if (mViewController.getCurrentSessionType() == PsyVTTypeEnum.CS) {
          mTracker.trackEvent(Event.CS_SESSION_COMPLETE);
        }
      } else {
        mOngoingTestResultsDialogDialog = new OngoingTestResultsDialog(this, mViewController.getCurrentSessionType());
        mOngoingTestResultsDialogDialog.setOnStartClickListener(new OnStartClickListener() {
          @Override
          public void onEvent() {
            mOngoingTestResultsDialogDialog.dismiss();
            startTrainingSessionDirect();
          }
        });
        mOngoingTestResultsDialogDialog.enableStartButton(0, false);
        mOngoingTestResultsDialogDialog.show();

        mTracker.trackEvent(Event.VE_SESSION_COMPLETE);
      }
    } else {
      PsySessionsHistory psySessionHistory = mSessionDataManager.getCurrentSessionData().getSessionsHistory();
      // Plain training clamps the index to the last of the eight entries, so an index of 8 becomes
      // 7. The record's stars, points and bonus go into that entry, and history, when present,
      // adds the target score and days since the last session.
      if (mCurrLevelIndex >= mSessionLevels.size()) {
        mCurrLevelIndex = mSessionLevels.size()  - 1;
      }
      SessionLevel sessionLevel = mSessionLevels.get(mCurrLevelIndex);
      sessionLevel.setStars(sessionRecord.getEntitledStars());
      sessionLevel.setScore(sessionRecord.getTotalPoints());
      sessionLevel.setBonusScore(sessionRecord.getFrequencyBonus());
      if (psySessionHistory != null) {
          sessionLevel.setTargetScore(psySessionHistory.getTargetScore());
          int daysSinceLastSession = getDaysSinceLastSession(psySessionHistory.getSessionByNum());
          sessionLevel.setDaysSinceLastSession(daysSinceLastSession);
      }
      mTracker.trackEvent(Event.TRAINING_SESSION_COMPLETE, ""+sessionRecord.getSessionId(),""+sessionRecord.getUserId());
      mSessionSummaryDialog = SessionSummaryDialog.newInstance(sessionLevel);
      mSessionSummaryDialog.setCancelable(false);
      mSessionSummaryDialog.setHomeClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finishAndReturnToMainActivity();
        }
      });
      // The summary is shown as a fragment that cannot be cancelled. onEvent later enables its
      // home button or replaces the summary with an alert, depending on the delivery result.
      mSessionSummaryDialog.show(getSupportFragmentManager(), mSessionSummaryDialog.getClass().getName());
    }
  }

  /**
   * Parses the last listed session's date as yyyy/MM/dd, which is midnight local time, and counts
   * whole elapsed days by integer division. For example, a date of yesterday read at 15:00 today
   * is 39 hours, so 1 day. An empty list or a date that fails to parse gives -1.
   */
  private int getDaysSinceLastSession(List<PsySession> sessions) {
    if (!sessions.isEmpty()) {
      SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
      try {
        Date d = f.parse(sessions.get(sessions.size() - 1).getDate());
        long time = d.getTime();
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        long millis = now - time;
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        return (int) days;
      } catch (ParseException e) {
      }
    }
    return -1;
  }

  private void hideButtons() {

    // Hides all four answer groups, whichever one was showing.
    mEButtonsContainer.setVisibility(View.GONE);
    mYNButtonsContainer.setVisibility(View.GONE);
    mFSButtonsContainer.setVisibility(View.GONE);
    mLRButtonsContainer.setVisibility(View.GONE);
  }

  @Override
  public void sendMandatoryResults(SessionRecord sessionRecord) {

    // Both mandatory-result methods hand the record to the same manager call. The retry path uses
    // the full e-test variant.
    mSessionDataManager.setMandatorySessionResults(sessionRecord);
  }

  @Override
  public void sendFullETestMandatoryResults(SessionRecord sessionRecord) {
    mSessionDataManager.setMandatorySessionResults(sessionRecord);
  }

  @Override
  public void sendOptionalResults(final SessionRecord sessionRecord) {
    // Hands the record to the manager with no response listener.
    mSessionDataManager.setOptionalSessionResults(sessionRecord);
  }

  @Override
  public void setVisionTestResults(final SessionRecord sessionRecord) {
    // Sends the record with a response listener. On an error the same record is sent again without
    // a listener, and the results dialog's start button is enabled: with no HTTP response the
    // network-error variant is used, otherwise a score of 0. On success, a passed test takes the
    // passed path and a failed one the failed path, and only while a results dialog exists.
    mSessionDataManager.setOptionalSessionResults(sessionRecord, new AbstractResponseListener<VisionState>() {

      @Override
      protected boolean handleErrorResponse(VolleyError error) {
        mSessionDataManager.setOptionalSessionResults(sessionRecord);

        if (mOngoingTestResultsDialogDialog != null) {
        	
          if(error.networkResponse == null){
            mOngoingTestResultsDialogDialog.enableStartButtonNetworkError();
          } else {
            mOngoingTestResultsDialogDialog.enableStartButton(0, false);
          }            
        }
        return false;
      }

      @Override
      public void onSuccessResponse(final VisionState visionState) {
        final boolean firstEvaluation = visionState.getVisionTestResult().getFirstEvaluation();
        
        if (mOngoingTestResultsDialogDialog != null && visionState != null) {
          if (!visionState.getVisionTestResult().getPassed()) {
            handleOnGoingTestFailed(visionState, firstEvaluation);
          } else {
            handleOnGoingTestPassed(visionState, firstEvaluation);
          }
        }  
      }
    });

  }
  
  /**
   * CS and RT read the base value on a first evaluation and the improvement otherwise; other types
   * keep "0". "n/a" enables the button with 0. A base value is shown as is, while an improvement
   * is scaled to a percentage, so "0.12" becomes 12.0.
   */
  private void handleOnGoingTestPassed(final VisionState visionState, final boolean firstEvaluation) {
    String scoreMeter = "0";
    if(mViewController.getCurrentSessionType() == PsyVTTypeEnum.CS){
      if (firstEvaluation) {
        scoreMeter = visionState.getCs().getBase();
      } else {
        scoreMeter = visionState.getCs().getImprovement();
      }
    }else if(mViewController.getCurrentSessionType() == PsyVTTypeEnum.RT){
      if (firstEvaluation) {
        scoreMeter = visionState.getRt().getBase();
      } else {
        scoreMeter = visionState.getRt().getImprovement();
      }
    }
    if (scoreMeter.equals("n/a")) {
      mOngoingTestResultsDialogDialog.enableStartButton(0, firstEvaluation);
    } else {
      mOngoingTestResultsDialogDialog.enableStartButton(firstEvaluation ? Float.valueOf(scoreMeter) : (Float.parseFloat(scoreMeter) * 100) , firstEvaluation);
    }
  }
  
  private void handleOnGoingTestFailed(final VisionState visionState, final boolean firstEvaluation) {
	  // If a repeat is allowed, the repeat dialog replaces the results dialog. Otherwise the
	  // results dialog's start button is enabled with 0.
	  if (visionState.getVisionTestResult().getRepeatAllowed()) {
		  showRepeatDialog();
	  } else {
		  if(mOngoingTestResultsDialogDialog  != null){
			  mOngoingTestResultsDialogDialog.enableStartButton(0, firstEvaluation);
		  }
	  }
  }
  

  private void showRepeatDialog() {
    mOngoingTestResultsDialogFailed = new VisionTestSystemAlertDialog(getContext());
    mOngoingTestResultsDialogFailed.setStartBtnText(getResources().getText(R.string.e_test_result_failed_start_button).toString());
    mOngoingTestResultsDialogFailed.setNextButtonText(getResources().getText(R.string.e_test_result_failed_next_button).toString());

    // Only RT gets custom header, title and bold-marked description text. CS keeps the dialog's
    // default texts.
    if(mViewController.getCurrentSessionType() == PsyVTTypeEnum.RT){
      // RT Repeat
      Spannable rtString = mVisualUtils.markupText(getResources().getText(R.string.e_test_result_failed_rt_description).toString(), 
    		  getResources().getText(R.string.e_test_result_failed_rt_description_markup).toString(), Color.BLACK, Typeface.BOLD);
      mOngoingTestResultsDialogFailed.setDescriptionText(rtString);
      mOngoingTestResultsDialogFailed.setHeader(getResources().getText(R.string.e_test_result_failed_rt_header).toString());
      mOngoingTestResultsDialogFailed.setTitleLine(getResources().getText(R.string.e_test_result_failed_rt_title).toString());
    }

    mOngoingTestResultsDialogFailed.setOnStartClickListener(new OnStartClickListener() {

      @Override
      public void onEvent() {
        // Repeating starts a whole new session through the controller, while the other button goes
        // on to training.
        mOngoingTestResultsDialogFailed.dismiss();
        mViewController.startSession();
      }
    });

    mOngoingTestResultsDialogFailed.setOnNextClickListener(new OnNextClickListener() {
      @Override
      public void onEvent() {
        mOngoingTestResultsDialogFailed.dismiss();
        startTrainingSessionDirect();
      }
    });

    mOngoingTestResultsDialogFailed.show();
    //Close OnGoing results dialog
    mOngoingTestResultsDialogDialog.dismiss();
  }

  /**
   * Levels and index are reset before the controller starts training, so its first block lands on
   * index 0.
   */
  private void startTrainingSessionDirect() {
    resetSessionLevels();
    resetCurrentBlockIndex();
    mViewController.startTrainingSession();
  }

  @Override
  public Context getContext() {
    // Hands the controller this activity as its Context.
    return this;
  }

  @Override
  public void onEvent(final IEvent event) {
    if (event instanceof SessionDataDeliveryEvent) {
      SessionDataDeliveryEvent deliveryEvent = (SessionDataDeliveryEvent) event;
      // The listener is removed on the first delivery event, so only one result is handled per
      // registration. The retry path registers again. Ongoing RT or CS tests with an unfinished
      // evaluation take no action here.
      mSessionDataManager.removeListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
      switch (deliveryEvent.getDeliveryResult()) {
        // FAILED and SUCCESSFUL_CACHE differ only in the alert title. During a first evaluation
        // the processing fragment is told the delivery failed. In training the summary is replaced
        // by an alert whose button returns home with a refresh.
        case FAILED: {
          if (mViewController.isFirstVisionEvaluation() && mInitialETestForecastProcessingDialog != null) {
            mInitialETestForecastProcessingDialog.setSuccess(false);
          } else if (mViewController.getCurrentSessionType() == PsyVTTypeEnum.NONE || mViewController.isEvaluationFinished()) {
            if (mSessionSummaryDialog != null) {
              mSessionSummaryDialog.dismiss();
              showAlert(getResources().getString(R.string.training_server_issue), getResources().getString(R.string.training_unable_to_deliver), true);
            }
          }
          break;
        }
        // A fresh delivery marks the processing fragment as successful during a first evaluation.
        // In training, when a main achievement exists, the summary's home button first closes the
        // summary and shows the congratulations dialog. The home button is then enabled either
        // way.
        case SUCCESSFUL_FRESH: {
          if (mViewController.isFirstVisionEvaluation() && mInitialETestForecastProcessingDialog != null) {
            // fresh eTest complete final server-side call succeeded
            mInitialETestForecastProcessingDialog.setSuccess(true);
            mTracker.trackEvent(Event.SESSION_DATA_UPDATED, deliveryEvent.getSessionData());
          } else if ((mViewController.getCurrentSessionType() == PsyVTTypeEnum.NONE || mViewController.isEvaluationFinished())
              && mSessionSummaryDialog != null) {
            if (mSessionDataManager.getCurrentSessionData().getAchievements().getMainAchievementType() != null) {
              final PsyAchievements achievements = mSessionDataManager.getCurrentSessionData().getAchievements();
              mSessionSummaryDialog.setHomeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  if (mSessionSummaryDialog.isVisible()) {
                    mSessionSummaryDialog.dismiss();
                  }
                  showCongratsDialog(achievements);
                }
              });
            }
            mSessionSummaryDialog.enableHomeButton();
          }
          break;
        }
        case SUCCESSFUL_CACHE:
          if (mViewController.isFirstVisionEvaluation() && mInitialETestForecastProcessingDialog != null) {
            mInitialETestForecastProcessingDialog.setSuccess(false);
          } else if (mViewController.getCurrentSessionType() == PsyVTTypeEnum.NONE || mViewController.isEvaluationFinished()) {
            if (mSessionSummaryDialog != null) {
              mSessionSummaryDialog.dismiss();
              showAlert(getResources().getString(R.string.training_connectivity_issue),
                  getResources().getString(R.string.training_unable_to_deliver), true);
            }
          }
          break;
      }
    }
  }

  private void showVisionEvaluationSummary() {
    // Opens the summary with the chart score from the current session data, then closes this
    // activity.
    final Intent intent = ApplicationUtils.getVisionEvaluationSummaryActivityIntent(this, mSessionDataManager.getCurrentSessionData().getVTestChartData()
        .getScore(), false, true);
    startActivity(intent);
    finish();
  }

  /**
   * Starts the main activity with the given command but does not finish this one; callers finish
   * it first.
   */
  private void returnToMainActivity(CommonCommandsEnum command) {

    final Intent intent = ApplicationUtils.getMainActivityIntent(this, false);
    intent.putExtra(VISION_TEST_DATA_KEY, command);
    startActivity(intent);
  }

  private void finishAndReturnToMainActivity() {
    finish();
    returnToMainActivity(CommonCommandsEnum.REFRESH_STATE);
  }

  private void showInitialETestCompleteDialog() {
    // The pause dialog is turned off for the rest of the flow. The processing fragment is created
    // here so the countdown, the start button and onEvent can all reach it. The start button halts
    // the countdown before moving on, and the countdown begins only after the dialog is shown.
    mEnablePauseDialog = false;
    mInitialETestCompleteDialog = new InitialETestCompleteDialog(this, INITIAL_E_TEST_COMPLETE_DURATION);
    mInitialETestForecastProcessingDialog = InitialETestProcessingDialogFragment.newInstance();
    mInitialETestCompleteDialog.setOnStartClickListener(new OnStartClickListener() {
      @Override
      public void onEvent() {
        mInitialETestCompleteDialog.resetTimer();
        showInitialETestForecastProcessingDialog();
      }
    });
    mInitialETestCompleteDialog.setOnTimerEndListener(new OnTimerEndListener() {
      @Override
      public void onTimerEnd() {
        showInitialETestForecastProcessingDialog();
      }
    });
    mInitialETestCompleteDialog.show();
    mInitialETestCompleteDialog.initTimer();
    mTracker.trackEvent(Event.E_TEST_SUMMARY_PAGE_VIEW);
  }

  /**
   * The retry button restarts the processing fragment and sends the last record again. The other
   * button closes this screen and tells the main activity to close the app.
   */
  private void showInitialETestCompleteErrorAlert() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.e_test_initial_err_title).setCancelable(false)
        .setMessage(R.string.e_test_initial_err_description)
        .setNegativeButton(R.string.e_test_initial_err_positive_btn, new Dialog.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            mInitialETestForecastProcessingDialog.restart();
            retrySendingLastSessionResults();
          }
        })
        .setPositiveButton(R.string.e_test_initial_err_negative_btn, new Dialog.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
            returnToMainActivity(CommonCommandsEnum.CLOSE_APP);
          }
        }).show();
  }

  /**
   * The pause dialog and inactivity timer are turned off. The dialog type follows the main
   * achievement, with a level-complete dialog for level 1 as the fallback. A score improvement is
   * scaled and truncated, so 0.237 becomes 23. Home closes this screen with a refresh.
   */
  private void showCongratsDialog(final PsyAchievements psyAchievements) {
    mEnablePauseDialog = false;
    stopInactivityTimer();
    AchievementType achievementType = psyAchievements.getMainAchievementType();
    BaseCongratsDialog dialog = LevelCompleteDialog.newInstance(1);
    switch (achievementType) {
    case SEGMENT: {
      int level = psyAchievements.getSegment().getSegmentComplete();
      dialog = LevelCompleteDialog.newInstance(level);
      mTracker.trackEvent(Event.SEGMENT_COMPLETED,
          "" + mSessionDataManager.getCurrentSessionData().getUserData().getUserProfile().getUserId(), "" + level);
      break;
    }
    case COLOR: {
      int color = psyAchievements.getColor().getColorReached();
      dialog = ColorChangeDialog.newInstance(color);
      break;
    }
    case SCORE: {
      int score = (int) (psyAchievements.getScore().getScoreImprovement() * 100);
      dialog = ScoreDialog.newInstance(score);
      break;
    }
    case SESSION: {
      dialog = SessionCompleteDialog.newInstance();
      break;
    }
    }
    dialog.setHomeClickListener(new BaseCongratsDialog.HomeClickListener() {
      @Override
      public void onEvent() {
        finishAndReturnToMainActivity();
      }
    });
    dialog.setSounds(mSoundPool, mCelebrationAppearSound);
    dialog.setCancelable(false);
    dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
  }

  /**
   * Registers again because onEvent removed the listener after the first result.
   */
  private void retrySendingLastSessionResults() {
    mSessionDataManager.addListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
    sendFullETestMandatoryResults(mLastSessionRecord);
  }

  /**
   * The alert cannot be cancelled, and its only button closes this screen and tells the main
   * activity whether to refresh.
   */
  private void showAlert(String title, String description, final boolean refresh) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title).setCancelable(false).setMessage(description)
        .setPositiveButton(getResources().getString(R.string.training_dismiss), new Dialog.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
            returnToMainActivity(refresh ? CommonCommandsEnum.REFRESH_STATE : CommonCommandsEnum.DO_NOT_REFRESH_STATE);
          }
        }).show();
  }

  private void registerForDeliveryEvents() {
    mSessionDataManager.addListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
  }

  private void unregisterFromDeliveryEvents() {
    // Removal is skipped when the manager is null.
    if (mSessionDataManager != null) {
      mSessionDataManager.removeListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
    }
  }

  @Override
  public void onBackPressed() {
  }

  /**
   * Cancels any running timer and starts a new Timer whose task fires once after 30 seconds. The
   * task runs on the timer's own thread, so it hands showPauseDialog to runOnUiThread.
   */
  private void resetInactivityTimer() {
    if (mInactivityTimer != null) {
      mInactivityTimer.cancel();
    }
    final Runnable action = new Runnable() {
      @Override
      public void run() {
        showPauseDialog();
      }
    };
    mInactivityTimer = new Timer();
    mInactivityTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        runOnUiThread(action);
      }
    }, INACTIVITY_TIMEOUT);
  }

  private void stopInactivityTimer() {
    if (mInactivityTimer != null) {
      mInactivityTimer.cancel();
    }
    // Clearing the field lets the next reset create a fresh Timer.
    mInactivityTimer = null;
  }

  private void navigateToContactUs() {
    ApplicationUtils.navigateToContactUs(this, mBusinessUtils, mDeviceManager, mSessionDataManager, OriginEnum.VISION_EVALUATION);
  }

  private void setUpPace() {
    // Users whose program status is INITIAL get e-test pacing; everyone else gets the regular
    // session pacing. Without a manager, the 500 ms defaults stay.
    if (mSessionDataManager != null) {
      final PsyData currentSessionData = mSessionDataManager.getCurrentSessionData();
      if (currentSessionData.getUserData().getUserStatus().getProgramStatus() == PsyProgramStatusEnum.INITIAL) {
        mTimeBefore1stTrial = currentSessionData.getVisionTest().getETestData().getTimeBefore1stTrial();
        mTimeBeforeTrial = currentSessionData.getVisionTest().getETestData().getTimeBeforeTrial();
      } else {
        mTimeBefore1stTrial = currentSessionData.getRegular().getSessionParams().getTimeBefore1stTrial();
        mTimeBeforeTrial = currentSessionData.getRegular().getSessionParams().getTimeBeforeTrial();
      }
    }
  }
}
