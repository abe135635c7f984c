/*
 * Parses a block lookup reply: JsonUtil maps the "array" field into BaseBlock entries, which
 * replace the contents of dataList.
 */
package com.velvono.quote.plugin

import com.velvono.util.JsonUtil
import org.json.JSONObject
import java.util.ArrayList

class PluginQueryBlockByStockResp: PluginResponse() {

    // 板块
    data class BaseBlock(
        var BlockMarket: Int? = 0,
        var BlockCode: String? = "",
        var BlockID: String? = "", // 板块ID
        var BlockName_T: String? = "", // 繁体板块名称
        var BlockName: String? = "", // 简体板块名称
        var AvgRise: Double? = Double.NaN, // 均涨
        var WeightRise: Double? = Double.NaN // 权重/权重均涨幅
    ) {
        /**
         * Prints only the identifying fields, leaving out BlockName_T, AvgRise and WeightRise.
         */
        override fun toString(): String {
            return "[$BlockMarket, $BlockCode, $BlockID, $BlockName]"
        }
    }

    /**
     * The same list instance is cleared and refilled on each parse, so a caller holding it sees
     * the new entries.
     */
    val dataList: MutableList<BaseBlock> = ArrayList()

    override fun parseBody(response: JSONObject) {
        val arrayList = response.optJSONArray("array")
        // Without an "array" field the list keeps its earlier entries.
        arrayList?.let {
            val result = JsonUtil.jsonToBeanList(it, BaseBlock::class.java)
            dataList.clear()
            dataList.addAll(result)
        }
    }

}
