/*
 * A BSTickDataWrap variant with no content: inflate marks it inflated and returns an empty
 * TextView as its root, and updateBSPriceVolumeData ignores every quotation it receives.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;

public class EmptyBSTickDataWrap extends BSTickDataWrap {

    @Override
    public View inflate() {
        isInflated = true;
        mRootLayout = new TextView(mContext);
        return mRootLayout;
    }

    EmptyBSTickDataWrap(Context context, ViewGroup parent, ViewSimpleStock stock, int marketId,
                        String type) {
        super(context, parent, stock, marketId, type);
    }

    @Override
    public void updateBSPriceVolumeData(ViewQuotation quotation) {}
}
