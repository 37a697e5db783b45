/*
 * Screen operations that a tutorial needs. TutorialScreenStateMachine implements this interface,
 * so states can call it, and also wraps another instance, forwarding every call to it on the main
 * thread. An implementation handed to the machine is therefore called on the UI thread.
 */
package com.gartenex.android.core.ui.activity.tutorial;

public interface TutorialUIController {

	public void showInstructionDialog(final TutorialType type);
			
	public void dismissDialog();
	
	public void showContent(final int resourceId, final long timeout);
	
	public void showIdleContent();
	
	public void flashCircle(final int resourceId, final int cycles, final long timeout, final boolean hideAfterFlash);
	
	public void flashCircle(final int resourceId, final long timeout);
	
	public void showAnswerOptions(final TutorialScreenState.AnswerOptionsType type, final long timeout);
	
	public void onRightAnswer();
	
	public void onWrongAnswer();
	
	public void showCorrectAnswer(final TutorialScreenState.Answer answer);
	
	/**
	 * States pass -1 here on both enter and exit.
	 */
	public void reset(final long delay);
	
	public void showInactivityDialog();
	
	public void showResultDialog(final TutorialType type);
	
	public void onAudioPlaybackStarted();
	
	public void onAudioPlaybackStopped();
	
}
