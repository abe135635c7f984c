/*
 * Adapts a PluginBlockSortResp.BlockSort to ViewBlock by reading most properties straight from the
 * wrapped block. copy merges fresh values into that same block, so every getter reflects the merge
 * afterwards. Fields that BlockSort lacks, such as stockChange and idType, return fixed values.
 */
package com.velvono.quote.entity

import com.velvono.quote.plugin.PluginBlockSortResp
import com.velvono.util.UIUtils

/**
 * 板块排行
 */
class BlockSortImpl(private val block: PluginBlockSortResp.BlockSort) : ViewBlock {

    /**
     * Merges another ViewBlock's figures into the wrapped block, but only when both describe the
     * same entry. A null source is ignored.
     */
    override fun copy(vb: ViewBlock?) {
        if (vb == null) {
            return
        }
        // The key built from market id and code must match. For example, a source with a different
        // code leaves the block untouched.
        if (UIUtils.getKey(vb.marketId, vb.code) != UIUtils.getKey(block.Market, block.Code)) {//板块市场和CODe为KEY
            return
        }
        // Floating-point fields are copied only when the source is not NaN, so a partial update
        // cannot wipe known values.
        if (!vb.indexRise.isNaN()) {
            block.IndexRise = vb.indexRise
        }
        // The rise and fall counts and both stock names are copied with no guard, so the source
        // always overwrites them.
        block.RiseCount = vb.riseCount
        block.FallCount = vb.fallCount

        block.StockName = vb.stockName
        block.StockName_T = vb.stockNameTw

        if (!vb.stockChangePct.isNaN()) {
            block.StockRiseRate = vb.stockChangePct
        }
        if (!vb.stockPrice.isNaN()) {
            block.StockPrice = vb.stockPrice
        }

        if (!vb.capticalFlow.isNaN()) {
            block.CapticalFlow = vb.capticalFlow
        }
        if (!vb.weekRise.isNaN()) {
            block.WeekRise = vb.weekRise
        }
        if (!vb.monthRise.isNaN()) {
            block.MonthRise = vb.monthRise
        }
        if (!vb.annualRise.isNaN()) {
            block.AnnualRise = vb.annualRise
        }
    }

    override val blockID: String?
        get() = block.BlockID
    override val blockCode: String?
        get() = block.BlockCode
    override val blockMarket: Int
        get() = block.BlockMarket
    override val blockName: String?
        get() = block.BlockName
    override val blockNameTw: String?
        get() = block.BlockName_T
    override val marketId: Int
        get() = block.Market
    /**
     * A null block code becomes an empty string, which keeps the non-null contract.
     */
    override val code: String
        get() = block.Code ?: ""
    override val stockName: String?
        get() = block.StockName
    override val stockNameTw: String?
        get() = block.StockName_T
    /**
     * BlockSort has no stock change field, so this is always NaN.
     */
    override val stockChange: Double
        get() = Double.NaN
    override val stockChangePct: Double
        get() = block.StockRiseRate
    override val stockPrice: Double
        get() = block.StockPrice
    override val avgRiseRate: Double
        get() = block.AvgRise
    override val weightRiseRate: Double
        get() = block.WeightRise
    override val idType: Int
        get() = 0
    override val capticalFlow: Double
        get() = block.CapticalFlow
    override val indexRise: Double
        get() = block.IndexRise
    override val indexRise3: Double
        get() = block.IndexRise3
    override val indexRise5: Double
        get() = block.IndexRise5
    override val indexRise10: Double
        get() = block.IndexRise10
    override val indexRise20: Double
        get() = block.IndexRise20

    override val weekRise: Double
        get() = block.WeekRise
    override val monthRise: Double
        get() = block.MonthRise
    override val annualRise: Double
        get() = block.AnnualRise
    override val riseCount: Int
        get() = block.RiseCount
    override val noChange: Double
        get() = block.NoChange
    override val fallCount: Int
        get() = block.FallCount
    override val marketValue: Double
        get() = block.MarketValue
    override val circCapital: Double
        get() = block.CircCapital
    override val circleValue: Double
        get() = block.CircleValue
    override val peRatio: Double
        get() = block.PERatio
    override val marketRate: Double
        get() = block.MarketRate
    override val totalQty: Double
        get() = block.TotalQty
    override val totalAmount: Double
        get() = block.TotalAmount
    override val change: Double
        get() = block.Change
    /**
     * The precision is fixed at 3 for every block.
     */
    override val dec: Int
        get() = 3
}
