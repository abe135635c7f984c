/*
 * Fills the intraday cross-line panel for one trend point: time, price, change and change percent,
 * deal volume, average price and, if present, amount. The reference price is prevSettle for
 * futures markets and prevClose otherwise; both must be set by the caller before updateView.
 * Price, change and percent share one colour taken from the change. The average price is coloured
 * by its own change against the same reference.
 */
package com.dz.app.main.market.chart.helper;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.main.market.util.Stocks;
import com.dz.common.BUtils;
import com.dz.common.ThemeUtil;
import com.velvono.quote.Fields;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.entity2.TrendData;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.Date;

/**
 * @description: 分时十字线信息显示
 */

public class CrossLineTrendHelper extends AbsCrossLineHelper<TrendData> {
    private TextView mTimeView;
    private TextView mPriceView;
    private TextView mChangeView;
    private TextView mChangePctView;
    private TextView mDealView;
    private TextView mPriceAvgView;
    private TextView mAmountView;

    public CrossLineTrendHelper(Context context) {
        super(context);
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(getLayoutResource(), null);
        mTimeView = view.findViewById(R.id.chart_trend_time_id);
        mPriceView = view.findViewById(R.id.chart_trend_price_id);
        mChangeView = view.findViewById(R.id.chart_trend_change_id);
        mChangePctView = view.findViewById(R.id.chart_trend_change_pct_id);
        mDealView = view.findViewById(R.id.chart_trend_deal_id);
        mPriceAvgView = view.findViewById(R.id.chart_trend_price_avg_id);
        mAmountView = view.findViewById(R.id.chart_trend_amount_id);
        return view;
    }

    public int getLayoutResource() {
        return R.layout.item_cross_line_trend;
    }

    @Override
    public void updateView(TrendData data) {
        // Skips when the view has not been inflated or there is no data point.
        if (mRootView == null || data == null) {
            return;
        }
        double preClose = !Stocks.isFutures(marketId) ? prevClose : prevSettle;
        double price = NumberUtils.toDouble(data.getNowPrice());
        double avg = NumberUtils.toDouble(data.getAveragePrice());
        long deal = NumberUtils.toLong(data.getTurnover());
        Resources resources = mContext.getResources();
        double chang = ChartUtils.getChang(price, preClose);
        double changPct = ChartUtils.getChangPercent(price, preClose);

        // Converts hours to milliseconds. The shifted time is formatted with the fixed
        // formatMD_HM_WEEK formatter, so timePattern is not used in this panel.
        long zoneOffset = timeZone * 3600000;
        long timeStamp = data.getTime() + zoneOffset;
        String time = DateTimeUtils.formatMD_HM_WEEK.format(new Date(timeStamp));
        // Reloads the unit strings from resources on every call instead of using the base class's
        // unit array.
        String[] units = resources.getStringArray(R.array.number_unit);

        int color = BUtils.getColor(mContext, chang, R.attr.market_stock_detail_chart_cross_line_value);
        mTimeView.setText(time);
        mPriceView.setText(QuoteUtils.getPrice(price, dec));
        mPriceView.setTextColor(color);
        // A plus sign is prefixed only when chang > 0; zero gets no prefix.
        mChangeView.setText(((chang > 0 ? "+" : "") + QuoteUtils.getPrice(chang, dec)));
        mChangeView.setTextColor(color);
        mChangePctView.setText(QuoteUtils.getPercentWithSign(changPct, dec));
        mChangePctView.setTextColor(color);
        UIUtils.autoFitTextSize(mChangePctView, 12f);

        boolean isTaiWanTheme = ThemeUtil.isTW(mContext);

        boolean isHKOptionMarket = Stocks.isHKOption(marketId);
        String unit1 = Fields.HELPER.isHSMarket(marketId) ? "手" : isHKOptionMarket ? (isTaiWanTheme ? "張" : "张") : "股";
        // Volume is first converted to the market's display unit, then formatted with 2 decimals
        // and the large-unit flag always true. The unit suffix is appended: 手, 張/张 or 股, chosen as
        // in the K-line panel.
        String dealText = QuoteUtils.getVolume(QuoteUtils.getVolume(deal, MarketUtils.getShowVolumeUnit(marketId)), 2,
                isUsingHKUnit, units, true) + unit1;
        mDealView.setText(dealText);

        mPriceAvgView.setText(QuoteUtils.getPrice(avg, dec));
        int color1 = BUtils.getColor(mContext, QuoteUtils.getChange(avg, preClose), R.attr.market_stock_detail_chart_cross_line_value);
        mPriceAvgView.setTextColor(color1);

        if (mAmountView != null) {
            double amount = NumberUtils.toDouble(data.getAmount());
            mAmountView.setText(QuoteUtils.getAmount(amount, 2, isUsingHKUnit, units, true));
        }
    }
}
