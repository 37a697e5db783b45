package com.gartenex.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat state machine that handles its messages one at a time, in order, on its own thread.
 * <p>
 * Each message goes to the current state's {@link IState#processMessage}; a message the state does
 * not handle goes to {@link #unhandledMessage}. A transition requested with {@link #transitionTo}
 * is performed after that (exit of the current state, then enter of the destination).
 * {@link #quit()} exits the current state and stops the thread; messages sent afterwards are
 * ignored.
 */
public class StateMachine {

    private final String mName;

    private final HandlerThread mThread;

    private final Handler mHandler;

    private final List<State> mStates = new ArrayList<>();

    private State mInitialState;

    private volatile IState mCurrentState;

    private IState mDestState;

    private volatile boolean mQuitting;

    protected StateMachine(String name) {
        mName = name;
        mThread = new HandlerThread(name);
        mThread.start();
        mHandler = new Handler(mThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
    }

    /**
     * Adds a state. The first state added is the initial state unless {@link #setInitialState}
     * names another one.
     */
    protected final void addState(State state) {
        synchronized (mStates) {
            mStates.add(state);
        }
    }

    protected final void setInitialState(State state) {
        mInitialState = state;
    }

    protected final IState getCurrentState() {
        return mCurrentState;
    }

    /**
     * Requests a transition to the given state. It is performed after the message being handled,
     * or after the next message when called outside message handling.
     */
    protected void transitionTo(IState state) {
        synchronized (this) {
            mDestState = state;
        }
    }

    /**
     * Called on the machine's thread for a message the current state did not handle.
     */
    protected void unhandledMessage(Message msg) {
        Log.d("%s: unhandled message %d in state %s", mName, msg.what,
                mCurrentState != null ? mCurrentState.getName() : null);
    }

    /**
     * Enters the initial state on the machine's thread.
     */
    public void start() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mQuitting) {
                    return;
                }
                State initialState = mInitialState;
                if (initialState == null) {
                    synchronized (mStates) {
                        initialState = mStates.isEmpty() ? null : mStates.get(0);
                    }
                }
                if (initialState != null) {
                    mCurrentState = initialState;
                    initialState.enter();
                }
                performTransitions();
            }
        });
    }

    /**
     * Exits the current state and stops the machine's thread. Messages that are still queued or
     * sent later are dropped.
     */
    public void quit() {
        if (mQuitting) {
            return;
        }
        mQuitting = true;
        mHandler.postAtFrontOfQueue(new Runnable() {

            @Override
            public void run() {
                IState currentState = mCurrentState;
                mCurrentState = null;
                takeDestState();
                if (currentState != null) {
                    currentState.exit();
                }
                mThread.quit();
            }
        });
    }

    public void sendMessage(int what) {
        if (!mQuitting) {
            mHandler.sendMessage(mHandler.obtainMessage(what));
        }
    }

    public void sendMessage(int what, Object obj) {
        if (!mQuitting) {
            mHandler.sendMessage(mHandler.obtainMessage(what, obj));
        }
    }

    private void processMessage(Message msg) {
        if (mQuitting) {
            return;
        }
        IState currentState = mCurrentState;
        if (currentState == null || !currentState.processMessage(msg)) {
            unhandledMessage(msg);
        }
        performTransitions();
    }

    private void performTransitions() {
        IState destState = takeDestState();
        while (destState != null && !mQuitting) {
            IState currentState = mCurrentState;
            if (currentState != null) {
                currentState.exit();
            }
            mCurrentState = destState;
            destState.enter();
            destState = takeDestState();
        }
    }

    private synchronized IState takeDestState() {
        IState destState = mDestState;
        mDestState = null;
        return destState;
    }
}
