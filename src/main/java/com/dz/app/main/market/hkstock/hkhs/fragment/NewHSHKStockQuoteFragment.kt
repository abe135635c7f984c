/*
 * Loads a ranking list through HSHKPresenter for the stock read from the bundle. readBundle sets
 * index, sort and stock, and initChildData then builds the presenter. If index is set, a request
 * is posted at once and hasGotData is marked. Otherwise the first request waits until the fragment
 * is shown after init.
 */
package com.dz.app.main.market.hkstock.hkhs.fragment

import android.os.Bundle
import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.fragment.ViewQuotationStockQuoteFragment
import com.dz.app.main.market.hkstock.hkhs.presenter.HSHKPresenter

class NewHSHKStockQuoteFragment: ViewQuotationStockQuoteFragment() {

    private var mSimpleStock: SimpleStock? = null
    private var mPresenter: HSHKPresenter? = null
    /**
     * This stays -1 only when readBundle gets a null bundle, because getInt returns 0 for a
     * missing key.
     */
    private var index = -1

    private fun setPresenter(presenter: HSHKPresenter?) {
        mPresenter = presenter
        if (index != -1) {
            hasGotData = true
            handler.post {
                request(0)
            }
        }
    }

    /**
     * Once set, this stops onFragmentShown from sending a second first-page request.
     */
    private var hasGotData = false

    override fun initChildData() {
        super.initChildData()
        setPresenter(HSHKPresenter(mSimpleStock, this))
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        post {
            if (isInitDone && !hasGotData) {
                request(0)
            }
        }
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)

        // 读取数据
        bundle?.apply {
            index = getInt("type")
            mSortType = getInt("arg1")
            mDesc = getInt("arg2")
            mSimpleStock = getParcelable<SimpleStock>("object1")
        }
        // Falls back to SimpleStock.EMPTY, so the presenter is never given a null stock.
        if (mSimpleStock == null) {
            mSimpleStock = SimpleStock.EMPTY
        }
    }

    override fun getTitleStringArrayId(): Int {
        return R.array.hshk_titles
    }

    override fun isFragmentShowOnCreate(): Boolean {
        return index != -1
    }

    override fun getFrom(): String {
        return "hshk"
    }

    override fun request(begin: Int, count: Int) {
        // The hashCode string identifies this fragment's request. The count argument is not passed
        // on.
        mPresenter?.requestMoreSymbolRankingList(hashCode().toString(), begin, mSortType, mDesc)
    }
}
