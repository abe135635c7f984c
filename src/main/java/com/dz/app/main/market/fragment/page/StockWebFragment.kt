/*
 * Hosts an H5 page inside the stock detail pages on top of SimpleWebFragment. getInstance packs
 * shadow, lazy-load and reload options into the arguments, and readBundle restores three of them.
 * isReloadOnShown and isLoaded together decide whether showing the fragment again runs the
 * parent's load. An EventBus message of type 28 with the text AbsPagerFragment sets
 * parentViewCanScroll. The "rollTop" bridge command is answered here by posting MessageEvent(25).
 */
package com.dz.app.main.market.fragment.page

import android.os.Bundle
import android.view.View
import com.dz.app.base.SimpleWebFragment
import com.dz.app.main.web.bean.CommandBean
import com.dz.app.main.web.presenter.ScrollEventConsumeListener
import com.velvono.app.MessageEvent
import com.velvono.util.UIUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import org.greenrobot.eventbus.EventBus

@Suppress("MemberVisibilityCanBePrivate")
class StockWebFragment : SimpleWebFragment() {
    private var scrollConsumeListener: ScrollEventConsumeListener? = null
    private var isHideShadowView = false//是否隐藏阴影
    private var mShadowHeight = -1//自定义阴影高度 -1不设置
    private var isReloadOnShown = true//切换Fragment时是否从新加载H5
    private var isLoaded = false//是否已加载过H5

    companion object {
        /**
         * Shadow height -1 leaves the default height. Only positive values are applied in
         * initChildLayout.
         */
        fun getInstance(
            url: String,
            shadowHeight: Int = -1,
            hideShadowView: Boolean = false,
            isLazyLoad: Boolean = true,
            isReloadOnShown: Boolean = true
        ): StockWebFragment {
            val fragment = StockWebFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putInt("arg5", shadowHeight)
            bundle.putBoolean("arg6", hideShadowView)
            bundle.putBoolean("arg7", isReloadOnShown)
            bundle.putBoolean("lazyLoad", isLazyLoad)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initChildData() {}

    override fun initChildLayout() {
        webTitleLayout?.visibility = View.INVISIBLE
        // INVISIBLE keeps the shadow's space in the layout, while GONE removes it.
        shadowView?.visibility = if (isHideShadowView) View.GONE else View.INVISIBLE
        if (mShadowHeight > 0) UIUtils.setViewHeight(shadowView, mShadowHeight)
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // Bundle.getBoolean and getInt return false and 0 for absent keys. The ?: fallbacks
        // therefore apply only when the bundle itself is null. A height of 0 is then ignored by
        // the positive check.
        isHideShadowView = bundle?.getBoolean("arg6") ?: false
        mShadowHeight = bundle?.getInt("arg5") ?: -1
        isReloadOnShown = bundle?.getBoolean("arg7") ?: true
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        // With reloading off, the first show sets isLoaded and loads. Every later show skips the
        // parent call entirely.
        if (isReloadOnShown || !isLoaded) {
            isLoaded = true
            super.onFragmentShown(isInitDone)
        }
    }

    override fun isNeedEventBus(): Boolean {
        return true
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        if (null != event) {
            if (event.type == 28) {
                if ("AbsPagerFragment" == event.data) {
                    // A what value of 1 allows the parent to scroll; any other value blocks it.
                    parentViewCanScroll = event.what == 1
                }
            }
        }
    }

    override fun onScrolling(isConsume: Boolean, direction: Int) {
        scrollConsumeListener?.onScrollingConsumed(isConsume, direction)
    }

    override fun receiveCommand(cmdType: Int, bean: CommandBean?, function: CallBackFunction?): Boolean {
        // Returning true marks the command as handled. Any other content falls through to the
        // parent's handling.
        return if (bean?.content == "rollTop") {
            EventBus.getDefault().post(MessageEvent(25))
            true
        } else
            super.receiveCommand(cmdType, bean, function)
    }

    fun onUrlChanged(url: String) {
        // The field is updated before loading, so later reloads use the new address.
        this.url = url
        webView?.loadUrl(url)
    }

    fun setScrollConsumeListener(listener: ScrollEventConsumeListener?) {
        scrollConsumeListener = listener
    }

    override fun reloadOnShown() {
        if (isReloadOnShown) super.reloadOnShown()
    }

}
