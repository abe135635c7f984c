/*
 * Holds intraday time-sharing data as a two-level structure: the outer bean carries the symbol,
 * the reference prices and a list of day groups, and each day group carries its own previous close
 * and a list of per-minute points. The points reuse the kline item type unchanged. At both levels,
 * `hasData` is true only for a non-null, non-empty list.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.List;

/**
 * 分时走势数据
 */
public class DZQuoteTrend extends DZBaseBean {

    /**
     * An empty subclass, so a trend point has exactly the fields of a kline item.
     */
    public static class DZQuoteTrendItem extends DZQuoteKline.DZQuoteKlineItem {}

    public static class DZQuoteTrendDayItem extends DZBaseBean {
        public long day; //	trade_day
        /**
         * Defaults to NaN so that a day without a previous close can be told apart from a real 0.
         */
        public double prevClose = Double.NaN; // 前收价（昨收价）
        public List<DZQuoteTrendItem> dataList;

        @Override
        public boolean hasData() {
            // Checks only the day's own points; an outer bean may still have data even when one of
            // its days is empty.
            return null != dataList && dataList.size() > 0;
        }

        @NonNull
        @Override
        public String toString() {
            return "["
                    + day + ", "
                    + prevClose + ", "
                    + "dataList=" + dataList
                    + "]";
        }
    }

    public int market_id;
    public String code;
    /**
     * Unlike `prevClose` in the day item, these primitive doubles default to 0.0, so 0 here can
     * also mean "not received".
     */
    public double prev_close, prev_settle, prev_refer_price;
    /**
     * `range` is a plain string with no helper methods in this class, so callers compare it
     * against these literals themselves.
     */
    public String range;    // 盘前:"prev" |盘中:"in" |盘后:"post" | all : "all"
    public String time;     // 当前时间

    public List<DZQuoteTrendDayItem> dataList;

    @Override
    public boolean hasData() {
        return null != dataList && dataList.size() > 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "["
                + market_id + ", "
                + code + ", "
                + prev_close + ", "
                + prev_settle + ", "
                + prev_refer_price + ", "
                + "dataList=" + dataList
                + "]";
    }
}
