package com.torredex.netstar.extentions.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each entry to logcat and appends it as one line to files/els/netstarlog.txt, the file
 * APIHelper.ProcessErrorLogOnDevicePost uploads. Never throws; a null context skips the file.
 * Uses neither IdentityHelper nor SettingsHelper, whose failures are logged here.
 */
public class Logger {

    public enum LoggerTypes { d, e, i }

    public static synchronized void Log(Context context, LoggerTypes type, String tag, String message, String details) {
        String text = message + (details == null ? "" : " | " + details);
        try {
            if (type == LoggerTypes.e) {
                android.util.Log.e(String.valueOf(tag), text);
            } else if (type == LoggerTypes.i) {
                android.util.Log.i(String.valueOf(tag), text);
            } else {
                android.util.Log.d(String.valueOf(tag), text);
            }
        } catch (Exception ex) {
            // logcat unavailable
        }

        if (context == null) {
            return;
        }
        try {
            File directory = new File(context.getFilesDir(), "els");
            directory.mkdirs();
            String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                    + " " + type + "/" + tag + ": " + text.replace('\n', ' ').replace('\r', ' ') + "\n";
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(directory, "netstarlog.txt"), true), StandardCharsets.UTF_8)) {
                writer.write(line);
            }
        } catch (Exception ex) {
            // the log file cannot be written
        }
    }
}
