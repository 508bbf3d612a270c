/*
 * Logs debug messages to logcat and, when file logging is enabled, appends them to a timestamped
 * text file. The file lives under the parent of the app's external files directory. Every entry
 * point checks DeviceSdkInstance.isDebug, except closeLog, so in release mode nothing is written.
 * The first file write opens the file lazily and keeps the writers in static fields shared by all
 * callers. closeLog closes them and clears the opened flag, so the next write starts a new file.
 */
package com.pelvevik.device.sdk.tools;

import android.content.Context;
import android.util.Log;

import com.pelvevik.device.sdk.DeviceSdkInstance;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    private static boolean fileLogEnabled;
    private static boolean fileInitialized;
    private static String logDirectory;
    private static String folderName = "";
    private static FileWriter fileWriter;
    private static BufferedWriter writer;

    /**
     * fileInitialized is cleared before closing, so the next writeLog opens a fresh file even if
     * closing throws.
     */
    public static void closeLog() {
        try {
            if (fileLogEnabled) {
                fileInitialized = false;
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
                if (fileWriter != null) {
                    fileWriter.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void logError(String key, String msg){
        if (DeviceSdkInstance.isDebug()) {
            Log.e(key, msg);
            if (fileLogEnabled) {
                writeLog(key, msg, false);
            }
        }
    }

    /**
     * Goes to logcat at verbose level as well as to the file; the debug check happens inside
     * writeLog.
     */
    public static void logVerbose(String key, String msg){
        writeLog(key, msg, true);
    }

    /**
     * The whole stack trace, rendered into a string, becomes the logged message.
     */
    public static void logException(String key, Throwable ex){
        if (DeviceSdkInstance.isDebug()) {
            String msg = null;
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                msg = sw.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(key, msg);
            if (fileLogEnabled) {
                writeLog(key, msg, false);
            }
        }
    }

    public static void writeLog(String key, String msg, boolean logv) {
        if (DeviceSdkInstance.isDebug()) {
            if (logv) {
                Log.v(key, msg);
            }
            if(fileLogEnabled){
                // The flag is set after the open attempt whether or not it succeeded. A failed
                // open is therefore not retried until closeLog clears the flag, and later writes
                // fall into the catch blocks below.
                if (!fileInitialized) {
                    openLogFile();;
                    fileInitialized = true;
                }

                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String showDate = dateFormat.format(date);
                try {
                    // Each entry is one line of the form 【time】 key  msg=text. It is flushed at
                    // once, so it reaches the file without waiting for closeLog.
                    writer.write("【" + showDate + "】 " + key + "  msg=" + msg);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception ex){
                }
            }
        }
    }

    private static void openLogFile() {
        try {
            // The directory path is computed once and cached in a static field for all later
            // opens.
            if (logDirectory == null) {
                Context context = DeviceSdkInstance.getInstance().getContext();
                if (null != context) {
                    // If there is no context, logDirectory stays null, and new File(null) below
                    // throws a NullPointerException that the outer catch absorbs.
                    logDirectory = context.getExternalFilesDir(null).getParent()
                        + File.separator + folderName + File.separator + "log" + File.separator;
                }
            }

            File directory = new File(logDirectory);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String showDate = dateFormat.format(date);

            // The name carries the time down to the second. Two opens within the same second
            // therefore target one file, and FileWriter without append truncates it.
            String fileName = logDirectory + showDate + "_log.txt";
            File file = new File(fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    System.out.println("createLog 1111:" + e.toString());
                }
            }
            try {
                fileWriter = new FileWriter(fileName);
                writer = new BufferedWriter(fileWriter);
            } catch (IOException e) {
                System.out.println("createLog 2222:" + e.toString());
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }
}
