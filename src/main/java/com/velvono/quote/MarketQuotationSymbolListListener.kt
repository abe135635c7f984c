/*
 * Maps quotation lists to ViewStock lists and reports every outcome through the callback, tagged
 * with viewModelType. The callback always receives a list, never null: successes carry the
 * converted items, and the empty and error paths carry an empty list. Empty responses use the
 * EMPTY code, and errors keep the received code.
 */
package com.velvono.quote

import com.velvono.common.UpdatableAdapter
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewStock

/**
 * 某个品种列表监听器
 */
class MarketQuotationSymbolListListener(
    private val callback: (Int, String?, Int, List<ViewStock>) -> Unit,
    private val viewModelType: Int
) : UpdatableAdapter<ViewQuotation>() {

    override fun onUpdateDataList(array: MutableList<ViewQuotation>?, code: Int, msg: String?) {
        if (array != null && array.isNotEmpty()) {
            val list = mutableListOf<ViewStock>()
            array.forEach {
                // Items are converted one by one with ViewStock.create, keeping the server's
                // order.
                list.add(ViewStock.create(it))
            }

            callback(code, msg, viewModelType, list)
        } else {
            // A null or empty array is reported like onUpdateEmptyList: the EMPTY code with an empty
            // list, never null.
            callback(MarketQuotationViewModel.EMPTY, msg, viewModelType, emptyList())
        }
    }

    override fun onUpdateEmptyList(msg: String?) {
        callback(MarketQuotationViewModel.EMPTY, msg, viewModelType, emptyList())
    }

    override fun onUpdateError(code: Int, msg: String?) {
        // The received error code is passed through unchanged.
        callback(code, msg, viewModelType, emptyList())
    }
}
