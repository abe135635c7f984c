/*
 * Shows the auto-login switch and the keep-alive period choice, and keeps them in step with
 * AutoLoginSettingViewModel. initData subscribes the views to the view model's LiveData, and only
 * then calls init(context). The switch-status observer is the one place that ticks the checkbox,
 * shows or hides the background-settings layout and saves the flag through AccountUtil. Any code
 * that writes getSwitchStatus() therefore updates all three. Switching on needs a password dialog
 * first, while switching off is set and submitted at once. The loginSetting result either uploads
 * the local choice or takes the server's value.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.LoginSettingItem
import com.dz.app.main.service.viewmodel.AutoLoginSettingViewModel
import com.dz.common.AccountUtil
import com.dz.common.showInputPwd

class AutoLoginSettingFragment : BaseFragment() {

    private val autoSettingViewModel: AutoLoginSettingViewModel by lazy {
        ViewModelProvider(this)[AutoLoginSettingViewModel::class.java]
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_auto_login_setting
    }

    override fun initData() {
        // A null value falls to the else branch, which unticks the box and shows the layout, but
        // nothing is saved because the let below skips null.
        autoSettingViewModel.getSwitchStatus().observe(this) {
            if (it == true) {
                requireView().findViewById<CheckBox>(R.id.auto_login_switch_id).isChecked = true;
                requireView().findViewById<ConstraintLayout>(R.id.als_background_set_layout_id).visibility =
                    View.GONE
            } else {
                requireView().findViewById<CheckBox>(R.id.auto_login_switch_id).isChecked = false;
                requireView().findViewById<ConstraintLayout>(R.id.als_background_set_layout_id).visibility =
                    View.VISIBLE
            }
            it?.let {
                AccountUtil.saveAutologin(context, it)
            }
        }
        autoSettingViewModel.getKeepAliveTime().observe(this) {
            // A value other than 30, 60, 120 or 15 leaves the current radio selection unchanged.
            when (it) {
                30 -> {
                    requireView().findViewById<RadioGroup>(R.id.als_period_group_id)
                        .check(R.id.als_30_minutes_rb_id)
                }

                60 -> {
                    requireView().findViewById<RadioGroup>(R.id.als_period_group_id)
                        .check(R.id.als_60_minutes_rb_id)
                }

                120 -> {
                    requireView().findViewById<RadioGroup>(R.id.als_period_group_id)
                        .check(R.id.als_120_minutes_rb_id)
                }

                15 -> {
                    requireView().findViewById<RadioGroup>(R.id.als_period_group_id)
                        .check(R.id.als_15_minutes_rb_id)
                }
            }
        }
        autoSettingViewModel.getMsgEvent().observe(this) {
            it?.eventIfNotHandled?.let { msg ->
                toast(msg)
            }
        }
        autoSettingViewModel.loginSetting.observe(this) {
            if (it.isSuccessful) {
                // The view model's value is used first, and the checkbox state is the fallback
                // while the LiveData is still unset.
                val checked = autoSettingViewModel.getSwitchStatus().value ?: requireView().findViewById<CheckBox>(R.id.auto_login_switch_id).isChecked
                // With no stored setting on the server, the local state is pushed up, e.g. data
                // null and checked true gives submitLoginSetting(true).
                if (it.data == null) {
                    autoSettingViewModel.submitLoginSetting(checked)
                } else {
                    val status = (it.data as LoginSettingItem).autoLogin
                    if (status != checked) {
                        // Writing the value only when it differs re-runs the switch observer
                        // above, so the box and the saved flag follow the server.
                        autoSettingViewModel.getSwitchStatus().value =
                            (it.data as LoginSettingItem).autoLogin
                    }
                }

            }
        }

        autoSettingViewModel.init(context)
    }

    override fun initLayout(view: View?) {
        // isChecked is read after the tap has toggled it, so true means the user is turning auto
        // login on, and that path waits for the password dialog instead of submitting.
        requireView().findViewById<CheckBox>(R.id.auto_login_switch_id).setOnClickListener {
            if (requireView().findViewById<CheckBox>(R.id.auto_login_switch_id).isChecked) {
                showInputPwdDialog()
            } else {
                autoSettingViewModel.getSwitchStatus().value = false
                autoSettingViewModel.submitLoginSetting(false)
            }
        }
        // RadioGroup.check() from the keep-alive observer also fires this listener, so a value
        // shown from the view model is sent back through changeKeepAliveTime; an unmatched id
        // sends 0.
        requireView().findViewById<RadioGroup>(R.id.als_period_group_id)
            .setOnCheckedChangeListener { group, checkedId ->
                val time = when (checkedId) {
                    R.id.als_30_minutes_rb_id -> 30
                    R.id.als_60_minutes_rb_id -> 60
                    R.id.als_120_minutes_rb_id -> 120
                    R.id.als_15_minutes_rb_id -> 15
                    else -> 0
                }
                autoSettingViewModel.changeKeepAliveTime(time)
            }
    }

    override fun getPageTitle(): String = getString(R.string.security_setting_login)

    private fun showInputPwdDialog() {
        // The lambda returns false for level 0 and true for every other level; what showInputPwd
        // does with that result is decided there.
        context.showInputPwd(action = { level, pwd, errorView, dialog ->
            // 0 verifies the entered password and keeps the dialog open; -1 and 2 leave auto login off
            when (level) {
                -1 -> {
                    // Resetting the status to false makes the switch observer untick the box,
                    // undoing the tap.
                    autoSettingViewModel.getSwitchStatus().value = false
                }

                0 -> {
                    // A wrong password writes the error hint and leaves the dialog open; a correct
                    // one shows a toast and dismisses it.
                    autoSettingViewModel.checkUserPwdWhileSwitchOn(pwd) {
                        if (!it) {
                            errorView.text =
                                getString(R.string.hint_auto_login_pwd_error)
                        } else {
                            toast(R.string.hint_auto_login_open)
                            dialog?.dismiss()
                        }
                        false
                    }
                    return@showInputPwd false
                }

                2 -> {
                    autoSettingViewModel.getSwitchStatus().value = false
                }

                else -> {
                }
            }
            return@showInputPwd true
        })
    }
}
