package com.dz.app.main.market.fragment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.main.market.activity.USETFActivity
import com.dz.app.main.market.util.OnGetScrollStateCallback
import com.dz.app.main.market.util.Stocks
import com.dz.app.manager.GlobalConfig
import com.velvono.common.AbsBusEvent
import com.velvono.common.NotifyParent
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.PushHelper
import com.velvono.quote.QuotePush
import com.velvono.quote.UpdateQuotePushView
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils
import com.velvono.widget.NewNestedScrollView

import dz.app.quote.bean.DZQuotePushSnapshots

import kotlinx.android.synthetic.main.dz_fragment_new_us_quotation.*

class NewUSQuotationFragment : BaseLazyFragment(), NotifyParent, OnGetScrollStateCallback {

    // Index card child built from the US index stocks; it is the only child that gets push quotes
    // (through mPushReceiver), and the timer refreshes it only when the summed refresh time is a
    // multiple of 30000.
    private var mUsIndexCardFragment: IndexCardFragment? = null

    private var mUSETFBlockFragment: USETFBlockFragment? = null

    private var mCnConceptStockRankingFragment: CnConceptStockRankingFragment? = null

    private var mExchangeRankingFragment: ExchangeRankingFragment? = null

    private var mUsMarketRankingFragment: MarketRankingFragment? = null

    // Wraps usQuotationScrollViewId; getValue reports its scrolling state to callers of
    // OnGetScrollStateCallback.
    private var mDefaultScrollHandler: NewNestedScrollView.DefaultNewNestedScrollHandler? = null

    // Created and started in initFragments; afterwards it is restarted or stopped only by the
    // resume, pause, shown and hidden callbacks.
    private var mQuotationTimer: QuotationTimer? = null
    private var mPresenter: MarketQuotationViewModel? = null
    private var mPushHelper: PushHelper? = null

    // Running total of the lastRequestTime values reported by timer ticks; it is never reset, so
    // the multiple-of-30000 test depends on every earlier tick.
    private var refreshTimeSum = 0L

    // Guards initFragments, which can be reached both from initLayout (when not lazy) and from
    // lazyLoad, so the children, push and timer are set up once.
    private var isInitFragmentDone = false

