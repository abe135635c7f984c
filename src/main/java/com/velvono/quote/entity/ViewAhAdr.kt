/*
 * Presents quote fields for price, premium and exchange-rate display behind one read-only
 * interface, built by the companion's two create overloads from a nullable DZQueryAhAdr.A or
 * DZQueryAhAdr.HK. Each returned object keeps the wrapped reference and reads it again on every
 * property access, so nothing is copied at creation. A null wrapper yields NaN for each Double, 3
 * for dec, an empty code and fixed market fallbacks. isNull lets callers tell that case apart from
 * a real NaN value.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZQueryAhAdr

interface ViewAhAdr : ViewSimpleStock {

    val dec: Int
    val lastClose: Double
    val price: Double

    /**
     * 人民币与港币汇率
     * */
    val CNY2HKD: Double
    val USD2HKD: Double
    val HAPremiumRate: Double
    val adrExchangePrice: Double
    val adrExchangeRate: Double
    /**
     * Reports whether create received null, which the NaN and default fallbacks cannot reveal on
     * their own.
     */
    fun isNull(): Boolean

    companion object {

        fun create(a: DZQueryAhAdr.A?): ViewAhAdr {
            return object : ViewAhAdr {
                override val CNY2HKD: Double
                    get() = a?.cnyToHKD ?: Double.NaN
                /**
                 * The A overload reads no dollar rate or adr fields, so USD2HKD, adrExchangePrice
                 * and adrExchangeRate are NaN here even when a is present.
                 */
                override val USD2HKD: Double
                    get() = Double.NaN
                override val dec: Int
                    get() = a?.dec ?: 3
                override val lastClose: Double
                    get() = a?.prev_close ?: Double.NaN
                override val price: Double
                    get() = a?.now ?: Double.NaN
                override val HAPremiumRate: Double
                    get() = a?.haPremiumRate ?: Double.NaN
                override val code: String
                    get() = a?.code ?: ""
                /**
                 * idType and marketId read the same market_id but differ on null: a null a gives
                 * idType 0 and marketId -1.
                 */
                override val idType: Int
                    get() = a?.market_id ?: 0
                override val marketId: Int
                    get() = a?.market_id ?: -1
                override val adrExchangePrice: Double
                    get() = Double.NaN
                override val adrExchangeRate: Double
                    get() = Double.NaN

                override fun isNull(): Boolean {
                    return a == null
                }
            }
        }

        fun create(hk: DZQueryAhAdr.HK?): ViewAhAdr {
            return object : ViewAhAdr {
                override val CNY2HKD: Double
                    get() = hk?.cnyToHKD ?: Double.NaN
                override val USD2HKD: Double
                    get() = hk?.usdToHKD ?: Double.NaN
                override val dec: Int
                    get() = hk?.dec ?: 3
                override val lastClose: Double
                    get() = hk?.prev_close ?: Double.NaN
                override val price: Double
                    get() = hk?.now ?: Double.NaN
                override val HAPremiumRate: Double
                    get() = hk?.haPremiumRate ?: Double.NaN
                override val code: String
                    get() = hk?.code ?: ""
                override val idType: Int
                    get() = hk?.market_id ?: 0
                override val marketId: Int
                    get() = hk?.market_id ?: -1
                override val adrExchangePrice: Double
                    get() = hk?.adrExchangePrice ?: Double.NaN
                override val adrExchangeRate: Double
                    get() = hk?.adrExchangeRate ?: Double.NaN

                override fun isNull(): Boolean {
                    return hk == null
                }
            }
        }
    }
}
