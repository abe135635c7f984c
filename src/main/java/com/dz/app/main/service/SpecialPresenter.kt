/*
 * Sends JSON POST requests to a quote backend and a user service, then turns each reply into
 * listener or callback calls. Every request sets Accept and Accept-Language headers plus a token
 * header, with the language picked by getLanguage. The IPO listing request parses each result
 * entry into a DZQuoteSnapshots, wraps it in a ViewStock and reports the list through IUpdatable.
 * checkQuotationIpState hands the raw reply to a TCallback, and requestServiceTime reuses it to
 * read a server time, falling back to local UTC. checkToken and getQuotePermission call the user
 * service URL held by AppManager, and the permission reply is stored in GlobalConfig.
 */
package com.dz.app.main.service

import com.dz.app.entity.QuoteRightItem
import com.dz.app.main.service.remote.UniformUserService
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.common.BUtils
import com.dz.common.ThemeUtil
import com.velvono.common.Callback
import com.velvono.common.IUpdatable
import com.velvono.common.TCallback
import com.velvono.http.HttpOtherParams
import com.velvono.http.HttpRetryPolicy
import com.velvono.http.HttpUtils
import com.velvono.http.VolleyCompleteListener
import com.velvono.quote.Fields
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewStock
import com.velvono.util.DateTimeUtils
import com.velvono.util.JsonUtil
import dz.app.quote.DZJSONParamsWrapper
import dz.app.quote.bean.DZQuoteSnapshots
import org.json.JSONObject

/**
 * Holds no state; each call builds its own headers, payload and anonymous listener.
 */
class SpecialPresenter {
    /**
     * IPO 最新上市
     */
    private fun requestIPOStockList(httpUrl: String, reqId: Int, language: String, desc: Int = 1, pageNum: Int = 0, pageSize: Int = 20, listener: IUpdatable<ViewStock>?) {
        // postData is the outer envelope (mf, sf, req_id), and body is nested inside it under
        // "body".
        val headerMap = LinkedHashMap<String, String>()
        val postData = DZJSONParamsWrapper() //消息属性
        val body = DZJSONParamsWrapper() //消息体
        headerMap["Accept"] = "application/json"
        headerMap["Content-Type"] = "application/json"
        headerMap["Accept-Language"] = getLanguage()
        headerMap["Token"] = UniformUserService.getToken()
        postData.put("mf", 7)
        postData.put("sf", 9)
        postData.put("req_id", reqId)
        body.put("type", "4") //IPO 类型
        body.put("page_num", pageNum) //页码
        body.put("page_size", pageSize) //每一页大小
        body.put("language", language) //语言
        /**
         * 1 = 降序，其他 = 升序
         */
        body.put("column", "listDate") //按照上市日期
        // Only desc == 1 sorts descending; 0, 2 or any other value sorts ascending, so the default
        // of 1 gives the newest listings first.
        body.put("sort", if (desc == 1) "desc" else "asc") //升序或降序
        // body.get() is read after every body field is set, so this line must stay below them.
        postData.put("body", body.get()) //消息体
        HttpUtils.post(httpUrl, postData.get(), headerMap, object : VolleyCompleteListener() {
            override fun onSuccessCode(response: JSONObject?) {
                // A null reply is reported as an empty list, not as an error.
                if (response == null) {
                    listener?.onUpdateEmptyList("response is null")
                    return
                }
                val code = response.optInt("code")
                val message = response.optString("message")
                val array = response.optJSONArray("result")
                // The response code is not checked, so a non-zero code that still carries result
                // rows delivers data, and a missing or empty array reports the server message as
                // empty.
                if (array == null || array.length() == 0) {
                    listener?.onUpdateEmptyList(message)
                } else {
                    val viewStockArrayList = ArrayList<ViewStock>()
                    val size = array.length()
                    for (i in 0 until size) {
                        val quote = DZQuoteSnapshots()
                        parseJson(array.optJSONObject(i), quote)
                        val stock = ViewStock.create(ViewQuotation.create(quote))
                        // The mark string is derived from the market id that parseJson resolved
                        // for this entry.
                        stock.mark = Fields.HELPER.getMarkString(quote.market_id)
                        viewStockArrayList.add(stock)
                    }
                    if (viewStockArrayList.isNotEmpty()) {
                        listener?.onUpdateDataList(viewStockArrayList, code, message)
                    } else {
                        listener?.onUpdateEmptyList(message)
                    }
                }
            }

            // Transport and HTTP failures go to onUpdateError with the code and message unchanged.
            override fun onErrorCode(errorCode: Int, errorMessage: String?) {
                listener?.onUpdateError(errorCode, errorMessage)
            }

            // Fills one DZQuoteSnapshots from one result entry; fields missing from the JSON keep
            // the opt* defaults.
            private fun parseJson(json: JSONObject, quote: DZQuoteSnapshots) {
                /**
                 * 如果 small_market 有值，就直接使用，没有则使用 smallMarket
                 */
                var point = -1
                var uni_id: String
                uni_id = json.optString("stk_uni_id")
                /**
                 * 去除股票code，小数点不要
                 */
                point = uni_id.indexOf(".", 0, false)
                // -1 means absent: small_market wins, smallMarket is the fallback, and if both are
                // missing market_id stays -1.
                quote.market_id = json.optInt("small_market", -1)
                if (quote.market_id == -1) {
                    quote.market_id = json.optInt("smallMarket", -1)
                }
                quote.name = json.optString("name")
                quote.now = json.optDouble("now_price")
                quote.prev_close = json.optDouble("prev_close")
                quote.listing_date = json.optString("list_date")
                // Depends on market_id, so it must run after the fallback above has resolved it.
                quote.dec = com.dz.app.main.market.util.Stocks.getDecByMarket(quote.market_id)
                // Cuts at the first dot, so "00700.HK" becomes "00700"; a code with no dot is kept
                // whole.
                if (point != -1) {
                    uni_id = uni_id.substring(0, point)
                }
                quote.code = uni_id

            }
        })
    }

