/*
 * Base behavior shared by tutorial screen states: an inactivity watchdog, an auto-advance timer
 * and one audio player, all tied to the owning TutorialScreenStateMachine. The timers run on their
 * own daemon threads and report back only by sending message codes to the machine, which passes
 * them to the current state's processMessage. Audio callbacks report through the machine's UI
 * forwarding methods. enter and exit both reset the UI through the machine. exit also stops the
 * watchdog and the audio, so neither runs on into the next state. The synchronized methods guard
 * the timer and player fields against those callback threads.
 */
package com.gartenex.android.core.ui.activity.tutorial;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Message;

import com.gartenex.android.core.ui.fragment.BaseWizardFragment;
import com.gartenex.android.core.util.Log;
import com.gartenex.android.core.util.State;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TutorialScreenState extends State {
	
	/**
	 * Message codes sent to the machine. The timers send TIMEOUT and TAP, and the machine sends
	 * PERFORM_TRANSITION after each transitionTo. The values must stay distinct because
	 * processMessage tells the codes apart by value alone.
	 */
	public static final int MSG_WHAT_PERFORM_TRANSITION = 0;
	public static final int MSG_WHAT_ACTION_START = 1;
	public static final int MSG_WHAT_ACTION_NEXT	= 2;
	public static final int MSG_WHAT_ACTION_BACK = 3;
	public static final int MSG_WHAT_ACTION_RESET = 4;	
	public static final int MSG_WHAT_ACTION_PAUSE	= 5;	
	public static final int MSG_WHAT_ACTION_ANSWER	= 6;	
	public static final int MSG_WHAT_ACTION_TIMEOUT = 7;
	public static final int MSG_WHAT_ACTION_TAP = 8;
	
	public static final int MSG_WHAT_EVENT_CONTENT_SHOWED = 9;
	
	public enum AnswerOptionsType { E, YES_NO };
	
	public enum Answer { LEFT, TOP, RIGHT, BOTTOM, YES, NO };
	
	protected final TutorialScreenStateMachine mStateMachine;
	
	private final long mInactivityTimeout;
	
	private Timer mTimeoutTimer;
	
	private Timer mAutoNextTimer;

	private MediaPlayer mMediaPlayer;
	
	/**
	 * inactivityTimeout is in milliseconds; -1 disables the watchdog.
	 */
	public TutorialScreenState(TutorialScreenStateMachine stateMachine, long inactivityTimeout) {
		super();
		
		mStateMachine = stateMachine;
		
		mInactivityTimeout = inactivityTimeout;
	}
	
	@Override
	public void enter() {
		mStateMachine.reset(-1);
		
		resetTimeoutTimer();
	}

	@Override
	public boolean processMessage(Message msg) {
		// PAUSE stops the watchdog without restarting it; only a later RESET, a TAP or re-entering
		// the state schedules it again. Codes not handled here return false, so they reach the
		// machine's unhandledMessage unless a subclass handles them.
		if (msg.what == MSG_WHAT_ACTION_PAUSE) {
			stopTimeoutTimer();
			
			return true;
		}
		else if (msg.what == MSG_WHAT_ACTION_RESET || msg.what == MSG_WHAT_ACTION_TAP) {
			resetTimeoutTimer();
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public void exit() {
		stopTimeoutTimer();
		
		stopAudioPlayback();
		
		mStateMachine.reset(-1);
	}
	
	protected synchronized void resetTimeoutTimer() {
		// The pending timer is cancelled first, so at most one timeout is outstanding. A new Timer
		// is built every time because a cancelled java.util.Timer cannot schedule again.
		stopTimeoutTimer();

		if (mInactivityTimeout != -1) {
			mTimeoutTimer = new Timer(true);
			mTimeoutTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					mStateMachine.sendMessage(MSG_WHAT_ACTION_TIMEOUT);
				}
				
			}, mInactivityTimeout);
		}
	}
	
	protected synchronized void stopTimeoutTimer() {
		if (mTimeoutTimer != null) {
			mTimeoutTimer.cancel();
			mTimeoutTimer = null;
		}
	}
	
	protected synchronized void startAutoNextTimer(long delay) {
		stopAutoNextTimer();

		// A delay of -1 only cancels the existing timer and leaves none running.
		if (delay != -1) {
			mAutoNextTimer = new Timer(true);
			mAutoNextTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					mStateMachine.sendMessage(MSG_WHAT_ACTION_TAP);
				}
				
			}, delay);
		}
	}
	
	protected synchronized void stopAutoNextTimer() {
		if (mAutoNextTimer != null) {
			mAutoNextTimer.cancel();
			mAutoNextTimer = null;
		}
	}

	protected synchronized void startAudioPlayback(final int resourceId) {
		stopAudioPlayback();
		
		// Any previous track is released before a new player is built. Preparation is
		// asynchronous, so playback begins in onAudioPlaybackPrepared, and completion releases the
		// player in onAudioPlaybackStopped.
		if (resourceId != -1 && resourceId != BaseWizardFragment.NO_MEDIA) {
			AssetFileDescriptor fileDescriptor = null;
			try {
				Context context = mStateMachine.mContext;
				
				fileDescriptor = context.getResources().openRawResourceFd(resourceId);
				
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						onAudioPlaybackPrepared(resourceId);
					}
				});
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						onAudioPlaybackStopped(resourceId);
					}
				});
				
				mMediaPlayer.prepareAsync();
			} catch(Exception e) {
				Log.e("Failed to start audio playback", e);
			} finally {
				// The descriptor is closed whether setup succeeded or threw.
				if (fileDescriptor != null) {
					try {
						fileDescriptor.close();
					} catch (IOException e) {
						Log.e("Failed to close audio file descriptor", e);
					}
				}
			}
		}
		else if(resourceId == BaseWizardFragment.NO_MEDIA){
			// No audio for this step, report playback as finished right away
			onAudioPlaybackStopped(resourceId);
		}
	}
	
	protected synchronized void stopAudioPlayback() {
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
			}
			
			mMediaPlayer = null;
		} catch(Exception e) {
			Log.e("Failed to stop audio playback", e);
		}
	}
	
	protected synchronized void pauseAudioPlayback() {
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		} catch(Exception e) {
			Log.e("Failed to pause audio playback", e);
		}
	}
	
	protected synchronized void resumeAudioPlayback() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
			}
		} catch(Exception e) {
			Log.e("Failed to resume audio playback", e);
		}
	}
	
	protected synchronized void onAudioPlaybackPrepared(int resourceId) {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
			}
		} catch(Exception e) {
			Log.e("Failed to start audio playback", e);
		}
		// The machine is told that playback started even if start threw, because this call sits
		// outside the try.
		mStateMachine.onAudioPlaybackStarted();
	}
	
	protected synchronized void onAudioPlaybackStopped(int resourceId) {
		// The finished player is released before the UI is notified, so a later pause or resume
		// finds no player and does nothing.
		stopAudioPlayback();
		
		mStateMachine.onAudioPlaybackStopped();
	}
}
