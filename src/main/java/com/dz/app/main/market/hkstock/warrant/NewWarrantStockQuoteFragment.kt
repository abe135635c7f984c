/*
 * Shows a paged list of warrant and CBBC quotes driven by one WarrantParameter that carries the
 * filter, sort and paging state. readBundle loads that parameter from the "object" extra, or
 * creates a new one, and copies its sort type and direction into the base fragment. Each request
 * writes the base fragment's sort and begin position back into the parameter, builds a query and
 * sends it through a fresh NewQuotationPresenter with this fragment as the receiver. Message
 * events of type 16 merge new conditions and reload from position 0. When the presenter calls
 * nextStep, the same parameter is requested again.
 */
package com.dz.app.main.market.hkstock.warrant

import android.os.Bundle
import android.view.View
import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.fragment.AbsBasicListStockQuoteFragment
import com.dz.app.main.market.fragment.ViewQuotationStockQuoteFragment
import com.dz.app.manager.GlobalConfig
import com.velvono.app.MessageEvent
import com.velvono.common.Callback
import com.velvono.common.IUpdatable
import com.velvono.quote.NewQuotationPresenter
import com.velvono.quote.WarrantParameter
import com.velvono.quote.entity.ViewQuotation
import com.velvono.util.UIUtils
import dz.app.quote.model.DZQueryWarrantCBBCReq

open class NewWarrantStockQuoteFragment : ViewQuotationStockQuoteFragment(), Callback {
    /**
     * Filter, sort and paging state sent with every request; it is non-null once readBundle has
     * run.
     */
    private var mWarrantParameter: WarrantParameter? = null
    /**
     * Receives clicks on the first column title, which are forwarded by onFirstTitleClicked.
     */
    private var mFirstTitleClickListener: View.OnClickListener? = null
    override fun isFragmentShowOnCreate(): Boolean {
        return true
    }

    override fun getFrom(): String {
        return "warrant_cbbc"
    }

    /**
     * A null parameter sends nothing. Each call builds its own presenter, whose hash code becomes
     * the tag that both builds the query and labels the request.
     */
    private fun requestWarrantSymbolList(parameter: WarrantParameter?, iupdatable: IUpdatable<ViewQuotation>) {
        if (parameter != null) {
            val baseUrl: String = GlobalConfig.quoteUrl.getUrl()
            val quotationPresenter = NewQuotationPresenter(baseUrl)
            val from: String = "" + quotationPresenter.hashCode()
            // The page size comes from the base fragment's requestCount and must be set before
            // getNewData so the query includes it.
            parameter.setCount(requestCount)
            val query: DZQueryWarrantCBBCReq = parameter.getNewData(baseUrl, from, false)
            quotationPresenter.requestWarrantSymbolList(query, from, false, iupdatable, 0)
        }
    }

    override fun initChildData() {
        super.initChildData()
        val normalDrawable = UIUtils.getDrawableByAttr(context, R.attr.market_hk_warrant_filtrate)
        val textColor = UIUtils.getColorByAttr(context, R.attr.market_hk_warrant_filtrate_text)
        val drawablePadding = UIUtils.dp2px(context, 12f)
        // The first title gets the filter drawable with 12dp padding on both sides, and its clicks
        // go to whatever listener setFirstTitleClickListener stored.
        setListViewFirstTitleSortStyle(normalDrawable, textColor, drawablePadding, drawablePadding) { v ->
            onFirstTitleClicked(v)
        }
        // The scroll listener is the host context, or else the grandparent fragment
        mOnBasicScrollListener =
                context as? AbsBasicListStockQuoteFragment.OnBasicScrollListener
                ?: parentFragment?.parentFragment as? AbsBasicListStockQuoteFragment.OnBasicScrollListener
    }

    /**
     * Re-requests with the parameter as it stands, so the begin position left by the last request
     * is reused.
     */
    protected open fun refreshPush() {
        requestWarrantSymbolList(mWarrantParameter, this)
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        if (event != null) {
            val data = event.data
            val parameter = if (data is WarrantParameter) data else null
            // Only type 16 events whose data is a WarrantParameter change the filter; every other
            // event is handled by the base class alone.
            if (event.type == 16 && parameter != null) {
                updateWarrantParameter(parameter)
            }
        }
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        val serializableExtra = bundle?.getSerializable("object")
        mWarrantParameter = if (serializableExtra is WarrantParameter) serializableExtra else null
        if (mWarrantParameter == null) {
            mWarrantParameter = WarrantParameter()
        }
        // The sort type and direction start from the parameter, so a parameter passed in with a
        // sort opens the list already sorted that way.
        mSortType = mWarrantParameter!!.getSortType()
        mDesc = if (mWarrantParameter == null) 1 else mWarrantParameter!!.getDesc()
    }

    override fun request(begin: Int, count: Int) {
        // Only a first-page request shows the loading state; paging requests keep the current list
        // on screen. This runs on a request thread, so the views are changed on the main thread.
        if (begin == 0) {
            post { setLoadingState() }
        }
        // Sorting may have been changed in the base fragment since the last request, so the
        // direction and column are copied back before the query is built.
        mWarrantParameter?.setDesc(mDesc)
        mWarrantParameter?.setSortType(mSortType)
        mWarrantParameter?.setBeginPos(begin)
        requestWarrantSymbolList(mWarrantParameter, this)
    }

    /**
     * Callback hook from the presenter, answered by requesting the list again.
     */
    override fun nextStep(code: Int, msg: String?) {
        refreshPush()
    }

    /**
     * Only changes the parameter; the new stock takes effect on the next request.
     */
    fun updateWarrantStock(stock: SimpleStock?) {
        mWarrantParameter?.setStock(stock)
    }

    /**
     * A null wp still reloads from position 0 with the current conditions.
     */
    fun updateWarrantParameter(wp: WarrantParameter?) {
        if (wp != null) {
            // Only these two groups of conditions are copied from wp; the stock, sort and paging
            // already held are kept.
            mWarrantParameter?.copyOtherCondition(wp)
            mWarrantParameter?.copyMoreCondition(wp)
        }
        request(0)
    }

    override fun getTitleStringArrayId(): Int {
        return R.array.warrant_titles
    }

    private fun onFirstTitleClicked(v: View?) {
        mFirstTitleClickListener?.onClick(v)
    }

    fun setFirstTitleClickListener(mFirstTitleClickListener: View.OnClickListener?) {
        this.mFirstTitleClickListener = mFirstTitleClickListener
    }

    /**
     * Event bus registration is required for onMessageEvent to receive the type 16 filter updates.
     */
    override fun isNeedEventBus(): Boolean {
        return true
    }
}