    /**
     * IPO 最新上市
     */
    fun requestIPOStockListTop6(httpUrl: String, reqId: Int, language: String, listener: IUpdatable<ViewStock>?) {
        // First page, descending by listing date, limited to 6 rows.
        requestIPOStockList(httpUrl, reqId, language, pageSize = 6, listener = listener)
    }

    fun checkQuotationIpState(newUrl: String, reqId: Int, callback: TCallback<JSONObject?>?) {
        // The public overload always attaches an HttpRetryPolicy built with 3000.
        checkQuotationIpState(newUrl, reqId, HttpOtherParams(HttpRetryPolicy(3000)), callback)
    }

    private fun checkQuotationIpState(newUrl: String, reqId: Int, httpOtherParams: HttpOtherParams?, callback: TCallback<JSONObject?>?) {
        val headerMap = LinkedHashMap<String, String>()
        val postData = DZJSONParamsWrapper() //消息属性
        headerMap["Accept"] = "application/json"
        headerMap["Content-Type"] = "application/json"
        headerMap["Accept-Language"] = getLanguage()
        headerMap["Token"] = UniformUserService.getToken()
        // This request sends only the envelope (mf 10, sf 1, req_id) and no body.
        postData.put("mf", 10)
        postData.put("sf", 1)
        postData.put("req_id", reqId)
        HttpUtils.post(newUrl, postData.get(), headerMap, httpOtherParams, object : VolleyCompleteListener() {
            override fun onSuccessCode(response: JSONObject?) {
                // Both failure paths pass a null result, so callers can test result == null to
                // detect any failure.
                if (response == null) {
                    callback?.nextStep(null, -1, "response is null")
                } else {
                    val code = response.optInt("code")
                    val message = response.optString("message")
                    callback?.nextStep(response, code, message)
                }
            }

            override fun onErrorCode(errorCode: Int, errorMessage: String?) {
                callback?.nextStep(null, errorCode, errorMessage)
            }
        })
    }

