/*
 * View contract that receives tick list results, errors or empty lists, with isMore marking a next
 * page.
 */
package com.velvono.quote.chart.presenter

import com.velvono.common.BaseView
import com.velvono.quote.entity.ViewTick

interface TickSetView : BaseView<TickSetPresenter> {
    fun onUpdateDataList(lts: List<ViewTick>?, err: Int, msg: String?, isMore: Boolean)
    fun onUpdateError(err: Int, msg: String?, isMore: Boolean)
    fun onUpdateEmptyList(msg: String?, isMore: Boolean)
}
