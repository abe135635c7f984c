/*
 * Right-hand cell adapter for the stock list whose drawCell override only sets the app's global
 * fonts on the paint through GlobalConfig and does not call the superclass drawCell.
 */
package com.dz.app.main.market.hkstock.hkhs.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dz.app.manager.GlobalConfig;
import com.dz.app.widget.quote.NewSimpleSymbolRightAdapter;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.list.IConvert;

public class HSHKRightAdapter extends NewSimpleSymbolRightAdapter {

    public HSHKRightAdapter(Context context,
                            IConvert<ViewQuotation> convert) {
        super(context, convert);
    }

    @Override
    public void drawCell(Canvas canvas, int row, int column, int top, int left, Paint paint, ViewQuotation entity) {
        GlobalConfig.INSTANCE.setPaintFonts(mContext, paint);
    }
}
