/*
 * Collects volume rate rows: a VolumeRateParser parses the body, and afterParsingBody copies its
 * rows into dataList.
 */
package com.velvono.quote.extra

import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewVolumeRate

class DZVolumeRateIndexResp : DZCloudIndexResp<ViewVolumeRate>() {

    val dataList: MutableList<ViewVolumeRate> = ArrayList()

    /**
     * Each read creates a new parser, and every row it produces takes its market and code from the
     * stock built here.
     */
    override val parser: CloudIndexParser<ViewVolumeRate>
        get() = VolumeRateParser(ViewSimpleStock.create(-1, ""))

    override fun afterParsingBody(parser: CloudIndexParser<ViewVolumeRate>) {
        dataList.clear()
        dataList.addAll(parser.dataList)
    }
}
