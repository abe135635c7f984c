/*
 * Turns a successful trend response into a ViewTrendDataSet result for the listener, passing along
 * the response code and message.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewTrendDataSet

import dz.app.quote.DZResponse
import dz.app.quote.bean.DZQuoteTrend

class TrendDataReceiver(private val listener: IUpdatable<ViewTrendDataSet>?
) : (List<DZQuoteTrend>, DZResponse) -> Unit {

    override fun invoke(dataList: List<DZQuoteTrend>, newResp: DZResponse) {
        // Reads index 0, so it expects a non-empty list; later entries are not used.
        val ret = ViewTrendDataSet.create(dataList[0])
        listener?.apply { onUpdateDataList(ret, newResp.code, newResp.message) }
    }
}
