/*
 * Acts as a SearchContract.View that reflects add and delete outcomes for one row of the list held
 * by mAdapter. Every callback is posted to the main looper through a single Handler, so it can be
 * called from any thread. Success callbacks flip the row's isSelected flag and refresh only that
 * row; failure callbacks only show the message.
 */
package com.dz.app.main.search

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.dz.common.toastOptionalMessage
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.quote.entity.ViewSymbol
import com.velvono.util.LogUtils

class SimpleGlobalSearchListHandler(var context: Context, private val rootView: View, var mAdapter: AbsRecyclerAdapterKt<ViewSymbol>?) : SearchContract.View {
    override fun getRootView(): View = rootView


    private val handler = android.os.Handler(Looper.getMainLooper())

    /**
     * No-op: this view keeps no presenter reference.
     */
    override fun setPresenter(presenter: SearchContract.Presenter?) {}

    override fun addOptionalSuccess(position: Int) {
        handler.post {
            // position is used as given; if the list has changed since the request, the lookup or
            // refresh may throw, and that exception is only logged.
            try {
                val mData = mAdapter?.getItem(position)
                mData?.isSelected = true
                mAdapter?.notifyItemChanged(position)
            } catch (e: Exception) {
                LogUtils.DEBUG.e("搜索历史", "添加自选成功，更新列表异常：$e")
            }
        }
    }

    override fun addOptionalFailed(position: Int, msg: String) {
        handler.post { context.toastOptionalMessage(msg) }
    }

    override fun deleteOptionalSuccess(position: Int, msg: String) {
        handler.post {
            try {
                context.toastOptionalMessage(msg)
                val mData = mAdapter?.getItem(position)
                mData?.isSelected = false
                mAdapter?.notifyItemChanged(position)
            } catch (e: Exception) {
                LogUtils.DEBUG.e("搜索历史", "删除自选成功，更新列表异常：$e")

            }
        }
    }

    override fun deleteOptionalFailed(position: Int, msg: String) {
        handler.post { context.toastOptionalMessage(msg) }
    }

    override fun getViewContext(): Context {
        return context
    }
}
