package com.velvono.quote

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewAh
import com.velvono.quote.entity.ViewBlock
import com.velvono.quote.entity.ViewBrokerAnalysis
import com.velvono.quote.entity.ViewBrokerInfo
import com.velvono.quote.entity.ViewBrokerQueue
import com.velvono.quote.entity.ViewDealStats
import com.velvono.quote.entity.ViewETFTypes
import com.velvono.quote.entity.ViewKlineDataSet
import com.velvono.quote.entity.ViewOptionDealVolume
import com.velvono.quote.entity.ViewOptionSymbol
import com.velvono.quote.entity.ViewQueryAhAdr
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewSymbol
import com.velvono.quote.entity.ViewTick
import com.velvono.quote.entity.ViewTrendDataSet
import com.velvono.quote.entity.ViewUSTrendDataSet
import com.velvono.quote.entity.ViewUpDownEven
import com.velvono.quote.entity.ViewVolumeRate
import com.velvono.quote.entity2.KlineDataSet
import com.velvono.quote.entity2.MarketInfo
import com.velvono.quote.entity2.TrendDataSet
import com.velvono.quote.extra.DZIndexReq
import com.velvono.quote.extra.DZVolumeRateIndexReq
import com.velvono.quote.plugin.PluginBlockSortReq
import com.velvono.quote.plugin.PluginBlockSortResp
import com.velvono.quote.plugin.PluginHotStockReq
import com.velvono.quote.plugin.PluginHotStockResp
import com.velvono.quote.plugin.PluginQueryBlockByStockReq
import com.velvono.quote.plugin.PluginQueryBlockByStockResp
import com.velvono.quote.plugin.PluginQueryTrendIndexReq
import com.velvono.quote.plugin.PluginQueryTrendIndexResp
import com.velvono.quote.plugin.PluginResponseOnceAdapter
import com.velvono.util.ListUtils
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.ThreadUtils
import com.velvono.util.UIUtils
import dz.app.quote.DZQuotationReceiverManager
import dz.app.quote.DZRequest
import dz.app.quote.DZRequest.DZStockParams
import dz.app.quote.DZResponse
import dz.app.quote.DZResponseListener
import dz.app.quote.DZResponseOnceAdapter
import dz.app.quote.bean.DZBrokerBuySellVolume
import dz.app.quote.bean.DZDerivativeType
import dz.app.quote.bean.DZQuoteTick
import dz.app.quote.bean.DZTradeTime
import dz.app.quote.model.DZBrokerBuySellVolumeReq
import dz.app.quote.model.DZBrokerHoldingRateReq
import dz.app.quote.model.DZBrokerInfoReq
import dz.app.quote.model.DZBrokerQueueReq
import dz.app.quote.model.DZDealStatsReq
import dz.app.quote.model.DZMarketInfoReq
import dz.app.quote.model.DZOptionDealVolumeReq
import dz.app.quote.model.DZOptionGroupSymbolQueryReq
import dz.app.quote.model.DZOptionGroupSymbolQueryResp
import dz.app.quote.model.DZOptionOutdatedReq
import dz.app.quote.model.DZQueryAhAdrReq
import dz.app.quote.model.DZQueryAhReq
import dz.app.quote.model.DZQueryDerivativeTypeByStockReq
import dz.app.quote.model.DZQueryETFReq
import dz.app.quote.model.DZQueryETFTypeReq
import dz.app.quote.model.DZQueryStockByDerivativeReq
import dz.app.quote.model.DZQueryWarrantCBBCReq
import dz.app.quote.model.DZQuoteDataSortReq
import dz.app.quote.model.DZQuoteKlineReq
import dz.app.quote.model.DZQuoteSnapshotReq
import dz.app.quote.model.DZQuoteTickReq
import dz.app.quote.model.DZQuoteTickResp
import dz.app.quote.model.DZQuoteTrendReq
import dz.app.quote.model.DZQuoteUSTrendReq
import dz.app.quote.model.DZSearchReq
import dz.app.quote.model.DZTradeDayReq
import dz.app.quote.model.DZTradeTimeReq
import dz.app.quote.model.DZUpDownReq

/**
 * url is a var and is read each time a request object is built, so changing it affects only
 * requests made afterwards; requests already sent keep the address they were built with.
 */
open class NewQuotationPresenter(var url: String) {

  companion object {

    /**
     * Passed as-is to the index request in requestIndexStocks and negated (!CAN_RETRY) for kline
     * and tick-source requests; what the flag changes is decided inside those request classes.
     */
    const val CAN_RETRY = true
    /**
     * Shared log tag for every log line written by this presenter, including the failure log in
     * doResponse and the dropped-request log in sendSync.
     */
    const val TAG = "行情库>>回包"

    /**
     * Default retry budget for every retryCount parameter; retry(retryCount, ...) does nothing
     * when the count is zero or less, so callers can pass 0 to turn resends off.
     */
    const val RETRY_COUNT = 1

    const val BLOCK_LEVEL2 = 2
    const val BLOCK_LEVEL4 = 4

  }

  /**
   * Bound to the main looper; retry() posts here first, so a resend starts only after the current
   * main-thread message has finished, and then moves back off the main thread through
   * ThreadUtils.requestSync.
   */
  val mHandler = Handler(Looper.getMainLooper())

  /**
   * Trade-day and trade-time replies can arrive in either order; whichever sets the second flag
   * triggers the one callback, with code 0 and "Success". With a null listener the flags are still
   * set but nothing is reported.
   */
  private fun checkMarketInfoResult(info: MarketInfo, listener: IUpdatable<MarketInfo>?) {
    if (info.isFinishGettingTradeTime && info.isFinishGettingTradeDay && listener != null) {
      listener.onUpdateDataList(arrayListOf(info), 0, "Success")
    }
  }

  /**
   * Shared reply triage: a null response gives -2018 "error parse"; a non-zero code gives
   * onUpdateError with that code and the server message; code 0 with a null or empty list gives
   * onUpdateEmptyList; only code 0 with data reaches nextStep. Any exception, including one thrown
   * by nextStep or by the listener inside it, is logged and turned into onUpdateError(-2018,
   * e.toString()).
   */
  internal fun <T, V> doResponse(tag: String? = "", response: DZResponse?, dataList: List<T>?, listener: IUpdatable<V>?,
                                 nextStep: (List<T>, DZResponse) -> Unit) {
    try {
      log(tag)
      if (response != null) {
        val respCode = response.code
        if (respCode == 0) {
          if (dataList.isNullOrEmpty()) {
            listener?.onUpdateEmptyList(response.message)
          } else {
            // dataList is non-null here because isNullOrEmpty returned false just above.
            nextStep(dataList!!, response)
          }
        } else {
          listener?.onUpdateError(respCode, response.message)
        }
      } else {
        listener?.onUpdateError(-2018, "error parse")
      }
    } catch (e: Exception) {
      LogUtils.DEBUG.e(TAG, "行情请求[$tag]回包异常>>$e", e)
      listener?.onUpdateError(-2018, e.toString())
    }
  }

  /**
   * Marks the trade-day half as done on the shared MarketInfo, then lets checkMarketInfoResult
   * decide whether both halves have finished.
   */
  internal fun getTradeDayResult(info: MarketInfo, listener: IUpdatable<MarketInfo>?) {
    info.isFinishGettingTradeDay = true
    checkMarketInfoResult(info, listener)
  }

