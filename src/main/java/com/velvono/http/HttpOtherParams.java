/*
 * Holds the retry policy that HttpUtils.queue applies to a request; getRetryPolicy never returns
 * null and falls back to a new default HttpRetryPolicy when none is set.
 */
package com.velvono.http;

/** 整合非业务行参数到一个对象中 */
public class HttpOtherParams {

  private HttpRetryPolicy retryPolicy;

  public HttpOtherParams() {
    this(new HttpRetryPolicy());
  }

  public HttpOtherParams(HttpRetryPolicy retryPolicy) {
    this.retryPolicy = retryPolicy;
  }

  public HttpRetryPolicy getRetryPolicy() {
    return this.retryPolicy == null ? new HttpRetryPolicy() : this.retryPolicy;
  }

  public void setRetryPolicy(HttpRetryPolicy retryPolicy) {
    this.retryPolicy = retryPolicy;
  }
}
