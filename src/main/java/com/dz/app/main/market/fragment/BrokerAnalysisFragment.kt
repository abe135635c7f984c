/*
 * Shows the brokers with the largest net buying and net selling for one stock, with a selectable
 * period of 1, 5, 20 or 60 days. The stock arrives in the arguments. lazyLoad and the radio
 * buttons call request, which asks BrokerViewModel for data. The LiveData observer then rescales
 * and refills BrokerAnalysisAdapter, where each row draws a buy bar and a sell bar. Requests are
 * cancelled on pause or hide, and isDataLoaded shortens the reload delay after the first
 * successful or empty answer.
 */
package com.dz.app.main.market.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.activity.BrokerHoldingStockRatioActivity
import com.dz.app.manager.GlobalConfig
import com.dz.common.ThemeUtil
import com.velvono.app.recycler.AbsRecyclerViewAdapter
import com.velvono.app.recycler.SimpleViewHolder
import com.velvono.quote.BrokerViewModel
import com.velvono.quote.entity.ViewBrokerAnalysis
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils
import com.velvono.widget.BrokerBarView
import com.velvono.widget.SectionView
import java.util.Objects
import kotlin.math.abs

class BrokerAnalysisFragment : BaseLazyFragment() {

    /**
     * maxBuy and minSell are the reference values that set each side's bar length. The observer
     * sets both to the same figure.
     */
    class BrokerAnalysisAdapter(context: Context, var maxBuy: Double = 0.0, var minSell: Double = 0.0) : AbsRecyclerViewAdapter<ViewBrokerAnalysis.BrokerLine, SimpleViewHolder>(context, arrayListOf()) {

        /**
         * bool picks the side: true for net buy and false for net sell. A null entry blanks the
         * bar and makes it INVISIBLE, so the row keeps its height.
         */
        private fun set(brokerBarView: BrokerBarView, brokerAnalysis: ViewBrokerAnalysis?, maxBuySell: Double, bool: Boolean = true) {
            if (brokerAnalysis == null) {
                brokerBarView.setName("")
                brokerBarView.setBarText("")
                brokerBarView.setBarWidth(0, 0)
                brokerBarView.visibility = View.INVISIBLE
            } else {
                try {
                    brokerBarView.setName(brokerAnalysis.brokerName)
                    val array = UIUtils.getStringArray(context.resources, R.array.number_unit)
                    // Both the value and the reference are divided by 10000 before formatting and
                    // sizing, so they stay on one scale. For example, 25000 becomes 2.5.
                    val netBuySell1 = brokerAnalysis.netBuySell / 10000.0
                    val netBuySell2 = maxBuySell / 10000.0
                    val unit = if (netBuySell1.isNaN()) "--" else QuoteUtils.getAmount(netBuySell1, 2, false, array, true)
                    // A positive value gets "+" on the buy side and "-" on the sell side; zero,
                    // negative or NaN gets no sign.
                    val plus = if (bool) {
                        if (netBuySell1 > 0.0) {
                            "+"
                        } else {
                            ""
                        }
                    } else {
                        if (netBuySell1 > 0.0) {
                            "-"
                        } else {
                            ""
                        }
                    }
                    brokerBarView.visibility = View.VISIBLE
                    brokerBarView.setBarText(plus + unit)
                    // The text stays hidden until setBarWidth runs its callback, so it appears
                    // only once the bar has been sized. A NaN value is sized as 0.
                    brokerBarView.setBarTextVisibility(View.INVISIBLE)
                    brokerBarView.setBarWidth(abs(netBuySell2), abs(if (netBuySell1.isNaN()) 0.0 else netBuySell1)) {
                        brokerBarView.setBarTextVisibility(View.VISIBLE)
                    }
                } catch (e: Exception) {
                    LogUtils.DEBUG.i("买卖经纪商", e.message)
                    brokerBarView.setBarTextVisibility(View.VISIBLE)
                    brokerBarView.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Merges in place rather than swapping the list. Existing rows copy the new broker data
         * into their own objects, and extra new lines are appended. A row whose side is null skips
         * the copy.
         */
        fun replace(newList: List<ViewBrokerAnalysis.BrokerLine>) {
            newList.forEachIndexed { index, brokerLine ->
                if ((index >= 0) and (index < mList.size)) {
                    val line = mList[index]
                    line.netBuyBroker?.copy(brokerLine.netBuyBroker)
                    line.netSellBroker?.copy(brokerLine.netSellBroker)
                } else {
                    mList.add(brokerLine)
                }
            }
            // Leftover rows beyond the new size are cleaned but kept, so the row count never
            // shrinks here.
            if (mList.size > newList.size) {
                for (index in newList.size until mList.size) {
                    mList[index]?.netBuyBroker?.clean()
                    mList[index]?.netSellBroker?.clean()
                }
            }
            notifyDataSetChanged()
        }

        /**
         * Each row binds two bars: the buy side scaled against maxBuy and the sell side against
         * minSell.
         */
        override fun onBindViewHolderImpl(holder: SimpleViewHolder, position: Int) {
            val buy = holder.itemView.findViewById<BrokerBarView>(R.id.itemBrokerAnalysisNetBuyId)
            val sell = holder.itemView.findViewById<BrokerBarView>(R.id.itemBrokerAnalysisNetSellId)
            getItem(position)?.let {
                set(buy, it.netBuyBroker, maxBuy)
                set(sell, it.netSellBroker, minSell, false)
            }
        }

        override fun onCreateViewHolderImpl(parent: ViewGroup, viewType: Int): SimpleViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.dz_item_broker_analysis_line, parent, false)
            return SimpleViewHolder(view, viewType)
        }
    }

