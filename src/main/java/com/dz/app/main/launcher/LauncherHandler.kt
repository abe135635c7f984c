/*
 * Drives the launcher's splash screen and its startup version check. Depending on how many images
 * a SplashIcon carries, it fills a shared fragment list for a pager and either finishes on a
 * countdown, lets the user swipe past the last page, or flips pages on a background Timer. All
 * three paths report back through ILauncher. The upgrade presenter, dialog helper and permission
 * helper are created up front. A version check ends in withoutUpgrade unless an upgrade dialog is
 * shown and not cancelled. SplashIcon and SplashIconItem travel between components as Parcelables.
 */
package com.dz.app.main.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.dz.app.base.BaseFragment
import com.dz.app.main.launcher.upgrade.UpgradeHelper
import com.dz.app.main.login.fragment.SplashFragment
import com.dz.app.main.userset.bean.VersionBean
import com.dz.app.main.userset.presenter.SetContract
import com.dz.app.main.userset.presenter.SetPresenter
import com.dz.app.widget.CirclePagerGuideView
import com.dz.common.JumpActivityPermissionHelper
import com.dz.common.bindIndicator
import com.velvono.util.LogUtils
import com.velvono.widget.NewViewPager
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * The splash and upgrade callbacks all go to listener, so a null listener makes the splash paths
 * never report completion.
 */
class LauncherHandler(var context: Context, var listener: ILauncher?) {

    companion object {
        // 最后一页最少的滑动回调次数
        private const val MIN_TOUCH_LAST_POSITION_COUNT = 3
    }

    // 版本升级的Presenter
    private var mUpgradePresenter: SetContract.Presenter? = null

    // 处理是否进行版本更新的帮助者
    private var mHelper: UpgradeHelper? = null

    // 进行权限管理的帮助者
    private var mPermissionHelper: JumpActivityPermissionHelper? = JumpActivityPermissionHelper()

    /**
     * Set by the first matching permission result, so later results on request code 1 do not
     * trigger another version request.
     */
    private var isGotPermissionCallback = false

    /**
     * The helper is assigned before the presenter is built, because the presenter's hintUpdate
     * callback reaches mHelper to show the dialog.
     */
    init {
        mHelper = UpgradeHelper(context)
        mUpgradePresenter = initUpgradePresenter { listener?.withoutUpgrade() }
    }

    /**
     * 初始化升级Presenter
     */
    private fun initUpgradePresenter(withoutUpgrade: () -> Unit): SetContract.Presenter? {
        return SetPresenter(object : SetContract.SimpleView() {
            // Without a needed update this calls withoutUpgrade at once. With one, withoutUpgrade
            // runs only if the dialog reports code -1.
            override fun hintUpdate(versionBean: VersionBean, isForceUpdate: Boolean, needUpdate: Boolean) {
                LogUtils.DEBUG.d(
                    "LauncherHandler",
                    "isForce=$isForceUpdate, needUpdate=$needUpdate"
                )
                if (needUpdate) {
                    mHelper?.showUpgradeDialog(versionBean, isForceUpdate, mPermissionHelper) { code, _ ->
                        // -1 表示取消升级
                        if (code == -1) {
                            withoutUpgrade()
                        }
                    }
                } else {
                    withoutUpgrade()
                }
            }

            // Only an empty version name combined with no needed update counts as "no upgrade"
            // here; a non-empty name leaves the flow waiting on hintUpdate.
            override fun showNewestVersion(versionName: String, needUpdate: Boolean) {
                if (TextUtils.isEmpty(versionName) && !needUpdate) {
                    withoutUpgrade()
                }
            }
        }).also {
            // With retry enabled, a failed version fetch is attempted up to 3 more times before
            // the presenter gives up.
            it.setNeedRetryGettingVersion(true)
            it.setRetryCount(3)
        }
    }

    // 处理默认的Splash图片
    fun handleDefaultLauncherImage(viewPager: NewViewPager, supportFragmentManager: FragmentManager) {
        // Appends to the shared fragments list, so calling this after another handler leaves
        // earlier fragments in the adapter too.
        fragments.add(SplashFragment.Splash.getInstance("*", null, 0, 0, null))
        viewPager.currentItem = 0
        viewPager.offscreenPageLimit = 0
        viewPager.adapter = GuideAdapter(supportFragmentManager, fragments)
    }

