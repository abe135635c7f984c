/*
 * Lets the user confirm account unregistration by typing a password. The confirm button stays
 * disabled while the input is empty, and a click sends the text to
 * `userViewModel.unregisterAccount`. The observer on the result handles both outcomes. On code 0
 * it switches the `ViewSwitcher` to its second child, clears the local session through `logout`,
 * and shows a dialog whose action opens the login page, sends a local broadcast and finishes. Any
 * other code shows a toast.
 */
package com.dz.app.main.login

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.base.AppBaseActivity
import com.dz.app.main.market.util.CleanTimer
import com.dz.app.main.service.viewmodel.LoginViewModel
import com.dz.app.main.service.viewmodel.UserViewModel
import com.dz.app.manager.AppManager
import com.dz.app.manager.LoginEnterWay
import com.dz.app.widget.dialog.DialogManager
import com.dz.common.AppUtil
import com.dz.common.onServiceKickOffline
import com.dz.common.setTransformationMethod
import com.velvono.common.SimpleTextWatcher
import com.velvono.util.CommonUtils

import kotlinx.android.synthetic.main.activity_unregister_check_password.*

class UnregisterCheckPasswordActivity : AppBaseActivity() {
    // Created on first use and scoped to this activity, so the click handler and the observer
    // share one instance.
    private val userViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun initContentData() {
        check_pwd_input_id.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // A null `Editable` becomes a null string, which `isNullOrEmpty` treats as empty,
                // so the button is disabled.
                check_pwd_confirm_id.isEnabled = !s?.toString().isNullOrEmpty()
            }
        })
        check_pwd_confirm_id.setOnClickListener {
            val passwd = check_pwd_input_id.text.toString()
            userViewModel.unregisterAccount(passwd)

        }
        // Observing with `this` ties the callback to the activity lifecycle.
        userViewModel.unregisterAccount.observe(this) {
            if (it.code == 0) {
                // Child 0 is the password form that `initContentView` shows first; child 1 is the
                // success view.
                check_pwd_view_switcher_id.displayedChild = 1
                // Runs before the dialog appears, so the session is cleared even if the dialog
                // action is never taken.
                logout()
                DialogManager.showTextConfirmDialog(
                    mActivity,
                    getString(R.string.unregister_exit_now),
                    null,
                    getString(R.string.text_dialog_confirm),
                    false,
                    { _, _, _ ->
                        AppManager.toUniformLoginPage(this, LoginEnterWay.LOGOUT.type)
                        AppUtil.sendLocalBroadcast(
                            this,
                            "action.FINISH_ACTIVITIES_AFTER_UNREGISTER"
                        )
                        finish()
                    }
                )
            } else {
                // Falls back to a fixed text when the server message is null.
                CommonUtils.toast(this, it.message ?: "unregister error")
            }
        }
    }

    // Releases the static `CleanTimer`, calls `onServiceKickOffline(true)`, and starts a guest
    // login only when visitor mode is enabled.
    private fun logout() {
        CleanTimer.staticRelease()
        onServiceKickOffline(true)
        if (AppManager.isVisitorEnable()) {
            val loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
            loginViewModel.guestLogin()
        }
    }

    override fun initContentView(contentView: View?) {
        setTitle(R.string.unregister_account)
        // 在这里初始化视图
        val csci = getString(R.string.csci_num)
        val tipTextView = findViewById<TextView>(R.id.unregisterSuccessTv)
        // The same `csci_num` string fills the placeholder in the success text, the tip and the
        // input hint.
        tipTextView?.text = String.format(getString(R.string.unregister_success), csci)
        val checkTipTextView = findViewById<TextView>(R.id.check_pwd_title_tip_id)
        checkTipTextView?.text = String.format(getString(R.string.unregister_check_user_id_tip), csci)
        val pwdEt = findViewById<EditText>(R.id.check_pwd_input_id)
        pwdEt?.hint = String.format(getString(R.string.unregister_check_user_id_hint), csci)

        // Resets the switcher to the password form when the view is first set up.
        findViewById<ViewSwitcher>(R.id.check_pwd_view_switcher_id)
            ?.setDisplayedChild(0)

        findViewById<EditText>(R.id.check_pwd_input_id).apply {
            // Links the password field to the eye icon through the `setTransformationMethod`
            // extension.
            setTransformationMethod(this@UnregisterCheckPasswordActivity.findViewById<ImageView>(R.id.check_pwd_input_eye_id))
        }
    }

    override fun getContentLayoutResource(): Int {
        return R.layout.activity_unregister_check_password
    }
    companion object {
        /**
         * `FLAG_ACTIVITY_NEW_TASK` lets callers start this from a non-activity `Context`.
         */
        fun start(context: Context) {
            val intent = Intent(context, UnregisterCheckPasswordActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
