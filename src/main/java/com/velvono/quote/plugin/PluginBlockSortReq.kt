/*
 * Builds a block ranking request of type 1203, returning reqId as its id. The constructor fields
 * map one to one onto the JSON body keys BlockID, Type, Desc, Level, StartPos and Count. By
 * default it asks for 20 entries from position 0.
 */
package com.velvono.quote.plugin

import dz.app.quote.DZJSONParamsWrapper

/**
 * 板块的排名
 */
class PluginBlockSortReq(
    var url: String,
    var reqId: Int = 0,
    /**类型Id*/
    var blockId: Int = 76,
    /** 排序类型*/
    var sortType: Int = 201,
    var desc: Int = 1,
    /**级别*/
    var level: Int = 0,
    /** 起始位置*/
    var begin: Int = 0,
    /** 获取多少个 默认20*/
    var count: Int = 20
) : PluginRequest(url) {

    override fun getIntReqId(): Int {
        return reqId
    }

    override fun getReqType(): Int {
        return 1203
    }

    override fun getBody(): DZJSONParamsWrapper {
        // A fresh wrapper is made on each call, so field changes made after construction appear in
        // the next body.
        val params = DZJSONParamsWrapper()
        params.put("BlockID", blockId)
        params.put("Type", sortType)
        params.put("Desc", desc)
        params.put("Level", level)
        params.put("StartPos", begin)
        params.put("Count", count)
        return params
    }
}
