/*
 * Shows cross-border fund flow figures in two panels: a to-HK panel for quote types HK_HKSH and
 * HK_HKSZ, and a to-HS panel for HS_SHHK and HS_SZHK. initLayout binds the same set of child ids
 * inside each panel. lazyLoad calls refresh, which asks a presenter for the four quotes; its
 * listener hands the list to handleMessages. handleMessages routes each stock by type to the
 * matching net, remaining-limit and ratio views, sums net flows per panel and stamps each panel's
 * update time. View writes are queued with post, and one EventBus MessageEvent(13) follows each
 * handled list.
 */
package com.dz.app.main.market.hkstock.hkhs.fragment

import android.view.View
import android.widget.TextView
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.hkstock.hkhs.entity.HSHKBaseStock
import com.dz.app.main.market.hkstock.hkhs.presenter.FundFlowData
import com.dz.app.main.market.hkstock.hkhs.presenter.HSHKFundFlowPresenter
import com.dz.app.main.market.hkstock.hkhs.presenter.IFundFlowListener
import com.dz.app.manager.GlobalConfig
import com.dz.common.BUtils
import com.velvono.app.MessageEvent
import com.velvono.quote.StockType
import com.velvono.quote.chart.MarketUtils
import com.velvono.util.DateTimeUtils
import com.velvono.util.NumberUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils
import org.greenrobot.eventbus.EventBus

/**
 * Fields ending 11/12 belong to the to-HK panel's sh and sz rows, and 21/22 to the to-HS panel's
 * rows. The views stay null until initLayout runs; every writer uses safe calls on them.
 */
class NewHSHKFundFragment : BaseLazyFragment() {
    private var sumView1: TextView? = null
    private var sumView2: TextView? = null

    var netFundView11: TextView? = null
    var netFundView12: TextView? = null
    var netFundView21: TextView? = null
    var netFundView22: TextView? = null

    var restFundView11: TextView? = null
    var restFundView12: TextView? = null
    var restFundView21: TextView? = null
    var restFundView22: TextView? = null

    var hkZhanBiView1: TextView? = null
    var hkZhanBiView2: TextView? = null

    var hsZhanBiView1: TextView? = null
    var hsZhanBiView2: TextView? = null

    private var timeView1: TextView? = null
    private var timeView2: TextView? = null
    /**
     * Parsed update time of the last stock handled for each panel. Types 0 and 1 share longTime1
     * and types 2 and 3 share longTime2, so whichever comes later in the list decides the shown
     * time.
     */
    private var longTime1: Long = 0
    private var longTime2: Long = 0
    /**
     * Readable from outside but written only here; newTime clears it for every stock.
     */
    var isLastUpdateTime = false
        private set

    /**
     * Blanks the to-HK total and sh row: NaN makes formatFund write "--" and setFundRate divide
     * NaN. cleanFunds12 also blanks sumView1, so clearing either row clears the shared total.
     */
    fun cleanFunds1() {
        formatFund(Double.NaN, sumView1, true)
        formatFund(Double.NaN, netFundView11, true)
        formatFund(Double.NaN, restFundView11, true)
        setFundRate(Double.NaN, hkZhanBiView1, true)
    }

    fun cleanFunds12() {
        formatFund(Double.NaN, sumView1, true)
        formatFund(Double.NaN, netFundView12, true)
        formatFund(Double.NaN, restFundView12, true)
        setFundRate(Double.NaN, hkZhanBiView2, true)
    }

    /**
     * Same as the to-HK versions, but the ratio uses the north amount (isSouth false).
     */
    fun cleanFunds2() {
        formatFund(Double.NaN, sumView2, true)
        formatFund(Double.NaN, netFundView21, true)
        formatFund(Double.NaN, restFundView21, true)
        setFundRate(Double.NaN, hsZhanBiView1, false)
    }

