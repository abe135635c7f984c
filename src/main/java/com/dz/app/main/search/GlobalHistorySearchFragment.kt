/*
 * A history search screen that adds a grid of recommended stocks above the history list and opens
 * stock details on a tap. Both the history rows and the grid route taps to onItemClicked. When the
 * activity-scoped SearchViewModel says an H5 callback is needed, onItemClicked hands the item to
 * the base class; otherwise it opens the detail page, records the history entry and notifies the
 * host. initData must run after the view exists. It builds the presenter, inflates the header,
 * wires the grid to recommendResultLiveData and fires the first recommend request.
 */
package com.dz.app.main.search

import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.app.R
import com.dz.app.base.BaseStock
import com.dz.app.main.market.activity.StockDetailActivity
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.optional.presenter.OptionalContract
import com.dz.app.manager.AppManager
import com.dz.common.AppUtil
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.app.recycler.DividerItemDecoration
import com.velvono.app.recycler.SpaceItemDecoration
import com.velvono.common.Callback
import com.velvono.common.OnItemSelectedListener
import com.velvono.quote.entity.ViewSymbol
import com.velvono.util.UIUtils
import com.velvono.widget.ItemCardView

class GlobalHistorySearchFragment : HistorySearchFragment() {

    /**
     * Scoped to the activity, so every fragment of that activity gets the same SearchViewModel;
     * the first access needs the fragment to be attached.
     */
    private val mSearchViewModel: SearchViewModel? by lazy {
        ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)
    }

    override fun onItemClicked(data: ViewSymbol?) {
        // Comparing with true treats a missing view model or an unset value as false.
        if (mSearchViewModel?.isH5CallbackNeed?.value == true) {
            super.onItemClicked(data)
            return
        }
        if (data == null) return
        // Copies only identity, names and symbolFlag from the row; dec and tradeTimeId are not
        // carried over here.
        val stock = BaseStock()
        stock.marketId = data.marketId
        stock.code = data.code
        stock.name = data.name
        stock.twName = data.traditionalName
        stock.enName = data.englishName
        stock.symbolFlag = data.symbolFlag
        StockDetailActivity.start(context, stock)
        // The history entry is saved under getHistoryCacheKey, so the list it is read back from
        // must use the same key.
        SearchUtil.addSearchHistory(context, stock, getHistoryCacheKey())
        mTellParentCallback?.nextStep(0, "click")
    }

    override fun createAdapter(): AbsRecyclerAdapterKt<ViewSymbol> {
        // Passes null as the second argument, where the result fragment passes itself. The second
        // listener handles the add/remove action on a row.
        return GlobalSearchAdapter(context, null,
            OnItemSelectedListener { view: View?, obj: ViewSymbol?, position: Int ->
                this.onItemClicked(
                    obj
                )
            },
            OnItemSelectedListener { view: View?, bean: ViewSymbol, position: Int ->
                this.doAddingOptional(
                    bean, position
                )
            }
        )
    }

    private fun doAddingOptional(bean: ViewSymbol, position: Int) {
        val stock = BaseStock()
        stock.marketId = bean.marketId
        stock.code = bean.code
        stock.isSelected = bean.isSelected
        // isSelected decides the direction: a row already marked selected is removed, any other is
        // added; position is passed through to the presenter unchanged.
        if (bean.isSelected) mSearchPresenter?.deleteOptional(stock, position) else mSearchPresenter?.addOptional(
            stock,
            position
        )
    }

    private var mSearchPresenter: com.dz.app.main.search.SearchPresenter? = null
    private var mTellParentCallback: Callback? = null
    override fun initData() {
        super.initData()
        // Left null when the host does not implement Callback, so the nextStep calls in
        // onItemClicked are skipped.
        mTellParentCallback = if (context is Callback) context as Callback else null
        val handler = SimpleGlobalSearchListHandler(context, mMyRootView, mAdapter)
        // Uses the host's groupId only when the host implements IGetGroupIdCallback; otherwise, or
        // if that value is null, the group id is 0.
        mSearchPresenter = com.dz.app.main.search.SearchPresenter(if (context is OptionalContract.IGetGroupIdCallback) (context as? OptionalContract.IGetGroupIdCallback)?.groupId ?: 0 else 0, handler)
        initNewView()
    }

    /**
     * An empty body, so this step does nothing for this screen.
     */
    override fun setHistoryListSideMargin() {}

    override fun createLayoutManger(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return DividerItemDecoration(
            UIUtils.getColorByAttr(context, R.attr.search_history_item_divider),
            UIUtils.dp2px(context, 1f)
        )
    }

    /**
     * Fixed at 3 for this screen.
     */
    override fun defaultShowingSize(): Int {
        return 3
    }

    private fun initNewView() {
        // requireView throws if the view is not created yet, which ties initData to the view
        // lifecycle.
        val view = requireView()

        var tv: TextView? = view.findViewById(R.id.historySearchExpandId)
        tv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)

        //Add Header View
        LayoutInflater.from(context).inflate(
            R.layout.dz_item_search_hot_stocks,
            view.findViewById(R.id.historySearchHeaderLayoutId)
        )

        //Bind click event
        tv = view.findViewById(R.id.searchHotStockChangeId)
        // These ids live in the header inflated just above, so they resolve only after that
        // inflate call; "change" asks for a new recommendation batch.
        tv?.setOnClickListener { recommend() }
        tv = view.findViewById(R.id.searchHotStockPickUpId)
        tv?.setOnClickListener { this.expandOrPickUp() }
        // The grid and its observer are set up before the first recommend call.
        initRecyclerView()
        recommend()
    }

    private fun initRecyclerView() {
        // Each cell uses this layout, and the adapter starts with an empty list until the first
        // result arrives.
        @LayoutRes val layoutId: Int = R.layout.dz_item_global_search_recommend
        val empties: ArrayList<ViewSymbol> = ArrayList()
        // Binds one grid cell. The padding is 5dp at the start and 12dp at the end. The title
        // comes from transferName given the plain, traditional and English names. The market mark
        // badge appears only when Stocks returns a non-empty mark string.
        val o: (View, ViewSymbol, Int) -> Unit = { holder: View, bean: ViewSymbol, _: Int ->
            val layoutRoot: View = holder.findViewById(R.id.search_recommend_root_layout_id)
            val title: TextView? = holder.findViewById(R.id.title_id)
            val markLayout: ItemCardView? = holder.findViewById(R.id.mark_layout_id)

            val markStr = Stocks.getMarkString(bean.marketId)
            val start = UIUtils.dp2px(context, 5f)
            val end = UIUtils.dp2px(context, 12f)
            layoutRoot.setPadding(start, layoutRoot.paddingTop, end, layoutRoot.paddingBottom)

            title?.text = TransferUtils.transferName(
                bean.name,
                bean.traditionalName, bean.englishName
            )
            if (!TextUtils.isEmpty(markStr)) {
                // The badge colour is derived from the same mark string that is shown in it.
                markLayout?.setText(markStr)
                markLayout?.visibility = View.VISIBLE
                markLayout?.setCardBackgroundColor(Stocks.getMarkColorBy(context, markStr))
                AppUtil.setMarkLayoutWidthHeight(context, markLayout)
            } else {
                markLayout?.visibility = View.GONE
            }
        }
        val adapter: AbsRecyclerAdapterKt<ViewSymbol> =
            object : AbsRecyclerAdapterKt<ViewSymbol>(context, layoutId, empties, o) {}

        // Grid taps go through the same onItemClicked path as history rows, so the H5 check and
        // history saving apply here too.
        val clickListener = AdapterView.OnItemClickListener { _, _, which, _ ->
            this@GlobalHistorySearchFragment.onItemClicked(adapter.getItem(which))
        }
        adapter.setOnItemClickListener(clickListener)

        val view = requireView()

        var recycler: RecyclerView? = view.findViewById(R.id.searchHotStockRecyclerId)
        // Three columns; the space decoration below adds no extra spacing.
        recycler?.layoutManager = GridLayoutManager(context, 3)
        recycler = view.findViewById(R.id.searchHotStockRecyclerId)
        recycler.addItemDecoration(SpaceItemDecoration(0, 0, 0, 0))
        recycler = view.findViewById(R.id.searchHotStockRecyclerId)
        recycler.adapter = adapter

        // Observed with the fragment's view as owner. Any non-zero code or empty list clears the grid
        // instead of keeping stale items.
        mSearchViewModel?.recommendResultLiveData?.observe(viewLifecycleOwner){
            // Only code 0 with at least one item fills the grid, e.g. code 0 with an empty list
            // shows nothing.
            if(it.getCode() == 0 && !it.getList().isNullOrEmpty()){
                this.post { adapter.setList(it.getList()) }
            }else{
                this.post { adapter.setList(listOf()) }
            }
        }
    }

    private fun recommend() {
        // The second argument lists two more entries when hasHSHK is set.
        mSearchViewModel?.recommend(
            112,
            if (AppManager.getAppSetting().hasHSHK) "1999, 43000, 8400,8500" else "1999, 43000"
        )
    }

    private fun expandOrPickUp() {
        // A visible grid counts as expanded, so a tap collapses it; a hidden grid is expanded
        // again.
        val originIsExpanded =
            requireView().findViewById<RecyclerView>(R.id.searchHotStockRecyclerId)?.visibility == View.VISIBLE
        pickUp(originIsExpanded)
    }

    private fun pickUp(doPackUp: Boolean) {
        // Collapsing hides both the grid and the change button; expanding shows them again.
        val vis = if (doPackUp) View.GONE else View.VISIBLE
        var tv: TextView? = requireView().findViewById(R.id.searchHotStockPickUpId)
        tv?.text = if (doPackUp) getString(R.string.search_expand2) else getString(R.string.search_pact_up2)
        val tvPickUp = R.attr.app_arrow_open
        val tvExpand = R.attr.app_arrow_close
        // Collapsed state shows the app_arrow_close attribute drawable and expand2 text; expanded
        // shows app_arrow_open and pact_up2.
        val preferId = if (doPackUp) tvExpand else tvPickUp
        val imageView: ImageView? = requireView().findViewById(R.id.searchHotStockPickUpIvId)
        imageView?.setImageDrawable(UIUtils.getDrawableByAttr(context, preferId))
        val rv: RecyclerView? =
            requireView().findViewById<RecyclerView>(R.id.searchHotStockRecyclerId)
        rv?.visibility = vis
        tv = requireView().findViewById(R.id.searchHotStockChangeId)
        tv?.visibility = vis
    }
}
