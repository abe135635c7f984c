/*
 * View contract that receives its presenter of type T through setPresenter.
 */
package com.velvono.common;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
