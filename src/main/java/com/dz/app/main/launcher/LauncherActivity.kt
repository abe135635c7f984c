/*
 * Runs the app's launch sequence: fetch the app config, require privacy consent, show remote
 * startup images with a skip countdown, check for an upgrade, then start automatic login or open
 * the login page. Control moves through LiveData observers registered in initData: the config
 * result leads to checkPrivacyStatus, then checkStartupPicture, then the startupPicture result,
 * then updateViewBy. Its timers, the no-image path or the skip button reach finishSplash, which
 * requests the version; the version observer ends in withoutUpgrade unless LauncherHandler handles
 * an upgrade. Both isFinishSplash and isFinishVersionChecking must be true before the debounced
 * loginTask calls startLogin. If the config fetch failed, the privacy and version steps open the
 * login page marked service unavailable instead.
 */
package com.dz.app.main.launcher

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.MainActivity
import com.dz.app.R
import com.dz.app.base.BaseActivity
import com.dz.app.entity.VersionItem
import com.dz.app.main.login.BaseLoginActivity
import com.dz.app.main.service.viewmodel.LauncherViewModel
import com.dz.app.main.service.viewmodel.LoginViewModel
import com.dz.app.main.userset.bean.VersionBean
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.manager.AppConfig
import com.dz.app.manager.AppManager
import com.dz.app.manager.LoginEnterWay
import com.dz.app.widget.CirclePagerGuideView
import com.dz.app.widget.dialog.PrivacyDialog
import com.dz.common.AccountUtil
import com.dz.common.AppUtil
import com.dz.common.Constant
import com.dz.common.getSaveImage
import com.dz.common.onServiceKickOffline
import com.dz.common.showDialog
import com.velvono.app.MessageEvent
import com.velvono.common.Callback
import com.velvono.util.FileUtils
import com.velvono.util.LogUtils
import com.velvono.util.ThreadUtils
import com.velvono.util.UIUtils
import com.velvono.widget.NewViewPager

open class LauncherActivity : BaseActivity(), LauncherHandler.ILauncher {

    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    private val launcherViewModel: LauncherViewModel by lazy {
        ViewModelProvider(this).get(LauncherViewModel::class.java)
    }

    /**
     * Created in initData; updateViewBy and the permission and activity-result callbacks do
     * nothing until it exists.
     */
    private var mLauncherHandler: LauncherHandler? = null
    private var viewPager: NewViewPager? = null
    private var pagerGuideView: CirclePagerGuideView? = null
    private var mJumpView: TextView? = null
    private var isJumpToClicked = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Returned by LauncherHandler.handlerMoreImages when there are several images; cancelled when
     * the splash ends, on skip and in onDestroy.
     */
    private var moreImagesTimer: java.util.Timer? = null
    /**
     * Set when the splash phase ends; loginTask needs this flag and isFinishVersionChecking both
     * true before it logs in.
     */
    private var isFinishSplash = false
    private var isFinishVersionChecking = false
    private val mHandler = Handler(Looper.getMainLooper())
    private var mSplashIcon: LauncherHandler.SplashIcon? = null
    /**
     * Keeps a second TOKEN result from starting MainActivity again while the first jump is
     * finishing this activity.
     */
    private var isJumping2MainActivity = false
    private var extra: Bundle? = null
    /**
     * Launch source read in readBundle: "notification", "restart_app", or any other value for a
     * normal start.
     */
    private var from = ""
    /**
     * Starts true and is overwritten by every isConfigFetched result before the privacy check
     * runs.
     */
    private var isServiceAvailable = true
    private val loginTask = Runnable {
        if (isFinishSplash && isFinishVersionChecking) {
            startLogin()
        }
    }

    /**
     * Debounces the login check: an earlier pending loginTask is removed first, so calls within 50
     * ms run it once. For example, if finishSplash and withoutUpgrade both land within 40 ms,
     * startLogin is considered only once, 50 ms after the last call.
     */
    private fun checkFinishState() {
        mHandler.removeCallbacks(loginTask)
        mHandler.postDelayed(loginTask, 50)
    }

    /**
     * Ends the splash phase and starts the version check; timers are cancelled so a later tick or
     * onFinish cannot call this again.
     */
    override fun finishSplash() {
        isFinishSplash = true
        requestVersion()
        countDownTimer?.cancel()
        moreImagesTimer?.cancel()
    }

