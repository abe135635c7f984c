/*
 * Sets up a PhonePopupWindow that is 50dp wide. It is placed horizontally either a set distance
 * from the right edge of the screen or centered, always at y 0. Its pointer starts half the view
 * width plus the left padding along the view.
 */
package com.dz.app.widget

import android.content.Context
import android.graphics.Point
import com.dz.app.main.user.activity.PhonePopupWindow
import com.velvono.util.UIUtils

public class CommonPopupImageWindow(context: Context) : PhonePopupWindow(context) {
    init {
        setPopupWidthDp(50)
    }

    override fun calculateXY(context: Context?): Point {
        if (context == null) return super.calculateXY(context);
        val popWidth = UIUtils.dp2px(context, 50f);
        val screenWidth: Int = context.getResources().getDisplayMetrics().widthPixels;
        // A positive marginRight is converted from dp, and x is set that far from the right edge
        // of the screen. Otherwise the 50dp popup is centered: with a 1080 px screen and 150 px
        // popup, x = 465.
        val x = if (marginRight > 0) (screenWidth - UIUtils.dp2px(
            context,
            marginRight.toFloat()
        )) else (screenWidth - popWidth) / 2;
        val y = 0;
        return Point(x, y);
    }

    override fun getAngleStartX(viewWidth: Int, leftPadding: Int): Int {
        // This is half the width rounded up: a view 101 px wide with 4 px of padding gives 101 -
        // 50 + 4 = 55.
        return viewWidth - viewWidth / 2 + leftPadding
    }
}
