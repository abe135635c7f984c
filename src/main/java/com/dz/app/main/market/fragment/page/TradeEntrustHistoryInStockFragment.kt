/*
 * Builds a table screen with two parts: a title row of TextViews made from subclass-supplied
 * titles, and a content area rebuilt from each data list delivered through the IUpdatable
 * callbacks. initLayout must run before getTitleBy, because only initLayout fills titleArray.
 * Subclasses supply the titles and one view per data item. This class sizes title cells from
 * dimension resources and stretches each row to full width with a minimum height. Lists that
 * arrive before isInitDone is true are retried every 500 ms.
 */
package com.dz.app.main.market.fragment.page

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.market.presenter.TradeSummaryViewModel
import com.velvono.common.IUpdatable
import com.velvono.util.UIUtils
import com.velvono.widget.ItemCardView

abstract class TradeEntrustHistoryInStockFragment<T> : BaseFragment(), IUpdatable<T> {

    /**
     * Scoped to the activity, so fragments in the same activity share one instance. It is lazy, so
     * first access must happen while the fragment is attached.
     */
    protected val viewModel: TradeSummaryViewModel by lazy { ViewModelProvider(requireActivity()).get(TradeSummaryViewModel::class.java) }
    private var titleArray: Array<String>? = null

    /**
     * Set by readBundle from the "arg1" argument. It stays 3 only when no bundle is given.
     */
    protected var dec = 3

    abstract fun getRowView(parentView: ViewGroup, data: T, position: Int): View?

    private fun getTitleView(title: String?, position: Int): View {
        val titleView = TextView(context)
        // the second column uses its own width and is vertically centred only
        val isSpecial = (position == 1)
        titleView.setTextColor(UIUtils.getColorByAttr(context, R.attr.quote_list_title_text))
        titleView.textSize = 15f
        titleView.text = if (title.isNullOrEmpty()) "" else title
        titleView.gravity = if (isSpecial) Gravity.CENTER_VERTICAL else Gravity.CENTER
        // Index 1 gets specialWidth and every other index gets titleWidth. With four titles,
        // indices 0, 2 and 3 share titleWidth, and all cells get titleHeight.
        val params = LinearLayout.LayoutParams(if (isSpecial) specialWidth else titleWidth, titleHeight)
        titleView.layoutParams = params
        return titleView
    }

    /**
     * Each getter resolves its dimension again on every read and needs a non-null context. They
     * are open so subclasses can resize columns.
     */
    open val specialWidth: Int
        get() {
            return UIUtils.getDimen(context, R.dimen.trade_list_item_s_width_in_stock).toInt()
        }

    open val titleWidth: Int
        get() {
            return UIUtils.getDimen(context, R.dimen.trade_list_item_width_in_stock).toInt()
        }

    open val titleHeight: Int
        get() {
            return UIUtils.getDimen(context, R.dimen.trade_list_item_title_height_in_stock).toInt()
        }

    open val itemHeight: Int
        get() {
            return UIUtils.getDimen(context, R.dimen.trade_list_item_height_in_stock).toInt()
        }

    abstract fun getTitles(): Array<String>

    /**
     * Returns 0 until initLayout has stored the titles.
     */
    val titleLength: Int
        get() {
            return titleArray?.size ?: 0
        }

    /**
     * The !! throws if this is called before initLayout. With four titles, position 4 or -1
     * returns null.
     */
    fun getTitleBy(position: Int): String? {
        return if (position >= 0 && position < titleArray!!.size) {
            titleArray!![position]
        } else {
            null
        }
    }

    override fun initLayout(view: View?) {
        titleArray = getTitles()
        titleArray?.let {
            val rowView = requireView().findViewById<LinearLayout>(R.id.trade_summary_title_layout_id)
            // Clearing first keeps a repeated initLayout from appending a second set of titles.
            rowView.removeAllViews()
            for (index in it.indices) {
                val view = getTitleView(it[index], index)
                val rowView1 = requireView().findViewById<LinearLayout>(R.id.trade_summary_title_layout_id)
                rowView1.addView(view)
            }
        }
    }

    override fun initData() {

    }

    override fun onUpdateDataList(list: MutableList<T>, code: Int, msg: String?) {
        // Returns without clearing the content area, so old rows stay on screen. Only
        // onUpdateEmptyList clears them.
        if (list.isEmpty()) return
        if (isInitDone) {
            post {
                val rowView1 = requireView().findViewById<LinearLayout>(R.id.trade_summary_content_layout_id)
                rowView1.removeAllViews()
                // The loop index is passed to getRowView as the row position.
                for (index in 0..(list.size - 1)) {
                    val data = list[index]
                    val rowView = requireView().findViewById<LinearLayout>(R.id.trade_summary_content_layout_id)
                    val view = getRowView(rowView, data, index)
                    // Null rows are skipped, so child positions in the layout can fall behind data
                    // positions.
                    if (view != null) {
                        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        view.minimumHeight = itemHeight
                        val rowView2 = requireView().findViewById<LinearLayout>(R.id.trade_summary_content_layout_id)
                        rowView2.addView(view)
                    }
                }
            }
        } else {
            // not ready yet, try again shortly
            post({
                // Re-posts the same arguments with no retry limit until initialization is done.
                onUpdateDataList(list, code, msg)
            }, 500)
        }
    }

    override fun onUpdateError(code: Int, msg: String?) {

    }

    override fun onUpdateEmptyList(msg: String?) {
        // Clears the rows on the next posted run.
        post {
            val rowView1 = requireView().findViewById<LinearLayout>(R.id.trade_summary_content_layout_id)
            rowView1.removeAllViews()
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_trade_enstrust_history
    }

    /**
     * Looks up every child view once at construction. Since the properties are non-null, a layout
     * missing any of these ids makes construction throw.
     */
    class SimpleHolder(var itemView: View) {
        val bsStateView: ItemCardView = itemView.findViewById(R.id.tradeOrderBSMarkId)
        val orderMarkView: TextView = itemView.findViewById(R.id.tradeOrderMarkId)
        val titleView: TextView = itemView.findViewById(R.id.title_id)
        val stockMarkView: ItemCardView = itemView.findViewById(R.id.stock_mark_id)
        val codeView: TextView = itemView.findViewById(R.id.code_id)
        val col3View: TextView = itemView.findViewById(R.id.tradeCol3)
        val col4View: TextView = itemView.findViewById(R.id.tradeCol4)
        val col5View: TextView = itemView.findViewById(R.id.tradeCol5)
        val col6View: TextView = itemView.findViewById(R.id.tradeCol6)
        val row3Layout: FrameLayout = itemView.findViewById(R.id.trade_row3_more_id)
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // Bundle.getInt returns 0 when "arg1" is absent, so a bundle without the key gives 0
        // rather than 3.
        dec = if (bundle != null) {
            bundle.getInt("arg1")
        } else {
            3
        }
    }

}
