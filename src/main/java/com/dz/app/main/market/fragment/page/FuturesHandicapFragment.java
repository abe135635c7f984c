/*
 * Futures quotes show high, low, previous settlement, open interest (hold), volume and day change
 * in hold in the common handicap. The high and low are coloured by their change from the previous
 * settlement rather than the previous close. updateMoreHandicap fills nothing, even though a
 * futures more-titles array is still returned.
 */
package com.dz.app.main.market.fragment.page;

import android.content.Context;

import com.dz.app.R;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.widget.CommonHandicap;
import com.dz.app.main.market.widget.HandicapLine;
import com.dz.common.BUtils;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.util.QuoteUtils;

/**
 * 更多盘口tab-期货界面实现
 */
public class FuturesHandicapFragment extends AbsHandicapFragment {

    @Override
    protected void updateMoreHandicap(ViewQuotation symbol, HandicapLine line, int pos) {
        // 期货暂无更多盘口
    }

    @Override
    protected void updateCommonHandicap(ViewQuotation symbol, CommonHandicap handicap) {
        // The same decimal count formats both the prices and the volume-style figures.
        int dec = getDec();
        boolean isHkUnit = Stocks.isUsingHKUnit(symbol.getMarketId());
        Context context = getContext();
        String[] unitStrings = context.getResources().getStringArray(R.array.number_unit);
        // Per-market display unit that the raw volume is converted with before it is formatted
        // like the other quantity fields.
        long showVolumeUnit = MarketUtils.getShowVolumeUnit(symbol.getMarketId());
        // Positions 0 to 5 are high, low, previous settle, hold, volume and day change in hold.
        // Only 0 and 1 receive a colour below.
        handicap.setValues(
                QuoteUtils.getPrice(symbol.getHigh(), dec),
                QuoteUtils.getPrice(symbol.getLow(), dec),
                QuoteUtils.getPrice(symbol.getPrevSettle(), dec),
                QuoteUtils.getVolume(symbol.getHold(), dec, isHkUnit, unitStrings),
                QuoteUtils.getVolume(QuoteUtils.getVolume(symbol.getVolume(), showVolumeUnit), dec, isHkUnit, unitStrings),
                QuoteUtils.getVolume(symbol.getDayChangeHold(), dec, isHkUnit, unitStrings)
        );
        // The change is measured against the previous settlement and passed to BUtils.getColor
        // together with the handicap value attribute.
        double change = QuoteUtils.getChange(symbol.getHigh(), symbol.getPrevSettle());
        // 最高价
        handicap.setValueColor(0, BUtils.getColor(context, change, R.attr.market_stock_detail_handicap_value));
        // The same change variable is reused for the low, again measured against the previous
        // settlement.
        change = QuoteUtils.getChange(symbol.getLow(), symbol.getPrevSettle());
        // 最低价
        handicap.setValueColor(1, BUtils.getColor(context, change, R.attr.market_stock_detail_handicap_value));
    }

    @Override
    protected String[] getDefaultTitles() {
        return getContext().getResources().getStringArray(R.array.futures_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        return getContext().getResources().getStringArray(R.array.futures_more_handicap_titles);
    }
}
