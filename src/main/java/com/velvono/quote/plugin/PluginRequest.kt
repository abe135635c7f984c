/*
 * Base class for plugin requests. Subclasses supply a type code, a numeric id and a body.
 * toSendData wraps these as ReqType, ReqID and Data in one JSON string. getSf reports the same
 * type code, and getMf is fixed at 1024.
 */
package com.velvono.quote.plugin

import dz.app.quote.DZJSONParamsWrapper
import dz.app.quote.DZRequest
import org.json.JSONObject

abstract class PluginRequest(url: String) : DZRequest(url) {

    companion object {
        // 品种异动
        const val REQ_TYPE_BLOCK_SORT = 1203

        // 插件查询股票指定级别板块
        const val REQ_TYPE_QUERY_BLOCK_BY_STOCK = 1253

        // 热门股票排行
        const val REQ_TYPE_QUERY_HOT_STOCK = 1278

        // 查询离散指标
        const val REQ_TYPE_QUERY_TREND_INDEX_BY_STOCK = 1402
    }

    protected abstract fun getReqType(): Int
    protected abstract fun getIntReqId(): Int

    override fun getSf(): Int = getReqType()
    final override fun getMf(): Int = 1024

    override fun getRespClass(): String = ""

    final override fun toSendData(): String {
        val wrapper = DZJSONParamsWrapper()
            .also {
                it.put("ReqType", getReqType())
                it.put("ReqID", getIntReqId())
                // A null body is sent as an empty JSON object, so Data is always present.
                it.put("Data", getBody()?.get() ?: JSONObject())
            }

        return wrapper.get().toString()
    }

}
