/*
 * Builds the WebSocket and HTTP quotation endpoints from a gateway list and the current login
 * token, and acts as the listener for that socket's state and data. setUrl either takes a
 * configured special address or copies the gateways and lets CheckingIp probe them in order; it
 * then binds this object to DZQuotationReceiverManager under the token-bearing URL. When the
 * socket closes, loopUrl counts retries per address and, past the limit, moves to the next
 * gateway. Connection events are batched in a lock-guarded buffer that record and flush write out.
 * getCurrentUrl also detects a token change, disconnecting all connections and posting event 31.
 */
package com.dz.app.manager

import com.dz.app.base.APIConfig
import com.dz.app.entity.GateWay
import com.dz.app.main.service.SpecialPresenter
import com.dz.app.main.service.remote.UniformUserService
import com.dz.common.AppUtil
import com.dz.common.BUtils
import com.velvono.app.MessageEvent
import com.velvono.quote.QuoteUrl
import com.velvono.util.DateTimeUtils
import com.velvono.util.DelayInterval
import com.velvono.util.LogUtils
import com.velvono.util.ThreadUtils
import dz.app.quote.DZQuotationReceiverManager
import dz.app.quote.DZResponse
import dz.app.quote.DZStateResponseListener
import java.util.concurrent.locks.ReentrantLock
import org.greenrobot.eventbus.EventBus

/**
 * WebSocket连接地址
 */
class QuoteUrlImpl : QuoteUrl<GateWay>,DZStateResponseListener {

    /**
     * ws地址
     */
    private var url: String

    /**
     * http地址
     */
    private var urlHttp: String = ""

    /**
     * 当前使用的登录token
     */
    private var token: String = ""

    /**
     * 服务器地址
     */
    private val gateWays: MutableList<GateWay> = mutableListOf()

    /**
     * Index into gateWays of the address in use; it is set from CheckingIp's result and advanced
     * by loopUrl, wrapping back to 0.
     */
    private var position = 0

    /**
     * Only responses with mf 10 and sf 3 count as authentication results; code 0 means success and
     * posts MessageEvent(34). The log is flushed at once so the result is written immediately.
     */
    private fun checkQuoteTokenState(resp: DZResponse) {
        if (resp.mf == 10 && resp.sf == 3) {
            val msg = "收到鉴权事件：" + if (resp.code == 0) "成功" else "失败"
            LogUtils.DEBUG.e(tag, "onMessage() $msg")
            record("onMessage() $msg")
            flush()
            if(resp.code == 0){
                EventBus.getDefault().post(MessageEvent(34))
            }
        }
    }

    /**
     * Once an address has 3 retries recorded in urlRetryMap, loopUrl switches to the next gateway
     * instead of retrying.
     */
    private val maxRetryCount = 3
    private var recordId = 0
    private val urlRetryMap = mutableMapOf<String, Int>()

    /**
     * onClose runs loopUrl only when beyond() reports true on this interval.
     */
    private val retryDelayInterval = DelayInterval(500)


    private val tag = "行情池2"
    /**
     * Shared by record and flush; every access to it and to recordId happens while holding lock.
     */
    private val buffer = StringBuffer()
    private val lock = ReentrantLock()


    /**
     * url starts empty, so hasUrl is false and bindSelf only logs until an address is chosen.
     */
    init {
        url = ""
    }