  /**
   * Same as getTradeDayResult, but for the trade-time half; the MarketInfo must be the same
   * instance for the two flags to meet.
   */
  internal fun getTradeTimeResult(info: MarketInfo, listener: IUpdatable<MarketInfo>?) {
    info.isFinishGettingTradeTime = true
    checkMarketInfoResult(info, listener)
  }

  /**
   * Counts a list as empty unless at least one element has a chan_val that is neither NaN nor 0.0.
   * For example [NaN, 0.0] gives true, [0.0, 1.5] gives false as soon as 1.5 is seen, and null
   * gives true.
   */
  internal fun isEmpty(dataList: List<DZBrokerBuySellVolume.DZBrokerElement>?): Boolean {
    if (dataList != null) {
      for (e in dataList) {
        if (!e.chan_val.isNaN() && e.chan_val != 0.0) {
          return false
        }
      }
    }
    return true
  }

  // the market id is the part of the request id before the first "|"
  internal fun parseReqid2MarketId(respReqId: String?): Int {
    // A null id or an id with no "|" leaves idx at -1, so the result stays -1. For "12|abc", idx
    // is 2 and the prefix "12" is parsed; this matches the "market|reqId" key built in
    // requestTradeTime.
    val idx = respReqId?.indexOf("|") ?: -1
    var marketId = -1
    if (idx != -1) {
      marketId = NumberUtils.toInt(respReqId?.substring(0, idx), -1)
    }
    return marketId
  }

  /**
   * Turns the integer kline type and weight into the request's string forms with getKlineTypeBy
   * and getWeightBy, and always asks for the "in_section" mode. The handler is given every
   * original argument, including the untranslated klineType and weight, so it can rebuild the same
   * request on a retry.
   */
  internal fun requestKlineDataImpl(reqId: String?, fields: List<String>?, stock: ViewSimpleStock,
                                    dec: Int, count: Int, weight: Int, klineType: Int, endTime: String?,
                                    listener: IUpdatable<ViewKlineDataSet>?, retryCount: Int = RETRY_COUNT) {
    // For example, klineType 2 becomes "min5" and weight 0 becomes null, so no weight value goes
    // into the params.
    val params = DZQuoteKlineReq.DZKlineParams(stock.marketId, stock.code, getKlineTypeBy(klineType),
          getWeightBy(weight), "in_section")
    val timeCountParams = DZQuoteKlineReq.DZKlineTimeCountParams(endTime, count)
    // This request is built with !CAN_RETRY; any resend is driven by the KlineDataResponse
    // handler, which holds retryCount.
    sendSync(DZQuoteKlineReq(url, reqId, fields, params, timeCountParams, !CAN_RETRY),
          KlineDataResponse(reqId, listener, this@NewQuotationPresenter, klineType, weight, dec, retryCount,
                fields, stock, count, endTime))
  }

  internal fun requestTrendDataImpl(reqId: String?, fields: List<String>?, stock: ViewSimpleStock,
                                    lastTradeDay: String?, dayCount: Int, listener: IUpdatable<ViewTrendDataSet>?,
                                    retryCount: Int = RETRY_COUNT) {
    // A dayCount below 1 is raised to 1 for the request only. The handler still receives the
    // original dayCount, so with -3 the server is asked for 1 day while the handler sees -3.
    var requestDayCount = dayCount
    if (requestDayCount < 1) {
      requestDayCount = 1
    }
    sendSync(DZQuoteTrendReq(url, reqId, fields, stock.marketId, stock.code, lastTradeDay, requestDayCount),
          TrendDataResponseHandler(reqId, listener, this@NewQuotationPresenter, retryCount, fields, stock,
                lastTradeDay, dayCount))
  }

  internal fun requestUSTrendDataImpl(reqId: String?, fields: List<String>?, stock: ViewSimpleStock,
                                      range: String?, listener: IUpdatable<ViewUSTrendDataSet>?,
                                      retryCount: Int = RETRY_COUNT) {
    // Only the three named constants select PREV, IN or POST; null or any other string,
    // ViewUSTrendDataSet.ALL included, falls through to ALL. The handler still gets the raw range
    // string.
    val target: DZQuoteUSTrendReq.Range = when (range) {
      ViewUSTrendDataSet.PREV -> DZQuoteUSTrendReq.Range.PREV
      ViewUSTrendDataSet.IN -> DZQuoteUSTrendReq.Range.IN
      ViewUSTrendDataSet.POST -> DZQuoteUSTrendReq.Range.POST
      else -> DZQuoteUSTrendReq.Range.ALL
    }
    sendSync(DZQuoteUSTrendReq(url, reqId, fields, DZStockParams(stock.marketId, stock.code), target),
          USTrendDataResponse(reqId, listener, this@NewQuotationPresenter, range, retryCount, fields, stock))
  }

  /**
   * Core of every AH-list variant: the same seven snapshot fields are passed for both field
   * arguments of DZQueryAhReq, and only ha_premium_rate is asked for as a symbol field. type and
   * sortField come from the public wrappers.
   */
  private fun requestAHSymbolList(reqId: String?, type: String, sortField: String, begin: Int, count: Int,
                                  desc: Int = 1, listener: IUpdatable<ViewAh>? = null,
                                  retryCount: Int = RETRY_COUNT) {
    val snapshotFields = arrayListOf("time", "name", "tr_name", "en_name", "dec", "now", "prev_close")
    val symbolFields = arrayListOf("ha_premium_rate")
    val params = DZQueryAhReq.DZAhSortParams(type, sortField, begin, count, desc)
    sendSync(DZQueryAhReq(url, reqId, snapshotFields, snapshotFields, symbolFields, params),
          AhSymbolResponseAdapter(reqId, listener, this@NewQuotationPresenter, retryCount, begin, count, desc))
  }

  /**
   * Default AH list, using type "ah" sorted by ha_premium_rate; the other wrappers change only the
   * type and the sort field.
   */
  fun requestAHSymbolList(reqId: String?, begin: Int, count: Int, desc: Int = 1,
                          listener: IUpdatable<ViewAh>? = null, retryCount: Int = RETRY_COUNT) {
    requestAHSymbolList(reqId, "ah", "ha_premium_rate", begin, count, desc, listener, retryCount)
  }

  fun requestAhAdrByStock(market: Int, code: String, listener: IUpdatable<ViewQueryAhAdr>?,
                          retryCount: Int = RETRY_COUNT) {
    // The request id is derived from market and code instead of being supplied by the caller, and
    // the same id is given to the handler.
    val reqId = UIUtils.getKey(market, code)
    sendSync(DZQueryAhAdrReq(url, reqId, market, code),
          AhAdrResponseAdapter(reqId, listener, this@NewQuotationPresenter, retryCount, market, code))
  }

  fun requestBlockListByStock(reqId: Int, market: Int, code: String, type: Int = 0, level: Int = 0,
                              listener: IUpdatable<ViewBlock>?) {
    // Forwards with RETRY_COUNT written out, so this overload always resends on -2022.
    requestBlockListByStock(reqId, market, code, type, level, listener, RETRY_COUNT)
  }

