/*
 * Plays a scripted walkthrough in which each audio track's stop callback starts the next stage:
 * introduction, first stage, second stage, the answer-option prompt, a demo with YES as the
 * correct answer, then NO, then a finish track that moves the machine to the next state. Along the
 * way, stages swap the content, flash a circle or show answer options. Only pause and resume
 * messages are handled here, and the timeout reset is a no-op, so the sequence advances with no
 * answer input.
 */
package com.gartenex.android.core.ui.activity.tutorial;

import android.os.Message;

public class SingleTargetIntroductionScreenState extends TutorialScreenState {

    private int mIntroductionStageContent;
    private int mIntroductionStageAudio;
    private int mIntroductionStageFlashCircle;
    private int mFirstStageContent;
    private int mFirstStageAudio;
    private int mFirstStageFlashCircle;
    private int mSecondStageContent;
    private int mSecondStageAudio;
    private int mSecondStageFlashCircle;
    private int mAnswerStageOptionAudio;
    private int mAnswerYesStageContent;
    private int mAnswerYesStageAudio;
    private int mAnswerNoStageAudio;
    private int mFinishStageAudio;
    /**
     * One interval shared by all three flash stages.
     */
    private long mFlashCircleInterval;
    /**
     * Written by the pause and resume messages and read when a track is prepared; volatile makes
     * the write visible to whichever thread runs that callback.
     */
    private volatile boolean mPaused;

    public SingleTargetIntroductionScreenState(TutorialScreenStateMachine screenStateMachine, long timeoutInMillis) {
        super(screenStateMachine, timeoutInMillis);
    }

    @Override
    public void enter() {
        super.enter();
        startAudioPlayback(mIntroductionStageAudio);

        mStateMachine.showContent(mIntroductionStageContent, -1);
        mStateMachine.flashCircle(mIntroductionStageFlashCircle, mFlashCircleInterval);
    }

    @Override
    public boolean processMessage(Message message) {
        boolean messageProcessed = super.processMessage(message);

        switch (message.what) {
            case 5: // pause
                // Recorded before pausing so that a track started later in the chain is also
                // paused once it is prepared.
                mPaused = true;
                pauseAudioPlayback();
                messageProcessed = true;
                break;
            case 4: // resume
                mPaused = false;
                resumeAudioPlayback();
                messageProcessed = true;
                break;
            default:
                break;
        }

        return messageProcessed;
    }

    @Override
    protected synchronized void onAudioPlaybackStopped(int audioTrack) {
        super.onAudioPlaybackStopped(audioTrack);

        // Each branch keys on the track that just stopped. Unset stage fields all default to 0, so
        // if two of them share an id, only the first matching branch runs and later stages are
        // skipped. Example: when the introduction track stops, the first-stage track starts and
        // the first-stage content and circle replace the introduction ones.
        if (audioTrack == mIntroductionStageAudio) {
            startAudioPlayback(mFirstStageAudio);

            mStateMachine.showContent(mFirstStageContent, -1);
            mStateMachine.flashCircle(mFirstStageFlashCircle, mFlashCircleInterval);
        } else if (audioTrack == mFirstStageAudio) {
            startAudioPlayback(mSecondStageAudio);

            mStateMachine.showContent(mSecondStageContent, -1);
            mStateMachine.flashCircle(mSecondStageFlashCircle, mFlashCircleInterval);
        } else if (audioTrack == mSecondStageAudio) {
            startAudioPlayback(mAnswerStageOptionAudio);
            mStateMachine.reset(-1);
        } else if (audioTrack == mAnswerStageOptionAudio) {
            startAudioPlayback(mAnswerYesStageAudio);

            mStateMachine.showContent(mAnswerYesStageContent, -1);
            // The YES demo shows the yes/no options and marks YES; the next stage resets first,
            // then shows the options again and marks NO.
            mStateMachine.showAnswerOptions(AnswerOptionsType.YES_NO, -1);
            mStateMachine.showCorrectAnswer(Answer.YES);
        } else if (audioTrack == mAnswerYesStageAudio) {
            startAudioPlayback(mAnswerNoStageAudio);
            mStateMachine.reset(-1);

            mStateMachine.showAnswerOptions(AnswerOptionsType.YES_NO, -1);
            mStateMachine.showCorrectAnswer(Answer.NO);
        } else if (audioTrack == mAnswerNoStageAudio) {
            startAudioPlayback(mFinishStageAudio);
            mStateMachine.reset(-1);
        } else if (audioTrack == mFinishStageAudio) {
            // The finish stage starts no further track, so it ends the chain by leaving the state.
            mStateMachine.transitionToNextState();
        }
    }

    /**
     * Overridden as a no-op, so nothing resets the timeout timer during the walkthrough.
     */
    @Override
    protected synchronized void resetTimeoutTimer() {
        // disabled
    }

    @Override
    protected synchronized void onAudioPlaybackPrepared(int audioTrack) {
        super.onAudioPlaybackPrepared(audioTrack);

        // If a pause arrived before this track was prepared, it is paused now, so the chain stays
        // held until a resume message.
        if (mPaused) {
            pauseAudioPlayback();
        }
    }

    public void setIntroductionStageContent(int content) {
        mIntroductionStageContent = content;
    }

    public void setIntroductionStageAudio(int track) {
        mIntroductionStageAudio = track;
    }

    public void setFlashCircleInterval(long interval) {
        mFlashCircleInterval = interval;
    }

    public void setIntroductionStageFlashCircle(int circle) {
        mIntroductionStageFlashCircle = circle;
    }

    public void setFirstStageContent(int content) {
        mFirstStageContent = content;
    }

    public void setFirstStageAudio(int track) {
        mFirstStageAudio = track;
    }

    public void setFirstStageFlashCircle(int circle) {
        mFirstStageFlashCircle = circle;
    }

    public void setSecondStageContent(int content) {
        mSecondStageContent = content;
    }

    public void setSecondStageAudio(int track) {
        mSecondStageAudio = track;
    }

    public void setSecondStageFlashCircle(int circle) {
        mSecondStageFlashCircle = circle;
    }

    public void setAnswerStageOptionAudio(int track) {
        mAnswerStageOptionAudio = track;
    }

    public void setAnswerYesStageContent(int content) {
        mAnswerYesStageContent = content;
    }

    public void setAnswerYesStageAudio(int track) {
        mAnswerYesStageAudio = track;
    }

    public void setAnswerNoStageAudio(int track) {
        mAnswerNoStageAudio = track;
    }

    public void setFinishStageAudio(int track) {
        mFinishStageAudio = track;
    }
}
