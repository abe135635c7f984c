/*
 * Holds one candlestick bar (open, close, high, low, volume, amount, previous close and time) and
 * keeps it current as quotations arrive. A bar is built from a ViewKlineData record or seeded from
 * an earlier bar with copy or copyAll. update then folds each quotation into it, while
 * updateForAddition resets it to a flat bar at the quotation's price. The type field carries the
 * decimal setting used by getShowString, and getColorInString picks a hex colour from open, close
 * and previous close.
 */
package com.velvono.quote.entity2;

import android.text.TextUtils;

import com.velvono.common.KeyMark;
import com.velvono.quote.entity.ViewKlineData;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.NumberUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bean类，包含K线图信息
 */
public class NewCandleLineBean implements Serializable, KeyMark {
    private float heightPrice = 0;// 最高价格
    private float lowPrice = 0;// 最低价格
    private float openPrice = 0;// 开盘价格
    private float closePrice = 0;// 收盘价格
    private float volume = 0;//成交量
    private float amount = 0;//成交额
    private long timeMills = 0;// 毫秒时间
    private int type = 0;// 小数点格式控制器
    private String time;// 时间
    private String colorString;

    /**
     * Stays -1 until setIndex assigns a position.
     */
    private int index = -1;
    /**
     * 昨收
     */
    private float yesterdayPrice = 0;

    public NewCandleLineBean() {
    }

    /**
     * True only when all four prices are exactly 0, as in a bean made by the no-argument
     * constructor and not yet filled.
     */
    public boolean isEmptyData() {
        return openPrice == 0 && closePrice == 0 && heightPrice == 0 && lowPrice == 0;
    }

    /**
     * Narrows each double price and size to float. timeMills is parsed from the time text with the
     * pattern yyyy-MM-dd HH:mm:ss, so time must follow that pattern for the two to agree.
     */
    public NewCandleLineBean(ViewKlineData klineData) {
        heightPrice = (float) klineData.getHighPrice();
        lowPrice = (float) klineData.getLowPrice();
        openPrice = (float) klineData.getOpenPrice();
        closePrice = (float) klineData.getClosePrice();

        volume = (float) klineData.getVolume();
        amount = (float) klineData.getAmount();
        type = klineData.getDec();
        yesterdayPrice = (float) klineData.getLastClose();

        time = klineData.getTime();
        timeMills = DateTimeUtils.convert2Time(time, "yyyy-MM-dd HH:mm:ss");
    }

    public float getHeightPrice() {
        return heightPrice;
    }

    public void setHeightPrice(float heightPrice) {
        this.heightPrice = heightPrice;
    }

    public float getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(float lowPrice) {
        this.lowPrice = lowPrice;
    }

    public float getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(float openPrice) {
        this.openPrice = openPrice;
    }

    public float getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(float closePrice) {
        this.closePrice = closePrice;
    }

    /**
     * Seeds a flat bar from a previous one: all four prices become the source's close, while
     * volume, amount, time, type, colour and previous close are taken over as they are. A null
     * source leaves this bean unchanged.
     */
    public void copy(NewCandleLineBean bean) {
        if(bean == null) {
            return;
        }
        float close = bean.getClosePrice();
        heightPrice = close;
        lowPrice = close;
        closePrice = close;
        openPrice = close;
        type = bean.getType();
        volume = bean.getVolume();
        amount = bean.getAmount();
        timeMills = bean.getTimeMills();
        time = bean.getTime();
        colorString = bean.getColorString();
        yesterdayPrice = bean.getYesterdayPrice();
    }

    /**
     * Field-by-field copy that keeps the source's four prices, unlike copy; neither method copies
     * index.
     */
    public void copyAll(NewCandleLineBean bean) {
        if(bean == null) {
            return;
        }
        heightPrice = bean.getHeightPrice();
        lowPrice = bean.getLowPrice();
        closePrice = bean.getClosePrice();
        openPrice = bean.getOpenPrice();
        type = bean.getType();
        volume = bean.getVolume();
        amount = bean.getAmount();
        timeMills = bean.getTimeMills();
        time = bean.getTime();
        colorString = bean.getColorString();
        yesterdayPrice = bean.getYesterdayPrice();
    }

    @Override
    public String getKey() {
        // Joins the time text and millisecond value with '=', so two bars share a key only when
        // both agree.
        return time + "=" + timeMills;
    }

