/*
 * Shows recommended stocks in a two-column grid when a group has no stocks, and lets the user tick
 * some and add them to the group. The data flow is: changeStocks asks the search view model for
 * recommendations by group; the recommendResultLiveData observer turns the result into a
 * SimpleStock list and requests quotations; the viewQuotationDatas observer maps those quotations
 * into ViewStock rows for the adapter. onBinder keeps each row's isSelected flag in step with its
 * checkbox. addOptionals sends the selected rows to a NewOptionalPresenter and then broadcasts the
 * change. onFragmentShown picks which bottom layout is visible from the parent's group id.
 */
package com.dz.app.main.optional.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.activity.StockDetailActivity
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.optional.activity.OptionalEditActivity
import com.dz.app.main.optional.entity.NewOptionalBean
import com.dz.app.main.optional.presenter.NewOptionalPresenter
import com.dz.app.main.optional.presenter.OptionalContract
import com.dz.app.main.optional.presenter.SimpleNewOptionalContract
import com.dz.app.main.search.GlobalSearchActivity
import com.dz.app.main.search.SearchViewModel
import com.dz.app.manager.AppManager
import com.dz.common.AccountUtil
import com.dz.common.AppUtil
import com.dz.common.BUtils
import com.dz.common.toastOptionalMessage
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.quote.StockType
import com.velvono.quote.entity.ViewStock
import com.velvono.quote.entity.ViewSymbol
import com.velvono.util.CommonUtils
import com.velvono.util.DelayInterval
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils
import com.velvono.widget.ItemCardView

class OptionalEmptyFragment : BaseFragment() {

