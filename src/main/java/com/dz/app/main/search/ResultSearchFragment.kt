/*
 * Shows the results of a symbol search in a RecyclerView and switches between the list, an
 * empty-state message and optional section and expand controls. Search results come in through the
 * SymbolUpdatable callbacks. They are copied into mResultList, and either the whole list or only
 * its first getFirstShowNumber() entries are handed to the adapter. The expand control flips
 * isShowingMore and rebuilds that shortened list. Subclasses change the adapter, the divider, the
 * section header, the expand behaviour, the short-list length and the click action through the
 * protected open hooks, and getValue exposes the text last passed to setValue.
 */
package com.dz.app.main.search

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.main.optional.presenter.NewOptionalPresenter
import com.velvono.app.MessageEvent
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.app.recycler.DividerItemDecoration
import com.velvono.common.OnGetValueCallback
import com.velvono.quote.SymbolUpdatable
import com.velvono.quote.entity.ViewSymbol
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

import kotlinx.android.synthetic.main.dz_fragment_result_search.*

import org.greenrobot.eventbus.EventBus

open class ResultSearchFragment : BaseLazyFragment(), SymbolUpdatable, OnGetValueCallback<String> {
    override fun getLayoutResource(): Int = R.layout.dz_fragment_result_search
    /**
     * Built once in initLayout by createAdapter(); every later list change goes through setList on
     * it.
     */
    protected var mAdapter: AbsRecyclerAdapterKt<ViewSymbol>? = null
    /**
     * Full copy of the latest non-empty result list; getSubResultList slices from it, so it must
     * hold at least getFirstShowNumber() items when the short view is built.
     */
    private val mResultList = mutableListOf<ViewSymbol>()
    private var mInputContent = ""
    /**
     * True when the full list is shown; showingExpandLayout resets it to false, so each new result
     * set starts in the shortened view.
     */
    private var isShowingMore = false

    override fun lazyLoad() {

    }

