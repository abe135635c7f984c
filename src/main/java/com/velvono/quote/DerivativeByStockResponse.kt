/*
 * Handles the one-shot reply to a query for the derivative types of a stock code, and sends a
 * non-empty list, an empty notice or an error code to the optional listener. When the connection
 * opens, it asks the presenter to re-send the same request with one fewer retry.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import dz.app.quote.bean.DZDerivativeType
import dz.app.quote.model.DZQueryDerivativeTypeByStockResp

class DerivativeByStockResponse(private val stockCode: String,
                                private val listener: IUpdatable<DZDerivativeType>?,
                                private val presenter: NewQuotationPresenter,
                                private val retryCount: Int,
                                private val marketId: Int) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZQueryDerivativeTypeByStockResp>(stockCode, listener) {
    override fun onNewDataReceived(resp: DZQueryDerivativeTypeByStockResp) {
        presenter.log("正股查衍生品")
        // Code 0 counts as success; any other code goes to onUpdateError with the server's
        // message.
        when (resp.code) {
            0 -> {
                // A null dataList and an empty one both fall through the elvis operator to
                // onUpdateEmptyList.
                resp.dataList?.takeIf { it.isNotEmpty() }?.let { data ->
                    listener?.onUpdateDataList(resp.dataList, resp.code, resp.message)
                } ?: listener?.onUpdateEmptyList(resp.message)
            }
            else -> {
                listener?.onUpdateError(resp.code, resp.message)
            }
        }
    }

    override fun onOpen(reason: String?) {
        presenter.retry(retryCount) {
            presenter.requestDerivativeByStock(marketId, stockCode, listener, retryCount - 1)
        }
    }
}
