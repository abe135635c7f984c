/*
 * Callback that hands an int code and a message to nextStep.
 */
package com.velvono.common;

public interface Callback {

    void nextStep(int code, String message);
}
