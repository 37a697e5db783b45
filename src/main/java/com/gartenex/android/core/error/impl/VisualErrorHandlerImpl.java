/*
 * A handler that writes one fixed line to the error log and does nothing else with the ErrorObject
 * it receives.
 */
package com.gartenex.android.core.error.impl;

import com.gartenex.android.core.error.ErrorHandler;
import com.gartenex.android.core.error.ErrorObject;
import com.gartenex.android.core.util.Log;

/** TODO Implement visual error handler.*/
public class VisualErrorHandlerImpl implements ErrorHandler {


    @Override
    public void handleError(ErrorObject object) {
       Log.e("Visualizing the error");

    }

}
