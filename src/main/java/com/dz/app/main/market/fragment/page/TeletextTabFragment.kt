/*
 * Runs a stock-detail tab that stacks child fragments in one scroll view: a quote chart, an
 * optional money-flow web page, and either a constituent-stock list or a teletext list. initLayout
 * connects pull-to-refresh to the grandparent pager fragment and builds the children through
 * setupFragments. It also watches scrolling to tell the host activity whether its title shows the
 * stock code or the live price. readBundle stores the bundle that is later passed to the chart and
 * teletext children. Scroll stops publish the scroll view's screen bounds to
 * ScrollCallbackHelper's callbacks, as does one delayed call after layout.
 */
package com.dz.app.main.market.fragment.page

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.main.market.fragment.npage.AbsPagerFragment
import com.dz.app.main.market.presenter.QuotationContract
import com.dz.app.main.market.presenter.StockDetailViewModel
import com.dz.app.main.market.util.ScrollCallbackHelper
import com.dz.app.main.market.util.Stocks
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.common.BUtils
import com.dz.common.ThemeUtil
import com.dz.common.appendParams
import com.velvono.app.AbsBaseFragment
import com.velvono.app.SwipeRefreshAdapter
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils
import com.velvono.widget.NewNestedScrollView
import com.velvono.widget.NewSwipeRefreshLayout

class TeletextTabFragment : AbsCommonStockFragment() {
    companion object {
        /**
         * Child fragments are found by these tags, so each child is added only if it is not
         * already present.
         */
        private const val QUOTE = "C_QUOTE"
        private const val TELETEXT = "C_TELETEXT"
        private const val STOCKS = "C_STOCKS"
        private const val FUND = "C_FUND"
    }

    /**
     * Activity scope lets this tab share the symbol data with the other fragments of the same
     * activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(StockDetailViewModel::class.java)
    }
    private val marketViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MarketQuotationViewModel::class.java)
    }
    private var refreshAdapter: SwipeRefreshAdapter? = null
    /**
     * Holds the bundle from readBundle. It is passed as arguments when the chart and teletext
     * children are created.
     */
    private var extra: Bundle? = null
    override fun getLayoutResource(): Int {
        return R.layout.fragment_teletext_tab
    }

    /**
     * 获取资金流向的URL
     */
    private fun getMoneyFlowUrl(): String {
        // Types 1, 2, 15, 20 and 21 show money flow only with HK level 2 when the permission
        // setting is on. Type 6 always shows it, and all other types never do.
        val stockType = Stocks.getStockType(mStock.marketId)
        val isMoneyFlow = when (stockType) {
            1,
            2,
            15,
            20,
            21 -> {
                //是否启动资金柱线根据权限判断
                if (AppManager.appSetting.isFundFlowControlByPermission) {
                    GlobalConfig.levelObject.isHKLevel2()
                } else {
                    true
                }
            }
            6 -> true
            else -> false
        }
        return if (isMoneyFlow) {
            val moneyUrl = GlobalConfig.h5Object.getUrlBy("/money-flow.html")
            // Appends "market=…&code=…&theme=…" from getStockParams.
            moneyUrl.appendParams(getStockParams(mStock))
        } else {
            ""
        }
    }

    private fun onPriceChange() {
        // The price is pushed to the title only while the view is scrolled past the 55dp
        // threshold.
        if (!isShowPriceOnTitle)
            return
        viewModel.symbol.value?.run {
            var title = price
            // When the live price is not valid, the previous close is shown instead.
            if (QuoteUtils.illegal(title)) {
                title = prevClose
            }
            val scale = dec//小数的位数
            val change_ = change//涨跌额
            val color = BUtils.getColor(context, change_, R.attr.app_subtitle)
            val rate = QuoteUtils.getPercentWithSign(changePct, scale)
            mTriggerListener?.onChangePctTriggered(QuoteUtils.getPrice(title, scale), rate, color)
        }


    }


    private var mTriggerListener: QuotationContract.OnChangePctTriggerListener? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is null when the activity does not implement the listener, and the title updates
        // are then skipped.
        mTriggerListener = context as? QuotationContract.OnChangePctTriggerListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * 是否在标题显示价格
     */
    private var isShowPriceOnTitle = false
    override fun initLayout(view: View?) {
        val colorRes = intArrayOf(UIUtils.getColorByAttr(context, R.attr.swipe_refresh_color))
        requireView().findViewById<NewSwipeRefreshLayout>(R.id.tabSwipeRefreshLayout)
            .setColorSchemeColors(colorRes[0])
        // Pull-to-refresh only does work when the grandparent is an AbsPagerFragment. The spinner
        // is stopped by the symbolLiveData observer in initData.
        refreshAdapter = SwipeRefreshAdapter(requireView().findViewById(R.id.tabSwipeRefreshLayout), handler, {
            if (parentFragment?.parentFragment is AbsPagerFragment) {
                (parentFragment?.parentFragment as AbsPagerFragment).onRefresh(requireView().findViewById(R.id.tabSwipeRefreshLayout))
            }
        }, colorRes)
        setupFragments()

        requireView().findViewById<NewNestedScrollView>(R.id.tabScrollView).setOnScrollBottomListener(object : NewNestedScrollView.OnScrollBottomListener {
            override fun onScrollBottom(v: View?, x: Int, y: Int, oldX: Int, oldY: Int) {

            }

            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                // On a 3x screen the pivot is 165px. Scrolling up to t=100 shows the code again,
                // and scrolling down to t=200 switches the title to the price. Equal t and oldt
                // change nothing.
                val pivot = BUtils.dp2px(55)
                if (oldt > t) {//往上滚动
                    if (t <= pivot) {
                        isShowPriceOnTitle = false
                        if (mStock != null)
                            mTriggerListener?.onStockCodeTriggered(mStock.code)
                    }
                } else if (t > oldt) {//往下滚动
                    if (t >= pivot) {
                        isShowPriceOnTitle = true
                        onPriceChange()
                    }
                }

            }

            override fun onScrollStopped(view: View?, t: Int) {
                // The screen bounds are only recalculated when scrolling stops, not on every
                // scroll step.
                onRootVisibleAreaChange()
            }

        })

