/*
 * Reuses the parent ranking quote list and changes only which title string array it displays.
 */
package com.dz.app.main.market.fragment

import com.dz.app.R

class TradeRateRankingStockQuoteFragment : NewRankingStockQuoteFragment() {

    override fun getTitleStringArrayId(): Int {
        return R.array.ranking_titles_hsl
    }
}
