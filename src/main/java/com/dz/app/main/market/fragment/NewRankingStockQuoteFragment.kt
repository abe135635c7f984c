/*
 * Shows a ranking list for a stock list fixed at creation. getInstance puts the stocks and a
 * Params object in the arguments. readBundle restores them, with sort field 2 and direction 1 as
 * defaults, and takes the start-up flag from Params.position. Each request sends one ranking query
 * for those stocks, with results delivered to this fragment. When the fragment is shown, it loads
 * the first page if it has no rows; otherwise it registers push updates for the rows on screen.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.util.Stocks
import com.velvono.quote.NewQuotationPresenter
import java.util.ArrayList

/**
 * 24小时涨幅榜
 * 24小时跌幅榜
 * 昨日涨幅榜
 */
open class NewRankingStockQuoteFragment : ViewQuotationStockQuoteFragment() {

    /**
     * 数据来源
     */
    override fun getFrom(): String = "ranking"

    override fun getTitleStringArrayId(): Int {
        return R.array.ranking_titles
    }

    /**
     * Ends up as Params.position, or -1 when no Params was passed, because the value read from
     * "type" is overwritten.
     */
    private var index: Int = -1

    private var stocks : List<SimpleStock>? = null

    private var otherParams: BaseStockRecyclerFragment.Params? = null

    /**
     * 是否初始化Fragment时就需要请求数据
     */
    //取index参数来判断是否请求数据
    override fun isFragmentShowOnCreate(): Boolean {
        // True only when Params carried a position.
        return index != -1
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        if (bundle != null) {
            index = bundle.getInt("type")
            otherParams = bundle.getParcelable(BUNDLE_PARAM1)
            mSortType = otherParams?.sortField ?: 2
            mDesc = otherParams?.desc ?: 1
            index = otherParams?.position ?: -1
            needGetDataCreating = index != -1
            stocks = bundle.getParcelableArrayList(BUNDLE_PARAM)
        }
        // Guarantees a non-null list, so request only has to check for emptiness.
        if (stocks == null) {
            stocks = ArrayList()
        }

    }

    override fun request(begin: Int, count: Int) {
        // A new presenter is built on each call and the fragment's hashCode is used as the tag;
        // with no stocks, nothing is sent.
        val presenter = NewQuotationPresenter(quoteUrl.getUrl())
        if (stocks?.isEmpty() == false) {
            presenter.requestSymbolRankingListNew(stocks!!, "" + hashCode(), Stocks.getSortFieldBy(mSortType), begin, count, mDesc, 1, this)
        }
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        // Posted so it runs after the current message; a first showing with zero rows requests
        // from 0, and any other case re-registers push.
        handler.post {
            if (isInitDone && lineCount == 0) {
                request(0, requestCount)
            } else {
                registerPush()
            }
        }
    }

    private var visibleNum = 0
    private var hasGotData = false

    private fun registerPush() {
        // Computed once, from the parent's content height divided by itemHeight, plus one: for
        // example 1000 / 120 + 1 = 9 rows.
        if (visibleNum == 0 && (parentFragment) is BaseRankingMoreFragment<*> && itemHeight > 0) {
            visibleNum = (parentFragment as BaseRankingMoreFragment<*>).getContentLocation().height() / itemHeight + 1
        }
        val l = mAdapter.list
        val all = l.size
        val start = mAdapter.firstVisiblePosition
        // subList的结束位置不包含在内
        val end = if (start + visibleNum < all) start + visibleNum else all

        // Pushes re-sort the list on the push thread under this fragment's lock (updatePushList).
        synchronized(this) { registerPushing(l.subList(start, end)) }
    }

    companion object {
        private const val BUNDLE_PARAM = "object"
        private const val BUNDLE_PARAM1 = "object1"
        /**
         * @param stocks 必须在调用之前确定股票id列表，与标签无关
         */
        fun getInstance(stocks: ArrayList<SimpleStock>, otherParams: BaseStockRecyclerFragment.Params?) : NewRankingStockQuoteFragment {
            // Same as the three-argument form, using a fresh instance.
            return getInstance(stocks, otherParams , NewRankingStockQuoteFragment())
        }

        /**
         * @param stocks 必须在调用之前确定股票id列表，与标签无关
         */
        fun getInstance(stocks: ArrayList<SimpleStock>, otherParams: BaseStockRecyclerFragment.Params?, fragment: NewRankingStockQuoteFragment? ) : NewRankingStockQuoteFragment {
            val bundle = Bundle()
            bundle.putParcelableArrayList(BUNDLE_PARAM, stocks)
            bundle.putParcelable(BUNDLE_PARAM1, otherParams)
            // A null fragment gets a new instance; passing one lets a subclass instance receive
            // the same arguments.
            val f = fragment ?: NewRankingStockQuoteFragment()
            f.arguments = bundle
            return f
        }
    }
}
