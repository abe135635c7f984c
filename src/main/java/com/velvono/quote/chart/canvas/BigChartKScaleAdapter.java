/*
 * Produces axis labels for a candlestick chart. Bottom labels show the dates of the first, middle
 * and last visible candles, shifted by an hour offset that depends on the kline type and the
 * market. Left labels come from a preset scale list, or from Charts when no list is set, and right
 * labels are blank. The date pattern also depends on the kline type, so setKlineType changes both
 * the offset and the format.
 */
package com.velvono.quote.chart.canvas;

import com.velvono.quote.Fields;
import com.velvono.quote.chart.Charts;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BigChartKScaleAdapter extends Coordinates.CoordinateScaleAdapter<CandleLine.CandleLineBean> {
    private final  int  mMarketId;
    private        int  mDec;
    private        List<String> mYScaleList;
    /**
     * The default of 10 gets no offset in getTimeZone and a date-only pattern in getPattern.
     */
    private        int          mKlineType = 10;

    public BigChartKScaleAdapter(int marketId, int dec) {
        mMarketId = marketId;
        mDec = dec;
    }

    /**
     * Returns 0 for types 10, 11, 20 and 21. Other types get an offset from DateTimeUtils, chosen
     * by whether Fields.HELPER treats the market as US.
     */
    private int getTimeZone() {
        switch (mKlineType) {
            case 10:
            case 11:
            case 20:
            case 21:
                return 0;
            default:
                return DateTimeUtils.getTimeZone(Fields.HELPER.isUSMarket(mMarketId));
        }
    }

    @Override
    public String getXBottomScaleString(List<CandleLine.CandleLineBean> kLineBeanList, int beginShow, int showKLineNum, int bottomIndex, final int x_scale_index) {
        try {
            if (Charts.INSTANCE.isEmptyData(kLineBeanList)) {
                return "";
            }
            // 时区
            long timeZone = getTimeZone();
            List<Long> times = new ArrayList<>();
            for (CandleLine.CandleLineBean bean : kLineBeanList) {
                long time = bean.getTimeMills();
                // 加上时区偏移
                time = time + 3600000 * timeZone;
                times.add(time);
            }
            int dataSize = times.size();
            // This is the index of the last visible candle.
            int minusOne4End = beginShow + showKLineNum - 1;
            SimpleDateFormat format = new SimpleDateFormat(getPattern(), Locale.CHINA);
            Date date;
            // The first label uses the candle at beginShow, but only when such a candle exists.
            if (bottomIndex == 0 && dataSize > beginShow) {
                // 第一个刻度取起点数据
                date = new Date(times.get(beginShow));
            } else if (bottomIndex == x_scale_index - 1) {
                // The index is clamped to the last candle when the window runs past the data. For
                // example, dataSize 50, beginShow 30 and showKLineNum 30 give 59, and since 60 >=
                // 50 the index becomes 49.
                int index4End = minusOne4End + 1 >= dataSize ? dataSize - 1 : minusOne4End;
                date = new Date(times.get(index4End));
            } else if (bottomIndex == x_scale_index / 2) {
                int index = 0;
                minusOne4End = minusOne4End + 1;
                if (minusOne4End < dataSize) {
                    index = beginShow + (showKLineNum / (x_scale_index - 1)) * bottomIndex;
                } else {
                    index = beginShow + ((dataSize - beginShow) / (x_scale_index - 1)) * bottomIndex;
                }
                // A zero step would repeat the first label, so that position is left blank.
                if (index == beginShow) {
                    return "";
                }
                index = index + 1;
                date = new Date(times.get(index));
            } else {
                return "";
            }
            return format.format(date);
        } catch (Exception e) {
            LogUtils.DEBUG.e("KScaleAdapter", "getXBottomScaleString()>>" + e.toString());
        }
        return "";
    }

    @Override
    public String getYLeftScaleString(List<CandleLine.CandleLineBean> kLineBeanList, int first, int last, int beginShow, final int y_scale_index) {
        // A preset list takes priority. Without one, the values are recomputed on every call, and
        // the parameter beginShow picks the entry.
        List<String> scaleList = mYScaleList;
        if (mYScaleList == null) {
            scaleList = Charts.INSTANCE.getYLeftValues(kLineBeanList, first, last, y_scale_index, mDec);
        }
        if (scaleList == null || scaleList.isEmpty()) {
            return "";
        }
        return NumberUtils.format(scaleList.get(beginShow), mDec, true);
    }

    public int getMarketId() {
        return mMarketId;
    }

    public String getPattern() {
        String pattern;
        // Types 1 through 8 show month-day with hours and minutes; every other type shows the full
        // date.
        switch (mKlineType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                pattern = "MM-dd HH:mm";
                break;
            default:
                pattern = "yyyy-MM-dd";
                break;
        }
        return pattern;
    }

    @Override
    public String getYRightScaleString(List<CandleLine.CandleLineBean> kLineBeanList, int first, int last, int beginShow, final int y_scale_index) {
        return "";
    }

    public void setDec(int dec) {
        mDec = dec;
    }

    public void setKlineType(int klineType) {
        mKlineType = klineType;
    }

    /**
     * Passing null switches back to computing the scale on each call.
     */
    public void setYScaleList(List<String> yScaleList) {
        mYScaleList = yScaleList;
    }
}
