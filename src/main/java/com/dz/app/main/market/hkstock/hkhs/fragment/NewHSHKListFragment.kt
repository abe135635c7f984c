/*
 * Shows top-ten ranking lists for four Hong Kong connect stock boards. Four radio sub-tabs pick
 * the board, and a two-tab TabLayout picks between the percent list in fragment1 and the amount
 * list in fragment2. Every request ends in doRequesting, which reads the selected TabLayout
 * position and asks HSHKPresenter for rows 0 to 10, sorted by field or field2. Results come back
 * through one BridgeAdapter per list, which feeds the matching child fragment, toggles the
 * load-more view and posts a MessageEvent. The checked radio button is the only record of the
 * chosen board, and nextStep stores new sort settings before reloading.
 */
package com.dz.app.main.market.hkstock.hkhs.fragment

import android.view.View
import android.widget.RadioButton
import android.widget.ViewSwitcher
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.SimpleStock
import com.dz.app.entity.Field
import com.dz.app.main.market.hkstock.hkhs.activity.HSHKStockActivity
import com.dz.app.main.market.hkstock.hkhs.presenter.HSHKPresenter
import com.dz.common.setupCustomTab
import com.velvono.app.MessageEvent
import com.velvono.quote.StockType
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.util.LogUtils
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus

/**
 * 交易所榜单列表,全称：港股-沪深港通-交易所榜单列表
 */
class NewHSHKListFragment : BaseLazyFragment(), HSHKCallback {

    private var subTabView1: RadioButton? = null
    private var subTabView2: RadioButton? = null
    private var subTabView3: RadioButton? = null
    private var subTabView4: RadioButton? = null
    private var viewSwitcher: ViewSwitcher? = null
    private var fragment1: NewHSHKStockListFragment? = null
    private var fragment2: NewHSHKStockListFragment2? = null
    private var loadMoreView: View? = null
    /**
     * Radio buttons in index order 0 to 3. This index is passed to doChecking and
     * HSHKStockActivity.start and is returned by getCheckedPosition, so the order must match the
     * listeners in initData.
     */
    private val tabList = ArrayList<RadioButton>()
    private var presenter: HSHKPresenter? = null

    /**
     * One adapter per list. The sortType given in initLayout (2 or 4) decides which child fragment
     * receives its results.
     */
    private var pctListener: BridgeAdapter? = null
    private var amountListener: BridgeAdapter? = null

    //排序方式
    private var field: Field = Field(2, 1)
    /**
     * field drives the percent list and field2 the amount list; nextStep writes field when its
     * code is 0 and field2 otherwise.
     */
    private var field2: Field = Field(4, 1)

    override fun getLayoutResource(): Int {
        return R.layout.fragment_new_hshk_list
    }

    /**
     * Each listener acts only when isChecked is true. When doChecking unchecks the other buttons,
     * their listeners fire with false and do nothing, so one tap gives one request. The board
     * chosen for each index must agree with getCheckedStock.
     */
    override fun initData() {
        super.initData()
        //股票类型切换
        subTabView1?.setOnCheckedChangeListener { v, isChecked ->
            if(isChecked) doCheckingRequesting(0, SimpleStock(StockType.HK_GGT_H_FOR_LIST), false)
        }
        subTabView2?.setOnCheckedChangeListener { v, isChecked ->
            if(isChecked) doCheckingRequesting(1, SimpleStock(StockType.HK_GGT_S_FOR_LIST), false)
        }
        subTabView3?.setOnCheckedChangeListener { v, isChecked ->
            if(isChecked) doCheckingRequesting(2, SimpleStock(StockType.HK_HGT_FOR_LIST), false)
        }
        subTabView4?.setOnCheckedChangeListener { v, isChecked ->
            if(isChecked) doCheckingRequesting(3, SimpleStock(StockType.HK_SGT_FOR_LIST), false)
        }
    }

