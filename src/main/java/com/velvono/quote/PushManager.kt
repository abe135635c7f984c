/*
 * Subscribes to streaming quote, tick and broker-queue pushes and hands incoming data to
 * registered receivers. The singleton is bound to a connection URL by binderListener. Callers then
 * register or unregister named groups of stocks with a Push receiver. Each call updates the shared
 * receiver and stock caches, turns the affected stocks into per-stock items and sends an add, set
 * or remove request through send. onNewDataReceived passes each non-empty response list to the
 * receiver cache, and every request is skipped while the stored URL fails checkQuoteUrl.
 */
package com.velvono.quote

import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.util.LogUtils
import com.velvono.util.ThreadUtils

import dz.app.quote.DZQuotationReceiverManager
import dz.app.quote.DZRequest
import dz.app.quote.DZResponseAdapter
import dz.app.quote.model.DZSubscribePushReq
import dz.app.quote.model.DZSubscribePushResp

import java.util.Locale

object PushManager : DZResponseAdapter<DZSubscribePushResp>() {
    const val QUOTE = "quote"
    const val TICK = "tick"
    const val BROKER = "bq"

    private const val REMOVE = "remove"
    private const val ADD = "add"
    private const val SET = "set"

    /**
     * Shared receiver set that onNewDataReceived dispatches through.
     */
    internal val mReceiverCache = PushReceiverCache()

    /**
     * Set by binderListener, possibly to null; unbindListener leaves it in place, so later calls
     * still use the last URL.
     */
    private var mQuoteUrl: QuoteUrl<*>? = null
    /**
     * Per-name record of subscribed stocks, used to send only stocks not yet subscribed on add and
     * only held stocks on remove.
     */
    private val mStockCache = PushStockCache()

    private fun checkQuoteUrl(): Boolean {
        val url = mQuoteUrl?.getUrl() ?: ""
        if (url.isEmpty() || url.lowercase(Locale.CHINA).startsWith("ws:///socket")) {
            LogUtils.DEBUG.i("PushManager", "地址不合法：$url")
            return true
        }
        return false
    }

    /**
     * Replaces all local receivers and stocks with this receiver and list. Because the cache was
     * just cleared, addPushStocks returns each distinct stock, so [A, A, B] sends items for A and
     * B with the given optType.
     */
    private fun clearAndRegisterImpl(name: String, stocks: List<ViewSimpleStock>, receiver: Push, pushTypes: Array<String>, optType: String) {
        if (checkQuoteUrl()) {
            return
        }
        val pushReceiverCache = mReceiverCache
        pushReceiverCache.removeAllReceiver()
        pushReceiverCache.addReceiver(receiver)
        val pushStockCache = mStockCache
        pushStockCache.removeAllPushStocks()
        val pushStocks = pushStockCache.addPushStocks(name, stocks)
        val pushList = getPushItems(pushStocks, pushTypes)
        val pushParams = DZSubscribePushReq.DZPushParams(pushList)
        // The object's hashCode is the request id, the same value passed as requestCode to quote
        // and tick receivers.
        val req = DZSubscribePushReq(mQuoteUrl?.getUrl(), hashCode().toString(), pushParams, optType)
        send(req) {}
    }

    /**
     * Each item gets its own copy of the push-type array. An exception stops the loop, and the
     * items built so far are returned.
     */
    private fun getPushItems(stocks: List<ViewSimpleStock>, pushTypes: Array<String>): List<DZSubscribePushReq.DZPushItemParams> {
        val pushList = ArrayList<DZSubscribePushReq.DZPushItemParams>()
        try {
            for (stock in stocks) {
                DZSubscribePushReq.DZPushItemParams(stock.marketId, stock.code, *pushTypes.copyOf())
                        .let { pushItem ->
                            pushList.add(pushItem)
                        }
            }
        } catch (e: Exception) {
            LogUtils.DEBUG.e("创建推送数据异常：$e")
        }
        return pushList
    }

    /**
     * Stores the URL even when null, which then makes every later call stop at checkQuoteUrl; only
     * a non-null URL is bound for responses.
     */
    fun binderListener(quoteUrl: QuoteUrl<*>?) {
        mQuoteUrl = quoteUrl
        quoteUrl?.let {
            DZQuotationReceiverManager.get().bindListener(quoteUrl.getUrl(), this)
        }
    }

    /**
     * Removes every stock held under any name, under all three push types whatever each was
     * subscribed with.
     */
    fun clearAllRegisterPush() {
        if (checkQuoteUrl()) {
            return
        }
        mReceiverCache.removeAllReceiver()
        val stocks = mStockCache.removeAllPushStocks()
        val types = arrayOf(QUOTE, TICK, BROKER)
        val pushList = getPushItems(stocks, types)
        val pushContent = DZSubscribePushReq.DZPushParams(pushList)
        val req = DZSubscribePushReq(mQuoteUrl?.getUrl(), hashCode().toString(), pushContent, REMOVE)
        send(req) {}
    }

