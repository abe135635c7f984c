/*
 * A titled grid of selectable text cells: the title toggles whether a long list is cut to a fixed
 * number of rows, and tapping cells changes selection in single or multi mode. Items live in
 * mTotalContentList, and mContentList holds the same objects for the rows now shown.
 * getShowingList rebuilds mContentList after every change to the data or to the row limit, and the
 * adapter is then refreshed. Selection is stored as isSelected on the shared ViewItem objects, so
 * a flag set through the visible list is also seen in the full list. The getters return fresh
 * copies of the selected items.
 */
package com.velvono.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvono.R
import com.velvono.app.recycler.AbsRecyclerViewAdapter
import com.velvono.app.recycler.SimpleViewHolder
import com.velvono.app.recycler.SpaceItemDecoration
import com.velvono.quote.entity.ViewItem
import com.velvono.util.AvoidDoubleClickListener
import com.velvono.util.UIUtils

/**
 * Built in code as a vertical LinearLayout holding a TextView title and a RecyclerView grid; each
 * constructor calls init.
 */
class SelectionGridView : LinearLayout {

    private var mTitleView: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * While false and canCollapse holds, only the first mColumns * mKeepLines items are shown; a
     * title click flips it.
     */
    private var isCollapse = false
    private var isMultiChecked = false
    /**
     * Name of the one item that is exclusive in multi mode: it is selected alone and comes back
     * when nothing else is selected.
     */
    private var strMultiCheckedExcept: String? = null
    private var mTitle: String? = ""
    private var mTitleColor = Color.parseColor("#000000")
    /**
     * Every item, shown or hidden; the single-choice path and all getters read this list.
     */
    private val mTotalContentList: MutableList<ViewItem> = mutableListOf()
    /**
     * The visible part of mTotalContentList, holding the same instances; the adapter was built on
     * this list.
     */
    private val mContentList: MutableList<ViewItem> = mutableListOf()
    private var mColumns = 3
    /**
     * Maximum text lines per cell; zero or less leaves the cell's lines as inflated.
     */
    private var mItemTextLines = -1
    /**
     * Rows kept when the list is cut; 0 turns cutting off.
     */
    private var mKeepLines = 0
    private var mAdapter: AbsRecyclerViewAdapter<ViewItem, SimpleViewHolder>? = null
    /**
     * Style for cells; it is read only when a view holder is created.
     */
    private var colorAdapter: ColorAdapter? = ColorAdapter()

    @DrawableRes
    private var mExtendIconResId = 0

    @DrawableRes
    private var mCollapseIconResId = 0

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    /**
     * Multi mode, after the exclusive item was tapped: every other visible item is cleared, and
     * the exclusive item is set again even if the toggle had just cleared it, so it always ends
     * selected.
     */
    private fun checkExcept(vi: ViewItem) {
        mContentList.forEach {
            if (it.name != strMultiCheckedExcept) {
                it.isSelected = false
            }
        }
        if (!vi.isSelected) {
            vi.isSelected = true
        }
    }

    /**
     * Multi mode, after an ordinary item was tapped: the exclusive item is cleared, then selected
     * again only when no other visible item is selected. For example, clearing the last ordinary
     * choice brings the exclusive item back.
     */
    private fun checkNoneExcept() {
        var exceptItem: ViewItem? = null
        var hasNothingSelected = true
        mContentList.forEach {
            if (it.name == strMultiCheckedExcept) {
                exceptItem = it
                it.isSelected = false
            }
            if (it.isSelected) {
                hasNothingSelected = false
            }
        }
        if (hasNothingSelected) {
            exceptItem?.isSelected = true
        }
    }

    /**
     * Example: 3 columns, 2 kept rows and 8 items give 8 > 6, so the first 6 are returned while
     * isCollapse is false and all 8 once it is true. The list is a new copy, so clearing
     * mContentList before calling this does not empty the result.
     */
    private fun getShowingList(): MutableList<ViewItem> {
        val list = mutableListOf<ViewItem>()
        if (canCollapse(mTotalContentList) && !isCollapse) {
            list.addAll(mTotalContentList.subList(0, getShowingSize()))
        } else {
            list.addAll(mTotalContentList)
        }
        return list
    }

