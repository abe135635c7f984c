/*
 * Shows, for one stock, the user's holdings, open orders and deal history under three tabs,
 * driving every panel from a single State value. A tab click goes through click and
 * checkContentViewState; when a query is due, requestViewModel adds the tab's child fragment if
 * needed and asks the activity-scoped view model to query. The LiveData observers registered in
 * initData pass each result to a filter method. That method drops results for tabs other than
 * mPosition, keeps only items for mStock, hands them to the child and posts the matching state.
 * setState records mState and setOtherState shows the panel for it, while canTrade decides whether
 * the whole block appears; initLayout must fill colorMap before tab colors can be applied.
 */
package com.dz.app.main.market.fragment.page

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.BaseStock
import com.dz.app.entity.TradeDealHistoryItem
import com.dz.app.entity.TradeEntrustItem
import com.dz.app.entity.TradeHoldItem
import com.dz.app.main.market.presenter.TradeSummaryViewModel
import com.dz.app.main.market.util.Stocks
import com.dz.app.manager.TradeManager
import com.velvono.app.MessageEvent
import com.velvono.util.CommonUtils
import com.velvono.util.UIUtils

import org.greenrobot.eventbus.EventBus

class TradeSummaryFragment : BaseLazyFragment() {

    /**
     * NONE hides the root layout; NO_CONTENT shows the root with every panel hidden; each other
     * value shows one panel in setOtherState.
     */
    enum class State {
        NONE, NO_CONTENT, NEED_LOGIN, LOADING, NO_DATA, HAS_HOLD, HAS_ORDER, HAS_HISTORY
    }

    /**
     * Read from the bundle key "object" in readBundle; while null, canTrade checks market id -1
     * and requestViewModel does nothing.
     */
    private var mStock: BaseStock? = null

    /**
     * Last clicked tab (0 hold, 1 entrust, 2 history), or -1 before any click; in that case a
     * resume re-query matches no branch of requestViewModel.
     */
    private var mPosition = -1

    private var mHoldFragment: TradeHoldInStockFragment? = null
    private var mEntrustFragment: TradeEntrustInStockFragment? = null
    private var mHistoryFragment: TradeHistoryInStockFragment? = null

    /**
     * These attribute ids serve both as icons for getDrawablesByAttr and as keys of colorMap.
     */
    private val downIcon = R.attr.app_3triangle_down
    private val upIcon = R.attr.app_3triangle_up
    /**
     * Filled by initColorMap; setTabState leaves a tab's text color unchanged when its icon has no
     * entry.
     */
    private val colorMap = mutableMapOf<Int, Int>()

    private var mState: State = State.NONE

    /**
     * Scoped to the activity and created on first access, which happens in initData when the
     * observers are registered.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(TradeSummaryViewModel::class.java)
    }

    /**
     * Feeds Stocks.isUSEtf; setSymbolFlag rechecks the state after changing it.
     */
    private var mSymbolFlag = 0

    /**
     * A missing stock is checked as market id -1.
     */
    private fun canTrade(): Boolean {
        return Stocks.isTradableMarket(mStock?.marketId ?: -1)
            || Stocks.isUSEtf(mStock?.marketId ?: -1, mSymbolFlag)
    }

    /**
     * Returns whether a query should run. Clicking the open tab while any panel is visible
     * collapses to NO_CONTENT, so a second click on tab 1 showing HAS_ORDER hides it. A third
     * click finds nothing visible and takes the login branch again, which reopens it.
     */
    private fun checkContentViewState(p: Int): Boolean {
        val isSamePosition = isSamePosition(p)

        if (isSamePosition && isViewVisible()) {
            setState(State.NO_CONTENT)
            return false
        } else {
            return if (TradeManager.isTradeLogin()) {
                setState(State.LOADING)
                true
            } else {
                // 未登录
                setState(State.NEED_LOGIN)
                false
            }
        }

    }