    /**
     * Gates the trade-login button: a tap only records the login event and starts login when
     * beyond() returns true.
     */
    private val mLoginInterval = DelayInterval(1000)

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_optional_empty
    }

    // region init
    override fun initLayout(view: View?) {
        mRecyclerView = view?.findViewById(R.id.optional_empty_recycler_view_id)
        mLoginView = view?.findViewById(R.id.optional_empty_change_id)

        // Hidden at first; updateBottomLayout shows this layout only for group -5.
        requireView().findViewById<ConstraintLayout>(R.id.optionalEmptyTradeLoginLayoutId)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.optionalEmptyTradeLoginBtnId)?.setOnClickListener {
            if (mLoginInterval.beyond()) {
                AppManager.setLoginEvent("optional_hold")
                AppManager.clickTradeLogin(context)
            }
        }

        mAddOptionalBtnView = view?.findViewById(R.id.optional_empty_my_phone_login_id)
        mAddOptionalBtnView?.setOnClickListener {
            addOptionals()
        }

        view?.findViewById<TextView>(R.id.optional_empty_edit_id)?.run {
            setOnClickListener {
                editOptionals()
            }
        }

        view?.findViewById<TextView>(R.id.optional_empty_add_id)?.run {
            setOnClickListener {
                searchOptionals()
            }
        }

        mRecyclerView!!.layoutManager = GridLayoutManager(context,
            /*spanCount*/
            2)

        val list = ArrayList<ViewStock>()
        // The adapter starts with an empty backing list, and the quotation observer replaces it
        // through setList.
        mAdapter = object : AbsRecyclerAdapterKt<ViewStock>(context, R.layout.dz_item_optional_empty_recomment_item, list, { view, item, _ ->
            onBinder(view, item)
        }) {}
        val adapter = mAdapter!!
        // Looks up the tapped stock in the view model's quotation list, not in the adapter.
        // Positions match because the observer maps each quotation to exactly one row, in the same
        // order.
        adapter.setOnItemClickListener { _, _, pos, _ ->
            val stock = mSearchViewModel?.viewQuotationDatas?.value?.get(pos) ?: return@setOnItemClickListener
            val baseStock = BaseStock(stock.marketId, stock.code)
            StockDetailActivity.start(context, baseStock)
        }
        mRecyclerView!!.adapter = adapter
    }

    /**
     * Recommendations are requested before the observers are registered. A LiveData observer still
     * receives the latest value once this owner is active, so a reply that arrives early is not
     * lost.
     */
    override fun initData() {
        mLoginView?.setOnClickListener {
            changeStocks()
        }
        changeStocks()

        mSearchViewModel?.recommendResultLiveData?.observe(this, Observer {
            // A non-zero code or an empty list counts as no recommendations and clears the grid.
            if (it.code == 0 && !it.list.isNullOrEmpty()) {
                val list = ArrayList<SimpleStock>()
                // pos comes from withIndex over the whole list, so null entries are skipped but
                // still use up an index. For [null, A], A is handled as position 1.
                for ((pos, symbol) in it.list.withIndex()) {
                    if (symbol != null) {
                        list.add(getSimpleStockBy(symbol, pos))
                    }
                }
                mSearchViewModel?.getViewQuotations("112", list)
            } else {
                noRecommendStocks(it.code, it.message)
            }
        })
        mSearchViewModel?.viewQuotationDatas?.observe(this, Observer {
            // An empty quotation result also hides the add button, so nothing can be added from an
            // empty grid.
            if (it.isNullOrEmpty()) {
                post {
                    mAddOptionalBtnView?.visibility = View.GONE
                    mAdapter?.setList(emptyList())
                }
            } else {
                val list = ArrayList<ViewStock>()
                for (quotation in it) {
                    // Picks the display name from the three name variants of the quotation.
                    val name = TransferUtils.transferName(quotation.name, quotation.traditionalName, quotation.englishName)
                    val item = ViewStock.newIndex(quotation.marketId, quotation.code, name, quotation.price
                            , quotation.prevClose, quotation.priceRise, quotation.priceRiseRate, 3, true)
                    list.add(item)
                }
                // The list is built off the post, and only the UI update is posted.
                post {
                    mAddOptionalBtnView?.visibility = View.VISIBLE
                    mAdapter?.setList(list)
                }
            }
        })
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)

        // Runs only after init, because mLoginView and the layouts must already be bound.
        if (isInitDone) {
            val groupId = getGroupId()
            // The refresh button shows only for group 1 or the default all-stocks group. Otherwise
            // it is INVISIBLE, which keeps its layout space.
            if (groupId == 1 || groupId == NewOptionalPresenter.helper.findDefaultAllGroupId()) {
                post {
                    mLoginView?.visibility = View.VISIBLE
                }
            } else {
                mLoginView?.visibility = View.INVISIBLE
            }
            updateBottomLayout(groupId)
        }
    }
    // endregion

    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: AbsRecyclerAdapterKt<ViewStock>? = null
    private var mLoginView: TextView? = null
    private var mAddOptionalBtnView: TextView? = null

    /**
     * Falls back to 0 when the parent fragment does not implement GetGroupIdCallback; 0 then takes
     * the else branch in changeStocks.
     */
    private fun getGroupId(): Int {
        return (parentFragment as? OptionalContract.GetGroupIdCallback)?.getGroupId() ?: 0
    }

    private fun changeStocks() {

        val groupId = getGroupId()

        // Maps the group id to the symbols string sent with the request. For example, group 5 with
        // hasHSHK false requests "1999,43000".
        val symbols = when (groupId) {
            -3 -> "2000"
            -2 -> "43000"
            -1 -> "1999"
            else -> if (AppManager.appSetting.hasHSHK) {
                "1999,8400,8500,43000"
            } else {
                "1999,43000"
            }
        }
        mSearchViewModel?.recommend(111, symbols)
    }

    /**
     * Clears the grid and hides the add button on every call. A toast appears only if the fragment
     * is currently shown: code 2018 uses the local no-recommendation string, and any other code
     * shows the server message when there is one.
     */
    private fun noRecommendStocks(code: Int, msg: String?) {
        post {
            mAdapter?.setList(emptyList())
            mAddOptionalBtnView?.visibility = View.GONE
            if (isFragmentShown) {
                if (code == 2018) {
                    CommonUtils.toast(context, UIUtils.getString(context, R.string.optional_no_recommend))
                } else {
                    if (msg != null) {
                        CommonUtils.toast(context, msg)
                    }
                }
            }
        }
    }

    /**
     * Replaces leading recommendation slots with fixed StockType entries per group. For group -1,
     * slot 0 becomes HK_ZXJT; for group -3, slot 0 becomes HS_ZXJT; for the default all group,
     * slots 0 and 1 become HK_ZXJT and HS_ZXJT. The -1 and -3 checks come first, so they win if
     * findDefaultAllGroupId returns one of those values.
     */
    private fun getSimpleStockBy(vs: ViewSymbol, pos: Int): SimpleStock {
        val groupId = getGroupId()
        return when {
            groupId == -1 -> {
                if (pos == 0) {
                    SimpleStock(StockType.HK_ZXJT.marketId, StockType.HK_ZXJT.code)
                } else {
                    SimpleStock(vs.marketId, vs.code)
                }
            }
            groupId == -3 -> {
                if (pos == 0) {
                    SimpleStock(StockType.HS_ZXJT.marketId, StockType.HS_ZXJT.code)
                } else {
                    SimpleStock(vs.marketId, vs.code)
                }
            }
            groupId == NewOptionalPresenter.helper.findDefaultAllGroupId() -> {
                when (pos) {
                    0 -> SimpleStock(StockType.HK_ZXJT.marketId, StockType.HK_ZXJT.code)
                    1 -> SimpleStock(StockType.HS_ZXJT.marketId, StockType.HS_ZXJT.code)
                    else -> SimpleStock(vs.marketId, vs.code)
                }
            }
            else -> {
                SimpleStock(vs.marketId, vs.code)
            }
        }
    }

    private fun onBinder(view: View, item: ViewStock) {
        val nameView: TextView? = view.findViewById(R.id.optional_empty_item_value_id)
        val pctView: TextView? = view.findViewById(R.id.optional_empty_item_pct_id)
        val checkbox: CheckBox? = view.findViewById(R.id.optional_empty_item_selection_id)
        val markItemView = view.findViewById<ItemCardView>(R.id.optional_empty_item_mark_id)

        // The market badge shows only when Stocks gives a non-empty mark for the market id;
        // otherwise it is removed from layout.
        val mark = Stocks.getMarkString(item.marketId)
        if (mark?.isNotEmpty() == true) {
            markItemView.setText(mark)
            markItemView.setCardBackgroundColor(Stocks.getMarkColorBy(context, mark))
            markItemView.visibility = View.VISIBLE
            AppUtil.setMarkLayoutWidthHeight(context, markItemView)
        } else {
            markItemView.visibility = View.GONE
        }

        nameView?.text = item.name

        // A NaN change percent shows "--" and leaves the text colour as it was.
        if (item.changePct.toDouble().isNaN()) {
            pctView?.text = "--"
        } else {
            pctView?.text = NumberUtils.formatPercentWithSign(item.changePct)
            val defaultColor = UIUtils.getColorByAttr(context, R.attr.optional_empty_r_list_item_pct)
            // Picks the up or down colour attribute from the sign of item.change, with the theme's
            // list colour as the default.
            val textColor = UIUtils.getColor(context, item.change, R.attr.up_color, R.attr.down_color, defaultColor!!)
            pctView?.setTextColor(textColor)
        }

        // The previous listener is cleared before the checked state is set, so on a recycled view
        // the previous item's listener does not fire.
        checkbox?.setOnCheckedChangeListener(null)
        checkbox?.isChecked = item.isSelected
        // A row tap flips isSelected and sets the checkbox. Because the state changes, this fires
        // the checked listener below, which updates the add button.
        view.setOnClickListener {
            item.isSelected = !item.isSelected
            checkbox?.isChecked = item.isSelected
        }
        // Registered only after isChecked is set, so binding itself never changes the add button
        // state.
        checkbox!!.setOnCheckedChangeListener { _, isChecked ->
            item.isSelected = isChecked
            checkAddingButtonState()
        }
    }

    private fun checkAddingButtonState() {
        // The add button is enabled exactly when at least one adapter row is selected.
        mAddOptionalBtnView?.isEnabled = hasItemChecked()
    }

    private fun editOptionals() {
        OptionalEditActivity.start(context as Activity, getGroupId())
    }

    /**
     * Adds every selected row to the group through a new presenter created for each call.
     */
    private fun addOptionals() {
        val items = getCheckedItems()
        if (items.isEmpty()) {
            toast(R.string.no_stock_select)
            return
        }

        // Reads the id through IGetGroupIdCallback and falls back to the default all group.
        // getGroupId, by contrast, uses GetGroupIdCallback and falls back to 0.
        val groupId = (parentFragment as? OptionalContract.IGetGroupIdCallback)?.getGroupId()
                ?: NewOptionalPresenter.helper.findDefaultAllGroupId()
        NewOptionalPresenter(AccountUtil.getUniformToken(context), object : SimpleNewOptionalContract() {
            override fun onAddStock(list: List<NewOptionalBean>, code: Int, message: String?) {
                // The broadcast is sent whether or not the add succeeded, carrying the target
                // group id in the "arg" extra. The message is toasted only on a non-zero code.
                val intent = Intent("action.ADD_OPTIONAL_STOCKS")
                intent.putExtra("arg", groupId)
                AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
                if (code != 0) {
                    context.toastOptionalMessage(message ?: "")
                }
            }
        }).addStocks(groupId, items)
    }

    private fun searchOptionals() {
        GlobalSearchActivity.start(context)
    }

    /**
     * Builds a SimpleStock from the market id and code of each selected adapter row, keeping the
     * adapter's order.
     */
    private fun getCheckedItems(): List<SimpleStock> {
        val items = mAdapter?.getList()
        val checkedItems = ArrayList<SimpleStock>()
        for (item in items!!) {
            if (item.isSelected) {
                checkedItems.add(SimpleStock(item.marketId, item.code))
            }
        }
        return checkedItems
    }

    /**
     * Group -5 shows the trade-login layout instead of recommendations. Any other group requests
     * fresh recommendations each time the fragment is shown, then shows the recommendation layout.
     */
    private fun updateBottomLayout(groupId: Int) {
        if (groupId == -5) {
            post {
                requireView().findViewById<ConstraintLayout>(R.id.optionalEmptyTradeLoginLayoutId)?.visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.optionalEmptyRecommendLayoutId)?.visibility = View.GONE
            }
        } else {
            post {
                changeStocks()
                requireView().findViewById<ConstraintLayout>(R.id.optionalEmptyTradeLoginLayoutId)?.visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.optionalEmptyRecommendLayoutId)?.visibility = View.VISIBLE
            }
        }
    }

    private fun hasItemChecked(): Boolean {
        return getCheckedItems().isNotEmpty()
    }

    /**
     * Scoped to this fragment and created on first access, which happens in changeStocks during
     * initData or in an item click.
     */
    private val mSearchViewModel by lazy {
        ViewModelProvider(this)[SearchViewModel::class.java]
    }
}
