package com.gartenex.android.core.managers.logger;

import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.util.CallerMethodInfo;
import com.google.inject.Singleton;

import java.util.Locale;
import java.util.logging.Logger;

/**
 * Used to log all messages. Event logs are redirected to the {@link GOEventLogger}.
 */
@Singleton
public class GOLogger {
    
    /**
     * Serves both as the java.util.logging logger name and as the Android tag checked by
     * Log.isLoggable.
     */
    public static final String TAG_NAME = LogTagEnum.ALL_REPORT.getLogTag();
    
    /**
     * The constructor sets this logger to FINEST, so it accepts every level in LogLevelEnum.
     */
    private final Logger mClassLogger = Logger.getLogger(TAG_NAME);
    private final GOEventLogger mEventLogger = new GOEventLogger();
    
    /**
     * Read once when the class loads, so the application context must exist by then, and later
     * configuration changes are not seen.
     */
    private final static boolean sLoggingEnabed = CommonApplication.getAppContext().getServiceConfiguration().isLoggingEnabled();
    
    
    /**
     * Constructor for the {@link GOLogger} class.
     */
    public GOLogger() {
        //create a custom go logger
        mClassLogger.setLevel(LogLevelEnum.DEBUG.getLevel());
    }
    
    
    /**
     * Debug log.
     *
     * @param logMsg  - message to log
     */
    public void d(String logMsg) {
        //call the custom log with DEBUG level
        log(LogLevelEnum.DEBUG, logMsg, null);
    }
    
    /**
     * Debug log.
     *
     * @param logMsg - message to log
     * @param throwable - provide exception details
     */
    public void d(String logMsg, Throwable throwable) {
        //call the custom log with DEBUG level
        log(LogLevelEnum.DEBUG, logMsg, throwable);
    }
    
    
    /**
     * Warning log.
     *
     * @param logMsg - message to log
     */
    public void w(String logMsg) {
        //call the custom log with WARNING level
        log(LogLevelEnum.WARN, logMsg, null);
    }
    
    /**
     * Warning log.
     *
     * @param logMsg - message to log
     * @param throwable - provide exception details
     */
    public void w(String logMsg, Throwable throwable) {
        //call the custom log with WARNING level
        log(LogLevelEnum.WARN, logMsg, throwable);
    }
    
    
    /**
     * Info log.
     *
     * @param logMsg - message to log
     */
    public void i(String logMsg) {
        //call the custom log with INFO level
        log(LogLevelEnum.INFO, logMsg, null);
    }
    
    /**
     * Info log.
     *
     * @param logMsg - message to log
     * @param throwable - provide exception details
     */
    public void i(String logMsg, Throwable throwable) {
        //call the custom log with INFO level
        log(LogLevelEnum.INFO, logMsg, throwable);
    }
    
    
    /**
     * Error log.
     *
     * @param logMsg - message to log
     */
    public void e(String logMsg) {
        //call the custom log with ERROR level
        e(logMsg, null);
    }
    
    /**
     * Error log. Also reports the message to BugSense.
     *
     * @param logMsg - message to log
     * @param throwable - provide exception details
     */
    public void e(String logMsg, Throwable throwable) {
        // Runs before the enabled check in log, so errors reach BugSense even with logging off. A
        // failure while reporting is swallowed so that the local log still happens.
        try {
            BugSenseHandler.sendException(new Exception(CallerMethodInfo.getCallerMethodInfo() + ":" + logMsg));
        } catch (Exception e) {
            //NOP
        }
        //call the custom log with ERROR level
        log(LogLevelEnum.ERROR, logMsg, throwable);
    }
    
    
    /**
     * Event log.
     *
     * @param logMsg - message to log
     */
    public void event(String logMsg) {
        //call the custom log with EVENT level
        log(LogLevelEnum.EVENT, logMsg, null);
    }
    
    
    /**
     * Used to decorate the log message with additional information about caller.
     *
     * @param logMsg - message to log
     * @return decorated message
     */
    private String decorateMessage(String logMsg) {    
        // A missing caller throws rather than logging without a location.
        StackTraceElement caller = findCaller();
        if (caller == null) {
            throw new IllegalStateException("could not find caller");
        }
        // Locale.ROOT keeps number formatting independent of the device locale. Example: "msg [ at
        // com.x.Foo.bar(Foo.java:42) ]".
        return String.format(Locale.ROOT, "%s [ at %s.%s(%s:%d) ]",
                logMsg,
                caller.getClassName(),
                caller.getMethodName(),
                caller.getFileName(),
                caller.getLineNumber()
        );
    }
    
    /**
     * Used to find information about logger caller(class name, method name, file name,
     * row line number etc.).
     *
     * @return {@link StackTraceElement} containing the caller of this class' log methods
     */
    private StackTraceElement findCaller() {
        // The stack begins with frames such as getStackTrace, then the run of GOLogger frames. The
        // first frame after that run is the outside caller.
        StackTraceElement[] callStack = Thread.currentThread().getStackTrace();
        String ourClassName = getClass().getName();
        boolean isInsideUs = false;
        
        for (int i = 0; i < callStack.length; i++) {
            StackTraceElement ste = callStack[i];
            // Frames before the first GOLogger frame are skipped.
            if (!isInsideUs && ste.getClassName().equals(ourClassName)) {
                isInsideUs = true;
            } else if (isInsideUs && !ste.getClassName().equals(ourClassName)) {
                return ste;
            }
        }    
        // Reached only when no frame follows the GOLogger frames.
        return null;
    }
    
    
    /**
     * Wrapper log, used to write decorated log messages, split into chunks if long.
     *
     * @param lle - log level
     * @param logMsg - message to log
     * @param throwable - provide exception details(if any)
     */
    private void log(LogLevelEnum lle, String logMsg, Throwable throwable) {
        // Checked before decorating, so a disabled logger skips the stack walk.
        if (!sLoggingEnabed) {
            return;
        }
        
        //decorate the original log message
        logMsg = decorateMessage(logMsg);
        // Loggable DEBUG goes straight to logcat in one piece, without chunking. Otherwise DEBUG
        // falls through to java.util.logging at FINEST.
        if (lle.equals(LogLevelEnum.DEBUG) && Log.isLoggable(GOLogger.TAG_NAME, Log.DEBUG)) {
            //DEBUG level is loggable for the tag, so write straight to logcat
            Log.d(GOLogger.TAG_NAME, logMsg);
        } else {
            // Example: a 9000-character message gives i = 0..2 and the chunks [0,4000),
            // [4000,8000) and [8000,9000).
            int maxLogSize = 4000;
            for(int i = 0; i * maxLogSize < logMsg.length(); i++) {
            //divide the log into chunks of at most 4000 chars
                int start = i * maxLogSize;
                int end = (i+1) * maxLogSize;
                // Clamps the last chunk to the message end so substring does not throw.
                end = end > logMsg.length() ? logMsg.length() : end;
                final String subLog = logMsg.substring(start, end);
                
                // The throwable is attached to every chunk, so a split message repeats its stack
                // trace. event() always passes null, so events always reach the event logger.
                if (throwable != null) {
                    //also log exception if any
                    mClassLogger.log(lle.getLevel(), subLog, throwable);
                } else if (lle == LogLevelEnum.EVENT) {
                    //manage the crafted log message into event log handler
                    mEventLogger.log(lle, subLog);
                } else {
                    //log the decorated contained message
                    mClassLogger.log(lle.getLevel(), subLog);
                }
            }
        }
    }
}
