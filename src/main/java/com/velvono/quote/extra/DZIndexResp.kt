/*
 * Parses an index snapshot reply whose symbols array holds a header row of field names followed by
 * data rows.
 */
package com.velvono.quote.extra

import dz.app.quote.DZResponse
import dz.app.quote.bean.DZQuoteSnapshots
import org.json.JSONObject

class DZIndexResp : DZResponse() {
    var dataList: List<DZQuoteSnapshots>? = null

    override fun parseBody(response: JSONObject?) {
        if (response == null) return
        var symbols = response.optJSONArray("symbols")
        // The header plus at least one data row is needed; it is removed in place so parseList
        // sees only data, e.g. 3 entries give 2 snapshots. Otherwise dataList stays null.
        if (symbols != null && symbols.length() >= 2) {
            val fields = symbols.optJSONArray(0)
            symbols.remove(0)
            dataList = parseList<DZQuoteSnapshots>(fields, symbols) { DZQuoteSnapshots() }
        }
    }

}
