/*
 * Static logging front end that formats messages with String.format and writes them to one SLF4J
 * logger at debug, info, warn or error level. Debug calls also leave a BugSense breadcrumb naming
 * the caller. Error calls first send an exception report to BugSense. Output depends on a
 * configuration flag read once and on the logger's own level checks, but the BugSense calls depend
 * on neither.
 */
package com.gartenex.android.core.util;

import com.bugsense.trace.BugSenseHandler;
import com.gartenex.android.core.CommonApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {

    private enum LogLevel {
        DEBUG,
        INFO,
        WARNING,
        ERROR,
    }

    private static final String TAG = "GLASSES-OFF";
    private static final Logger LOGGER = LoggerFactory.getLogger(TAG);
    /**
     * Read once when the class loads, so the application context and its service configuration
     * must exist before the first Log call. Later configuration changes are not seen.
     */
    private static final boolean sLoggingEnabled = CommonApplication.getAppContext().getServiceConfiguration()
            .isLoggingEnabled();

    public static void d(String message, Object... args) {
        // The breadcrumb is recorded before log checks isEnabled, so it is left even when debug
        // output is off.
        BugSenseHandler.leaveBreadcrumb(CallerMethodInfo.getCallerMethodInfo());
        log(LogLevel.DEBUG, message, args);
    }

    public static void d(String message, Throwable t, Object... args) {
        BugSenseHandler.leaveBreadcrumb(CallerMethodInfo.getCallerMethodInfo());
        log(LogLevel.DEBUG, message, t, args);
    }

    public static void i(String message, Object... args) {
        log(LogLevel.INFO, message, args);
    }

    public static void i(String message, Throwable t, Object... args) {
        log(LogLevel.INFO, message, t, args);
    }

    public static void w(String message, Object... args) {
        log(LogLevel.WARNING, message, args);
    }

    public static void w(String message, Throwable t, Object... args) {
        log(LogLevel.WARNING, message, t, args);
    }

    public static void e(String message, Object... args) {
        try {
            // The report text is the caller info, a colon and the formatted message. Any failure
            // while building or sending it is swallowed so the local log still happens.
            BugSenseHandler.sendException(new Exception(CallerMethodInfo.getCallerMethodInfo() + ":" + getFormattedMessage(message, args)));
        } catch (Exception ignored) {}

        log(LogLevel.ERROR, message, args);
    }

    public static void e(String message, Throwable t, Object... args) {
        try {
            // The report keeps the unformatted message but takes the stack trace of t, so it
            // points at where t was thrown. A null t makes getStackTrace throw, and the report is
            // skipped.
            Exception exception = new Exception(message);
            exception.setStackTrace(t.getStackTrace());

            BugSenseHandler.sendException(exception);
        } catch (Exception ignored) {}

        log(LogLevel.ERROR, message, t, args);
    }

    public static void log(LogLevel logLevel, String message, Throwable t, Object... args) {
        if (!isEnabled(logLevel))
            return;

        // If the format string does not fit args, such as "%d" given a String, the exception is
        // swallowed and the raw message is logged.
        try {
            message = String.format(message, args);
        } catch (Exception ignored) {}

        switch (logLevel) {
            case DEBUG:
                LOGGER.debug(message, t);
                break;
            case INFO:
                LOGGER.info(message, t);
                break;
            case WARNING:
                LOGGER.warn(message, t);
                break;
            case ERROR:
                LOGGER.error(message, t);
                break;
        }
    }

    public static void log(LogLevel logLevel, String message, Object... args) {
        if (!isEnabled(logLevel))
            return;

        message = getFormattedMessage(message, args);

        switch (logLevel) {
            case DEBUG:
                LOGGER.debug(message);
                break;
            case INFO:
                LOGGER.info(message);
                break;
            case WARNING:
                LOGGER.warn(message);
                break;
            case ERROR:
                LOGGER.error(message);
                break;
        }
    }

    /**
     * Returns the message unchanged when formatting fails, for example when a specifier has no
     * matching argument.
     */
    private static String getFormattedMessage(String message, Object... args) {
        try {
            message = String.format(message, args);
        } catch (Exception ignored) {
        }
        return message;
    }

    /**
     * True only when the configuration flag is on and the logger reports the matching level as
     * enabled; otherwise false.
     */
    private static boolean isEnabled(LogLevel logLevel) {
        if (sLoggingEnabled)
        {
            switch (logLevel) {
                case DEBUG:
                    return LOGGER.isDebugEnabled();
                case INFO:
                    return LOGGER.isInfoEnabled();
                case WARNING:
                    return LOGGER.isWarnEnabled();
                case ERROR:
                    return LOGGER.isErrorEnabled();
            }
        }
        return false;
    }

    private Log() {
        // do nothing
    }
}
