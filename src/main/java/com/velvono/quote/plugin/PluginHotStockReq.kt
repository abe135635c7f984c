/*
 * Builds a hot stock request of type 1278 with reqIntId as its id and a body of ID and Count. When
 * ID is null, the body sends a list of all four market type constants instead of a single string.
 */
package com.velvono.quote.plugin

import dz.app.quote.DZJSONParamsWrapper

/**
 * 热点版块
 */
class PluginHotStockReq(url: String, var reqIntId: Int, var ID: String?, var count: Int) : PluginRequest(url) {

    companion object {
        /**美国股票*/
        const val US_TYPE = "43000"
        /**沪深，港股通，港股*/
        const val HSHK_TYPE = "8400,8500"
        /**沪深*/
        const val HS_TYPE = "2000"
        /**香港股票*/
        const val HK_TYPE = "1999"
    }

    override fun getIntReqId(): Int {
        return reqIntId
    }

    override fun getReqType(): Int {
        return 1278
    }

    override fun getBody(): DZJSONParamsWrapper {
        val params = DZJSONParamsWrapper()
        // The default list order is HK_TYPE, US_TYPE, HSHK_TYPE, HS_TYPE. HSHK_TYPE already holds
        // two comma-separated codes, so it goes in as one entry.
        params.put("ID", ID ?: java.util.ArrayList<String>().also {
            it.add(HK_TYPE)
            it.add(US_TYPE)
            it.add(HSHK_TYPE)
            it.add(HS_TYPE)
        })
        params.put("Count", count)
        return params
    }

}
