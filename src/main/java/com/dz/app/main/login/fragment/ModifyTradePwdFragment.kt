/*
 * Drives a screen for changing the trade password by reusing the shared set-password layout from
 * AbstractSetPwdFragment and reshaping it in onInitViews: the account field is shown read-only,
 * the old-password field is shown, and titles, tips and hints are hidden. readBundle stores the
 * account and a request code before the views are set up, checkSubmitButtonState gates the submit
 * button, and onSubmit hands the old and new passwords to ModifyTradePwdViewModel. initData
 * observes the view model's result, and both that success path and onBackClick branch on whether
 * requestCode is 999: that case only sets an activity result, while other cases clear the trade
 * token and reroute to the uniform login page.
 */
package com.dz.app.main.login.fragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.main.service.viewmodel.ModifyTradePwdViewModel
import com.dz.app.manager.AppFlavor
import com.dz.app.manager.AppManager
import com.dz.app.manager.LoginEnterWay
import com.dz.app.manager.TradeManager
import com.dz.common.AppUtil
import com.dz.common.removeBindWatcher
import com.dz.common.showForgetTradePwdHintDialog
import com.velvono.util.UIUtils

class ModifyTradePwdFragment : AbstractSetPwdFragment() {

    /**
     * Scoped to this fragment through ViewModelProvider(this); its result LiveData is observed in
     * initData, and onSubmit triggers the request that feeds it.
     */
    private val tradeViewModel: ModifyTradePwdViewModel by lazy {
        ViewModelProvider(this).get(ModifyTradePwdViewModel::class.java)
    }
    private var account = ""
    private var requestCode = 0
    /**
     * Missing keys fall back to "" and 0, and a null bundle leaves both defaults in place, so
     * requestCode 0 takes the non-999 paths below.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        bundle?.let {
            account = it.getString("arg", "")
            requestCode = it.getInt("what", 0)
        }
    }

    override fun getPageTitle(): String {
        return getString(R.string.security_modify_trade_pwd_title)
    }

    /**
     * Each call re-reads all four fields from the view, and only emptiness is checked here. For
     * example, with the account, old and new passwords filled but confirm empty, the button stays
     * disabled.
     */
    override fun checkSubmitButtonState() {
        val email = requireView().findViewById<EditText>(R.id.set_pwd_account_et_id).text.toString()
        val oldPwd = requireView().findViewById<EditText>(R.id.set_pwd_old_et_id).text.toString()
        val newPwd = requireView().findViewById<EditText>(R.id.set_pwd_et_id).text.toString()
        val confirmPwd = requireView().findViewById<EditText>(R.id.set_pwd_confirm_et_id).text.toString()
        requireView().findViewById<Button>(R.id.set_pwd_submit_btn_id).isEnabled =
            !TextUtils.isEmpty(email) && !TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(
                confirmPwd
            )
    }

    /**
     * With requestCode 999 the caller receives RESULT_CANCELED and the stored trade token is
     * cleared before the base class handles the back press. Any other code goes straight to the
     * base behavior.
     */
    override fun onBackClick(): Boolean {
        if (requestCode == 999) {
            requireActivity().setResult(Activity.RESULT_CANCELED)
            TradeManager.saveTradeToken("")
        }
        return super.onBackClick()
    }

    override fun initData() {
        // A code of 0 counts as success. Any other code only toasts the response message and
        // leaves the screen open so the user can retry.
        tradeViewModel.result.observe(this, Observer { resp ->
            if (resp.code == 0) {
                toast(R.string.pwd_modify_submit_success)
                if (requestCode == 999) {
                    // For requestCode 999 the calling activity gets RESULT_OK, and the trade token
                    // is left untouched.
                    requireActivity().setResult(Activity.RESULT_OK)
                } else {
                    //取消交易登录，清空交易token，并跳转到统一登录页
                    AppUtil.sendLocalBroadcast(
                        context,
                        "trade_login.cancel"
                    )
                    TradeManager.saveTradeToken("")
                    AppManager.toUniformLoginPage(
                        context,
                        LoginEnterWay.TRADE.type
                    )
                }
                // Reached from both success branches, so a successful change always closes the
                // hosting activity.
                requireActivity().finish()
            } else {
                toast(resp.message)
            }
        })
    }

    /**
     * Fills the two placeholders of trade_pwd_rule_text with the configured minimum and maximum
     * trade password lengths, in that order. The result is used as the input hint and in the
     * baseline length error.
     */
    private fun getPwdHint(): String {
        return String.format(
            getString(R.string.trade_pwd_rule_text),
            AppManager.appSetting.tradePwdMin, AppManager.appSetting.tradePwdMax
        )
    }

