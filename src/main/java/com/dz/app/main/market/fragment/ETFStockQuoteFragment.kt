/*
 * Shows a two-pane, sortable quote list of ETFs: the left adapter draws the symbol column at a
 * third of the screen width, and the right adapter draws three more columns. request builds a
 * DZETFParams query, either from a stored ETFParameter or from the current sort field, and sends
 * it through the activity-scoped MarketQuotationViewModel. Results come back through
 * etfListLiveData, which is observed only when initFirstTitleLayout runs with isUSETF false. Push
 * subscriptions cover only the rows on screen. Subclasses can override isUSETF to turn off the
 * filter header and every request.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.entity.Field
import com.dz.app.main.market.util.Stocks
import com.dz.app.manager.GlobalConfig
import com.dz.app.widget.quote.NewSimpleSymbolRightAdapter
import com.dz.app.widget.quote.SimpleSymbolLeftAdapter
import com.velvono.common.Callback
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.list.LeftAdapter
import com.velvono.quote.list.RightAdapter
import com.velvono.quote.list.TitleCell
import com.velvono.util.AvoidDoubleClickListener
import com.velvono.util.UIUtils
import dz.app.quote.model.DZQueryETFReq

open class ETFStockQuoteFragment : AbsListStockQuoteFragment<ViewQuotation>() {
    /**
     * Set by request(ETFParameter); once set, every later page request builds its params from it
     * instead of from the default sort field.
     */
    private var mParams: ETFParameter? = null

    /**
     * When true, the first title stays a plain label, no list observer is attached, and both
     * request overloads return without sending anything.
     */
    protected open fun isUSETF(): Boolean {
        return false
    }

    override fun getFirstColumnWidth(): Int {
        return (screenWidth * 0.33f).toInt()
    }

    override fun createLeftAdapter(): LeftAdapter<ViewQuotation> {
        return SimpleSymbolLeftAdapter(context, this)
    }

    override fun createRightAdapter(): RightAdapter<ViewQuotation> {
        return NewSimpleSymbolRightAdapter(context, this)
    }

    override fun afterCreatingTitleCell(cell: TitleCell?, position: Int, sortType: Int) {
        super.afterCreatingTitleCell(cell, position, sortType)
        cell?.setTextSizeSp(14f)
    }

    /**
     * Left empty: this fragment sets up no presenter and gets its data only through
     * mQuotationViewModel.
     */
    override fun setPresenter() {
    }

    /**
     * Lazy, so the view model is fetched on first use, and setQuoteUrl runs only then. It is
     * scoped to myActivity, so any fragment using the same activity gets the same instance.
     * myActivity!! throws if this is read before the fragment is attached.
     */
    protected val mQuotationViewModel: MarketQuotationViewModel? by lazy {
        ViewModelProvider(myActivity!!).get(MarketQuotationViewModel::class.java).apply {
            setQuoteUrl(GlobalConfig.quoteUrl)
        }
    }

    override fun initFirstTitleLayout(
        firstTitleLayout: ViewGroup,
        firstTitleView: TextView,
        firstTitleSortIcon: ImageView
    ) {
        firstTitleView.setTextSize(14f)
        if (!isUSETF()) {
            firstTitleSortIcon.visibility = View.VISIBLE
            firstTitleSortIcon.setImageDrawable(
                UIUtils.getDrawableByAttr(
                    context,
                    R.attr.market_hk_warrant_filtrate
                )
            )
            firstTitleView.setTextColor(
                UIUtils.getColorByAttr(
                    context,
                    R.attr.market_hk_warrant_filtrate_text
                )
            )
            UIUtils.setViewWidth(firstTitleSortIcon, UIUtils.dp2px(context, 10.0f))
            // One shared listener on both the layout and the title, so a tap on either forwards
            // "click" to the host. This happens only if the host context implements Callback;
            // otherwise the tap does nothing.
            val listener: AvoidDoubleClickListener = object : AvoidDoubleClickListener() {
                override fun onAvoidDoubleClick(view: View) {
                    (context as? Callback)?.nextStep(0, "click")
                }
            }
            firstTitleLayout.setOnClickListener(listener)
            firstTitleView.setOnClickListener(listener)
            // The observer is tied to this fragment's lifecycle. A non-empty list is shown. An
            // empty list with a code other than 0 or 2018 is reported as an error. An empty list
            // with code 0 or 2018 shows the empty state with the message; for example, code 0 with
            // an empty list reaches onUpdateEmptyList.
            mQuotationViewModel?.etfListLiveData?.observe(
                this, { etfListResultAns ->
                    if (!etfListResultAns.list.isNullOrEmpty()) {
                        onUpdateDataList(
                            etfListResultAns.list, etfListResultAns.code, etfListResultAns.message
                        )
                    } else if (etfListResultAns.code != 0 && etfListResultAns.code != 2018) {
                        onUpdateError(etfListResultAns.code, etfListResultAns.message)
                    } else {
                        onUpdateEmptyList(etfListResultAns.message)
                    }
                })
        }
    }

    override fun needFirstTitleSort(): Boolean {
        return false
    }

    /**
     * After the base update, non-US lists put the filter drawable back and keep the icon visible.
     * The first column therefore always shows the filter icon rather than a sort state.
     */
    override fun setFirstTitleSortIcon(sortValue: String?) {
        super.setFirstTitleSortIcon(sortValue)
        if (!isUSETF()) {
            mFirstTitleSortIcon.setImageDrawable(
                UIUtils.getDrawableByAttr(
                    context,
                    R.attr.market_hk_warrant_filtrate
                )
            )
            mFirstTitleSortIcon.visibility = View.VISIBLE
        }
    }

    override fun getTitleStringArrayId(): Int {
        return R.array.etf_titles
    }

    override fun getShowOtherColCount(): Int {
        return 3
    }

    /**
     * Builds the subscription from the right adapter's rows; the list argument is not read.
     */
    override fun createPushStockList(list: List<ViewQuotation>?): List<SimpleStock> {
        val stocks: MutableList<SimpleStock> = arrayListOf()
        val adapter: RightAdapter<ViewQuotation>? = rightAdapter
        // Before init, or without an adapter, this returns an empty list, so nothing is
        // subscribed.
        if (isInitDone && adapter != null) {
            val size = adapter.list.size
            var i = firstVisiblePosition
            val count = firstVisiblePosition + visibleCount
            // Only the rows currently on screen are subscribed for pushing
            while (i < count) {
                // This bounds check drops positions outside the adapter. For example, with
                // firstVisiblePosition 18, visibleCount 5 and size 20, i runs from 18 to 22, but
                // only rows 18 and 19 are added.
                if (i >= 0 && i < size) {
                    stocks.add(
                        SimpleStock(
                            adapter.list[i].marketId, adapter.list[i].code
                        )
                    )
                }
                i++
            }
        }
        return stocks
    }

    override fun updatePushList(list: List<ViewQuotation>?) {
        val adapter: RightAdapter<ViewQuotation>? = rightAdapter
        if (isInitDone && adapter != null) {
            handleSymbolPushing(list, adapter)
        }
    }

    protected open fun getStocks(): List<SimpleStock> {
        return arrayListOf(SimpleStock(2032, 1))
    }

    override fun request(begin: Int, count: Int) {
        // begin 0 means a fresh first page, so the loading state is shown; later pages, with begin
        // above 0, load without it.
        if (begin == 0) {
            setLoadingState()
        }
        if (!isUSETF()) {
            // With a stored ETFParameter, the current sort type and direction are passed to it.
            // Otherwise, Stocks.getSortFieldBy maps the sort type to a field for the default
            // params.
            val etfParams: DZQueryETFReq.DZETFParams = if( null != mParams) {
                mParams!!.getParams(mField.sortType, mField.desc, begin, count)
            } else {
                DZQueryETFReq.DZETFParams(Stocks.getSortFieldBy(mField.sortType), begin, count, mField.desc)
            }
            mQuotationViewModel?.requestETFList(hashCode().toString(), etfParams)
        }
    }

    /**
     * Stores the filter and reloads the first 20 rows. If the list is not initialised yet, it
     * calls itself again after 500 ms, repeating until isInitDone is true.
     */
    fun request(param: ETFParameter) {
        if (isUSETF()) return
        mParams = param
        if (isInitDone) {
            request(0, 20)
        } else {
            post(Runnable { request(param) }, 500)
        }
    }

    companion object {
        /**
         * Builds a non-US instance whose arguments carry Field(2, 1) under "object" and false
         * under "arg".
         */
        fun getInstance(): ETFStockQuoteFragment {
            val field = Field(2, 1)
            val args = Bundle()
            args.putParcelable("object", field)
            args.putBoolean("arg", false)
            val fragment = ETFStockQuoteFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
