/*
 * Builds the ordered set of screen states for one tutorial run and returns the
 * TutorialScreenStateMachine that steps through them. create picks a builder by TutorialType. Each
 * builder makes one machine, constructs every state with that machine as its owner, configures the
 * state through setters and registers it with addState. Registration order is the tutorial order:
 * the first state added becomes the initial state, and transitionToNextState moves to the next
 * index and quits after the last one. Every state gets the same 30-second inactivity limit, and
 * every transition screen gets the same 1-second auto-next delay.
 */
package com.gartenex.android.core.ui.activity.tutorial;

import android.content.Context;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.fragment.BaseWizardFragment;

public class TutorialFactory {
	/**
	 * Milliseconds. Passed to setAutoNextTimerDuration on every transition screen and on every
	 * dynamic fixation stage in both builders, so changing it changes all of them at once.
	 */
	private static final int AUTO_NEXT_TIMEOUT_DURATION = 1000;	// 1 sec
	/**
	 * Milliseconds, passed as inactivityTimeout to every state.
	 * TutorialScreenState.resetTimeoutTimer schedules MSG_WHAT_ACTION_TIMEOUT after this long
	 * without a TAP or RESET message. If no state handles that message, the machine shows the
	 * inactivity dialog. A value of -1 would switch the watchdog off.
	 */
	private static final int NO_ACTIVITY_TIMEOUT_DURATION = 30000; // 30 sec
	
	/**
	 * Returns a new machine on each call and caches nothing, so two calls give two independent
	 * tutorials. A type without a case here returns null, so callers must check for it. A null
	 * type throws NullPointerException from the enum switch.
	 */
	public TutorialScreenStateMachine create(Context context, TutorialType type, TutorialUIController uiController) {
		switch (type) {
		case ETEST:
			return createETestTutorial(context, uiController);
			
		case SINGLE_TARGET:
			return createGaborTestTutorial(context, uiController);			
		
		default:
			return null;
		}
	}
	
	/**
	 * ETEST builds eight states in this order: 0 welcome, 1 transition, 2 static fixation (RIGHT),
	 * 3 transition, 4 dynamic fixation (TOP), 5 transition, 6 dynamic fixation (LEFT), 7 result.
	 * transitionToPreviousState moves back only from index 2 or later, so the welcome screen at
	 * index 0 is shown once per run.
	 */
	private TutorialScreenStateMachine createETestTutorial(Context context, TutorialUIController uiController) {
		TutorialScreenStateMachine stateMachine = new TutorialScreenStateMachine(context, TutorialType.ETEST, uiController);
		
		// Welcome screen
		InstructionScreenState welcomeState = new InstructionScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		// NO_MEDIA is the marker that startAudioPlayback treats as no audio. Instead of opening a
		// resource, it reports playback as stopped at once, so anything waiting for the track to
		// end still proceeds.
		welcomeState.setAudioTrack1(BaseWizardFragment.NO_MEDIA);
		stateMachine.addState(welcomeState);
		
		// First stage transition state
		AutoNextScreenState firstStageTransitionState = new AutoNextScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		firstStageTransitionState.setAutoNextTimerDuration(AUTO_NEXT_TIMEOUT_DURATION);
		stateMachine.addState(firstStageTransitionState);
		
		// Stage 1 (tap side)
		FixationStaticScreenState firstTapSideState = new FixationStaticScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		firstTapSideState.setContentAudioTrack(R.raw.tap_side_matrix_1);	// TODO - correct audio
		firstTapSideState.setContent(R.drawable.ic_ts_e_right);
		firstTapSideState.setFocusCircle(R.drawable.ic_ts_e_right_with_ring);
		// The static stage relies on a focus ring and has no content timeout. The dynamic stages
		// below set a content timeout and no ring.
		firstTapSideState.setFocusCircleShowCount(4);
		firstTapSideState.setFocusCircleFlashInterval(300);
		firstTapSideState.setAnswerOptionsType(TutorialScreenState.AnswerOptionsType.E);
		firstTapSideState.setCorrectAnswer(TutorialScreenState.Answer.RIGHT);
		firstTapSideState.setCorrectResponseAudioTrack(R.raw.matrix_1_correct_sound);
		firstTapSideState.setWrongResponseAudioTrack(R.raw.matrix_1_wrong_sound_2);
		firstTapSideState.setSecondWrongResponseAudioTrack(R.raw.matrix_3_wrong_sound_3);
		stateMachine.addState(firstTapSideState);
		
		// Stage 1 transition state
		AutoNextScreenState secondStageTransitionState = new AutoNextScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		secondStageTransitionState.setAutoNextTimerDuration(AUTO_NEXT_TIMEOUT_DURATION);
		stateMachine.addState(secondStageTransitionState);
		
		// Stage 2 (tap top)
		FixationDynamicScreenState secondTapSideState = new FixationDynamicScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		secondTapSideState.setContent(R.drawable.ic_ts_e_up);
		// Stage 2 shows its content with a timeout of 500 and stage 3 with 200, so the second
		// dynamic stage gives less viewing time than the first.
		secondTapSideState.setContentTimeout(500);
		secondTapSideState.setAnswerOptionsType(TutorialScreenState.AnswerOptionsType.E);
		secondTapSideState.setCorrectAnswer(TutorialScreenState.Answer.TOP);
		secondTapSideState.setCorrectAnswerAudio(R.raw.matrix_2_correct_sound);
		secondTapSideState.setWrongAnswerAudio(R.raw.incorrect_lets_give_it_another_try);
		secondTapSideState.setAutoNextTimerDuration(AUTO_NEXT_TIMEOUT_DURATION);
		secondTapSideState.setSecondWrongAnswerAudio(R.raw.matrix_3_wrong_sound_3);
		stateMachine.addState(secondTapSideState);
		
		// Stage 2 transition state
		AutoNextScreenState thirdStageTransitionState = new AutoNextScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		thirdStageTransitionState.setAutoNextTimerDuration(AUTO_NEXT_TIMEOUT_DURATION);
		stateMachine.addState(thirdStageTransitionState);
		
		// Stage 3 (tap left)
		FixationDynamicScreenState lastTapSideState = new FixationDynamicScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		lastTapSideState.setContent(R.drawable.ic_ts_e_left);
		lastTapSideState.setContentTimeout(200);
		lastTapSideState.setAnswerOptionsType(TutorialScreenState.AnswerOptionsType.E);
		lastTapSideState.setCorrectAnswer(TutorialScreenState.Answer.LEFT);
		lastTapSideState.setCorrectAnswerAudio(R.raw.excellent);
		lastTapSideState.setWrongAnswerAudio(R.raw.incorrect_lets_give_it_another_try);
		lastTapSideState.setAutoNextTimerDuration(AUTO_NEXT_TIMEOUT_DURATION);
		lastTapSideState.setSecondWrongAnswerAudio(R.raw.matrix_3_wrong_sound_3);
		stateMachine.addState(lastTapSideState);
		
		// Result screen
		ResultScreenState resultState = new ResultScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		// The result screen sits at the last index, so transitionToNextState called from here
		// quits the machine instead of moving on.
		resultState.setAudioTrack(R.raw.st_ready);
		stateMachine.addState(resultState);
		
		return stateMachine;
	}
	
