/*
 * Runs a tutorial as a linear sequence of TutorialScreenState objects and bridges them to the
 * screen. The states are kept in a list in the order addState received them. The next, previous
 * and index helpers move by list position, and the machine quits after the last state. The class
 * implements TutorialUIController itself: each method posts the call to a Handler on the main
 * looper and forwards it to the wrapped controller, so states running on the machine, timer or
 * media threads can drive the UI. A null controller turns all of these calls into no-ops.
 */
package com.gartenex.android.core.ui.activity.tutorial;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.gartenex.android.core.util.IState;
import com.gartenex.android.core.util.StateMachine;

import java.util.ArrayList;
import java.util.List;

/**
 * Tutorial flow
 * <p>
 * 1) Instructions
 * 2) First stage instructions
 * 3) First test stage
 * 4) Second stage instructions
 * 5) Second test stage
 * 6) Third stage instructions
 * 7) Third test stage
 * 8) Result
 *
 */
public class TutorialScreenStateMachine extends StateMachine implements TutorialUIController {

	/**
	 * Package-private so that TutorialScreenState can open raw audio resources through it.
	 */
	final Context mContext;
	
	final Handler mUiHandler;
	
	final TutorialType mType;
	
	private final List<TutorialScreenState> mScreenStates = new ArrayList<>();
	
	private final TutorialUIController mUiController;
	
	public TutorialScreenStateMachine(Context context, TutorialType type, TutorialUIController uiController) {
		super(TutorialScreenStateMachine.class.getName());
		
		mContext = context;
		// Bound to the main looper, so every forwarded call runs on the UI thread whatever thread
		// called it.
		mUiHandler = new Handler(mContext.getMainLooper());
		mType = type;
		mUiController = uiController;
	}
	
	@Override
	protected void transitionTo(IState state) {
		super.transitionTo(state);
		
		sendMessage(TutorialScreenState.MSG_WHAT_PERFORM_TRANSITION);
	}
	
	@Override
	protected void unhandledMessage(Message msg) {
		super.unhandledMessage(msg);
		
		// Only TIMEOUT gets extra handling here: when the current state leaves the watchdog's
		// message unhandled, the inactivity dialog is posted to the UI thread. Other unhandled
		// codes get only the base class behavior.
		if (msg.what == TutorialScreenState.MSG_WHAT_ACTION_TIMEOUT) {
			mUiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (mUiController != null) {
						mUiController.showInactivityDialog();
					}
				}
			});
		}
	}
	
	public void addState(TutorialScreenState state) {
		super.addState(state);
		
		// The first state added becomes the initial state, so the order of addState calls decides
		// where the tutorial starts as well as its sequence.
		if (mScreenStates.isEmpty()) {
			setInitialState(state);
		}
		
		mScreenStates.add(state);
	}
	
	protected void transitionToFirstState() {
		// Throws IndexOutOfBoundsException if no state was added.
		TutorialScreenState firstState = mScreenStates.get(0);
		transitionTo(firstState);
	}
	
	protected void transitionToState(int position) {
		TutorialScreenState state = mScreenStates.get(position);
		transitionTo(state);
	}
	
	protected void transitionToPreviousState(TutorialScreenState state) {
		int previousStatePosition = mScreenStates.indexOf(state);
		// Moves back only from index 2 or later, so the earliest it can land on is index 1. From
		// index 0, from index 1 or from a state not in the list, nothing happens. Example: a state
		// at index 4 goes to index 3.
		if (previousStatePosition > 1) {	// skip 0 state because it is an initial state
			transitionToState(previousStatePosition - 1);
		}
	}
	
	protected void transitionToNextState() {
		IState state = getCurrentState();

		// A current state that is not in the list gives -1, and no transition happens. From the
		// last index, for example index 7 of the eight ETEST states, the machine quits instead of
		// moving on.
		int position = mScreenStates.indexOf(state);
		if (position != -1) {
			if (position + 1 < mScreenStates.size()) {
				transitionTo(mScreenStates.get(position + 1));
			}
			else {
				quit();
			}
		}
	}
	
	public TutorialType getType() {
		return mType;
	}

	@Override
	public void showInstructionDialog(final TutorialType type) {
		// Posting means the call returns before the UI acts. Posted calls run on the UI thread in
		// the order they were posted, so a state's sequence of UI commands is preserved.
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.showInstructionDialog(type);
				}
			}
		});
	}
	
	@Override
	public void dismissDialog() {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.dismissDialog();
				}
			}
		});
	}

	@Override
	public void showContent(final int resourceId, final long delay) {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.showContent(resourceId, delay);
				}
			}
		});
	}
	
	@Override
	public void showIdleContent() {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.showIdleContent();
				}
			}
		});
	}

	@Override
	public void flashCircle(final int resourceId, final int cycles, final long timeout, final boolean hideAfterFlash) {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.flashCircle(resourceId, cycles, timeout, hideAfterFlash);
				}
			}
		});
	}
	
	@Override
	public void flashCircle(final int resourceId, final long timeout) {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.flashCircle(resourceId, timeout);
				}
			}
		});
	}
	
	@Override
	public void showAnswerOptions(final TutorialScreenState.AnswerOptionsType type, final long timeout) {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.showAnswerOptions(type, timeout);
				}
			}
		});
	}

	@Override
	public void onRightAnswer() {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.onRightAnswer();
				}
			}
		});
	}
	
	@Override
	public void onWrongAnswer() {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.onWrongAnswer();
				}
			}
		});
	}

	@Override
	public void showCorrectAnswer(final TutorialScreenState.Answer answer) {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.showCorrectAnswer(answer);
				}
			}
		});
	}
	
	@Override
	public void reset(final long delay) {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.reset(delay);
				}
			}
		});
	}

	@Override
	public void showInactivityDialog() {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.showInactivityDialog();
				}
			}
		});
	}
	
	@Override
	public void showResultDialog(final TutorialType type) {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.showResultDialog(type);
				}
			}
		});
	}
	
	@Override
	public void onAudioPlaybackStarted() {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.onAudioPlaybackStarted();
				}
			}
		});
	}
	
	@Override
	public void onAudioPlaybackStopped() {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mUiController != null) {
					mUiController.onAudioPlaybackStopped();
				}
			}
		});
	}
}