    fun requestServiceTime(newUrl: String, reqId: Int, listener: IUpdatable<String>?) {
        // Passes null for httpOtherParams, so this call does not get the retry policy that the
        // public overload adds.
        checkQuotationIpState(newUrl, reqId, null, TCallback<JSONObject?> { result: JSONObject?, code: Int, message: String? ->
            if (result == null) {
                val utcTime = DateTimeUtils.getUTCTime("yyyy-MM-dd HH:mm:ss")
                listener?.onUpdateDataList(arrayListOf(utcTime), code, message)
            } else {
                val body = result.optJSONObject("body")
                val times = ArrayList<String>()
                if (body != null) {
                    val time = body.optString("time")
                    if (!time.isNullOrEmpty()) {
                        // The server's ISO time with milliseconds and a Z suffix is reformatted
                        // into the same pattern as the UTC fallback, so callers see one format.
                        val serverTime = DateTimeUtils.formatDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss")
                        times.add(serverTime)
                    } else {
                        val utcTime = DateTimeUtils.getUTCTime("yyyy-MM-dd HH:mm:ss")
                        times.add(utcTime)
                    }
                } else {
                    val utcTime = DateTimeUtils.getUTCTime("yyyy-MM-dd HH:mm:ss")
                    times.add(utcTime)
                }
                listener?.onUpdateDataList(times, code, message)
            }
        })
    }

    fun checkToken(token: String, callback: Callback?) {
        // The flag is consumed: one call after a switch is skipped and the flag is cleared, so the
        // next call proceeds; the callback is not invoked for the skipped call.
        if (AppManager.isServerSwitch) {
            AppManager.isServerSwitch = false
            return
        }
        val url = AppManager.uniformUserUrl + "gateway/auth/checkToken"
        val headers = LinkedHashMap<String, String>()
        headers["Accept"] = "application/json"
        headers["Accept-Language"] = getLanguage()
        headers["token"] = token
        // The body is an empty JSON object, the token travels only in the header, and unlike the
        // quote requests no Content-Type header is set.
        val postData = JSONObject()
        HttpUtils.post(url, postData, headers, object : VolleyCompleteListener() {
            override fun onSuccessCode(response: JSONObject?) {
                if (response != null) {
                    val code = response.optInt("code")
                    val message = response.optString("message")
                    callback?.nextStep(code, message)
                } else {
                    // A null reply maps to code -1 so the callback always gets a numeric code.
                    callback?.nextStep(-1, "response is null")
                }
            }

            override fun onErrorCode(errorCode: Int, errorMessage: String?) {
                callback?.nextStep(errorCode, errorMessage)
            }
        })
    }


    private fun getLanguage(): String {
        // A language config of 6 maps to "zh-TW", and every other value, unknown ones included,
        // maps to "zh-CN".
        return when (ThemeUtil.getLanguageConfig(BUtils.getApp())) {
            6 -> "zh-TW"
            else -> "zh-CN"
        }
    }

    /**
     * Fire-and-forget: no callback, and its only effect is updating GlobalConfig on success.
     */
    fun getQuotePermission(token: String) {
        val url = AppManager.uniformUserUrl + "quotation/user/product/permissions"
        val headers = LinkedHashMap<String, String>()
        headers["Accept"] = "application/json"
        headers["Accept-Language"] = getLanguage()
        headers["token"] = token
        val postData = JSONObject()
        HttpUtils.post(url, postData, headers, object : VolleyCompleteListener() {
            override fun onSuccessCode(response: JSONObject?) {
                if (response != null) {
                    val code = response.optInt("code")
                    val result = response.optJSONObject("result")
                    // Permissions are stored only when the code is 0, a result object is present
                    // and it deserializes to a QuoteRightItem; otherwise nothing changes.
                    if (code == 0 && result != null) {
                        val data = JsonUtil.jsonToBean(result.toString(), QuoteRightItem::class.java)
                        if (data != null) {
                            GlobalConfig.checkQuotePermission(data)
                        }
                    }
                }
            }

            // Errors are ignored, leaving the previously stored permissions in GlobalConfig as
            // they were.
            override fun onErrorCode(errorCode: Int, errorMessage: String?) {}
        })
    }
}
