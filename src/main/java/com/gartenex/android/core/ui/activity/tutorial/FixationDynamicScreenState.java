/*
 * Runs a timed question: enter shows the content for mContentTimeout, the content-timeout message
 * then shows the answer options, and an answer message is scored against mCorrectAnswer. A first
 * wrong answer shows idle content and plays the wrong-answer track. When that track stops, the
 * auto-next timer starts, and its message shows the content again, so the content, timeout and
 * options cycle repeats for a second try. The stop callback of each response track chooses the
 * next state, and mFinishing keeps late timer messages from redrawing after a final answer.
 */
package com.gartenex.android.core.ui.activity.tutorial;

import android.os.Message;

public class FixationDynamicScreenState extends TutorialScreenState {

    private int mContent;
    private long mContentTimeout;
    private AnswerOptionsType mAnswerOptionsType;

    /**
     * Set only when the wrong-answer track stops, so an auto-next message arriving before then
     * does not replay the content.
     */
    private boolean mWrongAnswerAudioPlayed;
    private boolean mSecondAttempt;
    /**
     * True once a final answer (correct, or second wrong) is given; it stops messages 8 and 9 from
     * showing content or options again while the response audio plays.
     */
    private boolean mFinishing;

    protected int mCorrectAnswerAudio = -1;
    protected int mWrongAnswerAudio = -1;
    private int mSecondWrongAnswerAudio = -1;

    protected Answer mCorrectAnswer;

    private long mAutoNextDuration = -1;

    public FixationDynamicScreenState(TutorialScreenStateMachine screenStateMachine, long timeoutInMillis) {
        super(screenStateMachine, timeoutInMillis);
    }

    @Override
    public void enter() {
        super.enter();

        mStateMachine.showContent(mContent, mContentTimeout);
    }

    @Override
    public boolean processMessage(Message message) {
        // The base result is kept for messages no case matches; each matched case forces true.
        boolean messageProcessed = super.processMessage(message);

        switch (message.what) {
            case 9: // content timeout
                if (!mFinishing) {
                    mStateMachine.showAnswerOptions(mAnswerOptionsType, 500);
                }
                messageProcessed = true;
                break;
            case 8: // auto-next timer elapsed
                if (mWrongAnswerAudioPlayed && !mFinishing) {
                    mStateMachine.showContent(mContent, mContentTimeout);
                }
                messageProcessed = true;
                break;
            case 6: // answer selected
                resetTimeoutTimer();

                // Compared by reference, so only the exact object passed to setCorrectAnswer
                // counts as correct.
                if (message.obj == mCorrectAnswer) {
                    mStateMachine.reset(-1);
                    mStateMachine.onRightAnswer();
                    startAudioPlayback(mCorrectAnswerAudio);
                    mFinishing = true;
                } else {
                    if (mSecondAttempt) {
                        mFinishing = true;
                        mStateMachine.reset(-1);
                        mStateMachine.onWrongAnswer();
                        startAudioPlayback(mSecondWrongAnswerAudio);
                    } else {
                        mStateMachine.showIdleContent();
                        mStateMachine.showAnswerOptions(null, -1);
                        mStateMachine.onWrongAnswer();
                        startAudioPlayback(mWrongAnswerAudio);
                        mSecondAttempt = true;
                    }
                }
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
        // Flags are cleared on exit so the next entry starts at the first attempt with no pending
        // replay or finishing state.
        mFinishing = false;
        mSecondAttempt = false;
        mWrongAnswerAudioPlayed = false;
    }

    @Override
    protected synchronized void onAudioPlaybackStopped(int track) {
        super.onAudioPlaybackStopped(track);

        // Branches are checked in this order, so if two track fields hold the same id the earlier
        // branch wins; tracks never set are all -1.
        if (track == mSecondWrongAnswerAudio) {
            mStateMachine.transitionToState(2);
        } else if (track == mCorrectAnswerAudio) {
            // A correct answer given on the second attempt goes back through
            // transitionToPreviousState(this) instead of forward, and clears the flag itself.
            if (mSecondAttempt) {
                mStateMachine.transitionToPreviousState(this);
                mSecondAttempt = false;
            } else {
                mStateMachine.transitionToNextState();
            }
        } else if (track == mWrongAnswerAudio) {
            mWrongAnswerAudioPlayed = true;
            // The auto-next message from this timer replays the content, and that content's
            // timeout shows the options again for the second attempt.
            startAutoNextTimer(mAutoNextDuration);
        }
    }

    public int getContent() {
        return mContent;
    }

    public void setContent(int content) {
        mContent = content;
    }

    public void setContentTimeout(long timeoutInMillis) {
        mContentTimeout = timeoutInMillis;
    }

    public void setAnswerOptionsType(AnswerOptionsType answerOptionsType) {
        mAnswerOptionsType = answerOptionsType;
    }

    public void setCorrectAnswer(Answer correctAnswer) {
        mCorrectAnswer = correctAnswer;
    }

    public void setCorrectAnswerAudio(int audioTrack) {
        mCorrectAnswerAudio = audioTrack;
    }

    public void setWrongAnswerAudio(int audioTrack) {
        mWrongAnswerAudio = audioTrack;
    }

    public void setSecondWrongAnswerAudio(int audioTrack) {
        mSecondWrongAnswerAudio = audioTrack;
    }

    public void setAutoNextTimerDuration(long duration) {
        mAutoNextDuration = duration;
    }
}
