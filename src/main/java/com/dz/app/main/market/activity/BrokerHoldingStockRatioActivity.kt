/*
 * Shows one stock's quote header above a paged list of brokers ranked by their holding ratio in
 * that stock. readBundle takes the stock from the launch extras and closes the screen if it is
 * missing; initContentView sets up the list, scroll paging and pull-to-refresh; initContentData
 * attaches observers, sends the first requests and registers for quote pushes. The first quote
 * snapshot is stored in mSymbol, later pushes are merged into it, and each change redraws the
 * header. Broker pages of 50 rows come back through brokerLiveData and are handed to the adapter.
 */
package com.dz.app.main.market.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.app.R
import com.dz.app.base.AppBaseActivity
import com.dz.app.base.SimpleStock
import com.dz.app.manager.GlobalConfig
import com.dz.common.ThemeUtil
import com.velvono.app.SwipeRefreshAdapter
import com.velvono.common.IRefresh
import com.velvono.app.recycler.AbsRecyclerViewAdapter
import com.velvono.app.recycler.EndlessRecyclerOnScrollListener
import com.velvono.app.recycler.FooterViewHolder
import com.velvono.app.recycler.SimpleViewHolder
import com.velvono.app.recycler.SpaceItemDecoration
import com.velvono.quote.BrokerViewModel
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.PushHelper
import com.velvono.quote.QuotePush
import com.velvono.quote.entity.ViewBrokerAnalysis
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewStock
import com.velvono.util.CommonUtils
import com.velvono.util.DateTimeUtils
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils
import com.velvono.widget.BrokerBarView

import dz.app.quote.bean.DZQuotePushSnapshots

import kotlinx.android.synthetic.main.dz_activity_broker_holding_stock_ratio.*

/**
 * 经纪人持股占比
 */
class BrokerHoldingStockRatioActivity : AppBaseActivity(), QuotePush {
    // Created on first access and pointed at the global quote endpoint before any request is made.
    private val mQuoteModel: MarketQuotationViewModel by lazy {
        ViewModelProvider(this).get(MarketQuotationViewModel::class.java).apply {
            setQuoteUrl(GlobalConfig.quoteUrl)
        }
    }
    // Uses the URL string from the same global quote config as the quote model.
    private val mBrokerModel: BrokerViewModel by lazy {
        ViewModelProvider(this).get(BrokerViewModel::class.java).apply {
            setUrl(GlobalConfig.quoteUrl.getUrl())
        }
    }
    // Filled in readBundle; when it is null the activity finishes, so later uses still guard it
    // with let or apply.
    private var mStock: SimpleStock? = null
    // 0.3 becomes maxRatio, the reference value that setBarWidth scales each broker's ratio
    // against.
    private val mAdapter: BrokerHoldingStockRatioAdapter by lazy {
        BrokerHoldingStockRatioAdapter(this, 0.3)
    }

    private var mRefreshAdapter: SwipeRefreshAdapter? = null
    override fun initContentView(contentView: View?) {
        setTitle(R.string.broker_holding_stock_ratio)
        mAdapter.setLoadMoreEnable(true)
        // Must equal the page size of 50 in requestBrokerHoldingStockRatio, because the paging
        // arithmetic below divides by this count.
        mAdapter.canLoadMoreMinCount = 50

        brokerRecyclerViewId.apply {
            layoutManager = LinearLayoutManager(this@BrokerHoldingStockRatioActivity, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(SpaceItemDecoration(0, 0, 0, UIUtils.dp2px(this@BrokerHoldingStockRatioActivity, 10f)))
            adapter = mAdapter
            addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
                override fun onLoadMore(view: View?) {
                    // A full last page means more may exist: with 100 rows, 100 % 50 is 0, so page
                    // 100 / 50 + 1 = 3 is requested. With 73 rows the last page was short, so
                    // loading ends.
                    if (mAdapter.dataCount % mAdapter.canLoadMoreMinCount == 0) {
                        mAdapter.setLoadingMore()
                        // Stops any pull-to-refresh spinner so it and the footer loader are not
                        // shown together.
                        mRefreshAdapter?.finishRefreshing()
                        val pageNum = (mAdapter.dataCount / mAdapter.canLoadMoreMinCount) + 1
                        requestBrokerHoldingStockRatio(pageNum)
                    } else {
                        mAdapter.setLoadingComplete()
                    }
                }
            })
        }

