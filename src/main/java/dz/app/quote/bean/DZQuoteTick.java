/*
 * Holds tick-by-tick trades for one symbol: `market_id`, `code` and `tick_type` identify the
 * request, and `dataList` carries one `DZQuoteTickItem` per trade. The `enPTT*` int constants
 * define trade-type codes as plain numbers. They are not contiguous: 1 to 9, 21 to 27, 40 and 52
 * to 55, declared out of numeric order. `hasData` reports whether any ticks arrived, and the
 * `toString` methods print the whole list through each item's own `toString`.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.List;

/**
 * 逐笔
 */
public class DZQuoteTick extends DZBaseBean {

    /**
     * These are compile-time int constants, so any value outside this set has no name here.
     */
    public final static int enPTTSpecialLotDir = 1;
    public final static int enPTTOddLot = 2;
    public final static int enPTTRejected = 3;
    public final static int enPTTSpecialLotNonDir = 4;
    public final static int enPTTAutomatchNonDir = 5;
    public final static int enPTTAutomatchDir = 6;
    public final static int enPTTPreOpening = 7;
    public final static int enPTTAuction = 8;
    public final static int enPTTOverseas = 9;
    public final static int enPTTCombo = 27;
    public final static int enPTTDealAtEndAuction = 40;
    public final static int enPTTFromBulletin = 52;
    public final static int enPTTFromBulletinStdCombo = 53;
    public final static int enPTTFromBulletinNonStdCombo = 54;
    public final static int enPTTFromBulletinNonStdCombo2 = 55;
    public final static int enPTTSysAuto = 21;
    public final static int enPTTSysMan = 22;
    public final static int enPTTOutExDiffBroker = 23;
    public final static int enPTTOutExDiffBrokerReg = 24;
    public final static int enPTTOutExOneBroker = 25;
    public final static int enPTTOutExOneBrokerReg = 26;

    /**
     * One trade. Unlike the snapshot bean, its numeric fields are primitives with Java defaults,
     * so an absent price reads as 0.0, not NaN.
     */
    public static class DZQuoteTickItem extends DZBaseBean {

        public String time;//最新成交时间
        // 成交标志
        //        0 主动成交
        //        1 主动卖出
        //        2 主动买入
        //        3 被动成交
        //        4 被动卖出
        //        5 被动买入
        //        6 特大单
        //        7 特大单卖出
        //        8 特大单买入
        //        12 大单
        //        13 大单卖出
        //        14 大单买入
        //        17 中单
        //        18 中单卖出
        //        19 中单买入
        //        22 小单
        //        23 小单卖出
        //        24 小单买入
        //        255 未知
        public int flag;

        public double price; //价格

        public long volume;//成交量

        public double amount;//成交额

        /**
         * Long with default 0, printed by `toString` next to `amount`.
         */
        public long hold;

        /**
         * The item's position in the feed, kept as an int and separate from its place in
         * `dataList`.
         */
        public int index;//数据索引

        public String trade_day;
        /**
         * The trade type is kept as a String, while the `enPTT*` constants in the outer class are
         * ints, so comparing the two needs a conversion.
         */
        public String trade_type;

        @NonNull
        @Override
        public String toString() {
            // Prints every field in declaration order, with no spaces after the commas, unlike the
            // outer `toString`.
            return "["
                    + time + ","
                    + flag + ","
                    + price + ","
                    + volume + ","
                    + amount + ","
                    + hold + ","
                    + index + ","
                    + trade_day + ","
                    + trade_type + "]";
        }
    }

    public int market_id;
    public String code;
    public int tick_type;

    /**
     * Null until filled; callers should go through `hasData` rather than test the list directly.
     */
    public List<DZQuoteTickItem> dataList;

    @Override
    public boolean hasData() {
        // Returns false for both a null list and an empty one, so a response with no ticks counts
        // as having no data.
        return null != dataList && dataList.size() > 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Concatenating `dataList` calls `List.toString`, which prints each item through
        // `DZQuoteTickItem.toString`, or "null" when the list is unset.
        return "["
                + market_id + ", "
                + code + ", "
                + tick_type + ", "
                + "dataList=" + dataList
                + "]";
    }
}
