package com.velvono.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the loggers: the current day (names the daily log file), the current time (starts
 * each log line) and a throwable's stack trace as text.
 */
public class Utils {

    /** Today as yyyy-MM-dd. */
    public static String getSimpleDate() {
        // Each call makes a new SimpleDateFormat because the class is not thread-safe. Locale.US
        // keeps the digits ASCII on every device, so file names stay stable.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Now as yyyy-MM-dd HH:mm:ss.SSS. */
    public static String getSimpleTime() {
        // A new formatter per call, for the same thread-safety reason as getSimpleDate.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /** The throwable's full stack trace, "" for none. */
    public static String getThrowableMessage(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        t.printStackTrace(printWriter);
        // Flush so that everything printed has reached the StringWriter before it is read.
        printWriter.flush();
        return writer.toString();
    }
}
