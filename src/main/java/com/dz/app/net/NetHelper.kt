/*
 * Controls a given no-network view. On construction it sets the view's first visibility from
 * AppManager.isConnect and makes tapping it open a dialog whose confirm button launches the system
 * wireless settings. Later, setState changes visibility from a status code. Each visibility change
 * is posted to the view, so it runs on the view's UI-thread queue rather than at once.
 */
package com.dz.app.net

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.core.content.ContextCompat
import com.dz.app.R
import com.dz.app.manager.AppManager
import com.dz.app.widget.dialog.DialogManager
import com.velvono.util.UIUtils

class NetHelper(val mContext: Context, private val mNetDisconnectView: View) {

    init {

        // 用于跳转系统网络设置的布局
        val mTitle = UIUtils.getString(mContext, R.string.net_set_dialog_title)
        val mContent = UIUtils.getString(mContext, R.string.net_set_dialog_content)
        val mCancelText = UIUtils.getString(mContext, R.string.close)
        val mConfirmText = UIUtils.getString(mContext, R.string.net_set)
        mNetDisconnectView.setOnClickListener {
            DialogManager.showNetDialog(
                mContext,
                mContent,
                mTitle,
                mCancelText,
                mConfirmText,
                true
            ) { _, which, _ ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                    ContextCompat.startActivity(mContext, intent, null)
                }
            }
        }

        mNetDisconnectView.post {
            mNetDisconnectView.visibility = if (AppManager.isConnect()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Only what == 0 shows the view, and any other value, negatives included, hides it. state is
     * computed before posting so the runnable captures a fixed boolean.
     */
    fun setState(what: Int) {
        // 0 表示无网络连接
        val state = what == 0
        mNetDisconnectView.post {
            mNetDisconnectView.visibility = if (state) View.VISIBLE else View.GONE
        }
    }
}
