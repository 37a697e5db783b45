/*
 * Shows the instruction dialog for the machine's mType and plays the first track on entry. Message
 * 1 moves to the next state, 2 plays the second track, 3 replays the first, and 5 and 4 pause and
 * resume audio. exit dismisses the dialog.
 */
package com.gartenex.android.core.ui.activity.tutorial;

import android.os.Message;

public class InstructionScreenState extends TutorialScreenState {

    /**
     * Both tracks stay 0 if never set, unlike the -1 default the other screens use.
     */
    private int mAudioTrack1;
    private int mAudioTrack2;

    public InstructionScreenState(TutorialScreenStateMachine screenStateMachine, long timeoutInMillis) {
        super(screenStateMachine, timeoutInMillis);
    }

    @Override
    public void enter() {
        // enter does not call super.enter(), so only the dialog and the first track are started
        // here.
        mStateMachine.showInstructionDialog(mStateMachine.mType);
        startAudioPlayback(mAudioTrack1);
    }

    /**
     * Overridden as a no-op, so no timeout timer is reset while this screen is active.
     */
    @Override
    protected synchronized void resetTimeoutTimer() {
        // disabled for instruction screen
    }

    @Override
    public boolean processMessage(Message message) {
        boolean messageProcessed = super.processMessage(message);

        switch (message.what) {
            case 1: // next
                mStateMachine.transitionToNextState();
                messageProcessed = true;
                break;
            case 2:
                startAudioPlayback(mAudioTrack2);
                messageProcessed = true;
                break;
            case 3:
                startAudioPlayback(mAudioTrack1);
                messageProcessed = true;
                break;
            case 5: // pause
                pauseAudioPlayback();
                messageProcessed = true;
                break;
            case 4: // resume
                resumeAudioPlayback();
                messageProcessed = true;
                break;
            default:
                break;
        }

        return messageProcessed;
    }

    @Override
    public void exit() {
        super.exit();
        mStateMachine.dismissDialog();
    }

    public void setAudioTrack1(int track) {
        mAudioTrack1 = track;
    }

    public void setAudioTrack2(int track) {
        mAudioTrack2 = track;
    }
}