    /**
     * Merges one quotation into the bar: high and low widen to take in the price, and close
     * becomes it. The bar should already hold real prices, since Math.min would keep a stored 0
     * low. With isTradeDataId the quotation's amount replaces the bar's; otherwise each positive
     * tick volume adds volume times the new close. For example, high 10, low 9, price 10.5 and
     * tick volume 200 give high 10.5, close 10.5 and amount up by 2100. NaN fields are skipped.
     */
    public void update(ViewQuotation q, boolean isTradeDataId) {
        double p = q.getPrice();
        if(!Double.isNaN(p)) {
            heightPrice = Math.max(heightPrice, (float) p);
            lowPrice = Math.min(lowPrice, (float) p);
            closePrice = (float) p;
        }
        if(!Double.isNaN(q.getAmount()) && isTradeDataId) {
            amount = (float) q.getAmount();
        }
        if(!Double.isNaN(q.getCurVolume()) && q.getCurVolume() > 0) {
            volume += (float) q.getCurVolume();
            if(!isTradeDataId) {
                amount += q.getCurVolume() * closePrice;
            }
        }
    }

    /**
     * 先回放所有的数据，然后用一个实时行情来增量已完成的K线一条K,更新了线条上的字段
     */
    public void updateForAddition(ViewQuotation q, boolean isTradeDataId, float yesterdayPrice, float heightPrice, int type) {
        // Tick volume is added, then all four prices are set to the quotation's price, or to the
        // heightPrice argument when that price is NaN. Amount is either taken from the quotation
        // (isTradeDataId) or grown by tick volume times that price.
        double p = q.getPrice();
        double v = 0;
        if(!Double.isNaN(q.getCurVolume()) && q.getCurVolume() > 0) {
            volume += (float) q.getCurVolume();
            v = q.getCurVolume();
        }
        if(isTradeDataId) {
            if(!Double.isNaN(q.getAmount())) {
                this.amount = (float) q.getAmount();
            }
        }
        if(!Double.isNaN(p)) {
            this.heightPrice = (float) p;
            this.lowPrice = (float) p;
            this.openPrice = (float) p;
            this.closePrice = (float) p;
            if(!isTradeDataId) {
                this.amount += (float) (v * p);
            }
        } else {
            // Here heightPrice is the parameter, not the field, which is written through this.
            this.heightPrice = heightPrice;
            this.lowPrice = heightPrice;
            this.openPrice = heightPrice;
            this.closePrice = heightPrice;
            if(!isTradeDataId) {
                this.amount += (float) v * heightPrice;
            }
        }
        this.time = q.getTime();
        this.yesterdayPrice = yesterdayPrice;
        this.type = type;
    }

    public String getTime(String format) {
        // A null or empty format falls back to yyyy-MM-dd. A new SimpleDateFormat is made per
        // call, as that class is not thread-safe, and it formats in the default time zone.
        String pattern = (TextUtils.isEmpty(format)) ? "yyyy-MM-dd" : format;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        Date date = new Date(timeMills);
        return sdf.format(date);
    }

    public long getTimeMills() {
        return timeMills;
    }

    public void setTimeMills(long timeMills) {
        this.timeMills = timeMills;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String t) {
        time = t;
    }

    public String getColorString() {
        return colorString;
    }

    public void setColorString(String s) {
        colorString = s;
    }

    public String getColorInString() {
        // Open versus close decides first. Only a bar whose open equals its close is compared with
        // the previous close, and when that is equal too the grey value is returned.
        if(openPrice < closePrice) { // 涨
            return "#ffff00";
        } else if(openPrice > closePrice) { // 跌
            return "#0000ff";
        } else {
            if(closePrice > yesterdayPrice) {
                return "#ffff00";
            } else if(closePrice < yesterdayPrice) {
                return "#0000ff";
            }
            return "#999999";
        }
    }

    public float getYesterdayPrice() {
        return yesterdayPrice;
    }

    public void setYesterdayPrice(float yesterdayPrice) {
        this.yesterdayPrice = yesterdayPrice;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * NaN prints as '-'; other values go to NumberUtils.format with type as the decimal setting.
     */
    private String getValue(double v) {
        if(Double.isNaN(v)) {
            return "-";
        }
        return NumberUtils.format(v, type, true);
    }

    public String getShowString() {
        StringBuilder sb = new StringBuilder();
        // Order is time, open, close, high, low, previous close, then volume and amount in
        // parentheses.
        sb.append("[").append(time).append(", ")
                .append(getValue(openPrice)).append(", ")
                .append(getValue(closePrice)).append(", ")
                .append(getValue(heightPrice)).append(", ")
                .append(getValue(lowPrice)).append(", ")
                .append(getValue(yesterdayPrice))
                .append(" (").append(getValue(volume))
                .append(", ").append(getValue(amount))
                .append(")]");
        return sb.toString();
    }

    @Override
    public String toString() {
        return time;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
