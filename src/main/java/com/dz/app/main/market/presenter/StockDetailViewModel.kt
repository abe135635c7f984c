/*
 * Holds a stock's quote, pushed quotes, broker queue and tick list as LiveData for observers, and
 * turns a warrant filter click into an event.
 */
package com.dz.app.main.market.presenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dz.common.DzEvent
import com.velvono.quote.entity.ViewBrokerQueue
import com.velvono.quote.entity.ViewQuotation
import dz.app.quote.bean.DZQuoteTick

class StockDetailViewModel : ViewModel() {
    // 基础信息
    val symbol = MutableLiveData<ViewQuotation>()
    val pushList = MutableLiveData<List<ViewQuotation>>()
    val brokerList = MutableLiveData<List<ViewBrokerQueue>>()
    val tickPushList = MutableLiveData<List<DZQuoteTick>>()
    // 权证-列表筛选
    val warrantFilterEvent = MutableLiveData<DzEvent<Int>>()


    fun onWarrantFilterClick() {
        // Assigning value rather than posting it means this must run on the main thread; each call
        // wraps 15 in a new DzEvent.
        warrantFilterEvent.value = DzEvent(15)
    }
}
