/*
 * Hosts WarrantCBBCFragment in a content container beside a drawer managed by
 * WarrantCBBCDrawerHandler. initView adds the fragment with lazyLoad set to false, sets the title
 * and back button, then attaches the drawer to the handler. Opening the drawer installs the
 * handler's global layout listener, and closing it removes that listener and hides the soft
 * keyboard. Activity results go to both the fragment and the handler, and message events go to the
 * handler after the base class.
 */
package com.dz.app.main.market.hkstock.warrant

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.dz.app.R
import com.dz.app.base.BaseActivity
import com.dz.app.widget.WarrantCBBCDrawerHandler
import com.velvono.app.MessageEvent
import com.velvono.util.UIUtils

class WarrantCBBCActivity : BaseActivity() {
    private var mFragment: WarrantCBBCFragment? = null

    /**
     * Built with the activity, so it exists before initView and initData call it.
     */
    private val mDrawerHandler: WarrantCBBCDrawerHandler = WarrantCBBCDrawerHandler()

    override fun getLayoutResource(): Int {
        return R.layout.dz_activity_warrant_cbbc
    }

    override fun initView() {
        mFragment = WarrantCBBCFragment.getInstance(null, false, false)
        val bundle = Bundle()
        // setArguments replaces any arguments getInstance may have set, leaving only lazyLoad =
        // false.
        bundle.putBoolean("lazyLoad", false)
        mFragment!!.setArguments(bundle)
        supportFragmentManager.beginTransaction()
                .add(R.id.warrantContentRootLayoutId, mFragment!!)
                .commit()

        val title = findViewById<TextView>(R.id.title_id)
        title?.text = UIUtils.getString(this, R.string.warrant_cbbc)

        // The back area is made non-focusable, and a click simply finishes the activity.
        findViewById<FrameLayout>(R.id.back_icon_layout_id)?.isFocusable = false
        findViewById<FrameLayout>(R.id.back_icon_layout_id)?.setOnClickListener { v -> finish() }

        // The handler gets the drawer before the listener is added, so its setup is in place
        // before any open or close event.
        mDrawerHandler.initView(findViewById<DrawerLayout>(R.id.warrantDrawerRootLayoutId))
        findViewById<DrawerLayout>(R.id.warrantDrawerRootLayoutId)?.addDrawerListener(object :
                DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {

            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {
                // Removes the layout listener added in onDrawerOpened, so it is only active while
                // the drawer is open.
                mDrawerHandler.cleanGlobalLayoutListener()
                UIUtils.hideSoftKeyboard(this@WarrantCBBCActivity)
            }

            override fun onDrawerOpened(drawerView: View) {
                mDrawerHandler.setOnGlobalLayoutListener()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded by hand to the fragment and the drawer handler, so both receive
        // the same request code.
        mFragment?.onActivityResult(requestCode, resultCode, data)
        mDrawerHandler.onActivityResult(requestCode, resultCode, data)
    }

    override fun initData() {
        mDrawerHandler.initData()
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // Every event reaches the handler after the base class has handled it.
        mDrawerHandler.onMessageEvent(event)
    }

}
