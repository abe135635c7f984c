/*
 * Presents an option group query result as one underlying with its call and put quotations, expiry
 * date, average option price and keep line. The create method wraps a DZOptionGroupSymbolQuery in
 * an anonymous object whose getters read the bean on each access, so later changes to the bean
 * show through.
 */
package com.velvono.quote.entity

import com.velvono.util.NumberUtils
import dz.app.quote.bean.DZOptionGroupSymbolQuery

interface ViewOptionSymbol : ViewSimpleStock {

    val putList: List<ViewQuotation>?

    val callList: List<ViewQuotation>?

    val expireDate: String?

    val avgOptionPrice: Double

    val keepLine: Int

    val optionCode: String?

    companion object {
        fun create(bean: DZOptionGroupSymbolQuery): ViewOptionSymbol {
            return object : ViewOptionSymbol {
                /**
                 * Each read maps bean.put afresh into new ViewQuotation objects, and a null or
                 * empty put array yields an empty list, so this getter returns no null.
                 */
                override val putList: List<ViewQuotation>
                    get() {
                        if (bean.put != null && bean.put.isNotEmpty()) {
                            return bean.put.map { symbol ->
                                ViewQuotation.create(symbol)
                            }
                        }
                        return emptyList()
                    }
                /**
                 * Follows the same rule as putList on the call side.
                 */
                override val callList: List<ViewQuotation>
                    get() {
                        if (bean.call != null && bean.call.isNotEmpty()) {
                            return bean.call.map { symbol ->
                                ViewQuotation.create(symbol)
                            }
                        }
                        return emptyList()
                    }

                override val expireDate: String?
                    get() = bean.expire_date

                override val avgOptionPrice: Double
                    get() = NumberUtils.toDouble(bean.zg_price)

                override val keepLine: Int
                    get() = bean.keep_line

                override val optionCode: String?
                    get() = bean.optionCode

                /**
                 * A null bean code reads as an empty string.
                 */
                override val code: String
                    get() = bean.code ?: ""

                override val marketId: Int
                    get() = bean.market

                /**
                 * Fixed at 0 for every symbol built here.
                 */
                override val idType: Int
                    get() = 0

            }
        }
    }


}
