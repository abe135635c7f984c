package com.dz.common

/**
 * Wraps a value that should be handed out only once.
 */
data class DzEvent<out T>(private val event: T) {

    var hasBeenHandled = false
        private set

    /**
     * The first read returns the value and marks it handled, and later reads return null.
     */
    val eventIfNotHandled: T?
        get() = if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            event
        }

    @JvmName("takeEventIfNotHandled")
    fun getEventIfNotHandled(): T? = eventIfNotHandled

}