    override fun initLayout(view: View?) {

        subTabView1 = view?.findViewById(R.id.hshk_list_sub_tab1_id)
        subTabView2 = view?.findViewById(R.id.hshk_list_sub_tab2_id)
        subTabView3 = view?.findViewById(R.id.hshk_list_sub_tab3_id)
        subTabView4 = view?.findViewById(R.id.hshk_list_sub_tab4_id)
        viewSwitcher = view?.findViewById(R.id.hshk_list_switcher_id)
        fragment1 = childFragmentManager.findFragmentById(R.id.hshk_list_stock_fragment1_id)
                as NewHSHKStockListFragment?
        fragment2 = childFragmentManager.findFragmentById(R.id.hshk_list_stock_fragment2_id)
                as NewHSHKStockListFragment2?
        loadMoreView = view?.findViewById(R.id.hshk_load_more_id)
        loadMoreView?.let {
            // Worked example: TabLayout position 0 gives index 1, which gives code 2 and field.
            // Any other position gives index 0, code 4 and field2. The activity receives the
            // checked board position and that field's desc.
            it.setOnClickListener {
                //查看更多
                val index = if (requireView().findViewById<TabLayout>(R.id.hshk_list_tab_id).selectedTabPosition == 0) 1 else 0
                val code = if (index == 0) 4 else 2
                val field = if (index == 0) field2 else field
                HSHKStockActivity.start(context, getCheckedPosition(), code, field.desc)
                LogUtils.DEBUG.d("沪深港通", "点击加载更多")
            }
        }

        //默认选中第一个
        tabList.clear()
        tabList.add(subTabView1!!)
        tabList.add(subTabView2!!)
        tabList.add(subTabView3!!)
        tabList.add(subTabView4!!)
        // Checks the first board before any request, so getCheckedPosition returns 0 and
        // getCheckedStock returns HK_GGT_H_FOR_LIST until the user picks another.
        doChecking(0)
        presenter = HSHKPresenter(SimpleStock(-1, ""), null)
        pctListener = BridgeAdapter(2)
        amountListener = BridgeAdapter(4)

        //tab setup
        val list = mutableListOf(
                getString(R.string.hshk_list_pct_top10),
                getString(R.string.hshk_list_amount_top10)
        )
        // Selecting a tab re-requests the currently checked board; doRequesting then reads
        // selectedTabPosition to choose which list to load.
        val tab = requireView().findViewById<TabLayout>(R.id.hshk_list_tab_id)
        tab.setupCustomTab(list, 0, onTabSelect = {
            doRequesting(getCheckedStock())
        })
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // Reloads only after initialisation is done, and queues the reload through post instead of
        // running it inline.
        if (isInitDone) {
            post {
                refreshImpl(false)
            }
        }
    }

    override fun lazyLoad() {
        refreshImpl(false)
    }

    /**
     * Entry for timed refreshes: isTimeRefresh is true, so the current rows stay and no loading
     * state is shown.
     */
    fun refresh() {
        refreshImpl(true)
    }

    /**
     * A null data skips the copy but still reloads the checked board with a full, non-timed
     * request.
     */
    override fun nextStep(data: Field?, code: Int, msg: String?) {
        data?.let {
            if (code == 0) {
                field.desc = it.desc
                field.sortType = it.sortType
            } else {
                field2.desc = it.desc
                field2.sortType = it.sortType
            }
        }
        refreshImpl(false)
    }

    private fun doChecking(index: Int) {
        tabList.forEachIndexed { idx, radio ->
            radio.isChecked = idx == index
        }
    }

    /**
     * Updates the radio checks first so that later refreshes, which read the checked button,
     * target the same board as this request.
     */
    private fun doCheckingRequesting(index: Int, stockForList: ViewSimpleStock, isTimeRefresh: Boolean = false) {
        doChecking(index)
        doRequesting(stockForList, isTimeRefresh)
    }

    /**
     * TabLayout position 0 loads the percent list; any other position loads the amount list.
     */
    private fun doRequesting(stock: ViewSimpleStock, isTimeRefresh: Boolean = false) {
        //请求数据
        if (requireView().findViewById<TabLayout>(R.id.hshk_list_tab_id).selectedTabPosition == 0) {
            requestPctTop10(stock, isTimeRefresh)
        } else {
            requestAmountTop10(stock, isTimeRefresh)
        }
    }

    /**
     * Returns the first checked index, or 0 when none is checked. tabList must already hold four
     * buttons.
     */
    private fun getCheckedPosition(): Int {
        when {
            tabList[0].isChecked -> {
                return 0
            }
            tabList[1].isChecked -> {
                return 1
            }
            tabList[2].isChecked -> {
                return 2
            }
            tabList[3].isChecked -> {
                return 3
            }
        }
        return 0
    }

