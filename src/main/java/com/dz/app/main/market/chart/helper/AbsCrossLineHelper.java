/*
 * Base for the panels that show a chart's values at the cross line. A subclass builds its view in
 * inflate(LayoutInflater), and the public inflate() calls it once and caches the result in
 * mRootView. Subclass updateView calls do nothing until inflate() has run. Callers set the market,
 * decimals, time zone and reference prices through the setters before pushing data.
 */
package com.dz.app.main.market.chart.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dz.app.R;
import com.dz.app.main.market.util.Stocks;
import com.velvono.common.IUpdateView;
import com.velvono.quote.Fields;
import com.velvono.util.DateTimeUtils;

/**
 * @description: 十字线信息显示
 */

public abstract class AbsCrossLineHelper<T> implements IUpdateView<T> {
    protected Context mContext;
    protected View mRootView;
    protected double prevClose;
    protected double prevSettle;

    protected double lastClose;
    /**
     * Number-unit strings read from resources once in the constructor and passed to the volume and
     * amount formatters.
     */
    protected String[] unit;

    protected int marketId;
    protected int dec = 3;

    protected boolean isUsingHKUnit = false;

    /**
     * 仅 k 线时用，分时用到 时区如 getTimeZone(Fields.HELPER.isUSMarket(marketId))
     **/
    protected String timePattern;

    /**
     * 时区
     **/
    protected int timeZone = 0;

    protected abstract View inflate(LayoutInflater inflater);

    protected AbsCrossLineHelper(Context context) {
        this.mContext = context;
        unit = mContext.getResources().getStringArray(R.array.number_unit);
    }

    public final View inflate() {
        if (mRootView == null) {
            mRootView = inflate(LayoutInflater.from(mContext));
        }
        return mRootView;
    }

    public void setMarketId(int marketId, int dec, boolean timeZone) {
        this.marketId = marketId;
        this.dec = dec;
        // When the flag is true there is no shift (zone 0). Otherwise the offset in hours comes
        // from DateTimeUtils, chosen by whether the market is a US one; subclasses multiply it by
        // 3600000 to get milliseconds.
        this.timeZone = timeZone ? 0 : DateTimeUtils.getTimeZone(Fields.HELPER.isUSMarket(marketId));
        this.isUsingHKUnit = Stocks.isUsingHKUnit(marketId);
    }

    public int getDec() {
        return dec;
    }

    public void setLastClose(double lastClose) {
        this.lastClose = lastClose;
    }

    public void setPrevClose(double prevClose) {
        this.prevClose = prevClose;
    }

    public void setPrevSettle(double prevSettle) {
        this.prevSettle = prevSettle;
    }

    public void setTimePattern(String timePattern) {
        this.timePattern = timePattern;
    }
}
