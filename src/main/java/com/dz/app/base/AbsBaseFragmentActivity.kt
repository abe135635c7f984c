/*
 * Activity that hosts a single fragment. It always inflates the empty layout, keeps a reference to
 * its FrameLayout container, and adds the fragment returned by the subclass's createFragment to
 * that container.
 */
package com.dz.app.base

import android.view.View
import android.widget.FrameLayout
import com.dz.app.R

abstract class AbsBaseFragmentActivity : AppBaseActivity() {


    /**
     * Returning null leaves the container empty, because no transaction is made.
     */
    abstract fun createFragment(): BaseFragment?

    /**
     * 获取主内容子组件的容器布局
     */
    var childRootView: FrameLayout? = null
        private set

    final override fun getContentLayoutResource(): Int {
        return R.layout.activity_empty
    }

    final override fun initContentView(contentView: View?) {
        childRootView = contentView?.findViewById<FrameLayout>(R.id.empty_root_layout_id)
        val fragment = createFragment()
        fragment?.let {
            // commitAllowingStateLoss lets the add go through even after the activity's state has
            // been saved, rather than throwing.
            supportFragmentManager.beginTransaction().add(R.id.empty_root_layout_id, it).commitAllowingStateLoss()
        }
    }

    override fun initContentData() {
    }

}
