/*
 * Drives a scrolling tab strip of chart indicators read from IndexCacheUtils for one account, and
 * tracks which ids are checked as main entries (at most 3) or sub entries (at most 5). fill loads
 * the persisted checked ids, then builds the tabs. refresh rebuilds the tabs and rereads the
 * checked ids only when a change flag or its argument asks for it. A tab tap goes through
 * checkIndexPermission, which by default toggles the tapped id in the checked lists, and on
 * success hands the entry to callback. The order of mSkillList defines tab positions, so every
 * index-based call relies on it matching the tabs last built.
 */
package com.velvono.quote.chart

import android.content.Context
import android.view.View
import android.widget.TextView

import com.velvono.R
import com.velvono.common.TCallback
import com.velvono.quote.entity.ViewItem
import com.velvono.quote.index.IndexCacheData
import com.velvono.quote.index.IndexCacheUtils
import com.velvono.quote.index.IndexConst
import com.velvono.util.AvoidDoubleClickListener
import com.velvono.util.CommonUtils
import com.velvono.util.LanguageTransfer
import com.velvono.widget.ScrollTabView

open class IndexScrollTabHelper(
    var context: Context,
    private val indexLayout: View, var callback: TCallback<IndexCacheData>?,
    var account: String?, var isTW: Boolean = false,
) {

    /**
     * Used only as an initial capacity, equal to the 3 main plus 5 sub limits enforced in
     * checkIndexCheckable.
     */
    private val length = 8
    private val mSkillList: MutableList<IndexCacheData> = ArrayList()
    /**
     * Union of the checked main and sub ids; tabs are drawn as checked from this list.
     */
    private val mCheckedSkillList: MutableList<String> =
        ArrayList<String>(length)
    private val mCheckedMainSkillList: MutableList<String> = ArrayList(3)
    private val mCheckedSubSkillList: MutableList<String> = ArrayList(5)
    private val mTabList: MutableList<ViewItem> = ArrayList()
    private var mScrollTabView: ScrollTabView? = null
    private var mIndexSettingView: TextView? = null
    /**
     * Ids of all non-main entries, rebuilt together with mSkillList; used to tell which tabs
     * belong to the sub group.
     */
    private val mSubSkillList: MutableList<String> = ArrayList()
    private var mOnIndexSettingClickListener: AvoidDoubleClickListener? = null

    init {
        mScrollTabView = indexLayout.findViewById(R.id.index_scroll_tab_id)
        mIndexSettingView = indexLayout.findViewById(R.id.chart_index_setting_id)
        mIndexSettingView?.setOnClickListener(object : AvoidDoubleClickListener() {
            override fun onAvoidDoubleClick(v: View) {

                indexSettingClicked(v)


            }
        })
    }

    /**
     * Makes skill the only checked sub entry. Its tab is selected, scrolled into view offset by
     * the settings button width, and persisted as the sole sub chart, while every other sub tab is
     * reset through setCurrentItemDefault. Main tabs and the checked main list are left as they
     * are.
     */
    private fun changeCheckingSkillImpl(skill: String, callback: TCallback<String>?) {
        transferSkillList().withIndex()
            .forEach { (index: Int, item: String) ->
                if (item == skill) {
                    mScrollTabView?.setCurrentItem(index)
                    mScrollTabView?.scrollToTarget(index, mIndexSettingView?.measuredWidth ?: 0)
                    IndexCacheUtils.writeSubChart(context, arrayListOf(skill), "", account)
                    // The old sub ids are dropped from the combined list before being replaced, so
                    // the combined list keeps matching main plus sub.
                    mCheckedSkillList.removeAll(mCheckedSubSkillList)
                    mCheckedSubSkillList.clear()
                    mCheckedSubSkillList.add(skill)
                    mCheckedSkillList.add(skill)
                    callback?.nextStep(skill, 0, "");
                } else if (mSubSkillList.contains(item)) {
                    mScrollTabView?.setCurrentItemDefault(index)
                }
            }
    }

    private fun fillImpl() {
        readAllSkills()
        // Needs readSkills to have filled mCheckedSkillList first, since each tab's checked state
        // comes from it. Names are converted for the TW or CN setting.
        val tabs = mSkillList.map { icd ->
            var text: String
            if (isTW) {
                text = LanguageTransfer.TRANSFER_TOTW.formatValue(icd.name)!!
            } else {
                text = LanguageTransfer.TRANSFER_TOCN.formatValue(icd.name)!!
            }
            ViewItem.createItem(text, icd.id!!, isChecked(icd))

        }.toMutableList()
        mTabList.clear()
        mTabList.addAll(tabs)
        mScrollTabView?.setSupportedScrollWhileClicking(false)
        mScrollTabView?.addTabs(tabs) { view, item, position ->
            findIndex(item.id)?.let { icd ->
                if (!checkIndexPermission(
                        icd, mScrollTabView,
                        position = position
                    )
                ) {
                    // A rejected tap stops here, so callback only hears about accepted toggles.
                    return@addTabs
                }
                callback?.nextStep(icd, 0, "success");
            }
        }
    }

    private fun findIndex(id: String?): IndexCacheData? {
        return mSkillList.find { it.id == id }
    }

    private fun readAllSkills() {
        val list = IndexCacheUtils.readAllSkillList(context, account)
        mSubSkillList.clear()
        // Sub ids are collected before mSkillList is replaced, so both lists come from the same
        // read.
        list.filter { !it.isMainSkill }
            .forEach { mSubSkillList.add(it.id!!) }
        mSkillList.clear()
        mSkillList.addAll(list)
    }

    private fun readSkills() {
        val main = IndexCacheUtils.readMainChart(context, account)
        val sub = IndexCacheUtils.readSubChart(context, account)
        mCheckedSkillList.clear()
        mCheckedMainSkillList.clear()
        mCheckedSubSkillList.clear()
        mCheckedSkillList.addAll(main)
        mCheckedSkillList.addAll(sub)
        mCheckedMainSkillList.addAll(main)
        mCheckedSubSkillList.addAll(sub)
    }

    private fun transferSkillList(): MutableList<String> {
        val list: MutableList<String> = ArrayList()
        mSkillList.forEach { list.add(it.id!!) }
        return list
    }

    // Switches the single checked sub skill to the next sub skill in the list, wrapping around.
    fun changeCheckingSkillBy(callback: TCallback<String>?): Boolean {
        // Acts only when exactly one sub entry is checked. Otherwise, or when that id is no longer
        // among the tabs, it returns false and changes nothing.
        if (mCheckedSubSkillList.size == 1) {
            val check = mCheckedSubSkillList[0]
            val list: MutableList<String> =
                transferSkillList()

            val indexOfCheck = list.indexOfFirst(fun(it: String): Boolean {
                var same = check == it
                return same
            });
            if (indexOfCheck != -1) {
                var index = indexOfCheck + 1;
                if (index >= list.size) {
                    index = 0;
                }
                // Walks forward, wrapping around, to the next sub id. Example: ids [a, b, c, d]
                // with c and d as sub and d checked; index 4 wraps to 0, skips a and b, and stops
                // at c.
                while (!mSubSkillList.contains(list[index])) {
                    index = ++index;
                    if (index >= list.size) {
                        index = 0;
                    }
                }
                changeCheckingSkillImpl(list[index], callback)
                return true
            }
        }
        return false
    }

    /**
     * Toggles the id in the main or sub checked lists according to its type. Adding past 3 main or
     * 5 sub is refused: the tab is reset, a tip is shown and false is returned. Removing is always
     * allowed. Only the in-memory lists change here.
     */
    protected open fun checkIndexCheckable(
        icd: IndexCacheData,
        scrollTabView: ScrollTabView?, position: Int,
    ): Boolean {

        val id = icd.id
        if (icd.isMainSkill) {
            if (mCheckedMainSkillList.contains(id)) {
                mCheckedMainSkillList.remove(id)
                mCheckedSkillList.remove(id)
            } else {
                if (mCheckedMainSkillList.size < 3) {
                    mCheckedMainSkillList.add(id!!)
                    mCheckedSkillList.add(id)
                } else {

                    scrollTabView?.setCurrentItemDefault(position)
                    CommonUtils.toast(context, R.string.chart_max_main_skill_tips)
                    return false
                }
            }
        } else {
            if (mCheckedSubSkillList.contains(id)) {
                mCheckedSubSkillList.remove(id)
                mCheckedSkillList.remove(id)
            } else {
                if (mCheckedSubSkillList.size < 5) {
                    mCheckedSubSkillList.add(id!!)
                    mCheckedSkillList.add(id)
                } else {

                    scrollTabView?.setCurrentItemDefault(position)
                    CommonUtils.toast(context, R.string.chart_max_sub_skill_tips)
                    return false
                }
            }
        }
        return true
    }

    fun fill() {
        readSkills()
        fillImpl()
    }

    /**
     * Returns a new list, so callers cannot alter the tracked ids; the two checked-list getters
     * below do the same.
     */
    fun getAllSubSkillListInChart(): List<String> {
        val list: MutableList<String> = ArrayList()
        list.addAll(mSubSkillList)
        return list
    }

    fun getCheckedMainSkillList(): List<String> {
        val list: MutableList<String> = ArrayList<String>(mCheckedMainSkillList.size)


        list.addAll(mCheckedMainSkillList)
        return list
    }

    fun getCheckedSubSkillList(): List<String> {
        val list: MutableList<String> = ArrayList<String>(mCheckedSubSkillList.size)


        list.addAll(mCheckedSubSkillList)
        return list
    }


    fun refresh() {
        refresh(false)
    }

    fun refresh(needReloadIndex: Boolean) {
        // A null flag counts as false. Each set flag is cleared, so the checked ids are reread
        // once per change.
        val threadAllChanged = IndexConst.ALL_SKILL_CHANGED.get()
        val threadIndexChanged = IndexConst.INDEX_PARAM_CHANGED.get()
        val allChanged =
            threadAllChanged != null && threadAllChanged
        val indexChanged =
            threadIndexChanged != null && threadIndexChanged
        if (allChanged) {
            IndexConst.ALL_SKILL_CHANGED.set(false)
        }
        if (indexChanged) {
            IndexConst.INDEX_PARAM_CHANGED.set(false)
        }
        if (indexChanged || allChanged || needReloadIndex) {
            readSkills()
        }
        // Tabs and the full entry list are rebuilt on every refresh, even when the checked ids are
        // kept.
        fillImpl()
    }

    private fun indexSettingClicked(view: View) {
        // Forwards the settings button tap; nothing happens until setOnIndexSettingClickListener
        // supplies a listener.
        mOnIndexSettingClickListener?.onAvoidDoubleClick(view)
    }

    private fun isChecked(data: IndexCacheData): Boolean {
        return mCheckedSkillList.contains(data.id)
    }

    /**
     * Hook run on each tab tap before the toggle. The default only applies checkIndexCheckable, so
     * an override can refuse a tap by returning false.
     */
    protected open fun checkIndexPermission(
        icd: IndexCacheData,
        scrollTabView: ScrollTabView?, position: Int,
    ): Boolean {
        return checkIndexCheckable(icd, scrollTabView, position)
    }

    fun setOnIndexSettingClickListener(listener: AvoidDoubleClickListener?) {
        mOnIndexSettingClickListener = listener
    }

    /**
     * Applies to the whole layout passed in, including the settings button.
     */
    fun setVisibility(visibility: Int) {
        indexLayout.visibility = visibility
    }
}