  fun requestBlockListByStock(reqId: Int, market: Int, code: String, type: Int = 0,
                              level: Int = 0, listener: IUpdatable<ViewBlock>?,
                              retryCount: Int = RETRY_COUNT) {
    // Each reply goes through the lambda. A -2022 code with budget left schedules a resend and
    // does not call the listener; any other reply is sorted into data, empty or error.
    sendSync(PluginQueryBlockByStockReq(url, reqId, market, code, type, level),
          PluginResponseOnceAdapter(reqId, PluginQueryBlockByStockResp()) { resp, respCode, msg ->
      log("商品所属板块")
      // -2022 means the request should be sent again
      if (respCode == -2022 && retryCount > 0) {
        // The retry object is built with the current retryCount and the original arguments;
        // retry() posts it only when that count is positive.
        retry(retryCount,
              RetryBlockListByStock(this@NewQuotationPresenter, reqId, market, code, type, level, listener, retryCount))
      } else {
        if (respCode == 0) {
          if (resp.dataList.isNullOrEmpty()) {
            listener?.onUpdateEmptyList(msg)
          } else {
            val newDataList = mutableListOf<ViewBlock>()
            // Each raw block element is converted with ViewBlock.create into a new list, which is
            // what the listener receives.
            resp.dataList?.forEach { ele -> newDataList.add(ViewBlock.create(ele)) }
            listener?.onUpdateDataList(newDataList, respCode, msg)
          }
        } else {
          // This branch also handles -2022 once retryCount has reached 0, so the listener gets it
          // as an ordinary error.
          listener?.onUpdateError(respCode, msg)
        }
      }
    })
  }

  fun requestBlockRanking(reqId: Int = 0, blockId: Int = 17000, sortField: Int = 208, desc: Int = 1,
                          level: Int = 0, begin: Int = 0, count: Int = 20, listener: IUpdatable<ViewBlock>?) {
    // Forwards every argument unchanged and adds RETRY_COUNT as the retry budget.
    requestBlockRanking(reqId, blockId, sortField, desc, level, begin, count, listener, RETRY_COUNT)
  }

  fun requestBlockRanking(reqId: Int = 0, blockId: Int = 17000,
                          sortField: Int = 208, desc: Int = 1, level: Int = 0, begin: Int = 0,
                          count: Int = 20, listener: IUpdatable<ViewBlock>?,
                          retryCount: Int = RETRY_COUNT) {
    // The inline handler follows the same data, empty, error and -2022 steps as
    // requestBlockListByStock, but builds RetryBlockRanking for the resend.
    sendSync(PluginBlockSortReq(url, reqId, blockId, sortField, desc, level, begin, count),
          PluginResponseOnceAdapter(reqId, PluginBlockSortResp()) { resp, respCode, msg ->
      log("板块排行")
      // Response code -2022 triggers a resend instead of a callback while retries remain.
      if (respCode == -2022 && retryCount > 0) {
        retry(retryCount,
              RetryBlockRanking(this@NewQuotationPresenter, reqId, blockId, sortField, desc, level, begin, count,
                    listener, retryCount))
      } else {
        if (respCode == 0) {
          if (resp.dataList.isNullOrEmpty()) {
            listener?.onUpdateEmptyList(msg)
          } else {
            val newDataList = mutableListOf<ViewBlock>()
            resp.dataList?.forEach { ele -> newDataList.add(ViewBlock.create(ele)) }
            listener?.onUpdateDataList(newDataList, respCode, msg)
          }
        } else {
          listener?.onUpdateError(respCode, msg)
        }
      }
    })
  }

  /**
   * market goes into the request id and the handler only; the request itself is built from code,
   * and a literal 0 is passed between pageSize and language.
   */
  fun requestBrokerHoldingRateList(market: Int, code: String, pageNum: Int = 0, pageSize: Int = 20,
                                   language: String, listener: IUpdatable<ViewBrokerAnalysis.HoldingRate>? = null,
                                   retryCount: Int = RETRY_COUNT) {
    val reqId = UIUtils.getKey(market, code)
    sendSync(DZBrokerHoldingRateReq(url, reqId, code, pageNum, pageSize, 0, language),
          BrokerHoldingRateResponseAdapter(reqId, listener, this@NewQuotationPresenter, retryCount, market, code,
                pageNum, pageSize, language))
  }

  fun requestBrokerInfoList(reqId: String?, listener: IUpdatable<ViewBrokerInfo>?, retryCount: Int = RETRY_COUNT) {
    sendSync(DZBrokerInfoReq(url, reqId),
          BrokerInfoListCallback(reqId, listener, this@NewQuotationPresenter, retryCount))
  }

  /**
   * As with holding rates, market is used only for the request id and the handler; the request
   * carries the code, the day count, the top count and the language.
   */
  fun requestBrokerNetBuySellVolume(market: Int, code: String, days: Int, topCount: Int, language: String,
                                    listener: IUpdatable<ViewBrokerAnalysis.AllBrokerLines>?,
                                    retryCount: Int = RETRY_COUNT) {
    val reqId = UIUtils.getKey(market, code)
    sendSync(DZBrokerBuySellVolumeReq(url, reqId, code, days, topCount, language), BrokerNetBuySellVolumeCallback(
          reqId, listener, this@NewQuotationPresenter, market, code, retryCount, days, topCount, language))
  }

  fun requestBrokerQueue(reqId: String?, stock: ViewSimpleStock, listener: IUpdatable<ViewBrokerQueue>?,
                         retryCount: Int = RETRY_COUNT) {
    // Wraps the single stock in a list and uses the list overload, so the same filter and
    // empty-list error apply.
    requestBrokerQueue(reqId, arrayListOf(stock), listener, retryCount)
  }

  fun requestDealStatisticsList(reqId: String?, stock: ViewSimpleStock, listener: IUpdatable<ViewDealStats>?,
                                retryCount: Int = RETRY_COUNT) {
    sendSync(DZDealStatsReq(url, reqId, stock.marketId, stock.code),
          DealStatisticsCallback(reqId, listener, this@NewQuotationPresenter, retryCount, stock))
  }

  fun requestDerivativeByStock(marketId: Int, code: String, listener: IUpdatable<DZDerivativeType>?,
                               retryCount: Int = RETRY_COUNT) {
    // code is passed twice, once as the request id and once as the stock code, and the handler
    // also uses code as its id.
    sendSync(DZQueryDerivativeTypeByStockReq(url, code, marketId, code),
          DerivativeByStockResponse(code, listener, this@NewQuotationPresenter, retryCount, marketId))
  }

  fun requestETFList(reqId: String?, params: DZQueryETFReq.DZETFParams, listener: IUpdatable<ViewQuotation>?,
                     retryCount: Int = RETRY_COUNT) {
    // ETF lists always ask for Fields.HELPER.FULL_SNAPSHOTS; callers set the filter only through
    // params.
    sendSync(DZQueryETFReq(url, reqId, Fields.HELPER.FULL_SNAPSHOTS, params),
          ETFListResponse(reqId, listener, this@NewQuotationPresenter, retryCount, params))
  }

  fun requestETFTypes(reqId: String?, listener: IUpdatable<ViewETFTypes>?, retryCount: Int = RETRY_COUNT) {
    sendSync(DZQueryETFTypeReq(url, reqId), ETFTypesResponse(reqId, listener, this@NewQuotationPresenter, retryCount))
  }