    override fun onInitViews(view: View?) {
        requireView().findViewById<TextView>(R.id.set_pwd_title_hint_tv_id).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.set_pwd_title_tv_id).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.set_pwd_account_layout_id).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.set_pwd_old_layout_id).visibility = View.VISIBLE
        val forget = requireView().findViewById<TextView>(R.id.set_pwd_forget_tv_id)
        // The forget link appears only when the app setting enables it; its click handler is
        // attached at the end of this method.
        forget.visibility = if(AppManager.appSetting.isForgetTradePwdEnable) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.set_pwd_tips_tv_id).visibility = View.GONE
        // This local shadows the account property, which is why the next line reads this.account
        // to get the bundle value.
        val account = requireView().findViewById<EditText>(R.id.set_pwd_account_et_id)
        account.setText(this.account)
        account.removeBindWatcher()
        // The account is prefilled and non-editable, and focus moves to the old-password field so
        // typing starts there.
        account.isEnabled = false
        account.clearFocus()
        requireView().findViewById<EditText>(R.id.set_pwd_old_et_id).requestFocus()
        var accountDivider = requireView().findViewById<View>(R.id.set_pwd_account_divider_id)
        setDividerFullScreenWidth(accountDivider)
        var oldDivider = requireView().findViewById<View>(R.id.set_pwd_old_divider_id)
        setDividerFullScreenWidth(oldDivider)
        var divider = requireView().findViewById<View>(R.id.set_pwd_divider_id)
        setDividerFullScreenWidth(divider)
        var confirmDivider = requireView().findViewById<View>(R.id.set_pwd_confirm_divider_id)
        setDividerFullScreenWidth(confirmDivider)

        var tvAccountHeader = requireView().findViewById<TextView>(R.id.set_pwd_account_head_id)
        setHeaderMarginStart(tvAccountHeader)
        var tvOldHeader = requireView().findViewById<TextView>(R.id.set_pwd_old_head_id)
        setHeaderMarginStart(tvOldHeader)
        var tvNewHeader = requireView().findViewById<TextView>(R.id.set_pwd_head_id)
        setHeaderMarginStart(tvNewHeader)
        var tvNewConfirmHeader = requireView().findViewById<TextView>(R.id.set_pwd_confirm_tv_id)
        setHeaderMarginStart(tvNewConfirmHeader)

        // 设置字体大小
        tvAccountHeader.textSize = 14f
        tvOldHeader.textSize = 14f
        tvNewHeader.textSize = 14f
        tvNewConfirmHeader.textSize = 14f
        account.textSize = 14f
        requireView().findViewById<EditText>(R.id.set_pwd_old_et_id).textSize = 14f
        requireView().findViewById<EditText>(R.id.set_pwd_et_id).textSize = 14f
        requireView().findViewById<EditText>(R.id.set_pwd_confirm_et_id).textSize = 14f

        val textColorPrimary = UIUtils.getColorByAttr(context, R.attr.trade_change_pwd_header)
        tvAccountHeader.setTextColor(textColorPrimary)
        tvOldHeader.setTextColor(textColorPrimary)
        tvNewHeader.setTextColor(textColorPrimary)
        tvNewConfirmHeader.setTextColor(textColorPrimary)

        tvNewHeader.text = getString(R.string.modify_trade_new_pwd)
        tvNewConfirmHeader.text = getString(R.string.modify_trade_confirm_new_pwd)

        account.gravity = Gravity.END
        requireView().findViewById<EditText>(R.id.set_pwd_old_et_id).gravity = Gravity.END
        requireView().findViewById<EditText>(R.id.set_pwd_et_id).gravity = Gravity.END
        requireView().findViewById<EditText>(R.id.set_pwd_confirm_et_id).gravity = Gravity.END

        var pwdHint = getPwdHint()
        requireView().findViewById<EditText>(R.id.set_pwd_et_id).hint = pwdHint
        requireView().findViewById<EditText>(R.id.set_pwd_confirm_et_id).hint = pwdHint

        requireView().findViewById<TextView>(R.id.set_pwd_hint_tv_id).visibility = View.GONE
        // goneTopMargin is the margin ConstraintLayout uses when the constrained-to view is gone.
        // Zeroing it keeps the content from being pushed down now that the views above are hidden.
        val lp = requireView().findViewById<LinearLayout>(R.id.set_content_layout_id).layoutParams
        if (lp is ConstraintLayout.LayoutParams) {
            lp.goneTopMargin = 0
        }


        forget.setOnClickListener {
            context.showForgetTradePwdHintDialog()
        }
    }

    /**
     * pwd is supplied by the base class. The old password is read from its field at submit time,
     * not cached.
     */
    override fun onSubmit(pwd: String) {
        val oldPwd = requireView().findViewById<EditText>(R.id.set_pwd_old_et_id).text.toString()
        tradeViewModel.submitModifyPwd(oldPwd, pwd)
    }

    // 如果输入的交易密码不在规则内的提示文案
    override fun pwdLengthErrorHint(): String {
        // The baseline flavor builds the message as the password label followed by the trade
        // length rule. Every other flavor uses the generic login password rule text.
        return when (AppManager.appSetting.appFlavor) {
            AppFlavor.BASELINE -> "${getString(R.string.pwd)}${getPwdHint()}"
            else -> getString(R.string.login_pwd_rule_hint)
        }
    }

    override fun isTradePwdSetting(): Boolean {
        return true
    }
}
