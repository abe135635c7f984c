/*
 * Contract for passing an event and result up to a parent.
 */
package com.velvono.common

interface NotifyParent {
    /**通知父类分发消息*/
    fun notify(data: AbsBusEvent?, resultCode: Int, msg: String?)
}
