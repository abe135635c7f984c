/*
 * Describes a sector block, together with one of its member stocks, as a read-only view on top of
 * ViewSimpleStock. SimpleBlock supplies a placeholder for every property. The companion's create
 * functions either subclass it anonymously to override only the fields a source provides, or hand
 * a PluginBlockSortResp.BlockSort entry to BlockSortImpl. Fields a source does not override keep
 * the SimpleBlock placeholders, so callers should expect NaN, null, 0 or -1 for data the source
 * never carried.
 */
package com.velvono.quote.entity

import com.velvono.quote.plugin.PluginBlockSortResp
import com.velvono.quote.plugin.PluginQueryBlockByStockResp

interface ViewBlock : ViewSimpleStock {


    val avgRiseRate: Double
    val weightRiseRate: Double
    val blockMarket: Int

    val blockID: String?
    val blockCode: String?
    val blockName: String?
    val blockNameTw: String?
    val totalQty: Double
    val totalAmount: Double
    val change: Double
    val indexRise: Double
    val stockName: String?
    val stockNameTw: String?
    val stockPrice: Double
    val stockChange: Double
    val stockChangePct: Double

    val riseCount: Int
    val fallCount: Int
    val noChange: Double
    val indexRise3: Double
    val indexRise5: Double
    val indexRise10: Double
    val indexRise20: Double
    val monthRise: Double
    val weekRise: Double
    val annualRise: Double

    val capticalFlow: Double
    val marketRate: Double
    val dec: Int
    val marketValue: Double
    val circleValue: Double
    val peRatio: Double
    val circCapital: Double

    /**
     * SimpleBlock implements this as a no-op, so the anonymous views from the create functions
     * ignore any block passed in.
     */
    fun copy(block: ViewBlock?)

    /**
     * Placeholder base: Doubles are NaN, names and block codes are null, code is empty, counts are
     * 0, market fields are -1 and dec is 3. Subclasses override only what they know.
     */
    open class SimpleBlock : ViewBlock {
        override fun copy(block: ViewBlock?) {
        }

        override val annualRise: Double
            get() = Double.NaN
        override val avgRiseRate: Double
            get() = Double.NaN
        override val blockCode: String?
            get() =null
        // Derived from blockMarket through a virtual call, so a subclass that overrides
        // blockMarket but not blockID gets that number as text; here it is "-1".
        override val blockID: String?
            get() = blockMarket.toString()
        override val blockMarket: Int
            get() = -1
        override val blockName: String?
            get() =null
        override val blockNameTw: String?
            get() = null
        override val capticalFlow: Double
            get() = Double.NaN
        override val circCapital: Double
            get() = Double.NaN
        override val circleValue: Double
            get() = Double.NaN
        override val code: String
            get() = ""
        override val dec: Int
            get() = 3
        override val fallCount: Int
            get() = 0
        override val idType: Int
            get() = 0
        override val indexRise10: Double
            get() = Double.NaN
        override val indexRise20: Double
            get() = Double.NaN
        override val indexRise3: Double
            get() = Double.NaN
        override val indexRise5: Double
            get() = Double.NaN
        override val marketId: Int
            get() = -1
        override val marketRate: Double
            get() = Double.NaN
        override val marketValue: Double
            get() = Double.NaN
        override val monthRise: Double
            get() = Double.NaN
        override val noChange: Double
            get() = Double.NaN
        override val peRatio: Double
            get() = Double.NaN
        override val riseCount: Int
            get() = 0
        override val stockChange: Double
            get() = Double.NaN
        override val stockChangePct: Double
            get() = Double.NaN
        override val stockName: String?
            get() = null
        override val stockNameTw: String?
            get() = null
        override val stockPrice: Double
            get() = Double.NaN
        override val totalAmount: Double
            get() = Double.NaN
        override val totalQty: Double
            get() = Double.NaN
        override val weekRise: Double
            get() = Double.NaN
        override val weightRiseRate: Double
            get() = Double.NaN
        override val change: Double
            get() = Double.NaN
        override val indexRise: Double
            get() = Double.NaN

    }

    companion object {
        /**
         * Maps a BaseBlock's names, ID, code, market and rise rates; a null BlockMarket becomes -1
         * and null rise values become NaN, while the stock fields stay placeholders.
         */
        fun create(block: PluginQueryBlockByStockResp.BaseBlock): ViewBlock {
            return object : SimpleBlock() {
                override val blockName: String?
                    get() = block.BlockName
                override val blockID: String?
                    get() = block.BlockID
                override val blockCode: String?
                    get() = block.BlockCode
                override val blockNameTw: String?
                    get() = block.BlockName_T
                override val blockMarket: Int
                    get() = block.BlockMarket?:-1
                override val weightRiseRate: Double
                    get() = block.WeightRise?:Double.NaN
                override val avgRiseRate: Double
                    get() = block.AvgRise?:Double.NaN
                override val idType: Int
                    get() = 0
            }
        }

        /**
         * Sort entries get their own implementation rather than a SimpleBlock subclass.
         */
        fun create(blockSort: PluginBlockSortResp.BlockSort): ViewBlock {
            return BlockSortImpl(blockSort)
        }

        /**
         * Builds a block from loose values; each getter returns the captured argument, so the view
         * is fixed at creation. For example, create(id = 5, avgRise = 1.2) gives blockMarket 5,
         * blockID "5" through SimpleBlock, change 1.2 and code "".
         */
        fun create(id:Int=0,blockCodeValue:String?="",blockNameValue:String?="",
                   avgRise:Double=Double.NaN,weightRise:Double=Double.NaN,
                   stockMarket:Int=0,stockCode:String?="",stockNameValue:String?="",stockChangeValue:Double=Double.NaN,
                   stockChangePctValue:Double=Double.NaN,stockPriceValue:Double=Double.NaN,
                   decValue:Int=3,):ViewBlock{
         return object : SimpleBlock() {
             override val blockName: String?
                 get() = blockNameValue
             override val blockNameTw: String?
                 get() = stockNameValue
             override val blockCode: String?
                 get() = blockCodeValue
             override val blockMarket: Int
                 get() = id

             override val weightRiseRate: Double
                 get() = weightRise
             override val avgRiseRate: Double
                 get() = avgRise
             /**
              * A null stockCode falls back to an empty code, matching the interface's non-null
              * String.
              */
             override val code: String
                 get() = stockCode?:""
             override val idType: Int
                 get() = 0
             /**
              * marketId comes from stockMarket, while idType stays 0 and blockMarket takes id, so
              * block and stock markets are set separately.
              */
             override val marketId: Int
                 get() = stockMarket
             override val stockName: String?
                 get() = stockNameValue
             override val stockNameTw: String?
                 get() = stockNameValue
             /**
              * change mirrors avgRise, so both report the same value.
              */
             override val change: Double
                 get() = avgRise
             override val stockChange: Double
                 get() = stockChangeValue
             override val stockChangePct: Double
                 get() = stockChangePctValue
             override val stockPrice: Double
                 get() = stockPriceValue
             /**
              * dec defaults to 3, the same value SimpleBlock uses.
              */
             override val dec: Int
                 get() = decValue

         }
        }
    }
}
