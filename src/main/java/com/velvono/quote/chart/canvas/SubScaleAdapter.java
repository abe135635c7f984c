/*
 * Supplies left y-axis labels from a list stored with setLeft and indexed by tick. Values that
 * already carry a unit marker are shown as given, and all others are formatted to dec decimals.
 * Right and bottom labels are always empty. A separate leftValue list is returned through
 * getYLeftScaleValueList and is null until setLeftValue receives a non-null list.
 */
package com.velvono.quote.chart.canvas;

import android.text.TextUtils;

import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class SubScaleAdapter extends Coordinates.CoordinateScaleAdapter<String> {

    /**
     * Filled by setLeft and copied out by getLeft, so callers never hold this list.
     */
    private final List<String> left;//左侧明细坐标值
    private final List<String> right;//右侧明细坐标值
    private List<String> leftValue;
    private final String[] units;
    private int dec;

    public SubScaleAdapter(int dec) {
        this.dec = dec;
        // Any of these markers in a label means the value is already scaled and is shown as given.
        units = new String[]{"万", "亿", "萬", "億"};
        left = new ArrayList<>();
        right = new ArrayList<>();
    }

    /**
     * Returns a copy, so changes made by the caller do not affect the labels.
     */
    public List<String> getLeft() {
        List<String> ll = new ArrayList<>(left.size());
        ll.addAll(left);
        return ll;
    }

    public List<String> getRight() {
        List<String> rl = new ArrayList<>(right.size());
        rl.addAll(right);
        return rl;
    }

    @Override
    public String getYLeftScaleString(List<String> data, int max, int scale, int index, int splitVerNum) {
        // A tick index past the end of the list gets an empty label.
        if (left.size() > index) {
            String value = left.get(index);
            if(!TextUtils.isEmpty(value)){
                // Labels containing a unit marker or K, M or B are returned unchanged. All others,
                // including empty ones, go through NumberUtils.format with dec decimals.
                if(value.contains(units[0])||value.contains(units[1])||value.contains(units[2])||value.contains(units[3])
                        || value.contains("K") || value.contains("M") || value.contains("B")
                        ){
                    return value;
                }
            }
            return NumberUtils.format(value, dec, true);
        }
        return "";
    }

    @Override
    public String getYRightScaleString(List<String> data, int max, int scale, int index, int splitVerNum) {
        return "";
    }

    @Override
    protected int getYLeftScaleColor(List<String> data, int max, int scale, int index, int splitVerNum) {
        return Integer.MAX_VALUE;
    }

    @Override
    public String getXBottomScaleString(List<String> data, int max, int scale, int index, int splitHorNum) {
        return "";
    }

    public void setDec(int dec) {
        this.dec = dec;
    }

    public void setSkillType(String skillType) {
    }

    /**
     * 设置坐标值
     */
    public void setLeft(List<String> left) {
        // A null argument clears the labels instead of keeping the old ones.
        this.left.clear();
        if (null != left) {
            this.left.addAll(left);
        }
    }

    /**
     * 设置坐标值
     */
    public void setLeftValue(List<String> leftValue) {
        // Unlike setLeft, a null argument leaves the previous values in place.
        if (null != leftValue) {
            if (null == this.leftValue) {
                this.leftValue = new ArrayList<>();
            }
            this.leftValue.clear();
            this.leftValue.addAll(leftValue);
        }
    }

    /**
     * 设置坐标值
     */
    public void setRight(List<String> right) {
        this.right.clear();
        if (null != right) {
            this.right.addAll(right);
        }
    }

    @Override
    public List<String> getYLeftScaleValueList() {
        // Returns the internal list itself rather than a copy; it is null until setLeftValue first
        // receives a non-null list.
        return leftValue;
    }
}
