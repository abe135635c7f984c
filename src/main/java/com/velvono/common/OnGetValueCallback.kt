/*
 * Contract for a control to supply its current value.
 */
package com.velvono.common

interface OnGetValueCallback<T> {
    /**控件获取值*/
    fun getValue(): T
}
