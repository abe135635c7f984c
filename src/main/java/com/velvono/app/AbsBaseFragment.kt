/*
 * Base fragment that adds a show/hide protocol, main-thread posting and optional EventBus
 * registration on top of the Android fragment lifecycle. onViewCreated runs readBundle,
 * initLayout, initStatusBar and initData in that order, and readBundle sets isFragmentShown from
 * the "fragmentShow" argument. isInitDone becomes true only in onResume and is reset on attach and
 * destroy; it is passed to the show/hide hooks so subclasses know whether setup has finished.
 * showFragment hides every other shown fragment in a list, then shows the one at a position. Posts
 * and toasts share one lazy main-looper Handler that onDestroy clears.
 */
package com.velvono.app

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvono.util.CommonUtils
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class AbsBaseFragment : Fragment(), KeyManager, SwipeRefreshLayout.OnRefreshListener, Handler.Callback {

    companion object {
        private const val TAG = "AbsBaseFragment"
    }

    private var needInterceptPush: Boolean = false

    /**
     * 设置是否需要拦截push消息
     */
    @Synchronized
    open fun setNeedInterceptPush(needInterceptPush: Boolean) {
        this.needInterceptPush = needInterceptPush
    }

    /**
     * 是否需要拦截push消息
     */
    @Synchronized
    open fun isNeedInterceptPush(): Boolean {
        return needInterceptPush
    }

    var isInitDone = false
    var isPaused = false

    /**
     * Bound to the main looper with this fragment as callback, so messages reach handleMessage.
     */
    val handler by lazy { Handler(Looper.getMainLooper(), this) }
    var getWrapData: IGetWrapData? = null
    var myActivity: FragmentActivity? = null

    var application: SimpleApplication? = null

    /**
     * Prefers the activity cached in initApp, then the framework context, then the application, so
     * a Context comes back even when the fragment is detached.
     */
    override fun getContext(): Context {
        val c = super.getContext()
        return myActivity ?: c ?: SimpleApplication.getApp()
    }

    fun toast(resId: Int) {
        toast(UIUtils.getString(context, resId))
    }

    fun toast(msg: String?) {
        // Posted so it may be called from any thread; uses the application when myActivity is
        // null.
        handler.post { CommonUtils.toast(myActivity ?: SimpleApplication.getApp(), msg) }
    }

    fun post(r: Runnable?) {
        // r must be non-null; the !! throws otherwise, and in the delayed overload a delay of zero
        // or less posts at once.
        handler.post(r!!)
    }

    fun post(r: Runnable?, delayMillis: Long) {
        if (delayMillis <= 0) {
            post(r)
        } else {
            handler.postDelayed(r!!, delayMillis)
        }
    }

    fun cancel(r: Runnable?) {
        handler.removeCallbacks(r!!)
    }

    open fun cancelAll() {
        // Passing null removes every pending callback and message, including those from post and
        // toast.
        handler.removeCallbacksAndMessages(null)
    }

    @LayoutRes
    abstract fun getLayoutResource(): Int

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtils.DEBUG.d(
            TAG,
            "${this.javaClass.simpleName}(${hashCode()}) onActivityCreated()$savedInstanceState"
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IGetWrapData) {
            getWrapData = context
        }
        // Reset so show/hide hooks before the next onResume report setup as unfinished.
        isInitDone = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initApp()
    }

    private fun initApp() {
        try {
            // Cached only when empty; onDestroy clears it so a later onCreate takes the activity
            // again.
            if (myActivity == null) {
                myActivity = activity
            }
            application = SimpleApplication.getApp()
        } catch (e: Exception) {
            LogUtils.DEBUG.w("BaseFragment", "activity no extend BaseActivity")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (isNeedEventBus()) {
            // Paired with unregister in onDestroyView; isNeedEventBus must answer the same at both
            // points.
            EventBus.getDefault().register(this);
        }
        return inflater.inflate(getLayoutResource(), container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.DEBUG.d(TAG, "${this.javaClass.simpleName}(${hashCode()}) onDestroy()")
        // Drops queued posts and toasts so none run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
        isInitDone = false
        myActivity = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (isNeedEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    open fun isNeedEventBus(): Boolean {
        return false
    }

    /**
     * fragment在容器中隐藏
     */
    fun onFragmentHidden() {
        LogUtils.DEBUG.d(TAG, "${this.javaClass.simpleName}(${hashCode()}) onFragmentHidden()")
        // The pre-hook sees isFragmentShown still true; the main hook sees it false.
        onPreFragmentHidden(isInitDone)
        isFragmentShown = false
        onFragmentHidden(isInitDone)
    }

    /**
     * fragment在容器中显示
     */
    fun onFragmentShown() {
        LogUtils.DEBUG.d(TAG, "${this.javaClass.simpleName}(${hashCode()}) onFragmentShown()")
        isFragmentShown = true
        onFragmentShown(isInitDone)
    }

    open fun onPreFragmentHidden(isInitDone: Boolean) {}

    /**
     * fragment隐藏的回调
     *
     * @param isInitDone 参数是否初始化完成 onViewCreated,initData,onResume
     */
    open fun onFragmentHidden(isInitDone: Boolean) {}

    /**
     * fragment显示的回调
     *
     * @param isInitDone 参数是否初始化完成 onViewCreated,onResume,initData
     */
    open fun onFragmentShown(isInitDone: Boolean) {}

    override fun onPause() {
        super.onPause()
        LogUtils.DEBUG.d(TAG, "${this.javaClass.simpleName}(${hashCode()}) onPause()")
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        LogUtils.DEBUG.d(TAG, "${this.javaClass.simpleName}(${hashCode()}) onResume()")
        isPaused = false
        // The only place isInitDone becomes true, which also gates showFragment.
        isInitDone = true
    }

    override fun handleMessage(msg: Message): Boolean {
        return false
    }

    override fun onRefresh() {}


    /**
     * fragment是否在容器中显示
     */
    var isFragmentShown = false

    /**
     * fragment默认是否显示
     */
    open fun isFragmentShowOnCreate(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readBundle(arguments)
        initLayout(view)
        initStatusBar(view)
        initData()
    }

    @CallSuper
    open fun readBundle(bundle: Bundle?) {
        // Without arguments or the "fragmentShow" key, isFragmentShowOnCreate gives the value;
        // overrides must call super to keep this.
        isFragmentShown = bundle?.getBoolean("fragmentShow", isFragmentShowOnCreate())
            ?: isFragmentShowOnCreate()
    }

    open fun initStatusBar(view: View){

    }

    abstract fun initLayout(view: View?)
    abstract fun initData()


    fun showFragment(position: Int, fragmentList: List<AbsBaseFragment?>?) {
        // Example: position 2 in a list of 4 hides shown fragments 0, 1 and 3, then shows 2 unless
        // it is already shown; an out-of-range position only hides.
        if (isInitDone && fragmentList != null && fragmentList.isNotEmpty()) {
            val size = fragmentList.size
            fragmentList.forEachIndexed { index: Int, fragment: AbsBaseFragment? ->
                if (position != index && fragment != null && fragment.isFragmentShown) {
                    fragment.onFragmentHidden()
                }
            }
            if (position in 0 until size) {
                val fragment = fragmentList[position]
                if (fragment != null && !fragment.isFragmentShown) {
                    fragment.onFragmentShown()
                }
            }
        }
    }

    /**
     * Receives events on the main thread only while registered, that is when isNeedEventBus is
     * true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: MessageEvent?) {

    }
}
