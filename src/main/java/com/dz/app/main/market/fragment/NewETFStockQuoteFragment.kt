/*
 * Shows a paged ETF quote list, sending requests through an activity-scoped
 * MarketQuotationViewModel and sending its LiveData results to the update, error or empty
 * handlers. Sort type and direction come from a Field argument. An ETFParameter passed to
 * request(param) replaces the default query for all later pages. Subclasses that return true from
 * isUSETF send no ETF request from here. Fragments in the same activity share the view model and
 * its ETF LiveData.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.entity.Field
import com.dz.app.main.market.util.Stocks
import com.dz.app.manager.GlobalConfig
import com.velvono.common.Callback
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.util.AvoidDoubleClickListener
import com.velvono.util.UIUtils

import dz.app.quote.model.DZQueryETFReq

open class NewETFStockQuoteFragment : ViewQuotationStockQuoteFragment() {

    private var mParams: ETFParameter? = null

    protected open fun isUSETF(): Boolean {
        return false;
    }

    override fun initChildData() {
        super.initChildData()
        setFirstTitleStyle();
        // A non-empty list updates the rows; a null or empty list with a code other than 0 or 2018
        // is an error; anything else shows the empty state.
        mQuotationViewModel?.etfListLiveData?.observe(this, { etfListResultAns ->
            if (etfListResultAns.list != null && etfListResultAns.list.isNotEmpty()) {
                onUpdateDataList(etfListResultAns.list, etfListResultAns.code, etfListResultAns.message)
            } else if (etfListResultAns.code != 0 && etfListResultAns.code != 2018) {
                onUpdateError(etfListResultAns.code, etfListResultAns.message)
            } else {
                onUpdateEmptyList(etfListResultAns.message)
            }
        })
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        if (bundle != null) {
            val field = bundle.getParcelable<Field>("object")
            // A missing Field falls back to sort type 2 and desc 1; a null bundle leaves the
            // inherited values untouched.
            this.mSortType = field?.sortType ?: 2
            this.mDesc = field?.desc ?: 1
        }
    }

    override fun request(begin: Int, count: Int) {
        // Only the first page shows the loading state, so loading further pages does not reset the
        // list view.
        if (begin == 0) {
            setLoadingState()
        }
        // US ETF subclasses still set the loading state above, but no request is sent here.
        if (isUSETF()) {
            return
        }
        // Parameters stored by request(param) take precedence over the default built from the sort
        // field and direction.
        val params: DZQueryETFReq.DZETFParams = if (mParams != null) {
            mParams!!.getParams(mSortType, mDesc, begin, count)
        } else {
            DZQueryETFReq.DZETFParams(Stocks.getSortFieldBy(mSortType), begin, count, mDesc)
        }
        // The fragment's hash code is passed as a string tag for this request.
        mQuotationViewModel?.requestETFList(hashCode().toString(), params)
    }

    protected open fun setFirstTitleStyle() {
        setListViewFirstTitleSortStyle(UIUtils.getDrawableByAttr(context, R.attr.market_hk_warrant_filtrate),
            UIUtils.getColorByAttr(context, R.attr.market_hk_warrant_filtrate_text),
            UIUtils.dp2px(context, 12f),
            UIUtils.dp2px(context, 12f),
            object : AvoidDoubleClickListener() {
                // The click is forwarded only when the host context implements Callback; otherwise
                // nothing happens.
                override fun onAvoidDoubleClick(view: View) {
                    (context as? Callback)?.nextStep(0, "click")
                }
            })
    }

    override fun getTitleStringArrayId(): Int {
        return R.array.etf_titles
    }

    override fun getOtherColumns(): Int {
        return 3
    }


    override fun getFrom(): String {
        return "ETF"
    }

    /**
     * Created on first access, which throws if myActivity is null then; the quote URL is set once,
     * when the model is first created.
     */
    protected val mQuotationViewModel: MarketQuotationViewModel? by lazy {
       ViewModelProvider(myActivity!!).get(MarketQuotationViewModel::class.java).apply {
            setQuoteUrl(GlobalConfig.quoteUrl)
        }

    }
    /**
     * Until initialisation is done, the call reposts itself every 500 ms, storing the parameters
     * again on each try, and then requests the first page.
     */
    fun request(param: ETFParameter) {
        if (isUSETF()) {
            return
        }
        this.mParams = param
        if (isInitDone) {
            request(0, requestCount)
        } else {
            post({ request(param) }, 500)
        }

    }


    override fun getFirstTitleWidth(): Int {
        val dm = context!!.getResources().getDisplayMetrics()
        // The first column takes a third of the screen width, truncated; for example, 1080 px
        // gives 356.4, stored as 356.
        return (dm.widthPixels * 0.33f).toInt();
    }

    companion object {
        fun getInstance(): NewETFStockQuoteFragment {
            val fragment = NewETFStockQuoteFragment()
            val bundle = Bundle()
            bundle.putParcelable("object", Field(2, 1))
            bundle.putBoolean("arg", false)
            fragment.arguments = bundle
            return fragment
        }
    }
}