    /**
     * A market that cannot trade forces NONE; otherwise NONE becomes NO_CONTENT and any other
     * state is kept, and setState reapplies it so the views match mState.
     */
    private fun checkViewState() {
        mState = if (canTrade()) {
            if (mState == State.NONE) State.NO_CONTENT
            else mState
        } else {
            State.NONE
        }
        setState(mState)
    }

    /**
     * On the query path requestViewModel sets the tab icons; otherwise NO_CONTENT lowers all three
     * arrows, and NEED_LOGIN raises the clicked tab's arrow.
     */
    private fun click(p: Int) {
        if (checkContentViewState(p)) {
            requestViewModel(p)
        } else {
            if (mState == State.NO_CONTENT) {
                setTabState(intArrayOf(downIcon, downIcon, downIcon))
            } else {
                when (p) {
                    0 -> setTabState(intArrayOf(upIcon, downIcon, downIcon))
                    1 -> setTabState(intArrayOf(downIcon, upIcon, downIcon))
                    2 -> setTabState(intArrayOf(downIcon, downIcon, upIcon))
                }
            }
        }
        // Stored only after the check, so isSamePosition compares against the previously clicked
        // tab.
        mPosition = p
    }

    private fun filterEntrustList(entrustList: List<TradeEntrustItem>) {
        // Every list observer fires independently, so only the entrust tab may render entrust
        // results.
        if (mPosition != 1) {
            return
        }

        if (entrustList.isEmpty()) {
            // An empty result switches state at once, while filtered outcomes go through post.
            setState(State.NO_DATA, R.string.stock_detail_trade_no_entrust)
        } else {
            val list = mutableListOf<TradeEntrustItem>()
            for (item in entrustList) {
                // Keeps only entrusts whose stock code equals the shown stock's code.
                if (item.stockCode == mStock?.code) {
                    list += item
                }
            }

            if (list.isEmpty()) {
                post {
                    setState(State.NO_DATA, R.string.stock_detail_trade_no_entrust)
                }
            } else {
                // The child gets the list before the posted state makes its container visible.
                mEntrustFragment?.onUpdateDataList(list, 0, "success")

                post {
                    setState(State.HAS_ORDER)
                }
            }
        }
    }

    private fun filterHistoryList(historyList: List<TradeDealHistoryItem>) {
        // Only the history tab may render history results.
        if (mPosition != 2) {
            return
        }

        if (historyList.isEmpty()) {
            setState(State.NO_DATA, R.string.stock_detail_trade_no_history)
        } else {
            val list = mutableListOf<TradeDealHistoryItem>()
            for (item in historyList) {
                // Keeps only deals for the shown stock's code.
                if (item.stockCode == mStock?.code) {
                    list += item
                }
            }

            if (list.isEmpty()) {
                post {
                    setState(State.NO_DATA, R.string.stock_detail_trade_no_history)
                }
            } else {
                // The child gets the list before the posted HAS_HISTORY makes its container
                // visible.
                mHistoryFragment?.onUpdateDataList(list, 0, "success")

                post {
                    setState(State.HAS_HISTORY)
                }
            }
        }
    }

    private fun filterHoldList(holdList: List<TradeHoldItem>) {
        // Same guard as for entrusts: only tab 0 may render hold results.
        if (mPosition != 0) {
            return
        }

        // Unlike the entrust and history paths, an empty hold list also goes through post.
        if (holdList.isEmpty()) {
            post {
                setState(State.NO_DATA, R.string.stock_detail_trade_no_hold)
            }
        } else {
            val list = mutableListOf<TradeHoldItem>()

            // Integer division by 1000: market id 2005 gives 2, so only items with bigMarket 2 and
            // the same code are kept.
            val bigMarket = (mStock?.marketId ?: -1) / 1000

            for (item in holdList) {
                if (item.bigMarket == bigMarket && item.stockCode == mStock?.code) {
                    list += item
                }
            }

            if (list.isEmpty()) {
                post {
                    setState(State.NO_DATA, R.string.stock_detail_trade_no_hold)
                }
            } else {
                mHoldFragment?.onUpdateDataList(list, 0, "success")

                post {
                    setState(State.HAS_HOLD)
                }
            }
        }
    }

