package com.velvono.common

/**
 * Plain carrier for bus messages; type and what default to 0 and obj to null.
 */
abstract class AbsBusEvent(
    /**消息type, 子类扩展实现*/
    open var type: Int = 0,
    /**消息what, 子类扩展实现*/
    open var what: Int = 0,
    /**消息的补充信息, 子类扩展实现*/
    open var obj: Any? = null
)
