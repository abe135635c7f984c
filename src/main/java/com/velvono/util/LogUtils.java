/*
 * Formats arrays and lists into single lines and sends them to the DEBUG logger, and appends
 * messages to a per-day log file. The three named loggers are built once from JLogger.create with
 * compile-time flags. ERROR and DEBUG share one flag pair, while PUSH has its own.
 */
package com.velvono.util;

import android.content.Context;

import com.velvono.log.ILog;
import com.velvono.log.JLogger;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class LogUtils {

    /**
     * Both flags are false here, so every logger receives false for both creation arguments.
     */
    public static final boolean CAN_PRINT_HTTP_REQ_RESP = false;

    private static final boolean CAN_PRINT_PUSH_RECEIVER = false;

    public static final ILog ERROR = JLogger.create("ERROR", CAN_PRINT_HTTP_REQ_RESP, CAN_PRINT_HTTP_REQ_RESP);
    public static final ILog DEBUG = JLogger.create("DEBUG", CAN_PRINT_HTTP_REQ_RESP, CAN_PRINT_HTTP_REQ_RESP);
    public static final ILog PUSH = JLogger.create("PUSH", CAN_PRINT_PUSH_RECEIVER, CAN_PRINT_PUSH_RECEIVER);

    /**
     * 打印数组中每个对象
     *
     * @param t 对象数组
     * @param <T>
     */
    public static <T> void printArray(T[] t) {
        // A null or empty array logs a fixed error line instead of the contents.
        if (t == null || t.length == 0) {
            printNull();
            return;
        }

        // Position -1 prints as 0 because printItem adds one, so printIntArray(new int[]{1,2})
        // logs "print() >>0>>[1, 2]<<".
        printItem(-1, Arrays.toString(t));
    }

    public static void printDoubleArray(double[] arrays) {
        if (arrays == null || arrays.length == 0) {
            printNull();
            return;
        }

        printItem(-1, Arrays.toString(arrays));
    }

    public static void printFloatArray(float[] arrays) {

        if (arrays == null || arrays.length == 0) {
            printNull();
            return;
        }

        printItem(-1, Arrays.toString(arrays));

    }

    public static void printIntArray(int[] arrays) {

        if (arrays == null || arrays.length == 0) {
            printNull();
            return;
        }

        printItem(-1, Arrays.toString(arrays));
    }

    private static <T> void printItem(int pos, T object) {
        printItem("", pos, object);
    }

    public static <T> void printList(String title, List<T> items) {

        if (items == null || items.size() == 0) {
            printNull();
        } else {
            int count = items.size();
            // Builds one line; title "ids" with items [1,2] gives "print() >>ids>>{1,2}<<". The
            // opening brace comes before the first item and the closing one after the last, so a
            // single item gives {x}.
            StringBuilder builder = new StringBuilder("print() ");
            builder.append(">>")
                    .append(title);
            for (int i = 0; i < count; i++) {

                if (i == 0) {// 首部
                    builder.append(">>{");
                }
                builder.append(items.get(i)); // 中间对象

                if (i == count - 1) { // 尾部
                    builder.append("}<<");
                } else { // 分割符
                    builder.append(",");
                }
            }

            DEBUG.i(builder.toString());
        }

    }


    public static void printLongArray(long[] longs) {
        if (longs == null || longs.length == 0) {
            printNull();
            return;
        }

        printItem(-1, Arrays.toString(longs));
    }

    private static void printNull() {
        DEBUG.e("print() items is null or length=0");
    }

    /**
     * 日志记录写入按日期命名的文件
     *
     * @param message
     */
    public static void write(Context context, String message) {

        // 以GBK编码追加写入日志文件
        String time = DateTimeUtils.getTimeBy("yyyyMMdd");
        // The file name is "Log", then the text DateTimeUtils returns for yyyyMMdd, then ".log",
        // so messages written on the same day share one file.
        File file = FileUtils.getFileDir(context, "Log" + time + ".log");
        // Each message gets a CRLF line ending.
        FileUtils.writeFileGBK(file.getAbsolutePath(), message + "\r\n", true);
    }

    private static <T> void printItem(String title, int pos, T object) {

        DEBUG.i("print() " + title + ">>" + (pos + 1) + ">>" + object
                + "<<");
    }
}