        //处理初始状态位置
        post({
            // Publishes the starting bounds 2000 ms later, so the layout has settled before its
            // position is measured.
            onRootVisibleAreaChange()
        }, 2000)
    }


    /**
     * The default of -1 means the scroll view's real screen Y is used. Any other value replaces it
     * as the top.
     */
    private fun onRootVisibleAreaChange(scrollY: Int = -1) {
        requireView().findViewById<NewNestedScrollView>(R.id.tabScrollView)?.run {
            val rect = IntArray(2)
            getLocationOnScreen(rect)
            val yOnScreen = if (scrollY == -1) rect[1] else scrollY
            val helper = ScrollCallbackHelper
            if (helper.scrollViewTop != yOnScreen) {
                helper.scrollViewTop = yOnScreen
            }
            // For example, a top of 300 and a height of 1500 give a bottom of 1800, which is
            // passed to every callback.
            val boundBottom = yOnScreen + height
            if (helper.scrollViewBottom != boundBottom) {
                helper.scrollViewBottom = boundBottom
            }
            helper.callbackList.forEach { callback ->
                callback.nextStep(boundBottom, "")
            }
        }
    }

    /**
     * 设置不同的Fragment
     */
    private fun setupFragments() {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        // The tag check keeps children restored by the FragmentManager from being added a second
        // time.
        if (childFragmentManager.findFragmentByTag(QUOTE) == null) fragmentTransaction.add(R.id.chartRootLayout, StockDetailFragment().apply {
            arguments = extra
        }, QUOTE)
        val moneyFlowUrl = getMoneyFlowUrl()
        if (!TextUtils.isEmpty(moneyFlowUrl)) {
            // The web page is given a height of 700dp times the font scale.
            if (childFragmentManager.findFragmentByTag(FUND) == null) fragmentTransaction.add(R.id.stockFundWebView, StockWebFragment.getInstance(moneyFlowUrl, (UIUtils.dp2px(context, 700f) * GlobalConfig.getFontScale(context)).toInt()), FUND)
            requireView().findViewById<FrameLayout>(R.id.stockFundWebView).visibility = View.VISIBLE
        }
        // The constituent-stock list and teletext are exclusive: one container is shown and the
        // other is hidden.
        if (hasConstituentStock()) {
            if (childFragmentManager.findFragmentByTag(STOCKS) == null) fragmentTransaction.add(R.id.constituentStockRootLayout, IndexStocksFragment.getInstance(mStock, true), STOCKS)
            requireView().findViewById<FrameLayout>(R.id.constituentStockRootLayout).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.teletextRootLayout).visibility = View.GONE
        } else {
            if (childFragmentManager.findFragmentByTag(TELETEXT) == null) fragmentTransaction.add(R.id.teletextRootLayout, TeletextFragment().apply {
                arguments = extra
            }, TELETEXT)
            requireView().findViewById<FrameLayout>(R.id.constituentStockRootLayout).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.teletextRootLayout).visibility = View.VISIBLE
        }

        // One transaction adds all missing children together.
        fragmentTransaction.commit()
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        if (!isAdded)
            return
        // The money-flow page is not included, so it gets no hidden or shown events from here.
        arrayOf(QUOTE, TELETEXT, STOCKS).forEach { tag ->
            childFragmentManager.findFragmentByTag(tag)?.let {
                // The isFragmentShown check avoids telling a child it is hidden when it already
                // is. onFragmentShown below uses the same check the other way.
                if (it.isAdded && it is AbsBaseFragment && it.isFragmentShown)
                    (it as AbsBaseFragment).onFragmentHidden()
            }
        }
    }


    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        if (!isAdded)
            return
        arrayOf(QUOTE, TELETEXT, STOCKS).forEach { tag ->
            childFragmentManager.findFragmentByTag(tag)?.let {
                if (it.isAdded && it is AbsBaseFragment && !it.isFragmentShown)
                    (it as AbsBaseFragment).onFragmentShown()
            }
        }
    }

    /**
     * 重新绑定行情数据
     */
    override fun initData() {
        // If symbolLiveData is null, nothing here stops the refresh spinner.
        marketViewModel.symbolLiveData?.observe(this) {
            refreshAdapter?.finishRefreshing()
        }
        viewModel.symbol.observe(this) {
            // Each symbol update refreshes the title price, which is only sent while
            // isShowPriceOnTitle is set.
            onPriceChange()
        }
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        extra = bundle
    }

    private fun getStockParams(stock: ViewSimpleStock): String {
        return "market=" + stock.marketId +
                "&code=" + stock.code +
                "&theme=" + ThemeUtil.getThemeForHtml(context)
    }

    /**
     * 是否显示成分股
     */
    private fun hasConstituentStock(): Boolean {
        val stockType = Stocks.getStockType(mStock.marketId)
        // Index-like types 0, 5, 7 and 12 get the constituent-stock list in place of teletext.
        return stockType == 0 || stockType == 5
                || stockType == 7
                || stockType == 12
    }

}
