/*
 * Writes SDK log lines to a timestamped file in a fixed subfolder of the app's external files
 * directory, on Android 10 and later only. init must succeed before anything is written: it
 * resolves and creates the folder, prunes history files, creates the current file, and then sets
 * ready. logAsync queues each line onto one background thread, which appends it. Once the current
 * file reaches 1 MB, that thread renames it to a history file and starts a new one. Each cleanup
 * tries to delete every history file except the most recently modified.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地文件日志记录器，仅支持 Android 10 及以上版本。
 * 开启后将 SDK 内部日志写入应用外部专属目录。
 *
 * 特性：
 * - 异步写入（单线程执行器）
 * - 自动轮换日志文件以控制大小
 */
public class FileLogger {

    private static final String TAG = "SESDK.FLogger";

    private static final int MAX_LOG_FILE_SIZE = 1024 * 1024; // 1MB

    public static FileLogger instance;

    /**
     * File names have second resolution. createLogFile reuses an existing file with the same name
     * and appends to it.
     */
    public static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    public static final SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * A single worker thread keeps writes, rotation and cleanup in submission order without
     * locking logFile.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public File logDirectory;
    public File logFile;

    /**
     * Set only at the end of a fully successful init and never cleared. logAsync drops lines while
     * it is false.
     */
    public boolean ready = false;

    /**
     * 获取单例
     */
    public static FileLogger getInstance() {
        // The local copy avoids a second read of the static field on the fast path. Creation is
        // guarded by the class lock and a second null check.
        FileLogger local = instance;
        if (local == null) {
            synchronized (FileLogger.class) {
                if (instance == null) {
                    instance = new FileLogger();
                }
            }
            local = instance;
        }
        return local;
    }

