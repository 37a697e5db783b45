/*
 * Shows content, plays its audio, flashes a focus circle and shows the answer options together on
 * entry, then scores each answer message against mCorrectAnswer by reference. A first wrong answer
 * plays the wrong-response track and flashes the circle again; when that track stops, the correct
 * answer is shown and the state stays put for a second try. The stop callback of each response
 * track picks what follows: a correct answer on either attempt goes to the next state, and a
 * second wrong answer restarts from the first state.
 */
package com.gartenex.android.core.ui.activity.tutorial;

import android.os.Message;

public class FixationStaticScreenState extends TutorialScreenState {

    /**
     * Delay passed to reset after a correct answer; both wrong-answer paths that reset use -1
     * instead.
     */
    private static final long RIGHT_ANSWER_RESET_DELAY = 500;

    private int mContent;
    private int mFocusCircle;
    private int mFocusCircleShowCount;
    private long mFocusCircleFlashInterval;
    private AnswerOptionsType mAnswerOptionsType;
    private Answer mCorrectAnswer;

    private int mContentAudioTrack = -1;
    private int mCorrectResponseAudioTrack = -1;
    private int mWrongResponseAudioTrack = -1;
    private int mSecondWrongResponseAudioTrack = -1;

    /**
     * Set by the first wrong answer and cleared only in exit, so the second wrong answer in the
     * same visit takes the restart branch.
     */
    private boolean mSecondAttempt;

    public FixationStaticScreenState(TutorialScreenStateMachine screenStateMachine, long timeoutInMillis) {
        super(screenStateMachine, timeoutInMillis);
    }

    @Override
    public void enter() {
        super.enter();
        startAudioPlayback(mContentAudioTrack);
        mStateMachine.showContent(mContent, -1);
        mStateMachine.flashCircle(mFocusCircle, mFocusCircleShowCount, mFocusCircleFlashInterval, true);
        mStateMachine.showAnswerOptions(mAnswerOptionsType, -1);
    }

    @Override
    public boolean processMessage(Message message) {
        // The base result stands for unmatched messages; the handled cases force true.
        boolean messageProcessed = super.processMessage(message);

        switch (message.what) {
            case 6: // answer selected
                if (message.obj == mCorrectAnswer) {
                    mStateMachine.reset(RIGHT_ANSWER_RESET_DELAY);
                    mStateMachine.onRightAnswer();
                    startAudioPlayback(mCorrectResponseAudioTrack);
                } else {
                    if (mSecondAttempt) {
                        mStateMachine.reset(-1);
                        mStateMachine.onWrongAnswer();
                        startAudioPlayback(mSecondWrongResponseAudioTrack);
                    } else {
                        mStateMachine.onWrongAnswer();
                        startAudioPlayback(mWrongResponseAudioTrack);
                        // Repeats the entry flash with the same circle, count and interval.
                        mStateMachine.flashCircle(mFocusCircle, mFocusCircleShowCount, mFocusCircleFlashInterval, true);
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
        mSecondAttempt = false;
    }

    @Override
    protected synchronized void onAudioPlaybackStopped(int track) {
        super.onAudioPlaybackStopped(track);

        // Checked in this order, so if two track fields share an id the earlier branch wins; unset
        // tracks are all -1.
        if (track == mSecondWrongResponseAudioTrack) {
            mStateMachine.transitionToFirstState();
        } else if (track == mCorrectResponseAudioTrack) {
            mStateMachine.transitionToNextState();
        } else if (track == mWrongResponseAudioTrack) {
            // Reached only after a first wrong answer; no state change happens, so the next answer
            // message is scored with mSecondAttempt true.
            mStateMachine.showCorrectAnswer(mCorrectAnswer);
        }
    }

    public void setContentAudioTrack(int track) {
        mContentAudioTrack = track;
    }

    public int getContent() {
        return mContent;
    }

    public void setContent(int content) {
        mContent = content;
    }

    public void setFocusCircle(int circle) {
        mFocusCircle = circle;
    }

    public void setFocusCircleShowCount(int showCount) {
        mFocusCircleShowCount = showCount;
    }

    public void setFocusCircleFlashInterval(long interval) {
        mFocusCircleFlashInterval = interval;
    }

    public void setAnswerOptionsType(AnswerOptionsType answerOptionsType) {
        mAnswerOptionsType = answerOptionsType;
    }

    public void setCorrectAnswer(Answer correctAnswer) {
        mCorrectAnswer = correctAnswer;
    }

    public void setCorrectResponseAudioTrack(int track) {
        mCorrectResponseAudioTrack = track;
    }

    public void setWrongResponseAudioTrack(int track) {
        mWrongResponseAudioTrack = track;
    }

    public void setSecondWrongResponseAudioTrack(int track) {
        mSecondWrongResponseAudioTrack = track;
    }
}
