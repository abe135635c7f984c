/*
 * Keeps string keys in insertion order, capped at maxSize, and drops the oldest when a new key
 * arrives at the cap.
 */
package com.dz.app.base

class HashCodeHelper(var maxSize: Int) {
    private val hashCodeList = mutableListOf<String>()

    @Synchronized
    fun add(hashCode: String): String? {

        // Evicts only when the size equals maxSize exactly; maxSize of 0 or less never evicts.
        // With maxSize 3 and [a,b,c], adding d removes and returns a.
        val removeHashCode = if (hashCodeList.size == maxSize && maxSize > 0) {
            hashCodeList.removeAt(0)
        } else {
            null
        }

        hashCodeList.add(hashCode)

        return removeHashCode
    }

    /**
     * Hands the evicted key, possibly null, to the activity so it can finish the matching screen.
     */
    fun add(hashCode: String, activity: BaseActivity?) {
        val removeHashCode = add(hashCode)
        if (activity != null) {
            activity.finishActivityByHashCode(removeHashCode)
        }
    }

    @Synchronized
    fun remove(hashCode: String): Boolean {
        return hashCodeList.remove(hashCode)
    }

}
