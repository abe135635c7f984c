/*
 * Handles one option expiry-date list response requested by option code. After logging, a response
 * code of 0 sends the strings to the listener, or sends an empty-list notice when dataList is null
 * or empty.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import dz.app.quote.model.DZOptionOutdatedResp

class NewQuotationPresenterRequestOptionOutdatedListResp2(
    private val reqId: String?,
    private val listener: IUpdatable<String>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val optionCode: String
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZOptionOutdatedResp>(reqId, listener) {
    override fun onNewDataReceived(response: DZOptionOutdatedResp) {
        presenter.log("期权到期日列表")
        // For any nonzero code this method makes no listener callback at all.
        if (response.code == 0) {
            if (response.dataList.isNullOrEmpty()) {
                listener?.onUpdateEmptyList(response.message)
            } else {
                listener?.onUpdateDataList(response.dataList, response.code, response.message)
            }
        }
    }

    override fun onOpen(message: String?) {
        presenter.retry(retryCount) {
            // Reissues by optionCode and reqId with one fewer retry, for example 3 becomes 2.
            presenter.requestOptionOutdatedList(optionCode, reqId, listener, retryCount - 1)
        }
    }
}
