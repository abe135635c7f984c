/*
 * Sets up a JsBridge WebView and relays messages both ways between the loaded H5 page and native
 * screens, settings and account state. The constructor reads the saved font size, configures the
 * WebView and its clients, and registers the single "executeNative" handler. Each incoming JSON
 * message becomes a CommandBean: executeNative handles most of them, and everything else goes to
 * receiveCommand, which first offers it to the handler. Replies go back through the bridge
 * callback or through callBackJs/callBackJs2, which call the page's "executeJS" handler. The
 * context must be an Activity, and the host must forward activity results, permission results and
 * lifecycle calls.
 */
package com.dz.app.main.web.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog

import com.dz.app.R
import com.dz.app.base.APIConfig
import com.dz.app.base.BaseStock
import com.dz.app.base.SimpleStock
import com.dz.app.base.wrap.WebNavigationTitleWrapData
import com.dz.app.entity.TelItem
import com.dz.app.main.login.BaseContainerActivity
import com.dz.app.main.market.activity.StockDetailActivity
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.optional.entity.NewOptionalBean
import com.dz.app.main.optional.presenter.NewOptionalPresenter
import com.dz.app.main.optional.presenter.SimpleNewOptionalContract
import com.dz.app.main.search.GlobalSearchActivity
import com.dz.app.main.search.WarrantSearchActivity
import com.dz.app.main.service.viewmodel.Result
import com.dz.app.main.user.activity.DialogActivity
import com.dz.app.main.user.presenter.AbstractModel
import com.dz.app.main.web.activity.PdfActivity
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.main.web.bean.CommandBean
import com.dz.app.main.web.bean.JsCallBean
import com.dz.app.main.web.bean.JsConfigBean
import com.dz.app.main.web.bean.JsPermission
import com.dz.app.main.web.bean.JsServerInfoBean
import com.dz.app.main.web.bean.JsTradeInfoBean
import com.dz.app.main.web.bean.JsUserInfoBean
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.app.manager.LoginEnterWay
import com.dz.app.manager.TradeManager
import com.dz.app.widget.dialog.DialogManager
import com.dz.common.AccountUtil
import com.dz.common.AppUtil
import com.dz.common.Constant
import com.dz.common.FileChooserHelper
import com.dz.common.SubscribeUtils
import com.dz.common.ThemeUtil
import com.dz.common.appendThemeLanguage
import com.dz.common.removeToken
import com.dz.common.showAddOptionalSuccess
import com.dz.common.showCallCustomerDialog
import com.dz.common.showLog
import com.dz.common.showTextDialog
import com.dz.common.showTradeOfflineDialog
import com.dz.common.toastOptionalMessage
import com.velvono.http.HttpContentParams
import com.velvono.util.CommonUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction

import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * webView初始化帮助类
 */
class WebViewHelper(val context: Context, val bridgeWebView: BridgeWebView, var handler: WebContract.ViewHandler?) : WebContract.View {
    /** 页面标记 */
    var pageTag = ""

    /**
     * Set false by either onReceivedError override and set back to true by any console message.
     * Nothing in this class reads it.
     */
    var isPageLoadSuccess = true

    /**
     * Switched by onWebViewResume and onWebViewStop. handleLoginStatus returns early while it is
     * false, so a hidden page never pops login dialogs.
     */
    private var isWebViewVisible = true

    private var mFileChooserHelper: FileChooserHelper? = null
    /**
     * Null until H5 sends setNavigationTitle. Once set, onReceivedTitle stops passing the
     * document's own titles to the handler.
     */
    private var navigationTitle: String? = null
    /**
     * Index into the font size choices. It comes from ThemeUtil in init, changes when the user
     * picks a size in a font dialog, and is sent to H5 through createConfigJson.
     */
    private var fontSize = 0
    override fun getFontSize() = fontSize
    override fun setFontSize(fontSize: Int) { this.fontSize = fontSize }
    /**
     * Kept so that code 990151 in handleLoginStatus and dismissTradeOfflineDialog can close the
     * dialog this helper opened.
     */
    private var tradeOfflineDialog: AlertDialog? = null
    /**
     * True for TIME_HANDLE_ERROR_DELAY (1 s) after "updateUserInfo" is pushed to H5. During that
     * window receiveCommand drops "loginStatus" commands.
     */
    private var ignoreError = false

    /** 10秒超时 */
    private val reloadTask = Runnable {
        // Runs TIME_OUT after callBackJs2("reloadPage") unless it is cancelled first: by any
        // executeNative message, by a bridge-handler console error, or by onActivityDestroy. It
        // does not re-arm itself; only another "reloadPage" starts a new timer.
        handler?.onError(0)
        bridgeWebView.reload()
    }

