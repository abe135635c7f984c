/*
 * Turns quote data for one security into chart scale labels and axis ranges, then pushes them into
 * a SimpleQuotationChartView. Callers deliver one-day trend, five-day trend, K-line, KDJ, MACD,
 * RSI and other index data through the listener methods. Each method computes max/min over the
 * visible draw window, widens or formats that range, and fills a scale adapter before handing the
 * data to the chart. Sub-chart updates are queued with mSqc.post and register a coordinate
 * listener that recomputes labels when the window moves. A replaceable DynamicChecking callback
 * decides whether an update matches the checked index and whether the market is treated as HS.
 */
package com.velvono.quote.chart.presenter;

import com.velvono.quote.chart.ChartType;
import com.velvono.quote.chart.Charts;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.chart.SimpleQuotationChartView;
import com.velvono.quote.chart.TrendHelper;
import com.velvono.quote.chart.canvas.BigChartFiveDayScaleAdapter;
import com.velvono.quote.chart.canvas.BigChartKScaleAdapter;
import com.velvono.quote.chart.canvas.BigChartOneDayScaleAdapter;
import com.velvono.quote.chart.canvas.CandleLine;
import com.velvono.quote.chart.canvas.MacdHistogram;
import com.velvono.quote.chart.canvas.SubScaleAdapter;
import com.velvono.quote.chart.canvas.ViewContainer;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.quote.index.IndexCacheUtils;
import com.velvono.quote.index.IndexResult;
import com.velvono.quote.index.IndexTransfer;
import com.velvono.quote.index.entity.Index;
import com.velvono.quote.index.entity.Line;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class StockChartDataReceiver implements OnChartDataUpdateListener {

    /**
     * Scale factors that widen a KDJ range by 0.05% outward, shrinking positive minimums and
     * growing positive maximums, and the reverse for negatives.
     */
    private static final float MIN_RED_RATE = 0.9995f;
    private static final float MAX_ADD_RATE = 1.0005f;
    private final ViewSimpleStock mStock;
    private final int tradeTimeId;
    /**
     * Decimal places passed to the scale adapters and to price formatting in
     * setSubScaleAdapterForMoving and getLeftValueList.
     */
    private final int dec;
    private final BigChartOneDayScaleAdapter mOneDayScaleAdapter;
    private final BigChartFiveDayScaleAdapter mFiveDayScaleAdapter;
    private final BigChartKScaleAdapter mKScaleAdapter;
    private final SimpleQuotationChartView mSqc;
    /**
     * Units handed to QuoteUtils.getAmount when a label value is 10000 or more.
     */
    private final String[] mUnits;//单位
    /**
     * Optional outer view; every use is null-checked, and when it is absent the checked-index
     * gates are skipped.
     */
    private final ViewChart mIChartView;

    private final boolean isUsingHKUnit;//是否使用港股单位

    public StockChartDataReceiver(SimpleQuotationChartView sqc, int marketId, String secuCode,
                                  int tradeTimeId, int dec,
                                  boolean isUsingHKUnit, String[] units, ViewChart iChartView) {
        mStock = ViewSimpleStock.Companion.create(marketId, secuCode);
        this.dec = dec;
        this.tradeTimeId = tradeTimeId;
        this.mIChartView = iChartView;
        this.isUsingHKUnit = isUsingHKUnit;
        mUnits = units;
        mSqc = sqc;

        // The market id is read back from the created stock and shared by all three main-chart
        // adapters and the chart itself.
        int marketId2 = mStock.getMarketId();
        mOneDayScaleAdapter = new BigChartOneDayScaleAdapter(sqc.getContext(), marketId2, dec);
        mFiveDayScaleAdapter = new BigChartFiveDayScaleAdapter(dec);
        mKScaleAdapter = new BigChartKScaleAdapter(marketId2, dec);
        mSqc.setMarketId(marketId2);
    }

    /**
     * Takes the largest of the three maxima and the smallest of the three minima over the visible
     * window. For example, K 20..80, D 30..70 and J -5..105 give {105, -5}.
     */
    @NotNull
    private float[] calculateKDJMaxMin(List<String> k, List<String> d, List<String> j,
                                       int coordinateOfScreenLeft, boolean targetDone) {
        float[] right2leftKVal = calculateMaxMin(k, coordinateOfScreenLeft, targetDone, false);
        float[] right2leftDVal = calculateMaxMin(d, coordinateOfScreenLeft, targetDone, false);
        float[] right2leftJVal = calculateMaxMin(j, coordinateOfScreenLeft, targetDone, false);
        float maxValue = NumberUtils.max(right2leftKVal[0], right2leftDVal[0], right2leftJVal[0]);
        float minValue = NumberUtils.min(right2leftKVal[1], right2leftDVal[1], right2leftJVal[1]);
        return new float[]{maxValue, minValue};
    }

    /**
     * Returns four strings: the visible window's real high and low, then the top and bottom labels
     * of the generated K scale. The labels are rounded scale values, so they can differ from the
     * real extremes. When the window is empty, both values stay 0.
     */
    private String[] calculateKlineMaxMin(int latitudeNum, int coordinateOfScreenLeft, boolean targetDone,
                                          @NotNull List<CandleLine.CandleLineBean> data) {
        // drawIndex[0] is the first visible item and drawIndex[1] the exclusive end, matching the
        // loop bound below.
        int[] drawIndex = mSqc.calculateDataPosition(coordinateOfScreenLeft, targetDone, data.size());
        int left2right = drawIndex[0];
        int right2left = drawIndex[1];
        float maxValue = 0f, minValue = 0f;
        for (int i = left2right; i < right2left; i++) {
            CandleLine.CandleLineBean item = data.get(i);
            float itemHighValue = item.getHeightPrice();
            float itemLowValue = item.getLowPrice();
            if (i == left2right || i == 0) {
                minValue = itemLowValue;
                maxValue = itemHighValue;
                //初始化时，最大值和最小值都取第一条数据值
            } else {
                maxValue = Math.max(itemHighValue, maxValue);
                // Only a positive low can lower the minimum. For example, lows 5000, 0 and 4800
                // give 4800. The seed candle is not filtered, so if it has a low of 0, that 0
                // stays as the minimum.
                if (itemLowValue < minValue && itemLowValue > 0) {
                    //注意：把最小值是0的情况忽略掉，否则的话，坐标值显示有问题
                    //比如一些指数从某一个点开始的，（最高值，10000，5000，0）出现了0的情况，这样的话是不对的
                    minValue = itemLowValue;
                }
            }
        }
        // When the scale map has no "leftscale" entry, the fallback return reuses the real max and
        // min as labels.
        Map<String, List<String>> kScaleData = Charts.INSTANCE.getKScale(latitudeNum, maxValue + "", minValue + "");
        List<String> left2rightScale = kScaleData.get("leftscale");
        if (left2rightScale != null) {
            String maxCoordinateString = left2rightScale.get(0);//顶部纵坐标刻度显示的数值，而不是实际比较后的最大值
            String minCoordinateString = left2rightScale.get(left2rightScale.size() - 1);
            return new String[]{maxValue + "", minValue + "", maxCoordinateString, minCoordinateString};
        }
        return new String[]{maxValue + "", minValue + "", maxValue + "", minValue + ""};
    }

    /**
     * If any MACD bar reports isTrendMACD, all three series are scanned end to end instead of only
     * the visible window. The bar values are turned into strings first so they can share
     * calculateMaxMin.
     */
    @NotNull
    private float[] calculateMACDMaxMin(List<String> dif, List<String> dea, @NotNull List<MacdHistogram.MacdBean> macd,
                                        int coordinateOfScreenLeft, boolean targetDone) {
        List<String> macdStr = new ArrayList<>();
        boolean trendMACD = false;
        for (MacdHistogram.MacdBean item : macd) {
            // Once a trend bar is found, the flag stays true for the rest of the list.
            if (!trendMACD)
                trendMACD = item.isTrendMACD();
            macdStr.add(String.valueOf(item.getMacd()));
        }
        float[] difVal = calculateMaxMin(dif, coordinateOfScreenLeft, targetDone, trendMACD);
        float[] deaVal = calculateMaxMin(dea, coordinateOfScreenLeft, targetDone, trendMACD);
        float[] macdVal = calculateMaxMin(macdStr, coordinateOfScreenLeft, targetDone, trendMACD);
        float maxValue = NumberUtils.max(difVal[0], deaVal[0], macdVal[0]);
        float minValue = NumberUtils.min(difVal[1], deaVal[1], macdVal[1]);
        return new float[]{maxValue, minValue};
    }

    /**
     * Parses each string with NumberUtils.toFloat and tracks the range. needAllStringData scans
     * the whole list and ignores the draw window. An empty range returns {0, 0}. For example, "3",
     * "9", "1" give {9, 1}.
     */
    @NotNull
    private float[] calculateMaxMin(List<String> data, int coordinateOfScreenLeft, boolean targetDone, boolean needAllStringData) {
        int[] drawIndex = mSqc.calculateDataPosition(coordinateOfScreenLeft, targetDone, data.size());
        int left2right = needAllStringData ? 0 : drawIndex[0];
        int right2left = needAllStringData ? data.size() : drawIndex[1];
        int itemIndex = left2right;
        float maxValue = 0, minValue = 0;
        while (itemIndex < right2left) {
            float item = NumberUtils.toFloat(data.get(itemIndex));
            if (itemIndex == left2right) {
                maxValue = item;
                minValue = item;
            } else {
                maxValue = Math.max(item, maxValue);
                minValue = Math.min(item, minValue);
            }
            itemIndex++;
        }
        return new float[]{maxValue, minValue};
    }

    /**
     * A result of -INVALID_VALUE for max and INVALID_VALUE for min is replaced in place by the
     * range 100..0. Any other pair, or null, is returned unchanged.
     */
    private double[] checkMaxMin(double[] maxMin) {
        if (maxMin != null && maxMin[0] == -Charts.INVALID_VALUE && maxMin[1] == Charts.INVALID_VALUE) {
            maxMin[0] = 100;
            maxMin[1] = 0;
        }
        return maxMin;
    }

    /**
     * Values of 10000 and up are formatted as amounts with units and the HK flag. Anything
     * smaller, including large negatives such as -15000, goes through getPrice.
     */
    private List<String> getLeftValueList(double... data) {
        List<String> result = new ArrayList<>();
        if (data != null && data.length > 0) {
            for (double item : data) {
                if (item >= 10000) {
                    result.add(QuoteUtils.getAmount(item, dec, isUsingHKUnit, mUnits) + "");
                } else {
                    result.add(QuoteUtils.getPrice(item, dec) + "");
                }
            }
        }
        return result;
    }

    /**
     * With cached index lines, every line's y value becomes a left label and also widens the
     * range. For example, a default of {80, 20} with lines at 0, 50 and 100 returns {100, 0}.
     * Without cached lines, three labels are made for max, midpoint and min, and the default range
     * is returned as is. The dec parameter shadows the field.
     */
    private double[] setSubScaleAdapterForMoving(SubScaleAdapter adapter, String indexName, int dec, double[] defaultMimMax) {
        Index cacheIndexBy = IndexCacheUtils.getCacheIndexBy(indexName);
        double maxValue = defaultMimMax[0], minValue = defaultMimMax[1];
        if (cacheIndexBy != null && cacheIndexBy.lineList != null && cacheIndexBy.lineList.size() > 0) {
            ArrayList<String> leftList = new ArrayList<>(cacheIndexBy.lineList.size());
            for (Line item : cacheIndexBy.lineList) {
                double doubleValue = NumberUtils.toDouble(item.y);
                String value = QuoteUtils.getPrice(doubleValue, dec, false);
                leftList.add(value);
                maxValue = Math.max(maxValue, doubleValue);
                minValue = Math.min(minValue, doubleValue);
            }
            adapter.setLeftValue(leftList);
        } else {
            List<String> values = getLeftValueList(defaultMimMax[0], (defaultMimMax[0] + defaultMimMax[1]) / 2, defaultMimMax[1]);
            adapter.setLeft(values);
        }
        return new double[]{maxValue, minValue};
    }

    @Override
    public void cancelKlineDataUpdate() {
        mSqc.cancelCandleLineScroll();
        if (mIChartView != null) {
            mIChartView.cancelCandleLineScroll();
        }
    }

    @Override
    public void onFailed(int requestCode, String target, Object params) {
        if (mIChartView != null) {
            mIChartView.onFailed(requestCode, target, params);
        }
    }

    @Override
    public void onSuccess(int requestCode, String target, Object... args) {
        if (mIChartView != null) {
            mIChartView.onSuccess(requestCode, target, args);
        }
    }

    @Override
    public void updateFiveDayData(TrendHelper trendHelper) {
        // Time labels are set from the callback before the checked-index gate, so they update even
        // when the rest of the method returns early.
        trendHelper.parseTimeSharingTimeMillsInDays((strArr, days, heightPrice) -> {
            mFiveDayScaleAdapter.setTimes(strArr);
        });

        List<Integer> breakList = trendHelper.getBreakPoints();

        // Gives up when the outer view's checked index is not a five-day trend.
        if (mIChartView != null && !mDynamicCheckingCallback.isMatchFiveDaysTrendAndCheckedId(mIChartView.getCheckedIndexId())) {
            return;
        }

        // HS markets with no trade-time id only adjust FIVE_DAY. Other markets also adjust
        // HK_FIVE_DAY, and pass US_FIVE_DAY through unchanged.
        if (mDynamicCheckingCallback.isHSMarket(mStock.getMarketId()) && tradeTimeId <= 0) {//沪深市场
            // Locking on this receiver keeps the read, adjust and write of the global chart type
            // from interleaving with other updates here.
            synchronized (this) {
                ChartType currentType = mSqc.getGlobalChartType();
                MarketInfo markInfo = MarketUtils.get(mSqc.getContext(), mStock.getMarketId());
                if (currentType == ChartType.FIVE_DAY) {
                    int count = markInfo == null ? 0 : markInfo.getLineCount();
                    if (count > 0) {
                        // The point count is five days of the market's line count, for example 241
                        // per day gives 1205. setPointNum is called on the shared enum constant
                        // itself, not on a copy.
                        currentType.setPointNum(count * 5);
                    }
                    mSqc.setGlobalChartType(currentType);
                }
            }
        } else {
            synchronized (this) {
                ChartType currentType = mSqc.getGlobalChartType();
                if (currentType == ChartType.HK_FIVE_DAY || currentType == ChartType.FIVE_DAY) {
                    MarketInfo markInfo = MarketUtils.get(mSqc.getContext(), mStock.getMarketId());
                    int count = markInfo == null ? 0 : markInfo.getLineCount();
                    if (count > 0) {
                        currentType.setPointNum(count * 5);
                    }
                    mSqc.setGlobalChartType(currentType);
                } else if (currentType == ChartType.US_FIVE_DAY) {
                    mSqc.setGlobalChartType(currentType);
                }
            }
        }

        boolean emptyData = trendHelper.isEmptyData();
        mSqc.setLineBreakList(breakList);
        // Grid numbers must be set before getTimeSharingScale, because it reads
        // getMainLatitudeNumber.
        mSqc.setMainLongitudeLatitudeNumber(Charts.INSTANCE.getFiveDaysLongitudeNumbers(), Charts.INSTANCE.getMainLatitudeNumbers());
        Map<String, List<String>> data1 = trendHelper.getTimeSharingScale(mSqc.getMainLatitudeNumber());
        List<String> leftList = data1.get("leftscale");

        List<String> rightList = data1.get("rightscale");
        mFiveDayScaleAdapter.setEmptyData(emptyData);
        mFiveDayScaleAdapter.setDec(mSqc.getDec());
        // Empty data clears both label columns but keeps the computed lists for the extremes
        // below.
        mFiveDayScaleAdapter.setLeft(emptyData ? new ArrayList<>(0) : leftList);
        mFiveDayScaleAdapter.setRight(emptyData ? new ArrayList<>(0) : rightList);
        int maxLeftListSize;
        if (leftList != null) {
            maxLeftListSize = leftList.size();
            // The first and last left labels become the top and bottom of the main axis.
            mSqc.setMainCoordinatesMaxMin(true,
                    "" + leftList.get(0), "" + leftList.get(maxLeftListSize - 1),
                    false);
        }

        mSqc.setMainTrendScaleDataAdapter(mFiveDayScaleAdapter);
        mSqc.setPriceData(trendHelper);
        if (mIChartView != null) {
            // The outer view refreshes only after the new price data is in place.
            mIChartView.updateDisplayChild();
        }
    }

    @Override
    public void updateKDJData(List<String> k, List<String> d, List<String> j,
                              int coordinateOfScreenLeft, boolean targetDone,
                              boolean clearLeftValue) {
        // The visible KDJ range is widened by 0.05% on each side. For example, 80 and 20 become
        // 80.04 and 19.99, and -10 as a minimum becomes -10.005.
        float[] maxMin = calculateKDJMaxMin(k, d, j, coordinateOfScreenLeft, targetDone);

        float maxValue = maxMin[0] >= 0 ? (maxMin[0] * MAX_ADD_RATE) : maxMin[0] * MIN_RED_RATE;
        float minValue = maxMin[1] >= 0 ? (maxMin[1] * MIN_RED_RATE) : maxMin[1] * MAX_ADD_RATE;

        SubScaleAdapter adapter = new SubScaleAdapter(mSqc.getDec());

        // On scroll, labels are rebuilt from the new range. The axis is set to the larger max and
        // smaller min of the cached lines and that range.
        ViewContainer.OnCoordinateChangeListener listener = (max, min) -> {
            double[] mM = setSubScaleAdapterForMoving(adapter, "KDJ", dec, new double[]{max, min});
            if (clearLeftValue) {
                adapter.setLeft(new ArrayList<>(0));
                adapter.setLeftValue(new ArrayList<>(0));
            }
            // Math.max and Math.min let the axis grow past the cached lines when the scrolled data
            // exceeds them.
            mSqc.setSubCoordinatesExtremum("KDJ", "" + Math.max(mM[0], max), "" + Math.min(mM[1], min));
        };

        // Labels, adapter, axis and data are applied together in one queued task. The adapter is
        // registered before the extremes and the data.
        mSqc.post(() -> {
            double[] mM = setSubScaleAdapterForMoving(adapter, "KDJ", dec, new double[]{maxValue, minValue});
            if (clearLeftValue) {
                adapter.setLeft(new ArrayList<>(0));
                adapter.setLeftValue(new ArrayList<>(0));
            }
            mSqc.setSubScaleDataAdapter("KDJ", adapter);
            mSqc.setSubCoordinatesExtremum("KDJ", "" + (mM[0]), "" + (mM[1]));
            mSqc.setKDJData(k, d, j, listener, clearLeftValue);
        });
    }

    /**
     * Returns false without touching the chart when the checked index does not match klineType,
     * and true once the K data is applied.
     */
    @Override
    public boolean updateKData(List<CandleLine.CandleLineBean> data, int klineType, int coordinateOfScreenLeft, boolean targetDone) {
        int checkedId = -1;
        if (mIChartView != null) {
            checkedId = mIChartView.getCheckedIndexId();
            if (!mDynamicCheckingCallback.isMatchKlineTypeAndCheckedId(checkedId, klineType))
                return false;
        }

        // Grid counts are set first, because calculateKlineMaxMin uses the main latitude number to
        // build the scale.
        mSqc.setLongitudeNum(Charts.INSTANCE.getLongitudeNumbers());
        mSqc.setMainLatitudeNum(Charts.INSTANCE.getMainLatitudeNumbers());
        mSqc.setSubLatitudeNum(Charts.INSTANCE.getSubLatitudeNumbers());

        String[] maxMinString = calculateKlineMaxMin(mSqc.getMainLatitudeNumber(), coordinateOfScreenLeft, targetDone, data);
        String maxCoordinateString = maxMinString[2], minCoordinateString = maxMinString[3];
        mKScaleAdapter.setKlineType(klineType);
        mKScaleAdapter.setDec(mSqc.getDec());
        int[] drawIndex = mSqc.calculateDataPosition(coordinateOfScreenLeft, targetDone, data.size());
        mSqc.setKlineChartViewDrawIndex(drawIndex[0]);
        mSqc.setMainKlineScaleDataAdapter(mKScaleAdapter);
        // The axis uses the rounded scale labels, while setMaxMinPrice receives the real high and
        // low of the window.
        mSqc.setMainCoordinatesExtremum(false, maxCoordinateString, minCoordinateString);
        mSqc.setMaxMinPrice(maxMinString[0], maxMinString[1]);
        mSqc.setKData(data, coordinateOfScreenLeft, targetDone, mKScaleAdapter.getPattern(), klineType);
        // Requests a redraw of the main chart after the new data is set.
        mSqc.getMainChartView().postInvalidate();
        if (mIChartView != null) {
            mIChartView.updateSkillColorOfMain();
        }
        return true;
    }

    @Override
    public void updateMACDData(List<String> dif, List<String> dea, List<MacdHistogram.MacdBean> macdData,
                                       int coordinateOfScreenLeft, boolean targetDone,
                                       boolean clearLeftValue) {
        // With clearLeftValue the MACD scale gets no labels. Otherwise it is symmetric around
        // zero.
        SubScaleAdapter adapter = new SubScaleAdapter(mSqc.getDec());
        if (clearLeftValue) {
            adapter.setLeft(new ArrayList<>(0));
        } else {
            float[] maxMin = calculateMACDMaxMin(dif, dea, macdData, coordinateOfScreenLeft, targetDone);
            float maxValue = maxMin[0];
            float minValue = maxMin[1];
            float absMinValue = Math.abs(minValue);//最小值可能为负数
            // The larger magnitude sets both ends. For example, max 12 and min -30 give 30,
            // widened to 30.015, with labels 30.015, 0 and -30.015.
            float maxAbs = absMinValue > maxValue ? absMinValue : maxValue;
            float val = maxAbs * MAX_ADD_RATE;
            // (val - val) / 2 is always zero, so the middle label is 0.
            List<String> left = getLeftValueList(val, (val - val) / 2, -val);
            adapter.setLeft(left);
        }
        // The same adapter serves both the trend and the K-line sub charts under the "MACD" key.
        mSqc.setTrendSubScaleDataAdapter("MACD", adapter);
        mSqc.setSubScaleDataAdapter("MACD", adapter);
        ViewContainer.OnCoordinateChangeListener listener = (max, min) -> {
            // On scroll, labels become max, 0 and min of the new range, unless labels are being
            // cleared.
            adapter.setLeft(clearLeftValue ? new ArrayList<>(0) : getLeftValueList(max, 0.0, min));
            mSqc.setSubCoordinatesExtremum("MACD", "" + max, "" + min);
        };
        mSqc.post(() -> mSqc.setMACDData(dif, dea, macdData, listener, clearLeftValue));
    }

    @Override
    public void updateOneDayData(TrendHelper trendHelper) {
        // When the outer view exists, the method returns unless a one-day trend index is checked,
        // and the view refreshes before the data is applied.
        if (mIChartView != null) {
            if (!mDynamicCheckingCallback.isMatchTrendAndCheckedId(mIChartView.getCheckedIndexId()))
                return;
            mIChartView.updateDisplayChild();
        }
        // With the default callback no market counts as HS, so this branch always runs.
        if (!mDynamicCheckingCallback.isHSMarket(mStock.getMarketId())) {//美股，港股
            synchronized (this) {
                ChartType currentType = mSqc.getGlobalChartType();
                MarketInfo markInfo = MarketUtils.get(mSqc.getContext(), mStock.getMarketId());
                int count = markInfo == null ? 0 : markInfo.getLineCount();
                if (currentType == ChartType.HK_ONE_DAY || currentType == ChartType.US_ONE_DAY ||
                        currentType == ChartType.ONE_DAY || currentType == ChartType.US_PREV_ONE_DAY ||
                        currentType == ChartType.US_IN_ONE_DAY || currentType == ChartType.US_POST_ONE_DAY || currentType == ChartType.US_ALL_ONE_DAY) {
                    // The point count comes from the market line count only for HK_ONE_DAY,
                    // US_ONE_DAY and ONE_DAY. The US pre, in, post and all-session types keep
                    // their own count.
                    if (count > 0 && currentType != ChartType.US_PREV_ONE_DAY &&
                            currentType != ChartType.US_IN_ONE_DAY &&
                            currentType != ChartType.US_POST_ONE_DAY &&
                            currentType != ChartType.US_ALL_ONE_DAY) {
                        currentType.setPointNum(count);
                    }
                    mSqc.setGlobalChartType(currentType);
                }
            }
        } else {
            synchronized (this) {
                // HS markets always switch to ONE_DAY, whatever type was active.
                mSqc.setGlobalChartType(ChartType.ONE_DAY);
            }
        }

        boolean emptyData = trendHelper.isEmptyData();
        // A single day has no break points between sessions, so any five-day breaks are cleared.
        mSqc.setLineBreakList(null);
        mSqc.setLongitudeNum(Charts.INSTANCE.getLongitudeNumbers());
        mSqc.setMainLatitudeNum(Charts.INSTANCE.getMainLatitudeNumbers());
        mSqc.setSubLatitudeNum(Charts.INSTANCE.getSubLatitudeNumbers());

        Map<String, List<String>> data1 = trendHelper.getTimeSharingScale(mSqc.getMainLatitudeNumber());
        List<String> leftList = data1.get("leftscale");
        List<String> rightList = data1.get("rightscale");
        mOneDayScaleAdapter.setEmptyData(emptyData);
        mOneDayScaleAdapter.setDec(mSqc.getDec());

        if (emptyData) {
            mOneDayScaleAdapter.setLeft(new ArrayList<>(0));
            mOneDayScaleAdapter.setRight(new ArrayList<>(0));
        } else {
            mOneDayScaleAdapter.setLeft(leftList);
            mOneDayScaleAdapter.setRight(rightList);
        }

        // The US trend range and the time stamps come from the same helper as the labels, so both
        // stay consistent with the price data.
        mOneDayScaleAdapter.setUSTrendRange(trendHelper);
        mOneDayScaleAdapter.setTimeMills(trendHelper.parseTimeSharingTimeMills());
        if (leftList != null) {
            int size = leftList.size();
            mSqc.setMainCoordinatesExtremum(true, leftList.get(0), leftList.get(size - 1));
        }

        mSqc.setMainTrendScaleDataAdapter(mOneDayScaleAdapter);
        mSqc.setPriceData(trendHelper);
    }

    @Override
    public void updateOtherIndex(IndexResult cachedData, String indexName,
                                 int coordinateOfScreenLeft, boolean targetDone, boolean clearLeftValue) {
        // Uses the receiver's dec, not the chart's current dec as the other sub charts do.
        SubScaleAdapter scaleAdapter = new SubScaleAdapter(dec);
        scaleAdapter.setSkillType(indexName);
        ViewContainer.OnCoordinateChangeListener listener = (t_maxValue, t_minValue) -> {
            // On scroll, the range is taken from the visible window. The empty sentinel becomes
            // 0..100, and the result is stored back into cachedData before the labels and axis
            // change. Nothing happens when there is no window.
            int[] drawIndex = mSqc.calculateDataPosition();
            if (drawIndex != null) {
                double[] maxMin = cachedData.getMaxMin(drawIndex[0], drawIndex[1], true);
                maxMin = checkMaxMin(maxMin);
                float maxValue = (float) maxMin[0], minValue = (float) maxMin[1];
                cachedData.setMaxMin(maxValue, minValue);
                setSubScaleAdapterForMoving(scaleAdapter, indexName, dec, new double[]{maxValue, minValue});
                mSqc.setSubCoordinatesExtremum(indexName, "" + maxValue, "" + minValue);
                if (clearLeftValue)
                    scaleAdapter.setLeft(new ArrayList<>(0));
            }

        };

        mSqc.post(() -> {
            int[] drawIndex = mSqc.calculateDataPosition();
            double[] maxMin = null;
            // With no draw window yet, the index's overall range by name is used instead of a
            // window range.
            if (drawIndex == null) {
                maxMin = cachedData.getMaxMin(indexName);
            } else {
                maxMin = cachedData.getMaxMin(drawIndex[0], drawIndex[1], true);
            }
            maxMin = checkMaxMin(maxMin);
            cachedData.setMaxMin(maxMin[0], maxMin[1]);
            // The widened range returned here is not used, so the axis keeps the checked range
            // from cachedData.
            setSubScaleAdapterForMoving(scaleAdapter, indexName, dec, maxMin);
            if (clearLeftValue)
                scaleAdapter.setLeft(new ArrayList<>(0));
            mSqc.setSubCoordinatesExtremum(indexName, "" + maxMin[0], "" + maxMin[1]);
            mSqc.setSubScaleDataAdapter(indexName, scaleAdapter);
            mSqc.setOtherIndexData(cachedData, indexName, listener, clearLeftValue);
        });
    }

    @Override
    public void updateRSIData(List<String> rsi1, List<String> rsi2, List<String> rsi3,
                              int coordinateOfScreenLeft, boolean targetDone,
                              boolean clearLeftValue) {
        // Takes the combined range of the three RSI lines over the visible window.
        float[] val = calculateMaxMin(rsi1, coordinateOfScreenLeft, targetDone, false);
        float[] val2 = calculateMaxMin(rsi2, coordinateOfScreenLeft, targetDone, false);
        float[] val3 = calculateMaxMin(rsi3, coordinateOfScreenLeft, targetDone, false);
        float maxValue = NumberUtils.max(val[0], val2[0], val3[0]);
        float minValue = NumberUtils.min(val[1], val2[1], val3[1]);
        // 上下边界都按最大值的 0.05% 留出余量
        float val4 = 0.0005f * maxValue;
        float nval = (maxValue) >= 0 ? (maxValue + val4) : (maxValue - val4);
        float mnval = minValue - ((minValue) >= 0 ? val4 : Math.abs(val4));
        double[] mM = new double[]{nval, mnval};
        SubScaleAdapter adapter = new SubScaleAdapter(mSqc.getDec());

        // The listener rebuilds labels from the fixed range mM captured here, then widens the axis
        // to cover the scrolled max and min.
        ViewContainer.OnCoordinateChangeListener listener = (max, min) -> {
            double[] scale = setSubScaleAdapterForMoving(adapter, "RSI", dec, mM);
            if (clearLeftValue) {
                adapter.setLeft(new ArrayList<>(0));
                adapter.setLeftValue(new ArrayList<>(0));
            }
            mSqc.setSubCoordinatesExtremum("RSI", "" + Math.max(scale[0], max), "" + Math.min(scale[1], min));
        };

        mSqc.post(() -> {
            double[] scale = setSubScaleAdapterForMoving(adapter, "RSI", dec, mM);
            if (clearLeftValue) {
                adapter.setLeft(new ArrayList<>(0));
                adapter.setLeftValue(new ArrayList<>(0));
            }
            mSqc.setSubCoordinatesExtremum("RSI", "" + (scale[0]), "" + (scale[1]));
            mSqc.setSubScaleDataAdapter("RSI", adapter);
            mSqc.setRSIData(rsi1, rsi2, rsi3, listener, clearLeftValue);
        });
    }

    @Override
    public void updateSpecialIndex(List<CandleLine.CandleLineBean> kIndexData, List<IndexTransfer> heightData, String indexName, boolean refreshedData) {
        // Empty data clears the Y scale and passes an empty height list along with the data.
        if (isEmptyData(kIndexData)) {
            mKScaleAdapter.setYScaleList(new ArrayList<>(0));
            mSqc.setIndexData(kIndexData, new ArrayList<>(0), refreshedData);
        } else {
            // Reuses the chart's current Y scale so the main axis matches it, with the first and
            // last entries as top and bottom.
            List<String> data = mSqc.getYScaleList();
            mKScaleAdapter.setYScaleList(data);
            mSqc.setMainCoordinatesExtremum(false, data.get(0), data.get(data.size() - 1));
            mSqc.setIndexData(kIndexData, heightData, refreshedData);
        }
    }

    private boolean isEmptyData(List<CandleLine.CandleLineBean> data) {
        return Charts.INSTANCE.isEmptyData(data);
    }

    /**
     * A null callback restores DEFAULT_CHECKING, so mDynamicCheckingCallback is never null.
     */
    public void setDynamicCheckingCallback(DynamicChecking callback) {
        mDynamicCheckingCallback = callback == null ? DEFAULT_CHECKING : callback;
    }

    private DynamicChecking mDynamicCheckingCallback = DEFAULT_CHECKING;
    /**
     * Accepts every checked-index match and treats no market as HS.
     */
    private static final DynamicChecking DEFAULT_CHECKING = new DynamicChecking() {
        @Override
        public boolean isHSMarket(int marketId) {
            return false;
        }

        @Override
        public boolean isMatchFiveDaysTrendAndCheckedId(int checkedIndexId) {
            return true;
        }

        @Override
        public boolean isMatchKlineTypeAndCheckedId(int checkedId, int klineType) {
            return true;
        }

        @Override
        public boolean isMatchTrendAndCheckedId(int checkedId) {
            return true;
        }
    };
}
