/*
 * Holds the trading-session schedule for one market or symbol at a requested time: the open and
 * close of today and of the next trading day, plus optional named segments. DZDay groups one day's
 * times, and DZOpenClose is the open/close pair reused for every segment.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.ArrayList;

public class DZTradeTime extends DZBaseBean {
    public int market_id;///< 市场
    public int trade_time_id;///< 时间节点id
    public String sym_code;///< 代码
    public String time;///< 请求时间
    public DZDay cur_day;///< 当天
    public DZDay next_day;///< 下一个交易日

    /**
     * Defaults mark an unset market (-1) and an empty code; time, cur_day and next_day stay null
     * and print as null in toString.
     */
    public DZTradeTime() {
        super();
        market_id = -1;
        trade_time_id = 0;
        sym_code = "";
    }

    @NonNull
    @Override
    public String toString() {
        return "[" + time + ",[" + market_id + ',' + sym_code + ',' + trade_time_id + "],,cur_day=" + cur_day + ",next_day=" + next_day + ']';
    }

    public static class DZOpenClose extends DZBaseBean {
        public String open;
        public String close;

        @NonNull
        @Override
        public String toString() {
            return "open=" + open + ", close=" + close;
        }
    }

    public static class DZDay extends DZBaseBean {
        public String day;///< 日期
        public String open;///< 开盘时间
        public String close;///< 收盘时间
        public ArrayList<DZOpenClose> sections; ///< 中间节点（对于国内）
        public DZOpenClose mid_day; ///< 中间节点（对于国外）
        public DZOpenClose auction;///< 国内交易日开盘前9:15~9:25的集合竞价时间段
        public DZOpenClose close_auction;///< 国内交易日收盘：14:57~15:00时间段（沪市数据）
        public DZOpenClose after_market;///< 美股收盘后段信息
        public DZOpenClose pre_market;///< 美股盘前段信息
        public DZOpenClose wait_open;///< 刚开盘的等待时间信息

        /**
         * A day counts as having data only when the sections list is non-empty; a day that fills
         * only open/close or mid_day still returns false.
         */
        @Override
        public boolean hasData() {
            return sections != null && sections.size() > 0;
        }

        @NonNull
        @Override
        public String toString() {
            // Prints day, open, close, sections, after_market and auction; the other segments are
            // left out.
            return "[" + day + ", " + open + ", " + close + ", [" + sections + ']' + ", [" + after_market + "],[" + auction + ']';
        }
    }
}
