package com.gartenex.android.core.managers.logger;

import java.util.logging.Logger;

/**
 * Used to create exception logs.
 */
public class GOExceptionLogger {
    private static final String EXCEPTION_NAME_STRING = LogTagEnum.EXCEPTION.getLogTag();
    
    private Logger mClassLogger = null;
    
    /**
     * Constructor for the {@link GOExceptionLogger} class.
     */
    public GOExceptionLogger() {
        //create a custom go logger
        mClassLogger = Logger.getLogger(EXCEPTION_NAME_STRING);
        // The named logger is shared across instances. At WARNING only WARN and ERROR messages
        // pass, and DEBUG, INFO and EVENT are dropped.
        mClassLogger.setLevel(LogLevelEnum.WARN.getLevel());
    }
    
    
    /**
     * Writes the message and exception to the exception logger.
     *
     * @param lle - log level
     * @param logMsg - message to log
     * @param throwable - provide exception details
     */
    public void log(LogLevelEnum lle, String logMsg, Throwable throwable) {
        //log the message with its exception
        mClassLogger.log(lle.getLevel(), logMsg, throwable);
    }
}