    /**
     * Reads the styleable attributes, fills the lists, then builds the title and the grid and adds
     * them in that order.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        var array: TypedArray? = null
        try {
            if (attrs != null) {
                array = context.obtainStyledAttributes(attrs, R.styleable.SelectionGridView)
                mTitle = array?.getString(R.styleable.SelectionGridView_sgvTitle) ?: ""
                mTitleColor = array?.getColor(R.styleable.SelectionGridView_sgvTitleColor, mTitleColor)
                    ?: mTitleColor
                mColumns = array?.getInt(R.styleable.SelectionGridView_sgvColumns, 3) ?: 3
                mItemTextLines = array?.getInt(R.styleable.SelectionGridView_sgvLines, -1) ?: -1
                mKeepLines = array?.getInt(R.styleable.SelectionGridView_sgvKeepLines, 0) ?: 0
                isMultiChecked = array?.getBoolean(R.styleable.SelectionGridView_sgvMultiChecked, isMultiChecked) ?: isMultiChecked
                strMultiCheckedExcept = array?.getString(R.styleable.SelectionGridView_sgvMultiCheckedExcept)
                mExtendIconResId = array?.getResourceId(R.styleable.SelectionGridView_sgvExtendIcon, 0) ?: 0
                mCollapseIconResId = array?.getResourceId(R.styleable.SelectionGridView_sgvCollapseIcon, 0) ?: 0

                // Each entry becomes an item whose id is its index as text, and only the first is
                // selected.
                val contents = array?.getTextArray(R.styleable.SelectionGridView_sgvContents)
                if (contents != null && contents.isNotEmpty()) {
                    for (i in contents.indices) {
                        val item = ViewItem.createItem(
                            contents[i].toString(),
                            i.toString(),
                            i == 0
                        )
                        mTotalContentList.add(item)
                    }
                }
            }
        } finally {
            array?.recycle()
            // In finally, so the visible list is built even when reading the attributes throws.
            mContentList.addAll(getShowingList())
        }
        orientation = VERTICAL
        mTitleView = TextView(context).apply {
            textSize = 14f
            text = mTitle
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setTextColor(mTitleColor)
            setPadding(
                paddingLeft,
                UIUtils.dp2px(context, 5f),
                paddingRight,
                UIUtils.dp2px(context, 5f)
            )
        }
        // Holders are styled once at creation through initColorAdapter, and onBinder sets text and
        // state on every bind.
        mAdapter = object : AbsRecyclerViewAdapter<ViewItem, SimpleViewHolder>(
            context, mContentList
        ) {
            override fun onCreateViewHolderImpl(parent: ViewGroup, viewType: Int): SimpleViewHolder {
                val item = LayoutInflater.from(context).inflate(R.layout.dz_item_selection_grid, parent, false)
                initColorAdapter(item.findViewById(R.id.item_selection_grid_id))
                return SimpleViewHolder(item, viewType)
            }

            override fun onBindViewHolderImpl(holder: SimpleViewHolder, position: Int) {
                onBinder(holder, getItem(position), position)
            }
        }

        mRecyclerView = RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, mColumns)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            mAdapter!!.apply {
                setLoadMoreEnable(false)
            }
            adapter = mAdapter
            // The grid sizes to its content and scrolls with the parent.
            isNestedScrollingEnabled = false

            val padding = UIUtils.dp2px(context, 5f)
            addItemDecoration(
                SpaceItemDecoration(
                padding,
                padding,
                padding,
                padding
            )
            )
        }
        // Starts with the extend icon, matching isCollapse = false.
        mTitleView?.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, mExtendIconResId, 0
        )
        mTitleView?.compoundDrawablePadding = UIUtils.dp2px(context, 10f)
        mTitleView?.setOnClickListener(object : AvoidDoubleClickListener() {
            override fun onAvoidDoubleClick(v: View?) {
                onTitleClicked(v)
            }
        })
        addView(mTitleView)
        addView(mRecyclerView)
    }

    /**
     * A null colorAdapter leaves the inflated look unchanged.
     */
    internal fun initColorAdapter(textView: TextView) {
        colorAdapter?.let {
            textView.setTextColor(UIUtils.getColorStateList(context, it.textColorSelectorId))
            textView.setBackgroundResource(it.backgroundResId)
        }
    }

