/*
 * Turns a list callback of ViewKlineDataSet into a KlineDataSet callback for the wrapped listener,
 * which may be null. Empty-list and error callbacks are passed straight through unchanged.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.common.UpdatableAdapter
import com.velvono.quote.entity.ViewKlineDataSet
import com.velvono.quote.entity2.KlineDataSet

class NewQuotationPresenterRequestKlineDataList1(private val listener: IUpdatable<KlineDataSet>?) : UpdatableAdapter<ViewKlineDataSet>() {
    override fun onUpdateDataList(dataList: List<ViewKlineDataSet>?, code: Int, message: String?) {
        if (!dataList.isNullOrEmpty()) {
            // Only the first element is converted and any later ones are dropped, so on this path
            // the listener gets a one-item list.
            val viewKlineDataSet = dataList[0]
            val klineDataSet = KlineDataSet(viewKlineDataSet)
            listener?.onUpdateDataList(arrayListOf(klineDataSet), code, message)
        } else {
            listener?.onUpdateEmptyList(message)
        }
    }

    override fun onUpdateEmptyList(message: String?) {
        listener?.onUpdateEmptyList(message)
    }

    override fun onUpdateError(code: Int, message: String?) {
        listener?.onUpdateError(code, message)
    }
}
