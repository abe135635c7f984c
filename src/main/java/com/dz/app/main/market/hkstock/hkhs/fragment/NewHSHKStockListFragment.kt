/*
 * A two-part quote list: a left symbol column and right data columns. The fragment never requests
 * data itself, because setPresenter and request are empty and needCallRequestWhileCreating is
 * false, so rows come only through the onUpdate callbacks. Any callback that arrives before
 * isInitDone is true re-posts itself every 500 ms until init finishes. A sort tap sends mField to
 * a parent fragment that implements HSHKCallback.
 */
package com.dz.app.main.market.hkstock.hkhs.fragment

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.fragment.AbsListStockQuoteFragment
import com.dz.app.manager.GlobalConfig
import com.dz.app.widget.quote.NewSimpleSymbolRightAdapter
import com.dz.app.widget.quote.SimpleSymbolLeftAdapter
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.list.LeftAdapter
import com.velvono.quote.list.RightAdapter
import com.velvono.quote.list.TitleCell
import com.velvono.util.UIUtils

open class NewHSHKStockListFragment : AbsListStockQuoteFragment<ViewQuotation>() {

    /**
     * While true, setAllNoneState skips the base implementation entirely.
     */
    var isTimeRefresh = false

    /**
     * The base sort runs first, so mField already holds the new sort when notifyParent passes it
     * on.
     */
    override fun onSort(cell: TitleCell?, titleValue: String?, result: Int) {
        super.onSort(cell, titleValue, result)
        notifyParent()
    }

    /**
     * Before init finishes, the same list, code and message are re-posted after 500 ms, repeating
     * until isInitDone turns true.
     */
    override fun onUpdateDataList(list: MutableList<ViewQuotation>?, code: Int, msg: String?) {
        if (isInitDone) {
            super.onUpdateDataList(list, code, msg)
        } else {
            post({ onUpdateDataList(list, code, msg) }, 500)
        }
    }

    /**
     * Uses the same 500 ms deferral as onUpdateDataList.
     */
    override fun onUpdateEmptyList(message: String?) {
        if (isInitDone) {
            super.onUpdateEmptyList(message)
        } else {
            post({ onUpdateEmptyList(message) }, 500)
        }
    }

    override fun onUpdateError(code: Int, message: String?) {
        if (isInitDone) {
            super.onUpdateError(code, message)
        } else {
            post({ onUpdateError(code, message) }, 500)
        }
    }

    /**
     * Whatever the base read from the bundle, sortType and desc are overwritten with 2 and 1.
     * Subclasses set their own pair after calling super.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        mField.sortType = 2
        mField.desc = 1
    }

    override fun setAllNoneState() {
        if (!isTimeRefresh) {
            super.setAllNoneState()
        }
    }

    override fun createLeftAdapter(): LeftAdapter<ViewQuotation> {
        return SimpleSymbolLeftAdapter(context, this)
    }

    /**
     * Returns a fresh empty list, so no symbols from dataList are handed on for pushing.
     */
    override fun createPushStockList(dataList: MutableList<ViewQuotation>?): MutableList<SimpleStock> {
        val list = mutableListOf<SimpleStock>()
        return list // 不推送
    }

    override fun createRightAdapter(): RightAdapter<ViewQuotation> {
        return object : NewSimpleSymbolRightAdapter(context, this) {
            /**
             * The fonts are set after super.drawCell, so they apply to later drawing with this
             * paint object, not to this cell's text.
             */
            override fun drawCell(canvas: Canvas?, x: Int, y: Int, rowPosition: Int, rowWidth: Int, paint: Paint?, data: ViewQuotation?) {
                super.drawCell(canvas, x, y, rowPosition, rowWidth, paint, data)
                paint?.let {
                    GlobalConfig.setPaintFonts(this@NewHSHKStockListFragment.context, it)
                }
            }
        }
    }

    override fun getTitleStringArrayId(): Int {
        return R.array.hshk_titles2
    }

    /**
     * The root and title layouts read the same attribute, so both share one background.
     */
    override fun getRootLayoutColor(): Int {
        return UIUtils.getColorByAttr(context, R.attr.hshk_new_list_bg)
    }

    override fun getTitleLayoutColor(): Int {
        return UIUtils.getColorByAttr(context, R.attr.hshk_new_list_bg)
    }

    /**
     * No request is made on creation, which matches the empty request and setPresenter.
     */
    override fun needCallRequestWhileCreating(): Boolean {
        return false
    }

    override fun needFirstTitleSort(): Boolean {
        return false
    }

    override fun setPresenter() {
        // 返回为空，不需要请求
    }

    override fun request(begin: Int, count: Int) {
        // 返回为空，不需要请求
    }

    override fun needCalculateContentRootLayout(): Boolean {
        return true
    }

    /**
     * Does nothing unless the parent fragment implements HSHKCallback. Index 0 marks this list;
     * NewHSHKStockListFragment2 sends 1.
     */
    open protected fun notifyParent() {
        val parent = parentFragment
        if (parent is HSHKCallback) {
            parent.nextStep(mField, 0, "")
        }
    }

    /**
     * A null list is ignored; otherwise the rows are pushed through the right adapter.
     */
    override fun updatePushList(dataList: MutableList<ViewQuotation>?) {
        dataList?.let {
            handleSymbolPushing(it, rightAdapter)
        }
    }
}
