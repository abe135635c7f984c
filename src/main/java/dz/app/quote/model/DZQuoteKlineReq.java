/*
 * Builds the candlestick request for one symbol. DZKlineParams supplies the market, code, period,
 * adjustment mode and combine mode, and the request adds the field list plus one range selector.
 * The selector is one of three: a begin/end pair sent as "time_range", a time with a count sent as
 * "first_count", or a time with a count sent as "last_count". Each selector goes out as a
 * two-element array. The shorter constructors delegate to the full one, which stores every
 * selector as given.
 */
package dz.app.quote.model;

import android.text.TextUtils;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import java.util.List;

import org.json.JSONArray;

/**
 * Description: K线（最新）
 */
public class DZQuoteKlineReq extends DZRequest {

    public final List<String> fields;

    /** 时间范围条件请求 */
    public final DZKlineTimeRankParams timeRankParams;
    /** 开始时间正序条件请求 */
    public final DZKlineTimeCountParams firstCountParams;
    /** 结束时间倒序条件请求 */
    public final DZKlineTimeCountParams lastCountParams;

    public final DZKlineParams klineParams;

    /**
     * 时间范围条件请求
     *
     * @param serverId
     * @param clientId
     * @param fields
     * @param params
     * @param timeRankParams
     */
    public DZQuoteKlineReq(String serverId, String clientId, List<String> fields, DZKlineParams params, DZKlineTimeRankParams timeRankParams) {
        // Leaves both count selectors null, so getBody sends time_range.
        this(serverId, clientId, fields, params, timeRankParams, null, null);
    }

    /**
     * 时间正序/倒序条件请求
     *
     * @param serverId
     * @param clientId
     * @param fields
     * @param params
     * @param countParams
     * @param isForward
     */
    public DZQuoteKlineReq(String serverId, String clientId, List<String> fields, DZKlineParams params, DZKlineTimeCountParams countParams, boolean isForward) {
        // isForward picks the slot that receives countParams and leaves the other null. For
        // example, true sends it as first_count and false sends it as last_count.
        this(serverId, clientId, fields, params, null, isForward ? countParams : null, isForward ? null : countParams);
    }

    /**
     * All three selectors can be passed here. getBody sends only the first non-null one, in the
     * order time range, first count, last count, and sends none when all are null.
     */
    public DZQuoteKlineReq(String serverId, String clientId, List<String> fields, DZKlineParams params, DZKlineTimeRankParams timeRankParams, DZKlineTimeCountParams firstCountParams, DZKlineTimeCountParams lastCountParams) {
        super(serverId, clientId);
        this.fields = fields;
        this.klineParams = params;
        this.timeRankParams = timeRankParams;
        this.firstCountParams = firstCountParams;
        this.lastCountParams = lastCountParams;
    }

    @Override
    public int getSf() {
        return 0x17;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        // Starts from the symbol and period keys of klineParams. With klineParams null, the body
        // has no market_id or code.
        DZJSONParamsWrapper body = klineParams != null ? klineParams.getBody() : new DZJSONParamsWrapper();
        body.put("fields", createFields(fields));
        if (timeRankParams != null) {
            body.put("time_range", timeRankParams.getArrayBody());
        } else if (firstCountParams != null) {
            body.put("first_count", firstCountParams.getArrayBody());
        } else if (lastCountParams != null) {
            body.put("last_count", lastCountParams.getArrayBody());
        }
        return body;
    }

    /**
     * A time anchor with a count, written as [time, count]; for example, count 100 gives [time,
     * 100].
     */
    public static class DZKlineTimeCountParams extends DZParams {

        public final String time;
        public final int count;

        public DZKlineTimeCountParams(String time, int count) {
            this.time = time;
            this.count = count;
            // Checked after the fields are set, yet a count of 0 or less still makes construction
            // throw. Any instance that exists therefore has count >= 1.
            if (count <= 0) {
                throw new IllegalArgumentException("count must be positive.");
            }
        }

