/*
 * Exposes a DZQueryAh result through ViewAh. create wraps the result in an anonymous object whose
 * getters convert the underlying data on every read. Each access builds a new list, with a new
 * ViewQuotation for every snapshot. A null or empty source list gives an empty list, and a null
 * exchange code gives an empty string.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZQueryAh

interface ViewAh {

    val dataListA: List<ViewQuotation>

    /**
     * Holds one premium rate for each entry of the source AH list.
     */
    val dataListAH: List<Double>

    val dataListHK: List<ViewQuotation>

    val exchangeCode: String

    val exchangeMarket: Int

    val totalCount: Int


    companion object {
        /**
         * Builds no lists up front. Callers that read a list repeatedly should keep the result,
         * because each read converts again.
         */
        fun create(ah: DZQueryAh): ViewAh {
            return object : ViewAh{

                /**
                 * Creates a new mutable list on each call. For example, three snapshots give three
                 * freshly created ViewQuotation objects every time.
                 */
                override val dataListA: List<ViewQuotation>
                    get() {
                        val list = ah.dataListA
                        if (list.isNullOrEmpty()) {
                            return emptyList()
                        }
                        return mutableListOf<ViewQuotation>().apply {
                            for (snapshots in ah.dataListA) {
                                val vq = ViewQuotation.create(snapshots)
                                this.add(vq)
                            }
                        }
                    }

                /**
                 * Takes ha_premium_rate from each AH entry, in the source order.
                 */
                override val dataListAH: List<Double>
                    get() {
                        val list = ah.dataListAH
                        if (list.isNullOrEmpty()) {
                            return emptyList()
                        }
                        return mutableListOf<Double>().apply {
                            for (temp in ah.dataListAH) {
                                this.add(temp.ha_premium_rate)
                            }
                        }
                    }

                override val dataListHK: List<ViewQuotation>
                    get() {
                        val list = ah.dataListHK
                        if (list.isNullOrEmpty()) {
                            return emptyList()
                        }
                        return mutableListOf<ViewQuotation>().apply {
                            for (snapshots in ah.dataListHK) {
                                val vq = ViewQuotation.create(snapshots)
                                this.add(vq)
                            }
                        }
                    }
                /**
                 * A null exchange code maps to an empty string, which keeps the property non-null.
                 */
                override val exchangeCode: String
                    get() = ah.exchangeCode.run { if (this == null) "" else ah.exchangeCode }
                override val exchangeMarket: Int
                    get() = ah.exchangeMarket
                override val totalCount: Int
                    get() = ah.totalCount
                }
        }
    }


}
