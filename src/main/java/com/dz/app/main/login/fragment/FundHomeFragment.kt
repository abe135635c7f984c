/*
 * Shows a web page with a title bar inflated into webTitleLayout. The bar shows the given title,
 * or falls back to the nav_menu_fund string, and hides the back icon. create stores the url and
 * title under the "url" and "title" argument keys.
 */
package com.dz.app.main.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.dz.app.R
import com.dz.app.base.AbsWebFragment
import com.velvono.util.UIUtils

class FundHomeFragment : AbsWebFragment() {
    companion object {
        /**
         * An empty title, the default, makes initChildLayout fall back to the nav_menu_fund
         * string.
         */
        fun create(url: String, title: String = ""): FundHomeFragment {
            return FundHomeFragment().apply {
                val bundle = Bundle().apply {
                    putString("url", url)
                    putString("title", title)
                }
                arguments = bundle
            }
        }
    }

    private var mTitleView: TextView? = null

    /**
     * Returns null until initChildLayout has run, or if title_id is not found.
     */
    override fun getTitleView(): TextView? {
        return mTitleView
    }

    override fun initChildLayout() {
        // With a non-null root, inflate attaches the layout and returns webTitleLayout itself. The
        // lookups below therefore search the whole title container.
        LayoutInflater.from(context).inflate(R.layout.activity_app_base_title, webTitleLayout).apply {
            val title: TextView? = findViewById(R.id.title_id)
            title?.text = if (this@FundHomeFragment.title.isNotEmpty()) {
                this@FundHomeFragment.title
            } else {
                UIUtils.getString(this@FundHomeFragment.context, R.string.nav_menu_fund)
            }
            webTitleLayout?.visibility = View.VISIBLE
            mTitleView = title
            // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift.
            findViewById<View>(R.id.back_icon_layout_id)?.visibility = View.INVISIBLE
        }
    }

    override fun initChildData() {

    }
}
