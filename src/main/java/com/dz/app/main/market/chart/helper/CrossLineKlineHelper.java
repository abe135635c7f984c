/*
 * Fills the K-line cross-line panel for one candle. It shows the date, the open, high, low and
 * close prices, change and change percent against the candle's own previous close, and volume and
 * amount. Each price is coloured by its change against that previous close. The change, volume and
 * amount views are filled only when the inflated layout contains them.
 */
package com.dz.app.main.market.chart.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.main.market.util.Stocks;
import com.dz.common.BUtils;
import com.dz.common.ThemeUtil;
import com.velvono.quote.Fields;
import com.velvono.quote.chart.CandleLineSet;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.entity2.NewCandleLineBean;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

/**
 * @description: K 线十字线信息显示
 */

public class CrossLineKlineHelper extends AbsCrossLineHelper<CandleLineSet> {
    private TextView mDateView;
    private TextView mOpenView;
    private TextView mHighView;
    private TextView mLowView;
    private TextView mCloseView;
    private TextView mVolumeView;
    private TextView mAmountView;
    private TextView mChangePctView;
    private TextView mChangeView;
    /**
     * This field hides the base class's timePattern. The overridden setTimePattern writes here and
     * updateView reads it, so the base field stays unset for this class.
     */
    private String timePattern;

    public CrossLineKlineHelper(Context context) {
        super(context);
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(getLayoutResource(), null);
        mDateView = view.findViewById(R.id.chart_kline_date_id);
        mOpenView = view.findViewById(R.id.chart_kline_open_id);
        mHighView = view.findViewById(R.id.chart_kline_high_id);
        mLowView = view.findViewById(R.id.chart_kline_low_id);
        mCloseView = view.findViewById(R.id.chart_kline_close_id);
        mChangePctView = view.findViewById(R.id.chart_kline_change_pct_id);
        mChangeView = view.findViewById(R.id.chart_kline_change_id);
        mVolumeView = view.findViewById(R.id.chart_kline_volume_id);
        mAmountView = view.findViewById(R.id.chart_kline_amount_id);
        return view;
    }

    public int getLayoutResource() {
        return R.layout.item_cross_line_kline;
    }

    @Override
    public void updateView(CandleLineSet data) {
        // Nothing is filled until inflate() has created the root view.
        if (mRootView == null) {
            return;
        }
        // The panel is made visible before the candle check, so a set without a candle leaves the
        // previous values on screen.
        mRootView.setVisibility(View.VISIBLE);
        NewCandleLineBean candle = data.mCandle;
        if (candle == null) {
            return;
        }
        // The reference is the candle's yesterday price, not the lastClose field set through
        // setLastClose; the local name hides that field.
        double lastClose = candle.getYesterdayPrice();
        double open = candle.getOpenPrice();
        double high = candle.getHeightPrice();
        double low = candle.getLowPrice();
        double close = candle.getClosePrice();
        long time = candle.getTimeMills();
        // Converts timeZone hours to milliseconds; 8 hours gives 28,800,000, which is added before
        // formatting with timePattern.
        int zoneOffset = timeZone * 3600000;
        long timeStamp = time + zoneOffset;

        double changePct = ChartUtils.getChangPercent(close, lastClose);
        double chang = ChartUtils.getChang(close, lastClose);

        String dateLabel = DateTimeUtils.convertToDate(timeStamp, timePattern);
        mDateView.setText(dateLabel);
        UIUtils.autoFitTextSize(mDateView);

        mOpenView.setText(QuoteUtils.getPrice(open, dec));
        mHighView.setText(QuoteUtils.getPrice(high, dec));
        mLowView.setText(QuoteUtils.getPrice(low, dec));
        mCloseView.setText(QuoteUtils.getPrice(close, dec));

        String percent = QuoteUtils.getPercentWithSign(changePct, dec);
        mChangePctView.setText(percent);
        mChangePctView.setTextColor(BUtils.getColor(mContext, changePct, R.attr.market_stock_detail_chart_cross_line_value));
        UIUtils.autoFitTextSize(mChangePctView);

        // Each of open, high, low and close gets its own colour from its change against lastClose;
        // a low below it and a high above it can differ in colour.
        double o1 = QuoteUtils.getChange(open, lastClose);
        mOpenView.setTextColor(BUtils.getColor(mContext, o1, R.attr.market_stock_detail_chart_cross_line_value));
        double h1 = QuoteUtils.getChange(high, lastClose);
        mHighView.setTextColor(BUtils.getColor(mContext, h1, R.attr.market_stock_detail_chart_cross_line_value));
        double l1 = QuoteUtils.getChange(low, lastClose);
        mLowView.setTextColor(BUtils.getColor(mContext, l1, R.attr.market_stock_detail_chart_cross_line_value));
        double c1 = QuoteUtils.getChange(close, lastClose);
        mCloseView.setTextColor(BUtils.getColor(mContext, c1, R.attr.market_stock_detail_chart_cross_line_value));
        if (mChangeView != null) {
            mChangeView.setText(QuoteUtils.getWithSign(chang, dec));
            mChangeView.setTextColor(BUtils.getColor(mContext, chang, R.attr.market_stock_detail_chart_cross_line_value));
        }

        if (mVolumeView != null) {
            // Raw volume is divided by the market's display unit; with a unit of 100, a volume of
            // 12,000 becomes 120.
            float volume = candle.getVolume() / MarketUtils.getShowVolumeUnit(marketId);
            boolean isTaiWanTheme = ThemeUtil.isTW(mContext);

            // Unit suffix: 手 for HS markets; 張 or 张 for HK options, depending on whether the TW
            // theme is active; 股 otherwise.
            String unit1 = Fields.HELPER.isHSMarket(marketId) ? "手" : Stocks.isHKOption(marketId) ? (isTaiWanTheme ? "張" : "张") : "股";
            // The large-unit form starts at 1,000 with HK units and at 10,000 otherwise, so a
            // volume of 5,000 switches only under HK units.
            boolean isUsingHallMillion = volume >= (isUsingHKUnit ? 1000 : 10000);
            String text = QuoteUtils.getVolume(volume, 2, isUsingHKUnit, unit, isUsingHallMillion);
            text += unit1;
            mVolumeView.setText(text);
            mVolumeView.setTextSize(12f);
        }

        if (mAmountView != null) {
            double amount = candle.getAmount();
            // Amount always passes true for the large-unit flag, unlike volume, which uses the
            // threshold above.
            String text = QuoteUtils.getAmount(amount, 2, isUsingHKUnit, unit, true);
            mAmountView.setText(text);
        }
    }

    @Override
    public void setTimePattern(String pattern) {
        this.timePattern = pattern;
    }
}
