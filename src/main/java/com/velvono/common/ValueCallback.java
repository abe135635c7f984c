/*
 * Abstract supplier whose subclasses return a value of type T from getValue.
 */
package com.velvono.common;

public abstract class ValueCallback<T> {

    public abstract T getValue();
}
