/*
 * Shows a US ETF list through the quotation view model rather than a presenter. initChildData
 * observes symbolRankingLiveData, and each request fetches full snapshots for a fixed one-element
 * stock list, with the current sort settings.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.entity.Field
import com.dz.app.main.market.util.Stocks
import com.velvono.quote.Fields

/** 美国ETF基金
 */
class NewUSETFStockQuoteFragment : NewETFStockQuoteFragment() {

    override fun initChildData() {
        super.initChildData()
        // A non-empty list becomes data, an empty list with code 0 the empty state, and anything
        // else an error carrying the code. The observer is bound to the view lifecycle.
        mQuotationViewModel?.symbolRankingLiveData?.observe(viewLifecycleOwner, Observer { ans ->
            if (!ans.list.isNullOrEmpty()) {
                onUpdateDataList(ans.list, ans.code, ans.message)
            } else if (ans.code == 0) {
                onUpdateEmptyList(ans.message)
            } else {
                onUpdateError(ans.code, ans.message)
            }
        })
    }

    override fun request(begin: Int, count: Int) {
        // The begin offset, as a string, is the request tag, so each page has its own key.
        mQuotationViewModel?.requestSymbolRankingListNew(getStocks(), Fields.HELPER.FULL_SNAPSHOTS, "" + begin, Stocks.getSortFieldBy(mSortType), begin, count, mDesc )
    }

    override fun getTitleStringArrayId(): Int {
        return R.array.us_etf_titles
    }

    private fun getStocks() : List<SimpleStock> {
        // A new single-element list is built on each call.
        return arrayListOf(SimpleStock(42000, "", 3))
    }

    override fun isUSETF(): Boolean {
        return true
    }

    override fun setFirstTitleStyle() {
        // 美国ETF列表不设置首列标题样式
    }

    companion object {
        fun getInstance(): NewUSETFStockQuoteFragment {
            val fragment = NewUSETFStockQuoteFragment()
            val bundle = Bundle()
            // The arguments carry Field(2, 1) under "object" and false under "arg".
            bundle.putParcelable("object", Field(2, 1))
            bundle.putBoolean("arg", false)
            fragment.arguments = bundle
            return fragment
        }
    }
}
