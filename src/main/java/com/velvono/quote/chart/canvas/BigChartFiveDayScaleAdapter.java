/*
 * Supplies axis label strings for the five-day chart. Bottom labels are the distinct month-day
 * dates, left labels are prices formatted to dec decimals, and right labels are percentages read
 * from the end of their list. Callers set the lists first; a missing list or an out-of-range index
 * yields "".
 */
package com.velvono.quote.chart.canvas;

import com.velvono.util.DateTimeUtils;
import com.velvono.util.NumberUtils;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BigChartFiveDayScaleAdapter extends Coordinates.CoordinateScaleAdapter<String> {
    private        List<String> left        = null;
    private        List<String> right       = null;
    private        List<Long>   timeMills   = null;
    private        String[]     times       = null;
    private        boolean      isEmptyData = false;
    private        int          dec;

    public BigChartFiveDayScaleAdapter(int priceDec) {
        dec = priceDec;
    }

    /**
     * The label depends only on bottomIndex and the times array.
     */
    @Override
    public String getXBottomScaleString(List<String> mData, int begin, int showCount, int bottomIndex, int x_scale_index) {
        if (times == null || bottomIndex < 0 || bottomIndex >= times.length) {
            return "";
        }
        return times[bottomIndex];
    }

    @Override
    public String getYLeftScaleString(List<String> mData, int begin, int showCount, int leftIndex, int y_scale_index) {
        // A null list or an out-of-range index throws, which is caught and gives "".
        try {
            String formatValue = NumberUtils.format(left.get(leftIndex), dec, true);
            return formatValue;
        } catch (Exception ignore) {
        }
        return "";
    }

    @Override
    public String getYRightScaleString(List<String> mData, int begin, int showCount, int rightIndex, int y_scale_index) {
        String percent = "";
        try {
            // The right list is read from its end: with 5 entries, rightIndex 0 reads entry 4. The
            // value is formatted to 2 decimals with "%" appended.
            int index = right.size() - 1 - rightIndex;
            percent = right.get(index);
            percent = NumberUtils.format(percent, 2, true) + "%";
        } catch (Exception ignore) {
            percent = "";
        }
        return percent;
    }

    public void setDec(int priceDec) {
        dec = priceDec;
    }

    public void setEmptyData(boolean emptyData) {
        isEmptyData = emptyData;
    }

    public void setLeft(List<String> left) {
        this.left = left;
    }

    public void setRight(List<String> right) {
        this.right = right;
    }

    /**
     * A null or empty list keeps the previous labels. Otherwise timestamps on two distinct days,
     * such as three points, yield two labels in the order first seen. This replaces any array
     * given to setTimes, and a later setTimes call replaces these labels in turn.
     */
    public void setTimeMills(List<Long> timeMills) {
        this.timeMills = timeMills;
        if (timeMills != null && timeMills.size() > 0) {
            Set<String> dates = new LinkedHashSet<>();
            for (long timeMill : timeMills) {
                dates.add(DateTimeUtils.formatMD.format(new Date(timeMill)));
            }
            String[] xScales = new String[dates.size()];
            dates.toArray(xScales);
            times = xScales;
        }
    }

    public void setTimes(String[] times) {
        this.times = times;
    }

    public List<String> getLeft() {
        return left;
    }

    public List<String> getRight() {
        return right;
    }

    public List<Long> getTimeMills() {
        return timeMills;
    }
}