  fun requestIndexStocks(reqId: String?, fields: List<String>?, stock: ViewSimpleStock, sortField: String,
                         begin: Int = 0, count: Int = 20, desc: Int = 0,
                         listener: IUpdatable<ViewQuotation>?, retryCount: Int = RETRY_COUNT) {
    val indexParams = DZStockParams(stock.marketId, stock.code)
    val params = DZQuoteDataSortReq.DZSortParams(sortField, begin, count, desc)
    // Unlike the kline and tick-source requests, this one passes CAN_RETRY, and the index stock is
    // sent as a one-element list.
    val indexReq = DZIndexReq(url, reqId, fields, arrayListOf(indexParams), params, CAN_RETRY)
    val response = IndexStocksResponse(reqId, listener, this@NewQuotationPresenter, retryCount, fields, stock, sortField, begin,
          count, desc)
    // The budget is given both to the constructor and through setRetryCount; in
    // QuotationResponseOnceAdapter the stored count decides whether a closed connection is
    // reported.
    response.setRetryCount(retryCount)
    sendSync(indexReq, response)
  }

  fun requestKlineDataList(reqId: String?, stock: ViewSimpleStock, dec: Int, count: Int, weight: Int,
                           klineType: Int, endTime: String?, listener: IUpdatable<KlineDataSet>?) {
    // The wrapper is passed where an IUpdatable<ViewKlineDataSet> is expected, which lets a caller
    // that listens for KlineDataSet use the ViewKlineDataSet pipeline.
    requestKlineDataImpl(reqId, Fields.HELPER.KLINES, stock, dec, count, weight, klineType, endTime,
          NewQuotationPresenterRequestKlineDataList1(listener))
  }

  fun requestMarketInfo(reqId: String?, marketId: Int, listener: IUpdatable<MarketInfo>?) {
    requestMarketInfo(reqId, marketId, listener, RETRY_COUNT)
  }

  fun requestMarketInfo(reqId: String?, marketId: Int, listener: IUpdatable<MarketInfo>?,
                        retryCount: Int = RETRY_COUNT) {
    // A single market becomes a one-element array, so single-market and list requests share one
    // handler.
    requestMarketInfoList(reqId, intArrayOf(marketId), listener, retryCount)
  }

  fun requestMarketInfoList(reqId: String?, marketIds: IntArray?, listener: IUpdatable<MarketInfo>?,
                            retryCount: Int = RETRY_COUNT) {
    // marketIds may be null; it is passed to DZMarketInfoReq unchanged, together with a null
    // argument and the MARKETS field set.
    sendSync(DZMarketInfoReq(url, reqId, Fields.HELPER.MARKETS, null, marketIds),
          NewQuotationPresenterRequestMarketInfoListResp1(reqId, listener, this@NewQuotationPresenter, retryCount, marketIds))
  }

  fun requestOptionDealVolumeList(market: Int, code: String, listener: IUpdatable<ViewOptionDealVolume>?,
                                  retryCount: Int = RETRY_COUNT) {
    // The key is computed twice from the same market and code, so the request and its handler
    // carry equal ids.
    sendSync(DZOptionDealVolumeReq(url, UIUtils.getKey(market, code), market, code),
          NewQuotationPresenterRequestOptionDealVolumeListResp1(listener, this@NewQuotationPresenter, retryCount, market, code, UIUtils.getKey(market, code)))
  }

  fun requestOptionOutdatedList(market: Int, code: String, listener: IUpdatable<String>?,
                                retryCount: Int = RETRY_COUNT) {
    val reqId = UIUtils.getKey(market, code)
    sendSync(DZOptionOutdatedReq(url, reqId, market, code),
          NewQuotationPresenterRequestOptionOutdatedListResp1(reqId, listener, this@NewQuotationPresenter, retryCount, market, code))
  }

  fun requestOptionSymbolListBy(reqId: String?, optionCode: String, expireDate: String,
                                listener: IUpdatable<ViewOptionSymbol>?, retryCount: Int = RETRY_COUNT) {
    // The caller supplies reqId and fields are null. The retry handler is passed as the nextStep
    // function of the option-group adapter, which calls it with the id.
    sendSync(DZOptionGroupSymbolQueryReq(url, reqId, null, optionCode, expireDate),
          getResponseOnceAdapterForOptionGroup(listener, reqId,
                OptionSymbolListRetryHandler(retryCount, this@NewQuotationPresenter, reqId, optionCode, expireDate, listener)))
  }

  fun requestQueryStockByDerivative(reqId: String?, market: Int, code: String,
                                    listener: IUpdatable<ViewSimpleStock>?, retryCount: Int = RETRY_COUNT) {
    sendSync(DZQueryStockByDerivativeReq(url, reqId, market, code),
          QueryStockByDerivativeResponse(reqId, listener, this@NewQuotationPresenter, retryCount, market, code))
  }

  fun requestSearch(markets: IntArray?, blocks: IntArray?, reqId: String, searchContent: String,
                    derivative: Int = 0, option: Int = 0,
                    listener: IUpdatable<ViewSymbol>? = null, retryCount: Int = RETRY_COUNT) {
    // Fixes limit at 100 and desc at 0, and only passes on the derivative and option flags.
    requestSearchAll(markets, blocks, reqId, searchContent, 100, 0, derivative, option, listener, retryCount)
  }

  fun requestSearch(markets: IntArray?, blocks: IntArray?, reqId: String, searchContent: String,
                    listener: IUpdatable<ViewSymbol>? = null, retryCount: Int = RETRY_COUNT) {
    // Both flags are 0; the HavingOption and HavingWarrantCBBC variants each set one of them to 1.
    requestSearch(markets, blocks, reqId, searchContent, 0, 0, listener, retryCount)
  }

  fun requestSearchRecommend(reqId: Int = 1, keyword: String?, count: Int = 6, listener: IUpdatable<ViewSymbol>? = null,
                             retryCount: Int = RETRY_COUNT) {
    // Plugin hot-stock request; keyword may be null and is forwarded as-is.
    sendSync(PluginHotStockReq(url, reqId, keyword, count), PluginResponseOnceAdapter(reqId, PluginHotStockResp()) { resp, respCode, msg ->
      log("搜索（换一换）")
      // Response code -2022 resends only when retryCount is positive. Otherwise it reaches the
      // listener as an error.
      if (respCode == -2022 && retryCount > 0) {
        // Uses the one-argument retry, which checks RETRY_COUNT and not retryCount; retryCount has
        // already been checked as positive here.
        retry(SearchRecommendRetryTask(this@NewQuotationPresenter, reqId, keyword, count, listener, retryCount))
      } else {
        if (respCode == 0) {
          if (resp.dataList.isNullOrEmpty()) {
            listener?.onUpdateEmptyList(msg)
          } else {
            val newDataList = mutableListOf<ViewSymbol>()
            // The server list is copied into a new mutable list before delivery; !! holds because
            // isNullOrEmpty was checked above.
            newDataList.addAll(resp.dataList!!)
            listener?.onUpdateDataList(newDataList, respCode, msg)
          }
        } else {
          listener?.onUpdateError(respCode, msg)
        }
      }
    })
  }

