/*
 * A result list screen for a search that opens a stock's detail page on a tap and toggles its
 * optional state from the row. Like the history screen, it defers to the base class when the
 * shared SearchViewModel asks for an H5 callback. Otherwise it builds a stock from the row, opens
 * details, saves history and notifies the host. initData builds the presenter with the host's
 * group id, or 0, and a handler over the same adapter.
 */
package com.dz.app.main.search

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dz.app.base.BaseStock
import com.dz.app.main.market.activity.StockDetailActivity
import com.dz.app.main.optional.presenter.OptionalContract
import com.dz.common.AppUtil
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.common.Callback
import com.velvono.common.OnItemSelectedListener
import com.velvono.quote.entity.ViewSymbol

class GlobalResultSearchFragment : ResultSearchFragment() {

    private val mSearchViewModel: SearchViewModel? by lazy {
        ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)
    }

    override fun onItemClicked(data: ViewSymbol?) {
        if (mSearchViewModel?.isH5CallbackNeed?.value == true) {
            super.onItemClicked(data)
            return
        }
        if (data == null) return
        val stock = BaseStock()
        stock.marketId = data.marketId
        stock.code = data.code
        stock.name = data.name
        stock.twName = data.traditionalName
        stock.enName = data.englishName
        // Unlike the history screen, dec and tradeTimeId are also copied before opening details.
        stock.dec = data.dec
        stock.tradeTimeId = data.tradeTimeId
        stock.symbolFlag = data.symbolFlag
        StockDetailActivity.start(context, stock)
        SearchUtil.addSearchHistory(context, stock, getHistoryCacheKey())
        mTellParentCallback?.nextStep(0, "click")
    }

    override fun createAdapter(): AbsRecyclerAdapterKt<ViewSymbol> {
        // Passes this fragment as the second adapter argument, where the history screen passes
        // null.
        return GlobalSearchAdapter(context, this,
            OnItemSelectedListener { view: View?, obj: ViewSymbol?, position: Int ->
                this.onItemClicked(
                    obj
                )
            },
            OnItemSelectedListener { view: View?, bean: ViewSymbol, position: Int ->
                this.doAddingOptional(
                    bean, position
                )
            }
        )
    }

    override fun needShowExpandLayout(): Boolean {
        return true
    }

    private fun doAddingOptional(bean: ViewSymbol, position: Int) {
        // When the user is a guest, the toggle stops before any presenter call.
        if (AppUtil.checkIfGuest(context)) {
            return
        }
        val stock = BaseStock()
        stock.marketId = bean.marketId
        stock.code = bean.code
        stock.isSelected = bean.isSelected
        // A selected row is removed from optional, and an unselected one is added.
        if (bean.isSelected) mSearchPresenter?.deleteOptional(stock, position) else mSearchPresenter?.addOptional(
            stock,
            position
        )
    }

    /**
     * Both this and needShowExpandLayout are fixed to true for global results.
     */
    override fun hasStockMark(): Boolean {
        return true
    }

    private var mSearchPresenter: com.dz.app.main.search.SearchPresenter? = null
    private var mTellParentCallback: Callback? = null
    override fun initData() {
        super.initData()
        // The host must implement Callback for nextStep to be sent; otherwise clicks do not notify
        // it.
        mTellParentCallback = if (context is Callback) context as Callback else null
        val handler = SimpleGlobalSearchListHandler(context, mMyRootView, mAdapter)
        mSearchPresenter = com.dz.app.main.search.SearchPresenter(if (context is OptionalContract.IGetGroupIdCallback) (context as? OptionalContract.IGetGroupIdCallback)?.groupId ?: 0 else 0, handler)
    }
}
