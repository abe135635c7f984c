/*
 * Supplies the labels for a one-day price chart: HH:mm time ticks along the bottom, formatted
 * prices on the left and percentages on the right. Callers push state in through the setters
 * (prices, percents, timestamps, decimal count, US trading range and the empty flag), and each
 * label request reads whatever was last set. Bottom ticks come from getScales, which picks
 * pre-market, post-market, regular or full-day session times from the market info. When no branch
 * fits, it falls back to the session list, and then to the first and last stored timestamps.
 */
package com.velvono.quote.chart.canvas;

import android.content.Context;
import android.util.Pair;

import com.velvono.quote.Fields;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.entity.ViewUSTrendRange;
import com.velvono.quote.entity2.CallAuctionStr;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class BigChartOneDayScaleAdapter extends Coordinates.CoordinateScaleAdapter<String> {

    /**
     * Left-axis prices, read directly by label index.
     */
    private List<String> mLeftPrice = null;
    /**
     * Right-axis percents, read in reverse order of the label index.
     */
    private List<String> mRightPercent = null;
    /**
     * Chart timestamps, used for bottom ticks only when the market info has no sections.
     */
    private List<Long> mTimeMills = null;
    private boolean isEmptyData = false;
    private final Context mContext;
    /**
     * Hour offset chosen by whether the market is a US market; it is turned into milliseconds
     * before it is added to each instant that gets formatted.
     */
    private final int mTimeZone;
    private final int mMarketId;
    private int mDec;
    private ViewUSTrendRange mUSTrendRange;

    public BigChartOneDayScaleAdapter(final Context context, final int marketId, final int dec) {
        mMarketId = marketId;
        mDec = dec;
        // Only the application context is kept, and it is used for the market info lookup in
        // getScales.
        mContext = context.getApplicationContext();
        mTimeZone = DateTimeUtils.getTimeZone(Fields.HELPER.isUSMarket(marketId));
    }

    /**
     * 根据美股时段状态构造时间轴信息 {@link ViewUSTrendRange}
     */
    private List<String> getScales() {
        final MarketInfo marketInfo = MarketUtils.get(mContext, mMarketId);
        final List<String> result = new ArrayList<>();
        // Without market info or a trading range, the fixed 09:30 to 16:00 pair is returned
        // whatever the market.
        if (marketInfo == null || mUSTrendRange == null) {
            Pair<String, String> pair = new Pair<>("09:30", "16:00");
            result.add(pair.first);
            result.add(pair.second);
            return result;
        }
        //美股盘前
        if (mUSTrendRange.isPrev() && marketInfo.prevMarket != null) {
            Pair<String, String> prevMarkets = getTime(marketInfo.prevMarket);
            result.add(prevMarkets.first);
            result.add(prevMarkets.second);
            return result;
        }
        //美股盘后
        if (mUSTrendRange.isPost() && marketInfo.postMarket != null) {
            Pair<String, String> postMarkets = getTime(marketInfo.postMarket);
            result.add(postMarkets.first);
            result.add(postMarkets.second);
            return result;
        }
        //美股盘中
        if (mUSTrendRange.isIn() && marketInfo.sections != null &&
                marketInfo.sections.size() > 0) {
            // In regular hours only the first section's open and close are shown.
            Pair<String, String> times = getTime(marketInfo.sections.get(0));
            result.add(times.first);
            result.add(times.second);
            return result;
        }
        //美股全天
        if (mUSTrendRange.isAll() && marketInfo.prevMarket != null && marketInfo.postMarket != null) {
            Pair<String, String> prevMarkets = getTime(marketInfo.prevMarket);
            Pair<String, String> postMarkets = getTime(marketInfo.postMarket);
            final List<String> sectionScales = getSectionScales(marketInfo);
            //去除收盘分时
            if (sectionScales.size() > 0) {
                sectionScales.remove(sectionScales.size() - 1);
            }
            result.add(prevMarkets.first); //开盘分时
            result.addAll(sectionScales); //盘中到收盘分时
            result.add(postMarkets.first);//盘后开盘分时和收盘分时
            result.add(postMarkets.second);
            return result;
        }
        // Reached when no range matched or its data was missing.
        return getSectionScales(marketInfo);
    }

    private List<String> getSectionScales(final MarketInfo marketInfo) {
        //盘中
        if (marketInfo.sections != null && marketInfo.sections.size() > 0) {
            List<CallAuctionStr> sections = marketInfo.sections;
            final int sectionsCount = sections.size();
            final List<String> result = new ArrayList<>(sectionsCount + 1);
            // Each section adds its open and only the last adds its close, so sections 09:30–11:30
            // and 13:00–15:00 give [09:30, 13:00, 15:00], which is count + 1 entries.
            for (int i = 0; i < sectionsCount; ++i) {
                Pair<String, String> times = getTime(sections.get(i));
                result.add(times.first);
                if (i == sectionsCount - 1) {
                    result.add(times.second);
                }
            }
            return result;
        }
        // Without sections, the ticks come from the stored timestamps.
        Pair<String, String> times = getTimeByTimeMills();
        final List<String> result = new ArrayList<>(2);
        result.add(times.first);
        result.add(times.second);
        return result;
    }

    private Pair<String, String> getTime(final CallAuctionStr callAuctionStr){
        // The parsed open and close instants are shifted by the hour offset, and then only the
        // time of day is formatted.
        final int offset = mTimeZone * 3600 * 1000;
        final long startTimeMillis = DateTimeUtils.getTime(callAuctionStr.getOpen(), "yyyy-MM-dd HH:mm:ss");
        final long endTimeMillis = DateTimeUtils.getTime(callAuctionStr.getClose(), "yyyy-MM-dd HH:mm:ss");
        final String startTime = DateTimeUtils.getTime(startTimeMillis + offset, "HH:mm");
        final String endTime = DateTimeUtils.getTime(endTimeMillis + offset, "HH:mm");
        return new Pair<>(startTime, endTime);
    }

    /**
     * 无分段信息时按时间点取首尾时间
     */
    private Pair<String, String> getTimeByTimeMills() {
        if (mTimeMills != null) {
            final int timeMillSize = mTimeMills.size();
            final String startTime;
            final String endTime;
            final int offset = mTimeZone * 3600 * 1000;
            // A single timestamp gives a start label with an empty end label.
            if (timeMillSize == 1) {
                startTime = DateTimeUtils.getTime(mTimeMills.get(0) + offset, "HH:mm");
                return new Pair<>(startTime, "");
            } else if (timeMillSize > 1) {
                final long beginTime = mTimeMills.get(0) + offset;
                final long finalTime = mTimeMills.get(timeMillSize - 1) + offset;
                startTime = DateTimeUtils.getTime(beginTime, "HH:mm");
                endTime = DateTimeUtils.getTime(finalTime, "HH:mm");
                return new Pair<>(startTime, endTime);
            }
        }
        // A null or empty timestamp list yields two empty labels.
        return new Pair<>("", "");
    }

    @Override
    public String[] getXBottomScaleString(final List<String> data) {
        if (isEmptyData) {
            // Null rather than an empty array when the empty flag is set.
            return null;
        }
        final List<String> scales = getScales();
        return scales.toArray(new String[scales.size()]);
    }

    @Override
    public String getXBottomScaleString(List<String> data, int width, int height, int index, int maxIndex) {
        // Returns empty for every index; all bottom labels come from the array overload above.
        return "";
    }

    @Override
    public String getYLeftScaleString(List<String> data, int width, int height, int index, int maxIndex) {
        // An index past the list end, or an unset list, gives an empty label.
        if (mLeftPrice == null || mLeftPrice.size() <= index) {
            return "";
        }
        String value = mLeftPrice.get(index);
        // The value is formatted with the current decimal count, which setDec can change between
        // draws.
        return NumberUtils.format(checkValue(value), mDec, true);
    }

    @Override
    protected int getYLeftScaleColor(List<String> data, int width, int height, int index, int maxIndex) {
        return Integer.MAX_VALUE;
    }

    @Override
    public String getYRightScaleString(List<String> data, int width, int height, int index, int maxIndex) {
        if (mRightPercent == null || mRightPercent.size() <= index) {
            return "";
        }
        // Mapping with maxIndex 5: index 0 reads element size−1 of the left list, 4 reads element
        // 0, 1 reads element 3 and 2 reads element 2. The left list must therefore be set when
        // index 0 is requested.
        if (index == 0) {
            String value = mRightPercent.get(mLeftPrice.size() - 1);
            return NumberUtils.format(checkValue(value), 2, true) + "%";
        } else if (index == maxIndex - 1) {
            String value = mRightPercent.get(0);
            return NumberUtils.format(checkValue(value), 2, true) + "%";
        } else {
            String value = mRightPercent.get(maxIndex - index - 1);
            return NumberUtils.format(checkValue(value), 2, true) + "%";
        }

    }

    private String checkValue(String value){
        // The string "NaN" is formatted as zero; every other value passes through unchanged.
        return "NaN".equals(value) ? "0":value;
    }

    public List<String> getLeft() {
        return mLeftPrice;
    }

    public List<String> getRight() {
        return mRightPercent;
    }

    public void setDec(int dec) {
        this.mDec = dec;
    }

    /**
     * While true, getXBottomScaleString returns null.
     */
    public void setEmptyData(boolean isEmptyData) {
        this.isEmptyData = isEmptyData;
    }

    public void setLeft(List<String> left) {
        mLeftPrice = left;
    }

    public void setRight(List<String> right) {
        mRightPercent = right;
    }

    public void setTimeMills(List<Long> timeMills) {
        this.mTimeMills = timeMills;
    }

    /**
     * Selects which session getScales uses for the bottom ticks.
     */
    public void setUSTrendRange(ViewUSTrendRange range) {
        mUSTrendRange = range;
    }
}
