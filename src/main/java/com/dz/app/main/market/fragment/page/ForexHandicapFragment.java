/*
 * Forex quotes have no extra handicap section: updateMoreHandicap does nothing and getMoreTitles
 * supplies no array. The common block shows the high, low, best buy, best sell and open prices
 * formatted with getDec, plus the amplitude as a percentage. The five prices are coloured against
 * the previous close.
 */
package com.dz.app.main.market.fragment.page;

import com.dz.app.R;
import com.dz.app.main.market.widget.CommonHandicap;
import com.dz.app.main.market.widget.HandicapLine;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.util.QuoteUtils;

/**
 * 更多盘口tab-外汇界面实现
 */
public class ForexHandicapFragment extends AbsHandicapFragment {

    /**
     * Left empty because no more-titles are supplied for forex.
     */
    @Override
    protected void updateMoreHandicap(ViewQuotation symbol, HandicapLine line, int pos) {
        // 外汇品种暂无更多盘口
    }

    @Override
    protected void updateCommonHandicap(ViewQuotation symbol, CommonHandicap handicap) {
        int dec = getDec();
        double prevClose = symbol.getPrevClose();
        double high = symbol.getHigh();
        double low = symbol.getLow();
        double open = symbol.getOpen();
        double amplitude = symbol.getPriceAmplitude();
        // 买一
        ViewQuotation.VolumePrice volumePrice = symbol.getBuy(0);
        // A missing first buy level becomes NaN and is passed on to formatting and colouring like
        // any other price.
        double buy = (volumePrice != null) ? volumePrice.getPrice() : Double.NaN;

        // 卖一
        volumePrice = symbol.getSell(0);
        double sell = (volumePrice != null) ? volumePrice.getPrice() : Double.NaN;

        // Positions 0 to 5 are high, low, buy, sell, open and amplitude. setValueColor below uses
        // the same indices and gives amplitude, at index 5, no colour.
        handicap.setValues(
                QuoteUtils.getPrice(high, dec),
                QuoteUtils.getPrice(low, dec),
                QuoteUtils.getPrice(buy, dec),
                QuoteUtils.getPrice(sell, dec),
                QuoteUtils.getPrice(open, dec),
                QuoteUtils.getPercentWithoutSign(amplitude, dec)
        );

        handicap.setValueColor(0, getColor(high, prevClose));
        handicap.setValueColor(1, getColor(low, prevClose));

        handicap.setValueColor(2, getColor(buy, prevClose));
        handicap.setValueColor(3, getColor(sell, prevClose));
        handicap.setValueColor(4, getColor(open, prevClose));
    }

    @Override
    protected String[] getDefaultTitles() {
        return getContext().getResources().getStringArray(R.array.forex_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        // No extra title set is provided, which matches the empty updateMoreHandicap.
        return null;
    }
}
