/*
 * Builds a "more" ranking screen whose tabs and child lists depend on an integer type read from
 * the arguments bundle. readBundle must run first: it sets type, the selected tab index from
 * "from" and the stock list from "object". createTabs, createFragments and initData then branch on
 * those fields. Every child is a NewRankingStockQuoteFragment carrying a Params, and in the tabbed
 * and market branches only the child whose index equals selectPosition gets that index as its
 * position. Types without tabs make createTabs return null, and the IPO and concept types also
 * hide the scroll tab view.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import android.view.View

import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.util.Stocks
import com.velvono.quote.entity.ViewItem
import com.velvono.quote.entity.ViewStock
import com.velvono.util.UIUtils
import com.velvono.widget.ScrollTabView
import com.velvono.widget.SectionView

class RankingMoreFragment : BaseRankingMoreFragment<ViewStock>() {

    /**
     * Hides the scroll tab view for the two single-list types and leaves it alone for the rest. It
     * reads type, so readBundle must have run before it, and view!! throws if the fragment's view
     * is not yet created.
     */
    override fun initData() {
        super.initData()
        when (type) {
            IPO_RANKING,
            CN_CONCEPT_RANKING -> {
                view!!.findViewById<ScrollTabView>(R.id.baseRankingMoreScrollTabViewId)
                    .visibility = View.GONE
            }
            else -> {

            }
        }
    }

    /**
     * Stock list read from the "object" argument. It is null when a bundle exists without that
     * key, but the IPO, market and concept branches of createFragments use stocks!!, so they need
     * the key present.
     */
    private var stocks: ArrayList<SimpleStock>? = null
    /**
     * Ranking kind, matched against the companion constants. When the bundle lacks "type", as with
     * the bare bundle from getInstance, readBundle stores 0. No constant is 0, so createFragments
     * returns an empty list and createTabs returns null.
     */
    private var type: Int = 1
    /**
     * Tab index to mark as selected. The default -1 marks none, because every child index compared
     * against it is 0 or more.
     */
    private var selectPosition: Int = -1
    /**
     * Hides the section view for every type after the base setup; a null section view is skipped.
     */
    override fun initSectionView(sectionView: SectionView?) {
        super.initSectionView(sectionView)
        sectionView?.visibility = View.GONE
    }

    /**
     * With a null bundle only stocks is reset, to an empty list, while type and selectPosition
     * keep their initial 1 and -1. A null bundle therefore acts as IPO_RANKING over no stocks.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        if (bundle != null) {
            type = bundle.getInt("type", 0)
            selectPosition = bundle.getInt("from", -1)
            stocks = bundle.getParcelableArrayList("object")
        } else {
            stocks = ArrayList<SimpleStock>()
        }
    }

    override fun onMoreClicked() {

    }

    /**
     * The five constants are the values type is compared with. getInstance sets an empty bundle,
     * so readBundle later stores type 0 and -1 for selectPosition.
     */
    companion object {
        const val IPO_RANKING = 1
        const val MARKET_RANKING = 2
        const val BLOCK_RANKING = 3
        const val EXCHANGE_RANKING = 4
        const val CN_CONCEPT_RANKING = 5
        fun getInstance(): RankingMoreFragment {
            return RankingMoreFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Builds the market child for one tab index. The sort field comes from createSortFieldBy. desc
     * is 0 only for index 1 and 1 otherwise. position is passed only when it equals
     * selectPosition. The third argument is a TradeRateRankingStockQuoteFragment for index 2, an
     * AmountRankingStockQuoteFragment for index 3, and null for any other index. Example: with
     * selectPosition 2, index 2 gets sortField 6, desc 1 and position 2, while index 1 gets
     * sortField 2, desc 0 and position -1.
     */
    private fun newFragment(position: Int, stocks: ArrayList<SimpleStock>): NewRankingStockQuoteFragment {
        return NewRankingStockQuoteFragment.getInstance(stocks,
            BaseStockRecyclerFragment.Params(
                sortField = createSortFieldBy(position),
                desc = if (position == 1) 0 else 1,
                position = if (position == selectPosition) position else -1
            ),
            when(position) {
                1 -> null
                2 -> TradeRateRankingStockQuoteFragment()
                3 -> AmountRankingStockQuoteFragment()
                else -> null
            })
    }

    /**
     * 0：涨幅榜
     * 1：涨幅榜
     * 2：换手率榜
     * 3：成交额榜
     */
    private fun createSortFieldBy(position: Int): Int {
        // Indexes 0 and 1 share sort field 2 and differ only in the desc that newFragment sets.
        // Any unknown index falls back to 2, so 3 gives 4 and 7 gives 2.
        return when (position) {
            0, 1 -> 2
            2 -> 6
            3 -> 4
            else -> 2
        }
    }

    /**
     * For the block and exchange types, returns one child per tab, in the same order createTabs
     * lists them. The other types return one or four children even though createTabs gives them no
     * tabs.
     */
    override fun createFragments(tabs: List<ViewItem>?): List<NewRankingStockQuoteFragment> {

        when (type) {

            // A single child over the passed stocks. No position is given, so Params uses its own
            // default for it.
            IPO_RANKING -> {
                return arrayListOf(
                    NewRankingStockQuoteFragment.getInstance(stocks!!, BaseStockRecyclerFragment.Params(sortField = 2))
                )
            }

            // Four children for indexes 0 to 3, all over the same stocks. They differ only in the
            // sort field, desc and third argument that newFragment picks.
            MARKET_RANKING -> {
                return arrayListOf(
                    newFragment(0,stocks!!),
                    newFragment(1, stocks!!),
                    newFragment(2, stocks!!),
                    newFragment(3, stocks!!)
                )
            }

            BLOCK_RANKING -> {
                // Only the emptiness of tabs is checked. Its contents are never read, and the six
                // children below are fixed.
                if (tabs.isNullOrEmpty()) {
                    return emptyList()
                }
                // Six children, each over one fixed SimpleStock, in the order of the tab ids "0"
                // to "5" from createTabs. Only the child whose index equals selectPosition
                // receives it as position, so selectPosition 4 marks the fifth child.
                return arrayListOf(
                    NewRankingStockQuoteFragment.getInstance(
                        arrayListOf(SimpleStock(35000, 3)),
                        BaseStockRecyclerFragment.Params(
                            sortField = 2,
                            position = if (0 == selectPosition) selectPosition else -1
                        )
                    ),
                    NewRankingStockQuoteFragment.getInstance(
                        arrayListOf(SimpleStock(34000, 3)),
                        BaseStockRecyclerFragment.Params(
                            sortField = 2,
                            position = if (1 == selectPosition) selectPosition else -1
                        )
                    ),
                    NewRankingStockQuoteFragment.getInstance(
                        arrayListOf(SimpleStock(36000, 3)),
                        BaseStockRecyclerFragment.Params(
                            sortField = 2,
                            position = if (2 == selectPosition) selectPosition else -1
                        )
                    ),
                    NewRankingStockQuoteFragment.getInstance(
                        arrayListOf(SimpleStock(2032, 1)),
                        BaseStockRecyclerFragment.Params(
                            sortField = 2,
                            position = if (3 == selectPosition) selectPosition else -1
                        )
                    ),
                    NewRankingStockQuoteFragment.getInstance(
                        arrayListOf(SimpleStock(2002, 1)),
                        BaseStockRecyclerFragment.Params(
                            sortField = 2,
                            position = if (4 == selectPosition) selectPosition else -1
                        )
                    ),
                    NewRankingStockQuoteFragment.getInstance(
                        arrayListOf(SimpleStock(2031, 1)),
                        BaseStockRecyclerFragment.Params(
                            sortField = 2,
                            position = if (5 == selectPosition) selectPosition else -1
                        )
                    )
                )
            }

            // Same single child as IPO_RANKING, built over the passed stocks.
            CN_CONCEPT_RANKING -> {
                return arrayListOf(
                    NewRankingStockQuoteFragment.getInstance(stocks!!, BaseStockRecyclerFragment.Params(sortField = 2))
                )
            }

            // Three children filled from the Stocks helper lists, in the order of the exchange tab
            // ids "0" to "2". selectPosition marks at most one of them.
            EXCHANGE_RANKING -> {
                return arrayListOf(
                    NewRankingStockQuoteFragment.getInstance(
                        Stocks.getNYMarketStocks(),
                        BaseStockRecyclerFragment.Params(
                            sortField = 2,
                            position = if (0 == selectPosition) selectPosition else -1
                        )
                    ),
                    NewRankingStockQuoteFragment.getInstance(
                        Stocks.getUSMarketStocks(),
                        BaseStockRecyclerFragment.Params(
                            sortField = 2,
                            position = if (1 == selectPosition) selectPosition else -1
                        )
                    ),
                    NewRankingStockQuoteFragment.getInstance(
                        Stocks.getNDAQMarketStocks(),
                        BaseStockRecyclerFragment.Params(
                            sortField = 2,
                            position = if (2 == selectPosition) selectPosition else -1
                        )
                    )
                )
            }

            else -> {
                // Reached for type 0, which readBundle stores when "type" is missing, and for any
                // other unknown value.
                return emptyList()
            }
        }
    }

    /**
     * Only the block and exchange types get tabs. Each ViewItem pairs a label fetched through
     * context with its index as a string, matching the child order in createFragments. Every other
     * type returns null.
     */
    override fun createTabs(): List<ViewItem>? {
        when (type) {
            IPO_RANKING -> {
                return null
            }
            MARKET_RANKING -> {
                return null
            }
            BLOCK_RANKING -> {
                return arrayListOf(
                    ViewItem.createItem(UIUtils.getString(context, R.string.hk_cn_stocks), "0"),
                    ViewItem.createItem(UIUtils.getString(context, R.string.hk_cn_stocks1), "1"),
                    ViewItem.createItem(UIUtils.getString(context, R.string.hk_cn_stocks2), "2"),
                    ViewItem.createItem(UIUtils.getString(context, R.string.hk_etf_stocks), "3"),
                    ViewItem.createItem(UIUtils.getString(context, R.string.hk_main_stocks), "4"),
                    ViewItem.createItem(UIUtils.getString(context, R.string.hk_gem_stocks), "5")
                )
            }
            EXCHANGE_RANKING -> {
                return arrayListOf(
                    ViewItem.createItem(UIUtils.getString(context, R.string.us_ny_exchange), "0"),
                    ViewItem.createItem(UIUtils.getString(context, R.string.us_exchange), "1"),
                    ViewItem.createItem(UIUtils.getString(context, R.string.us_ndaq_exchange), "2")
                )
            }

            CN_CONCEPT_RANKING -> {
                return null
            }

            else -> {
                return null
            }
        }
    }
}
