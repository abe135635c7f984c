/*
 * Bridges ViewTrendDataSet updates to TrendDataSet updates for a single-day view. Only the first
 * item of a non-empty list is wrapped and sent on as a one-element list. Empty lists and errors
 * are forwarded unchanged.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.common.UpdatableAdapter
import com.velvono.quote.entity.ViewTrendDataSet
import com.velvono.quote.entity2.TrendDataSet

class OneDayTrendDataListener(private val listener: IUpdatable<TrendDataSet>?
) : UpdatableAdapter<ViewTrendDataSet>() {

    override fun onUpdateDataList(updateList: MutableList<ViewTrendDataSet>?, code: Int, msg: String?) {
        if (updateList != null && !updateList.isEmpty()) {
            // Items past index 0 are dropped, so a list of three yields one TrendDataSet.
            val item = updateList[0]
            val trendSet = TrendDataSet(item)
            listener?.apply { onUpdateDataList(mutableListOf(trendSet), code, msg) }
        } else {
            listener?.apply { onUpdateEmptyList(msg) }
        }
    }

    override fun onUpdateEmptyList(message: String?) {
        listener?.apply { onUpdateEmptyList(message) }
    }

    override fun onUpdateError(code: Int, msg: String?) {
        listener?.apply { onUpdateError(code, msg) }
    }


}
