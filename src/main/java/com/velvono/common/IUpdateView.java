/*
 * Contract for views that take one data object of type T through updateView.
 */
package com.velvono.common;

public interface IUpdateView<T> {
    void updateView(T data);
}
