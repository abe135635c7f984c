/*
 * Contract for recomputing the candle draw index and for building an IndexTransfer from the
 * current candles.
 */
package com.velvono.quote.chart;

import com.velvono.quote.chart.canvas.CandleLine;
import com.velvono.quote.index.IndexTransfer;

import java.util.List;

public interface ICalculateChart {
    int recalculateKlineDrawIndex(int allKLineCount, int screenKlineCount, List<CandleLine.CandleLineBean> curKLines);
    IndexTransfer createIndexTransfer(int totalCount, List<CandleLine.CandleLineBean> curKLines);
}
