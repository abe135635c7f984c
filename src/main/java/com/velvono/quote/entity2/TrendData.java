/*
 * One point of an intraday trend line, holding price, average, volume and amount as strings. time
 * keeps epoch milliseconds parsed from the record's time text. timeMills, despite its name, holds
 * the minute offset from the trade day that getMinute computes. Equality and ordering use only
 * timeMills. The copy constructor clones a point with zero volume and amount, and the short
 * constructor makes a point whose average equals its price.
 */
package com.velvono.quote.entity2;

import androidx.annotation.NonNull;

import com.velvono.quote.entity.ViewTrendData;
import com.velvono.util.DateTimeUtils;

import org.jetbrains.annotations.NotNull;

public class TrendData implements Comparable<TrendData> {
    public double prevClose = Double.NaN;
    private String tradeDay;
    private Long timeMills = 0L;
    private Long time = 0L;
    private String nowPrice = "";
    private String averagePrice = "";
    private String turnover = "";
    private String amount = "";

    public int getMinute() {
        // Both values go through DateTimeUtils.getMinute. The result is the minute distance
        // between the trade-day text and the point's time formatted back to yyyy-MM-dd HH:mm:ss.
        int day = (int) DateTimeUtils.getMinute(tradeDay);
        int time = (int) DateTimeUtils.getMinute(DateTimeUtils.getTime(this.time, "yyyy-MM-dd HH:mm:ss"));
        return time - day;
    }

    public TrendData() {
    }

    /**
     * A null source leaves all defaults; otherwise turnover and amount are set to "0" rather than
     * copied.
     */
    public TrendData(TrendData data) {
        if(data != null) {
            this.timeMills = data.timeMills;
            this.nowPrice = data.nowPrice;
            this.averagePrice = data.averagePrice;
            this.turnover = "0";
            this.amount = "0";
            this.tradeDay = data.tradeDay;
            this.time = data.time;
            this.prevClose = data.prevClose;
        }
    }

    /**
     * 简单数据快速构造一个趋势图
     */
    public TrendData(long time, String nowPrice, String tradeDay) {
        // time stays 0 here, so getMinute would count from the epoch; the given time goes into
        // timeMills.
        this(time, nowPrice, nowPrice, "0", "0", tradeDay);
    }

    private TrendData(long time, String nowPrice, String averagePrice, String amount, String turnover, String tradeDay) {
        this.timeMills = time;
        this.nowPrice = nowPrice;
        this.averagePrice = averagePrice;
        this.amount = amount;
        this.turnover = turnover;
        this.tradeDay = tradeDay;
    }

    public String getTradeDay() {
        return tradeDay;
    }

    public void setTradeDay(String s) {
        tradeDay = s;
    }

    public String getAmount() {
        return amount;
    }

    public String getAveragePrice() {
        return averagePrice;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public Long getTimeMills() {
        return timeMills;
    }

    public void setTimeMills(Long timeMills) {
        this.timeMills = timeMills;
    }

    public String getTurnover() {
        return turnover;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }

    public void setAveragePrice(String s) {
        averagePrice = s;
    }

    public void setNowPrice(String s) {
        nowPrice = s;
    }

    public void setAmount(String s) {
        amount = s;
    }

    public TrendData(ViewTrendData viewTrendData, double prevClose) {
        // Numbers become strings by concatenation with an empty string.
        this.nowPrice = viewTrendData.getClosePrice() + "";
        this.averagePrice = viewTrendData.getAvgPrice() + "";
        this.turnover = viewTrendData.getVolume() + "";
        this.amount = viewTrendData.getAmount() + "";
        this.tradeDay = DateTimeUtils.formatDate(viewTrendData.getTradeDay() + "", "yyyyMMdd", "yyyy-M-d H:m:s");
        this.time = DateTimeUtils.convert2Time(viewTrendData.getTime(), "yyyy-MM-dd HH:mm:ss");
        // Runs after tradeDay and time are set, since getMinute reads both.
        this.timeMills = Long.valueOf(getMinute());
        this.prevClose = prevClose;
    }

    @NotNull
    @Override
    public String toString() {
        return "分钟:" + timeMills + " 现价:" + nowPrice;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || getClass() != o.getClass()) {
            return false;
        }
        TrendData trendData = (TrendData) o;
        return timeMills.longValue() == trendData.getTimeMills().longValue();
    }

    @Override
    public int hashCode() {
        return time != null ? time.hashCode() : 0;
    }

    @Override public int compareTo(@NonNull TrendData another) {
        // Subtracts minute offsets, so earlier minutes sort first.
        return (int) (timeMills - another.getTimeMills());
    }
}
