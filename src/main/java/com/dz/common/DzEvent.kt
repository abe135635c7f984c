package com.dz.common

/**
 * Wraps a value that should be handed out only once.
 */
data class DzEvent<out T>(private val event: T) {

    var hasBeenHandled = false
        private set

    fun getEventIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            event
        }
    }

}
