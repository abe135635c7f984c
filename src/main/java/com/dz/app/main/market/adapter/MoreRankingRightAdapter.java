/*
 * Right-hand column adapter for ViewQuotation rows. It fills a missing decimal count from the
 * row's market and applies the global fonts to the paint in drawCell; the rest comes from
 * NewSimpleSymbolRightAdapter.
 */
package com.dz.app.main.market.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dz.app.main.market.util.Stocks;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.widget.quote.NewSimpleSymbolRightAdapter;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.list.IConvert;

public class MoreRankingRightAdapter extends NewSimpleSymbolRightAdapter {


    public MoreRankingRightAdapter(Context context, IConvert<ViewQuotation> convert) {
        super(context, convert);
    }

    @Override
    protected void checkViewQuotation(ViewQuotation rowData) {
        // A dec of 0 counts as unset and is replaced with the market default, changing the row in
        // place.
        if (rowData.getDec() == 0) {
            rowData.setDec(Stocks.getDecByMarket(rowData.getMarketId()));
        }
    }

    @Override
    public void drawCell(Canvas canvas, int column, int row, int left, int top, Paint paint, ViewQuotation cellData) {
        GlobalConfig.INSTANCE.setPaintFonts(mContext, paint);
    }

}
