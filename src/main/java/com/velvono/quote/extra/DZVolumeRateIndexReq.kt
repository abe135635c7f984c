/*
 * A cloud index request fixed to the volume_rate index, whose reply is parsed as
 * DZVolumeRateIndexResp.
 */
package com.velvono.quote.extra

import dz.app.quote.DZRequest

class DZVolumeRateIndexReq(url: String, reqId: String?, stock: DZRequest.DZStockParams, lastDay: Int, dayCount: Int) : DZCloudIndexReq(url, reqId, stock, arrayOf(DZCloudIndexResp.VOLUME_RATE), lastDay, dayCount) {

    override fun getRespClass(): String = DZVolumeRateIndexResp::class.java.name
}
