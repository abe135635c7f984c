package com.dz.app.main.service.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModel

/**
 * Shares a web page from WebActivity. There is no WeChat or Weibo SDK in the app, so the page goes
 * out as plain text through the system share sheet, straight to the named app when it is installed.
 */
class ShareViewModel : ViewModel() {

    fun shareToWxFriend(activity: Activity, title: String, subtitle: String, logoUrl: String, link: String) {
        // Both WeChat entries send the same text to the WeChat app.
        share(activity, title, subtitle, link, WECHAT)
    }

    fun shareToWxTimeLine(activity: Activity, title: String, subtitle: String, logoUrl: String, link: String) {
        share(activity, title, subtitle, link, WECHAT)
    }

    fun shareToWeibo(activity: Activity, title: String, subtitle: String, logoUrl: String, link: String) {
        share(activity, title, subtitle, link, WEIBO)
    }

    private fun share(activity: Activity, title: String, subtitle: String, link: String, pkg: String) {
        // Empty parts are dropped, so no blank line is left; e.g. title "A", subtitle "" and link
        // "u" give "A\nu".
        val text = listOf(title, subtitle, link).filter { it.isNotEmpty() }.joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // startActivity on a package that isn't installed would throw ActivityNotFoundException,
        // so the system chooser is used instead.
        if (activity.packageManager.getLaunchIntentForPackage(pkg) != null) {
            intent.setPackage(pkg)
            activity.startActivity(intent)
        } else {
            activity.startActivity(Intent.createChooser(intent, title))
        }
    }

    private companion object {
        const val WECHAT = "com.tencent.mm"
        const val WEIBO = "com.sina.weibo"
    }
}
