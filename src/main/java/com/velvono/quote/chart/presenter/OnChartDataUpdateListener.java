/*
 * Callback contract through which chart data reaches a view: one-day and five-day trend data
 * through a TrendHelper, K-line candles, KDJ, RSI and MACD series as lists with a count and
 * waiting/max flags, other and special indicator results, and generic success and failure
 * callbacks keyed by request id and action.
 */
package com.velvono.quote.chart.presenter;

import com.velvono.quote.chart.TrendHelper;
import com.velvono.quote.chart.canvas.CandleLine;
import com.velvono.quote.chart.canvas.MacdHistogram;
import com.velvono.quote.index.IndexResult;
import com.velvono.quote.index.IndexTransfer;

import java.util.List;

public interface OnChartDataUpdateListener {

	void updateFiveDayData(final TrendHelper trendHelper);

	void updateOneDayData(final TrendHelper trendHelper);

	/**
	 * Unlike the other update callbacks this one returns a boolean to its caller;
	 * cancelKlineDataUpdate is its matching cancel call.
	 */
	boolean updateKData(List<CandleLine.CandleLineBean> list, int count, int klineDataIndex, boolean isWaitingUpdateData);

	void cancelKlineDataUpdate();

	void updateKDJData(List<String> kList, List<String> dList,
			List<String> jList, int count, boolean isWaitingUpdateData, boolean isMax);

	void updateRSIData(List<String> rsi6, List<String> rsi12, List<String> rsi24,
			int count, boolean isWaitingUpdateData, boolean isMax);

	void updateMACDData(List<String> DIFs, List<String> DEAs,
			List<MacdHistogram.MacdBean> MACDs, int count, boolean isWaitingUpdateData, boolean isMax);

	void updateOtherIndex(IndexResult indexResult, String type,
			int indexStartIndex, boolean isUpdateAllData, boolean isUpdateMinuteData);

	void updateSpecialIndex(List<CandleLine.CandleLineBean> klineDatas,
			List<IndexTransfer> list, String type, boolean initPeriodKLineHelper);

	void onSuccess(int requestId, String action, Object... defs);

	void onFailed(int requestId, String action, Object data);
}
