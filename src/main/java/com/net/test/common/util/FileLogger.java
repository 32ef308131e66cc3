/*
 * Static logger that, when enabled, appends timestamped "component.message" lines to one text file
 * on external storage, and saves byte arrays as files in a download folder there. The level
 * methods differ only in that logError also writes to the system log. File writes are synchronized
 * on the class.
 */
package com.net.test.common.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileLogger {

    /**
     * Used by getLogFile and saveFile; the log file sits one level above it, with a name prefix
     * from LogFileNameUtil.
     */
    public static final String logDirectory = Environment.getExternalStorageDirectory() + "/ngaa/download/";
    public static final String logFilePath = Environment.getExternalStorageDirectory() + "/ngaa/"+LogFileNameUtil.getLogFilePrefix()+"ngaaLog.txt";
    public static int logCount = 0;
    /**
     * Off by default; while it is false the level methods write nothing, though appendToLogFile
     * and saveFile still work when called directly.
     */
    public static boolean enabled = false;
    private static String tag = "ngaa";

    /**
     * Shared formatter that gives each log line a millisecond timestamp.
     */
    static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Creates only the parent directories; the returned file itself may not exist yet.
     */
    public static File getLogFile(String fileName) {
        File file = new File(logDirectory + fileName);

        if(!file.exists()) {
            file.getParentFile().mkdirs();
        }

        return file;
    }

    public static void logInfo(String component, String information) {
        if(enabled) {
            String infoText = component+"."+information;
            appendToLogFile(infoText);
        }
    }

    public static void logError(String component, String information) {
        if(enabled) {
            String errorText = component+"."+information;
            Log.e(tag, errorText);
            appendToLogFile(errorText);
        }
    }

    public static String getTimestamp() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        return timeFormat.format(date);
    }

    public static void logWarning(String component, String information) {
        if(enabled) {
            String warningText = component+"."+information;
            appendToLogFile(warningText);
        }
    }

    public static void logDebug(String component, String information) {
        if(enabled) {
            String debugText = component+"."+information;
            appendToLogFile(debugText);
        }
    }

    public static void logVerbose(String component, String information) {
        if(enabled) {
            String verboseText = component+"."+information;
            appendToLogFile(verboseText);
        }
    }

    /**
     * Creates parent folders if needed and opens the file in append mode for each line; any
     * exception is printed and dropped, so logging never throws to the caller.
     */
    public static synchronized void appendToLogFile(String logText) {
        try {
            File file = new File(logFilePath);

            if(!file.exists()) {
                file.getParentFile().mkdirs();
            }

            try (FileWriter fileWriter = new FileWriter(logFilePath, true)) {
                fileWriter.write(FileLogger.getTimestamp()+" "+logText+"\n");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites any file with the same name and logs the name through logError first, which only
     * happens when enabled; it returns false after printing any exception.
     */
    public static synchronized boolean saveFile(byte[] data, String fileName) {
        try {
            logError(tag,"存储文件："+fileName);
            File file = new File(logDirectory + fileName);

            if(!file.exists()) {
                file.getParentFile().mkdirs();
            }

            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(data);
            }

            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
