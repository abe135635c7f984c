/*
 * Logging contract for named loggers. It offers five levels with four overloads each, console
 * print methods, logX methods that write to file or Logcat with an optional throwable, a
 * replaceable Output sink, a debug switch, and methods to delete old files and release the logger.
 * ILogDemo obtains instances through JLogger.create(tag, debug) and expects one shared instance
 * per tag.
 */
package com.velvono.log;

public interface ILog {
    /**
     * Each level letter (v, d, i, w, e) has the same four shapes: message only, tag and message,
     * tag and throwable, and tag, message and throwable; the one-argument form takes no tag.
     */
    public void v(String msg);

    public void v(String tag, String msg);

    public void v(String tag, Throwable t);

    public void v(String tag, String msg, Throwable t);

    public void d(String msg);

    public void d(String tag, String msg);

    public void d(String tag, Throwable t);

    public void d(String tag, String msg, Throwable t);

    public void i(String msg);

    public void i(String tag, String msg);

    public void i(String tag, Throwable t);

    public void i(String tag, String msg, Throwable t);

    public void w(String msg);

    public void w(String tag, String msg);

    public void w(String tag, Throwable t);

    public void w(String tag, String msg, Throwable t);

    public void e(String msg);

    public void e(String tag, String msg);

    public void e(String tag, Throwable t);

    public void e(String tag, String msg, Throwable t);

    /**
     * 输出信息到控制台
     */
    public void p(String msg);

    /**
     * 输出信息到控制台，并换行
     */
    public void pl(String msg);

    /**
     * 输出信息到控制台。这是一个格式良好的方法。
     * 输出信息的最开始添加：重载这个方法的类名。
     */
    public void pel(String msg);

    /**
     * 输出信息到控制台。这是一个格式良好的方法。
     * 输出信息的最开始添加：重载这个方法的类名。
     */
    public void pe(String msg);

    /**
     * 写日志到文件系统（或者Logcat）。
     * 日志的优先级别为debug
     */
    public void logd(String msg);

    /**
     * 写日志到文件系统（或者Logcat）。
     * 日志的优先级别为info
     */
    public void logi(String msg);

    /**
     * 写日志到文件系统（或者Logcat）。
     * 日志的优先级别为warning
     */
    public void logw(String msg);

    /**
     * 写日志到文件系统（或者Logcat）。
     * 日志的优先级别为error
     */
    public void loge(String msg);

    /**
     * 写日志到文件系统（或者Logcat）。
     * 日志的优先级别为debug
     */
    public void logd(String msg, Throwable t);

    /**
     * 写日志到文件系统（或者Logcat）。
     * 日志的优先级别为info
     */
    public void logi(String msg, Throwable t);

    /**
     * 写日志到文件系统（或者Logcat）。
     * 日志的优先级别为warning
     */
    public void logw(String msg, Throwable t);

    /**
     * 写日志到文件系统（或者Logcat）。
     * 日志的优先级别为error
     */
    public void loge(String msg, Throwable t);

    /**
     * 在当前bean中，设置当前的输出接口对象。
     */
    public void setOutput(Output defaultImp);

    /**
     * 获取当前bean的输出接口对象。
     */
    public Output getOutput();

    /**
     * 获取当前对象的名称
     */
    public String getName();

    /**
     * 当前的日志是否可写
     */
    public boolean isWritable();

    /**
     * Reports the flag given to JLogger.create or later to setDebug. ILogDemo creates "log4" with
     * false, then calls setDebug(true) and writes again to compare the output.
     */
    public boolean isDebug();

    public void setDebug(boolean isDebug);

    /**
     * 删除过期文件。
     */
    public void delete(int days);

    public void release();
}
