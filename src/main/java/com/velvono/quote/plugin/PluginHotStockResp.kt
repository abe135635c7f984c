/*
 * Turns the "array" field of a plugin reply body into a list of ViewSymbol items. Each element is
 * serialized back to text, mapped by JsonUtil onto the private HotStock shape, and wrapped in
 * HotStockImpl, which exposes those fields through the ViewSymbol properties.
 */
package com.velvono.quote.plugin

import com.velvono.quote.entity.ViewSymbol
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import org.json.JSONObject
import java.util.ArrayList

class PluginHotStockResp : PluginResponse() {

    /**
     * Stays null until a body with "array" arrives; a body without that field leaves the previous
     * value.
     */
    var dataList: MutableList<ViewSymbol>? = null

    private class HotStock(
        val Name: String?,
        val Name_T: String?,
        val Market: Int,
        val Code: String?,
        val Remak: String?
    )

    private class HotStockImpl(
        val stock: HotStock
    ) : ViewSymbol.SimpleViewSymbol() {

        override val marketId: Int get() = stock.Market
        /**
         * A missing Code becomes an empty string because code is non-null.
         */
        override val code: String get() = stock.Code ?: ""
        override val name: String? get() = stock.Name
        override val traditionalName: String? get() = stock.Name_T
        override var mark: String? = stock.Remak

    }

    override fun parseBody(body: JSONObject) {
        try {
            val stockArray = body.optJSONArray("array")
            if (stockArray != null) {
                // Assigned only after every element maps, so an exception partway through is
                // logged and leaves dataList unchanged.
                dataList = (0 until stockArray.length())
                    .map { i ->
                        val text = stockArray.optJSONObject(i).toString()
                        val item = JsonUtil.jsonToBean(text, HotStock::class.java)
                        HotStockImpl(item)
                    }
                    .run { ArrayList<ViewSymbol>().also { it.addAll(this) } }
            }
        } catch (e: Exception) {
            LogUtils.DEBUG.e("插件", "解析热门股票异常：$e", e)
        }
    }

}