    fun handlerOneImage(
        splashIcon: SplashIcon,
        viewPager: NewViewPager,
        pagerGuideView: CirclePagerGuideView,
        supportFragmentManager: FragmentManager
    ): CountDownTimer? {
        val count = splashIcon.icons?.size ?: 0
        // Only true when exactly one image is present; an empty or null list returns null and
        // builds nothing.
        if (count > 0 && count <= 1) {
            // Counts down from the interval (5000 ms when null), calling tickOnSplash each second
            // and finishSplash at the end.
            val countDownTimer = object : CountDownTimer(splashIcon.interval ?: 5000L, 1000L) {
                override fun onFinish() {
                    listener?.finishSplash()
                }

                override fun onTick(millisUntilFinished: Long) {
                    listener?.tickOnSplash(millisUntilFinished)
                }
            }

            // The countdown starts from the fragment's callback, not here, so the returned timer
            // is not yet running when this method returns.
            fragments.add(SplashFragment.Splash.getInstance(splashIcon.iconType, splashIcon.icons!![0], 0, 1) { _, _ ->
                countDownTimer.start()
            })
            pagerGuideView.fill(count, 0)
            viewPager.currentItem = 0
            viewPager.offscreenPageLimit = count
            viewPager.adapter = GuideAdapter(supportFragmentManager, fragments)
            // 限定滑动
            viewPager.setCanLeftRightScroll(false)
            return countDownTimer
        }
        return null
    }

    // 最后一页的滚动回调次数
    internal var touchLastPositionCount = 0

