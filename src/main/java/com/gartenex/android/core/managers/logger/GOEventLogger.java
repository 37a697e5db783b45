package com.gartenex.android.core.managers.logger;

import java.util.logging.Logger;

/**
 * Used to create event logs.
 */
public class GOEventLogger {
    private static final String EVENT_NAME_STRING = LogTagEnum.EVENT.getLogTag();

    private Logger mClassLogger = null;
    
    /**
     * Constructor for the {@link GOEventLogger} class.
     */
    public GOEventLogger() {
        //create a custom go logger
        mClassLogger = Logger.getLogger(EVENT_NAME_STRING);
        // Logger.getLogger returns the same logger for the same name, so this level applies to
        // every instance. At INFO, DEBUG (FINEST) messages are dropped while INFO and EVENT pass.
        mClassLogger.setLevel(LogLevelEnum.INFO.getLevel());
    }
    
    
    /**
     * Writes the message to the event logger.
     *
     * @param lle - log level
     * @param logMsg - message to log
     */
    public void log(LogLevelEnum lle, String logMsg) {
        //log the event message
        mClassLogger.log(lle.getLevel(), logMsg);
    }
}
