/*
 * Contract for a dispatcher that keeps ErrorHandlers and forwards each error to them.
 */
package com.gartenex.android.core.error;

import java.util.ArrayList;

public interface ErrorReportService {

    public abstract void handleError(ErrorObject e);
    public abstract ArrayList<ErrorHandler> getHandlers();
    public abstract void addHandler(ErrorHandler handler);
}
