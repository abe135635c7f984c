/*
 * Builds a request body that asks for one or more named indexes of a single stock over a range of
 * days, by default only volume_rate. Subclasses override getRespClass to pick a concrete response
 * type.
 */
package com.velvono.quote.extra

import com.velvono.quote.Fields
import dz.app.quote.DZJSONParamsWrapper
import dz.app.quote.DZRequest
import org.json.JSONArray

open class DZCloudIndexReq(url: String, reqId: String?, private val stock: DZRequest.DZStockParams, private val indexes:
Array<String> = arrayOf("volume_rate"), private val lastDay: Int = 0, private val dayCount: Int = 1) : DZRequest(url, reqId) {


    override fun getSf(): Int = 1

    override fun getMf(): Int = 108


    override fun getBody(): DZJSONParamsWrapper {
        val ret = DZJSONParamsWrapper()
        // The stock's market id is mapped through Fields.HELPER.toBigMarket before it is sent.
        ret.put("exchange_id", Fields.HELPER.toBigMarket(stock.market_id))
        ret.put("code", stock.code)
        val hash = JSONArray()
        for (index in indexes) {
            hash.put(index)
        }
        ret.put("indexs", hash)
        // Out-of-range values are clamped rather than rejected: a lastDay of -3 is sent as 0, and
        // a dayCount of 0 or -2 is sent as 1.
        ret.put("last_day", if (lastDay < 0) 0 else lastDay)
        ret.put("day_count", if (dayCount <= 0) 1 else dayCount)
        return ret
    }

    override fun getRespClass(): String = DZCloudIndexResp::class.java.name


}
