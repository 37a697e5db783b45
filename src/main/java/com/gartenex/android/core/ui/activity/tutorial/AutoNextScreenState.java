/*
 * A tutorial screen that shows the idle content on entry and moves to the next state when its
 * auto-next timer message (8) arrives; every other message goes to the base state.
 */
package com.gartenex.android.core.ui.activity.tutorial;

import android.os.Message;

public class AutoNextScreenState extends TutorialScreenState {

    /**
     * Stays -1 until setAutoNextTimerDuration is called; enter passes it to startAutoNextTimer
     * unchanged.
     */
    private long mAutoNextDuration = -1;

    public AutoNextScreenState(TutorialScreenStateMachine screenStateMachine, long timeoutInMillis) {
        super(screenStateMachine, timeoutInMillis);
    }

    @Override
    public void enter() {
        super.enter();
        startAutoNextTimer(mAutoNextDuration);
        mStateMachine.showIdleContent();
    }

    @Override
    public boolean processMessage(Message message) {
        switch (message.what) {
            case 8: // auto-next timer elapsed
                mStateMachine.transitionToNextState();
                return true;
            default:
                return super.processMessage(message);
        }
    }

    public void setAutoNextTimerDuration(long duration) {
        mAutoNextDuration = duration;
    }
}
