/*
 * Shows the result dialog for the machine's mType and plays one audio track on entry, then
 * dismisses the dialog on exit.
 */
package com.gartenex.android.core.ui.activity.tutorial;

public class ResultScreenState extends TutorialScreenState {

    /**
     * Stays -1 unless setAudioTrack is called before enter.
     */
    private int mAudioTrack = -1;

    public ResultScreenState(TutorialScreenStateMachine screenStateMachine, long timeoutInMillis) {
        super(screenStateMachine, timeoutInMillis);
    }

    @Override
    public void enter() {
        super.enter();
        mStateMachine.showResultDialog(mStateMachine.mType);
        startAudioPlayback(mAudioTrack);
    }

    @Override
    public void exit() {
        super.exit();
        mStateMachine.dismissDialog();
    }

    public void setAudioTrack(int audioTrack) {
        mAudioTrack = audioTrack;
    }
}
