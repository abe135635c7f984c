/*
 * Shows a stock list in which tapping a row opens StockDetailActivity with the whole list rotated
 * so the tapped stock comes first. initData wires that click handler on the adapter. initLayout
 * sets the third header label, and desc, from currentPosition. The getInstance overloads pack the
 * stocks, a Params and a lazy-load flag into the arguments bundle; the two shorter ones forward to
 * the full one.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dz.app.R
import com.dz.app.base.BaseStock
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.activity.StockDetailActivity
import com.dz.app.main.market.util.TransferUtils
import com.velvono.quote.entity.ViewStock

open class SimpleStockRecyclerFragment : BaseStockRecyclerFragment() {

    override fun initData() {
        super.initData()
        // Sets the display name from TransferUtils.transferName over the three name variants, and
        // also stores each variant on its own field.
        fun copy(bs: BaseStock, vs: ViewStock) {
            bs.name = TransferUtils.transferName(vs.name, vs.nameTw, vs.nameEn)
            bs.cnName = vs.name
            bs.twName = vs.nameTw
            bs.enName = vs.nameEn
        }

        // Returns BaseStocks starting at position and wrapping once around the list, so each item
        // appears once. Example: size 4 and position 2 give items 2, 3, 0, 1. A one-item list
        // skips the loop, and an out-of-range position throws at list.get before anything is
        // built.
        fun getNewList(list: List<ViewStock>, position: Int): List<BaseStock> {
            val size = list.size
            val item = list.get(position)
            val bs = BaseStock(item.marketId, item.code)
            copy(bs, item)
            val ret1 = mutableListOf<BaseStock>(bs)
            // Walk the rest of the list once, wrapping around to the start
            var i = position + 1
            while (size > 1 && i != position) {
                // Wraps to index 0 after the last item. This matters when position is the last
                // index, because then i starts equal to size.
                if (i == size) {
                    i = 0
                }
                // Stops after a wrap when position is 0. Without it, item 0 would be added twice,
                // because the loop test saw i as size rather than 0.
                if (i == position) break
                val item1 = list.get(i)
                val bs1 = BaseStock(item1.marketId, item1.code)
                copy(bs1, item1)
                ret1.add(bs1)
                i++
            }
            return ret1
        }
        // No listener is set when mAdapter is null. The handler reads mAdapter!!.list at click
        // time, so it rotates the list shown at that moment.
        mAdapter?.setOnItemClickListener { holder, stock, position ->
            StockDetailActivity.start(context, getNewList(mAdapter!!.list, position), 0)
        }
    }

    /**
     * Picks the third header label by currentPosition. requireView() needs the view to exist, and
     * a layout without header_title3_id is skipped.
     */
    override fun initLayout(view: View?) {
        super.initLayout(view)
        when (currentPosition) {
            1 -> {
                requireView().findViewById<TextView?>(R.id.header_title3_id)?.let { view ->
                    view.setText(R.string.ranking_rise_fall)
                }
                // Index 1 is the only case that changes desc; the others keep its current value.
                desc = 0
            }
            2 -> {
                requireView().findViewById<TextView?>(R.id.header_title3_id)?.let { view ->
                    view.setText(R.string.dz_hsl)
                }
            }
            3 -> {
                requireView().findViewById<TextView?>(R.id.header_title3_id)?.let { view ->
                    view.setText(R.string.ranking_amount)
                }
            }
            else -> {
                // Index 0 and any value outside 1 to 3 use the same label as index 1 but leave
                // desc unchanged.
                requireView().findViewById<TextView?>(R.id.header_title3_id)?.let { view ->
                    view.setText(R.string.ranking_rise_fall)
                }
            }
        }
    }

    companion object {
        /**
         * Stores the stocks under "object" and the lazy-load flag under "lazyLoad". Also stores,
         * under "arg", a Params built from the fixed values 0 and 1 plus count, sortField,
         * position, viewModelType and the font flag as 1 or 0. The defaults give sortField 2,
         * count 6, position 0, lazy loading on and font flag 1.
         */
        fun getInstance(
            stocks: ArrayList<SimpleStock>,
            sortField: Int = 2,
            count: Int = 6,
            position: Int = 0,
            isLazyLoad: Boolean = true,
            needUsingAnXinFont: Boolean = true,
            viewModelType: Int = 0
        ): SimpleStockRecyclerFragment {
            val arg = Bundle()
            val query = SimpleStockRecyclerFragment()
            // also hands back arg itself, so the bundle filled in the block is the one assigned to
            // arguments.
            query.arguments = arg.also {
                arg.putParcelableArrayList(
                    "object", stocks
                )
                arg.putParcelable(
                    "arg", BaseStockRecyclerFragment.Params(
                        0, count,
                        sortField,
                        1,
                        position, viewModelType,
                        if (needUsingAnXinFont) 1 else 0
                    )
                )
                arg.putBoolean("lazyLoad", isLazyLoad)
            }
            return query
        }

        /**
         * Forwards with position 0 and keeps count 6 and the font flag on; viewModelType has no
         * default here.
         */
        fun getInstance(
            stocks: ArrayList<SimpleStock>,
            sortField: Int = 2,
            isLazyLoad: Boolean = true,
            viewModelType: Int
        ): SimpleStockRecyclerFragment {
            return getInstance(
                stocks,
                sortField,
                position = 0,
                isLazyLoad = isLazyLoad,
                viewModelType = viewModelType
            )
        }

        /**
         * Same as the overload above, but with sortField fixed at 2.
         */
        fun getInstance(
            stocks: ArrayList<SimpleStock>,
            isLazyLoad: Boolean = true,
            viewModelType: Int
        ): SimpleStockRecyclerFragment {
            return getInstance(
                stocks,
                2,
                position = 0,
                isLazyLoad = isLazyLoad,
                viewModelType = viewModelType
            )
        }
    }
}