    /**
     * Binds the cell and gives it a click handler tied to this position, so a rebind after data
     * changes also updates the position.
     */
    internal fun onBinder(holder: SimpleViewHolder, viewItem: ViewItem, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.item_selection_grid_id).apply {
            text = viewItem.name
            isSelected = viewItem.isSelected
            // The cell shows as selected at once; setSelection then stores the state and refreshes
            // every cell.
            setOnClickListener {
                isSelected = true
                setSelection(position)
            }

            // With one line the text is cut with an ellipsis at its end; with more lines only the
            // line count is set.
            if (mItemTextLines > 0) {
                if (mItemTextLines == 1) {
                    ellipsize = TextUtils.TruncateAt.END
                }
                setLines(mItemTextLines)
            }
        }
    }

    /**
     * Flips isCollapse, swaps the title icon, and rebuilds the visible list from the full one.
     */
    private fun onTitleClicked(v: View?) {
        if (isCollapse) {
            isCollapse = false
            mTitleView?.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, mExtendIconResId, 0
            )
        } else {
            isCollapse = true
            mTitleView?.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, mCollapseIconResId, 0
            )
        }
        mContentList.clear()
        mContentList.addAll(getShowingList())
        mAdapter?.update(mContentList, false)
    }

    /**
     * Works on visible positions. Multi mode toggles one item and then applies the exclusive-item
     * rules. Single mode selects the tapped item and clears the rest.
     */
    private fun setSelection(position: Int) {
        if (isMultiChecked) {
            if (position >= 0 && position < mContentList.size) {
                with(mContentList[position]) { isSelected = !isSelected }
                // Exclusive rules apply only when an exclusive name is set; an out-of-range
                // position changes nothing.
                if (!strMultiCheckedExcept.isNullOrEmpty()) {
                    mContentList[position].let {
                        if (it.name != strMultiCheckedExcept) {
                            checkNoneExcept()
                        } else {
                            checkExcept(it)
                        }
                    }
                }
            }
        } else {
            // The comparison is by identity, so only the tapped instance stays selected, and every
            // hidden item is cleared too. A missing position gives null, which clears all.
            val target = mContentList.getOrNull(position)
            mTotalContentList.forEach { viewItem ->
                viewItem.isSelected = viewItem === target
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * A null or empty list is ignored. Unless append is true the old items are dropped, and the
     * visible list is rebuilt either way.
     */
    fun append(list: List<ViewItem>?, append: Boolean = false) {
        if (!list.isNullOrEmpty()) {
            if (!append) {
                mTotalContentList.clear()
            }
            mTotalContentList.addAll(list)
            mContentList.clear()
            mContentList.addAll(getShowingList())
            mAdapter?.update(mContentList, append)
        }
    }

    fun clear() {
        mTotalContentList.clear()
        mContentList.clear()
        mAdapter?.update(mContentList, false)
    }

    /**
     * Holds intId of each selected item in full-list order, or an empty array when none is
     * selected.
     */
    val ids: IntArray get() {
        val selectedItems = this.selectedItems
        if (selectedItems.isEmpty()) return intArrayOf()
        val intArray = IntArray(selectedItems.size)
        selectedItems.forEachIndexed { index, viewItem ->
            intArray[index] = viewItem.intId
        }
        return intArray
    }

    /**
     * Null rather than an empty array when nothing is selected.
     */
    val names: Array<String?>? get() {
        val selectedItems = this.selectedItems
        if (selectedItems.isEmpty()) return null
        val arrays = Array<String?>(selectedItems.size) { "" }
        selectedItems.forEachIndexed { index, viewItem ->
            arrays[index] = viewItem.name
        }
        return arrays
    }

    /**
     * Returns a copy of the first selected item in full-list order, so changing it does not change
     * the grid.
     */
    fun getSelectedItem(): ViewItem? {
        mTotalContentList.forEach {
            if (it.isSelected) {
                return ViewItem.createItem(
                        it.name, it.id, true
                )
            }
        }
        return null
    }

    /**
     * Copies of all selected items, each with isSelected true, including items hidden by the row
     * limit.
     */
    val selectedItems: List<ViewItem> get() {
        val list: MutableList<ViewItem> = mutableListOf()
        mTotalContentList.forEach {
            if (it.isSelected) {
                list.add(
                        ViewItem.createItem(
                                it.name, it.id, true
                        )
                )
            }
        }
        return list
    }

    /**
     * Passes the flag on to the inner grid; the null check covers calls before init.
     */
    override fun setNestedScrollingEnabled(enabled: Boolean) {
        super.setNestedScrollingEnabled(enabled)
        mRecyclerView?.isNestedScrollingEnabled = enabled
    }

    /**
     * Matches the position against intId, not against list index. A position outside the full list
     * becomes 0, so 5 with three items selects the item whose intId is 0. If no intId matches,
     * nothing is selected.
     */
    fun setSelectedItem(position: Int) {
        val selectedId = if (position in mTotalContentList.indices) position else 0
        mTotalContentList.forEach {
            it.isSelected = it.intId == selectedId
        }
        mAdapter?.notifyDataSetChanged()
    }

    constructor(context: Context, attribute: AttributeSet) : super(
        context,
        attribute
    ) {
        init(context, attribute)
    }

    constructor(context: Context, attribute: AttributeSet, style: Int) : super(
        context,
        attribute,
        style
    ) {
        init(context, attribute)
    }

    /**
     * Cutting applies only when a row limit is set and the items overflow it.
     */
    private fun canCollapse(list: List<ViewItem>): Boolean {
        return mKeepLines != 0 && list.size > mColumns * mKeepLines
    }

    private fun getShowingSize(): Int = mColumns * mKeepLines

    /**
     * Puts the given adapter on the grid in place of the built-in one; null is ignored.
     */
    fun setAdapter(adapter: AbsRecyclerViewAdapter<ViewItem, SimpleViewHolder>?) {
        adapter?.apply {
            mRecyclerView?.adapter = this
        }
    }

    /**
     * Null keeps the current style, and cells created earlier keep theirs.
     */
    fun setColorAdapter(adapter: ColorAdapter?) {
        adapter?.let {  colorAdapter = it }
    }

    /**
     * Resource ids for a cell's background and its text color state list, driven by the selected
     * state.
     */
    class ColorAdapter(
        val backgroundResId: Int = R.drawable.dz_selector_selection_grid,
        val textColorSelectorId: Int = R.color.dz_selector_text_selection_grid
    )

    /**
     * Changes only the shown text; mTitle keeps the attribute value.
     */
    fun setTitle(title: String) {
        mTitleView?.text = title
    }
}
