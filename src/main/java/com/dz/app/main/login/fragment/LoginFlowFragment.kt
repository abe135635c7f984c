/*
 * Runs the login screen as a host that swaps child fragments in one container, driven by string
 * destinations posted on a LoginViewModel shared with the host activity. readBundle picks the
 * entry way, initLayout works out whether this is a first launch, builds the trade login child and
 * places the first child, and initData registers observers for destinations, login results,
 * loading state, dialog requests and views that must stay above the keyboard. A TOKEN result leads
 * to handleLoginSuccess, which either moves on to trade login or finishes the activity and posts a
 * type-2 MessageEvent. Steps that leave the screen set isHandlingActionAfterLogin, so onResume can
 * carry on with onNextAfterLogIn.
 */
package com.dz.app.main.login.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dz.app.MainActivity
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.login.BaseContainerActivity
import com.dz.app.main.service.viewmodel.LoginHistoryViewModel
import com.dz.app.main.service.viewmodel.LoginViewModel
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.app.manager.LoginEnterWay
import com.dz.app.manager.ServerManager
import com.dz.app.manager.TradeManager
import com.dz.app.net.NetHelper
import com.dz.app.widget.dialog.LoadingDialog
import com.dz.common.AccountUtil
import com.dz.common.AppUtil
import com.dz.common.ThemeUtil
import com.dz.common.onLoginSuccess
import com.dz.common.showBCanSignDialog
import com.dz.common.showFundInSignDialog
import com.dz.common.showModifyTradePwdDialog
import com.dz.common.showUpdateCertificationDialog
import com.velvono.app.MessageEvent
import com.velvono.util.CommonUtils
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import org.greenrobot.eventbus.EventBus

