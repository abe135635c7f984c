/*
 * Handles one option CALL/PUT deal-volume response requested by market and code. It hands the
 * response and its dataList to presenter.doReceive, with ViewOptionDealVolume.create as the
 * lambda, for delivery to the listener.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewOptionDealVolume
import dz.app.quote.model.DZOptionDealVolumeResp

class NewQuotationPresenterRequestOptionDealVolumeListResp1(
    private val listener: IUpdatable<ViewOptionDealVolume>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val market: Int,
    private val code: String,
    reqId: String?
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZOptionDealVolumeResp>(reqId, listener) {
    override fun onNewDataReceived(response: DZOptionDealVolumeResp) {
        presenter.doReceive("期权CALL/PUT成交张数", response, response.dataList, listener) {
            ViewOptionDealVolume.create(it)
        }
    }

    override fun onOpen(message: String?) {
        presenter.retry(retryCount) {
            // Reissues by market and code with retryCount minus one, for example 2 becomes 1, so
            // each nested retry carries a smaller count.
            presenter.requestOptionDealVolumeList(market, code, listener, retryCount - 1)
        }
    }
}
