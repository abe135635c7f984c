/*
 * Styles an ElementPopupWindow for the phone area-code picker. The constructor takes text,
 * selected-text, background and divider colours from theme attributes, and the overrides set the
 * container padding, a fixed position point and where the angle starts.
 */
package com.dz.app.main.user.activity;

import android.content.Context;
import android.graphics.Point;

import com.dz.app.R;
import com.dz.app.widget.CustomBgLinearLayout;
import com.dz.app.widget.dialog.ElementPopupWindow;
import com.velvono.util.UIUtils;

public class PhonePopupWindow extends ElementPopupWindow {
    public PhonePopupWindow(Context context) {
        super(context);
        setDefaultTextColor(UIUtils.getColorByAttr(context, R.attr.phone_area_popup_text));
        setSelectedTextColor(UIUtils.getColorByAttr(context, R.attr.phone_area_popup_text_checked));
        setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.phone_area_popup_bg));
        setDivideColor(UIUtils.getColorByAttr(context, R.attr.phone_area_popup_divide));
    }

    @Override
    protected void doSomethingBy(CustomBgLinearLayout mContainer) {
        // 10dp vertical and 5dp horizontal padding, converted to pixels for the current density.
        int v = UIUtils.dp2px(getContext(), 10f);
        int h = UIUtils.dp2px(getContext(), 5f);
        mContainer.setPadding(h, v, h, v);
    }

    @Override
    protected Point calculateXY(Context context) {
        // Always returns the point (0, 0), whatever the context.
        return new Point(0, 0);
    }

    @Override
    protected int getAngleStartX(int angleWidth, int cutWidth) {
        // Integer arithmetic: with angleWidth 50 and cutWidth 8 this gives 50 - 40 + 8 = 18.
        return angleWidth - angleWidth * 4 / 5 + cutWidth;
    }
}
