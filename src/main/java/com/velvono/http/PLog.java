/*
 * Forwards log messages to one static TCallback, prefixing each with >>; until callback registers
 * one, every call does nothing. d and e send identical text, and the exception form appends the
 * exception's toString after two tabs.
 */
package com.velvono.http;

import com.velvono.common.TCallback;

/**
 * ===============================================================
 * 描述 来自网络的日志打印
 * ===============================================================
 */
public final class PLog {

  private static TCallback<String> callback;

  private PLog() {}

  private static void doCallback(String from, String msg) {

    if (callback != null) {
      callback.nextStep(from, 0, msg);
    }
  }

  public static void d(String from, String msg) {

    doCallback(from, ">>" + msg);
  }

  public static void e(String from, String msg) {

    doCallback(from, ">>" + msg);
  }

  public static void e(String from, String msg, Exception e) {

    doCallback(from, ">>" + msg + "\t\t exception=" + e);
  }

  public static void callback(TCallback<String> callback) {

    PLog.callback = callback;
  }
}