  fun requestSymbolDetailByIndexService(reqId: String?, stocks: List<ViewSimpleStock>, fields: List<String>?,
                                        listener: IUpdatable<ViewQuotation>?, retryCount: Int = RETRY_COUNT) {
    // Keeps the order of stocks, one DZStockParams per stock, with no filtering; empty codes are
    // sent too.
    val params = mutableListOf<DZStockParams>()
    stocks.forEach { stock ->
      params.add(DZStockParams(stock.marketId, stock.code))
    }
    sendSync(DZIndexReq(url, reqId, fields, params),
          IndexServiceResponse(reqId, listener, this@NewQuotationPresenter, retryCount, stocks, fields))
  }

  fun requestSymbolDetailNew(reqId: String?, list: List<ViewSimpleStock>, getQuote: Boolean,
                             listener: IUpdatable<ViewQuotation>?) {
    // true asks for FULL_SNAPSHOTS, false for FULL_SYMBOL_EX; the default retry budget applies.
    requestSymbolDetailNew(reqId, list,
          if (getQuote) Fields.HELPER.FULL_SNAPSHOTS else Fields.HELPER.FULL_SYMBOL_EX, listener)
  }

  fun requestSymbolRankingListNew(list: List<ViewSimpleStock>, reqId: String?, sortField: String, begin: Int,
                                  count: Int, desc: Int, getQuote: Int,
                                  listener: IUpdatable<ViewQuotation>?) {
    // getQuote is an Int here and only 1 selects FULL_SNAPSHOTS; 0, 2 or any other value gives
    // FULL_SYMBOL_EX.
    requestSymbolRankingListNew(list,
          if (getQuote == 1) Fields.HELPER.FULL_SNAPSHOTS else Fields.HELPER.FULL_SYMBOL_EX,
          reqId, sortField, begin, count, desc, listener)
  }

  fun requestTickList(reqId: String?, stock: ViewSimpleStock, beginTime: String, endTime: String,
                      tickType: Int = 0, listener: IUpdatable<ViewTick>?,
                      retryCount: Int = RETRY_COUNT) {
    val params = DZQuoteTickReq.DZTickTimeRankParams(beginTime, endTime)
    // Asks for ticks between beginTime and endTime with every default tick field; the handler
    // keeps both times so it can rebuild the request.
    sendSync(DZQuoteTickReq(url, reqId, ListUtils.toList(DZQuoteTickReq.DZField.DEF_ALL_FIELDS),
          stock.marketId, stock.code, tickType, params), TickListResponse(reqId, listener,
          this@NewQuotationPresenter, retryCount, stock, beginTime, endTime, tickType))
  }

  fun requestTickListSource(reqId: String?, stock: ViewSimpleStock, time: String, count: Int,
                            tickType: Int = 0, listener: IUpdatable<DZQuoteTick>?,
                            retryCount: Int = RETRY_COUNT) {
    val params = DZQuoteTickReq.DZTickTimeCountParams(time, count)
    // Count-based tick fetch sent with !CAN_RETRY; the listener gets raw DZQuoteTick objects, not
    // ViewTick.
    sendSync(DZQuoteTickReq(url, reqId, ListUtils.toList(DZQuoteTickReq.DZField.DEF_ALL_FIELDS),
          stock.marketId, stock.code, tickType, params, !CAN_RETRY),
          TickSourceResponse(reqId, listener, this@NewQuotationPresenter, retryCount, stock, time, count, tickType))
  }

  fun requestTradeDay(reqId: String?, info: MarketInfo, listener: IUpdatable<String>?,
                      retryCount: Int = RETRY_COUNT) {
    // Only info.market goes into the request, with both other arguments null; the handler keeps
    // info.
    sendSync(DZTradeDayReq(url, reqId, info.market, null, null),
          TradeDayResponse(reqId, listener, this@NewQuotationPresenter, retryCount, info))
  }

  fun requestTradeDayTradeTime(reqId: String?, mi: MarketInfo, listener: IUpdatable<MarketInfo>?) {
    // Both halves share mi and the caller's listener, but their ids differ: the trade-day id ends
    // in "_" plus the market and the trade-time id in "_" plus tradeTimeId. A null reqId becomes
    // the text "null" in both.
    requestTradeDay(reqId + "_" + mi.market, mi, TradeDayListener(mi, this, listener))
    requestTradeTime(reqId + "_" + mi.tradeTimeId, mi, TradeTimeListener(mi, this, listener))
  }

  fun requestTradeTime(reqId: String?, info: MarketInfo, listener: IUpdatable<DZTradeTime>?,
                       retryCount: Int = RETRY_COUNT) {
    // Unpacks market and tradeTimeId from the MarketInfo for the overload that builds the
    // "market|reqId" key.
    requestTradeTime(reqId, info.market, info.tradeTimeId, listener, retryCount)
  }

  fun requestTrendDataWithFiveDays(reqId: String?, stock: ViewSimpleStock, listener: IUpdatable<TrendDataSet>?) {
    // Asks for five days of trend data and adapts the caller's TrendDataSet listener through
    // FiveDaysTrendDataListener.
    requestTrendDataImpl(reqId, Fields.HELPER.KLINES, stock, null, 5,
          FiveDaysTrendDataListener(listener))
  }

  fun requestTrendDataWithOneDay(reqId: String?, stock: ViewSimpleStock,
                                 listener: IUpdatable<TrendDataSet>?) {
    requestTrendDataImpl(reqId, Fields.HELPER.KLINES, stock, null, 1,
          OneDayTrendDataListener(listener), RETRY_COUNT)
  }

  fun requestUpDownEven(reqId: String?, stock: ViewSimpleStock, listener: IUpdatable<ViewUpDownEven>?,
                        retryCount: Int = RETRY_COUNT) {
    // One-stock form of the list overload below.
    requestUpDownEven(reqId, arrayListOf(stock), listener, retryCount)
  }

  fun requestUpDownNum(markets: IntArray, viewModelType: Int, isMarket: Boolean = true,
                       listener: IUpdatable<ViewUpDownEven>?, retryCount: Int = RETRY_COUNT) {
    // viewModelType, as a string, is the request id; isMarket is negated before it reaches
    // DZUpDownReq.
    sendSync(DZUpDownReq(url, viewModelType.toString(), markets, !isMarket),
          UpDownNumResponse(listener, this@NewQuotationPresenter, retryCount, markets, viewModelType, isMarket, viewModelType.toString()))
  }

  fun requestVolumeRateListByStock(reqId: Int, market: Int, code: String,
                                   listener: IUpdatable<ViewVolumeRate>?, retryCount: Int = RETRY_COUNT) {
    sendSync(PluginQueryTrendIndexReq(url, reqId, market, code),
          PluginResponseOnceAdapter(reqId, PluginQueryTrendIndexResp()) { resp, respCode, msg ->
      log("商品量比")
      // Response code -2022 triggers a resend instead of a callback while retries remain.
      if (respCode == -2022 && retryCount > 0) {
        // Passes retryCount to retry(), so a budget of 0 turns a -2022 reply into an error instead
        // of a resend.
        retry(retryCount, VolumeRateByStockRetry(this@NewQuotationPresenter, reqId, market, code, listener, retryCount))
      } else {
        if (respCode == 0) {
          if (resp.dataList.isNullOrEmpty()) {
            listener?.onUpdateEmptyList(msg)
          } else {
            // On success the third argument is resp.serverTime, not msg as in the other plugin
            // handlers.
            listener?.onUpdateDataList(resp.dataList, respCode, resp.serverTime)
          }
        } else {
          listener?.onUpdateError(respCode, msg)
        }
      }
    })
  }

