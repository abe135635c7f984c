/*
 * Fires a refresh callback on the main thread again and again, choosing a short or a long delay
 * from the trading state of two markets. start cancels any pending run, schedules the runnable and
 * asks for market info that MarketUtils does not yet hold. Each run calls callback.nextStep and
 * then reposts itself, working out the interval again every time. stop removes the pending run and
 * sets isStop, so a run never reposts after that.
 */
package com.dz.app.main.market.fragment

import android.os.Handler
import android.os.Looper
import com.dz.app.main.market.util.CleanTimer
import com.dz.app.manager.GlobalConfig
import com.velvono.common.Callback
import com.velvono.quote.SpecialQuotationPresenter
import com.velvono.quote.chart.MarketUtils
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils

class QuotationTimer(var tag: String, var marketId1: Int, var marketId2: Int, var callback: Callback?) {

    private val handler: Handler = Handler(Looper.getMainLooper())

    private var intervalInTrade = QuotationTimer.REFRESH_INTERVAL_IN_TRADE

    private var intervalOutTrade = QuotationTimer.REFRESH_INTERVAL_OUT_TRADE

    private var isStop = false

    fun setInterval(inTrade: Long = QuotationTimer.REFRESH_INTERVAL_IN_TRADE, outTrade: Long = QuotationTimer.REFRESH_INTERVAL_OUT_TRADE) {

        // Non-positive values fall back to the defaults: setInterval(0, 30000) gives 5000 in trade
        // and 30000 outside it.
        this.intervalInTrade = if (inTrade <= 0) {
            QuotationTimer.REFRESH_INTERVAL_IN_TRADE
        }  else {
            inTrade
        }

        this.intervalOutTrade = if (outTrade <= 0) {
            QuotationTimer.REFRESH_INTERVAL_OUT_TRADE
        } else {
            outTrade
        }
    }

    private val fixedTimeRefreshRunnable = object : Runnable {

        override fun run() {

            if (isStop) {
                return
            }

            val interval = getRefreshInterval()

            LogUtils.DEBUG.i(tag, "正在执行刷新操作！下次执行将在" + interval + "后")

            callback?.nextStep(0, interval.toString())

            // The delay is worked out again here, so it can differ from the value just logged and
            // passed to the callback if the trading state changed in between.
            handler.postDelayed(this, getRefreshInterval())
        }
    }

    private fun requestMarketInfo() {

        if (null == MarketUtils.get(marketId1)) {
            requestMarketInfoImpl(marketId1)
        }

        if (null == MarketUtils.get(marketId2)) {
            requestMarketInfoImpl(marketId2)
        }
    }

    private fun requestMarketInfoImpl(marketId: Int) {

        var presenter = SpecialQuotationPresenter(GlobalConfig.quoteUrl.getUrl())

        // Each request gets a new presenter, tagged with its own hash code, and the response
        // callback only logs.
        presenter.requestMarketInfo(presenter.hashCode().toString(), marketId, { success, response ->
            LogUtils.DEBUG.d(tag, "请求市场信息结束>>" + marketId)
        }, 0)
    }

    private fun usingInTradeInterval(): Boolean {
        var marketInfo = MarketUtils.get(marketId1)

        var marketInfo2 = MarketUtils.get(marketId2)

        var nowDateTime = DateTimeUtils.getTime(CleanTimer.getInstance().serverTime, "yyyy-MM-dd HH:mm:ss")

        //如果市场信息不存在，则刷新
        return null == marketInfo || marketInfo.isTradeTime(nowDateTime) || marketInfo.noTradeTimeData()
                || null == marketInfo2 || marketInfo2.isTradeTime(nowDateTime) || marketInfo2.noTradeTimeData()
    }

    private fun getRefreshInterval(): Long {
        return if (usingInTradeInterval()) {
            intervalInTrade
        } else {
            intervalOutTrade
        }
    }

    fun start() {
        handler.removeCallbacks(fixedTimeRefreshRunnable)
        handler.postDelayed(fixedTimeRefreshRunnable, getRefreshInterval())
        requestMarketInfo()
        LogUtils.DEBUG.i(tag, "启动定时器>>时间间隔：" + getRefreshInterval())

        isStop = false
    }

    fun stop() {
        LogUtils.DEBUG.i(tag, "关闭定时器")
        handler.removeCallbacks(fixedTimeRefreshRunnable)
        isStop = true
    }

    companion object {
        //5秒钟
        const val REFRESH_INTERVAL_IN_TRADE = (5000).toLong()

        //15秒钟
        const val REFRESH_INTERVAL_OUT_TRADE = (15000).toLong()
    }
}
