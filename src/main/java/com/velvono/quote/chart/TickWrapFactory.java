/*
 * Chooses which BSTickDataWrap implementation backs a tick panel.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.view.ViewGroup;

import com.velvono.quote.entity.ViewSimpleStock;

/**
 * Description:逐笔数据记录
 */

public class TickWrapFactory {

    /**
     * isStockWrap picks StockBSTickDataWrap, the only one given isKeepShowTicks; otherwise an
     * EmptyBSTickDataWrap is built from the same remaining arguments.
     */
    public BSTickDataWrap createTickWrap(Context context, ViewGroup viewGroup, ViewSimpleStock stock, int dec, String code,boolean isStockWrap, boolean isKeepShowTicks) {
        BSTickDataWrap tickDataWrap;
        if (isStockWrap) {
            tickDataWrap = new StockBSTickDataWrap(context, viewGroup, stock, dec, code,isKeepShowTicks);
        } else {
            tickDataWrap = new EmptyBSTickDataWrap(context, viewGroup, stock, dec, code);
        }
        return tickDataWrap;
    }
}
