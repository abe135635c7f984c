/*
 * Wraps the point set of a StockChartBean<TrendData> for the intraday and five-day chart,
 * answering range, scale and time queries from that one set. The constructor records the previous
 * close, scans the points for the price range, and replaces a NaN or zero previous close with the
 * middle of that range. The remaining methods read the same live set to build price and average
 * lists, candle beans, time lists and axis labels. breakPoints is rebuilt only by
 * parseTimeSharingTimeMills, and the max/min range moves afterwards only through setMaxPrice and
 * setMinPrice, which can only widen it.
 */
package com.velvono.quote.chart;

import com.velvono.common.TCallback;
import com.velvono.quote.chart.canvas.CandleLine;
import com.velvono.quote.chart.canvas.Histogram;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity.ViewUSTrendRange;
import com.velvono.quote.entity2.TrendData;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TrendHelper implements ViewUSTrendRange {
    /**
     * These keys name the two lists in the map built by parsePriceListMap, which
     * parseTimeSharingAverage and parseTimeSharingPrice read back.
     */
    public static final String KEY_AVG_PRICE = "avg_price_list";
    public static final String KEY_PRICE = "price_list";
    /**
     * Holds the index of each point that starts a new calendar day. getBreakPoints hands out this
     * same list, so callers see it change on the next parseTimeSharingTimeMills call.
     */
    private final List<Integer> breakPoints = new ArrayList<>();
    private final StockChartBean<TrendData> trendData;
    // 昨收
    private double lastClose;
    // 最大值
    private double maxPrice;
    // 最小值
    private double minPrice;
    // 是否单日
    private final boolean isOneDay;
    private ViewSimpleStock stock = null;

    public TrendHelper(StockChartBean<TrendData> trendData, double lastClose, boolean isOneDay) {
        this.trendData = trendData;
        this.isOneDay = isOneDay;
        this.lastClose = lastClose;
        // A negative or NaN previous close is not written into the bean. A zero is written here
        // and then replaced below by the midpoint.
        if (lastClose >= 0 && trendData != null) {
            trendData.setYesterdayClose(String.valueOf(lastClose));
        }
        // The scan runs before any correction, so a zero price in one-day mode falls back to the
        // previous close exactly as passed in.
        Map<String, String> max2MinMap = parseTimeSharingMaxMinPrice(trendData);
        maxPrice = NumberUtils.toDouble(max2MinMap.get("maxPrice"));
        minPrice = NumberUtils.toDouble(max2MinMap.get("minPrice"));
        LogUtils.DEBUG.d("分时&5日", "max=" + max2MinMap + ", min=" + minPrice + ", prevClose=" + lastClose);
        // 未返回昨收价或昨收价为0时取最高最低价的中值
        if (Double.isNaN(lastClose) || lastClose == 0) {
            this.lastClose = (maxPrice + minPrice) / 2;
            if (trendData != null) {
                trendData.setYesterdayClose(String.valueOf(this.lastClose));
            }
        }
    }

    /**
     * Each point contributes the larger and smaller of its now and average prices, and the first
     * point seeds both extremes. The result is returned as strings; null data gives an empty map,
     * and an empty set gives "0.0" for both keys, because the int 0 in the ternary is promoted to
     * double.
     */
    private Map<String, String> parseTimeSharingMaxMinPrice(StockChartBean<TrendData> data) {
        if (data == null) {
            return new HashMap<>(0);
        }
        double maxPrice = Double.MIN_VALUE, minPrice = Double.MAX_VALUE;
        AbstractSet<TrendData> TrendData = data.getDataSet();
        int x = 0;
        for (TrendData trendData : TrendData) {
            double value = NumberUtils.toDouble(trendData.getNowPrice());
            double avg = NumberUtils.toDouble(trendData.getAveragePrice());
            // 单日下返回数据最后一个当前价为0
            if (isOneDay && value == 0) {
                if (!QuoteUtils.illegal(lastClose)) {
                    value = lastClose;
                } else {
                    value = avg;
                }
            }
            double max = Math.max(value, avg);
            double min = Math.min(value, avg);
            // A zero average would otherwise become the low, so the now price is used instead. For
            // example, value 10 with avg 0 gives min 10.
            min = min == 0 ? value : min;
            if (x == 0) {
                maxPrice = max;
                minPrice = min;
            } else {
                maxPrice = Math.max(max, maxPrice);
                // After the first point, only a strictly positive value can lower the minimum.
                minPrice = min < minPrice && min > 0 ? min : minPrice;
            }
            x++;
        }
        Map<String, String> temp = new HashMap<>();
        temp.put("maxPrice", (maxPrice == Double.MIN_VALUE ? 0 : maxPrice) + "");
        temp.put("minPrice", (minPrice == Double.MAX_VALUE ? 0 : minPrice) + "");
        return temp;
    }

    /**
     * Returns the largest turnover among the points as a string, with the first point seeding it.
     * Returns "" when there is no bean.
     */
    private String parseTimeSharingMaxTurnover() {
        if (trendData == null) {
            return "";
        }
        AbstractSet<TrendData> TrendData = trendData.getDataSet();
        int i = 0;
        float maxTurnover = 0F, prevPrice = 0F;
        try {
            for (TrendData trendData : TrendData) {
                if (i == 0) {
                    prevPrice = NumberUtils.toFloat(trendData.getNowPrice());
                    maxTurnover = NumberUtils.toFloat(trendData.getTurnover());
                } else {
                    float volume = NumberUtils.toFloat(trendData.getTurnover());
                    // The negated comparison replaces the maximum when volume is equal or larger,
                    // and also when either value is NaN, because a comparison with NaN is false.
                    if (!(maxTurnover > volume)) {
                        maxTurnover = NumberUtils.toFloat(trendData.getTurnover());
                    }
                }
                // 计算变化
                float newPrice = NumberUtils.toFloat(trendData.getNowPrice());
                float increase = newPrice - prevPrice;
                prevPrice = newPrice;
                Histogram.HistogramBean histogramBean = new Histogram.HistogramBean(increase, NumberUtils.toFloat(trendData.getTurnover()));
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxTurnover + "";
    }

    /**
     * The price range is not recomputed here, so callers widen it with setMaxPrice and
     * setMinPrice. Because the target is a set, a point equal to one already present is not added
     * again.
     */
    public void appendTrend(TrendData d) {
        if (trendData != null) {
            trendData.getDataSet().add(d);
        }
    }

    /**
     * Copies the set to an array to reach the last point in iteration order. Returns null when
     * there is no data.
     */
    public TrendData getLastTrendData() {
        if (trendData == null || trendData.getDataSet().size() <= 0) {
            return null;
        }
        int size = trendData.getDataSet().size();
        if (size > 0) {
            TrendData data = trendData.getDataSet().toArray(new TrendData[size])[size - 1];
            return data;
        } else {
            return null;
        }
    }

    /**
     * Iterates over a LinkedHashSet copy, which keeps the source order, so appendTrend calls made
     * during the loop do not affect it. Each bean uses the now price as both open and close, and
     * the whole chart's max and min as high and low.
     */
    public synchronized List<CandleLine.CandleLineBean> getNewCandleLineBeanList() {
        if (trendData == null) {
            return new ArrayList<>(0);
        }
        AbstractSet<TrendData> trendData = new LinkedHashSet<>(this.trendData.getDataSet());
        List<CandleLine.CandleLineBean> beanList = new ArrayList<>();
        for (TrendData d : trendData) {
            CandleLine.CandleLineBean bean = new CandleLine.CandleLineBean();
            bean.setAmount(NumberUtils.toFloat(d.getAmount()));
            bean.setClosePrice(NumberUtils.toFloat(d.getNowPrice()));
            bean.setOpenPrice(NumberUtils.toFloat(d.getNowPrice()));
            bean.setHeightPrice((float) getMaxPrice());
            bean.setLowPrice((float) getMinPrice());
            bean.setTime(DateTimeUtils.getTime(d.getTime(), "yyyy-MM-dd H:m:s"));
            beanList.add(bean);
        }
        return beanList;
    }

    /**
     * Pads the current range through Charts, then asks Charts for splitNum labels around the
     * previous close, passing every number as a string.
     */
    public Map<String, List<String>> getTimeSharingScale(int splitNum) {
        float max = (float) getMaxPrice();
        float min = (float) getMinPrice();
        float maxY = Charts.INSTANCE.calYMaxWithSpace(max, min);
        float minY = Charts.INSTANCE.calYMinWithSpace(max, min);
        return Charts.INSTANCE.getTimeSharingScale(splitNum, maxY + "", minY + "", getLastClose() + "");
    }

    /**
     * Builds two parallel lists of raw price strings, one entry per point in set order. The map is
     * rebuilt on every call, including each call from parseTimeSharingAverage or
     * parseTimeSharingPrice.
     */
    public HashMap<String, List<String>> parsePriceListMap() {
        if (trendData == null) {
            return new HashMap<>();
        }
        HashMap<String, List<String>> map = new HashMap<>(4);
        AbstractSet<TrendData> TrendData = trendData.getDataSet();
        List<String> priceList = new ArrayList<>(), avgPriceList = new ArrayList<>();
        for (TrendData trendData : TrendData) {
            priceList.add(trendData.getNowPrice());
            avgPriceList.add(trendData.getAveragePrice());
        }
        map.put(KEY_PRICE, priceList);
        map.put(KEY_AVG_PRICE, avgPriceList);
        return map;
    }

    /**
     * With no callback, no day labels are collected, but breakPoints is still rebuilt.
     */
    public List<Long> parseTimeSharingTimeMills() {
        return parseTimeSharingTimeMills(null);
    }

    /**
     * Can only raise the maximum: with a current value of 12, passing 11 leaves 12. NaN is
     * ignored.
     */
    public void setMaxPrice(double maxPrice) {
        if (!Double.isNaN(maxPrice)) {
            this.maxPrice = Math.max(maxPrice, this.maxPrice);
        }
    }

    /**
     * Can only lower the minimum, and NaN is ignored.
     */
    public void setMinPrice(double minPrice) {
        if (!Double.isNaN(minPrice)) {
            this.minPrice = Math.min(minPrice, this.minPrice);
        }
    }

    /**
     * Returns every point's time in set order. When a callback is given, it also receives the
     * distinct month-day labels in the order first seen. With no bean, the callback gets an empty
     * array.
     */
    public List<Long> parseTimeSharingTimeMills(TCallback<String[]> dayCallback) {
        if (trendData == null) {
            if (dayCallback != null) {
                dayCallback.nextStep(new String[]{}, 0, "");
            }
            return new ArrayList<>(0);
        }
        AbstractSet<TrendData> trendDataSet = trendData.getDataSet();
        // 记录每个新一天开始的下标
        breakPoints.clear();
        List<Long> times = new ArrayList<>();
        Set<String> dates = new LinkedHashSet<>();
        // The locale does not set the time zone, so day boundaries are computed in the device's
        // default zone.
        Calendar currentCalendar = Calendar.getInstance(Locale.CHINA);
        Calendar temp = Calendar.getInstance(Locale.CHINA);
        int index = 0;
        for (TrendData data : trendDataSet) {
            long time = data.getTime();
            currentCalendar.setTimeInMillis(time);
            times.add(time);
            if (dayCallback != null) {
                dates.add(DateTimeUtils.formatMD.format(new Date(time)));
            }
            // The first point seeds the reference day and never counts as a break.
            if (index == 0) {
                temp.setTimeInMillis(time);
            } else {
                int date1 = currentCalendar.get(Calendar.DAY_OF_YEAR);
                int date2 = temp.get(Calendar.DAY_OF_YEAR);
                // Year is compared too, so the same day-of-year in another year still starts a new
                // day. For example, points 0–2 on one day and point 3 on the next give breakPoints
                // [3].
                if (date1 != date2 || currentCalendar.get(Calendar.YEAR) != temp.get(Calendar.YEAR)) {
                    breakPoints.add(index);
                    temp.setTimeInMillis(time);
                }
            }
            index++;
        }
        if (dayCallback != null) {
            String[] xScale = new String[dates.size()];
            dates.toArray(xScale);
            dayCallback.nextStep(xScale, 0, "");
        }
        return times;
    }

    public List<Integer> getBreakPoints() {
        return breakPoints;
    }

    public double getLastClose() {
        return lastClose;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    /**
     * Rescans the data set on each call.
     */
    public double getMaxTurnover() {
        return NumberUtils.toDouble(parseTimeSharingMaxTurnover());
    }

    public double getMinPrice() {
        return minPrice;
    }

    public ViewSimpleStock getSimpleStock() {
        return stock;
    }

    /**
     * This flag and isIn, isPost and isPrev read the bean's field, and are false when there is no
     * bean.
     */
    @Override
    public boolean isAll() {
        return trendData != null && trendData.isAll;
    }

    /**
     * Counts as empty when there is no bean at all.
     */
    public boolean isEmptyData() {
        return trendData == null || trendData.isEmptyData();
    }

    @Override
    public boolean isIn() {
        return trendData != null && trendData.isIn;
    }

    public boolean isOneDay() {
        return isOneDay;
    }

    @Override
    public boolean isPost() {
        return trendData != null && trendData.isPost;
    }

    @Override
    public boolean isPrev() {
        return trendData != null && trendData.isPrev;
    }

    List<String> parseTimeSharingAverage() {
        return parsePriceListMap().get(KEY_AVG_PRICE);
    }

    List<String> parseTimeSharingPrice() {
        return parsePriceListMap().get(KEY_PRICE);
    }

    /**
     * Runs the full time scan for its callback and breakPoints, and discards the returned time
     * list.
     */
    public void parseTimeSharingTimeMillsInDays(TCallback<String[]> callback) {
        parseTimeSharingTimeMills(callback);
    }

    public void setSimpleStock(ViewSimpleStock stock) {
        this.stock = stock;
    }
}
