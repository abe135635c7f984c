/*
 * Hosts the trade web page in a fragment and links it to native UI: the title bar, the settings
 * menu, the quote-delay banner, and the password and unlock dialogs. Commands from the page arrive
 * through receiveCommand, which stores the page's JS callback and command bean. It then starts a
 * ViewModel request or opens a dialog, and the LiveData observers registered in initChildData send
 * results back through the stored callback. Local broadcasts and lifecycle hooks drive the idle
 * lock. Hiding or stopping the fragment calls TradeManager.checkTimeForIdle(true), and an
 * idle-lock broadcast opens a biometric or password unlock. h5Callback is shared state that each
 * command overwrites, so a reply goes to whichever page callback was stored last.
 */
package com.dz.app.main.login.fragment

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.base.AbsWebFragment
import com.dz.app.main.login.BaseContainerActivity
import com.dz.app.main.search.GlobalSearchActivity
import com.dz.app.main.service.viewmodel.TradeVerifyViewModel
import com.dz.app.main.service.viewmodel.TradeViewModel
import com.dz.app.main.user.BiometricHelper
import com.dz.app.main.user.IAuthorizeCallback
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.main.web.bean.CommandBean
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.app.manager.LoginEnterWay
import com.dz.app.manager.Setting
import com.dz.app.manager.TradeManager
import com.dz.app.net.NetHelper
import com.dz.common.AccountUtil
import com.dz.common.getJsonString
import com.dz.common.isBiometricSettingShow
import com.dz.common.isTradeOffLineError
import com.dz.common.setMarqueeStatus
import com.dz.common.showBCanSignDialog
import com.dz.common.showExpandMenuWindow
import com.dz.common.showForgetTradePwdHintDialog
import com.dz.common.showInputPwd
import com.dz.common.showLoadingDialog
import com.dz.common.showLog
import com.dz.common.showTipsDialog
import com.dz.common.showTradeOfflineDialog
import com.dz.common.showTradeVerifyPwdDialog
import com.dz.common.switchTheme
import com.velvono.app.MessageEvent
import com.velvono.util.JsonUtil
import com.velvono.util.UIUtils
import com.velvono.widget.MenuItem
import com.github.lzyzsd.jsbridge.CallBackFunction

import java.util.ArrayList

