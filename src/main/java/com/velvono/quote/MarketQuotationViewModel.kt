/*
 * Bridges a quotation presenter to LiveData streams for a market-quotes screen. Each request path
 * reads the address held in mQuoteUrl, builds a fresh NewQuotationPresenter for that one call, and
 * hands it a listener that turns the presenter's data, error and empty callbacks into a typed
 * result object. Results are posted to a LiveData, never returned, so callers observe the matching
 * stream. Several requests share one stream, and observers tell them apart by the value in the
 * result's viewModelType slot, which some streams fill with a day count or block id instead.
 * setQuoteUrl must run before any request because mQuoteUrl is lateinit.
 */
package com.velvono.quote

import androidx.lifecycle.MutableLiveData

import com.velvono.common.IUpdatable
import com.velvono.common.UpdatableAdapter
import com.velvono.quote.entity.ViewBlock
import com.velvono.quote.entity.ViewDealStats
import com.velvono.quote.entity.ViewETFTypes
import com.velvono.quote.entity.ViewQueryAhAdr
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewStock
import com.velvono.quote.entity.ViewSymbol
import com.velvono.quote.entity.ViewTick
import com.velvono.quote.entity.ViewUpDownEven
import com.velvono.quote.entity.ViewVolumeRate
import com.velvono.util.lifecycle.AbstractViewModel

import dz.app.quote.DZRequest
import dz.app.quote.bean.DZDerivativeType
import dz.app.quote.model.DZQueryETFReq

/**
 * 行情 ViewModel
 */
class MarketQuotationViewModel : AbstractViewModel() {

    /**
     * Source of the quote server address. Every request reads mQuoteUrl.url when it is called, so
     * a later setQuoteUrl affects only requests issued after it. Reading it before setQuoteUrl has
     * ever run throws UninitializedPropertyAccessException.
     */
    private lateinit var mQuoteUrl: QuoteUrl<*>

    /**
     * 涨跌家数
     */
    val upDownNumLiveData: MutableLiveData<UpDownNumResultAns>? = getMutableLiveData(UpDownNumResultAns::class.java)

    /**
     * 行情排行
     */
    val rankingItemsLiveData: MutableLiveData<RankingItemResultAns>? = getMutableLiveData(RankingItemResultAns::class.java)

    /**
     * 列表指数
     */
    val indexItemsLiveData: MutableLiveData<IndexItemResultAns>? = getMutableLiveData(IndexItemResultAns::class.java)

    /**
     * 简单股票信息
     */
    val simpleStockLiveData: MutableLiveData<StockResultAns>? = getMutableLiveData(StockResultAns::class.java)

    /**
     * 行情详情
     */
    val symbolLiveData: MutableLiveData<SymbolResultAns>? by lazy {
        // Created on first access rather than at construction, like the other lazy streams below.
        // The type is nullable because getMutableLiveData returns a nullable value. Every post
        // site therefore uses a safe call and simply skips the post if this is null.
        getMutableLiveData(SymbolResultAns::class.java)
    }

    /**
     * 指数
     */
    val indexSymbolLiveData: MutableLiveData<IndexSymbolResultAns>? by lazy {
        getMutableLiveData(IndexSymbolResultAns::class.java)
    }

    /**
     * 排行榜
     */
    val symbolRankingLiveData: MutableLiveData<SymbolRankingResultAns>? by lazy {
        getMutableLiveData(SymbolRankingResultAns::class.java)
    }

    /**
     * 板块
     */
    val blockRankingLiveData: MutableLiveData<BlockRankingResultAns>? by lazy {
        // Shared by requestBlockListByStock and requestBlockRanking. The first tags results with
        // viewType and the second with blockId, both in the same viewModelType slot, so an
        // observer must know which request it issued to read that slot correctly.
        getMutableLiveData(BlockRankingResultAns::class.java)
    }

    /**
     * 量比
     */
    val volumeRateLiveData: MutableLiveData<VolumeRateResultAns>? by lazy {
        // Fed by three request paths. The result's viewModelType slot carries the day count: 1 or
        // 5 from the dedicated day-count methods, and the default 1 from
        // requestVolumeRateListByStock. Observers use this value to tell one-day data from
        // five-day data.
        getMutableLiveData(VolumeRateResultAns::class.java)
    }

    /**
     * 搜索推荐
     */
    val symbolExLiveData: MutableLiveData<SymbolExResultAns>? by lazy {
        getMutableLiveData(SymbolExResultAns::class.java)
    }

    /**
     * 查询AH/ADR关联列表
     */
    val dzQueryAhAdrLiveData: MutableLiveData<DZQueryAhAdrResultAns>? by lazy {
        getMutableLiveData(DZQueryAhAdrResultAns::class.java)
    }

    /**
     * 衍生品
     */
    val derivativeLiveData: MutableLiveData<DerivativeResultAns>? by lazy {
        // Receives only the first derivative type of a reply. It receives null when the reply is
        // an error or is empty.
        getMutableLiveData(DerivativeResultAns::class.java)
    }

    /**
     * 衍生品Stock
     */
    val derivativeStock = MutableLiveData<ViewSimpleStock>()

    /**
     * 逐笔成交
     */
    val tickLiveData: MutableLiveData<TickResultAns>? by lazy {
        // Always receives a single ViewTick per post: either the first tick of the reply or a
        // placeholder built from the requested stock.
        getMutableLiveData(TickResultAns::class.java)
    }

    /**
     * ETF Types
     */
    val etfTypeLiveData: MutableLiveData<ETFTypeResultAns>? by lazy {
        getMutableLiveData(ETFTypeResultAns::class.java)
    }

    /**
     * ETF 列表
     */
    val etfListLiveData: MutableLiveData<ETFListResultAns>? by lazy {
        getMutableLiveData(ETFListResultAns::class.java)
    }

    /**
     * 当前时间
     */
    val serviceTimeLiveData: MutableLiveData<ServiceTimeResultAns>? by lazy {
        getMutableLiveData(ServiceTimeResultAns::class.java)
    }