class LoginFlowFragment : BaseFragment() {
    /**
     * Scoped to the host activity, so any fragment of that activity that asks ViewModelProvider
     * for LoginViewModel gets this same instance; lazy, so requireActivity is only called once the
     * fragment is attached.
     */
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
    }
    /**
     * The children are created once and reused by every replace, so switching back to a child
     * shows the same instance.
     */
    private val firstLaunchFragment = FirstLaunchFragment()
    private val openAccountFragment = OpenAccountFragment()
    private val combineLoginFragment = CombineLoginFragment()
    /**
     * Nullable because create needs isFirstLaunch, which is only known in initLayout; the
     * destination observer's !! on it assumes initLayout has already run.
     */
    private var tradeLoginFragment: TradeLoginFragment? = null
    /**
     * Starts as LAUNCH and is overwritten by the bundle key "what"; continueTradeLogin can later
     * reassign it, which changes how onBackClick and handleLoginSuccess behave.
     */
    private var entryWay = LoginEnterWay.LAUNCH.type
    private var isFirstLaunch = false
    /**
     * Read from "arg7" and consulted only by the LOGOUT branch of onBackClick.
     */
    private var isServiceEnable = true
    /**
     * Created in initLayout; type-36 events that arrive before that are dropped by the safe call.
     */
    private var mNetHelper: NetHelper? = null

    companion object {
        //交易账户登陆界面处理提示更新交易密码的操作ID
        const val REQ_REMIND_MODIFY_PWD = 998
        /**
         * Used when a trade password change is mandatory: RESULT_OK completes the login,
         * RESULT_CANCELED only dismisses the loading state.
         */
        const val REQ_CHANGE_TRADE_PWD = 999
    }

    /**
     * With no bundle, or a missing key, the defaults stay: LAUNCH entry and service enabled.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        bundle?.let {
            entryWay = it.getInt("what", LoginEnterWay.LAUNCH.type)
            isServiceEnable = it.getBoolean("arg7", true)
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_login
    }

    override fun isNeedEventBus(): Boolean {
        return true
    }

    override fun isIgnoreActivityTitle(): Boolean {
        return true
    }


    override fun initData() {
        // Maps each destination string to a child fragment and a loginMode value: 3 for service, 2
        // for password, 4 for code or third-party, 0 for a new user and 1 for an old user. For
        // example, "to_pwd_login" sets mode 2 and puts combineLoginFragment in the container.
        // Null, empty and unknown strings do nothing.
        loginViewModel.destination.observe(this) {
            if (TextUtils.isEmpty(it) || it == null) {
                return@observe
            }
            when (it) {
                "to_trade_login" -> {
                    // On a first launch the protocol flag is left as it is; otherwise it is forced
                    // to true.
                    if (!isFirstLaunch) loginViewModel.isProtocolAgree.value = true
                    childFragmentManager.beginTransaction()
                        .replace(R.id.login_option_layout_id, tradeLoginFragment!!)
                        .commit()
                    // commit only schedules the transaction, so checkLoginWay is delayed 500 ms to
                    // run after the fragment has been attached.
                    post({
                        tradeLoginFragment?.checkLoginWay()
                    }, 500)
                }
                "to_service_login" -> {
                    loginViewModel.loginMode.value = 3
                    childFragmentManager.beginTransaction()
                        .replace(R.id.login_option_layout_id, combineLoginFragment)
                        .commit()

                }
                "to_pwd_login" -> {
                    loginViewModel.loginMode.value = 2
                    childFragmentManager.beginTransaction()
                        .replace(R.id.login_option_layout_id, combineLoginFragment)
                        .commit()

                }
                "to_code_login" -> {
                    // The code login path is the only mode switch here that clears the protocol
                    // agreement.
                    loginViewModel.isProtocolAgree.value = false
                    loginViewModel.loginMode.value = 4
                    childFragmentManager.beginTransaction()
                        .replace(R.id.login_option_layout_id, combineLoginFragment)
                        .commit()

                }
                "to_third_party_login" -> {
                    loginViewModel.loginMode.value = 4
                    childFragmentManager.beginTransaction()
                        .replace(R.id.login_option_layout_id, combineLoginFragment)
                        .commit()

                }
                "to_one_key_login" -> {
                    // No fragment is swapped; the choice is left to the ViewModel's one-key check.
                    loginViewModel.checkOneKeyLogin(context)
                }
                "new_user" -> {
                    loginViewModel.loginMode.value = 0
                    // The close button shows a close icon for a new user and a back icon for an
                    // old user.
                    requireView().findViewById<ImageView>(R.id.login_close_iv_id)
                        .setImageResource(R.mipmap.ic_close_top)
                    childFragmentManager.beginTransaction()
                        .replace(R.id.login_option_layout_id, firstLaunchFragment)
                        .commit()
                }
                "old_user" -> {
                    requireView().findViewById<ImageView>(R.id.login_close_iv_id)
                        .setImageResource(R.mipmap.ic_title_back_white)
                    loginViewModel.loginMode.value = 1
                    childFragmentManager.beginTransaction()
                        .replace(R.id.login_option_layout_id, tradeLoginFragment!!)
                        .commit()
                }
                "to_open_account" -> {
                    childFragmentManager.beginTransaction()
                        .replace(R.id.login_option_layout_id, openAccountFragment).commit()
                }
                "to_reset_trade_pwd" -> {
                    // lang is 1 under the TW theme and 2 otherwise, and is passed as a query
                    // parameter of the reset page.
                    val isTW = ThemeUtil.isTW(context)
                    var lang = 2
                    if (isTW) {
                        lang = 1
                    }
                    val baseUrl = "https://trade.broker.example/hks/servlet/ITradeServlet?action=hksResetPassword&rpmtd=main&channelID=DZ_APP&lang=$lang"
                    WebActivity.startActivity(context, baseUrl, R.string.forget_password)
                }
                "BIND_MOBILE" -> {
                    // Opens the "trade_2fa_flow" container with what=1 and the current account,
                    // which is the same container the 2FA result path uses.
                    val bundle = Bundle()
                    bundle.putInt("what", 1)
                    bundle.putString("arg", loginViewModel.loginInfo.value?.account ?: "")
                    bundle.putString("from", loginViewModel.launchLoginFrom)
                    bundle.putBoolean("key_hide_title_divider", true)
                    BaseContainerActivity.start(context, "trade_2fa_flow", bundle)
                }
            }
        }
        // Only a non-null eventIfNotHandled is acted on; otherwise the loading state is left
        // untouched.
        loginViewModel.loginResult.observe(this) { event1 ->
            event1?.let { event->
                val response = event.eventIfNotHandled
                if (response != null) {
                    // Loading is dismissed before branching, so even an unmatched type ends the
                    // spinner.
                    dismissLoading()
                    when (response.type) {
                        "TOKEN" -> {
                            loginViewModel.saveLoginHistory()
                            // Default event posting is turned off because handleLoginSuccess posts
                            // its own type-2 event.
                            context.onLoginSuccess(isDefaultPostEvent = false)
                            handleLoginSuccess()
                        }
                        "to_2fa_flow" -> {
                            val bundle = Bundle()
                            bundle.putString(
                                "arg",
                                loginViewModel.loginInfo.value?.account ?: ""
                            )
                            bundle.putSerializable("object", loginViewModel.get2FAInfo())
                            bundle.putString("from", loginViewModel.launchLoginFrom)
                            bundle.putBoolean("key_hide_title_divider", true)
                            BaseContainerActivity.start(context, "trade_2fa_flow", bundle)
                            // Set so that returning to this screen makes onResume continue the
                            // post-login chain.
                            isHandlingActionAfterLogin = true
                        }
                        "SET_PWD" -> {
                            // Marks the user as registered; the serialized object falls back to
                            // loginInfo when there is no 2FA info.
                            AppManager.setRegisterUser(true)
                            val pwdBundle = Bundle()
                            pwdBundle.putInt("what", 2)
                            pwdBundle.putString(
                                "arg",
                                loginViewModel.loginInfo.value?.account ?: ""
                            )
                            pwdBundle.putString("action", response.code)
                            pwdBundle.putSerializable(
                                "object", loginViewModel.get2FAInfo()
                                    ?: loginViewModel.loginInfo.value
                            )
                            pwdBundle.putBoolean("key_hide_title_divider", true)
                            pwdBundle.putString("from", loginViewModel.launchLoginFrom)
                            BaseContainerActivity.start(
                                context,
                                "trade_2fa_flow",
                                pwdBundle
                            )
                        }
                        "BIND_MOBILE" -> {
                            // With 2FA info the user goes to the 2FA container with what=1;
                            // without it, to the third-party phone binding page, whose "from" is
                            // the int reserveNo rather than the launch source.
                            val is2fa = loginViewModel.get2FAInfo()
                            if (is2fa != null) {
                                val pwdBundle = Bundle()
                                pwdBundle.putInt("what", 1)
                                pwdBundle.putString(
                                    "arg", loginViewModel.loginInfo.value?.account ?: ""
                                )
                                pwdBundle.putString("action", response.code)
                                pwdBundle.putSerializable(
                                    "object", is2fa
                                )
                                pwdBundle.putBoolean("key_hide_title_divider", true)
                                pwdBundle.putString("from", loginViewModel.launchLoginFrom)
                                BaseContainerActivity.start(
                                    context,
                                    "trade_2fa_flow", pwdBundle
                                )
                            } else {
                                val pwdBundle = Bundle()
                                pwdBundle.putString("action", response.code)
                                pwdBundle.putInt("from", response.reserveNo)
                                pwdBundle.putBoolean("key_hide_title_divider", true)
                                BaseContainerActivity.start(
                                    context,
                                    "third_party_bind_phone", pwdBundle
                                )
                            }
                        }
                    }
                }
            }

        }

        loginViewModel.loadingStatus.observe(this) { result ->
            when (result.code) {
                // Code 1 shows loading and 0 hides it; any other code is ignored.
                1 -> {
                    showLoading()
                }
                0 -> {
                    dismissLoading()
                }

            }
        }
        // Each dialog's second callback continues the post-login chain through onNextAfterLogIn,
        // except the mandatory password change, where declining cancels the trade login.
        loginViewModel.loginDialog.observe(this) {
            if (it != null) {
                when (it) {
                    "dialog_remind_update_cert" -> {
                        showUpdateCertificationDialog(context, {
                            // The flag is set before the web page opens, so onResume continues the
                            // chain when the user comes back.
                            isHandlingActionAfterLogin = true
                            WebActivity.startActivity(
                                context,
                                GlobalConfig.h5Object.getNetHallUrl("/#/UploadCard"),
                                ""
                            )
                        }, {
                            loginViewModel.onNextAfterLogIn()
                        })
                    }
                    "dialog_remind_change_pwd" -> {
                        showModifyTradePwdDialog(context, false, {
                            val bundle = Bundle()
                            bundle.putString("arg", TradeManager.getTradeAccount())
                            // onActivityResult continues the chain for REQ_REMIND_MODIFY_PWD
                            // whatever the result code.
                            BaseContainerActivity.startForResult(
                                context,
                                REQ_REMIND_MODIFY_PWD,
                                "trade_modify_pwd",
                                bundle
                            )
                        }, {
                            loginViewModel.onNextAfterLogIn()
                        })
                    }
                    "dialog_change_trade_pwd" -> {
                        // The true argument marks the mandatory variant; its result is handled
                        // under REQ_CHANGE_TRADE_PWD.
                        showModifyTradePwdDialog(context, true, {
                            val bundle = Bundle()
                            bundle.putString("arg", TradeManager.getTradeAccount())
                            BaseContainerActivity.startForResult(
                                context,
                                REQ_CHANGE_TRADE_PWD,
                                "trade_modify_pwd",
                                bundle
                            )
                        }, {
                            // Declining ends the attempt: the spinner is dismissed,
                            // "trade_login.cancel" is broadcast and the trade login is cancelled.
                            dismissLoading()
                            AppUtil.sendLocalBroadcast(context, "trade_login.cancel")
                            TradeManager.cancelTradeLogin()
                        })
                    }
                    "dialog_fund_in_risk" -> {
                        showFundInSignDialog(
                            context,
                            GlobalConfig.h5Object.getUrlBy("/foreign-exchange-control.html"),
                            {
                                // Accepting records the signature through the ViewModel; declining
                                // simply moves on to the next step.
                                loginViewModel.updateFundInRiskSign()
                            }, {
                                loginViewModel.onNextAfterLogIn()
                            })
                    }
                    "dialog_bcan_sign_agreement" -> {
                        showBCanSignDialog(
                            context,
                            GlobalConfig.h5Object.getUrlBy("/alert-trading-system-cid.html"),
                            {
                                loginViewModel.updateBCanSign()
                            }, {
                                loginViewModel.onNextAfterLogIn()
                            })
                    }

                }
            }
        }

        // The emitted view must stay visible while the keyboard is open; each non-null emission
        // registers a layout listener on the root that scrolls it.
        loginViewModel.keepVisibleView.observe(this) {

            if (it != null) {
                UIUtils.addOnGlobalLayoutListener(requireView().findViewById<ConstraintLayout>(R.id.login_flow_root_id)) { integer, _, _ ->

                    val keyboardHeight = integer ?: 0
                    if (keyboardHeight > 0) {
                        val tmp = IntArray(2)
                        var offset = 0
                        val rect = Rect()
                        requireView().findViewById<ConstraintLayout>(R.id.login_flow_root_id)
                            .getWindowVisibleDisplayFrame(rect)
                        it.getLocationOnScreen(tmp)
                        val bottomPoint = tmp[1] + it.height
                        // How far the view's bottom reaches below the visible frame; a view at
                        // y=1500 with height 100 ends at 1600, and a frame bottom of 1400 gives
                        // 200.
                        val overlapHeight = bottomPoint - rect.bottom
                        val isFlowOpenState =
                            requireView().findViewById<ConstraintLayout>(R.id.login_flow_root_id).scrollY
                        //推出View key状态，对应需要滚动偏移初始0，点击输入key状态 值会随着 键盘高度变
                        val isVisible1 = isFlowOpenState < keyboardHeight
                        //第一个View不需要滚动，输入内容，下一个View不被键盘遮住也不需要滚动，滚动到当前View在不影响现在View
                        val isVisible2 = overlapHeight < keyboardHeight
                        // The offset is the current scroll plus any positive overlap, used only
                        // when both are below the keyboard height. With scrollY 0, overlap 200 and
                        // keyboard 800, the offset is 200; with a negative overlap it stays at
                        // scrollY.
                        offset = if (isVisible1 && isVisible2)
                            isFlowOpenState + Math.max(overlapHeight, 0)
                        else 0
                        // An offset of 0, or one at or above the keyboard height, resets the
                        // scroll to the top instead.
                        if (offset in 1 until keyboardHeight) {
                            requireView().findViewById<ConstraintLayout>(R.id.login_flow_root_id)
                                .scrollTo(0, offset)
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.login_flow_root_id)
                                .scrollTo(0, 0)
                        }
                    } else {
                        // With the keyboard closed, the root always scrolls back to 0.
                        requireView().findViewById<ConstraintLayout>(R.id.login_flow_root_id)
                            .scrollTo(0, 0)
                    }
                }
            }
        }
    }

    /**
     * The order matters: isFirstLaunch must be set before TradeLoginFragment.create and
     * setLoginViews read it.
     */
    override fun initLayout(view: View?) {
        requireView().findViewById<ImageView>(R.id.login_logo_iv_id)?.let {
            // bindSwitchServer is an extension declared in ServerManager, so it is called inside
            // its scope on the logo view.
            with(ServerManager) { it.bindSwitchServer() }
        }
        initTransitionBackground()
        //打印一键登录使用的ID
        printLastLogin()
        //如果本地没用户，就认定为第一次登录
        isFirstLaunch = AccountUtil.isFirstRunning(context)
        //第一次进入登录页面
        if (AppManager.isAppFirstLaunch() == null) {
            AppManager.setAppFirstLaunch(isFirstLaunch)
        }
        //设置交易登陆Fragment
        tradeLoginFragment = TradeLoginFragment.create(isFirstLaunch)
        //读取登陆历史记录
        loginViewModel.readLoginHistory(context)

        setLoginViews()

        // The close button hides the keyboard on the next frame and falls back to a guest login
        // when onBackClick does not handle the press; cancelWakeup runs in both cases.
        requireView().findViewById<ImageView>(R.id.login_close_iv_id).setOnClickListener {
            post {
                UIUtils.hideSoftKeyboard(requireActivity())
            }
            if (!onBackClick()) {
                loginViewModel.guestLogin()
            }
            TradeManager.cancelWakeup()
        }
        // Bound to the cl_net view, and updated from type-36 events in onMessageEvent.
        mNetHelper = NetHelper(context, requireView().findViewById<ConstraintLayout>(R.id.cl_net))

    }

    /**
     * Picks the background drawable by comparing the two values from calculateWidthHeightRate:
     * first below second selects one image, anything else the other.
     */
    private fun initTransitionBackground() {
        val pair = UIUtils.calculateWidthHeightRate(context)
        val defResId =
            if (pair.first < pair.second) R.drawable.app_bg4620 else R.drawable.app_bg5625
        requireView().findViewById<ImageView>(R.id.login_root_iv_id).setImageResource(defResId)
    }

    /**
     * Builds a comma-separated list of the integer resource IDs of the one-key login drawables and
     * writes it to the debug log under "login_flow".
     */
    private fun printLastLogin() {
        val isThirdParty = AccountUtil.getLoginMode(context) == 5
        if (isThirdParty) {
            AccountUtil.getThirdPartyType(context)
        }
        val str = StringBuilder()
        str.append("${R.drawable.icon_one_key_back}\"\n")
        str.append("        , ${R.drawable.icon_one_key_white}\n")
        str.append("        , ${R.drawable.bg_login_one_key_white}\n") //登录按钮背景,
        str.append("        , ${R.drawable.bg_login_one_key_black}\n")
        str.append("        , ${R.drawable.bg_one_key_login_back}\n") //主界面背景
        str.append("        , ${R.drawable.icon_one_key_logo}\n") //Logo图标
        str.append("        , ${R.drawable.icon_one_key_logo_dark}\n") // Logo图标(暗黑模式)
        str.append("        , ${R.drawable.icon_one_key_cb_checked}\n") //已选CheckBox图标
        str.append("        , ${R.drawable.icon_one_key_cb_unchecked}\n") //未选CheckBox图标
        str.append("        ")
        LogUtils.DEBUG.e("login_flow", "一键登录的ids==>>[$str]")
    }

    /**
     * On a first launch with hasOldUserPage enabled, the first-launch child is added and the entry
     * way is ignored; add is used because the container starts empty, while later switches use
     * replace.
     */
    private fun setLoginViews() {
        //第一次启动，显示免登陆登录页面
        if (isFirstLaunch && AppManager.getAppSetting().hasOldUserPage) {
            loginViewModel.isProtocolAgree.value = true
            childFragmentManager.beginTransaction()
                    .add(R.id.login_option_layout_id, firstLaunchFragment).commit()
            return
        }
        when (entryWay) {
            LoginEnterWay.LAUNCH.type -> {
                // A returning user with auto login enabled goes through init; everyone else gets
                // the one-key check.
                if (!isFirstLaunch && AppManager.isAutoLoginEnable(context)) {
                    loginViewModel.init(context)
                } else {
                    loginViewModel.checkOneKeyLogin(context)
                }
            }

            LoginEnterWay.LOGOUT.type -> {
                // After logout, the last stored login mode is restored before the one-key check
                // runs with its extra true argument.
                setViewsByCheckingLastLogin()
                loginViewModel.checkOneKeyLogin(context, true)
            }
            LoginEnterWay.OPEN_ACCOUNT.type -> {
                loginViewModel.isProtocolAgree.value = true
                loginViewModel.loginMode.value = 1
                loginViewModel.toOpenAccount()
            }
            LoginEnterWay.TRADE.type -> {
                loginViewModel.isProtocolAgree.value = true
                loginViewModel.loginMode.value = 1
                childFragmentManager.beginTransaction()
                    .add(R.id.login_option_layout_id, tradeLoginFragment!!).commit()
                // The same 500 ms delay as the destination path, giving the add transaction time
                // to attach the child.
                post({
                    tradeLoginFragment?.checkLoginWay()
                }, 500)
            }
            LoginEnterWay.VISITOR_TO_SERVICE.type,
            LoginEnterWay.VISITOR_TO_TRADE.type -> {
                loginViewModel.checkOneKeyLogin(context)
            }
        }

    }

    /**
     * Turns the stored login mode into a loginMode value: 0 gives 2, 4 gives 3, and 1 or 5 give 4.
     * Any other stored value falls through to the one-key check, and no fragment is swapped.
     */
    private fun setViewsByCheckingLastLogin() {
        val loginMode = AccountUtil.getLoginMode(context)
        when (loginMode) {
            0, 1, 4, 5 -> {
                childFragmentManager.beginTransaction()
                        .replace(R.id.login_option_layout_id, combineLoginFragment).commit()
                loginViewModel.loginMode.value =
                        when (loginMode) {
                            0 -> 2
                            4 -> 3
                            else -> {
                                4
                            }
                        }
            }
            else -> {
                loginViewModel.checkOneKeyLogin(context)
            }
        }

    }

    /**
     * Created on the first showLoading and reused by later calls.
     */
    private var loadingDialog: AlertDialog? = null

    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.showLoginDialog(context)
        } else {
            loadingDialog?.show()
        }
        val loginMode = loginViewModel.loginMode.value
        // In trade mode (1) the form stays visible under the dialog; in any other mode it is
        // swapped for the background image. The close button is hidden in every mode.
        if (loginMode != 1) {
            requireView().findViewById<ImageView>(R.id.login_root_iv_id).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.login_root_layout_id).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.login_close_iv_id).visibility = View.GONE
    }

    /**
     * Restores all three views whatever the mode, undoing what showLoading hid.
     */
    internal fun dismissLoading() {
        loadingDialog?.dismiss()
        requireView().findViewById<ImageView>(R.id.login_root_iv_id).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.login_close_iv_id).visibility = View.VISIBLE
        requireView().findViewById<ScrollView>(R.id.login_root_layout_id).visibility = View.VISIBLE
    }

    /**
     * _ifEventPost is false only when the call comes from onMessageEvent. Guests and trade entries
     * get no success toast, and a theme switch posts MessageEvent(1). A non-guest arriving from
     * VISITOR_TO_TRADE continues to trade login and posts (2, 102), which onMessageEvent ignores.
     * Everyone else finishes the activity, opening the main tab first if the app is not active.
     */
    private fun handleLoginSuccess(_ifEventPost: Boolean = true) {
        //如果是交易登录不显示登录成功提示
        val isGuest = AccountUtil.isGuest(context)
        if (!isGuest && entryWay != LoginEnterWay.TRADE.type) {
            toast(R.string.login_success)
            //显示上次登录记录
            toastLastLoginRecord()
        }
        val isActive = AppManager.isActive()
        val switchTheme = AppManager.isSwitchThemeNeeded()
        if (switchTheme) {
            EventBus.getDefault().post(MessageEvent(1))
        }
        if (entryWay == LoginEnterWay.VISITOR_TO_TRADE.type
            && !isGuest
        ) {
            continueTradeLogin(isActive, switchTheme)
            if (_ifEventPost) EventBus.getDefault().post(MessageEvent(2, 102))
        } else {
            if (!isActive) MainActivity.startMainInTab(context)
            var action = 0
            // loginMode 1 gives action 103, which onMessageEvent skips; null or any other mode
            // gives 0.
            if (loginViewModel.loginMode.value?.let { it == 1 } ?: false) {
                action = 103
            }
            AccountUtil.setOverdue(false)
            requireActivity().finish()
            if (_ifEventPost) EventBus.getDefault().post(MessageEvent(2, action))
        }
    }

    /**
     * With a theme switch, the login page is reopened in TRADE mode and this activity finishes.
     * Otherwise the screen stays open: entryWay becomes OPEN_ACCOUNT when there is no bound trade
     * account and opening an account is enabled, and TRADE in every other case.
     */
    private fun continueTradeLogin(_isActive: Boolean, _switchTheme: Boolean) {
        if (_isActive) AccountUtil.setOverdue(false)
        if (_switchTheme) {
            AppManager.resetLoginEvent()
            AppManager.toUniformLoginPage(context, LoginEnterWay.TRADE.type)
            requireActivity().finish()
        } else {
            entryWay = if (!AccountUtil.bindTrade(context) && AppManager.getAppSetting()
                    .isOpenAccountEnable
            ) {
                LoginEnterWay.OPEN_ACCOUNT.type
            } else {
                LoginEnterWay.TRADE.type
            }
            // Posting the destination lets the initData observer swap the child.
            loginViewModel.destination.value = if(entryWay == LoginEnterWay.OPEN_ACCOUNT.type) "to_open_account" else "to_trade_login"
            loginViewModel.loginMode.value = 1
        }
    }

    /**
     * Asks for two history entries and toasts the second one's IP, time and device. The observer
     * removes itself after the first emission, so at most one toast is shown, and fewer than two
     * entries show nothing.
     */
    private fun toastLastLoginRecord() {
        val tip = UIUtils.getString(context, R.string.login_last_login)
        val success = UIUtils.getString(context, R.string.login_success)
        val vm = ViewModelProvider(requireActivity()).get(LoginHistoryViewModel::class.java)
        vm.historyList.observe(this) {
            if (it.size >= 2) {
                val record = it[1]
                val total = "$tip\nIP:${record.loginIp}\n${record.loginTime} ${record.deviceVersion} $success"
                post { CommonUtils.toast(context.applicationContext, total) }
            }
            vm.historyList.removeObservers(this)
        }
        vm.queryHistoryList(pageSize = 2)
    }

    /**
     * Set when a post-login step opens another screen; onResume clears it before calling
     * onNextAfterLogIn, so the chain resumes once per return.
     */
    var isHandlingActionAfterLogin = false
    override fun onResume() {
        super.onResume()
        if (isHandlingActionAfterLogin) {
            isHandlingActionAfterLogin = false
            loginViewModel.onNextAfterLogIn()
        }
    }

    /**
     * For type 2, what=100 only clears the overdue flag, 102 and 103 are left alone, and any other
     * value finishes the login with event posting off. Type 36 passes what to NetHelper as the
     * network state.
     */
    override fun onMessageEvent(event: MessageEvent?) {
        event?.apply {
            if (type == 2) {
                when (what) {
                    100 -> {
                        AccountUtil.setOverdue(false)
                    }
                    102, 103 -> {
                        //交易相关的登录事件在此不处理
                    }
                    else -> {
                        // Passing false stops handleLoginSuccess from posting another type-2
                        // event, which would otherwise loop back into this handler. A finishing
                        // activity has already completed its own login success handling.
                        if (activity?.isFinishing != true) handleLoginSuccess(false)
                    }
                }
            }
        }
        if (event!!.type == 36) {
            mNetHelper?.setState(event.what)
        }
    }


    /**
     * A successful mandatory password change completes the login exactly as a TOKEN result does.
     * The reminder request continues the chain whatever the result code, and unknown request codes
     * are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtils.DEBUG.e("Login_flow", "onActivityResult($requestCode, $resultCode, $data)")
        when (requestCode) {
            REQ_CHANGE_TRADE_PWD -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        loginViewModel.saveLoginHistory()
                        context.onLoginSuccess(isDefaultPostEvent = false)
                        handleLoginSuccess()
                    }
                    Activity.RESULT_CANCELED -> {
                        dismissLoading()
                        LogUtils.DEBUG.e("Login_flow", "onActivityResult()=>>>>dismissLoading()")
                    }
                }
            }
            REQ_REMIND_MODIFY_PWD -> {
                loginViewModel.onNextAfterLogIn()
            }
        }
    }

    /**
     * Any pending login event is cleared first. The cases are checked in order, and the first
     * match decides the outcome. true means the press was handled, either by navigating or by
     * finishing; false lets the close button fall back to a guest login.
     */
    override fun onBackClick(): Boolean {
        if (AppManager.getLoginEvent().pageTag != "") {
            AppManager.getLoginEvent().clearEvent()
        }
        when {
            // A first-launch user in trade mode goes back to the new-user child instead of
            // leaving.
            isFirstLaunch && loginViewModel.loginMode.value == 1 -> {
                loginViewModel.destination.value = "new_user"
                return true
            }
            entryWay == LoginEnterWay.VISITOR_TO_TRADE.type
                    || entryWay == LoginEnterWay.TRADE.type -> {
                LogUtils.DEBUG.e("login_page", "loginMode=TYPE_TRADE_ACCOUNT")
                // The cancel broadcast is sent only if trade login has not completed.
                if (!TradeManager.isTradeLogin()) {
                    AppUtil.sendLocalBroadcast(context, "trade_login.cancel")
                }
                requireActivity().finish()
                return true
            }
            entryWay == LoginEnterWay.OPEN_ACCOUNT.type -> {
                AppUtil.sendLocalBroadcast(context, "service_login.cancel")
                requireActivity().finish()
                return true
            }
            // Leaving from a logout needs the service enabled and a stored uniform token; without
            // them the press is not handled.
            entryWay == LoginEnterWay.LOGOUT.type && isServiceEnable && AccountUtil.getUniformToken(context).isNotEmpty() -> {
                AppUtil.sendLocalBroadcast(context, "service_login.cancel")
                requireActivity().finish()
                return true
            }

            // A visitor on their way to the service can leave only when visitor mode is enabled
            // and a uniform token is stored.
            entryWay == LoginEnterWay.VISITOR_TO_SERVICE.type
                    && AppManager.isVisitorEnable()
                    && AccountUtil.getUniformToken(context).isNotEmpty() -> {
                AppUtil.sendLocalBroadcast(context, "service_login.cancel")
                requireActivity().finish()
                return true
            }
        }

        return false
    }
}
