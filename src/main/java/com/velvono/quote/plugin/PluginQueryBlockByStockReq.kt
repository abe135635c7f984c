/*
 * Builds the request for the blocks a stock belongs to, sending Market, Code, Type and Level as
 * the body of the message.
 */
package com.velvono.quote.plugin

import dz.app.quote.DZJSONParamsWrapper

class PluginQueryBlockByStockReq(
    url: String,
    private val reqId: Int,
    private val market: Int,
    private val code: String,
    private val type: Int,
    private val level: Int = 0 // 板块级别
) : PluginRequest(url) {

    override fun getReqType(): Int = REQ_TYPE_QUERY_BLOCK_BY_STOCK

    override fun getIntReqId(): Int = reqId

    override fun getBody(): DZJSONParamsWrapper {
        val wrapper = DZJSONParamsWrapper()
        wrapper.put("Market", this.market)
        wrapper.put("Code", this.code)
        wrapper.put("Type", this.type)
        // Level is 0 unless the caller passes another value.
        wrapper.put("Level", this.level)
        return wrapper
    }

}