    /**
     * Every path that leaves this screen goes through here, so pending view model jobs are
     * cancelled before the activity closes.
     */
    override fun finish() {
        launcherViewModel.cancelUnFinishJob()
        super.finish()
    }

    /**
     * 检测隐私模板是否同意接受
     */
    private fun checkPrivacyStatus() {
        // When consent is already stored, no dialog is shown and startup continues at once.
        val isAgree = AccountUtil.getPrivacyStatus(this)
        if (isAgree) {
            checkStartupPicture()
        } else {
            // Step -1 means the user refused and step 0 means the user agreed; any other step is
            // ignored.
            showPrivacyDialog { step, _ ->
                when (step) {
                    -1 -> {
                        val textView = TextView(this)
                        textView.text =
                            getString(R.string.risk_dialog_require_agree_title)
                        textView.textSize = 16f
                        textView.setTextColor(
                            UIUtils.getColorByAttr(
                                this,
                                R.attr.dialog_privacy_confirm_content
                            )
                        )
                        val dp14 = UIUtils.dp2px(this, 14f)
                        val dp30 = UIUtils.dp2px(this, 30f)
                        textView.setPadding(dp14, dp30, dp14, dp30)
                        val btnText1 = getString(R.string.risk_dialog_require_agree)
                        val btnText2 = getString(R.string.risk_dialog_require_disagree)
                        // The first callback closes the launcher; the second re-runs this check,
                        // which reopens the privacy dialog because consent is still not stored.
                        showDialog(
                            "",
                            textView,
                            "",
                            btnText2,
                            btnText1,
                            false,
                            false,
                            true,
                            false,
                            0,
                            R.drawable.bg_gradient_bottom_right_8dp,
                            {
                                finish()
                            },
                            {
                                checkPrivacyStatus()
                                true
                            },
                            {

                            }
                        )
                    }
                    0 -> {
                        AccountUtil.savePrivacyStatus(this@LauncherActivity, true)
                        checkStartupPicture()
                    }
                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Without a usable service, no startup image is requested; the user goes straight to the login
     * page and the launcher closes.
     */
    private fun checkStartupPicture() {
        if (!isServiceAvailable) {
            showLoginPageWithConnectFailed()
        } else {
            launcherViewModel.getStartupPicture()
        }
    }

    /**
     * When launched from a notification or a restart, the version kept in AppManager (taken from
     * the launch extras) is used instead of the installed version from getVersion.
     */
    private val realVersion: String
        get() {
            return if (from == "notification" || from == "restart_app") {
                AppManager.appVersion
            } else getVersion()
        }

    /**
     * Observers are registered before getAppConfig is called, because the config result is what
     * starts the whole chain.
     */
    override fun initData() {
        mLauncherHandler = LauncherHandler(this, this)
        launcherViewModel.startupPicture.observe(this) { iconsBeanResult ->
            if (iconsBeanResult.isSuccessful()) {
                // Any result that is not successful is treated as having no startup images, which
                // ends the splash at once.
                @Suppress("UNCHECKED_CAST")
                val icon = iconsBeanResult.data as LauncherHandler.SplashIcon?
                setSplashIcon(icon)
            } else {
                setSplashIcon(null)
            }
        }
        loginViewModel.loginResult.observe(this) {
            // eventIfNotHandled yields a result only once, so a redelivered LiveData value does
            // not navigate again.
            val data = it?.eventIfNotHandled
            if (data?.type == "TOKEN" && !isJumping2MainActivity) {
                isJumping2MainActivity = true
                MainActivity.startMainInTab(this)
                finish()
            }
        }
        loginViewModel.errorMsg.observe(this) {
            val data = it.eventIfNotHandled
            if (data != null) {
                toast(data)
                // A login error shows its message and opens the login screen; the launcher itself
                // stays open.
                BaseLoginActivity.startActivity(this, "from launcher")
            }
        }
        launcherViewModel.versionResult.observe(this) {
            if (it.isSuccessful()) {
                val versionItem = it.data as VersionItem
                val newVersion = versionItem.versionNumber
                // When AppUtil.bVerGoUp reports true for the current and server versions,
                // LauncherHandler handles the upgrade and calls back withoutUpgrade only if the
                // user continues without upgrading. A failed request or no newer version continues
                // straight to login, so the version check never blocks startup.
                if (AppUtil.bVerGoUp(realVersion, newVersion)) {
                    val bean = VersionBean().apply {
                        forceUpgradeVerNumber = versionItem.versionNumber
                        versionNumber = versionItem.versionNumber
                        verInfo = versionItem.verInfo
                        verFileUrl = versionItem.verFileUrl
                    }
                    // A value of 1 marks a forced upgrade; any other value is optional.
                    val force = versionItem.isForceUpgrade == 1
                    mLauncherHandler?.handleUpgrade(bean, force) {
                        withoutUpgrade()
                    }
                } else {
                    withoutUpgrade()
                }
            } else {
                withoutUpgrade()
            }
        }
        launcherViewModel.isConfigFetched.observe(this) { isFetched ->
            if (isFetched) {
                isServiceAvailable = true
            } else {
                isServiceAvailable = false
            }
            // The privacy check runs whether or not the fetch succeeded; isServiceAvailable
            // decides later steps.
            this.checkPrivacyStatus()
        }
        launcherViewModel.isServerChanged.observe(this) {
            val data = it.eventIfNotHandled
            if (data == true) {
                loginViewModel.updateServer()
            }
        }
        launcherViewModel.getAppConfig(AppManager.getUserAreaType())
    }

    override fun initView() {
        // True when the app already recorded a version, meaning it was already running in this
        // process.
        val versionNotEmpty = AppManager.appVersion != ""
        if (from == "notification") {
            // 接收到离线推送，打开的应用，而非继续应用状态
            extra?.let { extras ->
                val version = extras.getString("version", "")
                val flavor = extras.getString("flavor", "")
                if (!versionNotEmpty) {
                    // 应用未启动时，记录推送带来的版本号和渠道
                    AppManager.appVersion = version
                    AppManager.appFlavor = flavor
                }
            }
            // The app was already running, so the notification only needed to bring it forward;
            // the launcher closes without building its views.
            if (versionNotEmpty) {
                finish()
                return
            }
        } else if (from == "restart_app") {
            extra?.let {
                val version = it.getString("version", "")
                AppManager.appVersion = version
                LogUtils.DEBUG.e("LauncherActivity", "from=$from, version=$version")
            }
        } else {
            // A normal start records the installed version and flavor, and tells a running
            // MainActivity to close.
            AppManager.appVersion = realVersion
            AppManager.appFlavor = getAppFlavor()
            AppUtil.sendLocalBroadcast(this, "action.FINISH_MAIN_ACTIVITY_FROM_LAUNCHER")
        }
        viewPager = findViewById(R.id.launcher_new_viewpager_id)
        pagerGuideView = findViewById(R.id.launcher_pager_guide_id)
        mJumpView = findViewById(R.id.launcher_jump_id)
        // 适配刘海屏
        mJumpView?.apply {
            (layoutParams as? FrameLayout.LayoutParams?)?.let {
                if (Constant.iNotchHeight != 0) {
                    // Keeps the right margin, sets the top margin to the notch height, and zeroes
                    // the left and bottom margins.
                    it.setMargins(0, Constant.iNotchHeight, it.rightMargin, 0)
                }
            }
        }
        mJumpView?.setOnClickListener { onSkip() }
        val toDetailView = findViewById<TextView>(R.id.launcher_to_detail_id)
        toDetailView.setOnClickListener {
            // The link belongs to the image currently shown; an index outside the icon list does
            // nothing.
            val index = viewPager?.currentItem ?: 0
            mSplashIcon?.let { iconsBean ->
                iconsBean.icons?.let { icons ->
                    if (index < icons.size) {
                        val link = icons[index].imageLink
                        if (!link.isNullOrEmpty()) {
                            // Links not starting with "http" get an error toast; empty links do
                            // nothing.
                            if (!link.startsWith("http")) {
                                toast(R.string.url_link_invalid)
                            } else {
                                AppUtil.startBrowserActivity(this, link)
                            }
                        }
                    }
                }
            }
        }
        // 第一次启动时展示的启动图片
        val firstStartupPictureFile = FileUtils.getFileDir(this, "first_start_up.jpg")
        // Shows the image saved on an earlier launch, if any, until the remote startup images
        // arrive.
        if (firstStartupPictureFile.exists()) {
            LogUtils.DEBUG.e("LauncherActivity", "加载上次保存的启动图")
            val bitmap = getSaveImage(firstStartupPictureFile)
            if (bitmap != null) {
                findViewById<ImageView>(R.id.launcher_iv_id).setImageBitmap(bitmap)
            }
        }
        AppManager.appAlive = true
    }

    private fun onSkip() {
        countDownTimer?.cancel()
        moreImagesTimer?.cancel()
        // Marks the skip so the delayed no-image runnable in updateViewBy does not end the splash
        // a second time.
        isJumpToClicked = true
        finishSplash()
    }

    override fun getLayoutResource(): Int = R.layout.dz_activity_new_launcher

    /**
     * Stores the launch extras and source that initView and realVersion read; a null bundle leaves
     * from empty.
     */
    override fun readBundle(bundle: Bundle?) {
        extra = bundle
        bundle?.let {
            from = it.getString("from", "")
        }
    }

    override fun getLocalBroadcastActions(): Array<String>? {
        return arrayOf(
            "action.CANCEL_DOWNLOADING",
            "action.DOWNLOAD_FINISH",
            "login.success",
            "action.CHECK_MAIN_ACTIVITY_RESULT_OK"
        )
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "action.DOWNLOAD_FINISH" -> {
                // A finished download records the downloaded APK version; cancelling the download,
                // or finding MainActivity already running, closes the launcher.
                launcherViewModel.saveDownloadApkVersion(this)
            }
            "action.CANCEL_DOWNLOADING" -> finish()
            "action.CHECK_MAIN_ACTIVITY_RESULT_OK" -> {
                LogUtils.ERROR.logd("召唤起了Application，MainActivity在运行，不继续启动。")
                finish()
            }
        }
    }

    open fun getVersion(): String = AppUtil.getVersion(this)

    override fun getAppFlavor(): String = ""

    /**
     * Called from finishSplash; without a usable service the version check is skipped and the
     * login page opens instead.
     */
    override fun requestVersion() {
        if (!isServiceAvailable) {
            showLoginPageWithConnectFailed()
        } else {
            launcherViewModel.requestVersion(realVersion)
        }
    }

    /**
     * Marks the version check complete and schedules the combined login check.
     */
    override fun withoutUpgrade() {
        isFinishVersionChecking = true
        checkFinishState()
    }

    private fun showPrivacyDialog(callback: Callback?) {
        val privacyProtocolList = AppConfig.privacyProtocolList
        val nameList = ArrayList<String>()
        // Dialog labels are built in the same order as privacyProtocolList, so the index in
        // onClickProtocol refers to the same entry.
        privacyProtocolList.forEach {
            val name = getString(it.nameResId)
            nameList.add(name)
        }
        PrivacyDialog(this, nameList).setOnPrivacyClickListener(object : PrivacyDialog.PrivacyClickListener {
            override fun onRefuse() {
                callback?.nextStep(-1, "refuse")
            }

            override fun onAgree() {
                AccountUtil.savePrivacyStatus(this@LauncherActivity, true)
                callback?.nextStep(0, "agree")
            }

            override fun onClickProtocol(index: Int, title: String) {
                // Indexes past the end of the protocol list are ignored.
                if (index < privacyProtocolList.size) {
                    val protocolItem = privacyProtocolList[index]
                    WebActivity.startActivity(this@LauncherActivity, protocolItem.getH5Url(), title)
                }
            }
        }).show()
    }

    private fun showLoginPageWithConnectFailed() {
        AppManager.toUniformLoginPage(this, LoginEnterWay.SERVICE_UNAVAILABLE.type)
        finish()
    }

    override fun startLogin() {
        if (AppManager.isAutoLoginEnable(this)) {
            autoLogin()
        } else {
            AppManager.toUniformLoginPage(this)
            finish()
        }
    }

    override fun tickOnSplash(millisUntilFinished: Long) {
        runOnUiThread {
            // Shows whole seconds rounded up: 4300 ms left gives 4300 / 1000 + 1 = 5, so the label
            // reads the skip text followed by 5S.
            mJumpView?.text = "${getString(R.string.jump)} ${millisUntilFinished / 1000 + 1}S"
            mJumpView?.visibility = View.VISIBLE
            LogUtils.DEBUG.e("startup", "tickOnSplash=>>mJumpView?.visibility = View.VISIBLE")
        }
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // A MessageEvent of type 14 closes the launcher.
        if (event != null && event.type == 14) {
            finish()
        }
    }

    override fun onDestroy() {
        // Stops both timers so no tick or finish callback runs on a destroyed activity, and clears
        // the jump guard.
        countDownTimer?.cancel()
        moreImagesTimer?.cancel()
        isJumping2MainActivity = false
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are also handed to LauncherHandler.
        mLauncherHandler?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mLauncherHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Needs initView to have run first: viewPager and pagerGuideView are force-unwrapped.
     */
    private fun updateViewBy(splashIcon: LauncherHandler.SplashIcon?) {
        val length = splashIcon?.icons?.size ?: 0
        if (length > 0) {
            //如果图片数量大于1张，圆点指示可见  如果只有一张图片，圆点指示不可见
            if (splashIcon != null) {
                if (length > 1) {
                    moreImagesTimer = mLauncherHandler?.handlerMoreImages(
                        splashIcon,
                        viewPager!!,
                        pagerGuideView!!,
                        supportFragmentManager
                    )
                    pagerGuideView!!.visibility = View.VISIBLE
                    mJumpView?.visibility = View.VISIBLE
                    val interval = splashIcon.interval
                    // Splash length is the per-image interval times the image count: an interval
                    // of 3000 ms with 3 images gives a 9000 ms countdown ticking every second. A
                    // null or zero interval starts no timer here.
                    val totalTime =
                        (interval ?: 0L) * length
                    if (totalTime > 0) {
                        countDownTimer = object : CountDownTimer(totalTime, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                tickOnSplash(millisUntilFinished)
                            }

                            override fun onFinish() {
                                finishSplash()
                            }
                        }
                        countDownTimer?.start()
                    }
                    LogUtils.DEBUG.e("startup", "updateViewBy=>>INVISIBLE=>>length > 1")
                } else {
                    // LauncherHandler returns the timer for the single image, so finishSplash,
                    // onSkip and onDestroy can cancel it like the multi-image timer.
                    countDownTimer = mLauncherHandler?.handlerOneImage(
                        splashIcon,
                        viewPager!!,
                        pagerGuideView!!,
                        supportFragmentManager
                    )
                    pagerGuideView!!.visibility = View.INVISIBLE
                }
                // 判断有无合法的链接跳转url
                var showToDetailBtn = false
                // The detail button is shown only if at least one image has a link starting with
                // "http".
                splashIcon.icons?.forEach {
                    if (!it.imageLink.isNullOrEmpty() && it.imageLink!!.startsWith("http")) {
                        showToDetailBtn = true
                    }
                }
                findViewById<TextView>(R.id.launcher_to_detail_id).setVisibility(
                    if (showToDetailBtn) View.VISIBLE else
                        View.GONE
                )
            }
        } else {
            mJumpView?.visibility = View.GONE
            LogUtils.DEBUG.e("startup", "updateViewBy=>>GONE=>>没有启动图，不用停留，进行下一步")
            findViewById<TextView>(R.id.launcher_to_detail_id).setVisibility(View.GONE)
            // 没有启动图配置的时候，恢复展示默认占位图
            mLauncherHandler?.handleDefaultLauncherImage(viewPager!!, supportFragmentManager)
            // Without images the splash ends with no wait unless the user already pressed skip,
            // which has already called finishSplash.
            ThreadUtils.requestSync(Runnable {
                if (!isJumpToClicked) {
                    isFinishSplash = true
                    isFinishVersionChecking = true
                    finishSplash()
                }
            })
        }
    }

    private fun clearSplashIcon() {
        setSplashIcon(null)
    }

    /**
     * Keeps the icons for the detail button and updates the views on the UI thread, since the
     * observer result may arrive off it.
     */
    private fun setSplashIcon(icon: LauncherHandler.SplashIcon?) {
        mSplashIcon = icon
        runOnUiThread { updateViewBy(icon) }
    }

    private fun autoLogin() {
        // The callback passed to autoLogin runs onServiceKickOffline, opens the login page with
        // the visitor-to-service entry type and closes the launcher.
        loginViewModel.autoLogin {
            onServiceKickOffline()
            AppManager.toUniformLoginPage(this, LoginEnterWay.VISITOR_TO_SERVICE.type)
            finish()
        }
    }

}