    fun cleanFunds22() {
        formatFund(Double.NaN, sumView2, true)
        formatFund(Double.NaN, netFundView22, true)
        formatFund(Double.NaN, restFundView22, true)
        setFundRate(Double.NaN, hsZhanBiView2, false)
    }

    /**
     * No-op bodies for every listener callback except onUpdateFundFlowList, which stays abstract,
     * so the anonymous listener in refresh supplies only that one.
     */
    private abstract class HSHKFundAdapter : IFundFlowListener {
        override fun onUpdateStockChart(stocks: List<FundFlowData>?) {}
        override fun onUpdateFundChart(stocks: List<FundFlowData>?, isSh: Boolean) {}
        override fun onUpdateFundFlow(stock: HSHKBaseStock?, type: Int) {}
        override fun onUpdateFundFlow(stock: HSHKBaseStock?, isSh: Boolean) {}
        override fun setPresenter(presenter: HSHKFundFlowPresenter?) {}
    }

    /**
     * Both panels contain the same child ids, so each lookup is scoped to its panel view to keep
     * the sh and sz rows apart.
     */
    override fun initLayout(rootView: View?) {
        val toHkLayout: View? = rootView?.findViewById(R.id.new_hshk_to_hk_layout_id)
        val hkIdView: TextView? = toHkLayout?.findViewById(R.id.hshk_mark_id)
        val hkTitle1: TextView? = toHkLayout?.findViewById(R.id.hshk_sh_title_id)
        val hkTitle2: TextView? = toHkLayout?.findViewById(R.id.hshk_sz_title_id)

        sumView1 = toHkLayout?.findViewById(R.id.hshk_sum_value_id)
        timeView1 = rootView?.findViewById(R.id.new_hshk_time_value_id)

        netFundView11 = toHkLayout?.findViewById(R.id.hshk_sh_value2_id)
        netFundView12 = toHkLayout?.findViewById(R.id.hshk_sz_value2_id)

        hkZhanBiView1 = toHkLayout?.findViewById(R.id.hshk_sh_zhanbi_value_id)
        hkZhanBiView2 = toHkLayout?.findViewById(R.id.hshk_sz_zhanbi_value_id)

        restFundView11 = toHkLayout?.findViewById(R.id.hshk_sh_value3_id)
        restFundView12 = toHkLayout?.findViewById(R.id.hshk_sz_value3_id)

        val toHsLayout: View? = rootView?.findViewById(R.id.new_hshk_to_hs_layout_id)
        val hsIdView: TextView? = toHsLayout?.findViewById(R.id.hshk_mark_id)
        val hsTitle1: TextView? = toHsLayout?.findViewById(R.id.hshk_sh_title_id)
        val hsTitle2: TextView? = toHsLayout?.findViewById(R.id.hshk_sz_title_id)
        sumView2 = toHsLayout?.findViewById(R.id.hshk_sum_value_id)
        timeView2 = toHsLayout?.findViewById(R.id.new_hshk_time_value_id)

        netFundView21 = toHsLayout?.findViewById(R.id.hshk_sh_value2_id)
        netFundView22 = toHsLayout?.findViewById(R.id.hshk_sz_value2_id)

        hsZhanBiView1 = toHsLayout?.findViewById(R.id.hshk_sh_zhanbi_value_id)
        hsZhanBiView2 = toHsLayout?.findViewById(R.id.hshk_sz_zhanbi_value_id)

        restFundView21 = toHsLayout?.findViewById(R.id.hshk_sh_value3_id)
        restFundView22 = toHsLayout?.findViewById(R.id.hshk_sz_value3_id)
        hkIdView?.setText(R.string.hshk_to_hk)
        hkIdView?.background = UIUtils.getDrawableByAttr(context, R.attr.hshk_mark_hk_id_bg)
        hkTitle1?.setText(R.string.hk_sh)
        hkTitle2?.setText(R.string.hk_sz)
        hsIdView?.setText(R.string.hshk_to_hs)
        hsIdView?.background = UIUtils.getDrawableByAttr(context, R.attr.hshk_mark_hs_id_bg)
        hsTitle1?.setText(R.string.sh_hk)
        hsTitle2?.setText(R.string.sz_hk)
        // The !! throws if either total view was not found, so the layout must hold both panels;
        // only the two totals get the GlobalConfig fonts.
        val views = arrayOf(sumView1!!, sumView2!!)
        GlobalConfig.setNewFonts(context, *views)
    }

