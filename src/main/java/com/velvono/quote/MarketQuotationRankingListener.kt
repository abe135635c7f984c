/*
 * Turns ranking quotations into ViewStock rows and posts them to the view model's ranking
 * LiveData. Each name is picked by language via Transfers.transferName. Every result carries the
 * passed viewModelType and the flag begin != 0, which is true for any page not starting at 0.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewStock

/**
 * （市场 下的 排行榜 的）股票列表监听器
 */
class MarketQuotationRankingListener(
    private val language: Fields.Language,
    private val viewModel: MarketQuotationViewModel,
    private val viewModelType: Int,
    private val begin: Int
) : IUpdatable<ViewQuotation> {
    override fun onUpdateDataList(data: MutableList<ViewQuotation>?, code: Int, msg: String?) {
        // A non-zero code, or null or empty data, returns without posting, so observers receive
        // nothing for that request.
        if (data == null || data.isEmpty() || code != 0) return
        val items = mutableListOf<ViewStock>()
        data.forEach {
            val name = Transfers.transferName(language, it.name, it.traditionalName, it.englishName)
            items.add(
                ViewStock.newRanking(
                    it.marketId, it.code, name, it.price, it.prevClose,
                    it.priceRise, it.priceRiseRate, it.tradeRate, it.amount, it.dec
                )
            )
        }
        // rankingItemsLiveData is nullable; when it is null, the result is silently dropped.
        viewModel.rankingItemsLiveData?.postValue(MarketQuotationViewModel.RankingItemResultAns(code, msg, viewModelType, begin != 0, items))
    }

    override fun onUpdateEmptyList(msg: String?) {
        viewModel.rankingItemsLiveData?.postValue(MarketQuotationViewModel.RankingItemResultAns(MarketQuotationViewModel.EMPTY, msg, viewModelType, begin != 0, null))
    }

    override fun onUpdateError(code: Int, msg: String?) {
        viewModel.rankingItemsLiveData?.postValue(MarketQuotationViewModel.RankingItemResultAns(code, msg, viewModelType, begin != 0, null))
    }
}
