/*
 * Holds a stock's volume rate at a time, with its buy and sell volume sums, built as an anonymous
 * object by the companion factory. Code and market id are vars and can be changed after creation,
 * while the other values stay fixed.
 */
package com.velvono.quote.entity

import com.velvono.util.DateTimeUtils

import java.util.Locale

interface ViewVolumeRate : ViewSimpleStock {
    override var code: String
    override var marketId: Int

    val volumeRate: Double
    val time: Long
    val buyVolumeSum: Double
    val sellVolumeSum: Double

    companion object {
        fun create(
            market: Int,
            code: String,
            time: Long,
            volumeRate: Double,
            buyVolumeSum: Double,
            sellVolumeSum: Double

        ): ViewVolumeRate {

            return object : ViewVolumeRate {
                override var marketId = market

                override var code: String = code
                /**
                 * Always 0 for objects built by this factory.
                 */
                override val idType: Int
                    get() = 0
                override val time: Long
                    get() = time
                override val volumeRate: Double
                    get() = volumeRate
                override val buyVolumeSum: Double
                    get() = buyVolumeSum
                override val sellVolumeSum: Double
                    get() = sellVolumeSum

                override fun toString(): String {
                    // Time is taken as seconds and multiplied by 1000 to give milliseconds, so 60
                    // becomes 60000 before formatting with the China locale.
                    return "[" + DateTimeUtils.getTime(
                        time * 1000,
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.CHINA
                    ) + ", " + volumeRate.toString() + "]"
                }
            }
        }

    }
}