    // The first onFragmentShown is skipped because initFragments has already subscribed push and
    // started the timer; later shows re-do that work.
    private var isFirstLoading = true

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_new_us_quotation
    }

    private fun initFragments() {
        // Set before anything else so a re-entrant lazyLoad cannot build a second set of children.
        isInitFragmentDone = true

        // Push items are registered before onFragmentShown so the helper has subscriptions to
        // activate.
        addPushing()
        mPushHelper?.onFragmentShown()

        val usIndexStocks = Stocks.getUSIndexStocks()
        mUsIndexCardFragment = IndexCardFragment.getInstance(usIndexStocks,
                true, 204)
        mUSETFBlockFragment = USETFBlockFragment()
        mCnConceptStockRankingFragment = CnConceptStockRankingFragment()
        val allUSMarkets = Stocks.getAllUSMarkets()
        mUsMarketRankingFragment = MarketRankingFragment.getInstance(allUSMarkets, 202)
        mExchangeRankingFragment = ExchangeRankingFragment()

        // Each child gets lazyLoad=false so it loads as soon as it is attached instead of waiting
        // to be shown.
        mUSETFBlockFragment?.arguments = createBundle()
        mCnConceptStockRankingFragment?.arguments = createBundle()
        mExchangeRankingFragment?.arguments = createBundle()

        childFragmentManager.beginTransaction()
                .replace(R.id.usIndexCardFragmentId, mUsIndexCardFragment!!)
                .replace(R.id.usETFFragmentId, mUSETFBlockFragment!!)
                .replace(R.id.usCnConceptStockRankingFragmentId, mCnConceptStockRankingFragment!!)
                .replace(R.id.usMarketRankingFragmentId, mUsMarketRankingFragment!!)
                .replace(R.id.usExchangeRankingFragmentId, mExchangeRankingFragment!!)
                .commit()

        mUSETFBlockFragment?.setOnMoreClickListener {
            USETFActivity.start(context)
        }

        // Every tick refreshes the rankings, but the index card refreshes only when the total
        // divides by 30000: ticks reporting 30000 then 30000 give totals 30000 and 60000 and
        // refresh both times, while 15000 then 15000 give 15000 (skip) and 30000 (refresh).
        mQuotationTimer = QuotationTimer("美股首页", 30000,
                47000) { _, lastRequestTime ->
            refreshRanking()
            refreshTimeSum += NumberUtils.toLong(lastRequestTime)
            // 累计刷新时长为 30 秒的整数倍时刷新指数卡片
            if (refreshTimeSum % 30000 == 0L) {
                mUsIndexCardFragment?.onRefresh()
            }
        }.apply { start() }
    }

    /**
     * 刷新排行榜和涨跌家数
     */
    private fun refreshRanking() {
        // Shared by the timer and pull-to-refresh; the index card is left out here because each
        // caller decides separately when to refresh it.
        mUSETFBlockFragment?.onRefresh()
        mCnConceptStockRankingFragment?.onRefresh()
        mUsMarketRankingFragment?.onRefresh()
        mExchangeRankingFragment?.onRefresh()

        // Request code 200 matches the viewModelType filter in initData; the call is skipped while
        // the view model has not been created yet.
        mPresenter?.let {
            val allUSMarkets = Stocks.getAllUSMarkets()
            it.requestUpDownNum(allUSMarkets, 200)
        }
    }

    override fun initLayout(view: View?) {
        val colorInt = UIUtils.getColorByAttr(context, R.attr.swipe_refresh_color)

        // The fragment itself is the swipe listener, so a pull gesture ends up in onRefresh.
        newHSHKRootSwipeRefreshLayoutId.setColorSchemeColors(colorInt)
        newHSHKRootSwipeRefreshLayoutId.setOnRefreshListener(this)

        mDefaultScrollHandler = NewNestedScrollView.DefaultNewNestedScrollHandler(usQuotationScrollViewId,
                NewNestedScrollView.DefaultScrollBottomListener())

        // Must exist before initFragments runs below, because addPushing and onFragmentShown go
        // through it.
        mPushHelper = PushHelper(GlobalConfig.quoteUrl, this, PushHelper.HK_MARKET, 1).apply { onCreate() }

        if (!isLazyLoad) {
            initFragments()
        }

        // Assigned after initFragments, so on the non-lazy path the up/down request in
        // refreshRanking is skipped until this is set.
        mPresenter = ViewModelProvider(this).get(MarketQuotationViewModel::class.java).apply {
            setQuoteUrl(GlobalConfig.quoteUrl)
        }
    }

    override fun getValue(): Boolean {
        return mDefaultScrollHandler?.isScrolling ?: false
    }

    override fun notify(data: AbsBusEvent?, resultCode: Int, msg: String?) {
        post {
            // Only a zero result code stops the spinner; other codes leave it to the 10-second
            // fallback in onRefresh.
            if (resultCode == 0) {
                newHSHKRootSwipeRefreshLayoutId.isRefreshing = false
            }
        }
    }

    override fun onRefresh() {
        mUsIndexCardFragment?.onRefresh()
        refreshRanking()

        // Clears the spinner after 10 seconds even if no notify with code 0 arrives.
        post({
            newHSHKRootSwipeRefreshLayoutId.isRefreshing = false
        }, 10000L)
    }

    override fun initData() {
        super.initData()

        mPresenter?.upDownNumLiveData?.observe(this, Observer {
            // Ignores emissions that come from requests with other codes, since the same LiveData
            // can carry other request types.
            if (it != null && it.viewModelType == 200) {
                val upDownEven = it.upDownEven
                usProportionViewId?.setUpDownEven(upDownEven.up,
                        upDownEven.down,
                        upDownEven.even)
            }
        })
    }

    override fun lazyLoad() {
        // Builds the children on first display when lazy loading deferred it, then always asks for
        // fresh up/down counts.
        if (!isInitFragmentDone) {
            initFragments()
        }

        mPresenter?.let {
            val allUSMarkets = Stocks.getAllUSMarkets()
            it.requestUpDownNum(allUSMarkets, 200)
        }
    }

    private fun addPushing() {
        val usIndexStocks = Stocks.getUSIndexStocks()
        val viewSimpleStocks = arrayListOf<ViewSimpleStock>()
        // Converts each index stock into the market, code and id-type triple the push helper
        // subscribes by.
        for (s in usIndexStocks) {
            viewSimpleStocks.add(ViewSimpleStock.create(s.marketId, s.code, s.idtype))
        }

        mPushHelper?.addPushItemOnly(viewSimpleStocks, mPushReceiver)
    }

    private fun createBundle(): Bundle {
        return Bundle().apply {
            putBoolean("lazyLoad", false)
        }
    }

    override fun onResume() {
        super.onResume()
        // The timer stays off for a hidden tab even when the host resumes.
        if (isFragmentShown) {
            mQuotationTimer?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        if (isFragmentShown) {
            mQuotationTimer?.stop()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cancelAll()
    }

    // Turns pushed snapshots into view quotations and hands them to the index card, but only if it
    // implements UpdateQuotePushView; a null list is dropped.
    private val mPushReceiver = object : QuotePush {
        override fun onQuoteListPush(list: List<DZQuotePushSnapshots>?, requestCode: Int) {
            list?.let {
                val arrayListOf = arrayListOf<ViewQuotation>()
                for (snapshot in it) {
                    arrayListOf.add(ViewQuotation.create(snapshot))
                }
                (mUsIndexCardFragment as? UpdateQuotePushView)?.updatePushList(arrayListOf)
            }
        }
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        mUsIndexCardFragment?.onFragmentHidden()
        mUSETFBlockFragment?.onFragmentHidden()
        mCnConceptStockRankingFragment?.onFragmentHidden()
        mUsMarketRankingFragment?.onFragmentHidden()
        mExchangeRankingFragment?.onFragmentHidden()

        // Push subscriptions are cleared on hide, which is why onFragmentShown calls addPushing
        // again.
        mPushHelper?.onFragmentHidden()
        mPushHelper?.clearAllRegisterPush()
        mQuotationTimer?.stop()
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        if (!isFirstLoading) {
            // Posted so the children and the push helper resume after the show transition has been
            // handled.
            this.post {
                mUsIndexCardFragment?.onFragmentShown()
                mUSETFBlockFragment?.onFragmentShown()
                mCnConceptStockRankingFragment?.onFragmentShown()
                mUsMarketRankingFragment?.onFragmentShown()
                mExchangeRankingFragment?.onFragmentShown()
                addPushing()
                mPushHelper?.onFragmentShown()
                mQuotationTimer?.start()
            }
        }
        isFirstLoading = false
    }

}
