/*
 * Logger with an hourly rotated file. log always prints to logcat first. Once logDir is set, it
 * opens a new append-mode FileWriter whenever the formatted hour differs from currentHour, then
 * writes a timestamped line. logDir, currentHour and writer are touched only inside synchronized
 * static methods, so they share the class lock, and createLogFile flushes the writer before
 * zipping.
 */
package com.tencent.device;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * App log: every line goes to logcat and, once init() has named a directory, to a per-process,
 * per-hour file "<process>.<yyyyMMddHH>.log" there. createLogFile() zips the files of an hour range.
 */
public class QLog {
    public static final int CLR = 2;
    private static File logDir;
    private static String processName = "main";
    /**
     * Hour key of the open file; null makes the next log call open a file.
     */
    private static String currentHour;
    /**
     * Append writer for currentHour's file. It is null before the first write, after closeWriter,
     * or after a failed open.
     */
    private static Writer writer;

    /** dir is what LogInitTask passes: the process name, not a path; every process logs to files/log. */
    public static synchronized void init(Context context, String dir) {
        logDir = new File(context.getFilesDir(), "log");
        currentHour = null; // the next line opens a file in the new directory
        // The result of mkdirs is ignored. If the directory cannot be made, the FileWriter in log
        // fails and the IOException goes to logcat.
        logDir.mkdirs();
        // Falls back to the package name when no process name is available. ':' becomes '_', e.g.
        // a process "app:push" writes "app_push.<hour>.log".
        String name = Application.getProcessName();
        if (name == null) {
            name = context.getPackageName();
        }
        processName = name.replace(':', '_');
    }

    /**
     * Always true, so callers that guard on it always log.
     */
    public static boolean isColorLevel() {
        return true;
    }

    public static void d(String tag, String msg) { log(Log.DEBUG, tag, msg); }
    /**
     * Overloads with an int level log exactly like their two-argument forms; the level never
     * changes the priority.
     */
    public static void d(String tag, int level, String msg) { log(Log.DEBUG, tag, msg); }
    /**
     * The throwable's stack trace is appended to the message after a newline.
     */
    public static void d(String tag, String msg, Throwable t) { log(Log.DEBUG, tag, msg + '\n' + Log.getStackTraceString(t)); }
    public static void i(String tag, String msg) { log(Log.INFO, tag, msg); }
    public static void i(String tag, int level, String msg) { log(Log.INFO, tag, msg); }
    public static void w(String tag, String msg) { log(Log.WARN, tag, msg); }
    public static void w(String tag, int level, String msg) { log(Log.WARN, tag, msg); }
    /**
     * Formats with the default locale. A format that does not fit its args makes String.format
     * throw before anything is logged.
     */
    public static void w(String tag, String format, Object... args) { log(Log.WARN, tag, String.format(format, args)); }
    public static void e(String tag, String msg) { log(Log.ERROR, tag, msg); }
    public static void e(String tag, int level, String msg) { log(Log.ERROR, tag, msg); }
    public static void e(String tag, String msg, Throwable t) { log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(t)); }

    /**
     * Indexed by android.util.Log priority, from VERBOSE 2 giving 'V' to ASSERT 7 giving 'A', so
     * WARN 5 gives 'W'. Positions 0 and 1 are placeholders.
     */
    private static final String LEVELS = "??VDIWEA";

    private static synchronized void log(int priority, String tag, String msg) {
        // Logcat gets the line even before init; String.valueOf turns a null msg into "null".
        Log.println(priority, tag, String.valueOf(msg));
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        String hour = new SimpleDateFormat("yyyyMMddHH", Locale.US).format(now);
        try {
            // Rotation: on the first write after an hour boundary or after init, the old writer is
            // closed and the new hour's file is opened in append mode. A restart within the same
            // hour therefore adds to the existing file.
            if (!hour.equals(currentHour)) {
                closeWriter();
                // If this open throws, writer stays null and currentHour keeps its old value, so
                // the next call tries the open again.
                writer = new FileWriter(new File(logDir, processName + "." + hour + ".log"), true);
                currentHour = hour;
            }
            // Each line reads like "MM-dd HH:mm:ss.SSS W/tag: msg".
            writer.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(now) + " "
                    + LEVELS.charAt(priority) + "/" + tag + ": " + msg + "\n");
            // Flushed after every line so the file is up to date without a separate flush call.
            writer.flush();
        } catch (IOException e) {
            Log.e("QLog", "write log failed", e);
        }
    }

    private static void closeWriter() throws IOException {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    /**
     * Flushes under the class lock; it does nothing when no writer is open.
     */
    public static synchronized void forceFlushUlsLogToFile() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            Log.e("QLog", "flush log failed", e);
        }
    }

    /**
     * Zips the log files of every process whose hour (yyyyMMddHH) lies within [startHour, endHour]
     * and returns the zip's path, or null when no file falls in the range. clearFile deletes the
     * zipped files afterwards.
     */
    public static synchronized String createLogFile(String startHour, String endHour, boolean clearFile) {
        // Null when init has not run or the directory cannot be listed.
        File[] files = logDir == null ? null : logDir.listFiles();
        if (files == null) {
            return null;
        }
        // Flushes before reading, so the current hour's file holds every line logged so far. The
        // shared lock keeps log from writing in between.
        forceFlushUlsLogToFile();
        // The zip is written to logDir's parent, outside the log directory, so later calls never
        // take it for a log file.
        File zip = new File(logDir.getParentFile(), "log_" + startHour + "_" + endHour + ".zip");
        int count = 0;
        // The present hour, used to keep a file that may still receive lines from being deleted.
        String nowHour = new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date());
        List<File> toDelete = new ArrayList<>();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            byte[] buf = new byte[8192];
            for (File file : files) {
                // "<process>.<hour>.log": the process name itself has dots (com.tencent.xiaowei).
                String name = file.getName();
                // The regex captures the ten digits before ".log". When it does not match, e.g.
                // "main.log", replaceAll returns the whole name, and the equals test below skips
                // the file.
                String[] parts = {"", name.replaceAll("^.*\\.(\\d{10})\\.log$", "$1")};
                // Hours are compared as strings. With fixed-width yyyyMMddHH, string order equals
                // time order, and both ends of the range are inclusive.
                if (parts[1].equals(name)
                        || parts[1].compareTo(startHour) < 0 || parts[1].compareTo(endHour) > 0) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                out.closeEntry();
                count++;
                // Only files of past hours are queued for deletion. The file of currentHour or of
                // the present hour is kept even when clearFile is true.
                if (clearFile && !parts[1].equals(currentHour) && !parts[1].equals(nowHour)) {
                    toDelete.add(file);
                }
            }
        } catch (IOException e) {
            Log.e("QLog", "zip log failed", e);
            // A failure voids the whole result: count 0 deletes the partial zip below, and no log
            // file is removed.
            count = 0;
        }
        // Also covers the case where no file falls in the range, leaving an empty zip to delete.
        if (count == 0) {
            zip.delete();
            return null;
        }
        // Deletion runs only after try-with-resources has closed the zip.
        for (File file : toDelete) {
            file.delete();
        }
        return zip.getAbsolutePath();
    }
}
