package com.gartenex.android.core.util;

import android.os.Message;

public interface IState {
    public static final boolean NOT_HANDLED = false;
    public static final boolean HANDLED = true;

    void enter();

    void exit();

    /** @return current state message name */
    String getName();

    /**
     * Process the message.
     * 
     * @param msg
     *            to process
     * @return {@link #HANDLED} if the message was handled,
     *         {@link #NOT_HANDLED} otherwise
     */
    boolean processMessage(Message msg);
}
