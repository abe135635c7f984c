/*
 * Runs lazyLoad through one posted runnable after getDelayTime() ms, 300 by default. Non-lazy
 * fragments start it from initData, and every show after init restarts it. Each start cancels any
 * pending run, so quick repeated shows load once. A bundle without "lazyLoad" keeps loading lazy.
 */
package com.dz.app.base

import android.os.Bundle

import androidx.annotation.CallSuper

/**
 * 延迟加载
 */
abstract class BaseLazyFragment : BaseFragment() {

    /**
     * 加载数据，在getDelayTime()的延迟后执行
     */
    protected abstract fun lazyLoad()

    /**
     * 懒加载标识
     * true : Fragment显示时才加载数据
     * false : 初始化时即加载数据
     */
    var isLazyLoad = true

    private val lazyLoadTask = Runnable { lazyLoad() }

    private fun startLoadTask() {
        cancel(lazyLoadTask)
        post(lazyLoadTask, getDelayTime())
    }

    @CallSuper
    override fun initData() {
        if (!isLazyLoad) {
            startLoadTask()
        }
    }

    @CallSuper
    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        if (isInitDone && isAdded) {
            startLoadTask()
        }
    }

    @CallSuper
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        isLazyLoad = bundle?.getBoolean("lazyLoad", true) ?: true
    }

    open fun getDelayTime(): Long {
        return 300
    }
}
