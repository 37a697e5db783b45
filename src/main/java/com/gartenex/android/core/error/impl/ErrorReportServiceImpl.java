/*
 * Passes each reported error to every registered handler in the order they were added; the list
 * has no duplicate or null check.
 */
package com.gartenex.android.core.error.impl;

import com.gartenex.android.core.error.ErrorHandler;
import com.gartenex.android.core.error.ErrorObject;
import com.gartenex.android.core.error.ErrorReportService;

import java.util.ArrayList;

public class ErrorReportServiceImpl implements ErrorReportService {

    private ArrayList<ErrorHandler> mHandlers = new ArrayList<ErrorHandler>();

    public ErrorReportServiceImpl() {

    }

    @Override
    public ArrayList<ErrorHandler> getHandlers() {
       // Returns the live list, so changes made by callers affect later dispatch.
       return mHandlers;
    }

    @Override
    public void addHandler(ErrorHandler handler) {
        mHandlers.add(handler);
    }

    @Override
    public void handleError(ErrorObject object) {
        // With no handlers registered, the error is dropped without notice.
        if (mHandlers.size() > 0) {
            for (ErrorHandler handler : mHandlers) {
                // If one handler throws, the loop stops and later handlers are skipped.
                handler.handleError(object);
            }
        }
    }

}