    override fun lazyLoad() {
        refresh()
    }

    /**
     * Builds a new presenter on each call and requests the four quote types. A null result list is
     * dropped, and the views keep their previous text.
     */
    fun refresh(){
        val presenter: HSHKFundFlowPresenter = HSHKFundFlowPresenter(object : HSHKFundAdapter() {
            override fun onUpdateFundFlowList(list: List<HSHKBaseStock>?) {
                if (list != null) {
                    handleMessages(list)
                }
            }
        })
        val stocks: MutableList<SimpleStock> = ArrayList()
        stocks.add(SimpleStock(StockType.HK_HKSH_STOCK))
        stocks.add(SimpleStock(StockType.HK_HKSZ_STOCK))
        stocks.add(SimpleStock(StockType.HS_SHHK_STOCK))
        stocks.add(SimpleStock(StockType.HS_SZHK_STOCK))
        presenter.requestSymbolQuotation(stocks)
    }

    /**
     * Text and color are computed at once but written in a posted task, so the last call queued
     * for a view wins.
     */
    fun formatFund(value: Double, tv: TextView?, isClean: Boolean) {
        val color: Int = BUtils.getColor(context, if (isClean) Double.NaN else value, R.attr.home_hshk_fund_value)
        // Worked value: 1.5 becomes 1,500,000, then is formatted with two decimals and the units
        // from R.array.number_unit; NaN stays NaN and is shown as "--".
        val value1: Double = value * 100 * 10000
        var flag = ""
        // Only a positive value with isClean false gets "+". isClean also hands NaN to the color
        // lookup, which is how restLimit values appear with no sign and in the NaN color.
        if (value1 > 0.0 && !isClean) {
            flag = "+"
        }
        val result = if (value1.isNaN()) "--" else flag + NumberUtils.format2ChineseKeepZero(value1, 2,
                true, UIUtils.getStringArray(resources, R.array.number_unit))
        post {
            tv?.text = result
            tv?.setTextColor(color)
        }
    }

    /**
     * Shifts the epoch millis by MarketUtils.getTimeZone() hours before formatting; a zone of 8
     * adds 8 * 3,600,000 = 28,800,000 ms.
     */
    private fun formatTime(longTime: Long, timeView: TextView?) {
        post {
            val correctLongTime: Long = longTime + MarketUtils.getTimeZone() * 1000 * 60 * 60
            val update = DateTimeUtils.getTime(correctLongTime, "MM/dd HH:mm")
            // A null view skips the update without error.
            if (timeView != null) {
                val s: String = String.format(getString(R.string.hshk_update_time), update)
                timeView.text = s
            }
        }
    }