    // 处理更多的Splash图片
    fun handlerMoreImages(
        splashIcon: SplashIcon,
        viewPager: NewViewPager,
        pagerGuideView: CirclePagerGuideView,
        supportFragmentManager: FragmentManager
    ): Timer? {
        val count = splashIcon.icons?.size ?: 0
        // One or zero images are left to handlerOneImage, so this path needs at least two pages.
        if (count <= 1) return null
        for (i in 0 until count) {
            fragments.add(
                SplashFragment.Splash.getInstance(
                    splashIcon.iconType,
                    splashIcon.icons!![i],
                    i,
                    count
                ) { _, _ -> }
            )
        }
        pagerGuideView.fill(count, 0)
        viewPager.currentItem = 0
        viewPager.offscreenPageLimit = count
        viewPager.adapter = GuideAdapter(supportFragmentManager, fragments)
        viewPager.bindIndicator(pagerGuideView) {

        }

        var timer: Timer? = null
        // A null switchType is also not equal to 0, so it selects the swipeable mode rather than
        // the auto-advance one.
        val switchCount = splashIcon.switchType

        // switchType不为0时可手动滑动
        if (switchCount != 0) {
            // 可滑动
            viewPager.setCanLeftRightScroll(true)
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    // Finishing needs both conditions, e.g. four or more scroll callbacks on the
                    // last page followed by the pager settling to idle; 3 callbacks are still
                    // below the limit.
                    if (state == ViewPager.SCROLL_STATE_IDLE && touchLastPositionCount >= MIN_TOUCH_LAST_POSITION_COUNT) {
                        listener?.finishSplash()
                        touchLastPositionCount = 0
                    }
                }

                // Any scroll reported on an earlier page resets the count, so only continued
                // dragging at the end accumulates.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    if (position == count - 1) {
                        touchLastPositionCount++
                    } else {
                        touchLastPositionCount = 0
                    }
                }

                // Tells each page whether it is visible, casting every entry to BaseFragment, so
                // the list must hold only BaseFragment instances.
                override fun onPageSelected(position: Int) {
                    pagerGuideView.checked(position)
                    fragments.forEachIndexed { index, fragment ->
                        if (index == position) {
                            (fragment as BaseFragment).onFragmentShown()
                        } else {
                            (fragment as BaseFragment).onFragmentHidden()
                        }
                    }
                }
            })
        } else {
            viewPager.setCanLeftRightScroll(false)
            timer = Timer()
            // 默认间隔5秒
            var interval = splashIcon.interval ?: 5000L
            // A zero or negative interval would not give a usable repeat period, so it falls back
            // to 5000 ms, the same as null.
            if (interval <= 0L) {
                interval = 5000L
            }
            // 根据间隔的毫秒进行处理下一页
            timer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer thread, so the page change and finishSplash are posted to
                    // the view's thread; currentItem is only read here.
                    val position = viewPager.currentItem + 1
                    // With count = 3, a tick while page 2 is shown gives position 3, which ends
                    // the splash instead of paging.
                    if (position >= count) {
                        viewPager.post {
                            listener?.finishSplash()
                        }
                        // Cancels both this task and its Timer so no further ticks run after
                        // finishSplash has been posted.
                        cancel()
                        timer?.cancel()
                    } else {
                        // 否则逐渐换页
                        viewPager.post {
                            viewPager.setCurrentItem(position, true)
                        }
                    }
                }
            }, interval, interval)
        }
        return timer
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only request code 1 is handled, and a non-empty grant array is required whether or not
        // the permission was granted.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && mUpgradePresenter != null && !isGotPermissionCallback) {
                isGotPermissionCallback = true
                // The listener's requestVersion returns Unit, so the local presenter fetch runs
                // only when listener is null.
                listener?.requestVersion() ?: requestVersion()
            }
        }
    }

    // 请求版本信息
    private fun requestVersion() {
        mUpgradePresenter?.getVersion()
    }

    // 弹出升级对话框
    fun handleUpgrade(versionBean: VersionBean, isForceUpgrade: Boolean, onCancel: () -> Unit) {
        // Mirrors hintUpdate but reports cancellation (code -1) to the caller's onCancel instead
        // of withoutUpgrade.
        mHelper?.showUpgradeDialog(versionBean, isForceUpgrade, mPermissionHelper) { code, _ ->
            if (code == -1) {
                onCancel()
            }
        }
    }

    /**
     * Forwards results so the permission helper can finish any screen it opened for the upgrade
     * dialog.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        mPermissionHelper?.onActivityResult(activity, requestCode, resultCode, data)
    }

    // 包含的Fragment
    internal val fragments: MutableList<Fragment> = mutableListOf()

    /**
     * Splash的图片描述类
     */
    data class SplashIcon constructor(
        var interval: Long? = 5000L, var iconType: String? = "*",
        var switchType: Int? = 0,
        var icons: MutableList<SplashIconItem>? = null
    ) : Parcelable {

        // Reads in the same order writeToParcel writes: interval, iconType, switchType, then the
        // item array. A null iconType comes back as "*".
        constructor(parcel: Parcel) : this(
            parcel.readValue(Long::class.java.classLoader) as Long?,
            parcel.readString() ?: "*",
            parcel.readValue(Int::class.java.classLoader) as Int?
        ) {
            // Icons stay null when no array was written, and a written array is rebuilt as a new
            // ArrayList.
            parcel.readParcelableArray(SplashIconItem::class.java.classLoader)?.let { parcelables ->
                icons = ArrayList()
                for (i in parcelables.indices) {
                    icons!!.add(parcelables[i] as SplashIconItem)
                }
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeValue(interval)
            dest.writeString(iconType)
            dest.writeValue(switchType)
            // A null icons list writes a null array, which the reading constructor turns back into
            // null icons.
            dest.writeParcelableArray(icons?.toTypedArray(), 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        // Naming the companion CREATOR exposes it as the static field that Parcelable lookup
        // expects.
        companion object CREATOR : Parcelable.Creator<SplashIcon> {
            override fun createFromParcel(parcel: Parcel): SplashIcon {
                return SplashIcon(parcel)
            }

            override fun newArray(size: Int): Array<SplashIcon?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * 其中的图片item
     */
    data class SplashIconItem constructor(
        var id: Int? = 0,     // 图片id
        var imageUrl: String? = "",   // 图片Url
        var imageLink: String? = ""   // 图片链接
    ) : Parcelable {

        /**
         * Fields are read back in write order. Because writeToParcel replaces nulls, a null id or
         * string returns as 0 or "".
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Null values are written as 0 and empty strings, so reading them never yields a null
            // id.
            dest.writeInt(id ?: 0)
            dest.writeString(imageUrl ?: "")
            dest.writeString(imageLink ?: "")
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SplashIconItem> {
            override fun createFromParcel(parcel: Parcel): SplashIconItem {
                return SplashIconItem(parcel)
            }

            override fun newArray(size: Int): Array<SplashIconItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Implemented by the screen hosting the splash. Every splash path ends through finishSplash,
     * and the version flow ends through withoutUpgrade or the upgrade dialog.
     */
    interface ILauncher {

        // 完成闪屏页
        fun finishSplash()

        // 进行登录
        fun startLogin()

        // 请求版本信息
        fun requestVersion()

        // 没有升级
        fun withoutUpgrade()

        // app的分支
        fun getAppFlavor(): String

        // 闪屏的进度
        fun tickOnSplash(millisUntilFinished: Long)
    }
}
