/*
 * Hosts the login flow fragment as the full content of a base layout whose title bar is hidden,
 * and passes it the launch extras, back presses and activity results. readBundle must run before
 * initView, because initView reads the stored extras and the service flag that readBundle sets.
 * When the service flag is false, a non-cancelable retry dialog asks for the app config again. The
 * isConfigFetched observer then either updates the server or shows the same dialog again. The back
 * key gives the fragment the first chance to handle it, then may run a two-step exit that posts
 * events and finishes the activity.
 */
package com.dz.app.main.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.APIConfig
import com.dz.app.base.BaseActivity
import com.dz.app.base.BaseFragment
import com.dz.app.main.login.fragment.LoginFlowFragment
import com.dz.app.main.service.viewmodel.LauncherViewModel
import com.dz.app.main.service.viewmodel.LoginViewModel
import com.dz.app.manager.AppManager
import com.dz.app.manager.TradeManager
import com.dz.app.widget.dialog.LoadingDialog
import com.dz.common.showDialog
import com.velvono.app.MessageEvent
import com.velvono.util.DelayInterval
import com.velvono.util.LogUtils
import org.greenrobot.eventbus.EventBus

/**
 * 闪屏->登录页面
 */
class BaseLoginActivity : BaseActivity() {

    /**
     * Throttle for the two-step exit in onKeyDown: while beyond() returns true, a back press only
     * shows the exit toast and is consumed.
     */
    private val mInterval = DelayInterval(2000)

    /**
     * Value of the "from" extra, empty when there is no bundle; "from launcher" and "from setting"
     * make the back key run the exit path even when guest mode is on.
     */
    private var pageFrom = ""

    override fun getLayoutResource(): Int {
        return R.layout.activity_app_base
    }

    /**
     * Launch extras, handed as-is to the login fragment as its arguments.
     */
    private var extra: Bundle? = null

    /**
     * Stays true unless the bundle sets "arg7" to false, which makes initView show the retry
     * dialog straight away.
     */
    private var isServiceEnable = true

    /**
     * The only fragment this activity adds; onKeyDown and onActivityResult forward to it.
     */
    private var currentFragment: BaseFragment? = null

    private val launcherViewModel: LauncherViewModel by lazy {
        ViewModelProvider(this).get(LauncherViewModel::class.java)
    }

    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    /**
     * Built once by showLoading and reused, so repeated retries do not stack new dialogs.
     */
    private var loadingDialog: AlertDialog? = null

    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.showLoading(this)
        }
        loadingDialog?.show()
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Has no cancel or close button and cannot be cancelled, so retrying is the only way out; each
     * retry shows loading and calls getAppConfig with isRetry, and the outcome returns through the
     * observer in initData.
     */
    private fun showRetryConnectServerHint() {
        showDialog(
            getString(R.string.tips),
            contentText = getString(R.string.error_service_unavailable),
            confirmBtn = getString(R.string.security_verify_retry),
            isCancelBtnEnable = false,
            isCancelable = false,
            isCloseEnable = false,
            confirmDrawableId = R.drawable.bg_gradient_bottom_6dp,
            onCancel = {},
            onConfirm = {
                showLoading()
                launcherViewModel.getAppConfig(isRetry = true)
                true
            },
            onDismiss = {}
        )
    }

    override fun initView() {
        findViewById<FrameLayout>(R.id.app_base_title_layout_id).visibility = View.GONE
        val loginFlow = LoginFlowFragment()
        extra?.let {
            loginFlow.arguments = it
        }
        // commitAllowingStateLoss does not throw if the activity state is already saved.
        supportFragmentManager.beginTransaction()
            .add(R.id.app_base_content_layout_id, loginFlow)
            .commitAllowingStateLoss()
        currentFragment = loginFlow

        if (!isServiceEnable) {
            showRetryConnectServerHint()
        }
    }

    override fun initData() {
        // Every result dismisses loading; true updates the server, false reopens the retry dialog,
        // so a failed fetch keeps the user in the retry loop.
        launcherViewModel.isConfigFetched.observe(this) {
            dismissLoading()
            if (it) {
                loginViewModel.updateServer()
            } else {
                showRetryConnectServerHint()
            }
        }
    }

    /**
     * A null bundle keeps the defaults (empty source, service enabled); launchLoginFrom is set in
     * both cases.
     */
    override fun readBundle(bundle: Bundle?) {
        extra = bundle
        extra?.let {
            pageFrom = it.getString("from", "")
            isServiceEnable = it.getBoolean("arg7", true)
        }
        loginViewModel.let {
            it.launchLoginFrom = pageFrom
            LogUtils.DEBUG.e("BaseLoginActivity","readBundle=>>from=$pageFrom")
        }
    }

    override fun receiveSwitchThemeEvent(event: MessageEvent?) {
        //不响应全局主题切换
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result because the fragment's own requests return to this host activity.
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissLoading()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Runs on every back press, before the fragment or the exit logic sees it.
            TradeManager.cancelWakeup()

            if (currentFragment?.onBackClick() == true) {
                return true
            }

            // When guest mode is on and the source is neither launcher nor setting, control falls
            // through to the default back handling.
            if ("from launcher".equals(pageFrom)
                || "from setting".equals(pageFrom)
                || !APIConfig.isUsingGuestMode()
            ) {//没有游客模式
                if (mInterval.beyond()) {
                    toast(R.string.exit_tips)
                    return true
                }
                // Posts both events and marks the app not alive before finishing.
                EventBus.getDefault().post(MessageEvent(5))
                EventBus.getDefault().post(MessageEvent(6))
                AppManager.setAppAlive(false)
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        fun startActivity(context: Context, from: String, bundle: Bundle? = null) {
            val intent = Intent(context, BaseLoginActivity::class.java)
            // NEW_TASK allows calls from a non-activity context; a caller bundle is reused, so its
            // "from" value is overwritten.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val args = bundle ?: Bundle()
            args.putString("from", from)
            intent.putExtras(args)
            context.startActivity(intent)
        }
    }

}
