/*
 * Provides a single shared helper for the trading-time checks used when filling gaps in chart
 * data. It tests whether a timestamp falls inside a market session, maps a timestamp to its trade
 * day, and lines a volume-rate series up with the trend chart's time points. isTradeTime turns a
 * time into minutes since the start of its trade day and passes that through validTrendData to the
 * ITradeTime session lookup. parseVolumeRateList builds keys from the chart points with
 * getTimesBy, indexes the volume records with getVolumeRateMap, and fills missing points forward.
 */
package com.velvono.quote;

import android.text.TextUtils;

import com.velvono.quote.chart.StockChartBean;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity.ViewVolumeRate;
import com.velvono.quote.entity2.IOCTime;
import com.velvono.quote.entity2.ITradeTime;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.quote.entity2.SymbolOCTime;
import com.velvono.quote.entity2.TrendData;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.NumberUtils;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 价格 K 线图 数据 点 补点 辅助类
 *
 */
public class PointSupplement {
    /**
     * Holds the one instance, created on the first getInstance call and reused afterwards.
     */
    private static PointSupplement OBJECT;

    /**
     * Private, so instances come only from getInstance.
     */
    private PointSupplement() {

    }

    // 保存 PointSupplement 类对象
    public static PointSupplement getInstance() {
        if (null == OBJECT) {
            OBJECT = new PointSupplement();
        }
        return OBJECT;
    }

    /**
     * 根据服务器时间获取日期
     *
     * @param timeParam 时间字符串
     */
    public String getDayByServerTime(final String timeParam) {
        return DateTimeUtils.getDayByServerTime(timeParam);
    }

    /**
     * 判断该时间是否处于市场交易时段内
     *
     * @param markets 市场对象
     * @param timeStr 时间字符串
     */
    public boolean isTradeTime(MarketInfo markets, String timeStr) {
        // A null market or an empty time returns false without any session lookup.
        if (markets != null && !TextUtils.isEmpty(timeStr)) {
            // Subtracting the trade day's start and dividing by 60000 gives minutes into the trade
            // day: a time 5,400,000 ms after the start gives 90.
            long tradeDayTime = DateTimeUtils.getTime(markets.getCurrentTradeDay(timeStr));
            // 距交易日起点的分钟数
            return validTrendData(markets, (DateTimeUtils.getTime(timeStr) - tradeDayTime) / 60000L);
        }
        return false;
    }

    /**
     * 分时 判断该记录是否能补点
     *
     * @param timeTransfer 市场交易时间
     * @param timeParam    该记录时间参数
     */
    public boolean validTrendData(final ITradeTime timeTransfer, long timeParam) {
        // A minute counts as tradable only when the ITradeTime finds a session containing it; a
        // null ITradeTime gives false.
        IOCTime time = findOCTimeBy(timeTransfer, timeParam);
        return (time != null);
    }


    /**
     * 根据时间，获取 分时数据 时间段
     *
     * @param timeTransfer 市场交易时间
     * @param timeParam    交易时间分钟
     */
    private IOCTime findOCTimeBy(final ITradeTime timeTransfer, long timeParam) {
        if (null != timeTransfer) {
            return timeTransfer.findOCTimeBy(timeParam);
        }
        return null;
    }