  fun requestVolumeRateListByStockAndDayCount(reqId: String?, market: Int, code: String, lastDay: Int = 0,
                                              dayCount: Int = 1, listener: IUpdatable<ViewVolumeRate>? = null,
                                              retryCount: Int = RETRY_COUNT) {
    // lastDay 0 and dayCount 1 are the defaults; both are passed to the request and the handler
    // unchanged.
    sendSync(DZVolumeRateIndexReq(url, reqId, DZStockParams(market, code), lastDay, dayCount),
          VolumeRateByStockAndDayCountResponse(reqId, listener, this@NewQuotationPresenter, retryCount, market, code,
                lastDay, dayCount))
  }

  fun requestWarrantSymbolList(req: DZQueryWarrantCBBCReq, reqId: String?, isAll: Boolean,
                               listener: IUpdatable<ViewQuotation>?) {
    // Forwards with RETRY_COUNT; the caller builds the request object fully, and isAll only goes
    // to the handler.
    requestWarrantSymbolList(req, reqId, isAll, listener, RETRY_COUNT)
  }

  fun requestWarrantSymbolList(req: DZQueryWarrantCBBCReq, resId: String?, isAll: Boolean,
                               listener: IUpdatable<ViewQuotation>?, retryCount: Int = RETRY_COUNT) {
    // The caller's request object is sent as-is and is also held by the handler so it can resend
    // that exact object.
    sendSync(req, WarrantSymbolResponse(resId, listener, this@NewQuotationPresenter, retryCount, req, isAll))
  }

  private fun getKlineTypeBy(klineType: Int): String {
    // The codes are not in numeric order: for example 4 maps to "min3" while 2 maps to "min5". 10
    // and any code not listed give "day".
    return when (klineType) {
      1 -> "min"
      4 -> "min3"
      2 -> "min5"
      5 -> "min15"
      6 -> "min30"
      3 -> "min60"
      8 -> "min90"
      7 -> "min120"
      11 -> "week"
      20 -> "month"
      21 -> "day90"
      30 -> "year"
      10 -> "day"
      else -> "day"
    }
  }

  private fun getResponseOnceAdapterForOptionGroup(listener: IUpdatable<ViewOptionSymbol>?, reqId: String?, nextStep: (String?) -> Unit): QuotationResponseOnceAdapter<DZOptionGroupSymbolQueryResp> {
    // Wraps the option-group reply handling; nextStep is what the adapter gets to call for a
    // resend.
    return OptionGroupResponseAdapter(reqId, listener, this@NewQuotationPresenter, nextStep)
  }

  private fun getWeightBy(weight: Int): String? {
    // Only 0 sends no weight and only 2 gives "after"; every other value, negative ones included,
    // gives "before".
    return when (weight) {
      0 -> null
      2 -> "after"
      else -> "before"
    }
  }

  internal fun log(resp: String?) {
    // Logs at error level with the current thread name, so it is visible which thread each reply
    // arrived on.
    LogUtils.ERROR.e(TAG, "ThreadName[" + Thread.currentThread().name + "]，resp=" + resp)
  }

  fun requestAHSymbolListByAStockSort(reqId: String?, begin: Int, count: Int, desc: Int = 1,
                                      listener: IUpdatable<ViewAh>? = null, retryCount: Int = RETRY_COUNT) {
    // Sorts the A-share side by price_rise_rate, using type "a".
    requestAHSymbolList(reqId, "a", "price_rise_rate", begin,
          count, desc, listener, retryCount)
  }

  fun requestAHSymbolListByHKCodeSort(reqId: String?, begin: Int, count: Int, desc: Int = 1,
                                      listener: IUpdatable<ViewAh>? = null, retryCount: Int = RETRY_COUNT) {
    // Sorts the Hong Kong side by its code, using type "hk".
    requestAHSymbolList(reqId, "hk", "code", begin, count, desc,
          listener, retryCount)
  }

  fun requestAHSymbolListByHKStockSort(reqId: String?, begin: Int, count: Int, desc: Int = 1,
                                       listener: IUpdatable<ViewAh>? = null, retryCount: Int = RETRY_COUNT) {
    // Sorts the Hong Kong side by price_rise_rate.
    requestAHSymbolList(reqId, "hk", "price_rise_rate", begin, count, desc,
          listener, retryCount)
  }

  fun requestBrokerQueue(reqId: String?, stockList: List<ViewSimpleStock>, listener: IUpdatable<ViewBrokerQueue>?,
                         retryCount: Int = RETRY_COUNT) {
    val list = mutableListOf<DZStockParams>()
    // A stock is kept if marketId > -1 or its code is not "", so only entries with both a negative
    // market and an empty code are dropped. The handler still receives the unfiltered stockList.
    stockList.forEach { if (it.marketId > -1 || it.code != "") list.add(DZStockParams(it.marketId, it.code)) }
    if (list.isNotEmpty()) {
      sendSync(DZBrokerQueueReq(url, reqId, list),
            BrokerQueueCallback(reqId, listener, this@NewQuotationPresenter, retryCount, stockList))
    } else {
      // When nothing is left, the listener gets -2018 at once and no request is sent.
      listener?.onUpdateError(-2018, "stock list is empty!")
    }
  }

  fun requestTradeTime(reqId: String?, market: Int, tradeTimeId: Int, listener: IUpdatable<DZTradeTime>?,
                       retryCount: Int = RETRY_COUNT) {
    // The key has the form "market|reqId", for example "5|abc", which parseReqid2MarketId turns
    // back into 5. The handler gets both the key and the raw reqId.
    val key = market.toString() + "|" + reqId
    sendSync(DZTradeTimeReq(url, key, market, tradeTimeId),
          TradeTimeResponseHandler(key, listener, this@NewQuotationPresenter, retryCount, reqId, market, tradeTimeId))
  }

  fun requestUpDownEven(reqId: String?, stocks: List<ViewSimpleStock>,
                        listener: IUpdatable<ViewUpDownEven>?, retryCount: Int = RETRY_COUNT) {
    val params = mutableListOf<DZStockParams>()
    stocks.forEach { stock ->
      params.add(DZStockParams(stock.marketId, stock.code))
    }
    // Uses the DZIndexReq form without a fields argument.
    sendSync(DZIndexReq(url, reqId, params),
          UpDownEvenResponse(reqId, listener, this@NewQuotationPresenter, retryCount, stocks))
  }

  fun requestSymbolDetailNew(reqId: String?, list: List<ViewSimpleStock>,
                             fields: List<String>?, listener: IUpdatable<ViewQuotation>?) {
    // Forwards with RETRY_COUNT written out.
    requestSymbolDetailNew(reqId, list, fields, listener, RETRY_COUNT)
  }

