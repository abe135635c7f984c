/*
 * Builds a vertical list of check boxes, one per group from NewOptionalPresenter.helper.allGroup
 * whose type is 0, 1 or 2 and whose id is not in hideGroupIds. The init block fills dataList when
 * the view is constructed, but no boxes exist until create() is called; create reads
 * measuredWidth, so calling it after the view is measured gives the rows a real width. Each box
 * carries its group as its tag, and the checked-group getters read those tags back. When
 * isSupportMultipleCheck is false, the listeners set in create use checked and checkedOnly to hold
 * a single selection.
 */
package com.dz.app.main.optional.widget

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.CheckBox
import android.widget.LinearLayout
import com.dz.app.R
import com.dz.app.main.optional.entity.NewOptionalGroup
import com.dz.app.main.optional.presenter.NewOptionalPresenter
import com.velvono.util.UIUtils

/**
 * 全部分组专用
 */
class AllGroupLinearLayout(
    context: Context,
    private var checkedGroupIds: IntArray?,
    private var hideGroupIds: IntArray?
) :
    LinearLayout(context) {
    var isSupportMultipleCheck: Boolean = true
    private val dataList: MutableList<NewOptionalGroup> = mutableListOf()
    private val itemViewList: MutableList<CheckBox> =
        mutableListOf()

    /**
     * Unchecking the other boxes fires their listeners with false, which calls checkedOnly; by
     * then cb is already checked, so nothing is re-checked and no loop starts.
     */
    private fun checked(cb: CheckBox) {
        for (rb in itemViewList) {
            if (rb !== cb) {
                rb.isChecked = false
            }
        }
        cb.isChecked = true
    }

    /**
     * Runs after a box is unchecked in single mode: if no box is left checked, rb is checked
     * again, so the last selection cannot be cleared.
     */
    private fun checkedOnly(rb: CheckBox) {
        var isChecked = false
        for (checkBox in itemViewList) {
            if (checkBox.isChecked) {
                isChecked = true
                break
            }
        }
        if (!isChecked) {
            rb.isChecked = true
        }
    }

    /**
     * Rows needed at one item per row, since create stacks the boxes vertically: 7 groups give
     * 7 rows.
     */
    private val newRowCount: Int
        get() {
            val size = dataList.size
            return size
        }

    /**
     * Boxes are appended to the view and to itemViewList without clearing either, so a second call
     * adds a second set of rows.
     */
    fun create() {
        val itemHeight = itemHeight
        val containerWidth = measuredWidth
        for (newOptionalGroup in dataList) {
            if (isHide(newOptionalGroup.id)) {
                continue
            }
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            orientation = VERTICAL
            val checkBox = createCheckBox(newOptionalGroup.name)
            params.width = containerWidth
            params.height = itemHeight
            checkBox.tag = newOptionalGroup
            // This is set before the listener is attached, so it fires no callback; the initial
            // state set below does go through the listener.
            checkBox.isChecked = false
            checkBox.setSingleLine()
            checkBox.ellipsize = TextUtils.TruncateAt.MIDDLE
            // 单选模式下保持有且只有一个选中项
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                if(! isSupportMultipleCheck) {
                    if (isChecked) checked(checkBox) else checkedOnly(checkBox)
                }
            }

            // A null or empty checkedGroupIds falls back to isDefault == 1. Otherwise each
            // matching id checks the box. In single mode with ids [3, 5], checking group 5's box
            // unchecks the already built box for 3, so only the last match in list order stays
            // checked.
            if(checkedGroupIds ==null || checkedGroupIds?.size==0) {
                checkBox.isChecked = newOptionalGroup.isDefault == 1
            } else {
                checkedGroupIds?.forEach {
                    if (it ==newOptionalGroup.id) {
                        checkBox.isChecked = true
                    }
                }
            }

            addView(checkBox, params)
            itemViewList.add(checkBox)
        }
    }

    /**
     * Returns the first checked box in layout order, or null when none is checked or create has
     * not run.
     */
    val checkedOptionalGroup: NewOptionalGroup?
        get() = itemViewList.firstOrNull {
            it.isChecked
        }?.let { it.tag as NewOptionalGroup }

    val checkedOptionalGroupIds: IntArray get() = checkedOptionalGroups.map { it.id }.toIntArray()

    /**
     * Keeps the on-screen order of the boxes; checkedOptionalGroupIds maps this same list.
     */
    val checkedOptionalGroups: List<NewOptionalGroup> get() = itemViewList.filter { it.isChecked }.map { it.tag as NewOptionalGroup }

    /**
     * Relies on dataList being initialised above, since Kotlin runs initialisers and init blocks
     * in declaration order. Groups of any other type are dropped here.
     */
    init {
        NewOptionalPresenter.helper.allGroup.forEach {
            if (it.type == 0 || it.type == 1 || it.type == 2) {
                if (!isHide(it.id)) dataList.add(it)
            }
        }
    }

    private fun createCheckBox(name: String?): CheckBox {
        val rb = CheckBox(context)
        rb.setTextColor(
            UIUtils.getColorStateList(
                context,
                R.color.selector_text_modify_group_stocks
            )
        )
        rb.setButtonDrawable(0)
        rb.background = null
        rb.setPadding(UIUtils.dp2px(context, 6f), 0, 0, 0)
        rb.isCursorVisible = false
        rb.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.selector_cb_white_solid_blue,
            0,
            0,
            0
        )
        rb.text = name
        rb.textSize = 14f
        rb.compoundDrawablePadding =
            UIUtils.dp2px(context, 10f)
        rb.gravity = Gravity.CENTER_VERTICAL
        return rb
    }

    /**
     * Every row is a fixed 30dp converted to pixels.
     */
    private val itemHeight: Int
        get() = UIUtils.dp2px(context, 30f)

    /**
     * A null hideGroupIds hides nothing.
     */
    private fun isHide(groupId: Int): Boolean {
        if (hideGroupIds == null) return false
        return hideGroupIds!!.contains(groupId)
    }

    /**
     * Total height for all rows. For example, 7 groups at 30dp give 210dp, which is 630 px at a
     * density of 3.
     */
    val maxHeight: Int
        get() {
            val count = newRowCount
            return count * itemHeight
        }

    companion object {
        const val MAX_COLS = 3
    }
}
