/*
 * Popup for US intraday chart titles: show loads the us_trend_titles string array and passes it,
 * with the current text and callback, to the parent's show.
 */
package com.dz.app.main.market.chart.helper

import android.content.Context
import android.view.View
import com.dz.app.R
import com.dz.app.widget.dialog.ElementPopupWindow

/**
 * 美股时分分时条图标题弹窗
 */

class USTrendPopupWindow(context: Context) : IndexMinutePopupWindow(context) {
    override fun show(
        parent: View?, currentText: String?,
        callback: ElementPopupWindow.OnItemSelectedCallback?
    ) {
        val titleArrays = context.resources.getStringArray(R.array.us_trend_titles)
        super.show(parent, titleArrays, currentText, callback)
    }
}
