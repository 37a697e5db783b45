/*
 * Checks that the tutorial screen state machine handles messages one at a time, in the order sent,
 * on its own thread, and that it exits one screen and enters the next between them. start builds a
 * machine of anonymous screens that write each enter, exit and handled message into mLog and move
 * on at ACTION_NEXT. A proxy UI controller records the name of each call made on it into mUiCalls.
 * Each test sends messages, then waits through idleUntil for the log to reach its expected
 * contents.
 */
package com.gartenex.android.core.ui.activity.tutorial;

import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.gartenex.android.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TutorialScreenStateMachineTest {

    /**
     * The machine's thread writes this list and the test thread reads it, so it is a synchronized
     * list.
     */
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> mUiCalls = new ArrayList<>();

    @After
    public void tearDown() {
        TestSupport.endProcess();
    }

    /** Builds and starts a machine of screens that log what they get and go on at ACTION_NEXT. */
    private TutorialScreenStateMachine start(String... names) {
        // Every method called on this proxy only records its name, so the tests can see which UI
        // calls the machine made without any views.
        TutorialUIController ui = (TutorialUIController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TutorialUIController.class}, (proxy, method, args) -> mUiCalls.add(method.getName()));
        TutorialScreenStateMachine machine = new TutorialScreenStateMachine(RuntimeEnvironment.getApplication(), TutorialType.ETEST, ui);
        for (final String name : names) {
            // The screens are added in the order given, so the first name is entered at start and
            // ACTION_NEXT moves on to the next name.
            machine.addState(new TutorialScreenState(machine, -1) {
                @Override
                public void enter() {
                    mLog.add(name + ".enter");
                }

                @Override
                public void exit() {
                    mLog.add(name + ".exit");
                }

                @Override
                public boolean processMessage(Message msg) {
                    if (msg.what != MSG_WHAT_PERFORM_TRANSITION) {
                        // A "!" is appended when the message runs on a thread not named after the
                        // machine class, so any message handled off that thread breaks the
                        // equality check.
                        mLog.add(name + "." + msg.what + (Thread.currentThread().getName().equals(TutorialScreenStateMachine.class.getName()) ? "" : "!"));
                    }
                    if (msg.what == MSG_WHAT_ACTION_NEXT) {
                        mStateMachine.transitionToNextState();
                    }
                    return msg.what == MSG_WHAT_ACTION_NEXT || super.processMessage(msg);
                }
            });
        }
        machine.start();
        return machine;
    }

    @Test
    public void messagesAreHandledInOrderOnTheMachineThreadAcrossTransitions() throws Exception {
        final TutorialScreenStateMachine machine = start("a", "b");
        machine.sendMessage(TutorialScreenState.MSG_WHAT_ACTION_TAP);
        machine.sendMessage(TutorialScreenState.MSG_WHAT_ACTION_NEXT);
        // Reset and timeout come from another thread and must still be handled on the machine
        // thread, after the earlier two.
        Thread timer = new Thread(() -> {
            machine.sendMessage(TutorialScreenState.MSG_WHAT_ACTION_RESET);
            machine.sendMessage(TutorialScreenState.MSG_WHAT_ACTION_TIMEOUT);
        });
        timer.start();
        timer.join();
        // A timeout that no screen handles asks for the inactivity dialog.
        idleUntil(() -> mLog.size() >= 7 && mUiCalls.contains("showInactivityDialog"));
        // The numbers are the what values of tap and next, handled by a, then of reset and
        // timeout, handled by b after the exit and enter between them.
        assertEquals(Arrays.asList("a.enter", "a.8", "a.2", "a.exit", "b.enter", "b.4", "b.7"), mLog);
        machine.quit();
    }

    @Test
    public void quitExitsTheCurrentStateAndDropsLaterMessages() throws Exception {
        TutorialScreenStateMachine machine = start("a", "b");
        machine.sendMessage(TutorialScreenState.MSG_WHAT_ACTION_NEXT);
        // Next on the last screen ends the tutorial.
        machine.sendMessage(TutorialScreenState.MSG_WHAT_ACTION_NEXT);
        idleUntil(() -> mLog.contains("b.exit"));
        machine.sendMessage(TutorialScreenState.MSG_WHAT_ACTION_TAP);
        // Gives the machine time to handle the tap if it still took messages; the expected list
        // has nothing after b.exit.
        Thread.sleep(200);
        assertEquals(Arrays.asList("a.enter", "a.2", "a.exit", "b.enter", "b.2", "b.exit"), mLog);
    }
}