  fun requestSymbolDetailNew(reqId: String?, list: List<ViewSimpleStock>,
                             fields: List<String>?, listener: IUpdatable<ViewQuotation>?,
                             retryCount: Int = RETRY_COUNT) {
    // One DZStockParams per stock, in list order and without filtering.
    val stockParams = transfer(list)
    sendSync(DZQuoteSnapshotReq(url, reqId, fields, stockParams),
          SymbolDetailResponse(reqId, listener, this@NewQuotationPresenter, retryCount, list, fields))
  }

  fun requestSymbolRankingListNew(list: List<ViewSimpleStock>, fields: List<String>?, reqId: String?, sortField: String,
                                  begin: Int, count: Int, desc: Int,
                                  listener: IUpdatable<ViewQuotation>?) {
    requestSymbolRankingListNew(list, fields, reqId, sortField, begin, count, desc, listener, RETRY_COUNT)
  }

  fun requestSymbolRankingListNew(list: List<ViewSimpleStock>, fields: List<String>?, reqId: String?, sortField: String,
                                  begin: Int, count: Int, desc: Int,
                                  listener: IUpdatable<ViewQuotation>?, retryCount: Int = RETRY_COUNT) {
    // Only one request is built. Any stock with a code makes it a symbol sort of just those coded
    // stocks. Otherwise the market ids of idType 1 stocks are used, or if there are none, those of
    // idType 3 stocks. Other idType values are ignored.
    var req: DZQuoteDataSortReq? = null
    val idType1Ids: MutableList<Int> = ArrayList(list.size)
    val idType3Ids: MutableList<Int> = ArrayList(list.size)
    val stockParams: MutableList<DZStockParams> = ArrayList(list.size)
    list.forEach { stock ->
      if (!TextUtils.isEmpty(stock.code)) {
        stockParams.add(DZStockParams(stock.marketId,
              stock.code))
      } else if (stock.idType == 1) {
        idType1Ids.add(stock.marketId)
      } else if (stock.idType == 3) {
        idType3Ids.add(stock.marketId)
      }
    }
    if (stockParams.isNotEmpty()) {
      val sortParams = DZQuoteDataSortReq.DZSymbolSortParams(stockParams, sortField, begin, count, desc)
      req = DZQuoteDataSortReq(url, reqId, fields, sortParams)
    } else if (idType1Ids.isNotEmpty() || idType3Ids.isNotEmpty()) {
      val type1Empty = idType1Ids.isEmpty()
      // When both idType 1 and 3 are present, only the idType 1 markets are sent; for example a
      // type 3 entry with market 5 and a type 1 entry with market 7 give [7] and type1Empty false.
      val marketIds = if (type1Empty) idType3Ids else idType1Ids
      val sortParams = DZQuoteDataSortReq.DZMarketSortParams(NumberUtils.toIntArray(marketIds),
            sortField, begin, count, desc)
      // type1Empty tells the request which id type the market list holds.
      req = DZQuoteDataSortReq(url, reqId, fields, sortParams, type1Empty)
    }
    // If no stock qualified, the method returns without a request and without calling the
    // listener.
    req ?: return
    val response = RankingListResponse(reqId, listener, this@NewQuotationPresenter, retryCount, list, fields,
          sortField, begin, count, desc)
    response.setRetryCount(retryCount)
    sendSync(req, response)
  }

  fun requestOptionDealVolumeList(optionCode: String, reqId: String?, listener: IUpdatable<ViewOptionDealVolume>?,
                                  retryCount: Int = RETRY_COUNT) {
    // Overload that identifies the option by optionCode and takes a caller-supplied request id.
    sendSync(DZOptionDealVolumeReq(url, reqId, optionCode),
          NewQuotationPresenterRequestOptionDealVolumeListResp2(reqId, listener, this@NewQuotationPresenter, retryCount, optionCode))
  }

  fun requestOptionSymbolListBy(market: Int, code: String, expireDate: String,
                                fields: List<String>, listener: IUpdatable<ViewOptionSymbol>?,
                                retryCount: Int = RETRY_COUNT) {
    val reqId = UIUtils.getKey(market, code)
    // The request id comes from market and code, and the given fields are forwarded; resends go
    // through OptionSymbolListByFieldsRetryHandler.
    sendSync(DZOptionGroupSymbolQueryReq(url, reqId, fields, market, code, expireDate), getResponseOnceAdapterForOptionGroup(
          listener, reqId, OptionSymbolListByFieldsRetryHandler(retryCount, this@NewQuotationPresenter, market, code, expireDate,
          fields, listener)))
  }

  fun requestOptionOutdatedList(optionCode: String, reqId: String?, listener: IUpdatable<String>?, retryCount: Int = RETRY_COUNT) {
    // Overload keyed by optionCode with a caller-supplied id.
    sendSync(DZOptionOutdatedReq(url, reqId, optionCode),
          NewQuotationPresenterRequestOptionOutdatedListResp2(reqId, listener, this@NewQuotationPresenter, retryCount, optionCode))
  }

  fun requestIndexStocks(reqId: String?, stock: ViewSimpleStock, sortField: String, begin: Int = 0,
                         count: Int = 20, desc: Int = 0, listener: IUpdatable<ViewQuotation>?,
                         retryCount: Int = RETRY_COUNT) {
    // Uses Fields.HELPER.INDEX_STOCKS as the field set.
    requestIndexStocks(reqId, Fields.HELPER.INDEX_STOCKS, stock, sortField, begin, count, desc, listener, retryCount)
  }

  fun requestTickList(reqId: String?, stock: ViewSimpleStock, time: String, count: Int,
                      tickType: Int = 0, isFirstTime: Boolean = false,
                      listener: IUpdatable<ViewTick>?, retryCount: Int = RETRY_COUNT) {
    val params = DZQuoteTickReq.DZTickTimeCountParams(time, count)
    // isFirstTime is passed in the last position of DZQuoteTickReq, where the tick-source request
    // passes !CAN_RETRY.
    sendSync(DZQuoteTickReq(url, reqId, ListUtils.toList(DZQuoteTickReq.DZField.DEF_ALL_FIELDS),
          stock.marketId, stock.code, tickType, params, isFirstTime), TickListTimeResponse(reqId, listener,
          this@NewQuotationPresenter, retryCount, stock, time, count, tickType, isFirstTime))
  }

  internal fun <T, V> doReceive(tag: String? = "", response: DZResponse?, dataList: List<T>?,
                                             listener: IUpdatable<V>?,
                                             create: (T) -> V?) {
    // The casts erase the element and result types so that one DoReceiveCallback type fits every
    // call; create turns each raw element into a view object.
    @Suppress("UNCHECKED_CAST")
    doResponse(tag, response, dataList, listener, DoReceiveCallback(listener as IUpdatable<Any?>?, create as (Any?) -> Any?))
  }

  internal fun doReceiveTickList(response: DZQuoteTickResp?, listener: IUpdatable<ViewTick>?) {
    // Tick replies are converted element by element with TickToViewTick, under the log tag 历史分笔.
    doReceive("历史分笔", response, response?.dataList, listener, TickToViewTick)
  }

  internal fun retry(callbackInThread: () -> Unit) {
    // Uses RETRY_COUNT as the budget, so this form posts whenever that constant is positive.
    retry(RETRY_COUNT, callbackInThread)
  }

