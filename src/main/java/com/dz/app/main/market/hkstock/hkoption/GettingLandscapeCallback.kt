/*
 * Lets hosted code ask whether it runs in landscape.
 */
package com.dz.app.main.market.hkstock.hkoption

interface GettingLandscapeCallback {

    fun isLandscape() : Boolean
}