    /**
     * Maps each arrow attribute to its title color: normal for down, checked for up.
     */
    private fun initColorMap() {
        colorMap[downIcon] =
            UIUtils.getColorByAttr(context, R.attr.market_sd_trade_title)
        colorMap[upIcon] =
            UIUtils.getColorByAttr(context, R.attr.market_sd_trade_title_check)
    }

    private fun isSamePosition(p: Int): Boolean {
        return p == mPosition
    }

    /**
     * Checks the six panels' own visibility, not the root's, so it does not reflect a root hidden
     * by NONE.
     */
    private fun isViewVisible(): Boolean {
        return (requireView().findViewById<FrameLayout>(R.id.tradeSummaryViewPagerId).visibility == View.VISIBLE)
            || (requireView().findViewById<FrameLayout>(R.id.tradeSummaryOrderFragmentId).visibility == View.VISIBLE)
            || (requireView().findViewById<FrameLayout>(R.id.tradeSummaryHistoryFragmentId).visibility == View.VISIBLE)
            || (requireView().findViewById<LinearLayout>(R.id.tradeSummaryEmptyLayoutId).visibility == View.VISIBLE)
            || (requireView().findViewById<TextView>(R.id.tradeSummaryLoadingId).visibility == View.VISIBLE)
            || (requireView().findViewById<LinearLayout>(R.id.tradeSummaryNeedLoginId).visibility == View.VISIBLE)
    }

    /**
     * Results arrive later through the observers in initData. A p outside 0..2 does nothing, and
     * each child is added only once because its field stays set afterwards.
     */
    private fun requestViewModel(p: Int) {
        mStock?.let { stock ->
            when (p) {
                0 -> {
                    // Created on first use if initData did not add it.
                    if (mHoldFragment == null) {
                        val bundle = Bundle()
                        // The stock's dec value goes to the child under "arg1"; the history child
                        // gets no bundle.
                        bundle.putInt("arg1", stock.dec)

                        mHoldFragment = TradeHoldInStockFragment().apply {
                            arguments = bundle
                        }

                        // The commit is scheduled by the fragment manager, not run inline, so the
                        // child may attach after the query starts.
                        childFragmentManager
                            .beginTransaction()
                            .add(R.id.tradeSummaryViewPagerId, mHoldFragment!!, "hold")
                            .commit()
                    }
                    viewModel.queryStockHold(stock.marketId, stock.code)
                    setTabState(intArrayOf(upIcon, downIcon, downIcon))
                }
                1 -> {
                    if (mEntrustFragment == null) {
                        val bundle = Bundle()
                        bundle.putInt("arg1", stock.dec)

                        mEntrustFragment = TradeEntrustInStockFragment().apply {
                            arguments = bundle
                        }

                        childFragmentManager
                            .beginTransaction()
                            .add(R.id.tradeSummaryOrderFragmentId, mEntrustFragment!!, "entrust")
                            .commit()
                    }
                    viewModel.queryStockEntrust(stock.marketId, stock.code)
                    setTabState(intArrayOf(downIcon, upIcon, downIcon))
                }
                2 -> {
                    if (mHistoryFragment == null) {
                        mHistoryFragment = TradeHistoryInStockFragment()

                        childFragmentManager.beginTransaction()
                            .add(
                                R.id.tradeSummaryHistoryFragmentId,
                                mHistoryFragment!!,
                                "history"
                            )
                            .commit()
                    }
                    viewModel.queryStockDealHistory(stock.marketId, stock.code)
                    setTabState(intArrayOf(downIcon, downIcon, upIcon))
                }
            }
        }
    }