    /**
     * Walks the gateways from startPosition, probing each non-empty address over HTTP. It skips
     * empty or failing ones, and the first success sets both the ws and http address on quoteUrl
     * and passes its index to nextStep.
     */
    class CheckingIp(
        val quoteUrl: QuoteUrlImpl,
        private val gateWays: List<GateWay>,
        startPosition: Int = 0,
        private val nextStep: (Int) -> Unit
    ) {

        private var position: Int = startPosition

        fun checkQuotationIp() {

            val size = gateWays.size
            // Once the index runs past the end, the first non-empty address is used without
            // probing. Example: urls "", "a", "b" all failing gives "a" and nextStep(1); if every
            // url is empty, nextStep is not called.
            if (position in 0 until size) {
                checkQuotationIp(gateWays[position])
            } else {
                if (gateWays.isNotEmpty()) {
                    //当行情IP返回异常的时候使用默认的地址
                    var i = 0
                    for (gateWay in gateWays) {
                        val url = gateWay.url

                        if (url.isNotEmpty()) {
                            quoteUrl.setUrl(url)
                            quoteUrl.httpUrl = url
                            nextStep(i)
                            LogUtils.DEBUG.d("行情池2", "使用默认的地址：$url")
                            break
                        }

                        i++
                    }
                } else {
                    // An empty list reports -1, and setUrl's callback then keeps its current
                    // position.
                    nextStep(-1)
                }
            }
        }

        private fun checkQuotationIp(gateWay: GateWay) {
            ThreadUtils.requestSync {
                val url = gateWay.url
                if (url.isEmpty()) {
                    //地址为空，继续下一个
                    position++
                    checkQuotationIp()
                } else {
                    //地址不为空，请求判断其有效性
                    val specialPresenter = SpecialPresenter()
                    specialPresenter.checkQuotationIpState(quoteUrl.getHttpUrl(url),
                        specialPresenter.hashCode()) { _, code, _ ->
                        if (code == 0) {
                            //地址有效，结束检测
                            quoteUrl.setUrl(url)
                            quoteUrl.httpUrl = url
                            // Runs inside the presenter's callback; the failure branch recurses
                            // through checkQuotationIp with the next index.
                            nextStep(position)
                        } else {
                            //地址无效，继续下一个
                            position++
                            checkQuotationIp()
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes whatever is buffered, however few records it holds, and restarts the batch count.
     */
    private fun flush() {
        try {
            lock.lock()
            if (buffer.isNotEmpty()) {
                LogUtils.write(BUtils.getApp(), buffer.toString())
                buffer.delete(0, buffer.length)
            }
            recordId = 0
        } finally {
            lock.unlock()
        }
    }

    /**
     * 当前ws连接地址（带token）
     */
    override fun getUrl(): String {

        // Gives the token-bearing ws URL, or "" when there is no token or address; the call may
        // also trigger the token-change disconnect.
        return getCurrentUrl(url)
    }

    @Suppress("SameParameterValue")
    private fun record(text: String?) {
        try {
            lock.lock()
            // A write happens on the 11th call since the last write (recordId > 10); a null text
            // still counts toward the batch.
            recordId++

            if (text != null) {
                buffer.append("[${DateTimeUtils.getTimeBy("yyyy-MM-dd HH:mm:ss")}]${text} \r\n")
            }

            if (recordId > 10) {
                LogUtils.write(BUtils.getApp(), buffer.toString())
                buffer.delete(0, buffer.length)
                recordId = 0
            }
        } finally {
            lock.unlock()
        }
    }

    override fun getReqId(): String {
        return "*"
    }

    override fun hasUrl(): Boolean {
        return url.isNotEmpty()
    }

    override fun isUsingOnce(): Boolean {
        return false
    }

    /**
     * 用于监听WebSocket的状态回调
     */
    override fun onClose(address: String?, code: Int, message: String?) {

        LogUtils.DEBUG.e(tag, "onClose() address:$address, code:$code, message:$message  thread:${Thread.currentThread().name}")
        record("连接已关闭(onClose)>> address:$address, code:$code, message:$message  thread:${Thread.currentThread().name}")

        flush()

        // Errors from loopUrl, such as an empty gateway list, are logged here rather than
        // propagated into the socket callback.
        if (retryDelayInterval.beyond()) {
            try {
                loopUrl()
            } catch (e: Exception) {
                LogUtils.DEBUG.e(tag, "轮循网关地址异常：$e")
            }
        }
    }

    /**
     * 用于监听服务器返回的消息
     */
    override fun onDataReceived(response: DZResponse?): Boolean {
        if (response == null) {
            return false
        }
        checkQuoteTokenState(response)
        // Routine responses with mf 100 and sf 101 to 103 are not logged; any non-null response
        // returns true.
        if (response.mf != 100 || response.sf !in 101..103) {
            LogUtils.DEBUG.e(tag, "onDataReceived() mf:${response.mf}, sf:${response.sf}, code:${response.code}, message:${response.message}")
        }
        return true
    }

    override fun onError(address: String?, e: Exception?) {
        LogUtils.DEBUG.e(tag, "onError() address:$address, e:$e  thread:${Thread.currentThread().name}")
        record("连接发生错误(onError)>> address:$address, e:$e  thread:${Thread.currentThread().name}")
        flush()
    }

    override fun onMessageReceived(resp: String?) {
    }

    override fun onMessageSent(req: String?, isSuccess: Boolean) {
    }

    override fun onOpen(address: String?) {
        LogUtils.DEBUG.e(tag, "onOpen() address:$address  thread:${Thread.currentThread().name}")
        record("连接已打开(onOpen)>> address:$address")

        flush()
        // Re-registers as global listener on each open and tells local receivers the quotation URL
        // changed.
        DZQuotationReceiverManager.get().bindGlobalListener(this)

        AppUtil.sendLocalBroadcast(BUtils.getApp(), "broadcast.change.quote.url")
    }

    override fun setUrl(gateWays: List<GateWay>) {
        // A special address skips probing and returns early, so setStateCallback and the global
        // bind below are not reached on this path.
        if (APIConfig.isUsingSpecialQuoteIp()) {
            setUrl(APIConfig.getUsingSpecialQuoteIp())
            httpUrl = APIConfig.getUsingSpecialQuoteIp()
            return
        } else {
            if (gateWays.isNotEmpty()) {
                this.gateWays.clear()
                this.gateWays.addAll(gateWays)
                // 检测IP的有效性
                CheckingIp(this, gateWays, 0) { position ->
                    bindSelf()
                    if (position >= 0) {
                        this.position = position
                    }
                }.checkQuotationIp()
            } else {
                // With no gateways, binding uses whatever url was already set.
                bindSelf()
            }
        }
        DZQuotationReceiverManager.get().setStateCallback(this)
        DZQuotationReceiverManager.get().bindGlobalListener(this)
    }

    override fun bindSelf() {
        if (url.isNotEmpty()) {
            ThreadUtils.requestSync {
                // The listener is keyed by the full token-bearing URL, so unbindSelf must produce
                // the same string to remove it.
                DZQuotationReceiverManager.get().bindListener(getCurrentUrl(url), this)
                DZQuotationReceiverManager.get().bindGlobalListener(this)
            }
        } else {
            LogUtils.ERROR.e(tag, "bindSelf Error url:$url}, hasToken=${UniformUserService.token.isNotEmpty()}")
        }
    }

    override fun unbindSelf() {
        if (url.isNotEmpty()) {
            ThreadUtils.requestSync {
                DZQuotationReceiverManager.get().unbindListener(getCurrentUrl(url), this)
            }
        } else {
            LogUtils.ERROR.e(tag, "unbindSelf Error url:$url, hasToken=${UniformUserService.token.isNotEmpty()}")
        }
    }

    override var httpUrl: String
        get() = getHttpUrl(urlHttp)
        set(value) {
            urlHttp = value
        }

    private fun getCurrentUrl(url: String): String {
        // The first call only records the token; a later call seeing a different service token
        // disconnects all and posts MessageEvent(31).
        if (token.isNotEmpty() && token != UniformUserService.token) {

            DZQuotationReceiverManager.get().disconnectAll()

            EventBus.getDefault().post(MessageEvent(31))
        }

        //刷新token
        token = UniformUserService.token

        if (token.isEmpty() || url.isEmpty()) {
            return ""
        }
        return getUrl(url)
    }

    /**
     * 轮循网关地址，尝试手动链接，实现重连机制
     */
    private fun loopUrl() {
        // Example: the first three counted closes raise the count for url to 3; the fourth sees 3
        // >= 3, disconnects and moves to the next gateway.
        synchronized(urlRetryMap) {
            val currentRetryCount = urlRetryMap[url] ?: 0
            if (currentRetryCount >= maxRetryCount) {
                //切换下一个地址
                DZQuotationReceiverManager.get().disconnectAll()// 断开行情连接
                // With an empty list, position goes 0 to 1, wraps to 0, and the following check
                // throws.
                if (++position >= gateWays.size) {
                    position = 0
                }
                if (gateWays.isEmpty()) {
                    throw IllegalArgumentException("网关地址集合是空！")
                }
                // Only the ws address changes; httpUrl keeps the previous value.
                url = gateWays[position].url
                bindSelf()
            } else {
                //重新链接当前地址
                urlRetryMap[url] = currentRetryCount + 1
            }
        }
    }

    private fun getHttpUrl(ip: String): String {
        return "${if (AppManager.uniformUserUrl.startsWith("https://")) "https://" else "http://"}$ip/http/sv"
    }

    private fun getUrl(ip: String): String {
        return "${if (AppManager.uniformUserUrl.startsWith("https://")) "wss://" else "ws://"}$ip/socket${getTokenParam()}"
    }

    private fun setUrl(wsUrl: String) {
        url = wsUrl
    }

    private fun getTokenParam(): String {
        // Reads the token from UniformUserService each time rather than the cached token field.
        return "?token=${UniformUserService.token}"
    }

}
