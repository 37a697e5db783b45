/*
 * Sends each reported exception to BugSense, then writes a fixed line to the log.
 */
package com.gartenex.android.core.error.impl;

import com.bugsense.trace.BugSenseHandler;
import com.gartenex.android.core.error.ErrorHandler;
import com.gartenex.android.core.error.ErrorObject;
import com.gartenex.android.core.util.Log;

public class BugsenseErrorHandlerImpl implements ErrorHandler {

    @Override
    public void handleError(ErrorObject object) {
        BugSenseHandler.sendException(object.getException());
        // Logged after the send call, so it does not show delivery succeeded.
        Log.e("Bugsense sending the error");
    }

}
