/*
 * Exposes call and put deal volumes for one option's market and codes, read live from a
 * DZOptionDealVolume through an anonymous adapter on each access.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZOptionDealVolume

interface ViewOptionDealVolume {

    val market: Int

    val code: String

    val optionCode: String

    val callVolume: Long

    val putVolume: Long

    companion object {
        fun create(optionDealVolume: DZOptionDealVolume): ViewOptionDealVolume {
            return object : ViewOptionDealVolume {
                override val market: Int get() = optionDealVolume.market

                /**
                 * Null codes in the bean read as empty strings, so these two getters return no
                 * null, while market and both volumes pass through unchanged.
                 */
                override val code: String get() = optionDealVolume.code ?: ""

                override val optionCode: String get() = optionDealVolume.optionCode ?: ""

                override val callVolume: Long get() = optionDealVolume.callVolume

                override val putVolume: Long get() = optionDealVolume.putVolume
            }
        }
    }
}
