/*
 * Popup for picking a minute period from the R.array.minute_titles strings, themed from attributes
 * with a transparent background over the layer_popup_bg drawable. Its width is 80 dp times the
 * font scale, truncated; scale 1.3 gives 104.
 */
package com.dz.app.main.market.chart.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.dz.app.R;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.widget.dialog.ElementPopupWindow;

/**
 * 分钟周期选择
 */

public class IndexMinutePopupWindow extends ElementPopupWindow {

    public IndexMinutePopupWindow(Context context) {
        super(context);

        setDefaultTextColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_normal));
        setSelectedTextColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_checked));
        setDivideColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_divide));

        setPopupWidthDp((int) (GlobalConfig.INSTANCE.getFontScale(context) * 80));

        setBackgroundColor(Color.TRANSPARENT);
        backgroundResId = R.drawable.layer_popup_bg;
    }

    @Override
    protected int getTextSizeBy() {
        return 11;
    }

    /**
     * The titles are read from resources on every show, so they follow the current locale.
     */
    @Override
    public void show(View anchor, String selected, OnItemSelectedCallback callback) {
        super.show(anchor,
                getContext().getResources().getStringArray(R.array.minute_titles),
                selected,
                callback);
    }
}
