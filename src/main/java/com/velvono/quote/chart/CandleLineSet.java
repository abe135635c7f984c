/*
 * Pairs a CandleLine bean with an integer klineCircle value, which defaults to zero.
 */
package com.velvono.quote.chart;

import com.velvono.quote.chart.canvas.CandleLine;

/**
 * K线控件的数据集
 */

public class CandleLineSet {
    public CandleLine.CandleLineBean mCandle;
    public int klineCircle = 0;

}
