/*
 * Holds one chart indicator line: up to four parallel value series, plus string attributes whose
 * numeric codes are parsed through NumberUtils on every call. Missing points are stored as
 * INVALID_VALUE. Some getters turn that sentinel into 0 (getValueBy, getValuesBy, getMaxMin),
 * while indexOf keeps it so callers can tell a gap from a real zero. ValueNum picks how many
 * series getValues and the public getMaxMin read. The boolean checks map LType, LTypeEx and EData
 * codes to drawing choices, and create builds a one-series line pre-filled with the sentinel.
 */
package com.velvono.quote.index;

import android.text.TextUtils;

import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndexCellBean {

    /**
     * Delegates with index -1 and NaN, so no point is set and every slot stays INVALID_VALUE.
     */
    public static IndexCellBean create(String title, int count, int type) {
        return create(title, count, type, -1, Double.NaN);
    }

    /**
     * A null array or an index outside 0..length-1 reads as 0, and so does any value at or above
     * the sentinel.
     */
    private double getValueBy(double[] values, int index) {
        if (values == null || values.length <= index || index < 0) {
            return 0;
        }

        double value = values[index];
        return value >= INVALID_VALUE ? 0 : value;
    }

    /**
     * Splits EData into [width, style]. With a space, "2 -1" gives 2.0 and -1. Without one, the
     * whole string is the first value and only its last character is the second, so "0" gives 0.0
     * and 0. Empty EData gives two NaN, which every stick-line check treats as unset.
     */
    private double[] handleStickLineExtraData() {
        if (TextUtils.isEmpty(EData)) {
            return new double[]{Double.NaN, Double.NaN};
        }

        final String extraData = this.EData;
        int indexOfSpace = extraData.indexOf(' ');
        if (indexOfSpace != -1) {
            return new double[]{NumberUtils.toDouble(extraData.substring(0, indexOfSpace)),
                    NumberUtils.toInt(extraData.substring(indexOfSpace + 1))};
        } else {
            return new double[]{NumberUtils.toDouble(extraData),
                    NumberUtils.toInt(extraData.substring(extraData.length() - 1))};
        }
    }

    /**
     * Highest index of values1: an empty array yields -1 and a null one yields 0.
     */
    public int getMaxIndex() {
        return values1 != null ? values1.length - 1 : 0;
    }

    /**
     * Merges the extents of the first ValueNum series. A ValueNum of 1, or any value outside 2..4,
     * uses series 1 alone. A null series returns [-MAX_VALUE, MAX_VALUE], which can never win a
     * max or a min, so it drops out of the merge.
     */
    public double[] getMaxMin(int startIndex, int endIndex, boolean isVol) {
        double[] maxMin1 = getMaxMin(values1, startIndex, endIndex, isVol);
        double[] maxMin2 = getMaxMin(values2, startIndex, endIndex, isVol);
        double[] maxMin3 = getMaxMin(values3, startIndex, endIndex, isVol);
        double[] maxMin4 = getMaxMin(values4, startIndex, endIndex, isVol);
        int valuesNum = NumberUtils.toInt(ValueNum);
        if (valuesNum == 1) {
            return maxMin1;
        }

        if (valuesNum >= 2) {
            double max = Math.max(maxMin1[0], maxMin2[0]);
            double min = Math.min(maxMin1[1], maxMin2[1]);

            if (valuesNum == 2) {
                return new double[]{max, min};
            } else if (valuesNum == 3) {
                max = Math.max(max, maxMin3[0]);
                min = Math.min(min, maxMin3[1]);
                return new double[]{max, min};
            } else if (valuesNum == 4) {
                max = Math.max(max, maxMin3[0]);
                min = Math.min(min, maxMin3[1]);
                max = Math.max(max, maxMin4[0]);
                min = Math.min(min, maxMin4[1]);
                return new double[]{max, min};
            }
        }
        return maxMin1;
    }

    /**
     * Returns one entry per active series at this index: 2 to 4 entries by ValueNum, otherwise a
     * single entry. Gaps and out-of-range indexes come back as 0.
     */
    public double[] getValues(int index) {
        int valuesNum = NumberUtils.toInt(ValueNum);
        if (valuesNum == 2) {
            return new double[]{getValueBy(values1, index), getValueBy(values2, index)};
        } else if (valuesNum == 3) {
            return new double[]{getValueBy(values1, index), getValueBy(values2, index),
                    getValueBy(values3, index)};
        } else if (valuesNum == 4) {
            return new double[]{getValueBy(values1, index), getValueBy(values2, index),
                    getValueBy(values3, index), getValueBy(values4, index)};
        } else {
            return new double[]{getValueBy(values1, index)};
        }
    }

    /**
     * Each sentinel, of either sign, becomes "0.0". A null array gives an empty list.
     */
    public List<String> getValuesBy(double[] values) {
        if (values != null) {
            List<String> list = new ArrayList<>(values.length);
            for (double value : values) {
                if (value >= INVALID_VALUE || value <= -INVALID_VALUE) {
                    value = 0;
                }
                list.add(String.valueOf(value));
            }
            return list;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * Reads values1 only. Out-of-range indexes and sentinels of either sign all return the
     * positive INVALID_VALUE, so a caller needs one comparison to spot a gap.
     */
    public double indexOf(int i) {
        double value = INVALID_VALUE;
        if (null != this.values1 && this.values1.length > i && i >= 0) {
            value = this.values1[i];
        }
        return value >= INVALID_VALUE ? INVALID_VALUE : value <= -INVALID_VALUE ? INVALID_VALUE : value;
    }

    /**
     * The title is drawn for LType -1 or 21, unless LTypeEx is 16.
     */
    public boolean isDrawTitle() {
        int type = NumberUtils.toInt(LType);
        return (-1 == type || 21 == type) && !doNotDrawTitle();
    }

    /**
     * True when the EData style is -1, as in "2 -1".
     */
    public boolean isStickLineDash() {
        double[] data = handleStickLineExtraData();
        return !Double.isNaN(data[1])
                && (int) data[1] == -1;
    }

    /**
     * Filled when the style is 0, or for LType 6 or 2 whatever EData holds.
     */
    public boolean isStickLineFill() {
        double[] data = handleStickLineExtraData();
        return (!Double.isNaN(data[1]) && (int) data[1] == 0) || isThickStickLine() || isSolidStickLine();
    }

    /**
     * Sticks get a gap when the EData width is set and nonzero, or for LType 1, 6 or 2.
     */
    public boolean isStickLineHasSpace() {
        double[] data = handleStickLineExtraData();
        int type = NumberUtils.toInt(LType);
        return (!Double.isNaN(data[0]) && data[0] != 0) || type == 1 || type == 6 || type == 2;
    }

    public boolean isStickLineStroke() {
        double[] data = handleStickLineExtraData();
        return !Double.isNaN(data[1])
                && (int) data[1] == 1;
    }

    /**
     * Scans [range[0], range[1]) as returned by NumberUtils.checkBeginEndIndex for the array
     * length. Non-volume series skip zeros for the minimum and test the minimum before the
     * sentinel is replaced; the maximum sees the sentinel as 0. Volume series count zeros and gaps
     * (as 0) in the minimum. For [0, 5, sentinel, 3], non-volume gives max 5 and min 3, and volume
     * gives max 5 and min 0.
     */
    private double[] getMaxMin(final double[] values, int startIndex, int endIndex, boolean isVol) {
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        if (values != null) {
            int[] range = NumberUtils.checkBeginEndIndex(startIndex, endIndex, values.length);
            for (int index = range[0]; index < range[1]; index++) {
                double value = values[index];
                if (!isVol && value != 0) {
                    min = Math.min(min, value);
                }
                if (value >= INVALID_VALUE) {
                    value = 0;
                }
                if (isVol) {
                    min = Math.min(min, value);
                }
                max = Math.max(max, value);
            }
        }
        return new double[]{max, min};
    }

    /**
     * Builds a single-series line of intervalCount slots, all INVALID_VALUE, with blank texts,
     * thickness 3 and a grey colour. The value is stored only when index lies inside the array and
     * the value is not NaN.
     */
    public static IndexCellBean create(String lineName, int intervalCount, int lType, int index, double value) {
        final IndexCellBean details = new IndexCellBean();
        details.values1 = new double[intervalCount];
        details.valueTexts = new String[intervalCount];
        Arrays.fill(details.values1, INVALID_VALUE);
        Arrays.fill(details.valueTexts, "");
        details.ValueNum = "1";
        details.LThick = "3";
        details.LType = String.valueOf(lType);
        details.LName = lineName;
        details.LColor = "#666666";
        details.DStyle = "";
        details.EData = "";
        if (index >= 0 && index < details.values1.length && !Double.isNaN(value)) {
            details.values1[index] = value;
        }
        return details;
    }

    /**
     * 最多暂时有四个数值
     **/
    public String ValueNum;
    /**
     * 线条颜色
     **/
    public String LColor;
    /**
     * 线名字
     **/
    public String LName;
    /**
     * 线类型
     **/
    public String LType;
    /**
     * 特殊线类型
     **/
    public String LTypeEx;
    /**
     * 线条粗细
     **/
    public String LThick;
    /**
     * 扩展数据
     **/
    public String EData;
    /**
     * 线条风格
     **/
    public String DStyle;
    /**
     * 值1
     **/
    public double[] values1;
    /**
     * 值2
     **/
    public double[] values2;
    /**
     * 值3
     **/
    public double[] values3;
    /**
     * 值4
     **/
    public double[] values4;

    public String skill;
    /**
     * Created by create with the same length as values1, one text per slot.
     */
    public String[] valueTexts;

    /**
     * 该点没有值
     **/
    public static final double INVALID_VALUE = 1.40737488355327E14;

    /**
     * An LThick at or below 0 falls back to 1.
     */
    public int getThick() {
        int thick = NumberUtils.toInt(LThick);
        return (int) (thick <= 0 ? 1 : thick);
    }

    public boolean doNotDrawTitle() {
        return NumberUtils.toInt(LTypeEx) == 16;
    }

    /**
     * Reads EData as one whole integer, unlike the stick-line checks, which split it.
     */
    public boolean isDrawUp() {
        int eInt = NumberUtils.toInt(EData);
        return eInt == 2 || eInt == 4;
    }

    /**
     * Only line, text, icon and stick types feed the value range, and LTypeEx 15 excludes even
     * those.
     */
    public boolean needCalculateMaxMin() {
        return (isLine() || isText() || isIcon() || isStickLine()) && !doNotDrawLine();
    }

    public boolean doNotDrawLine() {
        return NumberUtils.toInt(LTypeEx) == 15;
    }

    public boolean isText() {
        int type = NumberUtils.toInt(LType);
        return 13 == type || type == 21;
    }

    public boolean isLine() {
        final int type = NumberUtils.toInt(LType);
        return type == 0 || 9 == type || 10 == type || 4 == type;
    }

    public boolean isIcon() {
        int type = NumberUtils.toInt(LType);
        return 12 == type;
    }

    public boolean isStickLineVol() {
        final int type = NumberUtils.toInt(LType);
        return type == 1;
    }

    public boolean isSolidStickLine() {
        final int type = NumberUtils.toInt(LType);
        return type == 2;
    }

    public boolean isThickStickLine() {
        int type = NumberUtils.toInt(LType);
        return type == 6;
    }

    /**
     * Covers 11 plus the volume (1), solid (2) and thick (6) variants checked separately above.
     */
    public boolean isStickLine() {
        final int type = NumberUtils.toInt(LType);
        return 11 == type || 2 == type || 1 == type || 6 == type;
    }

    public boolean isDrawPoint() {
        int type = NumberUtils.toInt(LType);
        return 3 == type || 5 == type || 8 == type;
    }
}
