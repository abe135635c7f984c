/*
 * Hosts a BridgeWebView through a WebViewHelper, and the helper calls back into this fragment as
 * its WebContract view handler. readBundle sets the URL, title and lazy flag. initLayout then
 * binds the views, builds the helper, sets up pull-to-refresh and registers a local broadcast
 * receiver, after which initData loads the page unless loading waits for onFragmentShown. Native
 * events such as login, trade settings, reconnect, quote URL change, search results and scrolling
 * are passed to the page as JS callbacks through the helper. A shared disconnect flag, set by
 * onError and cleared by reload, decides whether a finished load shows the WebView or the error
 * panel.
 */
package com.dz.app.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dz.app.R
import com.dz.app.base.wrap.WebNavigationTitleWrapData
import com.dz.app.main.web.bean.CommandBean
import com.dz.app.main.web.bean.JsUserInfoBean
import com.dz.app.main.web.presenter.WebContract
import com.dz.app.main.web.presenter.WebViewHelper
import com.dz.app.manager.AppManager
import com.dz.app.manager.TradeManager
import com.dz.common.ThemeUtil
import com.velvono.app.IGetWrapData
import com.velvono.app.SwipeRefreshAdapter
import com.velvono.app.WrapData
import com.velvono.common.BroadcastRegister
import com.velvono.common.IRefresh
import com.velvono.quote.Const
import com.velvono.util.JsonUtil
import com.velvono.util.UIUtils
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction

import dz.app.quote.DZJSONParamsWrapper

/**
 * 面向WebView的Fragment
 */
abstract class AbsWebFragment : BaseFragment(), BridgeWebView.OnWebViewScrollChangeListener, WebContract.ViewHandler {

    /**
     * When this returns null, titles arriving as WebNavigationTitleWrapData are passed up to the
     * context instead, if it implements IGetWrapData.
     */
    protected abstract fun getTitleView(): TextView?

    /**
     * 初始化子控件相关信息
     */
    abstract fun initChildLayout()

    /**
     * 加载子控件数据
     */
    abstract fun initChildData()

