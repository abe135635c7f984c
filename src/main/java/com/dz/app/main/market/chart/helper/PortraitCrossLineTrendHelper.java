/*
 * Portrait variant of the trend cross-line helper; it only swaps in the portrait item layout.
 */
package com.dz.app.main.market.chart.helper;

import android.content.Context;

import com.dz.app.R;

public class PortraitCrossLineTrendHelper extends CrossLineTrendHelper {

    public PortraitCrossLineTrendHelper(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.item_cross_line_trend_portrait;
    }

}
