/*
 * Shows a bottom popup that lists the groups in a 4-column grid and highlights the one whose id
 * equals groupId. While the popup is open, the owning activity's window is dimmed to half alpha,
 * and the popup's dismiss listener restores it. Tapping the close button, an item or the grid
 * itself dismisses the popup and posts a MessageEvent through EventBus. An item tap then also
 * calls the caller's listener with the clicked view. Each show call replaces popupWindow, so
 * dismiss reaches only the most recent popup.
 */
package com.dz.app.main.optional.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.app.R
import com.dz.app.main.optional.entity.NewOptionalGroup
import com.velvono.app.MessageEvent
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.util.UIUtils
import com.dz.common.ThemeUtil
import org.greenrobot.eventbus.EventBus

/**
 * 全部分组弹框
 */
class AllGroupPopupWindow {
    private var popupWindow: PopupWindow? = null
    /**
     * Posts MessageEvent(9) to EventBus subscribers after the popup is told to dismiss.
     */
    private fun dismissImpl() {
        dismiss()
        EventBus.getDefault().post(
            MessageEvent(
                9
            )
        )
    }

    /**
     * [0.0,1.0]
     */
    private fun setShadowBg(mOwnerActivity: Context, alpha: Float) {
        // Casts to Activity, so a non-Activity context throws ClassCastException here.
        val lp: WindowManager.LayoutParams = (mOwnerActivity as Activity).window.attributes
        lp.alpha = alpha
        mOwnerActivity.window.attributes = lp
    }

    fun show(
        context: Context,
        groupId: Int,
        list: MutableList<NewOptionalGroup>,
        listener: View.OnClickListener?
    ) {
        // The usable height is the screen height minus 85dp for the bottom area and the status bar
        // height, and the popup takes 70% of that. For example, with a 2000 px screen, 255 px and
        // 75 px, the height is 1670 × 0.7 = 1169 px.
        val maxHeight: Int = UIUtils.getScreenRect(context).height()
        val bottomHeight: Int = UIUtils.dp2px(context, 85f)
        val statusHeight: Int = UIUtils.getDimen(context, R.dimen.status_height).toInt()
        val currentHeight: Float = (maxHeight - bottomHeight - statusHeight).toFloat()

        var layoutHeight = (currentHeight.toInt()) * 0.7f

        setShadowBg(context, 0.5f)
        val layout: View = LayoutInflater.from(context).inflate(R.layout.popup_all_optional_group, null)
        popupWindow = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight.toInt())
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = true
        // A transparent background drawable, together with isOutsideTouchable, lets touches
        // outside the popup dismiss it, and that runs the dim-restoring listener.
        popupWindow!!.setBackgroundDrawable(ColorDrawable(0))
        popupWindow!!.setOnDismissListener(PopupWindow.OnDismissListener { setShadowBg(context, 1.0f) })
        popupWindow!!.showAtLocation(layout, Gravity.BOTTOM, 0, 0)
        layout.findViewById<View>(R.id.popup_title_close).setOnClickListener { dismissImpl() }
        val recyclerView = layout.findViewById<RecyclerView>(R.id.popup_recycler_view_id)
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        val adapter = object : AbsRecyclerAdapterKt<NewOptionalGroup>(
            context, R.layout.item_all_group_recycler_view_item, list,
            { holder, newOptionalGroup, position ->
                val tv: TextView = holder.findViewById(R.id.recycler_view_item_tv_id)
                // Default groups have their name passed through the language transfer formatter;
                // other names are shown as stored.
                tv.setText(if (newOptionalGroup.isDefault == 1) ThemeUtil.getLanguageTransfer(
                    context
                )
                    .formatValue(newOptionalGroup.name) else newOptionalGroup.name)
                tv.isSelected = newOptionalGroup.id == groupId
                // The adapter position is stored on the row view, so the listener passed to show
                // can read it from the view it receives.
                tv.tag = position
            }) {
        }
        // The popup is dismissed and the event posted before the caller's listener runs.
        adapter.setOnItemClickListener { _, view, _, _ ->
            dismissImpl()
            listener?.onClick(view)
        }
        recyclerView.setOnClickListener { dismissImpl() }
        recyclerView.adapter = adapter
    }

    /**
     * Does nothing if show has never been called.
     */
    fun dismiss() {
        if (popupWindow != null) {
            popupWindow!!.dismiss()
        }
    }
}
