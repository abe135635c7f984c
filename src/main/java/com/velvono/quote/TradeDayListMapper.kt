/*
 * Forwards a trade-day list to the listener together with the response's code and message. When
 * the listener is null, it does nothing.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable

import dz.app.quote.DZResponse

internal class TradeDayListMapper(private val listener: IUpdatable<String>?) : (List<String>, DZResponse) -> Unit {
    override fun invoke(list: List<String>, newResp: DZResponse) {
        listener?.onUpdateDataList(list, newResp.code, newResp.message)
    }

}
