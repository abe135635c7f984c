/*
 * Parses a trend index reply into ViewVolumeRate items for one stock. JsonUtil maps each entry of
 * the "Body" array to TrendIndex. Missing fields become 0 or NaN, and ViewVolumeRate.create pairs
 * each entry with the reply's Market and Code.
 */
package com.velvono.quote.plugin

import com.velvono.quote.entity.ViewVolumeRate
import com.velvono.util.JsonUtil
import org.json.JSONObject
import java.util.ArrayList

class PluginQueryTrendIndexResp : PluginResponse() {

    private data class TrendIndex(
        var Time: Long? = 0L,
        var VolumeRate: Double? = Double.NaN,
        var BuyVolumeSum: Double? = Double.NaN,
        var SellVolumeSum: Double? = Double.NaN
    ) {
        override fun toString(): String {
            return "[$Time, $VolumeRate]"
        }
    }

    val dataList: MutableList<ViewVolumeRate> = ArrayList()

    private fun parseBodyImpl(response: JSONObject) {
        // Cleared first, so a reply without "Body" leaves the list empty.
        dataList.clear()

        val dataArray = response.optJSONArray("Body") ?: return
        // Read from the same object that holds Body; optInt gives 0 and optString an empty string
        // when the key is absent.
        val responseMarket = response.optInt("Market")
        val responseCode = response.optString("Code")

        JsonUtil.jsonToBeanList(dataArray, TrendIndex::class.java)
            .forEach {
                dataList.add(ViewVolumeRate.create(
                    responseMarket, responseCode, it.Time ?: 0L,
                    it.VolumeRate ?: Double.NaN,
                    it.BuyVolumeSum ?: Double.NaN,
                    it.SellVolumeSum ?: Double.NaN
                ))
            }
    }

    override fun parseBody(response: JSONObject) {
        parseBodyImpl(response)
    }

}
