/*
 * Holds one indicator's parsed output and derives display data from it: lines carries an
 * IndexCellBean per indicator line, and results holds the first value series of each.
 * getLineHtmlText reads the values at one candle position and renders them as colored HTML
 * fragments. getMaxMin merges the per-line ranges into a padded axis range. Formatting depends on
 * skillType, which decides the volume style and whether unnamed lines are shown.
 */
package com.velvono.quote.index;

import android.text.TextUtils;

import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;

import java.util.HashMap;
import java.util.List;

public class IndexResult {

    /**
     * 内容精度
     */
    private int dec = 3;
    /**
     * 指标名称
     */
    private String skillType;
    /**
     * 该指标中的所有值的最大值
     */
    private double max;
    /**
     * 该指标中的所有值的最小值
     */
    private double min;
    /**
     * 数字单位
     */
    private String prefix = "";

    public List<IndexCellBean> lines;

    public double[][] results;

    /**
     * Values above 100000 are shortened to two decimals through the Chinese or Hong Kong
     * formatter. Smaller values use the volume formatter for volume-type indicators and plain
     * price formatting with dec decimals otherwise.
     */
    private String getPrice(double value,int dec,boolean hk,String[] monetaryCode){
        if (value > 100000) {
            if (hk) {
                return NumberUtils.format2ChinaHKKeepZero(value, 2, true);
            } else {
                return NumberUtils.format2ChineseKeepZero(value, 2, true, monetaryCode);
            }
        } else {
            if (isVolType()) {   // 成交量
                return QuoteUtils.getVolume(value, dec, hk, monetaryCode, true);
            } else {            // 不是成交量类
                return QuoteUtils.getPrice(value, dec);
            }
        }
    }

    /**
     * 判断是否可以作为"成交量"显示的指标
     */
    private boolean isVolType() {
        // Matches skillType against this fixed comma-separated list ignoring case, so "vol" and
        // "VOL" both count; a null skillType never matches.
        String volType = "VOL,OBV,NORMVOL,VOLFS,AMO,VRSI,DBQRV,DBLB";
        if (TextUtils.isEmpty(volType)) return false;
        String[] splits = volType.split(",");
        if (splits.length > 0) {
            for (String temp : splits) {
                if (temp != null && temp.equalsIgnoreCase(this.getSkillType())) {
                    return true;
                }
            }
        }
        return false;
    }

    public HashMap<String, IndexCellBean> createIndexCellMap() {
        if (lines != null && lines.size() > 0) {
            // Lines with an empty or null name are left out, and a later line with a repeated name
            // replaces the earlier one in the map.
            HashMap<String, IndexCellBean> map = new HashMap<>(lines.size());
            for (IndexCellBean t : lines) {
                if (!TextUtils.isEmpty(t.LName)) {
                    map.put(t.LName, t);
                }
            }
            return map;
        } else return new HashMap<>(0);
    }

    /**
     * Returns the first line whose name equals the argument exactly, or null when none does or
     * lines is empty.
     */
    public IndexCellBean findIndexCellBy(String cache_) {
        if (lines != null && lines.size() > 0) {
            for (IndexCellBean t : lines) {
                String name = t.LName;
                if (name != null && name.equals(cache_)) {
                    return t;
                }
            }
        }
        return null;
    }

