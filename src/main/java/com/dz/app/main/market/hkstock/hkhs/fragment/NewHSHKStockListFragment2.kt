/*
 * Variant of the list fragment that starts with sortType 4 and desc 1, uses another title array,
 * and reports to the parent with index 1.
 */
package com.dz.app.main.market.hkstock.hkhs.fragment

import android.os.Bundle
import com.dz.app.R

class NewHSHKStockListFragment2: NewHSHKStockListFragment() {

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        mField.sortType = 4
        mField.desc = 1
    }

    override fun getTitleStringArrayId(): Int {
        return R.array.hshk_titles3
    }

    override fun notifyParent() {
        val parent = parentFragment
        if (parent is HSHKCallback) {
            parent.nextStep(mField, 1, "")
        }
    }
}
