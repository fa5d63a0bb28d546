/*
 * Sends SDK log messages to logcat with an SE. tag prefix and, when enabled, to FileLogger. Debug
 * messages reach logcat only while the debug flag is on, while info, warn and error always do.
 * Messages logged before setup are held in a bounded in-memory buffer. setup then either flushes
 * that buffer to FileLogger or discards it, and afterwards writeLog forwards to FileLogger only
 * when file logging was enabled.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK 内部增强日志工具类。
 * 提供统一的日志输出和文件记录功能，支持调试开关。
 *
 */
public abstract class SdkLogger {

    /**
     * Captures one buffered message with its creation time in milliseconds. flushTempLogs forwards
     * the level, tag and message but not the time.
     */
    public static class LogRecord {
        public final String level;
        public final String tag;
        public final String message;
        public final long timestamp;

        public LogRecord(String level, String tag, String message) {
            this.level = level;
            this.tag = tag;
            this.message = message;
            this.timestamp = System.currentTimeMillis();
        }
    }

    private static final int MAX_TEMP_LOG_COUNT = 1000;

    /**
     * Every method that touches this list holds its monitor. writeLog also locks it to decide
     * between buffering and forwarding.
     */
    public static final List<LogRecord> tempLogs = new ArrayList<>();

    public static AtomicBoolean debugSwitch;

    public static boolean fileLoggingEnabled;

    public static boolean debugEnabled;

    public static volatile boolean loggerReady = false;

    public static void cacheTempLog(String level, String tag, String message) {
        synchronized (tempLogs) {
            // With 1000 entries already held, the oldest at index 0 is dropped before the new one
            // is added, so the buffer stays at 1000 at most.
            if (tempLogs.size() >= MAX_TEMP_LOG_COUNT) {
                // 移除最旧的一条（固定大小）
                tempLogs.remove(0);
            }

            LogRecord tempLog = new LogRecord(level, tag, message);
            tempLogs.add(tempLog);
        }
    }

    public static void clearTempLogs() {
        synchronized (tempLogs) {
            tempLogs.clear();
        }
    }

    public static void setDebugSwitch(AtomicBoolean debugSwitch) {
        SdkLogger.debugSwitch = debugSwitch;
    }

    /**
     * The debug flag gates only logcat. The message is still passed to writeLog, so it can reach
     * the buffer or the file.
     */
    public static void debug(String tag, String message) {
        if (isDebugEnabled()) {
            Log.d(String.format("SE.%s", tag), message);
        }

        writeLog("DEBUG", tag, message);
    }

    public static void debugWithThrowable(String tag, String message, Throwable tr) {
        if (isDebugEnabled()) {
            Log.d(String.format("SE.%s", tag), message, tr);
        }

        // The stack trace is appended after a newline so that the file copy keeps the throwable
        // details, which logcat receives as a separate argument.
        String fullMessage = message + "\n" + Log.getStackTraceString(tr);
        writeLog("DEBUG", tag, fullMessage);
    }

    public static void error(String tag, String message) {
        Log.e(String.format("SE.%s", tag), message);

        writeLog("ERROR", tag, message);
    }

    public static void errorWithThrowable(String tag, String message, Throwable tr) {
        Log.e(String.format("SE.%s", tag), message, tr);

        String fullMessage = message + "\n" + Log.getStackTraceString(tr);
        writeLog("ERROR", tag, fullMessage);
    }

    /**
     * 将缓存的临时日志写入文件
     *
     */
    public static void flushTempLogs() {
        synchronized (tempLogs) {
            if (tempLogs.isEmpty()) {
                return;
            }

            // Entries are forwarded in the order they were logged, with tags already prefixed when
            // they were cached. FileLogger drops them if its init did not succeed.
            for (LogRecord tempLog : tempLogs) {
                try {
                    FileLogger.getInstance().logAsync(tempLog.level, tempLog.tag, tempLog.message);
                } catch (Exception e) {
                    Log.e(String.format("SE.%s", "Logger"), "Failed to flush temp log", e);
                }
            }

            // The buffer is cleared after forwarding even when some entries failed.
            tempLogs.clear();
        }
    }

    public static void info(String tag, String message) {
        Log.i(String.format("SE.%s", tag), message);

        writeLog("INFO", tag, message);
    }

    /**
     * A registered AtomicBoolean overrides the plain field, and its current value is copied into
     * that field on every call. Without one, debugEnabled alone decides.
     */
    public static boolean isDebugEnabled() {
        if (debugSwitch != null) {
            debugEnabled = debugSwitch.get();
        }

        return debugEnabled;
    }

    public static void setup(boolean enableFileLogging, Context context) {
        SdkLogger.fileLoggingEnabled = enableFileLogging;

        loggerReady = true;

        // FileLogger is initialised before the flush so that the buffered entries can pass its
        // ready check.
        if (enableFileLogging && context != null) {
            FileLogger.getInstance().init(context.getApplicationContext());

            flushTempLogs();
        } else {
            // Without file logging or a context, buffered messages are discarded, and later
            // writeLog calls add nothing beyond logcat.
            clearTempLogs();
        }

    }

    public static void warn(String tag, String message) {
        Log.w(String.format("SE.%s", tag), message);

        writeLog("WARN", tag, message);
    }

    public static void writeLog(String level, String tag, String message) {
        if (!loggerReady) {
            // Checked again under the buffer lock, so no record is cached after setup flushed it.
            synchronized (tempLogs) {
                if (!loggerReady) {
                    cacheTempLog(level, String.format("SE.%s", tag), message);
                    return;
                }
            }
        }

        // After setup, file output depends only on fileLoggingEnabled. Each message gets the SE.
        // tag prefix before it reaches FileLogger.
        if (fileLoggingEnabled) {
            try {
                FileLogger.getInstance().logAsync(level, String.format("SE.%s", tag), message);
            } catch (Exception e) {
                Log.e(String.format("SE.%s", "Logger"), "Failed to write log to file", e);
            }
        }
    }
}
