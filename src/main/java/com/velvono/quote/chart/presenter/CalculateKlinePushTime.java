/*
 * Works out, from the server time and the start time of the last local candle, which candle time a
 * pushed tick belongs to for the current period, and whether it opens a new candle or updates the
 * last one. reset() loads the per-tick values and setOCTime() supplies the trading sessions; the
 * other methods only read these fields. getKlineTime() dispatches by period: 1-minute adds an
 * offset, day and week follow the trading day, and other periods snap to session-aware boundaries
 * through getKlineTimeInMinute(). isNewTimeKline() and isSameTimeKline() compare with
 * lastKlineTime using a rule chosen per period.
 */
package com.velvono.quote.chart.presenter;

import android.text.TextUtils;

import com.velvono.quote.entity2.IOCTime;
import com.velvono.quote.entity2.ITradeTime;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.quote.entity2.SymbolOCTime;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：计算推送最新K线推送时间，可参考：{@link DateTimeUtils}
 * <p>
 *
 */

class CalculateKlinePushTime {

    private long serverTime;
    private long lastKlineTime;// 最后一根K线，开始时间点。
    private long timeMode;
    private long timePeriod;
    private long offset;
    /**
     * True when the server time in seconds is a whole minute, e.g. 36000 gives true and 36030
     * gives false; this picks whole-hour or half-hour alignment for hourly candles.
     */
    private boolean isIntegralPoint = true;
    /**
     * Session source: holiday-specific times when given, otherwise the market's normal times.
     */
    private ITradeTime tradeTime;
    private MarketInfo marketInfo;

    /**
     * 初始化基础参数
     *
     * @param serverTime     服务端时间
     * @param lastKlineTime  本地最新K线时间点
     * @param timeMode       时间单位（毫秒），如1分钟、1天
     * @param timePeriod     时间间隔:分时，1m，3m，15m，60m，1D，1M
     * @param realTimeSecond 服务器时间，单位为秒数。
     */
    void reset(long serverTime, long lastKlineTime, long timeMode, long timePeriod, int realTimeSecond) {
        this.serverTime = serverTime;
        this.lastKlineTime = lastKlineTime;
        this.timeMode = timeMode;
        this.timePeriod = timePeriod;
        // One minute of offset applies only in 1-minute mode; for a day mode of 86400000 the
        // offset is 0.
        this.offset = timeMode == 60000L ? timeMode : 0;
        this.isIntegralPoint = (realTimeSecond % 60) == 0;
    }

    /**
     * 设置开收市时间
     *
     * @param marketInfo 开收市时间
     * @param ioc        节假日时间
     */
    void setOCTime(MarketInfo marketInfo, SymbolOCTime ioc) {
        this.tradeTime = ioc == null ? marketInfo : ioc;
        this.marketInfo = marketInfo;
    }

    /**
     * 计算天K线的周期
     *
     * @return
     */
    private long getKlineTimeInDay() {
        // min is the number of minutes since the trading day's start. Example: start T, server
        // time T+22h gives min 1320; if that passes the last close and there is a night session,
        // the result is T plus one day, otherwise serverTime plus offset.
        long tradeDayTime = getTradeDayTime();
        int min = (int) ((serverTime - tradeDayTime) / (1000 * 60));
        long currentTime;
        long firstTradeTime;
        if (tradeTime != null && min > tradeTime.getLastClose() && tradeTime.hasNightPlate()) { // 属于夜盘
            // 下一个交易日
            currentTime = tradeDayTime;
            firstTradeTime = 86400000L;
        } else { // 按服务器时间
            currentTime = serverTime;
            firstTradeTime = offset;
        }
        return currentTime + firstTradeTime;
    }