    /**
     * 成交统计
     */
    val dealStatsLiveData: MutableLiveData<DealStatsListResultAns>? by lazy {
        // Receives only the first deal-statistics element of a reply, or null when there is none.
        getMutableLiveData(DealStatsListResultAns::class.java)
    }

    /**
     * 获取最新价格
     *
     * @param stocks          产品
     * @param viewModelType   视图业务类型
     * @param resultCallback  回调
     */
    private fun requestSymbolListNew(
            reqId: String?, stocks: List<ViewSimpleStock>, hasQuote: Boolean, viewModelType: Int,
            resultCallback: (code: Int, msg: String?, viewModelType: Int, List<ViewStock>) -> Unit
                                    ) {
        // Builds the listener first so that all three callbacks converge on resultCallback with
        // the same viewModelType. Data quotations are converted one by one with ViewStock.create,
        // and a null list becomes an empty one, so resultCallback never receives a null list.
        val url = mQuoteUrl.url
        val listener = object : IUpdatable<ViewQuotation> {
            override fun onUpdateDataList(list: List<ViewQuotation>?, code: Int, msg: String?) {
                resultCallback(code, msg, viewModelType, list?.map { ViewStock.create(it) } ?: emptyList())
            }

            override fun onUpdateError(code: Int, msg: String?) {
                resultCallback(code, msg, viewModelType, emptyList())
            }

            // An empty reply uses the same shape as an error but with EMPTY as the code, so
            // observers can tell "nothing returned" from a server error code.
            override fun onUpdateEmptyList(msg: String?) {
                resultCallback(EMPTY, msg, viewModelType, emptyList())
            }
        }
        // hasQuote is forwarded as a Boolean here, whereas requestMarketRanking converts its
        // hasQuote to 1 or 0 before calling the presenter.
        NewQuotationPresenter(url).requestSymbolDetailNew(
                reqId, stocks, hasQuote, listener
                                                         )
    }

    /**
     * 获取单个产品的简单行情信息
     */
    fun requestSimpleSymbolList(stock: ViewSimpleStock, hasQuote: Boolean, viewModelType: Int) {
        // Wraps the single stock in a one-element list. The reply lands in simpleStockLiveData,
        // which the other requestSimpleSymbolList overloads also post to, so observers must check
        // viewModelType to match a result to its request.
        requestSymbolListNew("", arrayListOf(stock), hasQuote, viewModelType
        ) { code, msg, viewModelType, list ->
            simpleStockLiveData?.postValue(StockResultAns(code, msg, viewModelType, list))
        }
    }