        mRefreshAdapter = SwipeRefreshAdapter(
            brokerSwipeRefreshLayoutId,
            Handler(Looper.getMainLooper()),
            IRefresh {
                // Refresh asks for page 1 again and empties the list, so the next response starts
                // the ranking from scratch.
                requestBrokerHoldingStockRatio()
                mAdapter.update(ArrayList(), false)
                mAdapter.setLoadingComplete()
            },
            intArrayOf(UIUtils.getColorByAttr(this, R.attr.swipe_refresh_color))
        )

        // Footer text colour and size come from theme attributes, with its own no-more-data
        // message.
        mAdapter.setColorAdapter(
            FooterViewHolder.FooterColorAdapter().apply {
                mFooterBackground = 0
                mFooterTextColor = UIUtils.getColorByAttr(this@BrokerHoldingStockRatioActivity, R.attr.market_sd_broker_bar_title)
                mFooterTextSize = 12
                mNoMoreTextId = R.string.loading_no_more
            }
        )
    }

    override fun initContentData() {
        // simpleStockLiveData may be null, in which case no quote ever reaches the header; only
        // the first stock in a response is used.
        mQuoteModel.simpleStockLiveData?.observe(this, Observer {
            runOnUiThread {
                it.list?.let {
                    if(it.isNotEmpty()) {
                        mSymbol = it.get(0)
                        updateView(mSymbol)
                    }
                }
            }
        })

        mBrokerModel.brokerLiveData.observe(this, Observer { ans ->
            runOnUiThread {
                ans.data?.let {
                    it.list?.let {
                        if(it.isNotEmpty()) {
                            // An empty list leaves the current rows untouched, and the response
                            // type decides the flag passed to update.
                            mAdapter.update(it, ans.type > 1)
                        }
                    }

                    // calcDay is parsed to a long and shown as yyyy/MM/dd after the prefix text.
                    brokerUpdateTimeId.text = ""+getString(R.string.broker_holding_stock_ratio_time_tip) + DateTimeUtils.getTime(NumberUtils.toLong(it.calcDay), "yyyy/MM/dd")
                }

                // Runs for every response, even one with no data, so the spinner and footer loader
                // never stay on.
                runOnUiThread {
                    mRefreshAdapter?.finishRefreshing()
                    mAdapter.setLoadingNothing()
                }
            }
        })

        // Both requests go out only after the observers above are attached, so their results are
        // not missed.
        requestQuotation()
        requestBrokerHoldingStockRatio()

        // The push helper must be started with onCreate before the single stock is registered for
        // pushes.
        mStock?.apply {
            mPushHelper.onCreate()
            val stocks = arrayOf(ViewSimpleStock.create(this.marketId, this.code))
            mPushHelper.register(arrayListOf<ViewSimpleStock>(*stocks), this@BrokerHoldingStockRatioActivity)
        }
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)

        // The key "object" matches the one used in start.
        mStock = bundle?.getParcelable("object")
        if (null == mStock) {
            CommonUtils.toast(this, "stock is null")
            finish()
        }
    }

    // Latest quote for the header; stays null until the first snapshot arrives, and push handling
    // depends on that.
    private var mSymbol: ViewStock? = null

    private fun requestQuotation() {
        mStock?.let {
            mQuoteModel.requestSimpleSymbolList(it, true, 0)
        }
    }

    private fun requestBrokerHoldingStockRatio(pageNum: Int = 1) {
        mStock?.let {
            // Requests 50 rows per page in the language chosen by the theme settings.
            mBrokerModel.requestBrokerHoldingStockRatio(it.marketId, it.code, pageNum, 50, ThemeUtil.getLanguageForParams(this))
        }
    }

    private fun updateView(vs: ViewStock?) {
        vs?.let {
            brokerSimpleStockBarId.setData(it, ThemeUtil.getLanguage(this))
            brokerSimpleStockBarId.setIconLayoutHeight()
            setRiseArrow(this, it)
        }
    }

    // The arrow icon is sized to 9 x 10 dp on every call. The arrow's colour follows the theme:
    // red for a rise when red-up is set, green otherwise, and the opposite colour for a fall.
    private fun setRiseArrow(c: Context, vs: ViewStock?) {
        val iconViews = brokerSimpleStockBarId.getPriceEndIconViews()
        UIUtils.setViewWidthHeight(iconViews.second, UIUtils.dp2px(c, 9f).toFloat(), UIUtils.dp2px(c, 10f).toFloat())

        vs?.apply {
            val change = this.changePct
            val redUp = ThemeUtil.isRedColorUp(c)
            when {
                change > 0 -> {
                    iconViews.first?.visibility = View.VISIBLE
                    iconViews.second?.setImageResource(
                        if (redUp) R.mipmap.arrow_red_up else R.mipmap.arrow_green_up
                    )
                }
                change < 0 -> {
                    iconViews.first?.visibility = View.VISIBLE
                    iconViews.second?.setImageResource(
                        if (redUp) R.mipmap.arrow_green_down else R.mipmap.arrow_red_down
                    )
                }
                else -> {
                    // A change of exactly zero hides the first icon view; the arrow image is left
                    // as it was.
                    iconViews.first?.visibility = View.GONE
                }
            }
        }
    }

    // Created on first use, when initContentData registers the stock; pushes arrive at
    // onQuoteListPush.
    private val mPushHelper: PushHelper by lazy {
        PushHelper(GlobalConfig.quoteUrl,
            this,
            "broker_holding_stock_ratio",
            0)
    }

    override fun onQuoteListPush(list: List<DZQuotePushSnapshots>?, requestCode: Int) {
        // A push needs an existing quote to merge into, so pushes that come before the first
        // snapshot are dropped.
        if (mSymbol == null) {
            return
        }

        list?.let {
            for (s in list) {
                // Snapshots are merged in list order, so where two touch the same field the later
                // one wins.
                mSymbol?.copyPush(ViewQuotation.create(s))
            }
            // The redraw is posted to the main thread, so it works whatever thread delivers the
            // push.
            runOnUiThread {
                updateView(mSymbol)
            }
        }
    }

    companion object {
        /**
         * A null stock is still passed on; the new screen then shows a toast and closes itself.
         */
        fun start(context: Context, stock: SimpleStock?) {
            val bundle = Bundle()
            val intent = Intent(context, BrokerHoldingStockRatioActivity::class.java)
            bundle.putParcelable("object", stock)
            intent.putExtras(bundle)

            context.startActivity(intent)
        }
    }

    override fun getContentLayoutResource(): Int {
        return R.layout.dz_activity_broker_holding_stock_ratio
    }

    // Each row is a BrokerBarView built in code, and its bar length is this item's ratio set
    // against maxRatio.
    private class BrokerHoldingStockRatioAdapter(context: Context, var maxRatio: Double = 1.0) : AbsRecyclerViewAdapter<ViewBrokerAnalysis, SimpleViewHolder>(context, ArrayList()) {

        override fun onBindViewHolderImpl(holder: SimpleViewHolder, position: Int) {
            val itemView: View = holder.itemView
            if (itemView is BrokerBarView) {
                val item: ViewBrokerAnalysis? = getItem(position)

                itemView.let {
                    item?.let {
                        // Row 0, the top broker, gets the highlight colour. The colour is set on
                        // every bind because recycled views would otherwise keep the highlight.
                        itemView.setBarColor(
                            UIUtils.getColorByAttr(itemView.context, if (position == 0) R.attr.market_sd_broker_bar_max else R.attr.market_sd_broker_bar)
                        )

                        itemView.setName(it.brokerName)
                        itemView.setBarWidth(maxRatio, item.holdingStockRatio)
                        // The ratio is shown as a percentage with two decimals.
                        itemView.setBarText(NumberUtils.formatPercent(it.holdingStockRatio, 2, true))
                    }
                }
            }
        }

        override fun onCreateViewHolderImpl(parent: ViewGroup, viewType: Int): SimpleViewHolder {
            val context: Context = context
            // The view is built in code rather than inflated; it gets fixed 12sp text and
            // full-width layout params.
            val createView = BrokerBarView(context)
            createView.setBarTextSizeSp(12f)
            createView.setNameTextSizeSp(12f)
            createView.setNameTextColor(UIUtils.getColorByAttr(context, R.attr.market_sd_broker_bar_name))
            createView.setBarTextColor(UIUtils.getColorByAttr(context, R.attr.market_sd_broker_bar_title))
            createView.setBarColor(UIUtils.getColorByAttr(context, R.attr.market_sd_broker_bar))
            createView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            return SimpleViewHolder(createView, viewType)
        }
    }
}
