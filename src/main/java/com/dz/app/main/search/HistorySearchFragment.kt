/*
 * Shows the host screen's stored search history as a grid of symbol chips, with a clear button and
 * an expand toggle. lazyLoad reads the records into mHistoryList in reverse of their stored order.
 * changeHistoryList then copies either the first defaultShowingSize() entries or all of them into
 * mSubHistoryList, and that list is what the adapter displays. Tapping a chip posts the symbol on
 * EventBus, and subclasses can replace the layout manager, decoration, adapter, margins and click
 * handling.
 */
package com.dz.app.main.search

import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.optional.presenter.NewOptionalPresenter
import com.dz.app.widget.dialog.DialogManager
import com.velvono.app.MessageEvent
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.app.recycler.SpaceItemDecoration
import com.velvono.quote.entity.ViewSymbol
import com.velvono.util.UIUtils
import org.greenrobot.eventbus.EventBus

open class HistorySearchFragment : BaseLazyFragment() {
    /**
     * False means the grid is collapsed to defaultShowingSize() entries; the flag survives
     * reloads, so a lazyLoad after resuming keeps whichever state the user chose.
     */
    private var isExpanded: Boolean = false
    /**
     * Full history in display order, the reverse of the order SearchUtil returns.
     */
    private val mHistoryList: MutableList<ViewSymbol> = ArrayList()
    /**
     * The slice currently shown; the same instance is cleared and refilled, then passed to setList
     * again after every change.
     */
    private val mSubHistoryList: MutableList<ViewSymbol> = ArrayList()
    protected var mAdapter: AbsRecyclerAdapterKt<ViewSymbol>? = null

    override fun getLayoutResource(): Int = R.layout.dz_fragment_history_search

