/*
 * A lazy fragment that shows R.layout.activity_empty and does nothing on layout setup or lazy
 * load.
 */
package com.dz.app.base

import android.view.View
import com.dz.app.R

class EmptyFragment : BaseLazyFragment() {
    override fun getLayoutResource(): Int {
        return R.layout.activity_empty
    }

    override fun initLayout(contentView: View?) {
    }

    override fun lazyLoad() {
    }


}
