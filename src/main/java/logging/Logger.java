/*
 * Routes every static logging call through one shared instance to android.util.Log. Messages whose
 * level ranks below the current threshold, which starts at DEBUG, are dropped. A message is
 * formatted only after that check, and a trailing Throwable argument is also passed to Log as the
 * stack trace. A format error falls back to logging the raw format text.
 */
package logging;

import android.util.Log;

import org.mivonia.commonlibrary.log.LogLevel;

import java.util.IllegalFormatException;

/**
 * The app's one logger. Messages are format strings (String.format) written to android.util.Log;
 * a message is written when its level ranks at or above the level set with setLevel.
 */
public class Logger {
    private static final String DEFAULT_TAG = "TextToSpeech";
    private static final Logger INSTANCE = new Logger();

    /**
     * Volatile so a level set on one thread is seen by logging calls on other threads without
     * locking.
     */
    private volatile LogLevel level = LogLevel.DEBUG;

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }

    public LogLevel getLevel() {
        return level;
    }

    public static void log(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void log(String format, Object... args) {
        debug(DEFAULT_TAG, format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        INSTANCE.write(LogLevel.DEBUG, tag, format, args);
    }

    public static void debug(String format, Object... args) {
        debug(DEFAULT_TAG, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        INSTANCE.write(LogLevel.INFO, tag, format, args);
    }

    public static void info(String format, Object... args) {
        info(DEFAULT_TAG, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        INSTANCE.write(LogLevel.WARN, tag, format, args);
    }

    public static void warn(String format, Object... args) {
        warn(DEFAULT_TAG, format, args);
    }

    /**
     * The throwable's text becomes the message, and the throwable is also the sole argument, so
     * write passes it on as the stack trace. If that text contains a stray %, the format error is
     * caught and the text is logged as is.
     */
    public static void warn(String tag, Throwable throwable) {
        INSTANCE.write(LogLevel.WARN, tag, String.valueOf(throwable), throwable);
    }

    public static void error(String tag, String format, Object... args) {
        INSTANCE.write(LogLevel.ERROR, tag, format, args);
    }

    public static void error(String format, Object... args) {
        error(DEFAULT_TAG, format, args);
    }

    public static void error(String tag, Throwable throwable) {
        INSTANCE.write(LogLevel.ERROR, tag, String.valueOf(throwable), throwable);
    }

    private void write(LogLevel messageLevel, String tag, String format, Object... args) {
        // A message is dropped when its level's getOrdinal is lower than the threshold's, before
        // any formatting work is done.
        if (messageLevel.getOrdinal() < level.getOrdinal()) {
            return;
        }
        Throwable throwable = null;
        // Only the last argument is checked. A Throwable there is still handed to String.format as
        // well, which ignores arguments the format does not use.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            throwable = (Throwable) args[args.length - 1];
        }
        String message = format(format, args);
        switch (messageLevel) {
            case DEBUG:
                Log.d(tag, message, throwable);
                break;
            case INFO:
                Log.i(tag, message, throwable);
                break;
            case WARN:
                Log.w(tag, message, throwable);
                break;
            // ERROR, and any other level, goes to Log.e.
            default:
                Log.e(tag, message, throwable);
                break;
        }
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            // A null format logs the word null rather than failing.
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            // A bad format or mismatched arguments log the raw format without the arguments,
            // instead of throwing from a logging call.
            return format;
        }
    }
}
