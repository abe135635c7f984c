/*
 * Handles one option CALL/PUT deal-volume response requested by option code. It passes the
 * dataList to presenter.doReceive with ViewOptionDealVolume.create as the lambda for the listener.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewOptionDealVolume
import dz.app.quote.model.DZOptionDealVolumeResp

class NewQuotationPresenterRequestOptionDealVolumeListResp2(
    private val reqId: String?,
    private val listener: IUpdatable<ViewOptionDealVolume>?,
    private val presenter: NewQuotationPresenter,
    private val retryCount: Int,
    private val optionCode: String
) : NewQuotationPresenter.QuotationResponseOnceAdapter<DZOptionDealVolumeResp>(reqId, listener) {
    override fun onNewDataReceived(response: DZOptionDealVolumeResp) {
        presenter.doReceive("期权CALL/PUT成交张数", response, response.dataList, listener) {
            ViewOptionDealVolume.create(it)
        }
    }

    override fun onOpen(message: String?) {
        presenter.retry(retryCount) {
            // Reissues by optionCode and reqId with retryCount minus one, for example 2 becomes 1,
            // so each nested retry carries a smaller count.
            presenter.requestOptionDealVolumeList(optionCode, reqId, listener, retryCount - 1)
        }
    }
}
