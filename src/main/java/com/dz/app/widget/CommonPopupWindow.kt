/*
 * Sets up a PhonePopupWindow whose width is 160dp scaled by the font scale from GlobalConfig. It
 * is positioned at y 0, and horizontally either at an offset from the right edge of the screen or
 * centered. Its pointer starts half the view width plus the left padding along the view.
 */
package com.dz.app.widget

import android.content.Context
import android.graphics.Point
import com.dz.app.main.user.activity.PhonePopupWindow
import com.dz.app.manager.GlobalConfig
import com.velvono.util.UIUtils

public class CommonPopupWindow(context: Context) : PhonePopupWindow(context) {
    init {
        setPopupWidthDp((160 * GlobalConfig.getFontScale(context)).toInt())
    }

    override fun calculateXY(context: Context?): Point {
        if (context == null) return super.calculateXY(context);
        // The width is scaled by the same font factor as in init, so centering uses the width the
        // popup was given.
        val popWidth = UIUtils.dp2px(context, 160f) * GlobalConfig.getFontScale(context);
        val screenWidth: Int = context.getResources().getDisplayMetrics().widthPixels;
        // Multiplying by the font scale turns popWidth into a floating-point number, so x is held
        // as a Number and truncated to Int at the end. For example, a 1080 px screen, 160dp = 480
        // px and a scale of 1.2 give (1080 - 576) / 2 = 252.
        val x: Number = if (marginRight > 0) screenWidth - UIUtils.dp2px(context, marginRight.toFloat()) else (screenWidth - popWidth) / 2;
        val y = 0;
        return Point(x.toInt(), y);
    }

    override fun getAngleStartX(viewWidth: Int, leftPadding: Int): Int {
        // This is half the width rounded up, plus the left padding: a width of 80 and a padding of
        // 10 give 80 - 40 + 10 = 50.
        return viewWidth - viewWidth / 2 + leftPadding
    }
}