    /**
     * Overrides must call super, because this creates mAdapter, wires its click listener and
     * attaches it to the RecyclerView.
     */
    @CallSuper
    override fun initLayout(view: View?) {
        requireView().findViewById<LinearLayout>(R.id.historySearchClearLayoutId)?.setOnClickListener { clearHistorySearchRecord() }
        requireView().findViewById<LinearLayout>(R.id.historySearchExpandLayoutId)?.setOnClickListener { clickExpandView() }
        requireView().findViewById<RecyclerView>(R.id.historySearchRecyclerViewId)?.layoutManager = createLayoutManger()
        createItemDecoration()?.let { requireView().findViewById<RecyclerView>(R.id.historySearchRecyclerViewId).addItemDecoration(it) }
        mAdapter = createAdapter()
        mAdapter?.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, i, _ ->
            onItemClicked(mAdapter?.getItem(i))
        })
        setHistoryListSideMargin()
        (requireView().findViewById<RecyclerView>(R.id.historySearchRecyclerViewId).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        requireView().findViewById<RecyclerView>(R.id.historySearchRecyclerViewId).adapter = mAdapter
    }

    protected open fun createLayoutManger(): RecyclerView.LayoutManager = GridLayoutManager(context, 3)

    protected open fun createItemDecoration(): RecyclerView.ItemDecoration? = SpaceItemDecoration(
        0,
        UIUtils.dp2px(context, 6f),
        UIUtils.dp2px(context, 6f),
        UIUtils.dp2px(context, 6f)
    )

    protected open fun createAdapter(): AbsRecyclerAdapterKt<ViewSymbol> = object : AbsRecyclerAdapterKt<ViewSymbol>(context, R.layout.dz_item_selection_grid, ArrayList(), { itemView, data, _ ->
        itemView.findViewById<TextView>(R.id.item_selection_grid_id).apply {
            // Every chip is fixed at 30dp high regardless of its text.
            height = UIUtils.dp2px(this@HistorySearchFragment.context, 30f)
            // The view is always shown unselected here, so the isSelected flag set on each symbol
            // in lazyLoad only affects adapters supplied by subclasses.
            isSelected = false
            text = TransferUtils.transferName(data.name, data.traditionalName, data.englishName)
            setBackgroundResource(R.drawable.dz_selector_group_item_r13)
            setTextColor(UIUtils.getColorStateList(this@HistorySearchFragment.context, R.color.selector_text_selection_grid))
        }
    }) {}

    protected open fun onItemClicked(data: ViewSymbol?) {
        EventBus.getDefault().post(MessageEvent(17, 0, data))
    }

    override fun onResume() {
        // Captured before super.onResume() so that the reload below happens only when returning
        // from a pause, not on the first resume.
        val hasPaused = isPaused
        super.onResume()
        if (hasPaused) {
            lazyLoad()
        }
    }

    override fun lazyLoad() {
        mHistoryList.clear()
        // The key is empty when the host context does not implement GettingCacheKey.
        SearchUtil.getSearchHistory(context, getHistoryCacheKey()).forEach {
            val stock = it.create()
            // Marks symbols that already exist in the optional list, looked up by market id and
            // code.
            stock.isSelected = NewOptionalPresenter.helper.exist(it.marketId, it.code)
            // Inserting at index 0 reverses the order: stored [A, B, C] becomes [C, B, A].
            mHistoryList.add(0, stock)
        }
        // mSubHistoryList must be rebuilt before it is handed to the adapter.
        changeHistoryList()
        mAdapter?.setList(mSubHistoryList)
    }

    protected open fun setHistoryListSideMargin() {
        requireView().findViewById<RecyclerView>(R.id.historySearchRecyclerViewId).layoutParams?.let {
            if (it is RelativeLayout.LayoutParams) {
                val margin = UIUtils.dp2px(context, 12f)
                it.setMargins(margin, 0, margin, 0)
            }
        }
    }

    fun getHistoryCacheKey(): String = (context as? GettingCacheKey)?.getCacheKey()
        ?: ""

    /**
     * Number of entries shown while collapsed; subclasses can change it.
     */
    protected open fun defaultShowingSize(): Int = 6

    /*
         * 更新搜索历史列表内容
         * */
    private fun changeHistoryList() {
        val tempHistoryList = mHistoryList
        mSubHistoryList.clear()
        // Example: with 8 records and the grid collapsed, indices 0 to 5 are shown; with 4
        // records, all 4 are shown.
        if (!isExpanded) {
            if (tempHistoryList.size > defaultShowingSize()) {
                for (i in 0 until defaultShowingSize()) {
                    mSubHistoryList.add(tempHistoryList[i])
                }
                changeHistorySearchExpandLayout(false)
            } else {
                mSubHistoryList.addAll(tempHistoryList)
                changeHistorySearchExpandLayout(true)
            }
        } else {
            mSubHistoryList.addAll(tempHistoryList)
            changeHistorySearchExpandLayout(true)
        }
        // The toggle appears only when there is more than can be shown collapsed; INVISIBLE keeps
        // its space in the layout.
        requireView().findViewById<LinearLayout>(R.id.historySearchExpandLayoutId).visibility =
            if (mHistoryList.size > defaultShowingSize()) View.VISIBLE else View.INVISIBLE
    }

    private fun changeHistorySearchExpandLayout(isAll: Boolean) {
    }

    /*
         * 清除历史搜索记录
         * */
    private fun clearHistorySearchRecord() {
        val title = UIUtils.getString(context, R.string.search_delete_history_desc)
        val left = UIUtils.getString(context, R.string.btn_cancel)
        val right = UIUtils.getString(context, R.string.btn_ok)
        DialogManager.showTextConfirmDialog(context, title, null, left, right, true) { _, which, _ ->
            if (which == -1) {
                mHistoryList.clear()
                mSubHistoryList.clear()
                mAdapter?.setList(mSubHistoryList)
                SearchUtil.deleteSearchHistory(context, getHistoryCacheKey())
                requireView().findViewById<LinearLayout>(R.id.historySearchExpandLayoutId)?.visibility =
                    View.INVISIBLE
            }
        }
    }

    /*
         * 点击搜索历史展开按钮
         * */
    private fun clickExpandView() {
        // Each branch flips the flag, swaps the label and arrow, and rebuilds the shown slice; the
        // adapter is refreshed once afterwards.
        if (isExpanded) {
            isExpanded = false
            (requireView().findViewById<TextView>(R.id.historySearchExpandId))?.setText(R.string.search_expand)
            requireView().findViewById<ImageView>(R.id.historySearchExpandIvId)
                    ?.setImageDrawable(UIUtils.getDrawableByAttr(context, R.attr.app_arrow_close))
            changeHistoryList()
        } else {
            isExpanded = true
            requireView().findViewById<TextView>(R.id.historySearchExpandId).setText(R.string.search_pack_up)
            requireView().findViewById<ImageView>(R.id.historySearchExpandIvId)
                    ?.setImageDrawable(UIUtils.getDrawableByAttr(context, R.attr.app_arrow_open))
            changeHistoryList()
        }
        mAdapter?.setList(mSubHistoryList)
    }
}