    /**
     * Order matters: fontSize must be read before initData so that createConfigJson has it.
     * initFileChooserHelper casts context to Activity, so a non-Activity context throws
     * ClassCastException here.
     */
    init {
        fontSize = ThemeUtil.getFontSize(context)
        initData()
        initFileChooserHelper()
    }

    private fun initFileChooserHelper() {
        mFileChooserHelper = FileChooserHelper(context as Activity)
        // When file selection fails, H5 receives "deselectPhoto" with empty params so the page can
        // reset its picker state.
        mFileChooserHelper?.setErrorSelectedCallback { _, _ -> callBackJs2("deselectPhoto", "") }
    }

    /**
     * Single-Uri file chooser path. Both openFileChooser overloads in the chrome client use it.
     */
    fun openFileChooserImpl(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        mFileChooserHelper?.openFileChooserImpl(uploadMsg, acceptType, capture)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        mFileChooserHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 2189 is the request code receiveCommand passes to GlobalSearchActivity.startForResult
        // for "openSearchPage". The chosen stock goes to H5 as "selectStockInSearchPage" with
        // market, code and name; twName is used when ThemeUtil.isTW is true.
        if (requestCode == 2189 && resultCode == Activity.RESULT_OK) {
            val serializable = data?.getSerializableExtra("object")
            if (serializable != null && serializable is BaseStock) {
                val params = HttpContentParams()
                params.put("market", serializable.marketId)
                params.put("code", serializable.code)
                params.put("name", if (ThemeUtil.isTW(context)) serializable.twName else serializable.name)
                callBackJs2("selectStockInSearchPage", params.get())
                // Returning here keeps the search result away from the file chooser. Any other
                // request code, a non-OK result or a non-BaseStock extra falls through to
                // FileChooserHelper.
                return
            }
        }
        mFileChooserHelper?.onActivityResult(requestCode, resultCode, data)
    }

    private fun initData() {
        // JavaScript must be on for the bridge to work. textZoom is fixed at 100 so the page is
        // not scaled by WebView text zoom; the font size reaches the page as a config value
        // instead.
        val settings: WebSettings = bridgeWebView.settings
        settings.javaScriptEnabled = true
        settings.useWideViewPort = false
        settings.allowFileAccess = false
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.textZoom = 100
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.useWideViewPort = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.loadWithOverviewMode = true

        //添加标识
        var userAgent = bridgeWebView.settings.userAgentString ?: ""
        // The marker is appended only when missing, so running this twice on the same settings
        // does not repeat it. For example, "…Mobile Safari/537.36" becomes "…Mobile Safari/537.36
        // dzapp/".
        if (!userAgent.contains(" dzapp/")) {
            userAgent += " dzapp/"
        }
        bridgeWebView.settings.userAgentString = userAgent

        bridgeWebView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                handler?.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                // The 500 ms delay and the null check made when the delay ends let a
                // setNavigationTitle that arrives inside that window take priority over the page's
                // document title.
                view.postDelayed({
                    if (navigationTitle == null) {
                        handler?.onReceivedTitle(view, title)
                    }
                }, 500)
            }

            override fun getVideoLoadingProgressView(): View? {
                // Supplies an empty full-size FrameLayout as the view WebView shows while a video
                // loads.
                val frameLayout = FrameLayout(context)
                frameLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                return frameLayout
            }

