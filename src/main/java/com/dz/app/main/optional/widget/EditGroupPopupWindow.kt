/*
 * Shows a full-width, 30dp-high strip with one text action, placed 60dp above the bottom of the
 * parent's window. Tapping the text calls onClickListener, dismisses the strip and clears the
 * handler's pending tasks. Otherwise a main-thread handler closes the strip after delayTime,
 * raised to at least DEF_DELAY_TIME.
 */
package com.dz.app.main.optional.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.dz.app.R
import com.velvono.util.UIUtils

/**
 * 编辑分组
 */
class EditGroupPopupWindow(private val context: Context, private val onClickListener: View.OnClickListener?, private val delayTime: Long = DEF_DELAY_TIME) {
    private val mDelayHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    companion object {
        const val DEF_DELAY_TIME: Long = 3000
    }

    private val popupWindowColor: Int
        get() = 0

    fun show(parent: View) {
        // A ViewGroup parent is passed as the inflate root so the layout's own params are
        // resolved; with attachToRoot false, nothing is added to it.
        val viewGroup = if(parent is ViewGroup) {
            parent
        } else null

        val contentView: View = LayoutInflater.from(context).inflate(R.layout.popup_edit_group, viewGroup, false)
        val measuredWidth = context.resources.displayMetrics.widthPixels
        val popupWindow = PopupWindow(contentView, measuredWidth, UIUtils.dp2px(context, 30f))
        val tv = contentView.findViewById<TextView>(R.id.popupEditGroupId)
        tv?.setOnClickListener{ v ->
            if (onClickListener != null) {
                onClickListener.onClick(v)
            }
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
            // Clears every pending task on this instance's handler, including auto-close tasks
            // from earlier show calls.
            mDelayHandler.removeCallbacksAndMessages(null)
        }

        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(popupWindowColor))
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
        // Delays under 3000 ms are raised to 3000: a delayTime of 1000 waits 3000 ms, while 5000
        // stays 5000.
        var delay = delayTime
        if (delay < DEF_DELAY_TIME) {
            delay = DEF_DELAY_TIME
        }

        // 到时自动关闭
        mDelayHandler.postDelayed({
            // The strip may already be gone after an outside touch, so it is dismissed only if
            // still showing.
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }, delay)
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, UIUtils.dp2px(context, 60f))
    }
}
