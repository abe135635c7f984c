package com.velvono.common

/**
 * 消息接收回调
 */
fun interface IReactCallback<T> {
    /**子类扩展实现*/
    fun onAction(data: T?, code: Int, msg: String): Boolean
}
