/*
 * Joins a trend data set with range flags, and the companion holds the request's range names and
 * the factories that wrap a DZQuoteUSTrend.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZQuoteUSTrend
import dz.app.quote.model.DZQuoteUSTrendReq

interface ViewUSTrendDataSet : ViewTrendDataSet, ViewUSTrendRange {

    companion object {
        /**
         * Each constant is the name string of the matching request Range enum entry.
         */
        val ALL = DZQuoteUSTrendReq.Range.ALL.name
        val PREV = DZQuoteUSTrendReq.Range.PREV.name
        val IN = DZQuoteUSTrendReq.Range.IN.name
        val POST = DZQuoteUSTrendReq.Range.POST.name

        fun create(trendSet: DZQuoteUSTrend): ViewUSTrendDataSet {
            val list = creates(trendSet)
            // Every element of creates wraps the same trendSet, so both branches give a wrapper
            // around trendSet.
            return if (list.isNullOrEmpty())ViewUSTrendDataSetImpl(trendSet) else list.get(0)
        }

        // One entry per data item, each wrapping the whole trend set
        fun creates(trendSet: DZQuoteUSTrend): List<ViewUSTrendDataSet> {
            val dataList = trendSet.dataList
            val list: MutableList<ViewUSTrendDataSet> = ArrayList()
            if (dataList != null) {
                for (trendDayItem in dataList) {
                    list.add(ViewUSTrendDataSetImpl(trendSet))
                }
            }
            return list
        }
    }
}