    // 根据指定的位置获取各指标的值
    public String getLineHtmlText(int index, int dec, boolean hk, String[] monetaryCode) {
        StringBuilder text = new StringBuilder();
        if(lines != null) {
            for (IndexCellBean icb : lines) {
                // Only lines drawn as lines, sticks or titles are rendered. For VOL even unnamed
                // lines are kept, while other indicators skip lines that have no name or opt out
                // of a title.
                if(icb.isLine() || icb.isStickLine() || icb.isDrawTitle()) {
                    final String skillType = getSkillType();
                    if(!IndexMathTool.SKILL_VOL.equals(skillType)) {
                        if(icb.LName == null || "".equals(icb.LName.trim()) || icb.doNotDrawTitle()){// 是否显示标题
                            continue;
                        }
                    }
                    // An index below 0 or past getMaxIndex falls back to the last position, so a
                    // cursor at -1 shows the latest values.
                    double[] temp_values = icb.getValues(index >= 0 && index <= icb.getMaxIndex() ? index : icb.getMaxIndex());
                    text.append("<font color=").append(icb.LColor).append(">"); // 设置指定的颜色
                    boolean hasName = icb.LName != null && !"".equals(icb.LName.trim());// 变量是否有值
                    boolean isVOL = IndexMathTool.SKILL_VOL.equals(skillType);
                    if(hasName) {
                        text.append(prefix).append(icb.LName.toUpperCase()).append(":"); // 添加变量
                    }
                    if(temp_values.length == 1) {
                        // An unnamed single-value VOL line is labelled as volume with a shares
                        // suffix; every other single value goes through getPrice.
                        if(!hasName && isVOL) {
                            text.append(" 量:").append(QuoteUtils.getVolume(temp_values[0], dec, hk, monetaryCode, true)).append("股");
                        }else {
                            text.append(getPrice(temp_values[0], dec, hk, monetaryCode));
                        }
                    }else {
                        // Several values at one position are joined as (a, b, c), with no
                        // separator after the last one.
                        text.append("(");
                        int lastIndex = temp_values.length - 1;
                        for (int i = 0; i < temp_values.length; i++) {
                            final String price = getPrice(temp_values[i], dec, hk, monetaryCode);
                            text.append(price); // 如果有多个值就添加到后面
                            if (i != lastIndex) {
                                text.append(", ");
                            }
                        }
                        text.append(")");
                    }
                    text.append("</font>").append("  ");
                }
            }
        }
        return text.toString();
    }

    /**
     * 获取指标在给定区间内的最大值和最小值
     *
     * @param is_HK     是否是港股
     */
    public double[] getMaxMin(int start_Index, int end_Index, boolean is_HK) {
        return getMaxMin(skillType, start_Index, end_Index, is_HK);
    }

    public int getSize() {
        try {
            // Measures the first series only; a null or empty results array is caught and reported
            // as size 0.
            return results[0].length;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setMaxMin(double max, double min) {
        this.max = max;
        this.min = min;
    }

    public double[] getMaxMin(String type) {
        // Uses the fixed range 0 to 100000 with the HK flag set to true.
        return getMaxMin(type, 0, 100000, true);
    }

    private double[] getMaxMin(String type, int start_Index, int end_Index, boolean is_HK) {
        if (lines != null && lines.size() > 0) {
            // Seeded with the sentinels, so the first line that needs a range replaces them
            // through Math.max and Math.min.
            double max = -IndexMathTool.INVALID_VALUE;
            double min = IndexMathTool.INVALID_VALUE;
            for (IndexCellBean t : lines) {
                if (t.needCalculateMaxMin()) {
                    double[] tempMaxMin = t.getMaxMin(start_Index, end_Index, is_HK);
                    max = Math.max(max, tempMaxMin[0]);
                    min = Math.min(min, tempMaxMin[1]);
                }
            }

            // Example: a merged range of 100 to 110 gives a gap of 0.005, so the result is 110.005
            // and 99.995.
            double gap = IndexMathTool.COORDINATION_ADDITION_RATE * Math.abs(max - min);// 调整幅度为0.05%
            max = (max >= 0D) ? (max + gap) : (max - gap);
            min = min - (min >= 0D ? gap : Math.abs(gap));
            // Volume and turnover axes start at zero whatever the data minimum is.
            if ("AMO".equals(type) || "VOL".equals(type)) {
                min = 0d;
            }
            return new double[]{max, min};
        }else {
            // With no lines, the caller gets the sentinel pair: max -INVALID_VALUE and min
            // INVALID_VALUE.
            return new double[]{-IndexMathTool.INVALID_VALUE, IndexMathTool.INVALID_VALUE};
        }
    }

    // getter setter
    public int getDec() {
        return dec;
    }

    public void setDec(int dec) {
        this.dec = dec;
    }

    public String getSkillType() {
        return skillType;
    }

    public void setSkillType(String skillType) {
        this.skillType = skillType;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;

    }
}