    override fun initLayout(view: View?) {
        resultSearchRecyclerViewId.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        createItemDecoration()?.let {
            resultSearchRecyclerViewId.addItemDecoration(it)
        }
        // The list and footer stay hidden until onUpdateDataList receives a non-empty result.
        resultSearchRecyclerViewId.visibility = View.INVISIBLE
        resultSearchFooterDivideId.visibility = View.INVISIBLE
        resultSearchSectionLayoutId?.visibility = if (hasStockMark()) View.VISIBLE else View.GONE
        (resultSearchRecyclerViewId.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        mAdapter = createAdapter()
        mAdapter?.setOnItemClickListener { _, _, position, _ -> onItemClicked(mAdapter?.getItem(position)) }
        resultSearchRecyclerViewId.adapter = mAdapter
        // Toggles between the shortened and the full result list
        resultSearchExpandLayoutId?.setOnClickListener {
            // With 5 or fewer results there is nothing to expand, so a click does nothing.
            if (mResultList.size > getFirstShowNumber()) {
                isShowingMore = !isShowingMore
                mAdapter?.setList(getSubResultList())
            }
        }
        showingExpandLayout()
    }

    /**
     * Recomputes each visible item's isSelected against NewOptionalPresenter.helper and then
     * redraws every row.
     */
    private fun checkResultStatus() {
        mAdapter?.getList()?.let {
            it.forEach { viewSymbol ->
                viewSymbol.isSelected = NewOptionalPresenter.helper.exist(viewSymbol.marketId, viewSymbol.code)
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        // Read before super.onResume() so the check reflects the state from before this resume;
        // selection is refreshed only when coming back from a pause.
        val pause = isPaused
        super.onResume()
        if (pause) {
            checkResultStatus()
        }
    }

    override fun onUpdateDataList(list: List<ViewSymbol>?, code: Int, msg: String?) {
        // All view changes are deferred through post.
        post {
            // Both a null list and an empty list take the empty-state branch.
            if (list?.isEmpty() == false) {
                resultSearchRecyclerViewId?.visibility = View.VISIBLE
                resultSearchFooterDivideId?.visibility = View.VISIBLE
                resultSearchEmptyId?.visibility = View.GONE
                if (hasStockMark()) {
                    resultSearchSectionLayoutId?.visibility = View.VISIBLE
                }
                // Runs before the list is rebuilt so that isShowingMore is already false when
                // getSubResultList is called.
                showingExpandLayout()
                mResultList.clear()
                mResultList.addAll(list)
                // For example, with 8 results, the default count of 5 and the expand feature on,
                // the adapter gets items 0–4 and the expand control is shown; a click then
                // switches to all 8.
                if (list.size > getFirstShowNumber() && needShowExpandLayout()) {
                    mAdapter?.setList(getSubResultList())
                    resultSearchExpandLayoutId?.visibility = View.VISIBLE
                } else {
                    mAdapter?.setList(list)
                    resultSearchExpandLayoutId?.visibility = View.INVISIBLE
                }
            } else {
                resultSearchRecyclerViewId?.visibility = View.INVISIBLE
                resultSearchFooterDivideId?.visibility = View.INVISIBLE
                resultSearchEmptyId?.visibility = View.VISIBLE
                resultSearchExpandLayoutId?.visibility = View.INVISIBLE
                if (hasStockMark()) {
                    resultSearchSectionLayoutId?.visibility = View.INVISIBLE
                }
                var result = UIUtils.getString(context, R.string.search_no_match_result)
                resultSearchEmptyId?.text = "$result\n$msg"
                mAdapter?.setList(emptyList())
            }
        }
    }

    override fun onUpdateError(code: Int, msg: String?) {
        emptySearch()
        LogUtils.DEBUG.i("搜索异常：$code, $msg")
    }

    override fun onUpdateEmptyList(msg: String?) {
        emptySearch()
        LogUtils.DEBUG.i("搜索无结果：$msg")
    }

    override fun getValue(): String = mInputContent

    /**
     * Changes visibility only; the adapter's list and mResultList keep their previous contents.
     */
    private fun emptySearch() {
        post {
            resultSearchEmptyId.visibility = View.VISIBLE
            resultSearchRecyclerViewId.visibility = View.INVISIBLE
            resultSearchFooterDivideId.visibility = View.INVISIBLE
            if (hasStockMark()) {
                resultSearchSectionLayoutId?.visibility = View.INVISIBLE
            }
            resultSearchExpandLayoutId?.visibility = View.INVISIBLE
        }
    }

    /**
     * Returns a new list each time: everything when expanded, otherwise indexes 0 until
     * getFirstShowNumber().
     */
    private fun getSubResultList(): List<ViewSymbol> {
        val subResultList = mutableListOf<ViewSymbol>()
        if (isShowingMore) {
            subResultList.addAll(mResultList)
        } else {
            for (i in 0 until getFirstShowNumber()) {
                subResultList.add(mResultList[i])
            }
        }
        return subResultList
    }

    fun setValue(key: String) {
        mInputContent = key
    }

    private fun showingExpandLayout() {
        if (needShowExpandLayout()) {
            resultSearchExpandLayoutId?.visibility = View.VISIBLE
            isShowingMore = false
        } else {
            resultSearchExpandLayoutId?.visibility = View.GONE
        }
    }

    protected fun getHistoryCacheKey(): String {
        // Falls back to an empty string when the host context does not implement GettingCacheKey.
        return (context as? GettingCacheKey)?.getCacheKey() ?: ""
    }

    /**
     * The defaults below give a plain list with no section header, no expand control, a 1dp themed
     * divider and WarrantSearchAdapter.
     */
    protected open fun hasStockMark(): Boolean = false

    protected open fun needShowExpandLayout(): Boolean = false

    protected open fun onItemClicked(data: ViewSymbol?) {
        EventBus.getDefault().post(MessageEvent(17, 0, data))
    }

    protected open fun createAdapter(): AbsRecyclerAdapterKt<ViewSymbol>? = WarrantSearchAdapter(context, this)

    protected open fun createItemDecoration(): RecyclerView.ItemDecoration? = DividerItemDecoration(UIUtils.getColorByAttr(context, R.attr.quote_list_item_divide), UIUtils.dp2px(context, 1f))

    protected open fun getFirstShowNumber(): Int = 5

}
