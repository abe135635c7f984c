/*
 * Main screen with bottom tabs: initView builds the tab bar from MainMenuSource and shows the
 * first tab. Each tab keeps one fragment that is added once, and later switches hide and show
 * fragments instead of replacing them. initData binds MainService, whose task starts on connection
 * and stops in onDestroy before unbinding. Local broadcasts and message events switch tabs, close
 * the screen or refresh unread counts through the shared UserViewModel. A static count of live
 * instances decides when AppManager is marked inactive.
 */
package com.dz.app

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.dz.app.base.AbsWebFragment
import com.dz.app.base.BaseActivity
import com.dz.app.base.BaseFragment
import com.dz.app.main.optional.fragment.OptionalFragment
import com.dz.app.main.service.viewmodel.UserViewModel
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.common.BUtils
import com.velvono.app.MessageEvent
import com.velvono.widget.NavigationMenu
import com.velvono.quote.index.IndexConst
import com.velvono.quote.index.IndexManager
import com.zenretor.api.ndk.TechIndexLibHelper

/**
 * 主页：底部 Tab（行情 / 基金 / 交易 / 资讯 / 我的），由 MainMenuSource 提供各 Tab 的页面、标题、图标与标签。
 * 绑定 MainService 运行定时任务，并持有各 Tab 共用的 UserViewModel。
 */
class MainActivity : BaseActivity() {