    /**
     * 根据 时间 获取 所属 交易日
     *
     * @param timeStr      时间字符串
     * @param markets      市场对象
     * @param symbolOCTime 股票开收市时间对象
     */
    public String getTradeDay(String timeStr, MarketInfo markets, SymbolOCTime symbolOCTime) {
        long createTime = DateTimeUtils.getTime(timeStr);
        // Minute value used for the night-session checks; createTime is kept in milliseconds for
        // the next-trade-day lookup.
        long market_stock_time = DateTimeUtils.getMinute(timeStr);

        boolean isCurStockInNightTime;
        // Symbol-specific session times take precedence over the market-wide ones. markets must
        // not be null, because the trade-day lookups below always use it.
        if (symbolOCTime != null) {
            isCurStockInNightTime = symbolOCTime.inNightPlateTime(market_stock_time);
        } else {
            isCurStockInNightTime = markets.inNightPlateTime(market_stock_time);
        }

        // 夜盘时间的数据属于下一个交易日
        String imResultTime;
        boolean market_isTwoNight = symbolOCTime != null ? symbolOCTime.hasNightPlate() : markets.hasNightPlate();
        // Night-session data, and data between two trade days for instruments that have a night
        // session, belong to the next trade day. The between-days check runs only when a night
        // session exists.
        if (isCurStockInNightTime
                || (market_isTwoNight && markets.isBetweenTwoTradeDay(timeStr))) {
            imResultTime = markets.getNextTradeDay(DateTimeUtils.getTime(createTime));
        } else {
            imResultTime = markets.getCurrentTradeDay(timeStr);
        }
        return imResultTime;
    }

    /**
     * 建立 分时指标
     */
    public List<ViewVolumeRate> parseVolumeRateList(List<ViewVolumeRate> volumeRateList, StockChartBean<TrendData> trendChartBean, ViewSimpleStock viewSimpleStock) {
        // Produces one entry per chart point, in the chart's order. A point with no record copies
        // the last record's code and values, or uses zeros and the stock's code before the first
        // record.
        int marketId = viewSimpleStock.getMarketId();
        List<String> times = getTimesBy(trendChartBean);
        int timeSize = times.size();
        HashMap<String, ViewVolumeRate> map = getVolumeRateMap(volumeRateList);
        List<ViewVolumeRate> result = new ArrayList<>(timeSize);
        ViewVolumeRate lastVolumeRate = null;
        for (int i = 0; i < timeSize; i++) {
            boolean isDataExist = false;
            String time = times.get(i);
            ViewVolumeRate volumeRate = map.get(time);
            if (volumeRate != null) {
                isDataExist = true;
                result.add(volumeRate);
                lastVolumeRate = volumeRate;
            }
            if (!isDataExist) {
                // The key is milliseconds including the timezone offset, so the filled entry's
                // time in seconds includes that offset too.
                long timeInSec = NumberUtils.toLong(time) / 1000;
                if (lastVolumeRate == null) {
                    result.add(ViewVolumeRate.Companion.create(marketId, viewSimpleStock.getCode(), timeInSec, 0, 0, 0));
                } else {
                    result.add(ViewVolumeRate.Companion.create(marketId, lastVolumeRate.getCode(), timeInSec,
                            lastVolumeRate.getVolumeRate(), lastVolumeRate.getBuyVolumeSum(), lastVolumeRate.getSellVolumeSum()));
                }
            }
        }
        // Returns a new list holding the same entries.
        return new ArrayList<>(result);
    }

    private HashMap<String, ViewVolumeRate> getVolumeRateMap(List<ViewVolumeRate> volumeRateList) {
        // Keys are seconds times 1000. When two items share a time the later one wins, null items
        // are skipped, and a null list throws.
        HashMap<String, ViewVolumeRate> map = new HashMap<>();
        for (ViewVolumeRate item : volumeRateList) {
            if (item != null) {
                map.put(String.valueOf(item.getTime() * 1000L), item);
            }
        }
        return map;
    }

    private List<String> getTimesBy(StockChartBean<TrendData> trendChartBean) {
        AbstractSet<TrendData> dataSet = trendChartBean.getDataSet();
        List<String> times = new ArrayList<>(dataSet.size());
        // 时区信息
        int[] timeZoneDate = DateTimeUtils.getTimeZone();
        // 一小时的毫秒数
        int timeCoe = 3600000;
        // 时区的小时偏移
        int newHoursZone = timeZoneDate[0];
        for (TrendData data : dataSet) {
            // 时间戳 + 时区偏移
            long timeMills = data.getTime() + (timeCoe * newHoursZone);
            times.add(String.valueOf(timeMills));
        }
        return times;
    }

}