    /**
     * Uses the same order and the same fallback as getCheckedPosition, so the position and the
     * board always refer to the same tab.
     */
    private fun getCheckedStock(): ViewSimpleStock {
        when {
            tabList[0].isChecked -> {
                return StockType.HK_GGT_H_FOR_LIST
            }
            tabList[1].isChecked -> {
                return StockType.HK_GGT_S_FOR_LIST
            }
            tabList[2].isChecked -> {
                return StockType.HK_HGT_FOR_LIST
            }
            tabList[3].isChecked -> {
                return StockType.HK_SGT_FOR_LIST
            }
        }
        return StockType.HK_GGT_H_FOR_LIST
    }

    /**
     * Re-applies the current check and reloads whichever list the TabLayout shows.
     */
    private fun refreshImpl(isTimeRefresh: Boolean) {
        doCheckingRequesting(getCheckedPosition(), getCheckedStock(), isTimeRefresh)
    }

    private fun requestPctTop10(stock: ViewSimpleStock, isTimeRefresh: Boolean = false) {
        // Shows ViewSwitcher child 0 before the request. A timed refresh leaves the loading state
        // and the load-more view as they are.
        viewSwitcher?.displayedChild = 0
        if (!isTimeRefresh) fragment1?.setLoadingState()
        if (!isTimeRefresh) loadMoreView?.visibility = View.INVISIBLE
        // The flag is stored on the adapter before the call, so the response can pass it on to
        // fragment1.
        pctListener?.isTimeRefresh = isTimeRefresh
        presenter?.requestMoreSymbolRankingList(stock, 0, 10,
                field.sortType, field.desc, pctListener)
    }

    private fun requestAmountTop10(stock: ViewSimpleStock, isTimeRefresh: Boolean = false) {
        // Mirrors requestPctTop10 with child 1, fragment2, field2 and amountListener.
        viewSwitcher?.displayedChild = 1
        if (!isTimeRefresh) fragment2?.setLoadingState()
        if (!isTimeRefresh) loadMoreView?.visibility = View.INVISIBLE
        amountListener?.isTimeRefresh = isTimeRefresh
        presenter?.requestMoreSymbolRankingList(stock, 0, 10,
                field2.sortType, field2.desc, amountListener)
    }

    /**
     * Routes presenter callbacks by sortType: 2 goes to fragment1 and 4 to fragment2. Any other
     * value only updates load-more and posts the event.
     */
    inner class BridgeAdapter(val sortType: Int,
                              var isTimeRefresh: Boolean = false) : HSHKPresenter.BridgeListener {

        override fun onUpdateDataList(list: MutableList<ViewQuotation>?, code: Int, msg: String?) {
            when (sortType) {
                2 -> {
                    // Copied before delivery so the child knows whether this response belongs to a
                    // timed refresh.
                    fragment1?.isTimeRefresh = isTimeRefresh
                    fragment1?.onUpdateDataList(list, code, msg)
                }
                4 -> {
                    fragment2?.isTimeRefresh = isTimeRefresh
                    fragment2?.onUpdateDataList(list, code, msg)
                }
            }
            // The load-more view appears only after rows arrive; the empty and error callbacks
            // hide it again.
            post {
                loadMoreView?.visibility = View.VISIBLE
            }
            // Posted after every outcome: data, empty or error.
            EventBus.getDefault().post(MessageEvent(13))
        }

        override fun onUpdateEmptyList(msg: String?) {
            when (sortType) {
                2 -> {
                    fragment1?.onUpdateEmptyList(msg)
                }
                4 -> {
                    fragment2?.onUpdateEmptyList(msg)
                }
            }
            post {
                loadMoreView?.visibility = View.INVISIBLE
            }
            EventBus.getDefault().post(MessageEvent(13))
        }

        override fun onUpdateError(code: Int, msg: String?) {
            when (sortType) {
                2 -> {
                    fragment1?.onUpdateError(code, msg)
                }
                4 -> {
                    fragment2?.onUpdateError(code, msg)
                }
            }
            post {
                loadMoreView?.visibility = View.INVISIBLE
            }
            EventBus.getDefault().post(MessageEvent(13))
        }

        override fun setPresenter(presenter: HSHKPresenter?) {

        }

    }

}
