/*
 * Builds ViewUSTrendDataSet results from a successful US-stock trend response and passes them to
 * the listener with the response code and message.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewUSTrendDataSet

import dz.app.quote.DZResponse
import dz.app.quote.bean.DZQuoteUSTrend

import java.util.Locale

/**
 * 美股分时数据接收器
 */
class USTrendDataReceiver(private val range: String?,
                          private val listener: IUpdatable<ViewUSTrendDataSet>?
) : (List<DZQuoteUSTrend>, DZResponse) -> Unit {
    override fun invoke(dataList: List<DZQuoteUSTrend>, newResp: DZResponse) {
        val item = dataList[0]
        // Stores the requested range on the first item, lowercased under Locale.ROOT so the result
        // does not depend on the device locale. A null range stays null.
        item.range = range?.lowercase(Locale.ROOT)
        // creates returns a list built from this single item, and that list is sent as the whole
        // update.
        val datas = ViewUSTrendDataSet.creates(item)
        listener?.apply { onUpdateDataList(datas, newResp.code, newResp.message) }
    }

}
