/*
 * A single shared object keeps scroll fields and a list of Callback objects. Callers add, remove
 * or clear entries. Nothing here ever invokes the callbacks.
 */
package com.dz.app.main.market.util

import com.velvono.common.Callback

object ScrollCallbackHelper {
    var isScrolling = false
    var scrollViewTop = 0
    var scrollViewBottom = 0
    val callbackList: MutableList<Callback> = ArrayList()

    fun addCallback(callback: Callback){
        // The contains check keeps each callback in the list at most once.
        if (!callbackList.contains(callback))
            callbackList.add(callback)
    }

    fun removeCallback(callback: Callback){
        if (callbackList.contains(callback))
            callbackList.remove(callback)
    }

    fun removeAll(){
        callbackList.clear()
    }
}
