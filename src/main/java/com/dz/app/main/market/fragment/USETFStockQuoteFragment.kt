/*
 * Full, paged US ETF quote list built on the ETF list. getInstance packs the initial Field(2, 1)
 * and a false "arg" flag into the arguments. getStocks supplies the single market entry used for
 * every request. request fetches a page with the current sort field and direction.
 * initFirstTitleLayout shows the sort icon on the first column and routes each ranking reply to
 * the empty, error or data handler.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.entity.Field
import com.dz.app.main.market.util.Stocks
import com.velvono.quote.Fields

open class USETFStockQuoteFragment : ETFStockQuoteFragment() {

    override fun isUSETF(): Boolean = true

    companion object {

        fun getInstance(): USETFStockQuoteFragment {
            val fragment = USETFStockQuoteFragment()
            val bundle = Bundle()
            bundle.putParcelable("object", Field(2, 1))
            bundle.putBoolean("arg", false)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * A new list is built on every call, so each request gets its own copy.
     */
    override fun getStocks(): MutableList<SimpleStock> {
        return arrayListOf(
            SimpleStock(
                42000,
                "",
                3
            )
        )
    }

    override fun getTitleStringArrayId(): Int {
        return R.array.us_etf_titles
    }

    override fun initFirstTitleLayout(
        first: ViewGroup,
        title: TextView,
        sortIcon: ImageView
    ) {
        super.initFirstTitleLayout(first, title, sortIcon)
        // needFirstTitleSort returns true here, so the icon shows unless a subclass overrides it.
        sortIcon.visibility = if (needFirstTitleSort()) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        // Observer is tied to the view lifecycle; any earlier one on that owner is removed before
        // another observer is added.
        mQuotationViewModel?.symbolRankingLiveData?.removeObservers(viewLifecycleOwner)
        mQuotationViewModel?.symbolRankingLiveData?.observe(viewLifecycleOwner) { ans ->
            val data = ans.list
            // An empty reply with code 0 counts as "no data" and an empty reply with any other
            // code counts as an error. A non-empty list is passed on whatever its code.
            if (data == null || data.isEmpty()) {
                // 空回复
                if (ans.code == 0) {
                    onUpdateEmptyList(ans.message)
                } else {
                    // 错误回复
                    onUpdateError(ans.code, ans.message)
                }
            } else {
                onUpdateDataList(ans.list, ans.code, ans.message)
            }
        }
    }

    override fun request(pos: Int, count: Int) {
        // pos is used both as the request tag and as the start index, so each page has its own
        // tag; for example, pos 20 with count 20 is tagged "20".
        mQuotationViewModel?.requestSymbolRankingListNew(
            getStocks(),
            Fields.A.FULL_SNAPSHOTS,
            pos.toString(),
            Stocks.getSortFieldBy(mField.sortType), pos, count, mField.desc
        )
    }

    override fun needFirstTitleSort(): Boolean = true
}
