/*
 * Supplies left y-axis labels for a volume chart from maximum and minimum volume strings set from
 * outside. Only the top, bottom and middle ticks get text; the right side, the bottom and every
 * other tick return empty strings.
 */
package com.velvono.quote.chart.canvas;

import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;

import java.util.List;

public class OneDayVolumeScaleAdapter extends Coordinates.CoordinateScaleAdapter<Histogram.HistogramBean> {

  /**
   * Decimal count passed to QuoteUtils.formatVolume.
   */
  private final int dec;

  /**
   * 成交量最大值
   */
  private String maxVolume;
  /**
   * 成交量最小值
   */
  private String minVolume;

  /**
   * When true, every left label is empty.
   */
  private final boolean isEmptyData;


  public OneDayVolumeScaleAdapter(int dec, boolean isEmptyData) {
    this.dec = dec;
    // 为true时左侧刻度不显示文字
    this.isEmptyData = isEmptyData;
  }

  @Override
  public String getXBottomScaleString(List<Histogram.HistogramBean> data, int maxPoint, int step, int index, int ticks) {
    return "";
  }

  /**
   * Index 0 (top) shows the maximum, ticks - 1 the minimum, and ticks / 2 their average. With 5
   * ticks, indexes 0, 2 and 4 get text and 1 and 3 stay empty; with a single tick, index 0 shows
   * the maximum. Strings that do not parse count as 0.0 for the average. Exceptions are printed,
   * and the label falls back to "".
   */
  @Override
  public String getYLeftScaleString(List<Histogram.HistogramBean> data, int maxPoint, int step, int index, int ticks) {
    try {
      if (isEmptyData) {
        return "";
      }
      if (index == 0) {
        // 最大的成交量
        return getMaxVolume();
      } else if (index == ticks - 1) {
        // 最小的成交量
        return getMinVolume();
      } else if (index == ticks / 2) {
        // 中间刻度取最大值和最小值的平均数
        double mid = (NumberUtils.toDouble(maxVolume, 0.0) + NumberUtils.toDouble(minVolume, 0.0)) / 2;
        return QuoteUtils.formatVolume(dec, mid + "");
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  private String getMaxVolume() {
    // 最大的成交量
    return QuoteUtils.formatVolume(dec, maxVolume);
  }

  private String getMinVolume() {
    // 最小的成交量
    return QuoteUtils.formatVolume(dec, minVolume);
  }

  @Override
  public String getYRightScaleString(List<Histogram.HistogramBean> data, int maxPoint, int step, int index, int ticks) {
    return "";
  }

  @Override
  protected int getYLeftScaleColor(List<Histogram.HistogramBean> data, int maxPoint, int step, int index, int ticks) {
    return Integer.MAX_VALUE;
  }

  /**
   * 当前最大的成交量
   *
   * @param maxPerW 当前最大的成交量
   */
  public void setMaxVolume(String maxPerW) {
    this.maxVolume = maxPerW;
  }

  /**
   * 当前最小的成交量
   *
   * @param minPerW 当前最小的成交量
   */
  public void setMinVolume(String minPerW) {
    this.minVolume = minPerW;
  }
}
