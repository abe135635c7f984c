/*
 * Generic callback that passes a typed result along with a code and message.
 */
package com.velvono.common;

public interface TCallback<T> {
    void nextStep(T result, int code, String message);
}