class TradeFragment : AbsWebFragment() {
    /**
     * Both ViewModels are scoped to the host activity, so other fragments of that activity share
     * the same LiveData instances.
     */
    private val tradeViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TradeViewModel::class.java)
    }
    private val checkViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TradeVerifyViewModel::class.java)
    }
    private var mTitleView: TextView? = null
    private var backLayout: View? = null

    private var backButton: TextView? = null
    private var searchLayout: View? = null
    private var settingIv: TextView? = null

    /**
     * Created in initChildLayout around the cl_net view and updated by network-state message
     * events of type 36.
     */
    private var mNetHelper: NetHelper? = null
    /**
     * The idle-lock dialog. While it is showing, further TRADE_IDLE_LOCK broadcasts open nothing
     * new, and onLoginSuccess dismisses it.
     */
    private var unlockDialog: androidx.appcompat.app.AlertDialog? = null

    private var quoteRootView: LinearLayout? = null
    private var quoteTipsView: TextView? = null
    /**
     * Kept so onActivityResult can forward results to the current helper. It is replaced on each
     * biometric attempt.
     */
    private var biometricHelper: BiometricHelper? = null

    /**
     * The last JS callback stored by getTradeConfig or a confirm command. It stays null until one
     * of those arrives, and then replies are dropped.
     */
    private var h5Callback: CallBackFunction? = null
    /**
     * Remembers which confirm dialog was open, so the retry button in showTradePwdError reopens
     * the same kind.
     */
    private var h5CmdBean: CommandBean? = null


    companion object {
        /**
         * Puts url and title into the arguments Bundle under the keys "url" and "title"; title
         * defaults to an empty string.
         */
        fun getTradeFragment(url: String, title: String = ""): TradeFragment {
            val tradeFragment = TradeFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("title", title)
            tradeFragment.arguments = bundle
            return tradeFragment
        }
    }

    override fun isNeedEventBus() = true

    /**
     * Each action listed here has a branch in onReceive; an action missing from this list is never
     * delivered.
     */
    override fun getLocalBroadcast(): Array<String> {
        return arrayOf(
            "trade_login.cancel",
            "action.TRADE_IDLE_LOCK",
            "action.CHANGE_USER_CONFIG"
        );
    }

    override fun onReceive(action: String) {
        when (action) {
            "trade_login.cancel" -> {
                //取消登录 重新加载h5页面
                webViewHelper?.loadUrl(url)
                // Cancelling trade login also closes every dialog this fragment may hold, so none
                // stay on top of the reloaded page.
                unlockDialog?.dismiss();

                webViewHelper?.dismissTradeOfflineDialog();
                dismissOtherDialog()
            }
            "action.TRADE_IDLE_LOCK" -> {
                // Only a visible fragment reacts, and only when no unlock dialog is already
                // showing, so repeated idle broadcasts do not stack unlock dialogs.
                if (this.isFragmentShown) {
                    if (unlockDialog == null || unlockDialog?.isShowing == false) {
                        //交易界面idle
                        checkUnlockShow()
                    }
                }
            }
            "action.CHANGE_USER_CONFIG" -> {
                // Pushes the refreshed user info to the page after a user-config change.
                webViewHelper?.callBackJs("updateUserInfo", webViewHelper?.getUserInfoJsonBean())
            }
        }
    }

    override fun onLoginSuccess() {
        if (unlockDialog?.isShowing == true) {
            unlockDialog?.dismiss()
        }
        // After login the idle timing is restarted, but only while a trade session exists.
        if (TradeManager.isTradeLogin()) {
            TradeManager.checkTimeForIdle(true)
        }
    }

    override fun initChildData() {
        tradeViewModel.isLevelTop.observe(this) {
            // true means the page reported a depth of 1 or less through enterPage. The back icon
            // then becomes a theme switch and search and settings are shown. Otherwise the icon
            // navigates back through the WebView history and those two views are hidden.
            if (it) {
                backButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    UIUtils.getResourceIdByAttr(
                        context,
                        R.attr.market_header_iv_id_img
                    ), 0, 0, 0
                )
                backLayout?.setOnClickListener {
                    // The chosen theme value is saved under the GENERAL setting key "theme".
                    context.switchTheme() { value ->
                        tradeViewModel.updateItemSetting(Setting.GENERAL, "theme", value)
                    }
                }
                searchLayout?.visibility = View.VISIBLE
                settingIv?.visibility = View.VISIBLE
            } else {
                backButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    UIUtils.getResourceIdByAttr(
                        context,
                        R.attr.app_back_iv
                    ), 0, 0, 0
                )
                backLayout?.setOnClickListener {
                    this.onBackClick()
                }
                searchLayout?.visibility = View.GONE
                settingIv?.visibility = View.GONE
            }
        }
        tradeViewModel.isDelayTipShow.observe(this) {
            // quoteRootView and quoteTipsView are only set when isDelayTipEnableInTrade is on;
            // otherwise these calls do nothing. The text is reloaded each time the banner is
            // shown.
            if (it) {
                quoteRootView?.visibility = View.VISIBLE
                quoteTipsView?.requestFocus()
                quoteTipsView?.setMarqueeStatus()
                quoteTipsView?.text = GlobalConfig.levelObject.getQuoteLevelAndSupplier(this.context)
            } else {
                quoteTipsView?.setMarqueeStatus(false)
                quoteRootView?.visibility = View.GONE
            }
        }
        tradeViewModel.settingResult.observe(this) {
            // On success the fetched values are copied into TradeManager.tradeSetting. The reply
            // is sent either way, so on failure the page receives the setting as it already was.
            if (it.isSuccessful) {
                TradeManager.tradeSetting.copy(it.data)
            }
            val settingInfo = JsonUtil.beanToJson(TradeManager.tradeSetting)
            h5Callback?.onCallBack(settingInfo.showLog())
        }
        checkViewModel.checkPwdResult.observe(this) {
            // The page gets status 0 on success. On an offline error code it gets status -1 and
            // the offline dialog appears. Any other failure opens the retry/forget dialog without
            // replying yet.
            if (it.isSuccessful) {
                toast(it.message)
                h5Callback?.onCallBack(getJsonString("status", "0").showLog())
            } else if (it.code.isTradeOffLineError()) {
                h5Callback?.onCallBack(getJsonString("status", "-1").showLog())
                tradeDialog = context.showTradeOfflineDialog(it.message)
            } else {
                showTradePwdError(it.message)
            }
        }
        tradeViewModel.checkTokenResult.observe(this) {
            // Any non-zero code is shown as an offline hint in the web view.
            if (it.code != 0) {
                webViewHelper?.showOfflineHint(it)
            }
        }
        tradeViewModel.submitBCanResult.observe(this) {
            // Closes the loading and BCAN dialogs whatever the result, so a failed submit still
            // clears them.
            loadingDialog?.dismiss()
            tradeDialog?.dismiss()
        }

    }

    private fun showTradePwdError(message: String) {
        var retry = getString(R.string.security_verify_retry)
        var forget = getString(R.string.forget_password)
        // Retry reopens the dialog matching h5CmdBean.content; for any other content it does
        // nothing. Forget shows the hint dialog and replies status -1, which ends the page's
        // pending confirm.
        tipsDialog = message.showTipsDialog(context, "", retry, forget, true, {
            when (h5CmdBean?.content) {
                "confirmOrderDialog" -> {
                    showConfirmOrderDialog()
                }
                "confirmSharesDialog" -> {
                    showConfirmSharesDialog()
                }
            }
        }, {
            tradeDialog = showForgetTradePwdHintDialog(context);
            h5Callback?.onCallBack(getJsonString("status", "-1").showLog())
        })
    }

    override fun initChildLayout() {
        // Inflates the shared title bar into webTitleLayout and wires the menu, search, quote
        // banner and network bar. requireView() below means this must run after the fragment view
        // exists.
        val topLayout = LayoutInflater.from(context)
            .inflate(R.layout.activity_app_base_title, webTitleLayout)
        val titleView = topLayout?.findViewById<TextView>(R.id.title_id)
        topLayout?.findViewById<View>(R.id.base_title_divider)?.visibility = View.GONE
        webTitleLayout?.visibility = View.VISIBLE

        titleView?.text = if (title.isNullOrEmpty()) UIUtils.getString(
            context,
            R.string.nav_menu_trade
        ) else title
        mTitleView = titleView;
        backLayout = topLayout?.findViewById(R.id.back_icon_layout_id)

        backButton = topLayout?.findViewById(R.id.back_text_id)
        settingIv = topLayout?.findViewById(R.id.right_text_id)

        val ivMore = topLayout?.findViewById<ImageView>(R.id.tips_id)
        searchLayout = topLayout?.findViewById(R.id.tips_layout_id)
        searchLayout?.visibility = View.VISIBLE

        settingIv?.visibility = View.VISIBLE
        val settingIvIcon =
            UIUtils.getResourceIdByAttr(context, R.attr.user_title_setting)
        settingIv?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, settingIvIcon, 0
        )

        // Ids 0, 1, 2 follow list order, and the click handler indexes menuItems by position, so
        // reordering items also changes which branch runs.
        val menuItems = ArrayList<MenuItem>()
        menuItems.add(
            MenuItem(
                0,
                getString(R.string.trade_setting),
                iconResId = UIUtils.getResourceIdByAttr(context, R.attr.trade_menu_setting)
            )
        )

        menuItems.add(
            MenuItem(
                1,
                getString(R.string.security_modify_trade_pwd_title),
                iconResId = UIUtils.getResourceIdByAttr(context, R.attr.trade_menu_pwd)
            )
        )
        menuItems.add(
            MenuItem(
                2,
                getString(R.string.login_trade_account_switch),
                iconResId = UIUtils.getResourceIdByAttr(context, R.attr.trade_menu_switch)
            )
        )

        settingIv?.setOnClickListener {
            context.showExpandMenuWindow(it, menuItems) { position ->
                when (position) {
                    // Opens the trade-setting page, using the tapped item's name as its title.
                    0 -> WebActivity.startActivity(
                        context,
                        GlobalConfig.h5Object.getUrlBy("/trade-setting.html"),
                        menuItems[position].name
                    )
                    1 -> {
                        var bundle = Bundle()
                        // The current trade account is passed under "arg" to the trade_modify_pwd
                        // container page.
                        bundle.putString("arg", TradeManager.getTradeAccount())
                        BaseContainerActivity.start(
                            context,
                            "trade_modify_pwd",
                            bundle
                        )
                    }
                    2 -> {
                        AppManager.toUniformLoginPage(context, LoginEnterWay.TRADE.type)
                    }
                }
            }
        }

        ivMore?.setImageResource(
            UIUtils.getResourceIdByAttr(context, R.attr.market_search_iv_id_img)
        )
        ivMore?.setOnClickListener { v ->
            GlobalSearchActivity.start(context, -1, 0)
        }

        //行情延时显示
        if (AppManager.appSetting.isDelayTipEnableInTrade) {
            // quoteRootView is assigned only here, so with the setting off the isDelayTipShow
            // observer has nothing to show. The close button records the user's choice and hides
            // the banner through the view model.
            quoteRootView = topLayout.findViewById(R.id.base_title_extra_id)
            val tradeExtra =
                LayoutInflater.from(context).inflate(R.layout.dz_item_status_banner, quoteRootView)
            quoteTipsView =
                tradeExtra.findViewById(R.id.banner_text_id)
            quoteTipsView?.text = GlobalConfig.levelObject.getQuoteLevelAndSupplier(context)
            tradeExtra.findViewById<ImageView>(R.id.banner_close_id).setOnClickListener {
                //关闭行情提示
                AppManager.setUserCloseQuoteTip(true)
                tradeViewModel.checkQuoteTipShow(false)
            }
        }

        val netLayout = requireView().findViewById<ConstraintLayout>(R.id.cl_net)
        mNetHelper = NetHelper(context, netLayout)
    }

    override fun onAction(action: String?) {
        when (action) {
            "dismiss_other_dialog" -> {
                // Dismissal is posted rather than run inline inside onAction.
                post {
                    dismissOtherDialog()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Idle is re-checked only for the visible fragment.
        if (this.isFragmentShown) {
            tradeViewModel.checkTradeIdleOnResume()
        }
    }

    override fun onBackClick(): Boolean {
        // Only inner pages consume back through WebView history. With isLevelTop null or true,
        // this returns false and leaves back handling to the caller.
        if (false == tradeViewModel.isLevelTop.value) {
            if (webView?.canGoBack() == true) {
                webView?.goBack()
                return true
            }
        }
        return false
    }

    override fun onPreFragmentHidden(isInitDone: Boolean) {
        //隐藏tab
        if (this.isFragmentShown && isInitDone) {
            // Before the tab is hidden, a shown and initialised fragment restarts the idle timing.
            TradeManager.checkTimeForIdle(true)
        }
    }

    override fun getTitleView(): TextView? {
        return mTitleView
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // event!! throws on a null event. Type 36 carries the network state in event.what.
        when (event!!.type) {
            //网络状态
            36 -> mNetHelper?.setState(event.what)
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the foreground while visible restarts the idle timing, and any loading dialog is
        // closed.
        if (this.isFragmentShown) {
            TradeManager.checkTimeForIdle(true)
        }
        loadingDialog?.dismiss()
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // Every show asks the page to reload via JS, then checks the idle state.
        webViewHelper?.callBackJs2("reloadPage", null)
        tradeViewModel.checkTradeIdleOnResume()
    }

    override fun receiveCommand(
        cmdType: Int,
        bean: CommandBean?,
        function: CallBackFunction?
    ): Boolean {
        // Returns true when a command is handled here and false otherwise. For enterPage, a
        // missing level counts as 1 and a missing tip as false. Example: level "2" gives
        // isLevelTop false, so back walks the history. A non-numeric level makes toInt() throw.
        // postValue may be called from any thread.
        if (cmdType == 0 && "enterPage" == bean?.content) {
            val params = bean.params
            if (params != null) {
                val level = params["level"]?.toInt() ?: 1
                val tipVisible = params["tip"]?.toBoolean() ?: false
                tradeViewModel.isLevelTop.postValue(level <= 1)
                tradeViewModel.checkQuoteTipShow(tipVisible)
            }
            return true;
        }

        if (cmdType == 0 && "getTradeConfig" == bean?.content) {
            // The reply is sent later by the settingResult observer through this stored callback.
            h5Callback = function
            tradeViewModel.getTradeSetting()
            return true;
        }

        if (cmdType == 1 && "confirmOrderDialog" == bean?.content) {
            // Callback and bean are stored before the dialog opens so observers and the retry path
            // can reach them.
            h5Callback = function;
            h5CmdBean = bean
            showConfirmOrderDialog()
            return true
        }
        if (cmdType == 1 && "confirmSharesDialog" == bean?.content) {
            h5Callback = function;
            h5CmdBean = bean
            showConfirmSharesDialog()
            return true
        }
        if (cmdType == 1 && TextUtils.equals(bean?.content, "showUpdateBCAN")) {
            // Confirming shows a loading dialog and submits the BCAN update. The submitBCanResult
            // observer closes both dialogs; cancel does nothing.
            tradeDialog = context.showBCanSignDialog(GlobalConfig.h5Object.getUrlBy("/alert-trading-system-cid.html"), {
                loadingDialog = showLoadingDialog(context);
                loadingDialog?.show()
                tradeViewModel.updateBCanSign()
            }, {})
            return true
        }
        return false;
    }

    private fun checkUnlockShow() {
        // Biometric type 1 tries fingerprint first. A failure falls back to the password dialog,
        // and a success ends the lock.
        val type = AccountUtil.getBiometricType(context, "")
        if (type == 1) {
            biometricHelper = BiometricHelper(
                false, context,
                object : IAuthorizeCallback {
                    override fun onAuthorizeResult(isSuccess: Boolean) {
                        if (!isSuccess) {
                            showUnlockTradeDialog();
                        } else {
                            TradeManager.onUnlockDone()
                        }
                    }
                })
            biometricHelper?.openFingerprintAuthorize();
        } else {
            showUnlockTradeDialog();
        }
    }

    private fun dismissOtherDialog() {
        tradeDialog?.dismiss()
        tipsDialog?.dismiss()
    }

    /**
     * Holds the most recent of several dialogs: offline, forget-password hint, order confirm and
     * BCAN. Each new assignment replaces the previous reference, so dismissOtherDialog only closes
     * the latest one.
     */
    var tradeDialog: androidx.appcompat.app.AlertDialog? = null
    private var tipsDialog: AlertDialog? = null
    private var loadingDialog: ProgressDialog? = null

    private fun showConfirmSharesDialog() {
        // The first lambda checks the entered password. On success or an offline code it dismisses
        // the dialog; otherwise it shows a failure text. The second lambda replies status -1 to
        // the page.
        tipsDialog = showTradeVerifyPwdDialog(
            context,
            { it, errorTips, dialog ->
                checkViewModel.checkTradePwd(it) { isSuccess, code, message ->
                    if (isSuccess || code.isTradeOffLineError()) {
                        dialog?.dismiss()
                    } else {
                        errorTips?.text = getString(R.string.third_party_unbind_check_failed)
                    }
                    false
                }
                dialog?.dismiss()
            },
            {
                val content = getJsonString("status", "-1")
                h5Callback?.onCallBack(content.showLog())
            }
        )
    }

    private fun showConfirmOrderDialog() {
        // func 0 submits the password for checking; any other value replies status -1 to the page.
        tradeDialog = context.showInputPwd(
            isTrade = true,
            dialogTitle = context.getString(R.string.trade_unlock_input_title),
            inputHintText = context.getString(R.string.trade_unlock_input_hint)
        ) { func, content, errTip, dialog ->
            if (func == 0) {
                checkViewModel.checkTradePwd(content) { isSuccess, code, message ->
                    if (isSuccess || code.isTradeOffLineError()) {
                        dialog?.dismiss()
                    } else {
                        errTip.text = getString(R.string.third_party_unbind_check_failed)
                    }
                    false
                }
            } else {
                val content = getJsonString("status", "-1")
                h5Callback?.onCallBack(content.showLog())
            }
            true
        }
    }

    private fun showUnlockTradeDialog() {
        // A biometric success saves type 1, so the next idle lock goes straight to fingerprint in
        // checkUnlockShow.
        val callback = object : IAuthorizeCallback {
            override fun onAuthorizeResult(isSuccess: Boolean) {
                if (isSuccess) {
                    AccountUtil.saveBiometricType(context, 1);
                    unlockDialog?.dismiss();
                    TradeManager.onUnlockDone()
                }
            }
        }
        unlockDialog = context.showInputPwd(
            isTrade = true,
            dialogTitle = context.getString(R.string.trade_idle_lock_title),
            inputHintText = context.getString(R.string.trade_unlock_input_hint),
            oneClickEnable = context.isBiometricSettingShow()
        ) { func, content, errTip, dialog ->
            when (func) {
                // The one-click button starts biometric unlock using the callback above.
                R.id.tvOneClickAction -> {
                    biometricHelper = BiometricHelper(true, context, callback)
                    biometricHelper?.openFingerprintAuthorize()
                    return@showInputPwd false;
                }
                0 -> {
                    // On success the dialog closes and the lock ends. An offline code replaces
                    // tradeDialog with the offline dialog. Any other error shows the server
                    // message inline and keeps the dialog open.
                    checkViewModel.checkTradePwd(content, false) { isSuccess, code, message ->
                        if (isSuccess) {
                            dialog?.dismiss();
                            TradeManager.onUnlockDone()
                            true
                        } else if (code.isTradeOffLineError()) {
                            tradeDialog = context.showTradeOfflineDialog(message)
                            dialog?.dismiss();
                            true
                        } else {
                            errTip.text = message;
                            false
                        }
                    }
                    return@showInputPwd false;
                }
                -1 -> {
                    // Cancelling ends the unlock through TradeManager.onCancelUnlock.
                    TradeManager.onCancelUnlock()
                    return@showInputPwd true;
                }
            }
            return@showInputPwd false;
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // biometricHelper stays null until a biometric attempt, and then nothing is forwarded.
        biometricHelper?.onActivityResult(requestCode, resultCode, data);
    }
}