    private fun requestVolumeRateListByStockAndDayCountN(reqId: String?, market: Int, code: String,
                                                         dayCount: Int = 1) {
        // The presenter receives 0 as its fourth argument and dayCount as given. All three
        // callbacks capture dayCount and place it in VolumeRateResultAns, whose viewModelType slot
        // it fills. For example, requestVolumeRateListByStockAndDayCount5 yields results carrying
        // viewModelType 5.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestVolumeRateListByStockAndDayCount(
                reqId, market, code, 0, dayCount, object : IUpdatable<ViewVolumeRate> {
            override fun onUpdateDataList(VolumeRates: List<ViewVolumeRate>?, code: Int,
                                          msg: String?) {
                // VolumeRates is posted as received and may be null here. The error and empty
                // callbacks post an empty list instead, so observers can see either null or an
                // empty list.
                volumeRateLiveData?.postValue(
                        VolumeRateResultAns(
                                code, msg, VolumeRates, dayCount))
            }

            override fun onUpdateError(code: Int, msg: String?) {
                volumeRateLiveData?.postValue(
                        VolumeRateResultAns(
                                code, msg, emptyList(), dayCount))
            }

            override fun onUpdateEmptyList(msg: String?) {
                volumeRateLiveData?.postValue(
                        VolumeRateResultAns(EMPTY, msg, emptyList(), dayCount))
            }

        })
    }

    private fun requestSymbolListNew(
            reqId: String?, stocks: List<ViewSimpleStock>, fields: List<String>,
            viewModelType: Int,
            resultCallback: (code: Int, msg: String?, viewModelType: Int, List<ViewStock>) -> Unit
                                    ) {
        // Performs the same conversion and posting as the hasQuote overload. The only difference
        // is that the presenter is given an explicit list of field names instead of a quote flag.
        val url = mQuoteUrl.url
        val listener = object : IUpdatable<ViewQuotation> {
            override fun onUpdateDataList(list: List<ViewQuotation>?, code: Int, msg: String?) {
                resultCallback(code, msg, viewModelType, list?.map { ViewStock.create(it) } ?: emptyList())
            }

            override fun onUpdateError(code: Int, msg: String?) {
                resultCallback(code, msg, viewModelType, emptyList())
            }

            override fun onUpdateEmptyList(msg: String?) {
                resultCallback(EMPTY, msg, viewModelType, emptyList())
            }
        }
        NewQuotationPresenter(url).requestSymbolDetailNew(
                reqId, stocks, fields, listener
                                                         )
    }

    /**
     * Maps each view stock to a DZRequest.DZStockParams built from its marketId and code. The
     * result keeps the input order and size.
     */
    private fun transfer(stocks: List<ViewSimpleStock>) = stocks.map {
        DZRequest.DZStockParams(it.marketId, it.code)
    }

    /**
     * Generic adapter that collapses the three IUpdatable callbacks into one lambda. Data replies
     * pass the list unchanged, and it may be null. Errors pass the server code with an empty list,
     * and empty replies pass EMPTY with an empty list. The lambda's argument order (code, msg,
     * list, viewModelType) differs from resultCallback in requestSymbolListNew, which puts
     * viewModelType before the list.
     */
    private fun <T> newListener(
            viewModelType: Int = 0,
            postValue: (code: Int, msg: String?, List<T>?, viewModelType: Int) -> Unit
                               ): IUpdatable<T> = object : IUpdatable<T> {
        // The presenter's MutableList is handed over as is, so a null list reaches the lambda as
        // null rather than as an empty list.
        override fun onUpdateDataList(list: MutableList<T>?, code: Int, msg: String?) {
            postValue(code, msg, list, viewModelType)
        }

        override fun onUpdateError(code: Int, msg: String?) {
            postValue(code, msg, emptyList(), viewModelType)
        }

        override fun onUpdateEmptyList(msg: String?) {
            postValue(EMPTY, msg, emptyList(), viewModelType)
        }
    }

    fun handlerRankingData(
            list: List<ViewQuotation>?, code: Int, msg: String?, language: Fields.Language,
            viewModelType: Int, begin: Int
                          ) {
        // Items are built only when the list has entries and the code is SUCCESS. Any other
        // combination, such as a non-empty list with a non-zero code, posts an empty ArrayList but
        // keeps the server code and message.
        if (!list.isNullOrEmpty() && code == SUCCESS) {
            val rankingItems = list.map {
                // Transfers.transferName chooses the display name for the given language from the
                // three name fields of the quotation.
                val name = Transfers.transferName(language, it.name, it.traditionalName, it.englishName)
                // Each ranking row keeps the market, code, price, previous close, rise, rise rate,
                // trade rate, amount and dec of its quotation, in reply order.
                return@map ViewStock.newRanking(
                        it.marketId, it.code,
                        name, it.price,
                        it.prevClose, it.priceRise, it.priceRiseRate,
                        it.tradeRate, it.amount, it.dec
                                               )
            }
            // isMore is computed as begin != 0. A first page (begin 0) gives false and a page
            // starting at 20 gives true, so observers can tell the first page from later ones.
            rankingItemsLiveData?.postValue(
                    RankingItemResultAns(
                            code, msg, viewModelType, begin != 0, rankingItems
                                        ))
        } else {
            rankingItemsLiveData?.postValue(
                    RankingItemResultAns(
                            code, msg, viewModelType, begin != 0, ArrayList()
                                        ))
        }
    }

    /**
     * 获取简单的行情信息
     *
     * @param reqId
     * @param stock
     */
    fun requestSimpleSymbolList(reqId: String, stock: ViewSimpleStock, fields: List<String>,
                                viewModelType: Int) {
        // Wraps the single stock in a one-element list and uses the caller's request id and field
        // names. The result shares simpleStockLiveData with the other overloads.
        requestSymbolListNew(reqId, arrayListOf(stock), fields, viewModelType
        ) { code, msg, viewModelType, list ->
            simpleStockLiveData?.postValue(StockResultAns(code, msg, viewModelType, list))
        }
    }

    /**
     * 获取简单的行情信息
     *
     * @param reqId
     * @param stocks
     * @param viewModelType 视图业务类型
     */
    fun requestSimpleSymbolList(reqId: String, stocks: List<ViewSimpleStock>, fields: List<String>,
                                viewModelType: Int) {
        // Multi-stock variant: all stocks share one request id and one posted result. Its list
        // holds one ViewStock for each quotation the server returns.
        requestSymbolListNew(reqId, stocks, fields, viewModelType
        ) { code, msg, viewModelType, list ->
            simpleStockLiveData?.postValue(StockResultAns(code, msg, viewModelType, list))
        }
    }

    /**
     * 行情排行列表
     *
     * @param list
     * @param reqId
     * @param sortField
     * @param begin
     * @param count
     * @param desc
     * @param getQuote
     */
    fun requestSymbolRankingListNew(list: List<ViewSimpleStock>, reqId: String?, sortField: String,
                                    begin: Int, count: Int, desc: Int, getQuote: Int) {
        // Unlike handlerRankingData, a data reply that is empty or carries a non-SUCCESS code
        // posts nothing at all, and observers get no new value. Only the error and empty callbacks
        // post an empty result in that situation.
        val url = mQuoteUrl.url
        val listener = object : IUpdatable<ViewQuotation> {
            override fun onUpdateDataList(list: List<ViewQuotation>?, code: Int, msg: String?) {
                if (SUCCESS == code && !list.isNullOrEmpty()) {
                    symbolRankingLiveData?.postValue(
                            SymbolRankingResultAns(
                                    code, msg, list))
                }
            }

            override fun onUpdateError(code: Int, msg: String?) {
                symbolRankingLiveData?.postValue(
                        SymbolRankingResultAns(
                                code, msg, emptyList()))
            }

            override fun onUpdateEmptyList(msg: String?) {
                symbolRankingLiveData?.postValue(
                        SymbolRankingResultAns(
                                EMPTY, msg, emptyList()))
            }
        }
        // getQuote is passed to the presenter as an Int unchanged. requestMarketRanking builds the
        // same presenter call from a Boolean instead.
        NewQuotationPresenter(url).requestSymbolRankingListNew(
                list, reqId, sortField, begin, count, desc, getQuote, listener
                                                              )
    }

    /**
     * 行情排行列表
     *
     * @param list
     * @param fields
     * @param reqId
     * @param sortField
     * @param begin
     * @param count
     * @param desc
     */
    fun requestSymbolRankingListNew(list: List<ViewSimpleStock>, fields: List<String>,
                                    reqId: String?, sortField: String, begin: Int, count: Int,
                                    desc: Int) {
        // Field-list variant of the ranking request. It follows the same posting rules as the
        // getQuote overload, but the presenter is told which fields to return instead of receiving
        // a quote flag.
        val url = mQuoteUrl.url
        val listener = object : IUpdatable<ViewQuotation> {
            override fun onUpdateDataList(list: List<ViewQuotation>?, code: Int, msg: String?) {
                if (SUCCESS == code && !list.isNullOrEmpty()) {
                    symbolRankingLiveData?.postValue(
                            SymbolRankingResultAns(
                                    code, msg, list))
                }
            }

            override fun onUpdateError(code: Int, msg: String?) {
                symbolRankingLiveData?.postValue(
                        SymbolRankingResultAns(
                                code, msg, emptyList()))
            }

            override fun onUpdateEmptyList(msg: String?) {
                symbolRankingLiveData?.postValue(
                        SymbolRankingResultAns(
                                EMPTY, msg, emptyList()))
            }
        }
        NewQuotationPresenter(url).requestSymbolRankingListNew(
                list, fields, reqId, sortField, begin, count, desc, listener
                                                              )
    }

    /**
     * 获取简单的行情信息
     *
     * @param reqId
     * @param stock
     */
    fun requestSymbolDetailByIndexService(reqId: String?, stock: ViewSimpleStock) {
        // The snapshot fields are fixed to Fields.INDEX_SNAPSHOT and the result is always tagged
        // viewModelType 0. The trailing 1 is passed to the presenter as given. Data, error and
        // empty replies all reach indexSymbolLiveData through newListener, with null possible only
        // for data replies.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url)
                .requestSymbolDetailByIndexService(reqId, arrayListOf(stock),
                                                   Fields.INDEX_SNAPSHOT, newListener(
                        viewModelType = 0
                                                                                            ) { code, msg, list: List<ViewQuotation>?, viewModelType ->
                                                       indexSymbolLiveData?.postValue(
                                                               IndexSymbolResultAns(
                                                                       code, msg, list, viewModelType))
                                                   }, 1)
    }

    /**
     * 通过衍生品查询证券
     *
     * @param reqId
     * @param stock
     */
    fun requestQueryStockByDerivative(reqId: String?, stock: ViewSimpleStock) {
        // Posts only when the reply list is non-empty, and then only its first stock, to
        // derivativeStock. Errors and empty replies reach the lambda as empty lists and are
        // dropped, so observers receive nothing in those cases. The trailing 2 is passed to the
        // presenter as given.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestQueryStockByDerivative(
                reqId, stock.marketId, stock.code,
                newListener(0) { code, msg, list: List<ViewSimpleStock>?, _ ->
                    if (!list.isNullOrEmpty()) {
                        derivativeStock.postValue(list[0])
                    }
                }, 2
                                                                )

    }

    /**
     * 搜索推荐
     *
     * @param reqId
     * @param query
     * @param count
     */
    fun requestSearchRecommend(reqId: Int, query: String?, count: Int = 6) {
        // count defaults to 6. A null data list is replaced by an empty one, so SymbolExResultAns
        // always carries a list.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestSearchRecommend(
                reqId, query, count,
                object : IUpdatable<ViewSymbol> {
                    override fun onUpdateDataList(list: List<ViewSymbol>?, code: Int, msg: String?) {
                        symbolExLiveData?.postValue(SymbolExResultAns(code, msg, list ?: emptyList()))
                    }

                    override fun onUpdateError(code: Int, msg: String?) {
                        symbolExLiveData?.postValue(SymbolExResultAns(code, msg, emptyList()))
                    }

                    override fun onUpdateEmptyList(msg: String?) {
                        symbolExLiveData?.postValue(
                                SymbolExResultAns(EMPTY, msg, emptyList()))
                    }

                })
    }

    /**
     * 查询AH/ADR关联列表
     *
     * @param market 市场ID
     * @param code   品类代码
     */
    fun requestAhAdrByStock(market: Int, code: String) {
        val url = mQuoteUrl.url
        // A null data list becomes an empty one. Inside the callbacks, code refers to the server's
        // result code, which shadows the method's instrument code parameter.
        NewQuotationPresenter(url).requestAhAdrByStock(
                market, code, object : IUpdatable<ViewQueryAhAdr> {
            override fun onUpdateDataList(list: List<ViewQueryAhAdr>?, code: Int, msg: String?) {
                dzQueryAhAdrLiveData?.postValue(DZQueryAhAdrResultAns(code, msg, list ?: emptyList()))
            }

            override fun onUpdateError(code: Int, msg: String?) {
                dzQueryAhAdrLiveData?.postValue(
                        DZQueryAhAdrResultAns(code, msg, emptyList()))
            }

            override fun onUpdateEmptyList(msg: String?) {
                dzQueryAhAdrLiveData?.postValue(
                        DZQueryAhAdrResultAns(EMPTY, msg, emptyList()))
            }
        })
    }

    /**
     * 衍生品
     *
     * @param marketId
     * @param code
     */
    fun requestDerivativeByStock(marketId: Int, code: String) {
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestDerivativeByStock(
                marketId, code, object : IUpdatable<DZDerivativeType> {
            // Keeps only the first derivative type. A data reply with a null or empty list posts
            // nothing, while the empty and error callbacks post a null derivative, so observers
            // must handle a null payload.
            override fun onUpdateDataList(list: MutableList<DZDerivativeType>?, code: Int,
                                          msg: String?) {
                if (!list.isNullOrEmpty()) {
                    derivativeLiveData?.postValue(
                            DerivativeResultAns(
                                    code, msg, list[0]))
                }
            }

            override fun onUpdateEmptyList(msg: String?) {
                derivativeLiveData?.postValue(DerivativeResultAns(EMPTY, msg, null))
            }

            override fun onUpdateError(code: Int, msg: String?) {
                derivativeLiveData?.postValue(DerivativeResultAns(code, msg, null))
            }
        })
    }

    /**
     * 获取ETF
     *
     * @param reqId
     * @param params
     */
    fun requestETFList(reqId: String?, params: DZQueryETFReq.DZETFParams) {
        // The ETF list is posted unchanged, possibly null, and always tagged viewModelType 0.
        // ETFListResultAns extends SymbolResultAns, so code written for symbol results can read
        // it.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestETFList(reqId, params,
                                                  newListener(
                                                          viewModelType = 0
                                                             ) { code, msg, list: List<ViewQuotation>?, viewModelType ->
                                                          etfListLiveData?.postValue(
                                                                  ETFListResultAns(
                                                                          code, msg, list, viewModelType))
                                                      }
                                                  )
    }

    /**
     * 获取ETF Types
     *
     * @param reqId
     */
    fun requestETFTypes(reqId: String?) {
        val url = mQuoteUrl.url
        // Keeps only the first ViewETFTypes element. A null or empty list yields a null payload;
        // this includes every error and empty reply, because newListener delivers those as empty
        // lists. The code then tells an EMPTY reply from a server error.
        NewQuotationPresenter(url).requestETFTypes(reqId, newListener(
                viewModelType = 0) { code, msg, list: List<ViewETFTypes>?, viewModelType ->
            etfTypeLiveData?.postValue(
                    ETFTypeResultAns(code, msg, if (list.isNullOrEmpty()) null else list[0],
                                     viewModelType))

        })
    }

    /**
     * 查询逐笔成交
     *
     * @param reqId
     * @param stock
     * @param time
     * @param count
     */
    fun requestTickListWithEndTime(reqId: String?, stock: ViewSimpleStock, time: String, count: Int,
                                   viewModelType: Int = 0) {
        // isFirstTime is always false on this path. When the reply has no ticks, a placeholder
        // from ViewTick.create for the stock's market and code is posted instead; otherwise only
        // the first element of the list is used.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestTickList(
                reqId, stock, time, count, isFirstTime = false, listener = newListener(
                viewModelType
                                                           ) { code, msg, list: List<ViewTick>?, viewModelType ->
            tickLiveData?.postValue(
                    TickResultAns(
                            code, msg, if (list.isNullOrEmpty()) ViewTick.create(
                                    stock.marketId, stock.code) else list[0], viewModelType))
        })
    }

    /**
     * 涨跌家数
     *
     * @param markets
     * @param viewModelType
     */
    fun requestUpDownNum(markets: IntArray, viewModelType: Int) {
        // Public entry point that fixes isMarket to true. The private overload carries that flag
        // through to the presenter.
        requestUpDownNum(markets, viewModelType, true)
    }

    /**
     * 涨跌家数
     *
     * @param markets
     * @param viewModelType 视图业务类型
     * @param isMarket      是否是市场
     */
    private fun requestUpDownNum(markets: IntArray, viewModelType: Int,
                                 isMarket: Boolean = true) {
        // The markets are sent to the presenter together with viewModelType and isMarket. A data
        // reply posts only when its list is non-empty: on SUCCESS, ViewUpDownEven.create(list)
        // aggregates the list, and any other code posts all-zero counts.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestUpDownNum(
                markets, viewModelType, isMarket, object : IUpdatable<ViewUpDownEven> {
            override fun onUpdateDataList(list: List<ViewUpDownEven>?, code: Int, msg: String?) {
                if (!list.isNullOrEmpty()) {
                    val UpDownEven = if (SUCCESS == code) {
                        ViewUpDownEven.create(list)
                    } else {
                        ViewUpDownEven.create(0, 0, 0, 0, 0)
                    }
                    upDownNumLiveData?.postValue(
                            UpDownNumResultAns(
                                    code, msg, viewModelType, UpDownEven))
                }
            }

            override fun onUpdateError(code: Int, msg: String?) {
                // Errors and empty replies post all-zero counts too, so observers always receive a
                // usable ViewUpDownEven. The code is what distinguishes these results from real
                // zeros.
                val UpDownEven = ViewUpDownEven.create(0, 0, 0, 0, 0)
                upDownNumLiveData?.postValue(
                        UpDownNumResultAns(
                                code, msg, viewModelType, UpDownEven))
            }

            override fun onUpdateEmptyList(msg: String?) {
                val UpDownEven = ViewUpDownEven.create(0, 0, 0, 0, 0)
                upDownNumLiveData?.postValue(
                        UpDownNumResultAns(EMPTY, msg, viewModelType, UpDownEven))
            }
        })
    }

    /**
     * 涨跌家数
     *
     * @param stocks
     * @param viewModelType 视图业务类型
     */
    @Suppress("unused")
    fun requestUpDownNum(stocks: List<ViewSimpleStock>, viewModelType: Int) {
        val url = mQuoteUrl.url
        // The presenter is kept in a local so that its hash code can serve as the request id for
        // this call. The trailing 1 is passed through unchanged. The posting rules match the
        // market-array overload: zero counts on error, empty or a non-SUCCESS code.
        val presenter = NewQuotationPresenter(url)
        presenter.requestUpDownEven(
                presenter.hashCode().toString(),
                stocks, object : IUpdatable<ViewUpDownEven> {
            override fun onUpdateDataList(list: List<ViewUpDownEven>?, code: Int, msg: String?) {
                if (!list.isNullOrEmpty()) {
                    val UpDownEven = if (SUCCESS == code) {
                        ViewUpDownEven.create(list)
                    } else {
                        ViewUpDownEven.create(0, 0, 0, 0, 0)
                    }
                    upDownNumLiveData?.postValue(
                            UpDownNumResultAns(
                                    code, msg, viewModelType, UpDownEven))
                }
            }

            override fun onUpdateError(code: Int, msg: String?) {
                val UpDownEven = ViewUpDownEven.create(0, 0, 0, 0, 0)
                upDownNumLiveData?.postValue(
                        UpDownNumResultAns(
                                code, msg, viewModelType, UpDownEven))
            }

            override fun onUpdateEmptyList(msg: String?) {
                val UpDownEven = ViewUpDownEven.create(0, 0, 0, 0, 0)
                upDownNumLiveData?.postValue(
                        UpDownNumResultAns(EMPTY, msg, viewModelType, UpDownEven))
            }
        }, 1)
    }

    /**
     * 单股涨跌
     */
    @Suppress("unused")
    fun requestUpDownNum(stock: ViewSimpleStock, viewModelType: Int) {
        // Wraps one stock in a list and delegates to the stock-list overload, so the same
        // zero-filled fallbacks apply.
        requestUpDownNum(arrayListOf(stock), viewModelType)
    }

    /**
     * 列表指数
     *
     * @param stocks        指数
     * @param viewModelType 视图业务类型
     */
    @Suppress("unused")
    fun requestIndexSymbolList(stocks: List<ViewSimpleStock>, viewModelType: Int) {
        // An empty stock list returns without calling the presenter. It posts EMPTY with a fixed
        // message and a null list.
        if (stocks.isEmpty()) {
            indexItemsLiveData?.postValue(
                    IndexItemResultAns(
                            EMPTY, "stocks is empty", viewModelType, null))
            return
        }
        // For a non-empty list, viewModelType doubles as the request id and the default snapshot
        // fields are requested.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestSymbolDetailNew(
                viewModelType.toString(), stocks, Fields.DEFAULT_SNAPSHOTS,
                object : UpdatableAdapter<ViewQuotation>() {
                    override fun onUpdateDataList(list: MutableList<ViewQuotation>?, code: Int,
                                                  msg: String?) {
                        // A null or empty data list is reported as EMPTY even when the server code
                        // was SUCCESS. Otherwise each quotation becomes one ViewStock, in reply
                        // order.
                        if (!list.isNullOrEmpty()) {
                            val indexItemsStocks: MutableList<ViewStock> = ArrayList()
                            for (stock in list) {
                                indexItemsStocks.add(
                                        ViewStock.create(
                                                stock))
                            }
                            indexItemsLiveData?.postValue(
                                    IndexItemResultAns(
                                            code, msg, viewModelType, indexItemsStocks))
                        } else {
                            indexItemsLiveData?.postValue(
                                    IndexItemResultAns(
                                            EMPTY, msg, viewModelType, emptyList()))
                        }
                    }

                    override fun onUpdateError(code: Int, msg: String?) {
                        indexItemsLiveData?.postValue(
                                IndexItemResultAns(
                                        code, msg, viewModelType, emptyList()))
                    }

                    override fun onUpdateEmptyList(msg: String?) {
                        indexItemsLiveData?.postValue(
                                IndexItemResultAns(
                                        EMPTY, msg, viewModelType, emptyList()))
                    }

                })
    }

    /**
     * 行情详情
     *
     * @param stocks
     * @param fields
     * @param reqId
     * @param viewModelType 视图业务类型
     */
    @Suppress("unused")
    fun requestSymbolListNew(stocks: List<ViewSimpleStock>, fields: List<String>, reqId: String?,
                             viewModelType: Int = 0) {
        // Quotations are posted raw, not converted to ViewStock. An empty data reply is reported
        // as EMPTY with an empty list. This public overload takes stocks first and reqId third,
        // unlike the private overloads of the same name.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestSymbolDetailNew(
                reqId, stocks, fields, object : UpdatableAdapter<ViewQuotation>() {
            override fun onUpdateDataList(list: MutableList<ViewQuotation>?, code: Int,
                                          msg: String?) {
                if (!list.isNullOrEmpty()) {
                    symbolLiveData?.postValue(
                            SymbolResultAns(code, msg, list, viewModelType))
                } else {
                    symbolLiveData?.postValue(
                            SymbolResultAns(EMPTY, msg, emptyList(), viewModelType)
                                             )
                }
            }

            override fun onUpdateError(code: Int, msg: String?) {
                symbolLiveData?.postValue(
                        SymbolResultAns(code, msg, emptyList(), viewModelType))
            }

            override fun onUpdateEmptyList(msg: String?) {
                symbolLiveData?.postValue(
                        SymbolResultAns(EMPTY, msg, emptyList(), viewModelType))
            }
        })
    }

    /**
     * 行情排行
     *
     * @param list
     * @param sortField
     * @param desc
     * @param begin
     * @param count
     * @param hasQuote
     * @param viewModelType 视图业务类型
     */
    fun requestMarketRanking(list: List<ViewSimpleStock>, sortField: String,
                             desc: Int = 1, begin: Int = 0, count: Int = 20, hasQuote: Boolean = true,
                             viewModelType: Int = 0, language: Fields.Language = Fields.Language.CN) {
        // viewModelType doubles as the request id, and hasQuote becomes 1 or 0. With the defaults,
        // this asks for the first 20 rows starting at 0 with desc 1. Data replies go through
        // handlerRankingData.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestSymbolRankingListNew(
                list, viewModelType.toString(), sortField, begin, count, desc, if (hasQuote) 1 else 0,
                object : IUpdatable<ViewQuotation> {
                    override fun onUpdateDataList(list: MutableList<ViewQuotation>?, code: Int,
                                                  msg: String?) {
                        handlerRankingData(
                                list, code, msg, language, viewModelType, begin)
                    }

                    override fun onUpdateError(code: Int, msg: String?) {
                        // Error and empty callbacks post a null list, while handlerRankingData
                        // posts an empty list when a data reply fails, so observers must accept
                        // both. isMore still follows begin, so a failed later page differs from a
                        // failed first page.
                        rankingItemsLiveData?.postValue(
                                RankingItemResultAns(
                                        code, msg, viewModelType, begin != 0, null))
                    }

                    override fun onUpdateEmptyList(msg: String?) {
                        rankingItemsLiveData?.postValue(
                                RankingItemResultAns(
                                        EMPTY, msg, viewModelType, begin != 0, null))
                    }

                })
    }

    /**
     * 行情排行
     *
     * @param list
     * @param fields
     * @param sortField
     * @param desc
     * @param begin
     * @param count
     * @param viewModelType 视图业务类型
     */
    fun requestMarketRanking(
            list: List<ViewSimpleStock>, fields: List<String>, sortField: String, desc: Int = 1,
            begin: Int = 0, count: Int = 20, viewModelType: Int = 0,
            language: Fields.Language = Fields.Language.CN
                            ) {
        // Field-list counterpart of the ranking request above. It uses the same request-id scheme
        // and the same handling for data, error and empty replies, but sends field names instead
        // of a quote flag.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestSymbolRankingListNew(
                list, fields, viewModelType.toString(), sortField, begin, count, desc,
                object : IUpdatable<ViewQuotation> {
                    override fun onUpdateDataList(list: MutableList<ViewQuotation>?, code: Int,
                                                  msg: String?) {
                        handlerRankingData(
                                list, code, msg, language, viewModelType, begin)
                    }

                    override fun onUpdateError(code: Int, msg: String?) {
                        rankingItemsLiveData?.postValue(
                                RankingItemResultAns(
                                        code, msg, viewModelType, begin != 0, null))
                    }

                    override fun onUpdateEmptyList(msg: String?) {
                        rankingItemsLiveData?.postValue(
                                RankingItemResultAns(
                                        EMPTY, msg, viewModelType, begin != 0, null))
                    }

                })
    }

    /**
     * 个股所属板块
     *
     * @param reqId
     * @param market
     * @param code
     * @param viewType
     * @param level
     */
    fun requestBlockListByStock(reqId: Int, market: Int, code: String, viewType: Int = 0, level: Int = 0) {
        // The presenter receives 0 as its fourth argument and level as given. viewType is only
        // echoed back in the result's viewModelType slot. Only a non-empty data reply posts, and
        // inside the callbacks code is the server code, shadowing the stock code parameter.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestBlockListByStock(
                reqId, market, code, 0, level, object : IUpdatable<ViewBlock> {
            override fun onUpdateDataList(blockList: List<ViewBlock>?, code: Int, msg: String?) {
                if (!blockList.isNullOrEmpty()) {
                    blockRankingLiveData?.postValue(
                            BlockRankingResultAns(
                                    code, msg, blockList, viewType))
                }
            }

            override fun onUpdateError(code: Int, msg: String?) {
                blockRankingLiveData?.postValue(
                        BlockRankingResultAns(
                                code, msg, emptyList(), viewType))
            }

            override fun onUpdateEmptyList(msg: String?) {
                blockRankingLiveData?.postValue(
                        BlockRankingResultAns(EMPTY, msg, emptyList(), viewType))
            }
        })

    }

    /**
     * 板块排行
     *
     * @param reqId
     * @param blockId
     * @param sortField
     * @param desc
     * @param level
     * @param begin
     * @param count
     */
    fun requestBlockRanking(reqId: Int = 0, blockId: Int = 17000, sortField: Int = 208,
                            desc: Int = 1, level: Int = 0, begin: Int = 0, count: Int = 20) {
        // blockId, which defaults to 17000, is echoed in the result's viewModelType slot, so
        // observers of blockRankingLiveData find the block id there. sortField defaults to 208 and
        // is passed through unchanged. Only a non-empty data reply posts.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestBlockRanking(
                reqId, blockId, sortField, desc, level, begin, count,
                object : IUpdatable<ViewBlock> {
                    override fun onUpdateDataList(list: MutableList<ViewBlock>?, code: Int,
                                                  msg: String?) {
                        if (!list.isNullOrEmpty()) {
                            blockRankingLiveData?.postValue(
                                    BlockRankingResultAns(
                                            code, msg, list, blockId))
                        }
                    }

                    override fun onUpdateError(code: Int, msg: String?) {
                        blockRankingLiveData?.postValue(
                                BlockRankingResultAns(
                                        code, msg, emptyList(), blockId))
                    }

                    override fun onUpdateEmptyList(msg: String?) {
                        blockRankingLiveData?.postValue(
                                BlockRankingResultAns(EMPTY, msg, emptyList(), blockId))
                    }

                })
    }

    /**
     * 量比
     *
     * @param market
     * @param code
     */
    fun requestVolumeRateListByStock(reqId: Int, market: Int, code: String) {
        val url = mQuoteUrl.url
        // This request carries no day count, so its replies keep the default day count label.
        NewQuotationPresenter(url).requestVolumeRateListByStock(
                reqId, market, code, object : IUpdatable<ViewVolumeRate> {

            // The request id here is an Int, unlike the String ids of the day-count variants. Its
            // results carry the same viewModelType 1 as requestVolumeRateListByStockAndDayCount1,
            // so observers cannot tell the two apart by that slot. The data list may be null and
            // is posted as received.
            override fun onUpdateDataList(VolumeRates: MutableList<ViewVolumeRate>?, code: Int,
                                          msg: String?) {
                volumeRateLiveData?.postValue(
                        VolumeRateResultAns(
                                code, msg, VolumeRates))
            }

            override fun onUpdateError(code: Int, msg: String?) {

                volumeRateLiveData?.postValue(
                        VolumeRateResultAns(
                                code, msg, emptyList()))
            }

            override fun onUpdateEmptyList(msg: String?) {
                volumeRateLiveData?.postValue(
                        VolumeRateResultAns(EMPTY, msg, emptyList()))
            }
        })
    }

    /**
     * 量比
     *
     * @param market
     * @param code
     */
    fun requestVolumeRateListByStockAndDayCount1(reqId: String?, market: Int, code: String) {
        // Fixes dayCount at 1, so results arrive on volumeRateLiveData with viewModelType 1.
        requestVolumeRateListByStockAndDayCountN(reqId, market, code, 1)
    }

    /**
     * 量比
     *
     * @param market
     * @param code
     */
    fun requestVolumeRateListByStockAndDayCount5(reqId: String?, market: Int, code: String) {
        // Fixes dayCount at 5, so results carry viewModelType 5, which sets them apart from
        // one-day results on the shared stream.
        requestVolumeRateListByStockAndDayCountN(reqId, market, code, 5)
    }

    /**
     * 获取成交统计
     *
     * @param reqId
     * @param stock
     */
    fun requestDealStatisticsList(reqId: String?, stock: ViewSimpleStock) {
        // Keeps only the first ViewDealStats, or null for empty or failed replies. The code
        // distinguishes EMPTY from a server error, and the result is always tagged viewModelType
        // 0.
        val url = mQuoteUrl.url
        NewQuotationPresenter(url).requestDealStatisticsList(
                reqId, stock, newListener(viewModelType = 0) { resultCode, msg, list: List<ViewDealStats>?, viewModelType ->
            dealStatsLiveData?.postValue(
                    DealStatsListResultAns(
                            resultCode, msg, if (list.isNullOrEmpty()) null else list[0],
                            viewModelType))
        })
    }

    /**
     * 设置行情地址
     */
    fun setQuoteUrl(quoteUrl: QuoteUrl<*>) {
        // Must be called before any request method. Replacing the value redirects only requests
        // made afterwards, because each request reads the address when it builds its presenter.
        mQuoteUrl = quoteUrl
    }

    companion object {
        /**
         * Result code compared against replies to decide success. The ranking, up/down and
         * ranking-list handlers treat any other code as failure.
         */
        const val SUCCESS = 0
        /**
         * Code substituted for the server code whenever a listener sees an empty reply, and when
         * requestIndexSymbolList is given no stocks.
         */
        const val EMPTY = 2018
        /**
         * Defined as the negation of EMPTY, which makes it -2018.
         */
        const val ERROR = -EMPTY
    }

    /*********************************************************************************************************************************LiveData********************************************************************************************/
    /*********************************************************************************************************************************LiveData********************************************************************************************/
    /*********************************************************************************************************************************LiveData********************************************************************************************/
    class UpDownNumResultAns(
            val code: Int, val msg: String?, val viewModelType: Int, val upDownEven: ViewUpDownEven
                            )

    /**
     * isMore is a var that defaults to false, but every post in this class sets it from begin !=
     * 0. The rankingItems list may be null (error and empty ranking replies) or empty (a failed
     * data reply).
     */
    class RankingItemResultAns(
            code: Int, msg: String?, viewModelType: Int, var isMore: Boolean = false,
            rankingItems: List<ViewStock>?
                              ) : ResultAns<ViewStock>(
            code, msg, viewModelType, rankingItems)

    /**
     * The list is null only when requestIndexSymbolList is given no stocks; every presenter reply
     * posts a list, possibly empty.
     */
    class IndexItemResultAns(
            code: Int, msg: String?, viewModelType: Int, indexItems: List<ViewStock>?) :
            ResultAns<ViewStock>(
                    code, msg, viewModelType, indexItems)

    /**
     * Shared by all requestSimpleSymbolList overloads. viewModelType is the only field that tells
     * their results apart.
     */
    class StockResultAns(code: Int, msg: String?, viewModelType: Int, stocks: List<ViewStock>?) :
            ResultAns<ViewStock>(
                    code, msg, viewModelType, stocks)

    /**
     * Open so that ETFListResultAns can extend it. It holds raw ViewQuotation data, unlike
     * StockResultAns, which holds converted ViewStock items.
     */
    open class SymbolResultAns(
            code: Int, msg: String?, stocks: List<ViewQuotation>?, viewModelType: Int = 0
                              ) : ResultAns<ViewQuotation>(
            code, msg, viewModelType, stocks)

    /**
     * Used only with viewModelType 0 by requestSymbolDetailByIndexService, so that slot does not
     * separate calls on this stream.
     */
    open class IndexSymbolResultAns(
            code: Int, msg: String?, stocks: List<ViewQuotation>?, viewModelType: Int = 0
                                   ) : ResultAns<ViewQuotation>(
            code, msg, viewModelType, stocks)

    /**
     * viewModelType always keeps its default 0 here, because the ranking-list requests never pass
     * one.
     */
    class SymbolRankingResultAns(
            code: Int, msg: String?, stocks: List<ViewQuotation>?, viewModelType: Int = 0
                                ) : ResultAns<ViewQuotation>(
            code, msg, viewModelType, stocks)

    /**
     * Its viewModelType slot holds either a view type or a block id, depending on which block
     * request posted it.
     */
    class BlockRankingResultAns(code: Int, msg: String?, stocks: List<ViewBlock>?,
                                viewModelType: Int = 0) :
            ResultAns<ViewBlock>(
                    code, msg, viewModelType, stocks)

    /**
     * dayCount is stored in the viewModelType position of ResultAns, so readers find the day count
     * there. The default 1 applies when a caller omits it.
     */
    class VolumeRateResultAns(code: Int, msg: String?, stocks: List<ViewVolumeRate>?,
                              dayCount: Int = 1) : ResultAns<ViewVolumeRate>(
            code, msg, dayCount, stocks)

    class SymbolExResultAns(
            code: Int, msg: String?, stocks: List<ViewSymbol>?, viewModelType: Int = 0
                           ) : ResultAns<ViewSymbol>(
            code, msg, viewModelType, stocks)

    class DZQueryAhAdrResultAns(code: Int, msg: String?, stocks: List<ViewQueryAhAdr>?,
                                viewModelType: Int = 0) :
            ResultAns<ViewQueryAhAdr>(
                    code, msg, viewModelType, stocks)

    /**
     * Holds a single DZDerivativeType instead of a list; it is null on an error or empty reply.
     */
    class DerivativeResultAns(
            code: Int, msg: String?, derivative: DZDerivativeType?, viewModelType: Int = 0
                             ) : ResultAns<DZDerivativeType>(
            code, msg, viewModelType, derivative)

    /**
     * Holds a single tick: either the first tick returned or the placeholder built for the
     * requested stock.
     */
    class TickResultAns(
            code: Int, msg: String?, tickSet: ViewTick?, viewModelType: Int = 0
                       ) : ResultAns<ViewTick>(
            code, msg, viewModelType, tickSet)

    /**
     * Holds only the first ViewETFTypes element, or null when the reply had none.
     */
    class ETFTypeResultAns(code: Int, msg: String?, etfTypes: ViewETFTypes?, viewModelType: Int = 0) :
            ResultAns<ViewETFTypes>(
                    code, msg, viewModelType, etfTypes)

    /**
     * Extends SymbolResultAns, so any observer logic written for symbol results also accepts ETF
     * list results.
     */
    class ETFListResultAns(
            code: Int, msg: String?, etfList: List<ViewQuotation>?, viewModelType: Int = 0
                          ) : SymbolResultAns(
            code, msg, etfList, viewModelType)

    /**
     * Always tagged viewModelType 0; the time string is non-null by type.
     */
    class ServiceTimeResultAns(code: Int, msg: String?, serverTime: String) :
            ResultAns<String>(
                    code, msg, 0, serverTime)

    /**
     * Holds only the first deal-statistics element, or null.
     */
    class DealStatsListResultAns(
            code: Int, msg: String?, dealStats: ViewDealStats?, viewModelType: Int = 0
                                ) : ResultAns<ViewDealStats>(
            code, msg, viewModelType, dealStats)

    /**
     * Holds a list of ViewSimpleStock rather than a single stock, with viewModelType defaulting to
     * 0.
     */
    class QueryStockByDerivativeResultAns(code: Int, msg: String?, list: List<ViewSimpleStock>?,
                                          viewModelType: Int = 0) :
            ResultAns<ViewSimpleStock>(
                    code, msg, viewModelType, list)

}
