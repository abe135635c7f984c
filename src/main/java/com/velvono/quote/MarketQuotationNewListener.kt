/*
 * Funnels every IUpdatable outcome into one postValue function and tags each with the fixed
 * viewModelType.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable

/**
 * 行情监听器
 */
class MarketQuotationNewListener(
    private val postValue: (Int, String?, MutableList<Any>?, Int) -> Unit,
    private val viewModelType: Int
) : IUpdatable<Any> {
    override fun onUpdateDataList(data: MutableList<Any>?, code: Int, msg: String?) {
        // Null or empty data is forwarded as null with the received code, so receivers must test
        // the data for null, not only the code.
        if (data == null || data.isEmpty()) {
            postValue(code, msg, null, viewModelType)
            return
        }
        postValue(code, msg, data, viewModelType)
    }

    override fun onUpdateEmptyList(msg: String?) {
        // An empty response replaces the code with EMPTY.
        postValue(MarketQuotationViewModel.EMPTY, msg, null, viewModelType)
    }

    override fun onUpdateError(code: Int, msg: String?) {
        postValue(code, msg, null, viewModelType)
    }
}
