/*
 * Pager adapter serving pages from a fragment list and titles from an optional title list, both
 * indexed by position.
 */
package com.velvono.app

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class BaseViewPagerAdapter(
    private val fragmentManager: FragmentManager,
    private var fragmentList: List<Fragment>
) : FragmentStatePagerAdapter(fragmentManager) {

    private var titleList: MutableList<String>? = null

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Null when no title list is set; a shorter title list throws for missing positions.
        return titleList?.get(position)
    }

    fun getFragmentList():List<Fragment>{
        return fragmentList
    }

    fun setFragmentList(fragmentList:List<Fragment>){
        // Swaps the list without notifying the pager; callers must call notifyDataSetChanged.
        this.fragmentList = fragmentList
    }

    fun getTitleList():MutableList<String>?{
        return titleList
    }

    fun setTitleList(titleList:MutableList<String>?){
        this.titleList = titleList
    }
}