    /**
     * Shows the root, then makes each panel visible only for its own state; NO_CONTENT therefore
     * hides all of them.
     */
    private fun setOtherState(state: State, strResId: Int = 0) {
        requireView().findViewById<ConstraintLayout>(R.id.tradeSummaryRootLayoutId)?.apply {
            visibility = View.VISIBLE
        }

        requireView().findViewById<LinearLayout>(R.id.tradeSummaryNeedLoginId)?.apply {
            visibility = if (state == State.NEED_LOGIN) View.VISIBLE else View.GONE
        }

        if (state == State.NO_DATA) {
            requireView().findViewById<LinearLayout>(R.id.tradeSummaryEmptyLayoutId)?.apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.tradeSummaryEmptyId)?.apply {
                // A strResId of 0 falls back to the generic no-data text.
                setText(if (strResId == 0) R.string.no_data_in_today else strResId)
            }
        } else {
            // Unlike the other lookups, this one is not null-safe, so the empty layout must exist
            // in the layout.
            requireView().findViewById<LinearLayout>(R.id.tradeSummaryEmptyLayoutId).visibility =
                View.GONE
        }

        requireView().findViewById<TextView>(R.id.tradeSummaryLoadingId)?.apply {
            visibility = if (state == State.LOADING) View.VISIBLE else View.GONE
        }

        requireView().findViewById<FrameLayout>(R.id.tradeSummaryViewPagerId)?.apply {
            visibility = if (state == State.HAS_HOLD) View.VISIBLE else View.GONE
        }

        requireView().findViewById<FrameLayout>(R.id.tradeSummaryOrderFragmentId)?.apply {
            visibility = if (state == State.HAS_ORDER) View.VISIBLE else View.GONE
        }