    /**
     * Types 0 and 1 feed the to-HK rows and sumHk; types 2 and 3 feed the to-HS rows and sumHs;
     * any other type is ignored. A repeated type adds to the sum twice, and its later row
     * overwrites the earlier one.
     */
    private fun handleMessages(list: List<HSHKBaseStock>) {
        var sumHk = 0.0
        var sumHs = 0.0
        var isClean1 = false
        var isClean2 = false
        for (stock: HSHKBaseStock in list) {
            when (stock.type) {
                0 -> {
                    sumHk += stock.netFundFlow
                    // newTime calls this callback with false, so the else branch writes the row.
                    // restLimit is passed with isClean true, which suppresses its sign and color.
                    longTime1 = newTime(stock.time, longTime1, true, { isClean ->
                        if (isClean) {
                            isClean1 = isClean
                            post({ cleanFunds1() }, 30)
                        }else{
                            formatFund(stock.netFundFlow, netFundView11, false)
                            formatFund(stock.restLimit, restFundView11, true)
                            setFundRate(stock.netFundFlow, hkZhanBiView1, true)
                        }
                    })
                    // Runs for each stock, so timeView1 ends showing the time of the last type 0
                    // or 1 entry.
                    formatTime(longTime1, timeView1)
                }
                1 -> {
                    sumHk += stock.netFundFlow
                    longTime1 = newTime(stock.time, longTime1, true, { isClean ->
                        if (isClean) {
                            isClean1 = isClean
                            post({ cleanFunds12() }, 30)
                        }else{
                            formatFund(stock.netFundFlow, netFundView12, false)
                            formatFund(stock.restLimit, restFundView12, true)
                            setFundRate(stock.netFundFlow, hkZhanBiView2, true)
                        }
                    })
                    formatTime(longTime1, timeView1)
                }
                2 -> {
                    sumHs += stock.netFundFlow
                    longTime2 = newTime(stock.time, longTime2, false, { isClean ->
                        if (isClean) {
                            isClean2 = isClean
                            post({ cleanFunds2() }, 30)
                        }else{
                            formatFund(stock.netFundFlow, netFundView21, false)
                            formatFund(stock.restLimit, restFundView21, true)
                            setFundRate(stock.netFundFlow, hsZhanBiView1, false)
                        }

                    })
                    formatTime(longTime2, timeView2)
                }
                3 -> {
                    sumHs += stock.netFundFlow
                    longTime2 = newTime(stock.time, longTime2, false, { isClean ->
                        if (isClean) {
                            isClean2 = isClean
                            post({ cleanFunds22() }, 30)
                        }else{
                            formatFund(stock.netFundFlow, netFundView22, false)
                            formatFund(stock.restLimit, restFundView22, true)
                            setFundRate(stock.netFundFlow, hsZhanBiView2, false)
                        }

                    })
                    formatTime(longTime2, timeView2)
                }
                else -> {
                }
            }
        }
        // Totals are written after the loop. For example, net flows of 12.3 and -4.1 give sumHk
        // 8.2, shown with "+". With an empty list both sums stay 0.0.
        formatFund(if (isClean1) Double.NaN else sumHk, sumView1, isClean1)
        formatFund(if (isClean2) Double.NaN else sumHs, sumView2, isClean2)
        // Sent once per handled list, including an empty one.
        EventBus.getDefault().post(MessageEvent(13))
    }

    /**
     * Parses the stock's time string through getTime, runs the callback with false and clears
     * isLastUpdateTime. The returned value replaces the panel's stored time; the longTime and
     * isSouth arguments do not affect it.
     */
    private fun newTime(time: String, longTime: Long, isSouth: Boolean, cleanFund: (isClean: Boolean) -> Unit): Long {
        val newLong: Long = getTime(time)
        cleanFund(false)
        isLastUpdateTime = false
        return newLong
    }

    fun resetLastUpdateTime(){
        isLastUpdateTime = false
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_new_hshk_fund
    }

    /**
     * Ratio is value divided by the panel's total from the presenter: 20 against 500 gives 0.04,
     * formatted as a percentage with two decimals and no sign. The total is read inside the posted
     * task, so it is the presenter's value when the task runs.
     */
    fun setFundRate(value: Double, textView: TextView?, isSouth: Boolean) {
        post {
            val amount: Double = if (isSouth) HSHKFundFlowPresenter.southFundAmount() else HSHKFundFlowPresenter.northFundAmount()
            textView?.text = QuoteUtils.getPercentWithoutSign(value / amount, 2)
        }
    }

    companion object {
        /**
         * Parses a quote time string into the millisecond value that formatTime later shifts by
         * the time zone.
         */
        fun getTime(time: String): Long {
            return DateTimeUtils.getTime(time)
        }
    }
}
