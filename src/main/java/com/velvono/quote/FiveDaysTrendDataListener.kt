/*
 * Adapts a listener of ViewTrendDataSet updates into one of TrendDataSet updates for a five-day
 * view. Every received item is wrapped in its own TrendDataSet, and the whole list is forwarded at
 * once. Empty results and errors pass straight through. A null downstream listener makes every
 * callback a no-op.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.common.UpdatableAdapter
import com.velvono.quote.entity.ViewTrendDataSet
import com.velvono.quote.entity2.TrendDataSet

class FiveDaysTrendDataListener(private val listener: IUpdatable<TrendDataSet>?) : UpdatableAdapter<ViewTrendDataSet>() {

    override fun onUpdateDataList(updateList: MutableList<ViewTrendDataSet>?, code: Int, msg: String?) {
        // A null or empty list is reported downstream as an empty result carrying the incoming
        // message, not as an empty data list.
        if (updateList != null && !updateList.isEmpty()) {
            val trendDataSetList: MutableList<TrendDataSet> = mutableListOf()
            // Input order is kept, so three days in give three TrendDataSet entries in the same
            // order.
            for (data in updateList) {
                val trendSet = TrendDataSet(data)
                trendDataSetList.add(trendSet)
            }
            listener?.apply { onUpdateDataList(trendDataSetList, code, msg) }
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
