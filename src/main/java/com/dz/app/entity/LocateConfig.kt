/*
 * Holds a located IP and area code with its request time, and ranks two such records by reqTime.
 */
package com.dz.app.entity

import com.velvono.log.ILog
import com.velvono.util.LogUtils
import com.google.gson.annotations.SerializedName

/**
 * 地区定位数据
 */
data class LocateConfig(
    var ip: String = "",
    @SerializedName("countryCode")
    var areaType: String = "",
    var reqTime: Long = 0
) {
    /**
     * 此配置是否比其他配置更适合于当前
     */
    fun isMoreSuitableThan(other: LocateConfig): Boolean {
        val log: ILog = LogUtils.DEBUG
        log.e("net_locate", "isMoreSuitableThan[reqTime=$reqTime, other.reqTime=${other.reqTime}]")
        // A zero reqTime counts as unset: an unset record never wins, and a set one beats an unset
        // one.
        if (this.reqTime != 0L) {
            if (other.reqTime == 0L) {
                return true
            }
            // An earlier request wins, so 100 beats 200, and equal times return false.
            if (this.reqTime < other.reqTime) {
                log.e("net_locate", "isMoreSuitableThan=33=")
                return true
            }
            log.e("net_locate", "isMoreSuitableThan=44=")
        }
        return false
    }
}
