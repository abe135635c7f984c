/*
 * A web fragment with no title view or extra setup that reloads its page whenever it is shown
 * after initialisation. getInstance puts the url and title into the fragment's arguments.
 */
package com.dz.app.base

import android.os.Bundle
import android.widget.TextView

open class SimpleWebFragment : AbsWebFragment() {

    override fun getTitleView(): TextView? {
        return null
    }

    override fun initChildLayout() {

    }

    override fun initChildData() {

    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // The first show, before init is done, skips the reload, so the page is not loaded twice.
        if (isInitDone) {
            reloadOnShown()
        }
    }

    /**
     * Subclasses can override this to change or suppress the reload on show.
     */
    open fun reloadOnShown() {
        reload()
    }

    companion object {
        fun getInstance(url: String, title: String = ""): SimpleWebFragment {
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("title", title)
            val fragment = SimpleWebFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
