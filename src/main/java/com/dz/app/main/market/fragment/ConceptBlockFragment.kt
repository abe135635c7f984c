/*
 * Reuses the industry block section with its own block id and level. It titles the section as hot
 * concepts, seeds six empty placeholder rows, and ignores section clicks.
 */
package com.dz.app.main.market.fragment

import com.dz.app.R
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.velvono.widget.SectionView

class ConceptBlockFragment : IndustryBlockFragment() {
    /**
     * Does not call super, so the base section setup is replaced rather than extended.
     */
    override fun initSectionView(sectionView: SectionView?) {
        sectionView?.setTitle(UIUtils.getString(context, R.string.hot_concept))
        // post runs the update later on the message queue, and mAdapter?. skips it if no adapter
        // exists by then.
        post {
            mAdapter?.update(getEmptyDataList(6))
        }
    }

    override fun onSectionClicked() {}

    override fun getBlockId(): Int {
        return 39000
    }

    override fun getLevel(): Int {
        return 2
    }

    override fun onRefresh() {
        super.onRefresh()
        LogUtils.DEBUG.d(ConceptBlockFragment::class.java.name, "onRefresh")
    }

}
