package com.gartenex.android.core.managers.logger;

import java.util.logging.Level;

/**
 * Used to declare the app log levels as an enum for easier manipulation. 
 */
public enum LogLevelEnum {
    /**
     * FINEST is the lowest standard level, so a logger set to DEBUG's level accepts all of these.
     */
    DEBUG(Level.FINEST),
    INFO(Level.INFO),
    WARN(Level.WARNING),
    ERROR(Level.SEVERE),
    /**
     * EVENT shares Level.INFO with INFO, so only the enum constant tells them apart. GOLogger
     * compares constants when routing.
     */
    EVENT(Level.INFO);
    
    
    private Level mLogLevel = null;
    
    /**
     * Constructor for the {@link LogLevelEnum} enum.
     */
    private LogLevelEnum(Level level) {
        this.mLogLevel = level;
    }
    
    /**
     * @return the {@link java.util.logging.Level} log level associated to the enum declaration
     */    
    public Level getLevel() {
        return mLogLevel;
    }
}