    /**
     * Returns the end minute of the period bucket that holds the current minute, with session
     * times shifted by openTimeOffset. It returns -1 with no sessions, before the first open, or
     * on a missing session. A bucket that runs past a session close is capped at the close.
     */
    private int getKlineTimeInMinute(int openTimeOffset) { /* 不满足1D的K线周期 */
        if (null != tradeTime) {
            int ocCount = tradeTime.getOCTimeCount();
            int currentMin = (int) DateTimeUtils.getMinute(DateTimeUtils.getTime(serverTime));
            int periodMin = (int) (timePeriod / (1000 * 60));
            LogUtils.PUSH.i("servertime=" + currentMin + ", period=" + periodMin);
            int closeTime = -1;
            int openTime = -1;
            for (int i = 0; i < ocCount; i++) {
                IOCTime ioc = tradeTime.findOCTimeBy(i);
                if (null == ioc) {
                    return -1;
                }
                int oTime = ioc.getOpen() + openTimeOffset;
                int cTime = ioc.getClose() + openTimeOffset;
                if (i == 0) { // 在第一个交易段开始之前
                    if (currentMin < oTime) {
                        return -1;
                    }
                } else {
                    // Example: 60-minute period, sessions 570-660 and 780-900. The first session
                    // ends with bucket 630-660, so ogap is 30, and minutes 780-809 return 660 to
                    // join that bucket; counting then resumes from 810.
                    int ogap = closeTime - openTime; // 上一交易段最后一根K线的长度
                    boolean isNotMergedPeriod = ogap != periodMin;
                    if (isNotMergedPeriod) {
                        // 上一段未满一个周期，补足到本段
                        int nextOpen = oTime + (periodMin - ogap);
                        if (currentMin >= oTime && currentMin < nextOpen) {
                            return closeTime;
                        }
                        oTime = nextOpen;
                    }
                }
                if (oTime != -1) { // 需要计算M分钟K线周期
                    while (true) {
                        int nTime = oTime + periodMin;
                        if (currentMin >= oTime && currentMin < nTime) {
                            // Example: sessions 570-690 and 780-900, period 60, current minute
                            // 800: buckets 570-630 and 630-690 fill the first session exactly, so
                            // 780-840 matches and 840 is returned.
                            return Math.min(nTime, cTime);
                        } else if (currentMin >= cTime && i == ocCount - 1) {
                            // 已经在最后一个交易段
                            if (tradeTime.hasNightPlate()) { // 盘后时间，属于上一个交易日夜盘的天数
                                // After the last close with a night session, sessions are shifted
                                // by a full day (1440 minutes) and the search runs again.
                                return getKlineTimeInMinute(openTimeOffset + 1440);
                            }
                            return cTime;
                        } else if (nTime >= cTime) {
                            openTime = oTime;
                            closeTime = cTime;
                            break;
                        }
                        oTime = nTime;
                    }
                } else {
                    closeTime = oTime;
                    openTime = closeTime;
                }
            }
        }
        return -1;
    }

    /**
     * 鉴于业务，需要对K线合并的时间，重新标记时间，方便时间对齐
     *
     * @return
     */
    private long getNewTimeByPeriod() {
        // base0 is the server time floored to timeMode. Without a session match, it returns the
        // end of the aligned bucket; with a match, it returns the trading day start plus the
        // bucket end minute.
        int klineTimeInMinute = getKlineTimeInMinute(0);
        long base0;
        long base1;
        base0 = serverTime / timeMode;
        base0 = base0 * timeMode;
        if (timePeriod == 3600000L) {
            if (klineTimeInMinute == -1) {
                if (!isIntegralPoint) {
                    // 非整点：按半小时对齐
                    long mod = base0 % 3600000L;
                    base1 = base0 / 1800000L;
                    base1 = base1 * 1800000L;
                    return mod >= 1800000L ? base1 + 3600000L : base1 +
                            1800000L;
                } else {
                    // Whole-minute case: 10:40 gives the next full hour, 11:00.
                    base0 = base0 / 3600000L;
                    base0 = base0 * 3600000L;
                    return base0 + 3600000L;
                }
            } else {
                // 按交易日开始时间加分钟数计算
                base0 = getTradeDayTime();
                return base0 + (klineTimeInMinute * 60 * 1000);
            }
        } else {
            if (klineTimeInMinute == -1) {
                // Example: 15-minute period, 10:07 floors to 10:00 and returns 10:15.
                base0 = base0 / timePeriod;
                base0 = base0 * timePeriod;
                return base0 + timePeriod;
            } else {
                base0 = getTradeDayTime();
                return base0 + (klineTimeInMinute * 60 * 1000);
            }
        }
    }

