package com.gartenex.android.core.managers.logger;

/**
 * Used to declare the app log tags as an enum for easier manipulation.
 */
public enum LogTagEnum {
    /**
     * Also used as the Android tag for Log.isLoggable, which on older releases rejects tags longer
     * than 23 characters.
     */
    ALL_REPORT("go.log.all.report"),
    EXCEPTION("go.log.exception"),
    /**
     * Each tag names a java.util.logging Logger, and loggers with the same name are one shared
     * instance.
     */
    EVENT("go.log.all.event");
    
    
    private String mLogTag = "";
    
    /**
     * Constructor for the {@link LogTagEnum} enum.
     */
    private LogTagEnum(String logTag) {
        this.mLogTag = logTag;
    }
    
    /**
     * @return the {@link String} log tag associated to the enum declaration
     */
    public String getLogTag() {
        return mLogTag;
    }
}
