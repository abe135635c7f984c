/*
 * Watchlist stock that layers an optional live quotation, newSymbol, over the BaseStock fields.
 * copyOnly and copySymbolDetail install newSymbol after the base copy; copyPush updates the base
 * and forwards the push to newSymbol when one is set. Most getters read newSymbol when present and
 * otherwise fall back to base fields or fixed defaults (0, NaN or 2 decimals). Push state is the
 * OR of the base flag and the quote's flag, and clearing resets both. sortId holds the stored
 * watchlist order used by the list's default sort.
 */
package com.dz.app.main.optional.entity;

import com.dz.app.base.BaseStock;
import com.dz.app.base.SimpleStock;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.util.QuoteUtils;

public class OptionalBean extends BaseStock {
    /**
     * Fallback sort key: the comparator starts from it and keeps it when neither a column field
     * nor a code comparison applies.
     */
    public int sortId = 0;

    @Override
    public void clearCopyPushState() {
        super.clearCopyPushState();

        if (null != newSymbol) {
            newSymbol.clearCopyPushState();
        }
    }

    @Override
    public void copyOnly(ViewQuotation newSymbol) {
        super.copyOnly(newSymbol);
        this.newSymbol = newSymbol;
    }

    @Override
    public void copyPush(ViewQuotation push) {
        super.copyPush(push);
        // A push that arrives before copyOnly or copySymbolDetail updates only the base fields.
        if (null != this.newSymbol) {
            this.newSymbol.copyPush(push);
        }
    }

    @Override
    public void copySymbolDetail(ViewQuotation detail) {
        super.copySymbolDetail(detail);
        this.newSymbol = detail;
    }

    @Override
    public double getChange() {
        return null != newSymbol ? newSymbol.getChange() : super.getChange();
    }

    @Override
    public double getChangePct() {
        return null != newSymbol ? newSymbol.getChangePct() : super.getChangePct();
    }

    public int getDec() {
        return null != newSymbol ? newSymbol.getDec() : dec;
    }

    /**
     * Null until copyOnly or copySymbolDetail runs; every getter checks it first.
     */
    private ViewQuotation newSymbol;

    public OptionalBean() {
        super();
    }

    public OptionalBean(SimpleStock base) {
        super(base);
    }

    /**
     * 自选股
     *
     * @param sortId 排序ID
     */
    public OptionalBean(SimpleStock base, int sortId) {
        super(base);
        this.sortId = sortId;
    }

    /**
     * 自选股
     *
     * @param sortId 排序ID
     */
    public OptionalBean(SimpleStock base, int sortId, int sourceTag) {
        super(base);
        this.sortId = sortId;
        // A sourceTag of 1 sets a fixed flag value; any other tag leaves symbolFlag at 0.
        this.symbolFlag = (sourceTag == 1 ? 327680 : 0);
    }

    public double getDealAmount() {
        // Amount and volume default to 0 without a quote, so those rows sort as zero.
        return null != newSymbol ? newSymbol.getAmount() : 0.00d;
    }

    public double getDealVolume() {
        return null != newSymbol ? newSymbol.getVolume() : 0.00d;
    }

    public double getAmplitudeRate() {
        return null == this.newSymbol ? 0.0d : this.newSymbol.getPriceAmplitude();
    }

    public double getHSRate() {
        return null == this.newSymbol ? 0.0d : this.newSymbol.getTradeRate();
    }

    public double getLastClose() {
        return null != newSymbol ? newSymbol.getPrevClose() : lastClose;
    }

    public double getMv() {
        // Combines the base price field with the quote's total capital; without a quote the result
        // is 0.
        return null == this.newSymbol ? 0.0d : QuoteUtils.getMv(price, this.newSymbol.getAllCapital());
    }

    public int getOtherDec() {
        // Example: with no quote, dec 0 gives 2 and dec 3 gives 3; with a quote, the quote's dec
        // is used unchanged.
        return null != newSymbol ? newSymbol.getDec() : dec == 0 ? 2 : dec;
    }

    /*
     * 市盈率
     *
     * @return 市盈率
     */
    public double getPe() {
        if (null == this.newSymbol) {
            return 0.0d;
        }
        double cur = QuoteUtils.getPe(this.newSymbol.getPrice(), this.newSymbol.getPerIncome());
        // When the price/income calculation yields NaN, the quote's own PE value is returned
        // instead.
        return Double.isNaN(cur) ? this.newSymbol.getPe() : cur;
    }

    public double getPrice() {
        return null != newSymbol ? newSymbol.getPrice() : price;
    }

    /*
     * 获取委比（买卖五档）
     *
     * @return 委比
     */
    public double getWb() {
        if (null == this.newSymbol) {
            return 0.0d;
        }
        // The ratio is built from the first five bid-level and five ask-level volumes of the
        // quote.
        return QuoteUtils.getWbPct(ViewQuotation.Companion.getBuyVolumes(newSymbol, 5),
                ViewQuotation.Companion.getSellVolumes(newSymbol, 5));
    }

    /*
     * 获取量比
     *
     * @return 量比
     */
    public double getVolumeRate() {
        // Unlike the other getters, this returns NaN without a quote; the list comparator maps
        // that NaN to 0.
        return null != this.newSymbol ? this.newSymbol.getVolumeRate() : Double.NaN;
    }

    @Override
    public boolean isCopyPush() {
        // True when either the base fields or the attached quote were marked by a push.
        return super.isCopyPush() || (null != newSymbol && newSymbol.isCopyPush());
    }
}
