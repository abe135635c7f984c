/*
 * Loads the user's holdings for the optional list, turns them into OptionalBean rows and sends
 * them to observers through symbolListLiveData. getHoldList runs on the IO dispatcher. It can
 * first replay cacheList, then query holdings with either one call or one call per account seq "1"
 * and "2". It replaces both caches only when the list differs from cacheHoldList, posts the hold
 * rows as type 0, and finally calls requestSymbolList. That quote request fills the same beans in
 * place, copies them into cacheList and posts them again as type 1.
 */
package com.dz.app.main.optional.presenter

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dz.app.base.SimpleStock
import com.dz.app.entity.TradeHoldItem
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.optional.entity.OptionalBean
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.main.service.remote.UniformUserService
import com.dz.app.main.service.viewmodel.Result
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.app.manager.TradeManager
import com.velvono.quote.Fields
import com.velvono.quote.NewQuotationPresenter
import com.velvono.quote.QuotationUpdatable
import com.velvono.quote.entity.ViewQuotation
import com.velvono.util.lifecycle.AbstractViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewOptionalViewModel : AbstractViewModel() {
    private val apiService: UniformUserService = RetrofitBuilder.getApiService()

    /**
     * Observers get type 0 for rows built from hold data (cached or fresh) and type 1 once quote
     * snapshots have filled the rows.
     */
    val symbolListLiveData: MutableLiveData<SymbolResultAns> =
        getMutableLiveData(SymbolResultAns::class.java)

    /**
     * The last filtered hold rows. They are replaced only when the hold list changed, and the
     * quote callback updates entries in place.
     */
    @JvmField
    val cacheList: MutableList<OptionalBean> = ArrayList()
    /**
     * Raw hold items from the last change, compared position by position to detect an unchanged
     * list.
     */
    private val cacheHoldList: MutableList<TradeHoldItem> = ArrayList()

    /**
     * With isPostNeeded false, the caches are refreshed silently: nothing is posted and no quote
     * request is made.
     */
    fun getHoldList(isPostNeeded: Boolean = true) {
        viewModelScope.launch(Dispatchers.IO) {
            if (cacheList.isNotEmpty() && isPostNeeded) {
                // Posts a copy, so the observer's list is not changed by the clear and addAll
                // further down.
                symbolListLiveData.postValue(
                    SymbolResultAns(
                        0,
                        "load hold symbols",
                        ArrayList(cacheList),
                        0
                    )
                )
            }
            val holdList: MutableList<TradeHoldItem> = ArrayList()
            var holdFailed: Result<*>? = null
            // Keys already taken in the merged branch. Because ra is read first, a stock held
            // under both seqs keeps the "1" item.
            val bigMarketSet: MutableSet<String> = LinkedHashSet()
            val bigMarkets = AppManager.getOptionalMarkets().toTypedArray<String>()
            if (TextUtils.isEmpty(TradeManager.tradingAccSeq) || !AppManager
                    .getAppSetting().isOptionalHoldMerge
            ) {
                // 不合并时，不传账号seq
                val holdResult = apiService.queryHold(null, *bigMarkets)
                if (holdResult.isSuccessful) {
                    holdResult.data?.let { holdList.addAll(it) }
                } else {
                    holdFailed = holdResult
                }
            } else {
                val ra = apiService.queryHoldByAccSeq(null, "1", *bigMarkets)
                val rb = apiService.queryHoldByAccSeq(null, "2", *bigMarkets)
                // ra's failure wins over rb's. It is only reported when holdList ends up empty;
                // for example, if ra fails and rb returns items, the failure is dropped.
                holdFailed = if (!ra.isSuccessful) ra else if (!rb.isSuccessful) rb else null
                if (ra.isSuccessful) {
                    ra.data?.let {
                        for (item in it) {
                            val keys = item.keys
                            if (!bigMarketSet.contains(keys)) {
                                bigMarketSet.add(keys)
                                holdList.add(item)
                            }
                        }
                    }
                }
                if (rb.isSuccessful) {
                    rb.data?.let {
                        for (item in it) {
                            val keys = item.keys
                            if (!bigMarketSet.contains(keys)) {
                                bigMarketSet.add(keys)
                                holdList.add(item)
                            }
                        }
                    }
                }
            }
            if (holdList.isNotEmpty()) {
                val quotationList: MutableList<SimpleStock> = ArrayList()
                val holdBeans: MutableList<OptionalBean> = ArrayList()
                // This stays true only while every position matches. With 3 cached items and 3 new
                // ones where index 1 differs, it turns false at index 1 and later items are not
                // compared.
                var isListEqual = cacheHoldList.size == holdList.size && holdList.isNotEmpty()
                holdList.forEachIndexed { index, it ->
                    if (isListEqual) {
                        isListEqual = cacheHoldList[index].isSameAs(it)
                    }
                    val stock = SimpleStock(it.smallMarket, it.stockCode)
                    val holdBean = OptionalBean(stock)
                    holdBean.name = it.stockName
                    holdBean.twName = it.stockName
                    holdBean.price = it.lastPrice
                    holdBean.lastClose = it.preClosePrice
                    // A default precision from the market, which the quote callback may overwrite.
                    holdBean.dec = Stocks.getDecByMarket(it.smallMarket)
                    // Filtered items still count in the equality check and in cacheHoldList, but
                    // they never reach holdBeans or cacheList.
                    if (!AppManager.isFilterInOptional(it.marketId)) {
                        holdBeans.add(holdBean)
                        quotationList.add(stock)
                    }
                }
                if (!isListEqual) {
                    cacheHoldList.clear()
                    cacheHoldList.addAll(holdList)
                    cacheList.clear()
                    cacheList.addAll(holdBeans)
                }
                // An unchanged list is not posted again here, because the cached copy was already
                // posted at the start.
                if (holdBeans.isNotEmpty() && isPostNeeded && !isListEqual) {
                    symbolListLiveData.postValue(
                        SymbolResultAns(
                            0,
                            "load hold symbols",
                            holdBeans,
                            0
                        )
                    )
                }
                // The quote request runs even when the list is unchanged, so prices are refreshed
                // on every call.
                if (quotationList.isNotEmpty() && isPostNeeded) {
                    requestSymbolList(quotationList, holdBeans)
                }
            } else {
                // Code 2018 with an empty list tells the observer that there are no holdings; the
                // cache is left untouched. A failed hold query posts its own code instead.
                if (isPostNeeded) {
                    symbolListLiveData.postValue(
                        SymbolResultAns(
                            holdFailed?.code ?: 2018,
                            holdFailed?.message ?: "no hold info",
                            emptyList(),
                            0
                        )
                    )
                }
            }
        }
    }

    private fun requestSymbolList(
        list: List<SimpleStock>,
        sourceList: List<OptionalBean>
    ) {
        val presenter = NewQuotationPresenter(GlobalConfig.quoteUrl.getUrl())
        presenter.requestSymbolDetailNew(
            "hold",
            list,
            Fields.HELPER.BASE_SNAPSHOTS,
            object : QuotationUpdatable {
                override fun onUpdateDataList(list: List<ViewQuotation?>?, code: Int, msg: String?) {
                    if (!list.isNullOrEmpty()) {
                        // Quotes are looked up by each bean's key. A bean with no matching quote
                        // keeps its hold values.
                        val map = TransferUtils.transferListToMap(list)
                        sourceList.forEach { t ->
                            val maps = map[t.key] as? ViewQuotation
                            maps?.apply {
                                t.name = TransferUtils.transferName(
                                    name,
                                    traditionalName,
                                    englishName
                                )
                                t.twName = traditionalName
                                t.enName = englishName
                                t.lastClose = prevClose
                                t.price = price
                                t.dec = dec.toInt()
                            }
                            // Copies into the cached stock with the same key, so the cache order
                            // and size need not match sourceList.
                            if (cacheList.isNotEmpty()) {
                                cacheList.firstOrNull { it.key == t.key }?.copy(t)
                            }
                        }
                        // Posts type 1 with the quote call's own code and message. sourceList is
                        // the same holdBeans object posted earlier as type 0, now changed in
                        // place.
                        symbolListLiveData.postValue(
                            SymbolResultAns(
                                code,
                                msg,
                                sourceList,
                                1
                            )
                        )
                    }
                }

                // Errors and empty lists post nothing, so the observer keeps the type 0 rows.
                override fun onUpdateError(code: Int, msg: String?) {
                }

                override fun onUpdateEmptyList(msg: String?) {
                }

            })
    }

    /**
     * Wraps the rows in ResultAns. viewModelType defaults to 0, the hold-data stage.
     */
    class SymbolResultAns(
        code: Int,
        msg: String?,
        stocks: List<OptionalBean>?,
        viewModelType: Int = 0
    ) : ResultAns<OptionalBean?>(code, msg, viewModelType, stocks)
}
