/*
 * Popup listing the three adjustment choices, forward, backward and none, with colours taken from
 * theme attributes. Its width scales with the font scale: 100 dp at scale 1.0 and 115 at 1.15,
 * truncated to int.
 */
package com.dz.app.main.market.chart.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.dz.app.R;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.widget.dialog.ElementPopupWindow;
import com.velvono.util.UIUtils;

/**
 * K 线复权选择
 */

public class IndexKlinePopupWindow extends ElementPopupWindow {

    public IndexKlinePopupWindow(Context context) {
        super(context);

        // This colour is set again to transparent below, and backgroundResId supplies the
        // layer_popup_bg drawable.
        setBackgroundColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_bg));

        setDefaultTextColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_normal));
        setSelectedTextColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_checked));
        setDivideColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_divide));

        setPopupWidthDp((int) (GlobalConfig.INSTANCE.getFontScale(context) * 100));

        setBackgroundColor(Color.TRANSPARENT);
        backgroundResId = R.drawable.layer_popup_bg;
    }

    @Override
    public void show(View anchor, String selected, OnItemSelectedCallback callback) {
        // The titles are in the same order as the ids from getIds, so entry i pairs with id i.
        String[] titles = new String[]{
                UIUtils.getString(getContext(), R.string.forward_weight),
                UIUtils.getString(getContext(), R.string.backward_weight),
                UIUtils.getString(getContext(), R.string.none_weight),
        };
        super.show(anchor, titles, selected, callback);
    }

    @Override
    protected int getMaxHeight() {
        return 150;
    }

    @Override
    public int[] getIds() {
        return new int[]{R.id.chart_weight_forward, R.id.chart_weight_backward, R.id.chart_weight_none};
    }

    @Override
    protected int getTextSizeBy() {
        return 11;
    }
}
