/*
 * Contract for types that supply a string key through getCacheKey.
 */
package com.dz.app.main.search

interface GettingCacheKey {
    fun getCacheKey(): String
}
