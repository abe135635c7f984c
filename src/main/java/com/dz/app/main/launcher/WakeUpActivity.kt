/*
 * Acts as a pass-through screen for links that open the app. It reads the "page" query parameter
 * from the incoming URI and logs it. A non-empty page is stored in AppManager as the wake-up
 * target, LauncherActivity is started if the app is not alive, and then the screen closes itself;
 * it returns 0 as its layout resource and builds no views.
 */
package com.dz.app.main.launcher

import android.content.Intent
import android.net.Uri

import com.dz.app.base.BaseActivity
import com.dz.app.manager.AppManager
import com.velvono.util.LogUtils

/**
 * scheme 唤醒的过渡页面
 */
class WakeUpActivity : BaseActivity() {
    private val TAG = "WakeUpActivity"
    override fun getLayoutResource(): Int {
        return 0
    }

    override fun initView() {}
    override fun initData() {
        checkScheme()
    }

    private fun checkScheme() {
        val uri = intent.data
        if (uri != null) {
            val url = uri.toString()
            LogUtils.DEBUG.i(
                TAG, "url:" + url + ", [scheme:" + uri.scheme + ", "
                        + "host:" + uri.host + ", port:" + uri.port + ", "
                        + "path:" + uri.path + ", query:" + uri.query + "]"
            )
            var page = uri.getQueryParameter("page")
            if (page == null) {
                page = ""
            }
            LogUtils.DEBUG.i(
                TAG, "page:" + page
                        + ", isAlive=" + AppManager.isAppAlive()
                        + ", isMainActive=" + AppManager.isActive()
            )
            // An absent or empty page parameter records nothing and starts nothing. For example, a
            // link ending in ?page=mine stores "mine".
            if ("" != page) {
                AppManager.setWakeupToPage(page)
                // When the app is already alive, only the pending page is recorded.
                if (!AppManager.isAppAlive()) {
                    startActivity(Intent(this, LauncherActivity::class.java))
                }
            }
            finish()
        }
    }
}
