package com.velvono.http;

import hk.android.volley.DefaultRetryPolicy;

/**
 * Defaults are applied in the constructors only; timeouts are in milliseconds.
 */
public class HttpRetryPolicy extends DefaultRetryPolicy {

  /** 15s超时时间 */
  public static final int TIME_OUT_15S = 15000;

  /** 30s超时时间 */
  public static final int TIME_OUT_30S = 30000;

  /** 默认重试策略，超时时间15000ms，重试次数1 */
  public HttpRetryPolicy() {
    // With a multiplier of 0 every retry keeps the same 15000 ms timeout rather than growing it.
    this(TIME_OUT_15S, 1, 0.0F);
  }

  /**
   * 自定义HTTP请求超时时间的策略，超时时间ms，重试次数0
   *
   * @param timeoutMs socket’s timeout in milliseconds
   */
  public HttpRetryPolicy(int timeoutMs) {
    // No retries, so a single timeout ends the request.
    this(timeoutMs, 0, 0.0F);
  }

  /**
   * @param initialTimeoutMs  初始超时时间
   * @param maxNumRetries     最大重试次数
   * @param backoffMultiplier 重试策略乘数因子
   */
  public HttpRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
    super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
  }
}
