/*
 * Ranks by turnover and differs from its parent only in column titles.
 */
package com.dz.app.main.market.fragment

import com.dz.app.R

/**
 * 根据成交额排名
 */
class AmountRankingStockQuoteFragment : NewRankingStockQuoteFragment() {

    override fun getTitleStringArrayId(): Int = R.array.ranking_titles_cje
}
