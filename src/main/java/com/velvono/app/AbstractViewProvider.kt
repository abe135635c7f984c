/*
 * Builds a view once from a subclass and shows it again on later calls, with a main-looper Handler
 * for posts and toasts. build inflates through onCreateView, then runs onViewCreated with the
 * bundle from setArgument, marks isInitDone and calls initData, so setArgument must come first for
 * its bundle to reach onViewCreated.
 */
package com.velvono.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

/**
 * step 1: set the arguments [setArgument]
 * step 2: build the view
 * step 3: init data [initData]
 * step 4: get view, [view]
 * step 5: set display view, [setDisplayView]
 * step 6: refresh view [refreshView]
 * step 7: destroy [removeView]
 * repeat step 5,6,7
 *
 * @param context Context
 * @param parentView ViewGroup
 */
abstract class AbstractViewProvider(
    val context: Context, val parentView: ViewGroup?
) {

    private var bundle: Bundle? = null
    private var rootView: View? = null
    fun getView(): View? = rootView

    var isInitDone: Boolean = false
        private set

    val handler: Handler = Handler(Looper.getMainLooper())

    fun build(): View? {
        // Later calls skip creation and only fire onViewShown; after removeView clears rootView,
        // the next build creates a fresh view.
        if (rootView == null) {
            val inflater = LayoutInflater.from(context)
            val view = onCreateView(inflater)
            if (view != null) {
                onViewCreated(view, bundle)
                rootView = view
                isInitDone = true
                initData()
            } else {
                // A null view leaves isInitDone false and initData unrun, yet onViewShown still
                // fires and build returns null.
                rootView = null
                Log.e(
                    AbstractViewProvider::class.java.simpleName,
                    "${AbstractViewProvider::class.java.simpleName} provide a null view!"
                )
            }
        }
        onViewShown()

        return rootView
    }

    protected open fun initData() {
    }

    protected abstract fun onCreateView(inflater: LayoutInflater): View?

    protected abstract fun onViewCreated(view: View, bundle: Bundle?)

    /**
     * 销毁视图
     */
    fun removeView() {
        // Detaches from whatever ViewGroup holds the view, not only parentView; isInitDone stays
        // true afterwards.
        rootView?.let {
            val parent = it.parent
            if (parent is ViewGroup) {
                parent.removeView(it)
            }
        }
        rootView = null
    }

    /**
     * 设置参数
     */
    fun setArgument(bundle: Bundle?) {
        this.bundle = bundle
    }

    /**
     * 准备显示视图
     */
    fun setDisplayView() {
        onViewShown()
    }

    protected open fun onViewShown() {

    }

    /**
     * 刷新视图
     */
    open fun refreshView(obj: Any?) {

    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    open fun request() {

    }

    fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    /**
     * delay is in milliseconds, as with Handler.postDelayed.
     */
    fun post(delay: Long, runnable: Runnable) {
        handler.postDelayed(runnable, delay)
    }

    fun toast(msg: String?) {
        // Posted so toasts can be requested from any thread.
        post { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }

    fun toast(msgId: Int) {
        post { Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show() }
    }
}