    /**
     * A missing bundle or key gives an empty url and title and turns lazy loading off, so initData
     * loads at once only if a URL was given.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        url = bundle?.getString("url") ?: "" // webViewHelper加载页面的URL
        title = bundle?.getString("title") ?: "" // 显示在标题的文字
        isLazyLoad = bundle?.getBoolean("lazyLoad") ?: false // 是否延迟到显示时才加载数据
    }

    /**
     * 子类可重写此方法，决定是否拦截url加载
     */
    open fun childShouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return false
    }

    /**
     * Acts only when the app setting enables web errors. The view swap is deferred through post,
     * and disconnect stays true until reload clears it, so onProgressChanged will not bring the
     * WebView back when a later load reaches 100.
     */
    override fun onError(errorCode: Int) {
        val appSetting = AppManager.getAppSetting()
        if (appSetting.isShowWebError) {
            // 网络断开时隐藏WebView并显示错误页
            if (errorCode == -2) {
                disconnect = true
                post {
                    requireView().findViewById<BridgeWebView>(R.id.has_scroll_view_id).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.cl_web).visibility = View.VISIBLE
                }
            } else {
                disconnect = false
            }
        }
    }

    /**
     * Final because initLayout looks up fixed view IDs from this layout.
     */
    final override fun getLayoutResource(): Int {
        return R.layout.fragment_web
    }

    /**
     * 额外关注的本地广播action
     */
    open fun getLocalBroadcast(): Array<String> {
        return arrayOf()
    }

    /**
     * 收到本地广播消息
     */
    open fun onReceive(action: String) {}

    /**
     * Also overwritten by every loadUrl call, so reload targets follow the last loaded page.
     */
    var url = ""

    var title = ""

    /**
     * Cleared after the first deferred load, so later shows only resume the WebView and do not
     * reload it.
     */
    private var isLazyLoad = false
    private var isRefreshEnable = false

    /**
     * Resumes the WebView on every show, pairing with the stop in onFragmentHidden and onPause.
     */
    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        if (isLazyLoad && url.isNotEmpty()) {
            loadUrl(url)
            isLazyLoad = false
        }
        if (webViewHelper != null) {
            webViewHelper?.onWebViewResume()
        }
    }

    override fun onPause() {
        super.onPause()
        webViewHelper?.onWebViewStop()
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        if (webViewHelper != null) {
            webViewHelper?.onWebViewStop()
        }
    }

    /**
     * For example, progress 40 shows the bar at 40, and progress 100 hides it and ends the refresh
     * spinner. progressBar stays null when the setting has no progress bar, so those calls do
     * nothing.
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (needShowProgressBarBelowTitle()) {
            if (newProgress == 100) {
                progressBar?.visibility = View.GONE
                refreshAdapter?.finishRefreshing()
            } else {
                progressBar?.visibility = View.VISIBLE
                progressBar?.progress = newProgress
            }
        } else {
            progressBar?.visibility = View.GONE
            refreshAdapter?.finishRefreshing()
        }

        // Only a complete load while not disconnected swaps the error panel back to the WebView.
        if (newProgress == 100 && !disconnect) {
            requireView().findViewById<BridgeWebView>(R.id.has_scroll_view_id).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_web).visibility = View.GONE
        }
    }

    /**
     * 是否需要在标题底部显示加载进度条
     */
    open fun needShowProgressBarBelowTitle(): Boolean {
        return true
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {}

    override fun onCallPhone(phoneUrl: String?): Boolean {
        return false
    }

    override fun onLandscapeChanged(isLandscape: Boolean) {}

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {}

    override fun onHideCustomView() {}

    /**
     * 收到JS命令调用
     */
    override fun receiveCommand(cmdType: Int, bean: CommandBean?, function: CallBackFunction?): Boolean {
        return false
    }

    override fun onReceivedRightTitle(rightText: String?, bean: CommandBean?) {}

    /**
     * 根据URL加载数据
     *
     * @param url 页面地址
     */
    open fun loadUrl(url: String) {
        this.url = url
        webViewHelper?.loadUrl(url)
    }

    /**
     * webView是否已经滑到了最顶部
     */
    val isWebViewScrollToTop: Boolean
        get() = !(webView?.canScrollVertically(-1) ?: false)

    /**
     * Shared between onError, onProgressChanged and reload.
     */
    private var disconnect = false

    open fun onLoginSuccess() {}

    override fun onAction(action: String?) {}

    /**
     * Routes the helper's interception query to the subclass hook, which defaults to no
     * interception.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return childShouldOverrideUrlLoading(view, request)
    }

    var webRootLayout: LinearLayout? = null
    var webRootLayoutParent: View? = null
    var webTitleLayout: LinearLayout? = null
    var shadowView: View? = null
    var progressBar: ProgressBar? = null
    var webView: BridgeWebView? = null
    var webViewHelper: WebViewHelper? = null

    /**
     * 初始化WebView相关控件、下拉刷新及本地广播
     */
    final override fun initLayout(contentView: View?) {
        ThemeUtil.fitLanguageConfig(context)
        webRootLayoutParent = contentView?.findViewById(R.id.web_view_root_layout_parent_id)
        webRootLayout = contentView?.findViewById(R.id.web_view_root_layout_id)
        webTitleLayout = contentView?.findViewById(R.id.web_view_title_layout_id)

        webView = contentView?.findViewById(R.id.has_scroll_view_id)
        // Without this setting progressBar stays null and progress updates only end the refresh
        // state.
        if (AppManager.getAppSetting().hasWebProgressBar) {
            progressBar = contentView?.findViewById(R.id.web_view_progress_bar_id)
        }
        shadowView = contentView?.findViewById(R.id.web_view_shadow_id)
        // webView!! throws if the layout lacks the view. The helper must exist before
        // initChildLayout and the receiver below use it.
        webViewHelper = WebViewHelper(context, webView!!, this)

        webView!!.setOnWebViewScrollChangeListener(this)

        initChildLayout()

        // Uses requireView, so the fragment's view must already be set when initLayout runs.
        val srf = requireView().findViewById<SwipeRefreshLayout>(R.id.web_srf_id)
        srf.isEnabled = isRefreshEnable
        // A pull gesture calls onWebRefresh, which reloads the page and ends the spinner on
        // completion or after the timeout.
        refreshAdapter = SwipeRefreshAdapter(srf, handler, IRefresh { onWebRefresh() }, intArrayOf(UIUtils.getColorByAttr(context, R.attr.swipe_refresh_color)))
        // The retry button on the error panel goes through reload, which clears disconnect first.
        requireView().findViewById<Button>(R.id.bt_web_refresh_now).setOnClickListener { reload() }
        // 接收通知
        val receiver = ArrayList<String>()
        // Four fixed actions are handled below, and any extra actions a subclass adds fall through
        // to onReceive.
        receiver.add("login.success")
        receiver.add("action.TRADE_SETTING_CHANGE")
        receiver.add("broadcast.change.quote.url")
        receiver.add("action.NETWORK_RECONNECT")
        receiver.addAll(getLocalBroadcast())
        // Trade settings are sent as JSON, and login pushes user info before onLoginSuccess. On
        // reconnect, a page that never loaded is fully reloaded, while a loaded page is asked to
        // refresh itself through reloadPage. With no helper, null == false is false, so the else
        // branch runs and does nothing.
        register = BroadcastRegister.registerLocal(context, { context, intent ->
            when (intent.action) {
                "action.TRADE_SETTING_CHANGE" -> TradeManager.tradeSetting.apply {
                    webViewHelper?.callBackJs2("updateTradeConfigCallback", JsonUtil.beanToJson(this))
                }
                "login.success" -> {
                    val bean: JsUserInfoBean? = webViewHelper?.getUserInfoJsonBean()
                    webViewHelper?.callBackJs("updateUserInfo", bean)
                    onLoginSuccess()
                }
                "action.NETWORK_RECONNECT" -> {
                    if (webViewHelper?.isPageLoadSuccess == false) {
                        reload()
                    } else {
                        webViewHelper?.callBackJs("reloadPage", null)
                    }
                }
                "broadcast.change.quote.url" -> webViewHelper?.apply {
                    callBackJs("updateServerConfig", getServerConfigJson())
                }
                else -> onReceive(intent.action ?: "")
            }
        }, *receiver.toTypedArray())
    }

    /**
     * Created in initLayout, and used by progress updates and onWebRefresh to end the spinner.
     */
    private var refreshAdapter: SwipeRefreshAdapter? = null

    /**
     * Skips the load when no URL was given or loading is deferred. In the deferred case
     * onFragmentShown performs it on the first show.
     */
    final override fun initData() {
        if (!TextUtils.isEmpty(url) && !isLazyLoad) {
            loadUrl(url)
        }
        initChildData()
    }

    /**
     * Held so onDestroy can unregister the receiver.
     */
    private var register: BroadcastRegister? = null

    /**
     * Always asks the page to reload, but resumes the WebView only while the fragment is shown, so
     * hidden fragments stay stopped.
     */
    override fun onResume() {
        super.onResume()
        webViewHelper?.callBackJs2("reloadPage", null)
        if (isFragmentShown) {
            webViewHelper?.onWebViewResume()
        }
    }

    /**
     * Cancels the helper's pending reload task and unregisters the receiver before the references
     * are dropped, so no callback reaches a destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        webViewHelper?.cancelReloadTask()
        register?.unregisterLocal()
        webView = null
        webViewHelper = null
    }

    open fun reload() {
        disconnect = false
        webView?.reload()
    }

    /**
     * 下拉刷新：重新加载页面，5秒后结束刷新状态
     */
    open fun onWebRefresh() {
        reload()
        // Ends the refresh state after 5000 ms in case progress never reaches 100.
        post({ refreshAdapter?.finishRefreshing() }, 5000L)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 搜索页返回所选股票
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                // Anything other than a BaseStock under "object", or no extras at all, gives null
                // and nothing is sent to the page.
                val mark: SymbolMark? = data?.extras?.getParcelable<BaseStock>("object") as? BaseStock
                mark?.let {
                    val marketId = mark.marketId
                    val stockCode = mark.code
                    doCallSearchResultTo(marketId, stockCode)
                }
            }
        }
    }

    /**
     * 回调js方法，搜索结果返回
     */
    private fun doCallSearchResultTo(market: Int, code: String) {
        // Builds a market and code object for the page's selectStockInSearchPage callback.
        val json: DZJSONParamsWrapper = Const.JSONParamsWrapper()
        json.put("market", market)
        json.put("code", code)
        webViewHelper?.callBackJs2("selectStockInSearchPage", json.get())
    }

    override fun getWrapDataCallback(): IGetWrapData {
        return object : IGetWrapData {
            /**
             * Returns null unless the context implements IGetWrapData, in which case the lookup is
             * delegated to it.
             */
            override fun getWrapData(targetClass: Class<*>?): WrapData? {
                var wrapData: WrapData? = null
                context?.let {
                    if( context is IGetWrapData){
                        val iGetWrapData = context as IGetWrapData
                        wrapData = iGetWrapData.getWrapData(targetClass)
                    }
                }
                return wrapData
            }

            override fun setWrapData(wrapData: WrapData?) {
                setWrapDataImpl(wrapData)
            }
        }
    }

    /**
     * Only WebNavigationTitleWrapData is handled, and other types are ignored. The title goes to
     * this fragment's title view, or otherwise to the context with null turned into an empty
     * string.
     */
    private fun setWrapDataImpl(wrapData: WrapData?) {
        if (wrapData is WebNavigationTitleWrapData) {
            val title = wrapData.title
            val titleView = getTitleView()
            if (titleView != null) {
                titleView.text = title
            } else {
                context?.let {
                    if (context is IGetWrapData) {
                        (context as IGetWrapData).setWrapData(WebNavigationTitleWrapData(title ?: ""))
                    }
                }
            }
        }
    }

    private var height = -1

    /**
     * When the page wants scroll events, every offset is sent unless all four are zero. For
     * example, t=120 and oldt=100 is sent, followed by onScrolling(true, 120). Otherwise only
     * onScrolling(false, t) runs.
     */
    override fun onWebViewScrollChanged(webView: BridgeWebView?, l: Int, t: Int, oldl: Int, oldt: Int) {
        if (needWebViewTouchCallback()) {
            val json: DZJSONParamsWrapper = Const.JSONParamsWrapper()
            json.put("l", l)
            json.put("t", t)
            json.put("oldl", oldl)
            json.put("oldt", oldt)
            if (t != 0 || oldt != 0 || l != 0 || oldl != 0) {
                webViewHelper?.callBackJs2("onWebViewTouchEvent", json.get())
            }
            onScrolling(true, t)
        } else {
            onScrolling(false, t)
        }
    }

    /**
     * @param isConsume 是否消耗该事件
     * @param direction 当前垂直滚动位置
     */
    open fun onScrolling(isConsume: Boolean, direction: Int) {

    }

    /**
     * 是否需要传拦截事件到js端，默认父视图自己处理滑动，不需要传递事件
     */
    open fun needWebViewTouchCallback(): Boolean {
        // With the default parentViewCanScroll of true this is false, so the page gets no scroll
        // callbacks.
        return !parentViewCanScroll
    }

    /**
     * 父视图是否可以滚动，当前的视图是否只是一个webView，其他布局都在xml已经布局好
     */
    protected var parentViewCanScroll = true // 默认可以滚动
}