        requireView().findViewById<FrameLayout>(R.id.tradeSummaryHistoryFragmentId)?.apply {
            visibility = if (state == State.HAS_HISTORY) View.VISIBLE else View.GONE
        }
    }

    /**
     * NONE hides only the root and leaves the children's visibility as it was.
     */
    private fun setState(state: State = State.NONE, strResId: Int = 0) {
        mState = state

        when (state) {
            State.NO_CONTENT, State.NEED_LOGIN, State.LOADING, State.NO_DATA,
            State.HAS_HOLD, State.HAS_ORDER, State.HAS_HISTORY -> {
                setOtherState(state, strResId)
            }
            else -> {
                requireView().findViewById<ConstraintLayout>(R.id.tradeSummaryRootLayoutId)?.apply {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Expects three attributes in hold, order, history order; each drawable goes at the end of its
     * tab's text.
     */
    private fun setTabState(icons: IntArray) {
        val drawables = UIUtils.getDrawablesByAttr(context, icons)

        val holdId = R.id.tradeSummaryHoldId
        requireView().findViewById<TextView>(holdId).setCompoundDrawablesWithIntrinsicBounds(
            null, null, drawables[0], null
        )
        colorMap[icons[0]]?.let { color ->
            requireView().findViewById<TextView>(holdId).setTextColor(color)
        }

        val orderId = R.id.tradeSummaryOrderId
        requireView().findViewById<TextView>(orderId).setCompoundDrawablesWithIntrinsicBounds(
            null, null, drawables[1], null
        )
        colorMap[icons[1]]?.let { color ->
            requireView().findViewById<TextView>(orderId).setTextColor(color)
        }

        val historyId = R.id.tradeSummaryHistoryId
        requireView().findViewById<TextView>(historyId).setCompoundDrawablesWithIntrinsicBounds(
            null, null, drawables[2], null
        )
        colorMap[icons[2]]?.let { color ->
            requireView().findViewById<TextView>(historyId).setTextColor(color)
        }
    }

    /**
     * Runs only if some panel is visible. When logged in it re-queries the last tab; otherwise
     * checkViewState applies canTrade again.
     */
    private fun updateStateWhileResume() {
        if (isViewVisible()) {
            if (TradeManager.isTradeLogin()) {
                requestViewModel(mPosition)
            } else {
                checkViewState()
            }
        }
    }

    /**
     * Observers use this fragment as lifecycle owner, so they stop delivering once it is
     * destroyed.
     */
    override fun initData() {
        super.initData()

        viewModel.holdList.observe(this) { holdList ->
            filterHoldList(holdList)
        }

        viewModel.entrustList.observe(this) { entrustList ->
            filterEntrustList(entrustList)
        }

        viewModel.historyList.observe(this) { historyList ->
            filterHistoryList(historyList)
        }

        viewModel.entrustActive.observe(this) { result ->
            if (result.code == 0) {
                CommonUtils.toast(
                    context,
                    getString(R.string.stock_detail_trade_more_order_sent)
                )
            }
        }

        viewModel.withdrawResult.observe(this) { result ->
            if (result.code == 0) {
                CommonUtils.toast(
                    context,
                    result.message ?: UIUtils.getString(context, R.string.stock_detail_trade_more_withdraw_success)
                )
            } else {
                CommonUtils.toast(
                    context,
                    result.message ?: UIUtils.getString(context, R.string.stock_detail_trade_more_withdraw_failed)
                )
            }
        }

        // The hold child is added here only when the state has already left NONE; otherwise
        // it is added when the hold tab is first requested.
        if (mState != State.NONE) {
            // Setting mHoldFragment here makes requestViewModel skip creating a second hold child.
            mHoldFragment = TradeHoldInStockFragment()

            val bundle = Bundle()
            // Falls back to 3 when no stock was read from the bundle.
            bundle.putInt("arg1", mStock?.dec ?: 3)
            mHoldFragment!!.arguments = bundle

            childFragmentManager.beginTransaction()
                .add(R.id.tradeSummaryViewPagerId, mHoldFragment!!, "hold")
                .commit()
        }

        // Posts a MessageEvent with code 30 on the default EventBus; what happens next is up to
        // its subscribers.
        requireView().findViewById<TextView>(R.id.tradeSummaryNeedLoginButtonId)?.apply {
            setOnClickListener {
                EventBus.getDefault().post(MessageEvent(30))
            }
        }
    }

    /**
     * Must fill colorMap first, since later setTabState calls color the tabs from it.
     */
    override fun initLayout(view: View?) {
        initColorMap()

        requireView().findViewById<FrameLayout>(R.id.tradeSummaryHoldLayoutId)?.apply {
            setOnClickListener {
                click(0)
            }
        }
        requireView().findViewById<FrameLayout>(R.id.tradeSummaryOrderLayoutId)?.apply {
            setOnClickListener {
                click(1)
            }
        }
        requireView().findViewById<FrameLayout>(R.id.tradeSummaryHistoryLayoutId)?.apply {
            setOnClickListener {
                click(2)
            }
        }

        // The hold container starts hidden, so it appears only once HAS_HOLD is set.
        requireView().findViewById<FrameLayout>(R.id.tradeSummaryViewPagerId)?.apply {
            visibility = View.GONE
        }

        // Applies the initial state: NO_CONTENT for tradable markets, NONE otherwise.
        checkViewState()
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_trade_summary
    }

    /**
     * Left empty; loading is driven by tab clicks, showing and resuming.
     */
    override fun lazyLoad() {
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)

        // Before initialization finishes, the views that checkViewState touches may not be set up.
        if (isInitDone) {
            checkViewState()
        }
    }

    override fun onResume() {
        // Captured before super.onResume runs, so only a resume that follows a pause refreshes the
        // state.
        val isPaused = isPaused

        super.onResume()

        if (isPaused) {
            updateStateWhileResume()
        }
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)

        // Sets the stock that the filter methods, requestViewModel and canTrade depend on.
        mStock = bundle?.getParcelable("object")
    }

    /**
     * Changing the flag can change canTrade, so the visible state is rechecked through post.
     */
    fun setSymbolFlag(symbolFlag: Int) {
        mSymbolFlag = symbolFlag

        post {
            checkViewState()
        }
    }
}