    /**
     * Formats server time with the device-locale pattern "yyyy-M-d H:m:s", asks the market for the
     * current trade day, and parses the answer with the same pattern. Without market info, or when
     * the answer does not parse, it falls back to server time floored to a UTC day boundary.
     */
    private long getTradeDayTime() {
        if (marketInfo != null) { // 确保精准
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d " +
                    "H:m:s", Locale.getDefault());
            String time = simpleDateFormat.format(new Date(serverTime));
            String tradeDay = marketInfo.getCurrentTradeDay(time);
            try {
                Date date = simpleDateFormat.parse(tradeDay);
                if (date != null) { // 标记交易日的开始
                    return date.getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return serverTime / 86400000L * 86400000L;
    }

    /**
     * 获取K线周期对应的时间
     *
     * @return
     */
    long getKlineTime() {
        // 1-minute candles use server time plus offset; day and week use the trading-day rule; all
        // other periods use the aligned bucket end.
        if (timePeriod == 60000L) {
            return serverTime + offset;
        } else if (timePeriod == 86400000L || timePeriod == 604800000L) {
            return getKlineTimeInDay();
        }
        return getNewTimeByPeriod(); // 其他周期按对齐后的时间
    }

    /**
     * 新的K线点位出现了
     *
     * @return 新出现点位
     */
    boolean isNewTimeKline() {
        boolean result = false;
        if (timePeriod == 60000L) { // 1.1分钟K线
            // 是否过了一分钟？
            long klineTime = getKlineTime();
            long nt1 = klineTime / timeMode;
            long lkt = lastKlineTime / timeMode;
            LogUtils.DEBUG.i("test", "serverTime=" + klineTime + "/" + DateTimeUtils.getTime(klineTime)
                    + ",lastKlineTime=" + lastKlineTime + "/" + DateTimeUtils.getTime(lastKlineTime)
                    + ",timeMode=" + timeMode);
            LogUtils.DEBUG.i("test", "dayTime=" + nt1 + ", lastKlineDayTime=" + lkt);
            return nt1 > lkt;
        } else if (timePeriod == 86400000L) {// 2.日K
            // 不能出现历史时间比当前交易日大。
            String kline = DateTimeUtils.convertToDate(getKlineTime(), "yyyy-MM-dd");
            String dto = DateTimeUtils.convertToDate(lastKlineTime, "yyyy-MM-dd");
            // Same calendar date means no new candle; otherwise new only when the kline date is
            // later, so an older date never starts a candle.
            if (TextUtils.equals(kline, dto)) { // 相同的天
                result = false;
            } else { // 比较时间先后
                long kt = DateTimeUtils.convert2Time(kline, "yyyy-MM-dd");
                long dt = DateTimeUtils.convert2Time(dto, "yyyy-MM-dd");
                result = kt > dt;
            }
        } else if (timePeriod == 604800000L) { // 3.周K
            String kline = DateTimeUtils.getTime(lastKlineTime, "yyyy-MM-dd");
            String k0 = DateTimeUtils.getTime(serverTime, "yyyy-MM-dd");
            long k1 = DateTimeUtils.getTime(k0, "yyyy-MM-dd");
            long k2 = DateTimeUtils.getTime(kline, "yyyy-MM-dd");
            // Any server date later than the last candle's date counts as a new weekly candle.
            result = k1 > k2;
        } else if (timePeriod == 2592000000L) {// 4.M
            long nt0 = serverTime / timeMode;
            long nt1 = lastKlineTime / timeMode;
            result = nt0 > nt1;
        } else { // 分钟K线
            long offsetTime = getNewTimeByPeriod();
            long t0 = serverTime / timeMode;
            t0 = t0 * timeMode;
            // 此处的时间已经被重新加工了
            result = !((offsetTime < lastKlineTime) && (t0 < lastKlineTime));
        }
        return result;
    }

    /**
     * 是否是当前同一根K线
     *
     * @return 是同一根K线
     */
    boolean isSameTimeKline() {
        boolean result;
        if (timePeriod == 60000L) {
            // 1.1分钟K线
            long nt0 = getKlineTime();
            nt0 = nt0 / timeMode;
            long nt1 = lastKlineTime / timeMode;
            // A zero bucket never counts as the same candle.
            result = (nt0 == nt1) && (nt0 != 0L);
        } else if (timePeriod == 86400000L) {
            // 2.日K
            String kline = DateTimeUtils.convertToDate(getKlineTime(), "yyyy-MM-dd");
            String dto = DateTimeUtils.convertToDate(lastKlineTime, "yyyy-MM-dd");
            result = TextUtils.equals(kline, dto);
        } else if (timePeriod == 604800000L) {
            // 3.周K
            String kline = DateTimeUtils.getTime(lastKlineTime, "yyyy-MM-dd");
            result = TextUtils.equals(kline, DateTimeUtils.getTime(serverTime, "yyyy-MM-dd"));
        } else if (timePeriod == 2592000000L) {
            // 4.M
            long nt0 = serverTime / timeMode;
            long nt1 = lastKlineTime / timeMode;
            result = (nt0 == nt1);
        } else {
            // 分钟K线
            long offsetTime = getNewTimeByPeriod();
            long t0 = serverTime / timeMode;
            t0 = t0 * timeMode;
            // 此处的时间已经被重新加工了
            result = !((offsetTime >= lastKlineTime) && (t0 >= lastKlineTime));
        }
        return result;
    }
}
