/*
 * Holds version upgrade data; only isNewVersion is var and can be set after construction.
 */
package com.dz.app.entity

data class VersionItem(
    val isForceUpgrade:Int = 0,
    val verFileUrl:String = "",
    val verInfo:String = "",
    val verInfoTw:String = "",
    val versionNumber:String = "",
    var isNewVersion:Boolean = false
)