            override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
                showCustomView(view, callback)
            }

            override fun onHideCustomView() {
                hideCustomView()
            }

            override fun onShowFileChooser(webview: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                // Returns false when no helper exists, which tells WebView that no chooser was
                // opened.
                return mFileChooserHelper != null && mFileChooserHelper!!.onShowFileChooserImpl(webview, filePathCallback, fileChooserParams)
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                openFileChooserImpl(uploadMsg, acceptType, capture)
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
                openFileChooserImpl(uploadMsg, "image/*", "")
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                val message = consoleMessage?.message()
                // Any console message, not only an error, marks the page as loaded. A message that
                // contains NO_FUNCTION_ERROR also stops the pending reload, so a page whose bridge
                // handler threw is not reloaded.
                isPageLoadSuccess = true
                if (message?.contains(NO_FUNCTION_ERROR) == true) {
                    //WebViewJavascriptBridge: WARNING: javascript handler threw.网页异常时停止加载
                    cancelReloadTask()
                }
                return super.onConsoleMessage(consoleMessage)
            }
        })
        bridgeWebView.webViewClient = object : BridgeWebViewClient(bridgeWebView) {
            // This request-based overload only sets the failure flag. Only the errorCode overload
            // below also reports to the handler through onError.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                isPageLoadSuccess = false
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // The handler decides first. Only an explicit false falls through to
                // BridgeWebViewClient, which processes bridge URLs. With no handler, the safe call
                // yields null, which is not false, so the method returns true and navigation
                // inside the WebView is consumed.
                return if (handler?.shouldOverrideUrlLoading(view, request) == false) super.shouldOverrideUrlLoading(view, request) else true
            }

            /**
             * 加载失败时通知handler
             */
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                isPageLoadSuccess = false
                handler?.onError(errorCode)
            }
        }
        bridgeWebView.setWebClientInterceptHandler { webView, url, bitmap ->
            if (!TextUtils.isEmpty(url)) {
                // Matching ignores case, so both "TEL:123" and "tel:123" reach handler.onCallPhone
                // with the original URL. The lambda returns false on every path, so normal
                // handling continues afterwards.
                val lowerUrl = url.lowercase(Locale.ROOT)
                if (lowerUrl.startsWith("tel:")) {
                        handler?.onCallPhone(url)
                }
            }
            return@setWebClientInterceptHandler false
        }
        bridgeWebView.registerHandler("executeNative") { data, function ->
            LogUtils.DEBUG.d(TAG, "handler(${hashCode()}) $data=>>" + bridgeWebView.url)
            // Every H5 request arrives here as a JSON string. Any arrival shows the page's bridge
            // is alive, so the reload timeout is cancelled before dispatch.
            cancelReloadTask()
            executeNative(data, function)
        }
        // A transparent background lets the host layout show through until the page paints.
        bridgeWebView.setBackgroundColor(Color.TRANSPARENT)
    }


    /** 开启加载超时计时 */
    private fun startReloadTask() {
        // Removing the task first keeps at most one reload pending. Repeated "reloadPage" calls
        // restart the 10 s window instead of stacking reloads.
        bridgeWebView.removeCallbacks(reloadTask)
        bridgeWebView.postDelayed(reloadTask, TIME_OUT)
    }

    fun cancelReloadTask() {
        bridgeWebView.removeCallbacks(reloadTask)
    }

    /**
     * Wraps name and typed params in a JsCallBean, serialises it with JsonUtil and calls the H5
     * "executeJS" handler with no response callback. For "updateUserInfo" it opens the 1 s
     * ignoreError window. Example: a push at t=0 ignores "loginStatus" until about t=1000 ms; a
     * second push at t=500 does not extend the window, because the flag is already set.
     */
    override fun <T> callBackJs(name: String?, param: T) {
        val bridgeBean = JsCallBean<T>()
        bridgeBean.name = name
        bridgeBean.params = param
        val json = JsonUtil.beanToJson(bridgeBean)
        bridgeWebView.callHandler("executeJS", json, null)
        if (name == "updateUserInfo" && !ignoreError) {
            ignoreError = true
            bridgeWebView.postDelayed({ ignoreError = false }, TIME_HANDLE_ERROR_DELAY)
        }
    }

    /**
     * Calls the same "executeJS" handler as callBackJs, but builds the {name, params} envelope
     * with HttpContentParams, so data may be any object or null. For "reloadPage", if no
     * executeNative message arrives within TIME_OUT, reloadTask reloads the page.
     */
    override fun callBackJs2(name: String?, data: Any?) {
        LogUtils.DEBUG.e(TAG, "callJS2(" + hashCode() + ")(\"" + name + "\", " + data + ")")
        val params = HttpContentParams()
        params.put("name", name)
        params.put("params", data)
        bridgeWebView.callHandler("executeJS", params.get().toString(), null)
        if (name == "reloadPage") {
            startReloadTask()
        }
    }

    private fun executeNative(data: String, function: CallBackFunction?) {
        // The command selects a group and the content selects the action. "msg" is mostly handled
        // here and otherwise sent on with cmdType 0. "url" maps to cmdType 2. "view" is partly
        // handled here and otherwise sent on as 1. Any other command maps to -1.
        val bean = CommandBean(data)
        val type = bean.content
        val command = bean.command
        if (TextUtils.equals(command, "msg")) {
            when {
                // Query-type messages answer through the bridge callback. When H5 supplies no
                // callback, function is null and no answer is sent.
                TextUtils.equals(type, "getUserConfiguration") -> function?.onCallBack(JsonUtil.beanToJson(createConfigJson(fontSize)).showLog())
                TextUtils.equals(type, "makeACall") || TextUtils.equals(type, "telService") -> handleCallCustomerService(bean)
                // An anonymous AbstractModel is created only to reach its forced-offline handling,
                // which receives code 3011 and the message from H5.
                TextUtils.equals(type, "sessionCodeExpire") -> object : AbstractModel() {}.handleForceOffline(context, 3011, bean.getParamsElement("message"))
                TextUtils.equals(type, "userInfo") || TextUtils.equals(type, "updateUserInfo") -> function?.onCallBack(JsonUtil.beanToJson(getUserInfoJsonBean()).showLog())
                TextUtils.equals(type, "tradeInfo") -> function?.onCallBack(JsonUtil.beanToJson(getTradeInfoJsonBean()).showLog())
                TextUtils.equals(type, "updateTradeConfig") -> {
                    val params = bean.params
                    // Only the four listed keys are copied into the shared
                    // TradeManager.tradeSetting; any other key is ignored. String?.toBoolean is
                    // true only for "true" in any case, so a missing value gives false, and
                    // missing strings become "". The broadcast goes out once, after all keys, and
                    // only when params is non-empty.
                    if (params != null && params.isNotEmpty()) {
                        val setting = TradeManager.tradeSetting
                        for (key in params.keys) {
                            when (key) {
                                "orderToConfirmByDialog" -> setting.orderToConfirmByDialog = params[key].toBoolean()
                                "idleAutoLockDuration" -> setting.idleAutoLockDuration = params[key] ?: ""
                                "searchMarketPreference" -> setting.searchMarketPreference = params[key] ?: ""
                                "orderToConfirmByPwd" -> setting.orderToConfirmByPwd = params[key].toBoolean()
                                else -> {
                                }
                            }
                        }
                        AppUtil.sendLocalBroadcast(context, "action.TRADE_SETTING_CHANGE")
                    }
                }
                TextUtils.equals("closeWebView", type) -> {
                    // The as? cast gives null for a non-Activity context, and then nothing is
                    // finished.
                    val activity = context as? Activity
                    activity?.finish()
                }
                TextUtils.equals("setNavigationTitle", type) -> {
                    // Storing the title makes onReceivedTitle ignore later document titles. The
                    // value is also passed to the handler's wrap-data callback, with null sent as
                    // "".
                    navigationTitle = bean.getParamsElement("title")
                    val titleData = WebNavigationTitleWrapData(navigationTitle ?: "")
                    handler?.getWrapDataCallback()?.setWrapData(titleData)
                }
                TextUtils.equals("getServerConfig", type) -> function?.onCallBack(JsonUtil.beanToJson(getServerConfigJson()).showLog())
                TextUtils.equals("resetWebView", type) -> {
                    val isReset = bean.getParamsElement("isReset")
                    // Only a value of "true" (any case) reloads the page; a missing value or
                    // "false" does nothing.
                    if (isReset.isNotEmpty() && isReset.toBoolean()) {
                        bridgeWebView.reload()
                    }
                }
                TextUtils.equals(type, "setTradingAccSeq") -> {
                    val tradingAccSeq = bean.getParamsElement("tradingAccSeq")
                    // An empty value is ignored, so the previous TradeManager.tradingAccSeq stays
                    // in place.
                    if (!TextUtils.isEmpty(tradingAccSeq)) {
                        TradeManager.tradingAccSeq = tradingAccSeq
                    }
                }
                else -> receiveCommand(0, bean, function)
            }
        } else if (TextUtils.equals(command, "url")) {
            receiveCommand(2, bean, function)
        } else if (TextUtils.equals(command, "view")) {
            if (TextUtils.equals(type, "openFontConfiguration")) {
                // This prefers the DialogManager popup anchored at the window's root view. If the
                // context is not an Activity or any link in that chain is null, isHaveSet stays
                // false and a plain single-choice dialog is used instead. Both paths store the
                // index, save it with ThemeUtil and push "updateUserConfiguration" with the new
                // config.
                var isHaveSet = false
                (context as? Activity)?.window?.decorView?.rootView?.also {
                    isHaveSet = true
                    DialogManager.showSetFontWindow(context, it, fontSize) { sizeIndex ->
                        fontSize = sizeIndex
                        ThemeUtil.putFontSizeConfig(context, sizeIndex)
                        callBackJs("updateUserConfiguration", createConfigJson(sizeIndex))
                    }
                }
                if (!isHaveSet) {
                    val builder = android.app.AlertDialog.Builder(context)
                    builder.setTitle(R.string.dialog_font_size)
                            .setSingleChoiceItems(R.array.font_size, fontSize) { dialog, which ->
                                fontSize = which
                                ThemeUtil.putFontSizeConfig(context, which)
                                callBackJs("updateUserConfiguration", createConfigJson(which))
                            }
                    builder.create().show()
                }
            } else if (TextUtils.equals(type, "openEditPassword")) {
                val bundle = Bundle()
                // The current trade account is passed as "arg" to the "trade_modify_pwd" container
                // page.
                bundle.putString("arg", TradeManager.getTradeAccount())
                BaseContainerActivity.start(context, "trade_modify_pwd", bundle)
            } else if (TextUtils.equals(type, "jumpLoginPage")) {
                // Only guests are sent to login here; a logged-in user's request is ignored.
                if (AccountUtil.isGuest(context)) {
                    AppManager.toUniformLoginPage(context, LoginEnterWay.VISITOR_TO_SERVICE.type)
                }
            } else if (TextUtils.equals(type, "loginAgain")) {
                // The trade token is cleared before login opens. The entry way depends on guest
                // status: VISITOR_TO_TRADE for guests, TRADE otherwise.
                TradeManager.saveTradeToken("")
                if (AccountUtil.isGuest(context)) {
                    AppManager.toUniformLoginPage(context, LoginEnterWay.VISITOR_TO_TRADE.type)
                } else {
                    AppManager.toUniformLoginPage(context, LoginEnterWay.TRADE.type)
                }
            } else if (TextUtils.equals(type, "showPdf")) {
                val url = bean.getParamsElement("url")
                val title = bean.getParamsElement("name")
                PdfActivity.start(context, url, title, 0)
            } else if (TextUtils.equals(type, "closeWeb")) {
                AppManager.closeAllWeb()
            } else if (TextUtils.equals(type, "onAndroidTouchEvent")) {
                // Only the exact string "ACTION_DOWN" counts as a press; any other value,
                // including a missing one, is sent as false.
                val isDown = bean.getParamsElement("params") == "ACTION_DOWN"
                bridgeWebView.onWebViewTouch(isDown)
            } else {
                receiveCommand(1, bean, function)
            }
        } else {
            receiveCommand(-1, bean, function)
        }
    }

    /** 处理交易登录状态 */
    private fun handleLoginStatus(params: HashMap<String, String>) {
        // A missing "code" defaults to "0", which falls into the empty branch. Messages default to
        // "".
        val code = params.getOrDefault("code", "0").toInt()
        val message: String = params.getOrDefault("message", "")
        when (code) {
            /** Token失效 */
            76, 30231 -> {
                // The dialog shows only while a trade login exists and the page is visible. Its
                // reference is kept so the 990151 branch can close it.
                if (!TradeManager.isTradeLogin() || !isWebViewVisible) return
                tradeOfflineDialog = context.showTradeOfflineDialog(message)
                AppUtil.sendLocalBroadcast(context, "action.CHANGE_USER_CONFIG")
            }
            /** 证券账号重复登录 */
            990151 -> {
                // This is skipped when AccountUtil.isOverdue() or when the page is hidden. It
                // shows DialogActivity, closes this helper's trade-offline dialog and asks the
                // handler to dismiss other dialogs. Any other non-zero code falls to the generic
                // text dialog below.
                if (AccountUtil.isOverdue() || !isWebViewVisible) return
                DialogActivity.start(context, message, false)
                dismissTradeOfflineDialog()
                handler?.onAction("dismiss_other_dialog")
            }
            0 -> {
            }
            else -> message.showTextDialog(context, context.getString(R.string.btn_confirm), {}, {})
        }
    }

    private fun handleCallCustomerService(commandBean: CommandBean) {
        // tel 拨号
        val tel = commandBean.getParamsElement("tel")
        // [副标题, 电话号码]
        val tradeArray = commandBean.getParamsElement("params1")
        // [副标题, 电话号码]
        val companyArray = commandBean.getParamsElement("params2")
        // Up to three entries are built, in order: params1, then params2, then the plain tel.
        // params1 and params2 are JSON array strings. For example, ["A","123"] becomes the title
        // followed by "(A)" with number 123. An empty first element gives the bare title.
        val telList = mutableListOf<TelItem>()
        val title = context.getString(R.string.customer_service_title)

        if (!TextUtils.isEmpty(tradeArray)) {
            val jsonArray = JSONArray(tradeArray)
            val subTitle = if (jsonArray[0] == null || jsonArray[0] == "") "" else "(${jsonArray[0]})"
            val telTxt = if (jsonArray[1] == null || jsonArray[1] == "") "" else jsonArray[1].toString()
            telList.add(TelItem("$title$subTitle", telTxt))
        }

        if (!TextUtils.isEmpty(companyArray)) {
            val jsonArray = JSONArray(companyArray)
            val subTitle = if (jsonArray[0] == null || jsonArray[0] == "") "" else "(${jsonArray[0]})"
            val telTxt = if (jsonArray[1] == null || jsonArray[1] == "") "" else jsonArray[1].toString()
            telList.add(TelItem("$title$subTitle", telTxt))
        }

        if (!TextUtils.isEmpty(tel)) {
            telList.add(TelItem("$title", tel))
        }
        bridgeWebView.showCallCustomerDialog(telList)
    }

    private fun handleGuestOptionalStocks(params: HashMap<String, String>, function: CallBackFunction) {
        // The presenter reads the stored groups, and stocks are taken only from the first default
        // group. The limit is pageSize × pageNum, so the defaults 30 and 1 give 30, and pageSize
        // 20 with pageNum 3 gives up to 60 stocks counted from the start. That is every page so
        // far, not only page 3. The reply is a JSON array of {market, code}.
        val pageSize = params.getOrDefault("pageSize", "30").toInt()
        val pageNum = params.getOrDefault("pageNum", "1").toInt()
        val maxStock = pageSize * pageNum
        val presenter = NewOptionalPresenter(AppManager.getSelfSessionCode(context), SimpleNewOptionalContract())
        val jsonArray = JSONArray()
        var quantity = 0
        for (group in presenter.getAllGroup()) {
            if (group.isFirstDefaultGroup) {
                for (stock in group.stocks) {
                    val jsonObject = JSONObject()
                    quantity++
                    jsonObject.put("market", stock.marketCode)
                    jsonObject.put("code", stock.stockCode)
                    jsonArray.put(jsonObject)
                    if (quantity >= maxStock) {
                        break
                    }
                }
            }
        }
        val result = jsonArray.toString()
        function.onCallBack(result.showLog())
    }

    /**
     * Sends four base URLs to H5; the quote URL passes through removeToken before it is included.
     */
    fun getServerConfigJson(): JsServerInfoBean = JsServerInfoBean(AppManager.getUniformUserUrl(), GlobalConfig.quoteUrl.httpUrl, GlobalConfig.quoteUrl.getUrl().removeToken(), AppManager.getH5BaseUrl())

    fun getUserInfoJsonBean(): JsUserInfoBean {
        // Any exception while filling the bean is logged, and the partly filled bean is still
        // returned, so H5 always gets a reply. For guests, profile fields are blanked, userId is
        // "0" and bindTrade is false, while session and trade fields are still filled. A null
        // bindTrade becomes false.
        val guest = AccountUtil.isGuest(context)
        val jsUserInfoBean = JsUserInfoBean()
        try {
            val user = AccountUtil.getUniformUserInfo(context)
            jsUserInfoBean.isLogin = AccountUtil.isLogin(context)
            jsUserInfoBean.orgCode = APIConfig.getOrgCode()

            val tradeManager = TradeManager
            val tradingAccSeq = tradeManager.tradingAccSeq
            val tradeToken = tradeManager.getTradeToken()
            jsUserInfoBean.sessionId = tradeManager.getTradeLoginResult()?.sessionId
            jsUserInfoBean.trade2faCode = tradeManager.getTradeLoginResult()?.trade2faCode
            jsUserInfoBean.tradeToken = tradeToken
            jsUserInfoBean.tradingAccSeq = tradingAccSeq
            jsUserInfoBean.bcanStatus = tradeManager.bcanStatus
            jsUserInfoBean.sessionCode =  AccountUtil.getUniformToken(context)

            if (user != null) {
                jsUserInfoBean.mobile = if (guest) "" else user.mobile
                jsUserInfoBean.nickName = if (guest) "" else user.nickname
                jsUserInfoBean.bindTrade = if (guest) false else user.bindTrade ?: false
                jsUserInfoBean.userId = if (guest) "0" else user.id.toString()
            }
        } catch (e: Exception) {
            LogUtils.DEBUG.e(e.message)
        }
        return jsUserInfoBean
    }

    private fun getTradeInfoJsonBean(): JsTradeInfoBean {
        // The token sent is the account-wide uniform token, and only while a trade login exists;
        // otherwise H5 gets "".
        return if (TradeManager.isTradeLogin()) {
            val token = AccountUtil.getUniformToken(context)

            JsTradeInfoBean(token)
        } else {
            JsTradeInfoBean("")
        }
    }

    private fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        handler?.onShowCustomView(view, callback)
    }

    fun hideCustomView() {
        // The handler takes down the fullscreen custom view, and the WebView is made visible
        // again.
        handler?.onHideCustomView()
        bridgeWebView.visibility = View.VISIBLE
    }

    fun goBack() {
        bridgeWebView.goBack()
    }

    override fun getViewContext(): Context? {
        return context
    }

    //强制离线
    fun showOfflineHint(result: Result<String>) {
        // Converts a service Result into the same map shape as an H5 "loginStatus" message, so
        // both share handleLoginStatus. This path is not subject to the ignoreError window.
        val params = HashMap<String, String>()
        params["code"] = result.code.toString()
        params["message"] = result.message
        handleLoginStatus(params)
    }

    fun canGoBack(): Boolean {
        return bridgeWebView.canGoBack()
    }

    fun loadUrl(url: String) {
        // The same onError(0) that reloadTask sends before reloading is sent before each explicit
        // load.
        handler?.onError(0)
        bridgeWebView.loadUrl(url)
        LogUtils.DEBUG.i(TAG, "加载的链接(" + hashCode() + ")>>" + url)
    }

    /** WebView页面返回，告知H5 */
    fun onWebViewResume() {
        // The visibility flag gates the login dialogs. H5 receives "PAGE_LIFECYCLE_SHOW" or
        // "PAGE_LIFECYCLE_HIDE" with null params.
        isWebViewVisible = true
        callBackJs2("PAGE_LIFECYCLE_SHOW", null)
        LogUtils.DEBUG.e("webView_visible", "onWebViewResume(${hashCode()})=>>${bridgeWebView.url}=>>$isWebViewVisible")
    }

    /** WebView页面跳转或关闭，告知H5 */
    fun onWebViewStop() {
        isWebViewVisible = false
        callBackJs2("PAGE_LIFECYCLE_HIDE", null)
    }

    fun onActivityDestroy(activity: Activity) {
        // Cancelling first stops a pending reloadTask from reloading a WebView whose activity is
        // going away. The activity is then removed from AppManager's web activity list.
        cancelReloadTask()
        AppManager.getWebActivityList().remove(activity)
    }

    fun dismissTradeOfflineDialog() {
        tradeOfflineDialog?.dismiss()
    }

    /**
     * 处理H5指令
     *
     * @param cmdType  指令类型{0:调手机原生;1:调原生功能;2:加载URL}
     * @param bean     消息内容
     * @param function js回调
     */
    @SuppressLint("SourceLockedOrientationActivity")
    open override fun receiveCommand(cmdType: Int, bean: CommandBean, function: CallBackFunction?) {
        // A handler that returns true has consumed the command. The branches below test content
        // before cmdType, so only the cmdType == 2 branch depends on the type. For example, a
        // "url" command whose content is "log" is handled as a log message.
        if (handler?.receiveCommand(cmdType, bean, function) == true) return
        val type = bean.content
        if (TextUtils.equals(type, "urlMenu") || TextUtils.equals(type, "nativeMenu") || TextUtils.equals(type, "eventMenu")) {
            val text = bean.getParamsElement("text")
            handler?.onReceivedRightTitle(text, bean)
        } else if (TextUtils.equals(type, "addOptional") || TextUtils.equals(type, "deleteOptional")) {
            try {
                // Both actions target the default group, and market is parsed with
                // NumberUtils.toInt. The contract callbacks report "true" or "false" to H5 from
                // the result code. If an exception is thrown before the request is made, it is
                // only logged and H5 gets no callback.
                val defaultGroup = NewOptionalPresenter.helper.findDefaultGroupId()
                val market = NumberUtils.toInt(bean.getParamsElement("market"))
                val stockCode = bean.getParamsElement("code")
                LogUtils.DEBUG.i("WebViewHelper", "market=$market, code=$stockCode")
                val contract = object : SimpleNewOptionalContract() {
                    override fun onDeleteStock(groupId: Int, optionalStocks: List<SimpleStock>, code: Int, msg: String?) {
                        context.toastOptionalMessage(msg)
                        function?.onCallBack(if (code == 0) "true" else "false")
                    }

                    override fun onAddStock(stocks: List<NewOptionalBean>, code: Int, msg: String?) {
                        if (code == 0) {
                            // After a successful add, the success popup lets the user open the
                            // group dialog for the default "all" group.
                            bridgeWebView.showAddOptionalSuccess {
                                val groupId = NewOptionalPresenter.helper.findDefaultAllGroupId()
                                NewOptionalPresenter.helper.addOptionalDialog(context, market, stockCode, 0, groupId) { _, message ->
                                    context.toastOptionalMessage(message)
                                }
                            }
                        } else {
                            CommonUtils.showToast(context, R.string.optional_add_failed)
                        }
                        function?.onCallBack(if (code == 0) "true" else "false")
                    }
                }
                val newOptionalPresenter = NewOptionalPresenter(AppManager.getSelfSessionCode(this.context), contract)
                if (TextUtils.equals(type, "addOptional")) {
                    newOptionalPresenter.addStock(defaultGroup, market, stockCode)
                } else {
                    newOptionalPresenter.deleteStock(defaultGroup, SimpleStock(market, stockCode))
                }
            } catch (e: Exception) {
                LogUtils.ERROR.e("WebViewHelper", "H5通知添加自选失败", e)
            }
        } else if (TextUtils.equals(type, "doRotate")) {
            val isLandscape = bean.getParamsElement("isLandscape").toBoolean()
            handler?.onLandscapeChanged(isLandscape)
        } else if (cmdType == 2) {
            var url = type
            if (!url.lowercase(Locale.ROOT).startsWith("http"))
                url = AccountUtil.getH5ServerUrl(context) + url
            if (!TextUtils.isEmpty(url)) {

                when {
                    PdfActivity.isPdfUrl(url) -> PdfActivity.start(context, url, "", 0)
                    else -> {
                        url = url.appendThemeLanguage()
                        WebActivity.startActivity(context, url, -1)
                    }
                }
            }
        } else if (TextUtils.equals(type, "vipPower")) {
            val funCode = bean.getParamsElement("funCode")
            // The permission for funCode comes from SubscribeUtils and is returned to H5 as a
            // JsPermission JSON string.
            val permission = SubscribeUtils.getFunPermission(context, funCode)
            val jsPermission = JsPermission(funCode, permission)
            val json = JsonUtil.beanToJson(jsPermission)
            function?.onCallBack(json.showLog())
        } else if (TextUtils.equals(type, "log")) {
            val message = bean.getParamsElement("message")
            LogUtils.DEBUG.d(TAG, "message>>$message")
        } else if (TextUtils.equals(type, "getStatusHeight")) {
            // Replies with Constant.iNotchHeight2 converted through px2dp, as a string with a "px"
            // suffix.
            function?.onCallBack("${UIUtils.px2dp(context, Constant.iNotchHeight2 * 1F)}px".showLog())
        } else if (TextUtils.equals(type, "needLogin")) {        //触发登录
            AppUtil.checkIfGuest(context)
        } else if (TextUtils.equals(type, "openStockQuote")) {
            val market = NumberUtils.toInt(bean.getParamsElement("market"))
            val code = bean.getParamsElement("code")
            StockDetailActivity.start(context, BaseStock(market, code))
        } else if (TextUtils.equals(type, "toDayLine")) {
            handleDayLine(bean)
        } else if ("openSearchPage" == bean.content) {
            try {
                // A "warrantAndCBBC" value of "true" opens warrant/CBBC search with request code
                // 2000. Anything else opens global search with 2189, whose result comes back
                // through onActivityResult. If launching throws, the warrant search is opened
                // instead.
                val isSearchWarrantAndCBBC = bean.getParamsElement("warrantAndCBBC")?.toBoolean() == true

                if (isSearchWarrantAndCBBC) {
                    WarrantSearchActivity.startWarrantCBBC(context, Stocks.getSearchWarrantCBBCMarkets(), null, 2000)
                } else {
                    GlobalSearchActivity.startForResult(context, 2189)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                WarrantSearchActivity.startWarrantCBBC(context, Stocks.getSearchWarrantCBBCMarkets(), null, 2000)
            }

        } else if("optionalStockList" == bean.content) {
            val params = bean.params
            // This branch assumes H5 supplied a callback, because the stock list can only be
            // returned through it.
            handleGuestOptionalStocks(params, function!!)
        } else if ("loginStatus" == bean.content) {    //H5通知客户端登录状态
            val params = bean.params
            // Dropped during the 1 s window after an "updateUserInfo" push; see callBackJs.
            if (ignoreError) return //忽略重复调用映射处理错误
            handleLoginStatus(params)
        }
    }

    /**
     * @return true：拦截跳转
     */
    fun handleDayLine(bean: CommandBean): Boolean {
        // Returns true only for "toDayLine", after opening the stock detail page for the given
        // market and code.
        return if (TextUtils.equals(bean.content, "toDayLine")) {
            val market = NumberUtils.toInt(bean.getParamsElement("market"))
            val code = bean.getParamsElement("code")
            StockDetailActivity.start(context, BaseStock(market, code))
            true
        } else false
    }

    private fun createConfigJson(fontSize: Int): JsConfigBean {
        // Builds a fresh snapshot of theme, raise color, language, global font scale (as a float)
        // and device id. It takes the font index as an argument rather than the field, so both
        // font dialogs can send the newly chosen value.
        return JsConfigBean().also {
            val theme = ThemeUtil.getThemeForHtml(context)                        //主题
            val zdf = ThemeUtil.getRaiseForHtml(context)                                //涨跌颜色
            val language = ThemeUtil.getLanguageForParams(context)                    //语言

            it.theme = theme
            it.language = language
            it.font_size = fontSize
            it.raise = zdf
            it.global_font_scale = ThemeUtil.getGlobalFontInt(context).toFloat()
            it.deviceNo = AppManager.getDeviceId()
        }
    }

    companion object {
        const val TAG = "WebViewHelper"
        /**
         * Matched as a substring of console messages in onConsoleMessage. TIME_OUT bounds the wait
         * after "reloadPage", and TIME_HANDLE_ERROR_DELAY sets the length of the ignoreError
         * window.
         */
        const val NO_FUNCTION_ERROR = "WebViewJavascriptBridge: WARNING: javascript handler threw."
        const val TIME_OUT = 10 * 1000L
        const val TIME_HANDLE_ERROR_DELAY = 1000L
    }
}
