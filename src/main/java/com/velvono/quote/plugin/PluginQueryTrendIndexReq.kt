/*
 * Builds the trend index request for one stock, sending only Market and Code; the public vars can
 * change until toSendData reads them.
 */
package com.velvono.quote.plugin

import dz.app.quote.DZJSONParamsWrapper

class PluginQueryTrendIndexReq(
    url: String,
    var reqId: Int,
    var market: Int,
    var code: String
) : PluginRequest(url) {

    override fun getReqType(): Int = REQ_TYPE_QUERY_TREND_INDEX_BY_STOCK

    override fun getIntReqId(): Int = reqId

    override fun getBody(): DZJSONParamsWrapper {
        return DZJSONParamsWrapper().apply {
            put("Market", market)
            put("Code", code)
        }
    }

}
