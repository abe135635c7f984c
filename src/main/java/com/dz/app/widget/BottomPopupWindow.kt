/*
 * Builds a popup pinned to the bottom of the screen, holding a title, a caller's content view, and
 * close, cancel and confirm controls, and dims the host activity while it is open. init must run
 * before show, since show uses the window and anchor it stores. show sets the activity window
 * alpha to 0.5, and the dismiss listener sets it back to 1. All three controls dismiss the popup,
 * and only confirm invokes the callback.
 */
package com.dz.app.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.dz.app.R

class BottomPopupWindow {
    private var anchor: View? = null
    private var window: PopupWindow? = null
    /**
     * Set only when init receives an Activity; otherwise show and dismiss skip the alpha change.
     */
    private var ct: Activity? = null

    /**
     * Each call inflates a new layout and PopupWindow, replacing the stored window and anchor.
     */
    fun init(context: Context, title: String, anchorView: View, contentView: View, chooseCallback: () -> Unit) {
        if (context is Activity)
            ct = context

        val inflate = LayoutInflater.from(context).inflate(R.layout.dz_layout_popup_bottom, null)
        anchor = anchorView
        window = PopupWindow(inflate, MATCH_PARENT, WRAP_CONTENT)

        val titleTv = inflate.findViewById<TextView>(R.id.lpb_title_tv_id)
        val closeIv = inflate.findViewById<ImageView>(R.id.lpb_close_iv_id)
        val contentLayout = inflate.findViewById<LinearLayout>(R.id.lpb_content_layout_id)
        val cancelBtn = inflate.findViewById<Button>(R.id.lpb_cancel_btn_id)
        val confirmBtn = inflate.findViewById<Button>(R.id.lpb_confirm_btn_id)

        if (contentLayout.childCount == 0) {
            // The content view's own layout params are replaced with full width. It must have no
            // parent, or addView throws IllegalStateException, for example when the same view is
            // passed to a second init.
            contentView.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            contentLayout.removeAllViews()
            contentLayout.addView(contentView)
        }
        titleTv.text = title

        closeIv.setOnClickListener {
            window?.dismiss()
        }
        cancelBtn.setOnClickListener {
            window?.dismiss()
        }
        confirmBtn.setOnClickListener {
            // The callback runs before dismiss, so it runs while the popup is still showing; the
            // alpha is restored afterwards by the dismiss listener.
            chooseCallback.invoke()
            window?.dismiss()
        }

        window?.run {
            isFocusable = true
            // A background drawable, even a transparent one, together with focus and outside touch
            // lets taps outside the popup and the back key dismiss it.
            setBackgroundDrawable(ColorDrawable(0x00000000))
            isOutsideTouchable = true
            // Runs for every way of closing, whether a button, an outside tap or back, so the
            // alpha restore lives in one place.
            setOnDismissListener {
                ct?.run {
                    val params = ct!!.window.attributes
                    params.alpha = 1f
                    ct!!.window.attributes = params
                    ct!!.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }
                if (isShowing){
                    dismiss()
                }
            }
        }
    }

    fun show() {
        ct?.run {
            val params = ct!!.window.attributes
            params.alpha = 0.5f
            ct!!.window.attributes = params
            ct!!.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // anchor!! throws if show is called before init. Gravity.BOTTOM with zero offsets places
        // the popup at the bottom of the anchor's window.
        window?.showAtLocation(anchor!!, Gravity.BOTTOM, 0, 0)
    }
}
