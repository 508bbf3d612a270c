/*
 * Sends each message to Android logcat and, while enabled, also appends it with a timestamp to a
 * text file opened on the first message. Static writers keep that file open across calls until
 * close, after which the next message calls createLogFile again. setLogDir must be called before
 * the first message, because the default directory is filled in only while logDir is null.
 */
package com.pelvevik.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    private static String logDir;
    private static boolean enabled = true;
    private static String folderName = "lgScreen";

    private static BufferedWriter writer;
    private static FileWriter fileWriter;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
    private static boolean fileOpened = false;

    public static void close() {
        try {
            if (enabled) {
                fileOpened = false;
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

    public static void setLogDir(String logDir) {
        Logger.logDir = logDir;
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
        if (enabled) {
            if (!fileOpened) {
                createLogFile();
                // fileOpened becomes true only when a writer was created, so a failed open is
                // retried on the next message. Until then writer is null, the write below throws,
                // and the final catch swallows it, so that line is dropped.
                fileOpened = writer != null;
            }
            Date date = new Date();
            String time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);

            try {
                writer.write("[" + time + "] " + msg);
                writer.newLine();
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ignored) {

            }
        }
    }

    private static void createLogFile() {
        writer = null;
        try {
            // The default path ends with a separator. A directory passed to setLogDir needs one
            // too, because the file name is appended directly.
            if (logDir == null) {
                logDir = Environment.getExternalStorageDirectory()
                        .toString()
                        + File.separator
                        + folderName
                        + File.separator + "log" + File.separator;
            }
            File logDirFile = new File(logDir);
            if (!logDirFile.exists()) {
                logDirFile.mkdirs();
            }

            Date date = new Date();
            String time = (new SimpleDateFormat("")).format(date);
            String logPath = logDir + time + "_log.txt";

            File log = new File(logPath);
            if (!log.exists()) {
                try {
                    log.createNewFile();
                } catch (IOException e) {
                    System.out.println("createLog 1111:" + e.toString());
                }
            }
            try {
                // FileWriter without the append flag truncates an existing file of the same name.
                fileWriter = new FileWriter(logPath);
                writer = new BufferedWriter(fileWriter);
            } catch (IOException e) {
                System.out.println("createLog 2222:" + e.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        if (enabled) {
            // verbose also calls Log.v, so an error message reaches logcat twice, once at each
            // level.
            verbose(tag, msg);
        }
    }
}