    companion object {
        /**
         * Tag of the trade tab's fragment; switchTabByTag finds its index in the tag array that
         * MainMenuSource provides.
         */
        private const val TAG_TRADE = "trade"

        /** 存活的主页个数（换主题时新旧两个实例会短暂并存） */
        private var liveCount = 0

        /** 打开主页；context 为空时使用 Application 启动。 */
        @JvmStatic
        fun startMainInTab(context: Context?) {
            // With no context the Application starts the screen. It is not an Activity, so
            // NEW_TASK is added below, which Android requires when starting an activity outside an
            // activity context.
            val ctx = context ?: BUtils.getApp()
            val intent = Intent(ctx, MainActivity::class.java)
            if (ctx !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
        }
    }

    private val menuSource = MainMenuSource()
    private var fragments: List<BaseFragment> = emptyList()
    private var tags: Array<String> = emptyArray()
    /**
     * -1 means no tab is shown yet, so the first switchTab(0) is not skipped as a repeat and has
     * no previous fragment to hide.
     */
    private var currentIndex = -1
    private var navigationMenu: NavigationMenu? = null
    private var mainService: MainService? = null
    /**
     * Holds the bindService result so onDestroy unbinds only a binding that was made; unbinding a
     * connection that was never bound throws IllegalArgumentException.
     */
    private var isServiceBound = false

    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The safe cast leaves mainService null for a binder of another type, and then no task
            // is started.
            mainService = (service as? MainService.MainBinder)?.getService()
            mainService?.startTask()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mainService = null
        }
    }

    override fun getLayoutResource(): Int = R.layout.activity_main

    override fun initView() {
        // Raised here and lowered in onDestroy. The count is in the companion, so it survives
        // while an old and a new instance overlap.
        liveCount++
        AppManager.setActive(true)
        navigationMenu = findViewById(R.id.main_bottom_tabs_id)
        fragments = menuSource.getFragments()
        // A null tag array becomes empty, so tags.getOrNull in switchTab yields a null tag instead
        // of throwing; a null title array gives no titles.
        tags = menuSource.getTags() ?: emptyArray()
        val titles = (menuSource.getTitles() ?: IntArray(0)).map { getString(it) }.toTypedArray()
        navigationMenu?.createMenuItem(
            titles,
            menuSource.getIconAttrs(),
            menuSource.getIconSelectedAttrs(),
            true
        )
        navigationMenu?.setOnItemSelectedListener { _, _, position -> switchTab(position) }
        // currentIndex starts at -1, so this adds fragment 0 whenever the list is not empty.
        switchTab(0)
    }

    override fun initData() {
        isServiceBound = bindService(Intent(this, MainService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        TechIndexLibHelper.load(this)
        IndexConst.USER_GROUP.set(IndexManager.getManager().getGroup(this))
        userViewModel.queryUnreadNum()
    }

    private fun switchTab(position: Int) {
        // Out-of-range positions and a tap on the tab already shown are ignored, so a repeat tap
        // does not re-run the hidden and shown callbacks.
        if (position !in fragments.indices || position == currentIndex) {
            return
        }
        val target = fragments[position]
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { index, fragment ->
            if (index != position && fragment.isAdded) {
                transaction.hide(fragment)
            }
        }
        // A fragment added for the first time gets "fragmentShow" = true in its arguments so it
        // starts out visible. It is not sent onFragmentShown below, which is only for fragments
        // coming back from hidden.
        val isNew = !target.isAdded
        if (isNew) {
            // 首次加入时即为显示状态
            target.arguments = (target.arguments ?: android.os.Bundle()).apply { putBoolean("fragmentShow", true) }
            transaction.add(R.id.main_content_id, target, tags.getOrNull(position))
        } else {
            transaction.show(target)
        }
        // commitAllowingStateLoss lets a switch run after the state has been saved, for example on
        // a message event while the screen is in the background, instead of throwing.
        transaction.commitAllowingStateLoss()
        // The previous tab is told it is hidden. On the first switch currentIndex is -1 and this
        // step is skipped.
        if (currentIndex in fragments.indices) {
            fragments[currentIndex].onFragmentHidden()
        }
        currentIndex = position
        navigationMenu?.setDisplayedItem(position)
        if (!isNew) {
            target.onFragmentShown()
        }
    }

    private fun switchTabByTag(tag: String): BaseFragment? {
        // Returns null when no tab has the tag. For example, tags ["market", "trade"] and "trade"
        // switch to index 1 and return fragments[1].
        val index = tags.indexOf(tag)
        if (index < 0) {
            return null
        }
        switchTab(index)
        return fragments.getOrNull(index)
    }

    /** 把已在后台的主页带到前台 */
    private fun bringToFront() {
        val intent = Intent(this, MainActivity::class.java)
        // REORDER_TO_FRONT moves the existing instance to the top of its task instead of creating
        // a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    override fun getLocalBroadcastActions(): Array<String> {
        return arrayOf(
            "action.FINISH_MAIN_ACTIVITY_FROM_LAUNCHER",
            "action.CHECK_MAIN_ACTIVITY_RUNNABLE",
            "action.CHECK_NOTICE",
            "action.clear_msg_push_red_point"
        )
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "action.FINISH_MAIN_ACTIVITY_FROM_LAUNCHER" -> finish()
            "action.CHECK_MAIN_ACTIVITY_RUNNABLE" -> {
                // Answers with a result broadcast that carries the same extras back, so the sender
                // can match the reply to its request.
                val result = Intent("action.CHECK_MAIN_ACTIVITY_RESULT_OK")
                intent.extras?.let { result.putExtras(it) }
                sendLocalBroadcast(result)
            }
            "action.CHECK_NOTICE" -> findOptionalFragments(supportFragmentManager).forEach {
                it.bannerViewModel.requestBannerList()
            }
            "action.clear_msg_push_red_point" -> userViewModel.queryUnreadNum()
        }
    }

    /**
     * Walks the fragment tree depth-first and descends only into added fragments. Every
     * OptionalFragment found at any depth has its banner list requested.
     */
    private fun findOptionalFragments(manager: FragmentManager): List<OptionalFragment> {
        val result = ArrayList<OptionalFragment>()
        manager.fragments.forEach { fragment: Fragment ->
            if (fragment is OptionalFragment) {
                result.add(fragment)
            }
            if (fragment.isAdded) {
                result.addAll(findOptionalFragments(fragment.childFragmentManager))
            }
        }
        return result
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        when (messageEvent.type) {
            // 个股页的“登录交易”按钮：切到交易 Tab
            30 -> {
                switchTabByTag(TAG_TRADE)
                bringToFront()
            }
            // 交易首页跳到相应页面
            23 -> {
                val fragment = switchTabByTag(TAG_TRADE)
                val page = messageEvent.data as? String
                if (!page.isNullOrEmpty() && fragment is AbsWebFragment) {
                    // A page beginning with "http" is loaded as it is. Any other value is a key
                    // that GlobalConfig's H5 object turns into a URL. Nothing loads unless the
                    // trade tab exists and is an AbsWebFragment.
                    val url = if (page.startsWith("http")) page else GlobalConfig.h5Object.getUrlBy(page)
                    fragment.loadUrl(url)
                }
                bringToFront()
            }
            // 退出程序
            6 -> finish()
            2 -> {
                // 登出后（游客登录）回到首个 Tab
                if (messageEvent.what == 100) {
                    switchTab(0)
                }
                // Unread counts are refreshed for every event of this type, whatever its what
                // value.
                userViewModel.queryUnreadNum()
            }
        }
    }

    override fun onBackPressed() {
        // The current tab handles back first: if its onBackClick returns true, the press is
        // consumed. With no tab shown, getOrNull gives null and the activity handles the press.
        if (fragments.getOrNull(currentIndex)?.onBackClick() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The task is stopped and the service reference dropped before unbinding, so no later code
        // reaches a service that is going away.
        mainService?.stopTask()
        mainService = null
        if (isServiceBound) {
            unbindService(serviceConnection)
            isServiceBound = false
        }
        liveCount--
        if (liveCount <= 0) {
            AppManager.setActive(false)
        }
        super.onDestroy()
    }
}
