/*
 * Abstract fragment that shows a titled section above a grid of items. Subclasses supply the
 * column count, the adapter, the section setup and a `request()` call that loads data.
 * `initLayout` finds the views, builds the grid with dividers and installs the adapter. `initData`
 * then wires the section subtitle click, so it depends on `mSectionView` having been set by
 * `initLayout`. Loaded data comes back through `updateView`, which hands it to the adapter.
 */
package com.dz.app.main.market.fragment

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.velvono.app.recycler.AbsRecyclerViewAdapter
import com.velvono.app.recycler.DividerItemDecoration
import com.velvono.app.recycler.SimpleViewHolder
import com.velvono.util.UIUtils
import com.velvono.widget.SectionView

abstract class BaseBlockFragment<T> : BaseLazyFragment() {
    private var mOnMoreClickListener: View.OnClickListener? = null
    private var mSectionView: SectionView? = null
    private var mRecyclerView: RecyclerView? = null
    protected var mAdapter: AbsRecyclerViewAdapter<T, SimpleViewHolder>? = null

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_block
    }

    override fun initData() {
        super.initData()
        initSectionView(mSectionView)
        mSectionView?.setOnSubtitleClickListener(View.OnClickListener {
            // A listener set through `setOnMoreClickListener` takes precedence; `onSectionClicked`
            // runs only when none is set.
            if (null == mOnMoreClickListener) onSectionClicked() else mOnMoreClickListener!!.onClick(it)
        })
    }

    protected abstract fun initSectionView(sectionView: SectionView?)

    protected abstract fun onSectionClicked()

    protected abstract fun request()

    /**
     * Read once in `initLayout` to build the `GridLayoutManager`, so it must be valid before the
     * layout is set up; for example 3 gives a three-column grid.
     */
    protected abstract val columns : Int

    protected abstract fun createRecyclerViewAdapter(): AbsRecyclerViewAdapter<T, SimpleViewHolder>?

    fun setOnMoreClickListener(listener: View.OnClickListener?) {
        mOnMoreClickListener = listener
    }

    override fun initLayout(view: View?) {
        mSectionView = view?.findViewById(R.id.block_section_view_id)
        mRecyclerView = view?.findViewById(R.id.block_recycler_view_id)
        mRecyclerView?.layoutManager = GridLayoutManager(context, columns)
        // One dp converted to pixels and passed as both of the last two decoration sizes, so the
        // dividers are 1dp thick on any screen density.
        val width = UIUtils.dp2px(context, 1f)
        val color = UIUtils.getColorByAttr(context, R.attr.market_index_new_border)
        mRecyclerView?.addItemDecoration(DividerItemDecoration(color, 0, 0, width, width))
        // The adapter is created only here, so `mAdapter` stays null and `updateView` does nothing
        // until the layout has been initialised.
        mAdapter = createRecyclerViewAdapter()
        mRecyclerView?.adapter = mAdapter
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // `request` runs on every show, not only the first, so data is fetched again each time the
        // fragment becomes visible.
        request()
    }

    override fun lazyLoad() {
        request()
    }

    fun updateView(list: List<T>?) {
        // Null or empty results are dropped, so the adapter keeps its previous items rather than
        // being cleared.
        if (list.isNullOrEmpty()){
            return
        }
        post {
            mAdapter?.update(list)
        }
    }
}
