/*
 * Collects key=value pairs into one query-style string held in a single StringBuilder. Each put
 * overload first calls putHeader, then appends the key, an = and the value's string form. build,
 * get and toString all return the current text, and clear empties the buffer so the object can be
 * reused.
 */
package com.velvono.http;

public class HttpContentParams2 {

  private final StringBuilder mBuffer = new StringBuilder();

  private void putHeader() {
    // The & goes in only when text is already present, so the first pair never starts with one;
    // e.g. put("a", 1) then put("b", true) gives a=1&b=true.
    if (!isEmpty()) {
      mBuffer.append("&");
    }
  }

  /** 清空 */
  public void clear() {
    if (!isEmpty()) {
      mBuffer.delete(0, mBuffer.length());
    }
  }

  public void put(String key, String value) {
    putHeader();
    mBuffer.append(key).append("=").append(value);
  }

  public void put(String key, int value) {
    putHeader();
    mBuffer.append(key).append("=").append(value);
  }

  public void put(String key, double value) {
    putHeader();
    mBuffer.append(key).append("=").append(value);
  }

  public void put(String key, boolean value) {
    putHeader();
    mBuffer.append(key).append("=").append(value);
  }

  public void put(String key, Object value) {
    putHeader();
    mBuffer.append(key).append("=").append(value);
  }

  public void put(String key, float value) {
    putHeader();
    mBuffer.append(key).append("=").append(value);
  }

  public void put(String key, long value) {
    putHeader();
    mBuffer.append(key).append("=").append(value);
  }

  private boolean isEmpty() {
    return mBuffer.length() == 0;
  }

  /** 构建参数，返回的参数格式{@code key=value&key1=value2}键值对通过&拼接 */
  public String build() {
    return mBuffer.toString();
  }

  /** 构建参数，返回的参数格式{@code key=value&key1=value2}键值对通过&拼接 */
  public String get() {
    return mBuffer.toString();
  }

  @Override
  public String toString() {
    return build();
  }
}
