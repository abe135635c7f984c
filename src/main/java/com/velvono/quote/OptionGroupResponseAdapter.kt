/*
 * Receives one option-group symbol response and maps it through doReceive with OptionSymbolMapper,
 * leaving any retry to the caller.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewOptionSymbol
import dz.app.quote.model.DZOptionGroupSymbolQueryResp

internal class OptionGroupResponseAdapter(
    private val reqId: String?,
    private val listener: IUpdatable<ViewOptionSymbol>?,
    private val presenter: NewQuotationPresenter,
    private val callback: (String?) -> Unit
) :
    NewQuotationPresenter.QuotationResponseOnceAdapter<DZOptionGroupSymbolQueryResp>(
        reqId,
        listener
    ) {
    override fun onNewDataReceived(response: DZOptionGroupSymbolQueryResp) {
        presenter.doReceive(
            "期权列表",
            response,
            response.dataList,
            listener,
            OptionSymbolMapper
        )
    }

    /**
     * No retry object is built here; the address given to onOpen is passed straight to the
     * callback supplied at construction.
     */
    override fun onOpen(address: String?) {
        callback.invoke(address)
    }
}