  internal fun retry(retryCount: Int, callbackInThread: () -> Unit) {
    // With a budget of zero or less the callback is dropped quietly. Otherwise it is posted to the
    // main looper and then run through ThreadUtils.requestSync.
    if (retryCount > 0) {
      mHandler.post { ThreadUtils.requestSync { callbackInThread() } }
    }
  }

  private fun sendSync(req: DZRequest, listener: DZResponseListener) {
    ThreadUtils.requestSync {
      // requests without a usable address are only logged
      if (req.targetUrl?.isNotEmpty() != true || req.targetUrl!!.startsWith("ws:///socket")) {
        LogUtils.DEBUG.e(TAG, "地址为空，不发请求mf=${req.mf}, sf=${req.sf}, url=${req.targetUrl}")
        return@requestSync
      }
      // Sending happens inside the requestSync block, so no caller of sendSync does network work
      // on its own thread.
      DZQuotationReceiverManager.get().send(req, listener)
    }
  }

  private fun transfer(stocks: List<ViewSimpleStock>): List<DZStockParams> {
    val list = ArrayList<DZStockParams>(stocks.size)
    stocks.forEach { stock ->
      list.add(DZStockParams(stock.marketId, stock.code))
    }
    return list
  }

  /**
   * Base for reply handlers. The listener is stored with a star type, so the base class can only
   * call methods that need no typed data, such as onUpdateError.
   */
  public abstract class QuotationResponseOnceAdapter<T : DZResponse>(
        reqId: String?,
        private val listener: IUpdatable<*>?
  ) : DZResponseOnceAdapter<T>(reqId) {

    /**
     * Starts at 0, so until setRetryCount gives it a positive value every close is reported as an
     * error.
     */
    private var retryCount: Int = 0

    /**
     * super runs first. After that, a close becomes onUpdateError(-2018, "code=…, msg=…") only
     * when the stored count is zero or less.
     */
    override fun onClose(requestId: String?, code: Int, msg: String?) {
      super.onClose(requestId, code, msg)
      if (retryCount <= 0) {
        listener?.onUpdateError(-2018, "code=$code, msg=$msg")
      }
    }

    override fun onError(requestId: String?, e: Exception?) {
      super.onError(requestId, e)
      // Errors are reported whatever the retry count. The message is the request id if there is
      // one, else the exception text, else "response error"; so a non-null id hides the exception
      // text.
      listener?.onUpdateError(-2018, requestId ?: e?.toString() ?: "response error")
    }

    fun setRetryCount(retryCount: Int) {
      this.retryCount = retryCount
    }
  }

  fun requestSearchAll(markets: IntArray?, blocks: IntArray?, reqId: String, searchContent: String,
                       limit: Int = 100, desc: Int = 0, derivative: Int = 0, option: Int = 0,
                       listener: IUpdatable<ViewSymbol>? = null, retryCount: Int = RETRY_COUNT) {
    // The request is built inside a requestSync block, and sendSync schedules its own requestSync
    // block on top of that.
    ThreadUtils.requestSync {
      sendSync(DZSearchReq(url, reqId, limit, desc, searchContent, markets, blocks, derivative, option),
            SearchAllResponse(reqId, listener, this@NewQuotationPresenter, retryCount, markets, blocks,
                  searchContent, limit, desc, derivative, option))
    }
  }

  fun requestSearchHavingOptionStock(markets: IntArray?, blocks: IntArray?, reqId:
  String, searchContent: String, listener: IUpdatable<ViewSymbol>? =
        null, retryCount: Int = RETRY_COUNT) {
    // option is 1 and derivative is 0.
    requestSearch(markets, blocks, reqId, searchContent, 0,
          1, listener, retryCount)
  }

  fun requestSearchHavingWarrantCBBCStock(markets: IntArray?,
                                          blocks: IntArray?, reqId: String,
                                          searchContent: String, listener: IUpdatable<ViewSymbol>? = null,
                                          retryCount: Int = RETRY_COUNT) {
    // derivative is 1 and option is 0.
    requestSearch(markets, blocks, reqId, searchContent, 1, 0,
          listener, retryCount)
  }

  fun requestUSTrendData(reqId: String?, stock: ViewSimpleStock, range: String,
                         listener: IUpdatable<TrendDataSet>?) {
    // Adapts a TrendDataSet listener through USTrendDataListener; range is mapped in
    // requestUSTrendDataImpl, so an unknown value becomes ALL.
    requestUSTrendDataImpl(reqId, Fields.HELPER.KLINES, stock, range,
          USTrendDataListener(listener), RETRY_COUNT)
  }

  fun requestUSTrendDataAll(reqId: String?, stock: ViewSimpleStock, listener: IUpdatable<ViewUSTrendDataSet>?) {
    // ALL, IN, POST and PREV wrappers only fix the range constant.
    requestUSTrendDataImpl(reqId, Fields.HELPER.KLINES, stock, ViewUSTrendDataSet.ALL, listener, RETRY_COUNT)
  }

  fun requestUSTrendDataIn(reqId: String?, stock: ViewSimpleStock, listener: IUpdatable<ViewUSTrendDataSet>?) {
    requestUSTrendDataImpl(reqId, Fields.HELPER.KLINES, stock, ViewUSTrendDataSet.IN, listener, RETRY_COUNT)
  }

  fun requestUSTrendDataPost(reqId: String?, stock: ViewSimpleStock, listener: IUpdatable<ViewUSTrendDataSet>?) {
    requestUSTrendDataImpl(reqId, Fields.HELPER.KLINES, stock, ViewUSTrendDataSet.POST, listener, RETRY_COUNT)
  }

  fun requestUSTrendDataPrev(reqId: String?, stock: ViewSimpleStock, listener: IUpdatable<ViewUSTrendDataSet>?) {
    requestUSTrendDataImpl(reqId, Fields.HELPER.KLINES, stock, ViewUSTrendDataSet.PREV, listener, RETRY_COUNT)
  }

  fun requestNewKlineDataList(reqId: String?, stock: ViewSimpleStock, dec: Int, count: Int,
                              weight: Int, klineType: Int, endTime: String?,
                              listener: IUpdatable<ViewKlineDataSet>?) {
    // Unlike requestKlineDataList, this passes the ViewKlineDataSet listener straight through,
    // with no adapter.
    requestKlineDataImpl(reqId, Fields.HELPER.KLINES, stock, dec, count, weight, klineType, endTime,
          listener)
  }

  fun requestNewTrendDataWithFiveDays(reqId: String?, stock: ViewSimpleStock,
                                      listener: IUpdatable<ViewTrendDataSet>?) {
    // Passes the listener through directly and uses the default retry budget.
    requestTrendDataImpl(reqId, Fields.HELPER.KLINES, stock, null, 5, listener)
  }

  fun requestNewTrendDataWithOneDay(reqId: String?, stock: ViewSimpleStock,
                                    listener: IUpdatable<ViewTrendDataSet>?) {
    requestTrendDataImpl(reqId, Fields.HELPER.KLINES, stock, null, 1, listener)
  }

  fun requestNewUSTrendData(reqId: String?, stock: ViewSimpleStock,
                            range: String, listener: IUpdatable<ViewUSTrendDataSet>?) {
    // range is forwarded as given, so null-like or unknown strings end up as ALL.
    requestUSTrendDataImpl(reqId, Fields.HELPER.KLINES, stock, range, listener)
  }

}