    fun clearAndRegister(name: String, stocks: List<ViewSimpleStock>, receiver: Push, pushTypes: Array<String>) = clearAndRegisterImpl(name, stocks, receiver, pushTypes, SET)

    fun clearAndRegisterAdding(name: String, stocks: List<ViewSimpleStock>, receiver: Push, pushTypes: Array<String>) = clearAndRegisterImpl(name, stocks, receiver, pushTypes, ADD)

    /**
     * Adds without clearing: only stocks not already recorded under name are sent, so registering
     * the same stock again sends a request with an empty item list.
     */
    fun register(name: String, stocks: List<ViewSimpleStock>, receiver: Push, pushTypes: Array<String>) {
        if (checkQuoteUrl()) {
            return
        }
        val pushReceiverCache = mReceiverCache
        pushReceiverCache.addReceiver(receiver)
        val pushStockCache = mStockCache
        val pushStocks = pushStockCache.addPushStocks(name, stocks)
        val pushList = getPushItems(pushStocks, pushTypes)
        val pushParams = DZSubscribePushReq.DZPushParams(pushList)
        val req = DZSubscribePushReq(mQuoteUrl?.getUrl(), hashCode().toString(), pushParams, ADD)
        send(req) {}
    }

    /**
     * Sends the caller's whole list under all three types, even stocks not recorded under name;
     * the receiver is dropped in the callback that runs after the send step.
     */
    fun removePushing(name: String, stocks: List<ViewSimpleStock>, receiver: Push?) {
        if (checkQuoteUrl()) {
            return
        }
        mStockCache.removePushStocks(name, stocks)
        val types = arrayOf(QUOTE, TICK, BROKER)
        val pushList = getPushItems(stocks, types)
        val pushParams = DZSubscribePushReq.DZPushParams(pushList)
        val req = DZSubscribePushReq(mQuoteUrl?.getUrl(), hashCode().toString(), pushParams, REMOVE)
        send(req) {
            mReceiverCache.removeReceiver(receiver)
        }
    }

    fun unbindListener() {
        mQuoteUrl?.let {
            DZQuotationReceiverManager.get().unbindListener(it.getUrl(), this)
        }
    }

    /**
     * The receiver is dropped first; a request goes out only for stocks actually recorded under
     * name, built from fresh marketId/code copies.
     */
    fun unregister(name: String, stocks: List<ViewSimpleStock>, receiver: Push?, pushTypes: Array<String>) {
        if (checkQuoteUrl()) {
            return
        }
        mReceiverCache.removeReceiver(receiver)
        val pushStockCache = mStockCache
        val stockList = pushStockCache.removePushStocks(name, stocks)
        if (stockList.isEmpty()) {
            return
        }
        val pushList = getPushItems(stockList, pushTypes)
        val pushParams = DZSubscribePushReq.DZPushParams(pushList)
        val req = DZSubscribePushReq(mQuoteUrl?.getUrl(), hashCode().toString(), pushParams, REMOVE)
        send(req) {}
    }

    /**
     * A single response can feed quote, tick and broker receivers in the same call.
     */
    override fun onNewDataReceived(resp: DZSubscribePushResp?) {
        if (null == resp) {
            return
        }
        //报价
        val quoteList = resp.dataQuoteList
        if (quoteList?.isNotEmpty() == true) {
            //通知报价推送
            mReceiverCache.updateQuotePushList(quoteList, this.hashCode())
        }
        //tick推送
        val tickList = resp.dataTickList
        if (tickList?.isNotEmpty() == true) {
            mReceiverCache.updateTickPushList(tickList, this.hashCode())
        }
        //经纪队列推送
        val brokerList = resp.dataBrokerQueueList
        if (brokerList?.isNotEmpty() == true) {
            mReceiverCache.updateBrokerPushList(brokerList)
        }
        if (resp.mf == 10 && resp.sf == 3) {
            LogUtils.ERROR.e("PushManager", "mf:${resp.mf}, sf:${resp.sf}, code:${resp.code}, message:${resp.message}")
        }

    }

    /**
     * The URL is rechecked inside the block passed to ThreadUtils.requestSync, and next runs even
     * when the send is skipped.
     */
    private fun send(req: DZRequest, next: () -> Unit) {
        ThreadUtils.requestSync {
            if (!checkQuoteUrl()) {
                DZQuotationReceiverManager.get().send(req, this)
            }
            next()
        }
    }

    override fun onOpen(url: String?) {
        LogUtils.ERROR.e("PushManager", "推送onOpen($url)")
    }

}