        @Override
        public JSONArray getArrayBody() {
            JSONArray arrayBody = new JSONArray();
            arrayBody.put(time);
            arrayBody.put(count);
            return arrayBody;
        }
    }

    /**
     * Written as [beginTime, endTime]. Neither value is checked or put in order here.
     */
    public static class DZKlineTimeRankParams extends DZParams {

        public final String beginTime;
        public final String endTime;

        public DZKlineTimeRankParams(String beginTime, String endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }

        @Override
        public JSONArray getArrayBody() {
            JSONArray arrayBody = new JSONArray();
            arrayBody.put(beginTime);
            arrayBody.put(endTime);
            return arrayBody;
        }
    }

    /**
     * Among the period constants, MINUTE/MINUTES and DAY/DAYS hold the same strings, so either
     * name of a pair sends the same value.
     */
    public static class DZKlineParams extends DZParams {

        /** K类型 */
        public static final String PERIOD_MINUTE = "min";
        /** K类型 */
        public static final String PERIOD_MINUTES = "min";
        /** K类型 */
        public static final String PERIOD_DAY = "day";
        /** K类型 */
        public static final String PERIOD_DAYS = "day";
        /** K类型 */
        public static final String PERIOD_WEEK = "week";
        /** K类型 */
        public static final String PERIOD_MONTH = "month";
        /** K类型 */
        public static final String PERIOD_YEAR = "year";

        /** 复权类型 向前复权 */
        public static final String ADJ_BEFORE = "before";
        /** 复权类型 向后复权 */
        public static final String ADJ_AFTER = "after";

        /** 日内组合 仅会合并交易日的数据 */
        public static final String MMK_IN_DAY = "in_day";
        /** 按交易时段合并 */
        public static final String MMK_IN_SECTION = "in_section";

        public final int market_id;
        public int tickType = 0;
        public final String code;
        /**
         * period and adj_mode are passed through unchecked; the constants above give the values
         * used, such as PERIOD_DAY and ADJ_AFTER.
         */
        public final String period; // eg. day
        public final String adj_mode; // eg. after
        public final String mmk_combine_mode;// eg. in_section

        public DZKlineParams(int market_id, String code, String period, String ajd_mode, String mmk_combine_mode) {
            this.market_id = market_id;
            this.code = code;
            this.period = period;
            this.adj_mode = ajd_mode;
            // Any value other than MMK_IN_DAY, including null, becomes MMK_IN_SECTION. So "in_day"
            // stays in_day, while "xyz" or null sends in_section; TextUtils.equals accepts null
            // without throwing.
            this.mmk_combine_mode = !TextUtils.equals(mmk_combine_mode, (MMK_IN_DAY)) ? MMK_IN_SECTION : MMK_IN_DAY;
        }

        @Override
        public DZJSONParamsWrapper getBody() {
            DZJSONParamsWrapper body = new DZJSONParamsWrapper();
            body.put("market_id", market_id);
            body.put("code", code);
            body.put("period", this.period);
            body.put("adj_mode", this.adj_mode);
            body.put("mmk_combine_mode", this.mmk_combine_mode);

            return body;
        }
    }

    /**
     * String keys for this request's fields list. Unlike the other requests, this DZField does not
     * extend the snapshot DZField constants.
     */
    public static class DZField {
        /**
         * 成交额 Double
         */
        public static final String amount = "amount";
        /**
         * 成交量 Double
         */
        public static final String volume = "volume";
        /**
         * 开盘价 Double
         */
        public static final String open = "open";
        /**
         * 最高价 Double
         */
        public static final String high = "high";
        /**
         * 最低价 Double
         */
        public static final String low = "low";
        /**
         * 收盘价 Double
         */
        public static final String close = "close";
        /**
         * 均价 Double
         */
        public static final String avg = "avg";
        public static final String hold = "hold";
        /**
         * K线的时间
         */
        public static final String time = "time";
        public static final String trade_day = "trade_day";
    }
}