    /**
     * Period in days sent with each request; it starts at 1 and each radio-button change sets it
     * to 1, 5, 20 or 60.
     */
    private var mDays = 1
    private var mStock: BaseStock? = null
    /**
     * Becomes true after the first response with code 0 and data, or code 2018. From then on
     * getDelayTime returns 2000 ms.
     */
    private var isDataLoaded = false
    /**
     * Created on first use, with the quote URL set before any request is made.
     */
    private val mBrokerModel: BrokerViewModel by lazy {
        ViewModelProvider(this).get(BrokerViewModel::class.java).apply {
            setUrl(GlobalConfig.quoteUrl.getUrl())
        }
    }
    private val mAdapter: BrokerAnalysisAdapter by lazy { BrokerAnalysisAdapter(context!!) }

    /**
     * Radio ids map to the periods 1, 5, 20 and 60. Each change stores the new period and requests
     * again right away.
     */
    override fun initLayout(view: View?) {
        requireView().findViewById<RadioGroup>(R.id.brokerAnalysisRadioGroupId).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.brokerAnalysisRB1Id -> {
                    onCycleClicked(1)
                }
                R.id.brokerAnalysisRB5Id -> {
                    onCycleClicked(5)
                }
                R.id.brokerAnalysisRB20Id -> {
                    onCycleClicked(20)
                }
                R.id.brokerAnalysisRB60Id -> {
                    onCycleClicked(60)
                }
            }
        }

        requireView().findViewById<SectionView>(R.id.brokerAnalysisSectionId).setOnSubtitleClickListener {
            BrokerHoldingStockRatioActivity.start(context, mStock?.simpleStock)
        }
        mAdapter?.setLoadMoreEnable(false)
        requireView().findViewById<RecyclerView>(R.id.brokerAnalysisRecyclerViewId).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.brokerAnalysisRecyclerViewId).adapter = mAdapter
        mBrokerModel.brokerLineLiveData.observe(this, Observer {
            // Only code 0 with data fills the list, and code 2018 shows the empty state. Any other
            // code leaves the screen and isDataLoaded unchanged.
            if ((it.code == 0) and (it.data != null)) {
                it.data?.let { bal ->
                    requireView().findViewById<TextView>(R.id.brokerAnalysisEmpty).visibility = View.GONE
                    post {
                        // Both sides share the larger of the two maxima, so buy and sell bars are
                        // drawn to one scale. For example, maxBuy 8,000,000 and maxSell 5,000,000
                        // give both a reference of 8,000,000, shown as 800 after scaling.
                        val max = bal.maxBuy.coerceAtLeast(bal.maxSell)
                        mAdapter?.maxBuy = max
                        mAdapter?.minSell = max
                        val netBuySellList = bal.netBuySellList
                        mAdapter?.update(netBuySellList)
                        var tips = UIUtils.getString(context, R.string.net_time_tip)
                        // The tip shows the update time formatted with the pattern "MM月dd日".
                        tips = String.format(tips, DateTimeUtils.getTime(bal.updateTime, "MM月dd日"))
                        requireView().findViewById<TextView>(R.id.brokerAnalysisTip1Id).text = tips
                    }
                }
                isDataLoaded = true
            } else if (it.code == 2018) {
                // Clears the rows and shows the empty-state text instead.
                mAdapter?.update(arrayListOf())
                requireView().findViewById<TextView>(R.id.brokerAnalysisEmpty).visibility = View.VISIBLE
                isDataLoaded = true
            }
        })
    }

    private fun onCycleClicked(day: Int) {
        mDays = day
        request()
    }

    /**
     * Does nothing when no stock is set. Otherwise it sends the market id, code, current period
     * and the language parameter.
     */
    private fun request() {
        mStock?.let {
            mBrokerModel.requestBuySellBrokers(it.marketId, it.code, mDays, ThemeUtil.getLanguageForParams(context))
        }
    }

    /**
     * Pending requests are cancelled whenever the fragment is hidden or paused.
     */
    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        cancelAll()
    }

    override fun onPause() {
        super.onPause()
        cancelAll()
    }

    /**
     * The stock is read under the key "object". requireNonNull throws if it is missing, so the
     * fragment cannot run without it.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        mStock = bundle?.getParcelable("object")
        Objects.requireNonNull(mStock, "stock is null.")
    }

    /**
     * 2000 ms once data has arrived; before that, the base class's delay applies.
     */
    override fun getDelayTime(): Long {
        return if (isDataLoaded) 2000L else super.getDelayTime()
    }

    override fun getLayoutResource(): Int = R.layout.dz_fragment_broker_analysis

    /**
     * The first load uses the default one-day period unless a radio button has changed it.
     */
    override fun lazyLoad() {
        request()
    }
}
