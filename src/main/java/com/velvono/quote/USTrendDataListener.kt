/*
 * Converts US-stock trend updates into TrendDataSet updates. A non-empty list has its first
 * ViewUSTrendDataSet wrapped and forwarded as a one-element list, while empty results and errors
 * pass straight to the downstream listener, if any. It implements IUpdatable directly instead of
 * extending UpdatableAdapter as the one-day and five-day listeners do.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewUSTrendDataSet
import com.velvono.quote.entity2.TrendDataSet

/**
 * 美股分时数据监听器
 */
class USTrendDataListener(private val listener: IUpdatable<TrendDataSet>?
) : IUpdatable<ViewUSTrendDataSet> {
    override fun onUpdateDataList(updateList: MutableList<ViewUSTrendDataSet>?, code: Int, msg: String?) {
        if (updateList != null && !updateList.isEmpty()) {
            // Items after the first are ignored.
            val item: ViewUSTrendDataSet = updateList[0]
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
