/*
 * Builds a quote request for index snapshots: the requested fields, optional sort settings, and
 * either a market or block id list or a symbol list. Most constructors default to the
 * INDEX_UP_DOWN fields and defaultSortParams. The market-list constructor also sets mMarkets and
 * whether those ids are markets or blocks. getBody assembles the request from these fields, and
 * replies are mapped to DZIndexResp.
 */
package com.velvono.quote.extra

import com.velvono.quote.Fields
import dz.app.quote.DZJSONParamsWrapper
import dz.app.quote.DZRequest
import dz.app.quote.model.DZQuoteDataSortReq
import dz.app.quote.model.DZQuoteSnapshotReq
import org.json.JSONArray
import org.json.JSONObject

class DZIndexReq :DZRequest{
    private val mFields: MutableList<String> = ArrayList()
    /**
     * Only matters when mMarkets is non-empty: true sends the ids under markets, false sends them
     * under blocks.
     */
    private var isMarket: Boolean = true
    private var isIndex: Boolean = false
    private var mStockParams: List<DZStockParams>? = null
    private var mSortParams: DZQuoteDataSortReq.DZSortParams? = null
    private var mMarkets: IntArray? = null

    /**
     * The fields are copied into mFields, so later changes to the caller's list do not reach the
     * body; a null list leaves the fields empty.
     */
    constructor(url: String, reqId: String?, fields: List<String>?, stockParams: List<DZStockParams>?, sortParams: DZQuoteDataSortReq.DZSortParams?, isIndex: Boolean) : super(url, reqId) {
        mFields.clear()
        this.isIndex = isIndex
        if (fields != null) {
            mFields.addAll(fields)
        }
        mStockParams = stockParams
        mSortParams = sortParams
    }

    constructor(url: String, reqId: String?, stockParams: DZStockParams) : this(url, reqId, DZFields.INDEX_UP_DOWN, arrayListOf(stockParams), defaultSortParams, false) {}

    constructor(url: String, reqId: String?, fields: List<String>?, stockParams: List<DZStockParams>) : this(url, reqId, fields, stockParams, defaultSortParams, false) {}

    constructor(url: String, reqId: String?, stockParams: List<DZStockParams>) : this(url, reqId, DZFields.INDEX_UP_DOWN, stockParams, defaultSortParams, false) {}

    /**
     * Passes null symbols, so the body has an empty symbol list unless markets is non-empty, in
     * which case the id list is sent instead.
     */
    constructor(url: String, reqId: String?, markets: IntArray?, isMarket: Boolean = true) : this(url, reqId, DZFields.INDEX_UP_DOWN, null, defaultSortParams, false) {
        this.mMarkets = markets
        this.isMarket = isMarket
    }

    constructor(url: String, reqId: String?, fields: List<String>?, stockParams: DZStockParams, sortParams: DZQuoteDataSortReq.DZSortParams?) : this(url, reqId, fields, arrayListOf(stockParams), sortParams, false)

    /**
     * Each stock becomes an object with eid (its market through toBigMarket) and c (its code);
     * null or empty input gives an empty array.
     */
    private fun createNewSymbols(symbols: List<DZStockParams>?): JSONArray {
        if (symbols == null || symbols.isEmpty()) return JSONArray()

        val ret = JSONArray()
        for (stock in symbols) {
            val obj = JSONObject()
            obj.put("eid", Fields.HELPER.toBigMarket(stock.market_id))
            obj.put("c", stock.code)
            ret.put(obj)
        }
        return ret
    }

    override fun getSf(): Int {
        return 1
    }

    override fun getMf(): Int {
        return 104
    }

    override fun getBody(): DZJSONParamsWrapper {
        val ret = DZJSONParamsWrapper()
        val fields = createFields(mFields)
        val symbols = createNewSymbols(mStockParams)
        ret.put("fields", fields)
        if (mSortParams != null) {
            ret.put("sort_field", mSortParams!!.sortField)
            // The sort direction is sent as a boolean, and only a desc value of exactly 1 becomes
            // true.
            ret.put("desc", mSortParams!!.desc == 1)
            ret.put("begin", mSortParams!!.begin)
            ret.put("count", mSortParams!!.count)
        }
        // A non-empty market or block list is sent instead of the symbols
        if (mMarkets != null && mMarkets!!.size > 0) {
            val markets = JSONArray()
            for (market in mMarkets!!) {
                markets.put(market)
            }
            ret.put(if (isMarket) "markets" else "blocks", markets)
            // Returning here means the symbol list is never sent alongside markets or blocks.
            return ret
        }

        // isIndex picks the key, indexs or symbols; every secondary constructor passes false, so
        // only the primary one can choose indexs.
        if (isIndex)
            ret.put("indexs", symbols)
        else
            ret.put("symbols", symbols)

        return ret
    }

    override fun getRespClass(): String {
        return DZIndexResp::class.java.name
    }

    class DZFields : DZQuoteSnapshotReq.DZField() {

        companion object {

            const val index_up_count = "index_up_count"
            const val index_down_count = "index_down_count"
            const val index_equ_count = "index_equ_count"

            /**
             * Default fields: market id, code and the two name columns, plus the up, down and
             * equal counts.
             */
            val INDEX_UP_DOWN = arrayListOf("market_id", "code", "name", "tr_name", index_up_count, index_down_count, index_equ_count)
        }
    }

    companion object {

        /**
         * A getter, so each access builds a new DZSortParams on index_up_count and no two requests
         * share one instance.
         */
        val defaultSortParams: DZQuoteDataSortReq.DZSortParams
            get() = DZQuoteDataSortReq.DZSortParams(DZIndexReq.DZFields.index_up_count, 0, 1000, 1)
    }
}