    public final File resolveLogDirectory(Context context) {
        try {
            // Returns null when external storage is unavailable or the lookup throws, and init
            // then stops.
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                Log.e(TAG, "External files directory is null");
                return null;
            }
            return new File(externalFilesDir, "SolarEngine");
        } catch (Exception e) {
            Log.e(TAG, "Failed to get log directory", e);
            return null;
        }
    }

    /**
     * An existing path must be a writable directory. A missing one is created with its parents and
     * then checked for write access.
     */
    public final boolean ensureDirectory(File dir) {
        try {
            if (dir.exists()) {
                return dir.isDirectory() && dir.canWrite();
            }
            return dir.mkdirs() && dir.canWrite();
        } catch (Exception e) {
            Log.e(TAG, "Failed to create log directory", e);
            return false;
        }
    }

    public final boolean createLogFile() {
        try {
            String fileName = "solar_engine_" + fileNameFormat.format(new Date()) + ".log";
            logFile = new File(logDirectory, fileName);

            // An existing file with the same name is reused rather than treated as a failure, and
            // later writes append to it.
            if (!logFile.exists() && !logFile.createNewFile()) {
                Log.e(TAG, "Failed to create log file: " + logFile.getAbsolutePath());
                return false;
            }

            if (!logFile.canWrite()) {
                Log.e(TAG, "Log file is not writable: " + logFile.getAbsolutePath());
                return false;
            }

            return true;

        } catch (IOException e) {
            Log.e(TAG, "Failed to create log file", e);
            return false;
        }
    }

    /**
     * Only files with the log prefix whose names contain _history are considered. They are sorted
     * newest first by last-modified time, and every entry after the first is deleted, so three
     * history files shrink to one.
     */
    public final void cleanupOldLogs() {
        File[] logFiles = logDirectory.listFiles((dir, name) ->
                name.startsWith("solar_engine_") && name.contains("_history"));

        // listFiles returns null when the directory cannot be read, and then nothing is deleted.
        if (logFiles != null) {
            Arrays.sort(logFiles, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));

            for (int i = 1; i < logFiles.length; i++) {
                if (logFiles[i].delete()) {
                    Log.i(TAG, "Deleted old log file: " + logFiles[i].getName());
                }
            }
        }
    }


    /**
     * 初始化日志管理
     */
    public void init(Context context) {
        // Calls after a success do nothing. After a failure, a later call retries from the start.
        if (ready) {
            return;
        }

        context = context.getApplicationContext();

        // Below API level 29 init returns without setting ready, so all later file logging is
        // skipped.
        if (Build.VERSION.SDK_INT < 29) {
            Log.d(TAG, "Android 10+ doesn't need storage permission, systems below 10 don't support this feature");
            return;
        }

        logDirectory = resolveLogDirectory(context);
        if (logDirectory == null) {
            Log.e(TAG, "Failed to get log directory");
            return;
        }

        if (!ensureDirectory(logDirectory)) {
            Log.e(TAG, "Failed to create log directory: " + logDirectory.getAbsolutePath());
            return;
        }

        // History files left by earlier runs are pruned before the new current file is created.
        cleanupOldLogs();

        if (!createLogFile()) {
            Log.e(TAG, "Failed to create log file");
            return;
        }

        ready = true;
        Log.i(TAG, "File logger initialized, log directory: " + logDirectory.getAbsolutePath());
    }

    public final boolean isLogFileWritable() {
        return (logFile != null && logFile.exists() && logFile.canWrite());
    }

    public final boolean rotateLogFile() {
        if (logFile == null || !logFile.exists()) {
            return false;
        }

        try {
            // The name gains a _history suffix before the extension, so NAME.log becomes
            // NAME_history.log, which cleanupOldLogs then matches.
            String historyFileName = logFile.getName().replace(".log", "_history.log");
            File historyFile = new File(logDirectory, historyFileName);

            // A failed rename is only logged, and rotation still goes on to create a new file.
            if (logFile.renameTo(historyFile)) {
                Log.i(TAG, "Log file rotated: " + historyFile.getName());
            } else {
                Log.w(TAG, "Failed to rename log file for rotation");
            }

            if (!createLogFile()) {
                Log.e(TAG, "Failed to create new log file after rotation");
                return false;
            }

            // Cleanup runs after the rename, so older history files are pruned against the one
            // just produced.
            cleanupOldLogs();

            return true;

        } catch (Exception e) {
            Log.e(TAG, "Failed to rotate log file", e);
            return false;
        }
    }

    public final String formatLogLine(String level, String tag, String message) {
        String timeStr = logTimeFormat.format(new Date());
        // Produces one line such as [time] [ERROR] [SE.Tag] message, ending in a newline.
        return String.format("[%s] [%s] [%s] %s\n", timeStr, level, tag, message);
    }

    public final void appendToFile(String logLine) throws IOException {
        // The file is opened in append mode for each line and closed by try-with-resources, so no
        // handle stays open between writes.
        try (FileWriter writer = new FileWriter(logFile, true);
             PrintWriter printWriter = new PrintWriter(writer)) {

            printWriter.print(logLine);
            printWriter.flush();
        }
    }

    /**
     * 将一条日志写入文件，超过大小上限时先轮换
     */
    public final void writeToFile(String level, String tag, String message) {
        try {
            if (!isLogFileWritable()) {
                Log.w(TAG, "Log file is not writable, skipping log write");
                return;
            }

            // Size is checked before writing, so a file can pass 1 MB by up to one line. At
            // 1,048,576 bytes or more, the next line triggers rotation and goes into the new file.
            if (logFile.length() >= MAX_LOG_FILE_SIZE) {
                if (!rotateLogFile()) {
                    Log.w(TAG, "Failed to rotate log file, skipping log write");
                    return;
                }
            }

            String logLine = formatLogLine(level, tag, message);

            appendToFile(logLine);

        } catch (Exception e) {
            // Any failure is logged to logcat and that line is lost, while the executor keeps
            // running.
            Log.e(TAG, "Failed to write log to file", e);
        }
    }

    /**
     * 异步写入日志到文件
     */
    public void logAsync(String level, String tag, String message) {
        // Lines are dropped, not buffered, until init has succeeded.
        if (!ready || logFile == null) {
            return;
        }

        if (level == null || tag == null || message == null) {
            Log.w(TAG, "Invalid log parameters: level=" + level + ", tag=" + tag + ", message=" + message);
            return;
        }

        // Tasks run one at a time in call order on the writer thread.
        executor.execute(() -> writeToFile(level, tag, message));
    }
}
