/*
 * Appends timestamped lines to a daily log file in a KDS2_Server folder at the external storage
 * root. initFile must run first: it fixes the file name for the current day, sets started and
 * writes a header line. Until initFile has run, every write is silently dropped. Each write opens
 * the file in append mode, adds one line ending in CRLF and closes it again, so no stream stays
 * open between calls.
 */
package ru.welrozo.kdsproserver.extensions;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    private static String fileName;
    private static String tag_name = "KDS2_Server";
    private int offset = 0;
    /**
     * Makes initFile take effect once per process, so a run that crosses midnight keeps writing to
     * the first day's file.
     */
    private static Boolean started = false;

    public static void initFile(String tag) {
        if (started) return;
        // mainActivity may be null here, and in that case getExternalStorageDir falls back to the
        // legacy external storage path.
        File logDir = new File(FileUtils.getExternalStorageDir(Extension.mainActivity).toString()
                + File.separator + tag_name + File.separator);
        if( !logDir.exists() ){
           // mkdir creates only the last level, so the storage root itself must already exist.
           if ( !logDir.mkdir() ){
               Log.e("","Directory didn't created!");
           }
        }
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
        Date date = new Date();
        // The name is the lowercased tag, an underscore, then day, month and four-digit year with
        // no separators, and finally .log.
        fileName = logDir + File.separator +
                tag_name.toLowerCase() + "_" +
                dateFormat.format(date) + ".log";
        started = true;
        writeTextToFile("");
        writeTextToFile("***** " + tag_name + " ver.$Ver Started *****");
    }

    public static String getFileLog() {
        return fileName;
    }

    private static void writeTextToFile( String message ){
        if (!started) return;
        try {
            File myFile = new File(getFileLog());
            FileWriter fWriter = new FileWriter(myFile, true);
            BufferedWriter buff = new BufferedWriter(fWriter);
            try {
                fWriter.append(message).append("\r\n");
            } finally {
                buff.close();
            }
        }
        catch ( Exception e ){
            e.printStackTrace();
        }
    }

    private static String getDateTime() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd.MM.yyyy HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static void debug(String tag, String message) {
        Logger.writeTextToFile(Logger.getDateTime() + "> DEBUG [" + tag + "]: " + message);
    }

    public static void error(String tag, String message) {
        Logger.writeTextToFile(Logger.getDateTime() + "> ERROR [" + tag + "]: " + message);
    }

    public static void error(String tag, Exception ex) {
        Logger.writeTextToFile(Logger.getDateTime() + "> ERROR [" + tag + "]: " + ex.getMessage());
    }

    public static void error(String tag, Throwable ex) {
        Logger.writeTextToFile(Logger.getDateTime() + "> ERROR [" + tag + "]: " + ex.getMessage());
    }

    public static void info(String level, String message) {
        Logger.writeTextToFile(Logger.getDateTime() + "> INFO     [" + level + "]: " + message);
    }

    /**
     * With toLog the line gets the timestamp prefix; otherwise str is written exactly as given.
     */
    public static void writeString(String str, Boolean toLog) {
        if (toLog)
            Logger.writeTextToFile(Logger.getDateTime() + " > " + str);
        else
            Logger.writeTextToFile(str);
    }

    /**
     * Writes the message line first, then, when writeTrace is set, one indented line per stack
     * frame in the form file->class->method (line), for example Foo.java->a.b.Foo->run (42).
     */
    public static void error(String tag, Throwable ex, Boolean writeTrace) {
        Logger.error(tag, ex);
        if (writeTrace) {
            int cnt = ex.getStackTrace().length;
            StackTraceElement[] tr = ex.getStackTrace();
            for (int tr_i = 0; tr_i < cnt; tr_i++) {
                String S;
                S = tr[tr_i].getFileName() + "->" + tr[tr_i].getClassName();
                S = S + "->" + tr[tr_i].getMethodName();
                S = S + " (" + tr[tr_i].getLineNumber() + ")";
                Logger.writeTextToFile("       " + S);
            }

        }
    }
}
