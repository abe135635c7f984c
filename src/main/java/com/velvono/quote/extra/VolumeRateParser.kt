/*
 * Reads the volume_rate array from a cloud index body and turns each data row into a
 * ViewVolumeRate for the given stock. Row 0 is skipped, each later row supplies a long and a
 * double, and the last two values are NaN.
 */
package com.velvono.quote.extra

import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewVolumeRate
import org.json.JSONObject

class VolumeRateParser(val stock: ViewSimpleStock) : CloudIndexParser<ViewVolumeRate> {
    private var code: Int = 0
    private var message: String? = null

    override val dataList: MutableList<ViewVolumeRate> = ArrayList()

    override fun parse(body: JSONObject?) {
        if (body == null) return

        val index = body.optJSONArray(DZCloudIndexResp.VOLUME_RATE)
        // Rows start at index 1; a single-row array carries no data
        if (index == null || index.length() == 1) return

        val size = index.length()

        // Reached only when the array is missing neither data nor shape, so a missing or one-row
        // array keeps earlier rows, while an empty array clears them and adds none.
        dataList.clear()
        for (j in 1 until size) {
            // A row [t, 1.5] yields ViewVolumeRate(market, code, t, 1.5, NaN, NaN); missing
            // elements fall back to optLong and optDouble defaults.
            val vol = index.optJSONArray(j)
            val rate = ViewVolumeRate.create(
                    stock.marketId, stock.code,
                    vol.optLong(0), vol.optDouble(1), Double.NaN, Double.NaN
            )
            dataList.add(rate)
        }
    }

    override fun setResult(code: Int, msg: String?) {
        this.code = code
        this.message = msg
    }

}
