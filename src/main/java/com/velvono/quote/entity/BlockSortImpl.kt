package com.velvono.quote.entity

import com.velvono.quote.plugin.PluginBlockSortResp
import com.velvono.util.UIUtils

/**
 * 板块排行
 */
class BlockSortImpl(private val block: PluginBlockSortResp.BlockSort) : ViewBlock {

    /**
     * Merges a pushed or refreshed ViewBlock into the wrapped block; a null argument or one for
     * another block is ignored.
     */
    override fun copy(vb: ViewBlock?) {
        if (vb == null) {
            return
        }
        // Market plus code form the identity key; values from a different block must never
        // overwrite this one.
        if (UIUtils.getKey(vb.marketId, vb.code) != UIUtils.getKey(block.market, block.code)) {//板块市场和CODe为KEY
            return
        }
        // NaN means the field was not supplied, so the old value is kept; counts and names have no
        // such marker and are copied every time.
        if (!vb.indexRise.isNaN()) {
            block.setIndexRise(vb.indexRise)
        }
        block.setRiseCount(vb.riseCount)
        block.setFallCount(vb.fallCount)

        block.setStockName(vb.stockName)
        block.setStockName_T(vb.stockNameTw)

        if (!vb.stockChangePct.isNaN()) {
            block.setStockRiseRate(vb.stockChangePct)
        }
        if (!vb.stockPrice.isNaN()) {
            block.setStockPrice(vb.stockPrice)
        }

        if (!vb.capticalFlow.isNaN()) {
            block.setCapticalFlow(vb.capticalFlow)
        }
        if (!vb.weekRise.isNaN()) {
            block.setWeekRise(vb.weekRise)
        }
        if (!vb.monthRise.isNaN()) {
            block.setMonthRise(vb.monthRise)
        }
        if (!vb.annualRise.isNaN()) {
            block.setAnnualRise(vb.annualRise)
        }
    }

    /**
     * The remaining properties read straight through to the wrapped block, so they reflect every
     * later copy() merge.
     */
    override val blockID: String?
        get() = block.blockID
    override val blockCode: String?
        get() = block.blockCode
    override val blockMarket: Int
        get() = block.blockMarket
    override val blockName: String?
        get() = block.blockName
    override val blockNameTw: String?
        get() = block.blockName_T
    override val marketId: Int
        get() = block.market
    /**
     * A null code from the block becomes an empty string, keeping the key non-null.
     */
    override val code: String
        get() = block.code ?: ""
    override val stockName: String?
        get() = block.stockName
    override val stockNameTw: String?
        get() = block.stockName_T
    /**
     * Blocks carry no absolute change, so NaN marks it as not available.
     */
    override val stockChange: Double
        get() = Double.NaN
    override val stockChangePct: Double
        get() = block.stockRiseRate
    override val stockPrice: Double
        get() = block.stockPrice
    override val avgRiseRate: Double
        get() = block.avgRise
    override val weightRiseRate: Double
        get() = block.weightRise
    override val idType: Int
        get() = 0
    override val capticalFlow: Double
        get() = block.capticalFlow
    override val indexRise: Double
        get() = block.indexRise
    override val indexRise3: Double
        get() = block.indexRise3
    override val indexRise5: Double
        get() = block.indexRise5
    override val indexRise10: Double
        get() = block.indexRise10
    override val indexRise20: Double
        get() = block.indexRise20

    override val weekRise: Double
        get() = block.weekRise
    override val monthRise: Double
        get() = block.monthRise
    override val annualRise: Double
        get() = block.annualRise
    override val riseCount: Int
        get() = block.riseCount
    override val noChange: Double
        get() = block.noChange
    override val fallCount: Int
        get() = block.fallCount
    override val marketValue: Double
        get() = block.marketValue
    override val circCapital: Double
        get() = block.circCapital
    override val circleValue: Double
        get() = block.circleValue
    override val peRatio: Double
        get() = block.pERatio
    override val marketRate: Double
        get() = block.marketRate
    override val totalQty: Double
        get() = block.totalQty
    override val totalAmount: Double
        get() = block.totalAmount
    override val change: Double
        get() = block.change
    /**
     * Prices for blocks are always shown with three decimals.
     */
    override val dec: Int
        get() = 3
}
