/*
 * Installs one handler as the process default for uncaught exceptions, but only once init is
 * called. On a crash it builds a text block from the message and the full stack trace. It appends
 * that block to a file in the app file directory, named from DateTimeUtils.getDateTime() plus
 * ".txt". It then queues a task on the shared executor that kills the process and exits. The file
 * path comes from SimpleApplication.getApp, so AppContext must already be initialized when a crash
 * occurs.
 */
package com.velvono.app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvono.log.Utils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.FileUtils;
import com.velvono.util.ThreadUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * UncaughtException处理类,当程序发生Uncaught异常时，由该类来接管程序,并记录错误日志.
 * <p>分两段处理：
 * <ol>
 * <li>第一段是保存奔溃日志;</li>
 * <li>第二段是结束应用进程</li>
 * </ol>
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * 单例
     */
    public static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * 私有构造,保证单例性
     */
    private CrashHandler() {

    }

    /**
     * 需要调用初始化方法
     */
    public void init() {
        Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 获取crash信息
     *
     * @param e 捕获的异常
     * @return exception log
     */
    private static String getThrowableMessage(@Nullable Throwable e) {
        // A null throwable yields an empty string, so the crash block is still written with only
        // its markers and message line.
        if (null == e) {
            return "";
        }
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            return writer.toString();
        } catch (Exception e1) {
            // This fallback runs if printing the stack fails. It builds the text by hand:
            // toString, then each frame on its own line, with CRLF between lines and none after
            // the last. For example, three frames give toString, CRLF, frame0, CRLF, frame1, CRLF,
            // frame2.
            StackTraceElement[] stackArray = e.getStackTrace();
            int length = stackArray.length;
            StringBuilder sbException = new StringBuilder(e.toString());
            sbException.append("\r\n");

            for (int i = 0; i < length; i++) {
                sbException.append(stackArray[i].toString());

                if (i != length - 1) {
                    sbException.append("\r\n");
                }
            }
            return sbException.toString();
        }
    }

    /**
     * 统一异常处理，记录日志后结束进程
     *
     * @param t 捕获异常Thread
     * @param e 未捕获的throwable
     */
    @Override
    public void uncaughtException(@NonNull Thread t, Throwable e) {
        StringBuilder msg = new StringBuilder();
        msg.append("\n");
        msg.append("--------------Crash start--------------\n");
        msg.append(e.getMessage()).append("\n");
        msg.append(getThrowableMessage(e)).append("\n");
        msg.append("--------------Crash end--------------");

        // The log write is called on the crashing thread before the kill task is handed to the
        // executor.
        writeLog(Utils.getSimpleTime() + " " + msg);

        ThreadUtils.getService().execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    /**
     * 日志文件方式：记录在文件中
     *
     * @param content content
     */
    private void writeLog(String content) {
        String date = DateTimeUtils.getDateTime();
        String crashPath = FileUtils.getFileDir(SimpleApplication.getApp(), date + ".txt").getAbsolutePath();

        FileUtils.writeFileGBK(crashPath, content, true);
    }

}
