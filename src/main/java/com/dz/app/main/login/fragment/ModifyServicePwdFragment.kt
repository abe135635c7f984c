/*
 * Lets a signed-in user change their service password after SMS verification, reusing the form of
 * AbstractSetPwdFragment and filling in its hooks. The phone number and area code arrive in the
 * argument bundle and are later replaced by the values from queryUserInfo; the phone field and the
 * area code header are locked. UserViewModel carries the three flows. Requesting a code drives the
 * countdown, and submitting sends the code with the new password. A successful change clears the
 * saved token and marks the session overdue, then sends the user to the login page after a
 * confirmation dialog.
 */
package com.dz.app.main.login.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.main.service.viewmodel.UserViewModel
import com.dz.app.manager.AppManager
import com.dz.app.manager.LoginEnterWay
import com.dz.app.widget.dialog.DialogManager
import com.dz.common.AccountUtil
import com.dz.common.isSmsErrorCode
import com.dz.common.removeBindWatcher
import com.velvono.app.MessageEvent

import org.greenrobot.eventbus.EventBus

/**
 * 修改服务密码页面
 */
class ModifyServicePwdFragment : AbstractSetPwdFragment() {
    /**
     * Created on first access and reached only through getUserViewModel, so every observer and
     * request uses one instance.
     */
    private val userViewModelLazy: UserViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }

    /**
     * Filled from the bundle key arg and shown in onInitViews until userInfo delivers the queried
     * number; it stays empty when no bundle is given.
     */
    private var userMobile: String = ""

    /**
     * Area code from the bundle key what, shown in the phone header.
     */
    private var phoneZoneCode: String = ""

    override fun onSendCodeClick() {
            // No phone number is passed here; the result is handled by the getCodeResult observer
            // in initData.
            getUserViewModel().getSmsCodeForUpdatePwd()
    }

    override fun checkSubmitButtonState() {
        val phoneStr = requireView().findViewById<EditText>(R.id.set_pwd_phone_et_id).text.toString()
        val codeStr = requireView().findViewById<EditText>(R.id.set_pwd_code_et_id).text.toString()
        val pwdStr = requireView().findViewById<EditText>(R.id.set_pwd_et_id).text.toString()
        val confirmPwdStr = requireView().findViewById<EditText>(R.id.set_pwd_confirm_et_id).text.toString()
        // Enables submit only when all four fields are non-empty. For example, phone, code and
        // password filled but the confirm field blank keeps the button disabled. This method does
        // not compare the two passwords.
        requireView().findViewById<Button>(R.id.set_pwd_submit_btn_id)
            .isEnabled = (!TextUtils.isEmpty(phoneStr) && !TextUtils.isEmpty(codeStr)
                && !TextUtils.isEmpty(pwdStr) && !TextUtils.isEmpty(confirmPwdStr))

    }

    override fun initData() {
        getUserViewModel().submitResult.observe(this, { t ->
            if (t.code.isSmsErrorCode()) {
                requireView().findViewById<TextView>(R.id.set_sms_code_error_id).text = t.message
            } else {
                requireView().findViewById<TextView>(R.id.set_sms_code_error_id).text = ""
                if (t.code == 0) {
                    // On code 0 the saved token is blanked and the account is marked overdue
                    // before the dialog appears. Only pressing confirm posts MessageEvent(5) and
                    // opens the login page with the logout entry type.
                    AccountUtil.saveUniformToken(context, "")
                    AccountUtil.setOverdue(true)
                    DialogManager.showTextConfirmDialog(
                        context,
                        getString(R.string.hint_modify_pwd_success_login_again),
                        getString(R.string.tips),
                        getString(R.string.btn_confirm),
                        false
                    ) { dialog, which, ext ->
                        EventBus.getDefault().post(MessageEvent(5))
                        AppManager.toUniformLoginPage(context, LoginEnterWay.LOGOUT.type)
                    }
                } else {
                    toast(t.message)
                }
            }
        })
        // Overwrites the bundle values with the queried mobile and area code and disables the
        // phone field; a null result leaves the bundle values in place.
        getUserViewModel().userInfo.observe(this, { t ->
            if (t != null) {
                requireView().findViewById<EditText>(R.id.set_pwd_phone_et_id).setText(t.mobile)
                requireView().findViewById<EditText>(R.id.set_pwd_phone_et_id).isEnabled = false
                requireView().findViewById<TextView>(R.id.set_pwd_phone_head_id).text = t.areaCode
            }
        })
        getUserViewModel().getCodeResult.observe(this, { t ->
            if (t.code == 0) {
                toast(t.message)
                onCountDownStart()
            } else {
                toast(t.message)
                onCountDownCancel()
            }
        })
        // Called after the observers are registered, so the userInfo result reaches the observer
        // above.
        getUserViewModel().queryUserInfo()
    }

    /**
     * Sets up the shared form for this page: the phone and code rows are visible, and the title
     * hint is the only header text left shown.
     */
    override fun onInitViews(view: View?) {
        requireView().findViewById<ConstraintLayout>(R.id.set_pwd_phone_layout_id).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.set_pwd_code_layout_id).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.set_pwd_title_hint_tv_id).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.set_pwd_tips_tv_id).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.set_pwd_title_tv_id).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.set_pwd_hint_tv_id).visibility = View.GONE

        // removeBindWatcher runs before setText; the phone field then holds the bundle number and
        // is disabled, so the user cannot change it.
        requireView().findViewById<EditText>(R.id.set_pwd_phone_et_id).removeBindWatcher()
        requireView().findViewById<EditText>(R.id.set_pwd_phone_et_id).setText(userMobile)
        requireView().findViewById<EditText>(R.id.set_pwd_phone_et_id).isEnabled = false
        requireView().findViewById<TextView>(R.id.set_pwd_phone_head_id).text = phoneZoneCode
        requireView().findViewById<EditText>(R.id.set_pwd_et_id).hint =
            getString(R.string.login_service_pwd_hint)
        requireView().findViewById<EditText>(R.id.set_pwd_confirm_et_id)
            .hint = getString(R.string.login_service_pwd_hint)
        setDividerFullScreenWidth(requireView().findViewById(R.id.set_pwd_phone_divider_id))
        setDividerFullScreenWidth(requireView().findViewById(R.id.set_pwd_code_divider_id))
        setDividerFullScreenWidth(requireView().findViewById(R.id.set_pwd_divider_id))
        setDividerFullScreenWidth(requireView().findViewById(R.id.set_pwd_confirm_divider_id))

        setHeaderMarginStart(requireView().findViewById(R.id.set_pwd_phone_head_id))
        setHeaderMarginStart(requireView().findViewById(R.id.set_pwd_code_title_id))
        setHeaderMarginStart(requireView().findViewById(R.id.set_pwd_head_id))
        setHeaderMarginStart(requireView().findViewById(R.id.set_pwd_confirm_tv_id))

        // An empty listener and cleared compound drawables leave the area code header inert, so
        // the area code cannot be picked here.
        requireView().findViewById<TextView>(R.id.set_pwd_phone_head_id).setOnClickListener {
            // 点击不做处理
        }
        requireView().findViewById<TextView>(R.id.set_pwd_phone_head_id)
            .setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
        // The content block is anchored below the title hint, the only header text still visible;
        // the anchor is set only when the layout params are ConstraintLayout params.
        val contentParams =
            requireView().findViewById<LinearLayout>(R.id.set_content_layout_id).layoutParams
        if (contentParams is ConstraintLayout.LayoutParams) {
            contentParams.topToBottom = R.id.set_pwd_title_hint_tv_id
        }

    }

    /**
     * Only the SMS code and the new password are sent; the outcome arrives through the
     * submitResult observer.
     */
    override fun onSubmit(pwd: String) {
        val smsCode =
            requireView().findViewById<EditText>(R.id.set_pwd_code_et_id).text.toString()

        getUserViewModel().updatePwd( smsCode, pwd)
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        if (bundle != null) {
            // Missing keys fall back to empty strings.
            userMobile = bundle.getString("arg", "")
            phoneZoneCode = bundle.getString("what", "")
        }
    }

    private fun getUserViewModel(): UserViewModel {
        return userViewModelLazy
    }

    override fun getPageTitle(): String {
        return getString(R.string.mod_password_center_title)
    }

}