	/**
	 * SINGLE_TARGET builds ten states: welcome, transition, introduction, then three
	 * transition/test pairs, then the result screen. The three tests expect YES, NO and YES. All
	 * three tests use YES_NO options and the same content timeout of 500, unlike the shrinking
	 * ETEST timeouts.
	 */
	private TutorialScreenStateMachine createGaborTestTutorial(Context context, TutorialUIController uiController) {
		TutorialScreenStateMachine stateMachine = new TutorialScreenStateMachine(context, TutorialType.SINGLE_TARGET, uiController);
		
		// Welcome screen
		InstructionScreenState welcomeState = new InstructionScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		// Both welcome tracks are NO_MEDIA here, while the ETEST welcome sets only the first.
		welcomeState.setAudioTrack1(BaseWizardFragment.NO_MEDIA);
		welcomeState.setAudioTrack2(BaseWizardFragment.NO_MEDIA);
		stateMachine.addState(welcomeState);
		
		// Transition state
		AutoNextScreenState transitionState = new AutoNextScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		transitionState.setAutoNextTimerDuration(AUTO_NEXT_TIMEOUT_DURATION);
		stateMachine.addState(transitionState);
		
		// Introduction
		SingleTargetIntroductionScreenState introductionState = new SingleTargetIntroductionScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		// The introduction state receives its drawables, tracks and rings for each of its
		// sub-steps through these setters: an introduction step, two example steps, yes and no
		// answer steps and a finish track. All of them share the flash interval of 500.
		introductionState.setFlashCircleInterval(500);
		introductionState.setIntroductionStageContent(R.drawable.ic_ts_gabor_2cross);
		introductionState.setIntroductionStageAudio(R.raw.each_image_is_marked_in_this_gabor_is_in_midle);
		introductionState.setIntroductionStageFlashCircle(R.drawable.ic_tut_st_2rings);
		introductionState.setFirstStageContent(R.drawable.ic_ts_gabor_2cross);
		introductionState.setFirstStageAudio(R.raw.do_you_see_gabor_here_yes);
		introductionState.setFirstStageFlashCircle(R.drawable.ic_tut_empty_with_central_ring_new);
		introductionState.setSecondStageContent(R.drawable.ic_tut_st_2cross);
		introductionState.setSecondStageAudio(R.raw.lets_look_another_example_do_you_see_gabor_here_no);
		introductionState.setSecondStageFlashCircle(R.drawable.ic_tut_empty_with_central_ring_new);
		introductionState.setAnswerStageOptionAudio(R.raw.after_each_image_you_need);
		introductionState.setAnswerYesStageContent(R.drawable.ic_ts_gabor);
		introductionState.setAnswerYesStageAudio(R.raw.tap_on_left_if_gabor);
		introductionState.setAnswerNoStageAudio(R.raw.tap_on_right_if_not_gabor);
		introductionState.setFinishStageAudio(R.raw.matrix_1_correct_sound_short);
		stateMachine.addState(introductionState);
		
		// Stage 1 transition state
		AutoNextScreenState firstStageTransitionState = new AutoNextScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		firstStageTransitionState.setAutoNextTimerDuration(AUTO_NEXT_TIMEOUT_DURATION);
		stateMachine.addState(firstStageTransitionState);

		// Stage 1
		FixationDynamicScreenState firstStageState = new FixationDynamicScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		// Stages 1 and 3 use the same drawable and expect YES, while stage 2 uses a different
		// drawable and expects NO.
		firstStageState.setContent(R.drawable.ic_ts_gabor_2cross);
		firstStageState.setContentTimeout(500);	// TODO - correct
		firstStageState.setAnswerOptionsType(TutorialScreenState.AnswerOptionsType.YES_NO);
		firstStageState.setCorrectAnswer(TutorialScreenState.Answer.YES);
		firstStageState.setCorrectAnswerAudio(R.raw.matrix_2_correct_sound);
		firstStageState.setWrongAnswerAudio(R.raw.incorrect_lets_give_it_another_try);
		firstStageState.setAutoNextTimerDuration(AUTO_NEXT_TIMEOUT_DURATION);
		firstStageState.setSecondWrongAnswerAudio(R.raw.matrix_3_wrong_sound_3);
		stateMachine.addState(firstStageState);
		
		// Stage 2 transition state
		AutoNextScreenState lastStageTransitionState = new AutoNextScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		lastStageTransitionState.setAutoNextTimerDuration(AUTO_NEXT_TIMEOUT_DURATION);
		stateMachine.addState(lastStageTransitionState);
		
		// Stage 2
		FixationDynamicScreenState secondStageState = new FixationDynamicScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		secondStageState.setContent(R.drawable.ic_tut_st_2cross);	// TODO - correct
		secondStageState.setContentTimeout(500);	// TODO - correct
		secondStageState.setAnswerOptionsType(TutorialScreenState.AnswerOptionsType.YES_NO);
		secondStageState.setCorrectAnswer(TutorialScreenState.Answer.NO);
		secondStageState.setCorrectAnswerAudio(R.raw.excellent);
		secondStageState.setWrongAnswerAudio(R.raw.incorrect_lets_give_it_another_try);
		secondStageState.setAutoNextTimerDuration(AUTO_NEXT_TIMEOUT_DURATION);
		secondStageState.setSecondWrongAnswerAudio(R.raw.matrix_3_wrong_sound_3);
		stateMachine.addState(secondStageState);
		
		// Stage 3 transition state
		AutoNextScreenState thirdStageTransitionState = new AutoNextScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		thirdStageTransitionState.setAutoNextTimerDuration(AUTO_NEXT_TIMEOUT_DURATION);
		stateMachine.addState(thirdStageTransitionState);
		
		// Stage 3
		FixationDynamicScreenState thirdStageState = new FixationDynamicScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		thirdStageState.setContent(R.drawable.ic_ts_gabor_2cross);	// TODO - correct
		thirdStageState.setContentTimeout(500);	// TODO - correct
		thirdStageState.setAnswerOptionsType(TutorialScreenState.AnswerOptionsType.YES_NO);
		thirdStageState.setCorrectAnswer(TutorialScreenState.Answer.YES);
		thirdStageState.setCorrectAnswerAudio(R.raw.excellent);
		thirdStageState.setWrongAnswerAudio(R.raw.incorrect_lets_give_it_another_try);
		thirdStageState.setAutoNextTimerDuration(AUTO_NEXT_TIMEOUT_DURATION);
		thirdStageState.setSecondWrongAnswerAudio(R.raw.matrix_3_wrong_sound_3);
		stateMachine.addState(thirdStageState);
		
		// Result screen
		ResultScreenState resultState = new ResultScreenState(stateMachine, NO_ACTIVITY_TIMEOUT_DURATION);
		resultState.setAudioTrack(R.raw.st_ready);
		stateMachine.addState(resultState);
		
		return stateMachine;
	}
}
