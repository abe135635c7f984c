/*
 * Shows the account security settings page. Status labels are filled from SecuritySetViewModel
 * LiveData, rows are shown or hidden from AppManager.appSetting flags, and row taps open other
 * screens through BaseContainerActivity.start with a page key string. The view model is created
 * lazily, and its init runs on every onResume. A local "action.BIND_NEW_MOBILE" broadcast finishes
 * the host activity; the receiver is registered in initLayout and unregistered in onDestroy. Trade
 * rows first check TradeManager.isTradeLogin and otherwise open the unified login page with the
 * TRADE entry way.
 */
package com.dz.app.main.login.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.login.BaseContainerActivity
import com.dz.app.main.login.UnregisterAccountActivity
import com.dz.app.main.service.viewmodel.SecuritySetViewModel
import com.dz.app.manager.AppFlavor
import com.dz.app.manager.AppManager
import com.dz.app.manager.LoginEnterWay
import com.dz.app.manager.TradeManager
import com.velvono.common.BroadcastRegister

class AccountSecurityFragment : BaseFragment(), View.OnClickListener {
    override fun getLayoutResource(): Int =
        R.layout.dz_fragment_security_setting

    override fun getPageTitle(): String =
        getString(R.string.set_account_security)

    override fun initData() {
        // Observers use the fragment itself as lifecycle owner and write straight into views
        // looked up with requireView. This first use of securityViewModel also creates it.
        securityViewModel.serviceNum.observe(this) {
            requireView().findViewById<TextView>(R.id.service_acc_tv_id).text = it
        }

        securityViewModel.mobile.observe(this) {
            requireView().findViewById<TextView>(R.id.ss_mobile_tv_id).text = it
        }

        securityViewModel.thirdPartyBind.observe(this) {
            it?.run {
                // Not bound (the view model sets isBind) shows the "unbind" text; bound clears the
                // label. A null value leaves the label unchanged.
                if (!isBind) {
                    requireView().findViewById<TextView>(R.id.ss_third_bind_status_tv_id).text =
                        getString(R.string.third_party_status_unbind)
                } else {
                    requireView().findViewById<TextView>(R.id.ss_third_bind_status_tv_id).text = ""
                }
            }
        }

        securityViewModel.autoLogin.observe(this) {
            requireView().findViewById<TextView>(R.id.ss_login_status_tv_id).text = it
        }

        securityViewModel.tradeAuth.observe(this) {
            requireView().findViewById<TextView>(R.id.ss_verify_status_tv_id).text = it
        }
    }

    override fun initLayout(view: View?) {
        // Visibility is decided once, from the settings as they are when the layout is set up;
        // later changes to the settings do not show or hide rows.
        requireView().findViewById<ConstraintLayout>(R.id.set_third_party_layout_id).visibility =
            if(AppManager.appSetting.hasThirdPartyLogin) View.VISIBLE else View.GONE

        requireView().findViewById<ConstraintLayout>(R.id.set_verify_layout_id).visibility =
            if(AppManager.appSetting.isBiometricEnable) View.VISIBLE else View.GONE

        // The security row is hidden on the BASELINE flavor; its tap branch in onClick is empty in
        // every flavor.
        requireView().findViewById<ConstraintLayout>(R.id.set_security_layout_id).visibility =
            if(AppManager.appSetting.appFlavor != AppFlavor.BASELINE) View.VISIBLE else View.GONE

        // The arrow appears only when phone changes are allowed, the same flag checked before
        // opening the change-mobile page.
        requireView().findViewById<ImageView>(R.id.arrow_mobile_iv_id).visibility =
            if(AppManager.appSetting.isModifyPhoneEnable) View.VISIBLE else View.GONE


        requireView().findViewById<ConstraintLayout>(R.id.set_security_layout_id)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.set_mobile_layout_id)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.set_third_party_layout_id)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.set_device_layout_id)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.set_history_layout_id)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.set_login_layout_id).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.set_verify_layout_id).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.set_service_pwd_layout_id)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.set_trade_pwd_layout_id).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.set_unregister_account_layout_id).setOnClickListener(this)

         // The handle is kept in register so onDestroy can unregister this receiver. Only the one
         // action is subscribed.
         register = BroadcastRegister.registerLocal(context, { context, intent ->
            when (intent.action) {
                "action.BIND_NEW_MOBILE" -> {
                    // A newly bound mobile closes the whole host activity, not just this fragment.
                    requireActivity().finish()
                }
            }
        }, "action.BIND_NEW_MOBILE")
    }
    private var register: BroadcastRegister? = null


    /**
     * Dispatches on view id; a null view or an id not listed does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.set_security_layout_id -> {}

            R.id.set_mobile_layout_id -> {
                // With phone changes disabled, tapping the mobile row has no effect.
                if(AppManager.appSetting.isModifyPhoneEnable) {
                    BaseContainerActivity.start(
                        context,
                        "change_security_mobile"
                    )
                }
            }

            R.id.set_third_party_layout_id -> {
                BaseContainerActivity.start(
                    context,
                    "third_party_bind_status"
                )
            }

            R.id.set_device_layout_id -> {
                BaseContainerActivity.start(
                    context,
                    "devices_manager"
                )
            }

            R.id.set_history_layout_id -> {
                BaseContainerActivity.start(
                    context,
                    "login_history"
                )
            }

            R.id.set_login_layout_id -> {
                BaseContainerActivity.start(
                    context,
                    "auto_login_setting"
                )
            }

            R.id.set_verify_layout_id -> {
                // Both trade branches open their page only with a trade login; otherwise the user
                // goes to the unified login page instead.
                if (TradeManager.isTradeLogin()) {
                    BaseContainerActivity.start(
                        context,
                        "trade_login_setting"
                    )
                } else {
                    AppManager.toUniformLoginPage(context, LoginEnterWay.TRADE.type)
                }
            }

            R.id.set_service_pwd_layout_id -> {
                BaseContainerActivity.start(
                    context,
                    "service_modify_pwd"
                )
            }

            R.id.set_trade_pwd_layout_id -> {
                val tradeManager = TradeManager
                if (tradeManager.isTradeLogin()) {
                    val bundle = Bundle()
                    // The target page receives the current trade account under the "arg" key.
                    bundle.putString("arg", tradeManager.getTradeAccount())
                    BaseContainerActivity.start(
                        context,
                        "trade_modify_pwd",
                        bundle
                    )
                } else {
                    AppManager.toUniformLoginPage(context, LoginEnterWay.TRADE.type)
                }
            }
            R.id.set_unregister_account_layout_id -> {
                UnregisterAccountActivity.start(context)
            }
        }
    }

    /**
     * Scoped to this fragment by ViewModelProvider(this).
     */
    private val securityViewModel by lazy {
        ViewModelProvider(this).get(SecuritySetViewModel::class.java)
    }

    override fun onDestroy() {
        // Null when initLayout never ran, in which case there is nothing to unregister.
        register?.unregisterLocal()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs after super.onResume on each resume, including the first, with the current context.
        securityViewModel.init(context)
    }
}
