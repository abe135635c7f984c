/*
 * Drives the data behind a stock's large chart: it requests one-day, five-day and US-session trend
 * data and K-line candles through the quotation presenters, keeps them in instance state, computes
 * technical indicators and hands the results to an OnChartDataUpdateListener. Candles live in
 * candleLineBeanList under the static mLock, and trend points live in the oneDay and fiveDay beans
 * under the static syncObject. currentFetch records which public fetch ran last, so late trend and
 * K-line data callbacks can be dropped. K-line results and quote pushes become message cells
 * processed on a private HandlerThread, where CalculateIndexCache and IndexMathTool produce
 * main-chart and sub-chart indicators. Chart updates are posted to the main looper through
 * updateKData, while indicator series reach the listener from whichever thread computed them;
 * listener calls are wrapped in try/catch, so a missing listener is printed rather than thrown.
 */
package com.velvono.quote.chart.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velvono.common.Callback;
import com.velvono.common.IUpdatable;
import com.velvono.common.TCallback;
import com.velvono.log.ILog;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.PointSupplement;
import com.velvono.quote.SpecialQuotationPresenter;
import com.velvono.quote.chart.CandleLineSet;
import com.velvono.quote.chart.Charts;
import com.velvono.quote.chart.KParameter;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.chart.StockChartBean;
import com.velvono.quote.chart.TrendHelper;
import com.velvono.quote.chart.canvas.CandleLine;
import com.velvono.quote.chart.canvas.CandleLineConnector;
import com.velvono.quote.chart.canvas.MacdHistogram;
import com.velvono.quote.entity.ViewFinance;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity.ViewUSTrendDataSet;
import com.velvono.quote.entity2.ITradeTime;
import com.velvono.quote.entity2.KlineDataSet;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.quote.entity2.NewCandleLineBean;
import com.velvono.quote.entity2.SymbolOCTime;
import com.velvono.quote.entity2.TrendData;
import com.velvono.quote.entity2.TrendDataSet;
import com.velvono.quote.index.ComputeIndexRequestWrapper;
import com.velvono.quote.index.IndexMathTool;
import com.velvono.quote.index.IndexResult;
import com.velvono.quote.index.IndexTransfer;
import com.velvono.quote.index.KlineType;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.ListUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.ThreadUtils;

import dz.app.quote.bean.DZTradeTime;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements CandleLineConnector through getConnector, which classifies candles as up or down.
 * updateKData registers this instance as the connector of Charts.INSTANCE before it hands candles
 * to the listener.
 */
public class StockBigChartManager implements CandleLineConnector {
    /**
     * Extras given to the listener's onSuccess and onFailed to say which trend request a result
     * belongs to. One-day successes report CODE_TREND_ONE_DAY even for US-session data;
     * CODE_US_TREND_ONE_DAY appears only in US-session failures.
     */
    public static final int CODE_TREND_FIVE_DAYS = 21;
    public static final int CODE_TREND_ONE_DAY = 20;
    public static final int CODE_US_TREND_ONE_DAY = 22;
    public static final String KEY_LEFT_SCALE = "leftscale";
    public static final String KEY_RIGHT_SCALE = "rightscale";
    /**
     * Status reported to onFailed when the five-day request returns an empty list.
     */
    private static final int EVENT_RESULT_IS_EMPTY = -4;
    /**
     * Values held in currentFetch. Some public fetch methods assign the same numbers as literals,
     * for example fetchKDayQuotation writes 3 and fetchFiveDayQuotation writes 2, so renumbering a
     * constant means changing those literals too.
     */
    private static final int FETCH_FIVE_DAY_QUOTATION = 2;
    private static final int FETCH_K_120M_QUOTATION = 24;
    private static final int FETCH_K_15M_QUOTATION = 19;
    private static final int FETCH_K_1M_QUOTATION = 17;
    private static final int FETCH_K_30M_QUOTATION = 20;
    private static final int FETCH_K_3M_QUOTATION = 22;
    private static final int FETCH_K_5M_QUOTATION = 18;
    private static final int FETCH_K_60M_QUOTATION = 21;
    private static final int FETCH_K_90M_QUOTATION = 23;
    private static final int FETCH_K_DAY_QUOTATION = 3;
    private static final int FETCH_K_MONTH_QUOTATION = 5;
    private static final int FETCH_K_WEEK_QUOTATION = 4;
    private static final int FETCH_ONE_DAY_QUOTATION = 1;
    private static final int FETCH_US_TREND_QUOTATION = 25;
    /**
     * Status codes passed to notifyRequestSuccess once a sub-chart indicator is ready.
     * getIndexCodeBy and calculateSubSkillIndex map skill names onto them, and an unmatched name
     * gets INDEX_CODE_OTHERS.
     */
    private static final int INDEX_CODE_ASI = 12;
    private static final int INDEX_CODE_BRAR = 16;
    private static final int INDEX_CODE_CR = 14;
    private static final int INDEX_CODE_KD = 11;
    private static final int INDEX_CODE_KDJ = 4;
    private static final int INDEX_CODE_MACD = 3;
    private static final int INDEX_CODE_OTHERS = 17;
    private static final int INDEX_CODE_PSY = 13;
    private static final int INDEX_CODE_RSI = 5;
    private static final int INDEX_CODE_VOL = 2;
    private static final int INDEX_CODE_VR = 15;
    /**
     * Message codes for the worker handler built in createHandlerThread; a message with any other
     * what is reported as not handled.
     */
    private static final int WHAT_FETCH_MAIN_SKILL = 102;
    private static final int WHAT_UPDATE_KLINE = 101;
    private static final int WHAT_UPDATE_PUSH = 100;
    /**
     * Static, so every instance of this class shares it. It guards candleLineBeanList and, in
     * clearData, the MACD lists and trend beans as well.
     */
    private static final ReentrantLock mLock = new ReentrantLock();
    /**
     * Static monitor shared by all instances, held while trend callbacks rebuild oneDay or fiveDay
     * and while getTimeSharingByIndex reads them.
     */
    private static final Object syncObject = new Object();
    private static final String TAG = "StockBigChartManager";
    /**
     * Latest MACD series. updateMACD replaces their contents, and these same list objects are
     * handed to the listener, so a listener that keeps them sees the next update's contents.
     * fetchMACDQuotation resends them unchanged when there are no real candles.
     */
    private final List<String> dea = new ArrayList();
    private final List<String> dif = new ArrayList();
    /**
     * Main-thread handler used for chart delivery in updateKData, for posting
     * doNotReceiveKlinePushing(false) and for the main-skill fallback; the worker handler is the
     * separate field handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<MacdHistogram.MacdBean> macd = new ArrayList();
    protected Context mContext;
    /**
     * Candles ordered oldest first: a load-more page is prepended at index 0, pushes append at the
     * end, and fetchKQuotationMore reads element 0 as the end time of the next older page. Read
     * and written under mLock.
     */
    private CopyOnWriteArrayList<CandleLine.CandleLineBean> candleLineBeanList;
    /**
     * Keeps computed indicator results between pushes; doPush and updateKlineResult copy the
     * current candles and parameters into it before asking for results.
     */
    private final CalculateIndexCache mCalculateIndexCache;
    private CalculateKlinePushTime mCalculateKlinePushTime;
    private final String code;
    /**
     * Which fetch ran last, -1 before any. Trend callbacks compare it with their own constant and
     * K-line callbacks with the value captured when the request was built, dropping data that
     * arrives after a different fetch started.
     */
    private int currentFetch = -1;
    /**
     * Set true when a trend callback finishes, including dropped data and failures, and reset to
     * false when a trend or K-line request starts. Read without locking by
     * isFinishRequestOneDayQuotation.
     */
    private boolean finishRequestOneDayQuotation = false;
    private final StockChartBean<TrendData> fiveDay;
    /**
     * Accumulates five-day points across requests and is not emptied by clearData, so once it
     * holds data a later five-day fetch asks only for one day and merges that with the cached
     * days.
     */
    private final StockChartBean<TrendData> fiveDayCache;
    /**
     * Worker handler on handlerThread. createHandlerThread replaces both when the thread has
     * ended, which the send paths detect through getThreadId() == -1 or a failed send.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    private IGetCheckedIndexCallback mIGetCheckedIndexCallback;
    private IGetPagerData mIGetPageDataListener;
    /**
     * Kline type given to IndexMathTool and ComputeIndexRequestWrapper. Each fetchK method sets it
     * before requesting, and its starting value matches what fetchKDayQuotation sets.
     */
    private int mIndexKlineType = 7;
    private final boolean isTW;
    /**
     * Parameters of the last K-line request, copied in fetchKQuotationImpl and null until then;
     * getKlineType, refreshKline, removeMainSkill and updateKlineParameter check for null first.
     */
    private KParameter mParameter;
    /**
     * Budget for retrying trend MACD after a ConcurrentModificationException. onKlineClicked and
     * onTrendClicked reset it to 1, and updateTrendMacdImpl spends it.
     */
    private int mRetryCount = 1;
    private OnChartDataUpdateListener mOnDataUpdateListener = null;
    private final int marketId;
    private final StockChartBean<TrendData> oneDay;
    private final int tradeTimeId;


    public StockBigChartManager(Context context, int marketId, String code, int tradeTimeId, boolean isTW) {
        // Keeps the application context, which lives as long as the process, rather than the
        // context passed in.
        mContext = context.getApplicationContext();
        this.marketId = marketId;
        this.code = code;
        this.tradeTimeId = tradeTimeId;
        this.isTW = isTW;
        oneDay = new StockChartBean();
        fiveDay = new StockChartBean();
        fiveDayCache = new StockChartBean();
        candleLineBeanList = new CopyOnWriteArrayList();
        mCalculateKlinePushTime = new CalculateKlinePushTime();
        mCalculateIndexCache = new CalculateIndexCache(this);
        // Starts the worker thread last. The call blocks until that thread is running, so handler
        // can take messages as soon as the constructor returns.
        createHandlerThread();
    }

    /**
     * Handles an empty or failed US-session response. It empties oneDay, sets its session flags
     * from the requested range, sends the listener a copy holding flags and prices but no points,
     * and marks the request finished. It then retries while remaining is above 0 and reports the
     * failure.
     */
    private void doUpdateNothingUSTrend(String wsUrl, String range, int remaining, int errorCode, String msg) {
        synchronized (syncObject) {
            oneDay.clear();
            oneDay.isPrev = ViewUSTrendDataSet.Companion.getPREV().equalsIgnoreCase(range);
            oneDay.isIn = ViewUSTrendDataSet.Companion.getIN().equalsIgnoreCase(range);
            oneDay.isPost = ViewUSTrendDataSet.Companion.getPOST().equalsIgnoreCase(range);
            oneDay.isAll = ViewUSTrendDataSet.Companion.getALL().equalsIgnoreCase(range);
            // copyStockChartBean takes flags and reference prices but no trend points, so the
            // chart receives an empty session.
            StockChartBean<TrendData> daysCopy = copyStockChartBean(oneDay);
            // Codes other than 0 and 2018 blank the reference prices to NaN. onUpdateEmptyList
            // passes 2018, so an empty session keeps the previous close, while onUpdateError with
            // status 5 loses it.
            if (errorCode != 0 && errorCode != 2018) {
                daysCopy.setPrevClose(Double.NaN);
                daysCopy.setPrevSettle(Double.NaN);
            }
            updateTrendData(daysCopy, true);
            finishRequestOneDayQuotation = true;
        }
        // The retry is posted to the worker after 100 ms with one less attempt.
        // fetchOneDayUSTrendInThread starts requests with 1, so an error gives one retry that runs
        // with 0 and then stops.
        if (remaining > 0) {
            handler.postDelayed(()->fetchOneDayUSTrendInThread(wsUrl, range, remaining - 1), 100L);
        }
        // Reported on every call, empty or failed, after any retry has been scheduled.
        notifyRequestFailed(errorCode, msg, CODE_US_TREND_ONE_DAY);
    }

    /**
     * With cached five-day points it requests only the latest day, otherwise all five days. Both
     * responses go to a FiveTrendDataSetResult, which merges them with fiveDayCache and retries
     * with retryCount - 1 on error. The request key combines the presenter's hash with a suffix
     * naming the span.
     */
    private void fetchFiveDayQuotationImpl(String wsUrl, int retryCount) {
        ViewSimpleStock stock = ViewSimpleStock.Companion.create(marketId, code);
        NewQuotationPresenter quotePresenter = new NewQuotationPresenter(wsUrl);
        FiveTrendDataSetResult fiveTrendDataSetResult = new FiveTrendDataSetResult(wsUrl, retryCount);
        if (!fiveDayCache.isEmpty()) {
            quotePresenter.requestTrendDataWithOneDay(quotePresenter.hashCode() + "_1", stock, fiveTrendDataSetResult);
        } else {
            quotePresenter.requestTrendDataWithFiveDays(quotePresenter.hashCode() + "_5", stock, fiveTrendDataSetResult);
        }

    }

    /**
     * Turns a K-line response into CandleLineBean copies, merges them into candleLineBeanList and
     * hands a KlineCell snapshot to the worker for indicator calculation. A first load replaces
     * the list, and a load-more page is merged in front; when nothing new arrives it cancels the
     * listener's update instead.
     */
    private void analysisKlineResult(List<? extends NewCandleLineBean> result, KParameter kParameter) {
        LogUtils.DEBUG.d(TAG, "analysisKlineResult() Thread=" + Thread.currentThread().getName());
        int addCount = 0;
        List<CandleLine.CandleLineBean> newList = new ArrayList(result.size());
        for (NewCandleLineBean newCandleLineBean : result) {
            CandleLine.CandleLineBean candleBean = new CandleLine.CandleLineBean();
            candleBean.copyAll(newCandleLineBean);
            newList.add(candleBean);
        }
        // getNewSkillListBy may overwrite kParameter.mainSkillList in place with the checked-index
        // callback's list.
        List<String> mainSkillList = getNewSkillListBy(kParameter.mainSkillList, true);
        String skill = kParameter.skill;
        boolean isFirst = kParameter.isFirst;
        int klineType = kParameter.klineType;
        try {
            mLock.lock();
            try {
                if (!isFirst) {
                    // Load-more merge. The map is built before the loop, so new candles are
                    // checked against the existing list only, not against each other.
                    Map candleMap = ListUtils.toMap(getCandleLineBeanList());
                    // Walking backwards while inserting at 0 keeps the page's order. Example: list
                    // [C, D] and page [A, B, C]: C is skipped as already present, B gives [B, C,
                    // D], A gives [A, B, C, D], and addCount ends at 2.
                    for (int i = newList.size() - 1; i >= 0; i--) {
                        CandleLine.CandleLineBean candleLineBean = newList.get(i);
                        if (!candleMap.containsKey(candleLineBean.getKey())) {
                            candleLineBeanList.add(0, candleLineBean);
                            addCount++;
                        }
                    }
                    // From here newList is the whole shared list, so the KlineCell below carries
                    // the full series, and addIndex holds how many candles were prepended.
                    newList.clear();
                    newList = candleLineBeanList;
                } else {
                    if (candleLineBeanList == null) {
                        candleLineBeanList = new CopyOnWriteArrayList();
                    }
                    // A first load replaces the series wholesale, and addIndex becomes its full
                    // length.
                    candleLineBeanList.clear();
                    candleLineBeanList.addAll(newList);
                    addCount = newList.size();
                }
            } catch (Exception e) {
                // A failure inside the lock counts as nothing added, which sends control to the
                // cancel branch.
                LogUtils.DEBUG.d(TAG, "追加/添加K线异常。", e);
                addCount = 0;
            } finally {
                mLock.unlock();
            }
            // Nothing new, for example a load-more page made only of candles already held. The
            // listener cancels its pending update and, even if that throws,
            // doNotReceiveKlinePushing(false) is posted to the main thread.
            if (addCount == 0) {
                try {
                    mOnDataUpdateListener.cancelKlineDataUpdate();
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    doReceiveKlinePushing();
                }
            } else {
                // The cell carries its own lists, so later pushes or fetches that add or remove
                // candles in candleLineBeanList do not change the list the worker computes from.
                KlineCell klineCell = new KlineCell();
                klineCell.kp = new KParameter();
                klineCell.kp.copy(kParameter);
                klineCell.addIndex = addCount;
                klineCell.isFirst = isFirst;
                klineCell.indexType = skill;
                klineCell.klineType = klineType;
                klineCell.mainSkillList = new ArrayList(mainSkillList.size());
                klineCell.mainSkillList.addAll(mainSkillList);
                klineCell.candleList = new ArrayList(newList.size());
                klineCell.candleList.addAll(newList);
                Message message = Message.obtain();
                message.what = WHAT_UPDATE_KLINE;
                message.obj = klineCell;
                // If the message cannot be queued or the worker thread has ended, a new thread is
                // created for later work, and this result is processed on the calling thread
                // instead.
                if (!this.handler.sendMessage(message)
                        || (this.handlerThread != null && this.handlerThread.getThreadId() == -1)) {
                    LogUtils.ERROR.e(TAG, "更新K线数据的handle thread已经结束了，更新交由原来的线程【" + Thread.currentThread().getName() + "】处理。");
                    createHandlerThread();
                    updateKlineResult(klineCell);
                }
            }
        } catch (Exception e) {
            // Rethrown as a RuntimeException; the K-line callback in createUpdatableForKline
            // catches it and reports the failure through emptyKline.
            throw new RuntimeException("解析K线失败 >>" + e.getMessage(), e);
        }
    }

    /**
     * Turns a KDJ IndexResult into three string series and passes them synchronously to tCallback
     * with status 0, or empty lists with -1 when indexResult is null. Rows 0 to 2 are read, and
     * the length comes from row 0.
     */
    private void calculateKDJ(IndexResult indexResult, TCallback<OldIndexData> tCallback) {
        OldIndexData oldIndexData = new OldIndexData();
        if (indexResult != null) {
            double[][] result = indexResult.results;
            int length = result[0].length;
            oldIndexData.firstList = new ArrayList(length);
            oldIndexData.secondList = new ArrayList(length);
            oldIndexData.thirdList = new ArrayList(length);
            // Values above 100000 are replaced by the previous point's value, or by 0 at the first
            // point. The replacement is written back into the array, so a run repeats the last
            // normal value: [5, 200000, 300000] becomes [5, 5, 5].
            for (int i = 0; i < length; i++) {
                if (i == 0 && result[0][i] > 100000.0d) {
                    result[0][i] = 0.0d;
                } else if (i > 0 && result[0][i] > 100000.0d) {
                    result[0][i] = result[0][i - 1];
                }
                if (i == 0 && result[1][i] > 100000.0d) {
                    result[1][i] = 0.0d;
                } else if (i > 0 && result[1][i] > 100000.0d) {
                    result[1][i] = result[1][i - 1];
                }
                if (i == 0 && result[2][i] > 100000.0d) {
                    result[2][i] = 0.0d;
                } else if (i > 0 && result[2][i] > 100000.0d) {
                    result[2][i] = result[2][i - 1];
                }
                // Values become strings by concatenation, so a double 20.5 is sent as the text
                // 20.5.
                oldIndexData.firstList.add(result[0][i] + "");
                oldIndexData.secondList.add(result[1][i] + "");
                oldIndexData.thirdList.add(result[2][i] + "");
            }
            if (tCallback != null) {
                tCallback.nextStep(oldIndexData, 0, "kdj success");
            }
        } else {
            oldIndexData.firstList = new ArrayList(0);
            oldIndexData.secondList = new ArrayList(0);
            oldIndexData.thirdList = new ArrayList(0);
            if (tCallback != null) {
                tCallback.nextStep(oldIndexData, -1, "kdj failed");
            }
        }
    }

    /**
     * Computes a main-chart IndexTransfer for each skill, skipping those that yield null, then
     * posts candles and indicators to the chart. An exception stops the loop, but the indicators
     * already computed are still sent, since updateKData runs after the catch.
     */
    private void calculateKlineAndMainSkill(List<CandleLine.CandleLineBean> candleLineBeanList, List<String> mainSkillList, int klineType, int addIndex, boolean isFirst) {
        // The kline type is converted from the request's type rather than taken from
        // mIndexKlineType, unlike fetchMainSkillIndex.
        int indexKlineType = IndexMathTool.getIndexKlineType(klineType);
        List mainIndexList = new ArrayList(3);
        try {
            ViewFinance finance = getFinance();
            for (String skill : mainSkillList) {
                LogUtils.DEBUG.e(TAG, "分析主图指标：" + skill);
                IndexTransfer mainIndex = IndexMathTool.getMainIndex(candleLineBeanList, skill, indexKlineType, finance, isTW);
                if (mainIndex != null) {
                    mainIndexList.add(mainIndex);
                }
            }
            LogUtils.DEBUG.e(TAG, "更新K线，分析主图指标：" + candleLineBeanList.size() + "," + mainSkillList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateKData(candleLineBeanList, mainIndexList, klineType, addIndex, isFirst, false);
    }

    /**
     * MACD counterpart of calculateKDJ, with the same above-100000 replacement on rows 0 to 2.
     * Rows 0 and 1 become string series, and row 2 becomes histogram beans flagged with isTrend.
     */
    private void calculateMACD(IndexResult result, final boolean isTrend, TCallback<OldIndexData> tCallback) {
        OldIndexData indexData = new OldIndexData();
        if (result != null) {
            double[][] result2 = result.results;
            int length = result2[0].length;
            indexData.firstList = new ArrayList(length);
            indexData.secondList = new ArrayList(length);
            indexData.macdList = new ArrayList(length);
            for (int i = 0; i < result2[0].length; i++) {
                if (i == 0 && result2[0][i] > 100000.0d) {
                    result2[0][i] = 0.0d;
                } else if (i > 0 && result2[0][i] > 100000.0d) {
                    result2[0][i] = result2[0][i - 1];
                }
                if (i == 0 && result2[1][i] > 100000.0d) {
                    result2[1][i] = 0.0d;
                } else if (i > 0 && result2[1][i] > 100000.0d) {
                    result2[1][i] = result2[1][i - 1];
                }
                if (i == 0 && result2[2][i] > 100000.0d) {
                    result2[2][i] = 0.0d;
                } else if (i > 0 && result2[2][i] > 100000.0d) {
                    result2[2][i] = result2[2][i - 1];
                }
                indexData.firstList.add(result2[0][i] + "");
                indexData.secondList.add(result2[1][i] + "");
                // Histogram values are narrowed from double to float.
                MacdHistogram.MacdBean macdBean = new MacdHistogram.MacdBean((float) result2[2][i]);
                macdBean.setTrendMACD(isTrend);
                indexData.macdList.add(macdBean);
            }
            if (tCallback != null) {
                tCallback.nextStep(indexData, 0, "macd success");
            }
        } else {
            indexData.firstList = new ArrayList(0);
            indexData.secondList = new ArrayList(0);
            indexData.macdList = new ArrayList(0);
            if (tCallback != null) {
                tCallback.nextStep(indexData, -1, "macd success");
            }
        }
    }

    /**
     * Same cleanup as calculateKDJ for three RSI rows. When results are missing or row 0 is empty,
     * it returns without calling tCallback, so the listener gets no RSI update for that request.
     */
    private void calculateRSI(IndexResult result, TCallback<OldIndexData> tCallback) {
        OldIndexData oldIndexData = new OldIndexData();
        if (result != null) {
            ArrayList newParams1 = new ArrayList();
            ArrayList newParams2 = new ArrayList();
            ArrayList newParams3 = new ArrayList();
            double[][] result1 = result.results;
            if (result1 == null || result1.length == 0 || result1[0] == null || result1[0].length <= 0) {
                LogUtils.DEBUG.d(TAG, "RSI 指标没有数据");
                return;
            }
            // Each row is cleaned and appended in the same pass; rows 1 and 2 must be at least as
            // long as row 0.
            for (int i = 0; i < result1[0].length; i++) {
                if (i == 0 && result1[0][i] > 100000.0d) {
                    result1[0][i] = 0.0d;
                } else if (i > 0 && result1[0][i] > 100000.0d) {
                    result1[0][i] = result1[0][i - 1];
                }
                newParams1.add(result1[0][i] + "");
                if (i == 0 && result1[1][i] > 100000.0d) {
                    result1[1][i] = 0.0d;
                } else if (i > 0 && result1[1][i] > 100000.0d) {
                    result1[1][i] = result1[1][i - 1];
                }
                newParams2.add(result1[1][i] + "");
                if (i == 0 && result1[2][i] > 100000.0d) {
                    result1[2][i] = 0.0d;
                } else if (i > 0 && result1[2][i] > 100000.0d) {
                    result1[2][i] = result1[2][i - 1];
                }
                newParams3.add(result1[2][i] + "");
            }
            oldIndexData.firstList = newParams1;
            oldIndexData.secondList = newParams2;
            oldIndexData.thirdList = newParams3;
            if (tCallback != null) {
                tCallback.nextStep(oldIndexData, 0, "rsi failed");
            }
        } else {
            oldIndexData.firstList = new ArrayList(0);
            oldIndexData.secondList = new ArrayList(0);
            oldIndexData.thirdList = new ArrayList(0);
            if (tCallback != null) {
                tCallback.nextStep(oldIndexData, -1, "rsi failed");
            }
        }
    }

    /**
     * The sub-chart list from the checked-index callback takes precedence. The single skill
     * fallbackSkill is computed only when that resolved list is empty.
     */
    private void calculateSubSkill(List<CandleLine.CandleLineBean> newList, List<String> skillList, String fallbackSkill, int addIndex, boolean isFirst) {
        // Each resolved sub skill is dispatched in list order through calculateSubSkillIndex with
        // no precomputed result, so every one is computed from the candles.
        List<String> subSkillList = getNewSkillListBy(skillList, false);
        if (subSkillList.size() > 0) {
            for (String skill : subSkillList) {
                LogUtils.DEBUG.e(TAG, "分析副图指标：" + skill);
                calculateSubSkillIndex(newList, null, skill, addIndex, isFirst);
            }
            return;
        }
        calculateSubSkillIndex(newList, null, fallbackSkill, addIndex, isFirst);
    }

    /**
     * Run at the start of every K-line fetch. Pending worker messages are dropped, so queued
     * pushes or indicator work for the old series do not run against the new one.
     */
    private void cancelKlineRequest(boolean cleanData) {
        if (cleanData) {
            clearData();
        }
        cleanHandleThreadQueue();
        finishRequestOneDayQuotation = false;
    }

    /**
     * Empties the MACD lists, both trend beans and the candles under mLock. fiveDayCache is left
     * alone, which is what lets the next five-day fetch ask for one day only.
     */
    private void clearData() {
        mLock.lock();
        try {
            dea.clear();
            dif.clear();
            macd.clear();
            oneDay.clear();
            fiveDay.clear();
            candleLineBeanList.clear();
            mLock.unlock();
        } catch (Throwable th) {
            mLock.unlock();
            throw th;
        }
    }

    /**
     * Copies session flags and reference prices but no trend points.
     */
    private StockChartBean<TrendData> copyStockChartBean(StockChartBean<TrendData> oldBean) {
        StockChartBean<TrendData> newBean = new StockChartBean();
        newBean.isPrev = oldBean.isPrev;
        newBean.isIn = oldBean.isIn;
        newBean.isPost = oldBean.isPost;
        newBean.isAll = oldBean.isAll;
        newBean.setPrevClose(oldBean.getPrevClose());
        newBean.setPrevSettle(oldBean.getPrevSettle());
        newBean.setYesterdayClose(oldBean.getYesterdayClose());
        return newBean;
    }

    /**
     * Builds a one-element dataset list holding a single blank NewCandleLineBean. A given dataset
     * is reused and its klines replaced; otherwise a new one is tagged with this stock's market
     * and code.
     */
    private List<KlineDataSet> createEmptyKlineData(KlineDataSet klineDataSet) {
        if (klineDataSet == null) {
            klineDataSet = new KlineDataSet();
            klineDataSet.market = marketId;
            klineDataSet.code = code;
        }
        klineDataSet.klines = new ArrayList(1);
        klineDataSet.klines.add(new NewCandleLineBean());
        List<KlineDataSet> result = new ArrayList(1);
        result.add(klineDataSet);
        return result;
    }

    /**
     * Creates the worker HandlerThread and its handler when there is none or the old one has
     * ended; synchronized keeps two callers from starting two threads at once.
     */
    private synchronized void createHandlerThread() {
        if (handlerThread == null || handlerThread.getThreadId() == -1) {
            handlerThread = new HandlerThread("Pushing");
            handlerThread.start();
            // Messages dispatch to doPush, fetchMainSkillIndex or updateKlineResult according to
            // what; push failures are caught and logged, so the worker thread survives them.
            handler = new Handler(handlerThread.getLooper(), message -> {
                int what = message.what;
                if (what == WHAT_UPDATE_PUSH) {
                    HandlerCell handlerCell = (HandlerCell) message.obj;
                    try {
                        doPush(handlerCell.candleList, handlerCell.kp, handlerCell.isFirst);
                    } catch (Exception e) {
                        LogUtils.ERROR.e(TAG, "处理推送异常，原因：" + e, e);
                    }
                    return true;
                } else if (what == WHAT_FETCH_MAIN_SKILL) {
                    HandlerCell handlerCell = (HandlerCell) message.obj;
                    fetchMainSkillIndex(handlerCell.mainSkill, handlerCell.mainSkillList, handlerCell.isRemove);
                    return true;
                } else if (what != WHAT_UPDATE_KLINE) {
                    return false;
                } else {
                    updateKlineResult((KlineCell) message.obj);
                    return true;
                }
            });
            // 阻塞等待handlerThread启动。
            while (true) {
                // getThreadId() stays -1 until the thread's run method has started; the loop polls
                // every 100 ms until then.
                if (handlerThread.getThreadId() == -1) {
                    ThreadUtils.sleep(100);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Recomputes indicators after a push, on the worker thread. The cache is refreshed with the
     * pushed candles and asked for results; main indicators come from the cache when it reports
     * them calculated, otherwise they are computed for mainSkillList. addIndex is 0 because pushes
     * do not prepend candles.
     */
    private void doPush(List<CandleLine.CandleLineBean> candleLineBeanList, KParameter kParameter, boolean isFirst) {
        List<String> mainSkillList = getNewSkillListBy(kParameter.mainSkillList, true);
        List<String> subSkillList = getNewSkillListBy(kParameter.subSkillList, false);
        int klineType = kParameter.klineType;
        int indexKlineType = IndexMathTool.getIndexKlineType(klineType);
        mCalculateIndexCache.copy(candleLineBeanList, kParameter, indexKlineType, klineType, 0, isFirst, isTW);
        mCalculateIndexCache.calculateIndex();
        updateKData(candleLineBeanList, mCalculateIndexCache.isCalculated() ? mCalculateIndexCache.getMainIndexList(mainSkillList) : mCalculateIndexCache.calculateIndexTransferList(candleLineBeanList, mainSkillList, indexKlineType),
                klineType, 0, isFirst, false);
        try {
            List<IndexResult> subIndexList = mCalculateIndexCache.getSubIndexList();
            // No cached sub-chart results: each sub skill is computed afresh, and with no sub
            // skills nothing is sent for the sub chart.
            if (subIndexList.isEmpty()) {
                if (subSkillList.size() > 0) {
                    for (String str : subSkillList) {
                        calculateSubSkillIndex(candleLineBeanList, null, str, 0, isFirst);
                    }
                    return;
                }
                return;
            }
            // Cached results are routed by their skill type through fetchIndexDataBy.
            for (IndexResult indexResult : subIndexList) {
                fetchIndexDataBy(indexResult, 0, isFirst);
            }
        } catch (Exception e) {
            LogUtils.DEBUG.d(TAG, "推送中刷新副图指标异常：" + e.toString());
        }
    }

    /**
     * When skipPlaceholder is true, no placeholder data is sent; the failure is reported in every
     * case. The callback sets skipPlaceholder when the message contains "Exception".
     */
    private void emptyKline(IUpdatable<KlineDataSet> iUpdatable, KlineDataSet klineDataSet, int errorCode, String message, boolean skipPlaceholder) {
        if (!skipPlaceholder) {
            iUpdatable.onUpdateDataList(createEmptyKlineData(klineDataSet), 0, message);
        }
        notifyRequestFailed(errorCode, message, new KlineDataSet());
        LogUtils.ERROR.e(TAG, "当前股票[" + marketId + ", " + code + "]没有返回K线数据！[" + errorCode + ", " + message + "]");
    }

    /**
     * Starts a K-line request. The parameters are copied into mParameter, the old series is
     * cleared on a first load, and the response callback is built before going asynchronous so it
     * captures the currentFetch set by the caller. Market info and trade times are loaded first
     * when missing.
     */
    private void fetchKQuotationImpl(String wsUrl, KParameter kParameter, int retryCount) {
        if (mParameter == null) {
            mParameter = new KParameter();
        }
        mParameter.copy(kParameter);
        cancelKlineRequest(kParameter.isFirst);
        ViewSimpleStock stock = ViewSimpleStock.Companion.create(marketId, code);
        IUpdatable<KlineDataSet> klineDataSetIUpdatable = createUpdatableForKline(wsUrl, kParameter, retryCount);
        ThreadUtils.requestSync(()->{
            MarketInfo marketInfo = MarketUtils.get(stock.getMarketId());
            SpecialQuotationPresenter specialQuotationPresenter = new SpecialQuotationPresenter(wsUrl);
            if (marketInfo == null) {
                // Both preparatory callbacks ignore their status and message, so the K-line
                // request is made even when market info or trade times could not be loaded.
                specialQuotationPresenter.requestMarketInfo(specialQuotationPresenter.hashCode() + "", stock.getMarketId(), (i1, s) -> requestKlineData(wsUrl, stock, kParameter, klineDataSetIUpdatable), 1);
            } else if (marketInfo.noTradeTimeData()) {
                specialQuotationPresenter.requestTradeTime(stock.getKey(), null, marketInfo, (i1, s) -> requestKlineData(wsUrl, stock, kParameter, klineDataSetIUpdatable), 1);
            } else {
                requestKlineData(wsUrl, stock, kParameter, klineDataSetIUpdatable);
            }
        });
    }

    /**
     * Adds or removes one main-chart indicator without reloading candles. It records mainSkill in
     * mParameter and sends an IndexTransfer list flagged isOnlyUpdateSkill: empty when there are
     * no candles or skills, a removal marker when isRemove is set, or else the newly computed
     * indicator, which is also stored in the cache.
     */
    private void fetchMainSkillIndex(String mainSkill, List<String> mainSkillList, boolean isRemove) {
        // The chart's kline type is derived from mIndexKlineType, set by the last fetchK method.
        int klineTypeByIndex = KlineType.getKlineTypeByIndex(mIndexKlineType);
        List<CandleLine.CandleLineBean> candleLineBeanList = getCandleLineBeanList();
        mParameter.mainSkill = mainSkill;
        List<IndexTransfer> list = null;
        try {
            // No candles or no skills: the cached indicator is dropped and an empty list goes to
            // the chart.
            if (candleLineBeanList.size() <= 0 || mainSkillList == null || mainSkillList.size() <= 0) {
                mCalculateIndexCache.removeMainIndex(mainSkill);
                list = new ArrayList<>(0);
            } else {
                mParameter.mainSkillList = mainSkillList;
                ViewFinance finance = getFinance();
                list = new ArrayList<>(1);
                if (isRemove) {
                    IndexTransfer indexTransfer = new IndexTransfer();
                    indexTransfer.skillOfMain = mainSkill;
                    indexTransfer.isRemove = true;
                    indexTransfer.isOnlyUpdateSkill = true;
                    list.add(indexTransfer);
                    mCalculateIndexCache.removeMainIndex(mainSkill);
                    LogUtils.DEBUG.d("IndexCacheUtils", "我要删除主图指标了，创建一个空的IndexTransfer对象");
                } else {
                    IndexTransfer mainIndex = IndexMathTool.getMainIndex(candleLineBeanList, mainSkill, mIndexKlineType, finance, isTW);
                    if (mainIndex != null) {
                        mainIndex.isRemove = false;
                        mainIndex.skillOfMain = mainSkill;
                        mainIndex.isOnlyUpdateSkill = true;
                        list.add(mainIndex);
                        mCalculateIndexCache.addMainIndex(mainIndex);
                    }
                    LogUtils.DEBUG.d("IndexCacheUtils", "我要添加新主图指标了，计算得到IndexTransfer对象>>" + mainIndex + ", skillOfMain=" + mainSkill);
                }
            }
        } catch (Exception e) {
            LogUtils.DEBUG.d("IndexCacheUtils", "我在去更新K线主图指标的路上出了状况！", e);
            list = new ArrayList<>(0);
        } finally {
            // Whatever the outcome, doNotReceiveKlinePushing(false) is posted to the main thread,
            // undoing the true set by fetchMainSkillIndexInThread.
            mHandler.post(() -> Charts.INSTANCE.doNotReceiveKlinePushing(false));
        }

        LogUtils.DEBUG.d("IndexCacheUtils", "我要去更新K线主图指标了，加油！");
        // onlyUpdateSkill is true, so updateKData calls only updateSpecialIndex and leaves the
        // candles as drawn.
        updateKData(candleLineBeanList, list, klineTypeByIndex, 0, false, true);
    }

    /**
     * Makes sure market info and trade times are cached before the one-day request. Missing market
     * info is requested again up to retryCount more times; after that, or once the trade-time step
     * ends whether or not it succeeded, the one-day request is made anyway.
     */
    private void fetchOneDayQuotationBefore(NewQuotationPresenter quotePresenter, int retryCount) {
        MarketInfo marketInfo = MarketUtils.get(marketId);
        if (marketInfo == null) {
            quotePresenter.requestMarketInfo(retryCount + "_" + marketId, marketId, new IUpdatable<MarketInfo>() {


                public void onUpdateDataList(List<MarketInfo> list, int i, String str) {
                    // Takes the first market info entry; a response with data must hold at least
                    // one.
                    requestTradeTime(quotePresenter, list.get(0), 1, (i1, s) -> fetchOneDayQuotation(quotePresenter, 1));
                }


                public void onUpdateEmptyList(String str) {
                    if (retryCount > 0) {
                        fetchOneDayQuotationBefore(quotePresenter, retryCount - 1);
                    } else {
                        fetchOneDayQuotation(quotePresenter, 1);
                    }
                }


                public void onUpdateError(int i, String str) {
                    onUpdateEmptyList(str);
                }
            }, 1);
        } else if (marketInfo.noTradeTimeData()) {
            requestTradeTime(quotePresenter, marketInfo, 1, (i1, s) -> fetchOneDayQuotation(quotePresenter, 1));
        } else {
            fetchOneDayQuotation(quotePresenter, 1);
        }
    }

    /**
     * Called with 1, so market info is requested at most twice before moving on.
     */
    private void fetchOneDayQuotationInThread(String wsUrl) {
        NewQuotationPresenter quotePresenter = new NewQuotationPresenter(wsUrl);
        fetchOneDayQuotationBefore(quotePresenter, 1);
    }

    /**
     * Requests the one-day trend. Data is dropped unless currentFetch is still the one-day fetch;
     * otherwise oneDay is rebuilt under syncObject and sent to the listener outside the lock. An
     * error or empty response sends an empty bean, retries on the worker while retryCount is above
     * 0 and reports failure.
     */
    private void fetchOneDayQuotation(NewQuotationPresenter quotePresenter, int retryCount) {
        ViewSimpleStock stock = ViewSimpleStock.Companion.create(marketId, code);
        quotePresenter.requestTrendDataWithOneDay("" + quotePresenter.hashCode(), stock, new IUpdatable<TrendDataSet>() {

            public void onUpdateDataList(List<TrendDataSet> list, int i, String str) {
                if (currentFetch != FETCH_ONE_DAY_QUOTATION) {
                    finishRequestOneDayQuotation = true;
                    return;
                }
                synchronized (syncObject) {
                    TrendDataSet trendDataSet = list.get(0);
                    String day = trendDataSet.day;
                    oneDay.setYesterdayClose(String.valueOf(trendDataSet.prevClose));
                    oneDay.setPrevClose(trendDataSet.prevClose);
                    oneDay.setPrevSettle(trendDataSet.prevSettle);
                    oneDay.clear();
                    // Passing the trends through a LinkedHashSet drops points equal by equals
                    // while keeping their order.
                    oneDay.addAll(new LinkedHashSet(trendDataSet.trends));
                }
                // oneDay itself is passed, not a copy, and outside syncObject.
                updateTrendData(oneDay, true, null);
                finishRequestOneDayQuotation = true;
            }


            public void onUpdateError(int status, String msg) {
                synchronized (syncObject) {
                    oneDay.clear();
                    // A fresh empty bean is sent, so the chart receives no points.
                    updateTrendData(new StockChartBean<>(), true);
                    finishRequestOneDayQuotation = true;
                }
                if (retryCount > 0) {
                    // One retry by default: the first call uses 1, so the retry runs with 0, and a
                    // second failure only reports.
                    handler.postDelayed(() -> fetchOneDayQuotation(quotePresenter, retryCount - 1), 100L);
                }
                notifyRequestFailed(status, msg, CODE_TREND_ONE_DAY);
            }


            // An empty response is treated as an error with status -1, so it is retried the same
            // way.
            public void onUpdateEmptyList(String msg) {
                onUpdateError(-1, "没有分时数据" + msg);
            }
        });
    }

    /**
     * Prepares market info and trade times for the US-session request like
     * fetchOneDayQuotationBefore, but tests ocTimeList directly. The public entry passes 2, so
     * missing market info is requested up to three times, with 2, 1 and 0, before the trend
     * request goes ahead without it.
     */
    private void fetchOneDayUSTrend(String wsUrl, String range, int retryCount) {
        MarketInfo marketInfo = MarketUtils.get(marketId);
        NewQuotationPresenter newQuotationPresenter = new NewQuotationPresenter(wsUrl);
        if (marketInfo == null) {
            newQuotationPresenter.requestMarketInfo("marketId_" + range, marketId, new IUpdatable<MarketInfo>() {

                public void onUpdateDataList(List<MarketInfo> list, int i, String str) {
                    MarketInfo marketInfo2 = list.get(0);
                    requestTradeTime(newQuotationPresenter, marketInfo2, 1, (i1, s) -> fetchOneDayUSTrendInThread(wsUrl, range, 1));
                }


                public void onUpdateEmptyList(String msg) {
                    if (retryCount > 0) {
                        fetchOneDayUSTrend(wsUrl, range, retryCount - 1);
                    } else {
                        fetchOneDayUSTrendInThread(wsUrl, range, 1);
                    }
                }


                public void onUpdateError(int i, String msg) {
                    onUpdateEmptyList(msg);
                }
            }, 1);
            return;
        } else if (marketInfo.ocTimeList == null || marketInfo.ocTimeList.size() == 0) {
            requestTradeTime(newQuotationPresenter, marketInfo, 1, (i1, s) -> fetchOneDayUSTrendInThread(wsUrl, range, 1));
            return;
        } else {
            fetchOneDayUSTrendInThread(wsUrl, range, 1);
            return;
        }
    }

    /**
     * Requests one session of US trend data for range. It claims currentFetch and drops queued
     * worker work first, and unlike the one-day fetch it does not clear held data. Successful data
     * rebuilds oneDay under syncObject and passes the first point's date as the trade day; empty
     * and error responses go to doUpdateNothingUSTrend.
     */
    private void fetchOneDayUSTrendInThread(String wsUrl, String range, int retryCount) {
        currentFetch = FETCH_US_TREND_QUOTATION;
        finishRequestOneDayQuotation = false;
        cleanHandleThreadQueue();
        NewQuotationPresenter quotePresenter = new NewQuotationPresenter(wsUrl);
        ViewSimpleStock stock = ViewSimpleStock.Companion.create(marketId, code);
        IUpdatable<TrendDataSet> iUpdatable = new IUpdatable<TrendDataSet>() {

            public void onUpdateDataList(List<TrendDataSet> list, int i, String str) {
                if (currentFetch != FETCH_US_TREND_QUOTATION) {
                    finishRequestOneDayQuotation = true;
                    return;
                }
                String yMd = "";
                synchronized (syncObject) {
                    TrendDataSet trendDataSet = list.get(0);
                    List<TrendData> list2 = trendDataSet.trends;
                    if (list2 != null && !list2.isEmpty()) {
                        // The first point's time truncated to midnight, passed on with the data.
                        // It stays an empty string when trends is null or empty.
                        yMd = DateTimeUtils.formatDate(DateTimeUtils.getTime(list2.get(0).getTime(), "yyyy-MM-dd HH:mm:ss"),
                                "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd 00:00:00");
                    }
                    // Session flags come from the response here, whereas doUpdateNothingUSTrend
                    // derives them from the requested range.
                    oneDay.isAll = trendDataSet.isAll;
                    oneDay.isPost = trendDataSet.isPost;
                    oneDay.isPrev = trendDataSet.isPrev;
                    oneDay.isIn = trendDataSet.isIn;
                    oneDay.setYesterdayClose(String.valueOf(trendDataSet.prevClose));
                    oneDay.setPrevClose(trendDataSet.prevClose);
                    oneDay.setPrevSettle(trendDataSet.prevSettle);
                    oneDay.clear();
                    oneDay.addAll(new LinkedHashSet(trendDataSet.trends));
                }
                updateTrendData(oneDay, true, yMd);
                finishRequestOneDayQuotation = true;
            }


            public void onUpdateEmptyList(String str) {
                // Empty: no retry, and code 2018, so the reference prices are kept.
                doUpdateNothingUSTrend(wsUrl, range, 0, 2018, "没有分时数据" + str);
            }


            public void onUpdateError(int i, String str) {
                // Error: retries while retryCount allows, and the prices are blanked unless the
                // status is 0 or 2018.
                doUpdateNothingUSTrend(wsUrl, range, retryCount, i, str);
            }
        };
        // The stock key doubles as the request key.
        quotePresenter.requestUSTrendData(stock.getKey(), stock, range, iUpdatable);
    }

    /**
     * Generic sub-chart indicator path. With an empty skill or no candles it does nothing, not
     * even a notification. A missing indexResult is computed here; if computing yields null,
     * nothing reaches the listener, though the log line still runs.
     */
    private void fetchOtherIndex(List<CandleLine.CandleLineBean> candleLineBeanList, String skill, IndexResult indexResult, int indexCode, String indexName, int addIndex, boolean isFirst) {
        if (!TextUtils.isEmpty(skill) && candleLineBeanList != null && candleLineBeanList.size() > 0) {
            if (indexResult == null) {
                indexResult = new ComputeIndexRequestWrapper(candleLineBeanList, skill, mIndexKlineType).computeTechIndex(getFinance(), isTW);
            }
            if (indexResult != null) {
                notifyRequestSuccess(indexCode, indexName);
                updateOtherIndex(indexResult, skill, addIndex, isFirst, Charts.INSTANCE.isEmptyData(candleLineBeanList));
            }
            LogUtils.DEBUG.i("拉取副图指标数据：" + skill + ", " + indexCode);
        }
    }

    /**
     * Linear scan of the set's iteration order. For a LinkedHashSet that equals insertion order,
     * so index is the zero-based position of the trend point. It returns null when out of range or
     * on a concurrent-modification failure.
     */
    private TrendData findTrendDataByIndex(AbstractSet<TrendData> trendSet, int index) {
        try {
            TrendData[] trendDatas = trendSet.toArray(new TrendData[trendSet.size()]);
            int position = 0;
            for (TrendData trendData : trendDatas) {
                if (position == index) {
                    return trendData;
                }
                position++;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Computes KDJ when no precomputed result is given and sends its three series. isEmpty is
     * taken before computing; on an exception the listener gets three empty series instead.
     */
    private void fetchKDJQuotation(final List<CandleLine.CandleLineBean> candleLineBeanList, IndexResult indexResult, int addIndex, boolean isFirst) {
        boolean isEmpty = Charts.INSTANCE.isEmptyData(candleLineBeanList);
        try {
            IndexResult finalIndexResult = indexResult;
            if (finalIndexResult == null) {
                finalIndexResult = new ComputeIndexRequestWrapper(candleLineBeanList, "KDJ", mIndexKlineType).computeTechIndex(getFinance(), isTW);
            }
            calculateKDJ(finalIndexResult, (oldIndexData, status, msg) -> {
                notifyRequestSuccess(INDEX_CODE_KDJ, "KDJ");
                updateKDJData(oldIndexData.firstList, oldIndexData.secondList, oldIndexData.thirdList, addIndex, isFirst, isEmpty);
            });

        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "处理KDJ指标异常：" + e.toString(), e);
            updateKDJData(new ArrayList(0), new ArrayList(0), new ArrayList(0), addIndex, isFirst, isEmpty);
        }
    }

    /**
     * With no candles, or only placeholder candles, the current dif/dea/macd lists are resent
     * flagged empty. isTrendMacd marks the result as trend MACD.
     */
    private void fetchMACDQuotation(final List<CandleLine.CandleLineBean> candleLineBeanList, IndexResult indexResult, int addIndex, boolean isFirst, boolean isTrendMacd) {
        if (candleLineBeanList == null || candleLineBeanList.size() == 0 || Charts.INSTANCE.isEmptyData(candleLineBeanList)) {
            updateMACDData(dif, dea, macd, addIndex, isFirst, true);
            return;
        }
        try {
            IndexResult finalIndexResult = indexResult;
            if (finalIndexResult == null) {
                finalIndexResult = new ComputeIndexRequestWrapper(candleLineBeanList, "MACD", mIndexKlineType).computeTechIndex(getFinance(), isTW);
            }
            // isEmpty is false here because the no-candle case returned above.
            calculateMACD(finalIndexResult, isTrendMacd, (tIndexData, i1, s) -> updateMACD(tIndexData, addIndex, isFirst, false));

        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "解析MACD指标异常。", e);
            // On failure the previously held MACD series are sent again.
            updateMACDData(dif, dea, macd, addIndex, isFirst, false);
        }
    }

    /**
     * RSI counterpart of fetchKDJQuotation; when calculateRSI returns without calling back,
     * nothing is sent and no success is reported.
     */
    private void fetchRSIQuotation(final List<CandleLine.CandleLineBean> candleLineBeanList, IndexResult indexResult, int addIndex, boolean isFirst) {
        boolean isEmpty = Charts.INSTANCE.isEmptyData(candleLineBeanList);
        try {
            IndexResult finalIndexResult = indexResult;
            if (finalIndexResult == null) {
                finalIndexResult = new ComputeIndexRequestWrapper(candleLineBeanList, "RSI", mIndexKlineType).computeTechIndex(getFinance(), isTW);
            }
            calculateRSI(finalIndexResult, (oldIndexData, i1, s) -> {
                notifyRequestSuccess(INDEX_CODE_RSI, "RSI");
                updateRSIData(oldIndexData.firstList, oldIndexData.secondList, oldIndexData.thirdList, addIndex, isFirst, isEmpty);
            });

        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "处理RSI指标异常：" + e.toString(), e);
            updateRSIData(new ArrayList(0), new ArrayList(0), new ArrayList(0), addIndex, isFirst, isEmpty);
        }
    }

    /**
     * VOL goes through the generic path under its own status code INDEX_CODE_VOL.
     */
    private void fetchVOLQuotation(List<CandleLine.CandleLineBean> list, IndexResult indexResult, int addIndex, boolean isFirst) {
        fetchOtherIndex(list, "VOL", indexResult, INDEX_CODE_VOL, "VOL", addIndex, isFirst);
    }

    /**
     * Returns a copy made under mLock, empty rather than null, so callers can iterate while pushes
     * change the live list. The candle objects themselves are shared, so in-place push updates to
     * the last candle are visible.
     */
    private List<CandleLine.CandleLineBean> getCandleLineBeanList() {
        List<CandleLine.CandleLineBean> list;
        mLock.lock();
        try {
            if (candleLineBeanList == null || candleLineBeanList.size() <= 0) {
                list = new ArrayList(0);
            } else {
                list = new ArrayList(candleLineBeanList.size());
                list.addAll(candleLineBeanList);
            }
            mLock.unlock();
            return list;
        } catch (Throwable th) {
            mLock.unlock();
            throw th;
        }
    }

    /**
     * Copies points, flags and reference prices. Iterating the source can throw
     * ConcurrentModificationException while a callback rebuilds it, which getOneDayCopy and
     * getFiveDaysCopy retry once.
     */
    private StockChartBean<TrendData> getDaysCopy(StockChartBean<TrendData> oldBean) {
        StockChartBean<TrendData> newBean = new StockChartBean();
        newBean.addAll(oldBean.getDataSet());
        newBean.setYesterdayClose(oldBean.getYesterdayClose());
        newBean.isAll = oldBean.isAll;
        newBean.isIn = oldBean.isIn;
        newBean.isPrev = oldBean.isPrev;
        newBean.isPost = oldBean.isPost;
        newBean.setPrevSettle(oldBean.getPrevSettle());
        newBean.setPrevClose(oldBean.getPrevClose());
        return newBean;
    }

    /**
     * Routes a cached IndexResult by its skill type to the matching formatter and listener call;
     * null is ignored. isEmpty is read from the live candle list, and MACD success is reported
     * inside updateMACD.
     */
    private void fetchIndexDataBy(IndexResult indexResult, int addIndex, boolean isFirst) {
        if (indexResult != null) {
            boolean isEmpty = Charts.INSTANCE.isEmptyData(candleLineBeanList);
            if ("MACD".equals(indexResult.getSkillType())) {
                calculateMACD(indexResult, false, (oldIndexData, i1, s) -> updateMACD(oldIndexData, addIndex, isFirst, isEmpty));
            } else if ("RSI".equals(indexResult.getSkillType())) {
                calculateRSI(indexResult, (oldIndexData, i1, s) -> {
                    notifyRequestSuccess(INDEX_CODE_RSI, "RSI");
                    updateRSIData(oldIndexData.firstList, oldIndexData.secondList, oldIndexData.thirdList, addIndex, isFirst, isEmpty);
                });
            } else if ("KDJ".equals(indexResult.getSkillType())) {
                calculateKDJ(indexResult, (oldIndexData, i1, s) -> {
                    notifyRequestSuccess(INDEX_CODE_KDJ, "KDJ");
                    updateKDJData(oldIndexData.firstList, oldIndexData.secondList, oldIndexData.thirdList, addIndex, isFirst, isEmpty);
                });
            } else {
                notifyRequestSuccess(INDEX_CODE_OTHERS, indexResult.getSkillType());
                updateOtherIndex(indexResult, indexResult.getSkillType(), addIndex, isFirst, isEmpty);
            }
        }
    }

    /**
     * Example: counts {3, 2} with 5 candles gives true, and with 6 candles false. updateKlinePush
     * increments counts[0] for each candle it appends.
     */
    private boolean isFirst(int[] counts, int candleCount) {
        return counts[0] + counts[1] >= candleCount;
    }

    /**
     * Prefers the trade-time table registered for tradeTimeId and falls back to the market's own
     * times; the quote's minute is then checked by PointSupplement.validTrendData.
     */
    private boolean isTradeTime(MarketInfo marketInfo, String quoteTime) {
        SymbolOCTime tradeTime = MarketUtils.getTradeTime(mContext, tradeTimeId);
        ITradeTime time = tradeTime != null ? tradeTime : marketInfo;
        int minute = (int) DateTimeUtils.getMinute(quoteTime);
        return PointSupplement.getInstance().validTrendData(time, minute);
    }

    /**
     * Listener exceptions, including a missing listener, are printed and swallowed.
     */
    private void notifyRequestFailed(int status, String msg, Object extra) {
        try {
            mOnDataUpdateListener.onFailed(status, msg, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyRequestSuccess(int status, String msg, Object... extras) {
        try {
            mOnDataUpdateListener.onSuccess(status, msg, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * count, weight, klineType and endTime come straight from kParameter; endTime is where a
     * load-more page ends.
     */
    private void requestKlineData(String wsUrl, ViewSimpleStock stock, KParameter kParameter, IUpdatable<KlineDataSet> iUpdatable) {
        NewQuotationPresenter quotePresenter = new NewQuotationPresenter(wsUrl);
        quotePresenter.requestKlineDataList("" + quotePresenter.hashCode(), stock, Charts.INSTANCE.getDecByMarket(),
                kParameter.count, kParameter.weight, kParameter.klineType, kParameter.endTime, iUpdatable);
    }

    /**
     * Trend MACD is computed only after the listener accepted the five-day data; if the listener
     * throws, it is skipped.
     */
    private void updateFiveDay(TrendHelper trendHelper) {
        try {
            mOnDataUpdateListener.updateFiveDayData(trendHelper);
            updateTrendMacdInThread(trendHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateKDJData(List<String> kList, List<String> dList, List<String> jList, int addIndex, boolean isFirst, boolean isEmpty) {
        try {
            mOnDataUpdateListener.updateKDJData(kList, dList, jList, addIndex, isFirst, isEmpty);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a push recompute on the worker, with a snapshot of the candles and a parameter copy
     * flagged isAddingNewKline. If queueing fails or the thread has ended, it recreates the thread
     * for later pushes and runs doPush on the calling thread, which, coming from updateKlinePush,
     * still holds mLock.
     */
    private void updateKlineForPushing(List<CandleLine.CandleLineBean> list, KParameter kParameter, boolean isFirst, boolean isAddingNewKline) {
        HandlerCell handlerCell = new HandlerCell();
        handlerCell.candleList = new CopyOnWriteArrayList();
        handlerCell.candleList.addAll(list);
        handlerCell.kp = new KParameter();
        handlerCell.kp.copy(kParameter);
        handlerCell.kp.isAddingNewKline = isAddingNewKline;
        handlerCell.isFirst = isFirst;
        Message message = Message.obtain();
        message.obj = handlerCell;
        message.what = WHAT_UPDATE_PUSH;
        if (!handler.sendMessage(message) || (handlerThread != null && handlerThread.getThreadId() == -1)) {
            LogUtils.ERROR.e(TAG, "更新K线推送的handle thread已经结束了，推送交由主线程处理。");
            createHandlerThread();
            try {
                doPush(list, handlerCell.kp, isFirst);
            } catch (Exception e) {
                LogUtils.ERROR.e(TAG, "处理推送异常，原因：" + e, e);
            }
        }
    }

    /**
     * Worker-side handling of a K-line response. The cache is filled with the cell's candles but
     * with mParameter rather than the cell's copy, then asked for results for the new kline type;
     * when it has none, onNothingResult computes main and sub indicators from scratch.
     */
    private void updateKlineResult(KlineCell klineCell) {
        LogUtils.DEBUG.d(TAG, "更新K线指标，Thread=" + Thread.currentThread().getName());
        mCalculateIndexCache.copy(klineCell.candleList, mParameter, IndexMathTool.getIndexKlineType(klineCell.klineType), klineCell.klineType, klineCell.addIndex, klineCell.isFirst, isTW);
        mCalculateIndexCache.calculateIndexByKlineTypeChanged(new DefaultCalculateIndexAdapter(this, klineCell) {

            public void onNothingResult() {
                calculateKlineAndMainSkill(klineCell.candleList, klineCell.mainSkillList, klineCell.klineType, klineCell.addIndex, klineCell.isFirst);
                // Sub skills come from the cell's parameter copy, with the request's skill as
                // fallback.
                calculateSubSkill(klineCell.candleList, klineCell.kp.subSkillList, klineCell.indexType, klineCell.addIndex, klineCell.isFirst);
            }
        });
    }

    /**
     * Replaces the held MACD series and reports success before sending them.
     */
    private void updateMACD(OldIndexData oldIndexData, int addIndex, boolean isFirst, boolean isEmpty) {
        dea.clear();
        dif.clear();
        macd.clear();
        dif.addAll(oldIndexData.firstList);
        dea.addAll(oldIndexData.secondList);
        macd.addAll(oldIndexData.macdList);
        notifyRequestSuccess(INDEX_CODE_MACD, "MACD");
        updateMACDData(dif, dea, macd, addIndex, isFirst, isEmpty);
    }

    private void updateMACDData(List<String> difList, List<String> deaList, List<MacdHistogram.MacdBean> macdList, int addIndex, boolean isFirst, boolean isEmpty) {
        try {
            mOnDataUpdateListener.updateMACDData(difList, deaList, macdList, addIndex, isFirst, isEmpty);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The one listener call here guarded by a null check; the others rely on their catch.
     */
    private void updateOtherIndex(IndexResult indexResult, String indexName, int addIndex, boolean isFirst, boolean isEmpty) {
        try {
            if (mOnDataUpdateListener != null) {
                mOnDataUpdateListener.updateOtherIndex(indexResult, indexName, addIndex, isFirst, isEmpty);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRSIData(List<String> rsi6, List<String> rsi12, List<String> rsi24, int addIndex, boolean isFirst, boolean isEmpty) {
        try {
            mOnDataUpdateListener.updateRSIData(rsi6, rsi12, rsi24, addIndex, isFirst, isEmpty);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTrendData(StockChartBean<TrendData> stockChartBean, boolean isOneDay) {
        updateTrendData(stockChartBean, isOneDay, null);
    }

    /**
     * Reports success with extras of the one-day or five-day code and tradeDay, then wraps the
     * bean in a TrendHelper. One-day data uses yesterdayClose parsed from text, five-day data uses
     * getPrevClose. tradeDay is null except for US-session data.
     */
    private void updateTrendData(StockChartBean<TrendData> stockChartBean, boolean isOneDay, String tradeDay) {
        notifyRequestSuccess(0, "Trend", isOneDay ? CODE_TREND_ONE_DAY : CODE_TREND_FIVE_DAYS, tradeDay);
        if (isOneDay) {
            double yesterdayClose = NumberUtils.toDouble(stockChartBean.getYesterdayClose());
            TrendHelper trendHelper = new TrendHelper(stockChartBean, yesterdayClose, true);
            updateTrendData(trendHelper);
            return;
        }
        updateFiveDay(new TrendHelper(stockChartBean, stockChartBean.getPrevClose(), false));
    }

    private void updateTrendData(TrendHelper trendHelper) {
        try {
            mOnDataUpdateListener.updateOneDayData(trendHelper);
            updateTrendMacdInThread(trendHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the K-line response callback. The currentFetch value at build time is captured, and
     * data arriving after another fetch started is ignored, while empty and error responses are
     * handled regardless. Empty, error and exception branches post
     * doNotReceiveKlinePushing(false); on success analysisKlineResult posts it only when nothing
     * was added.
     */
    private IUpdatable<KlineDataSet> createUpdatableForKline(String wsUrl, KParameter kParameter, int retryCount) {
        final int fetchId = currentFetch;
        return new IUpdatable<KlineDataSet>() {

            public void onUpdateDataList(List<KlineDataSet> list, int i, String msg) {
                if (currentFetch != fetchId) {
                    return;
                }
                try {
                    KlineDataSet klineDataSet = list.get(0);
                    // An empty dataset sends a one-candle placeholder back through this same
                    // callback, so the placeholder runs through analysisKlineResult like real
                    // data, and the failure is still reported.
                    if (klineDataSet.klines.size() == 0) {
                        emptyKline(this, klineDataSet, i, isTW ? "暫無數據" : "暂无数据", false);
                        doReceiveKlinePushing();
                        return;
                    }
                    // Pending pushes for the old series are dropped before the new candles are
                    // merged.
                    cleanHandleThreadQueue();
                    analysisKlineResult(klineDataSet.klines, kParameter);
                    notifyRequestSuccess(1, "Kline");
                } catch (Exception e) {
                    LogUtils.DEBUG.e(TAG, "解析K线异常>>" + e.toString(), e);
                    // A failure also falls back to the placeholder. When msg already contains the
                    // word Exception, as when this call is the placeholder carrying an earlier
                    // e.toString(), no placeholder is sent again, which ends the loop.
                    emptyKline(this, null, 0, e.toString(), msg != null && msg.contains("Exception"));
                    doReceiveKlinePushing();
                }
            }


            public void onUpdateEmptyList(String str) {
                try {
                    emptyKline(this, null, 2018, str, false);
                } finally {
                    doReceiveKlinePushing();
                }
            }


            public void onUpdateError(int i, String str) {
                try {
                    emptyKline(this, null, i, str, false);
                } finally {
                    doReceiveKlinePushing();
                    // Retries the whole fetch, including cancelKlineRequest, with one less
                    // attempt; fetchKQuotation starts with 1.
                    if (retryCount > 0) {
                        fetchKQuotationImpl(wsUrl, kParameter, retryCount - 1);
                    }
                }
            }
        };
    }

    /**
     * Runs doNotReceiveKlinePushing(false) on the main thread; fetchKQuotationMore and
     * fetchMainSkillIndexInThread set it true before their work.
     */
    private void doReceiveKlinePushing() {
        mHandler.post(()->{
            Charts.INSTANCE.doNotReceiveKlinePushing(false);
        });
    }

    /**
     * Runs the five-day request through ThreadUtils.requestSync with a retry budget of 1.
     */
    private void fetchFiveDayQuotationInThread(String wsUrl) {
        ThreadUtils.requestSync(()->{
            fetchFiveDayQuotationImpl(wsUrl, 1);
        });
    }

    /**
     * K-line fetches from the public methods begin with a retry budget of 1.
     */
    private void fetchKQuotation(String wsUrl, KParameter kParameter) {
        fetchKQuotationImpl(wsUrl, kParameter, 1);
    }

    private String getCandleTime(List<CandleLine.CandleLineBean> list) {
        return Charts.INSTANCE.getCandleTime(list, "yyyy-MM-dd");
    }

    /**
     * Status code for a sub-chart skill name; names not listed, including MACD, KDJ, RSI and VOL,
     * map to INDEX_CODE_OTHERS.
     */
    private int getIndexCodeBy(String skill) {
        switch (skill) {
            case "CR":
                return INDEX_CODE_CR;
            case "KD":
                return INDEX_CODE_KD;
            case "VR":
                return INDEX_CODE_VR;
            case "ASI":
                return INDEX_CODE_ASI;
            case "PSY":
                return INDEX_CODE_PSY;
            case "BRAR":
                return INDEX_CODE_BRAR;
            default:
                return INDEX_CODE_OTHERS;
        }
    }

    /**
     * Loads trade times for marketInfo and copies them into that same object. Empty or failed
     * responses retry retryCount more times and then call back with -1, and success calls back
     * with 0; the callers here move on whichever code arrives.
     */
    private void requestTradeTime(NewQuotationPresenter quotePresenter, MarketInfo marketInfo, int retryCount, Callback callback) {
        quotePresenter.requestTradeTime(marketInfo.marketName, marketInfo.market, marketInfo.tradeTimeId, new IUpdatable<DZTradeTime>() {

            public void onUpdateDataList(List<DZTradeTime> list, int i, String str) {
                marketInfo.copy(list.get(0));
                callback.nextStep(0, "");
            }


            public void onUpdateEmptyList(String str) {
                if (retryCount > 0) {
                    requestTradeTime(quotePresenter, marketInfo, retryCount - 1, callback);
                } else {
                    callback.nextStep(-1, "error");
                }
            }


            public void onUpdateError(int i, String str) {
                onUpdateEmptyList(str);
            }
        }, retryCount);
    }

    /**
     * Removes every pending message and runnable from the worker, including delayed retries posted
     * there.
     */
    public void cleanHandleThreadQueue() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * -1 until the first K-line fetch has stored its parameters.
     */
    public final int getKlineType() {
        KParameter kParameter = mParameter;
        return kParameter != null ? kParameter.klineType : -1;
    }

    public boolean hasKlineData() {
        mLock.lock();
        try {
            boolean hasData = candleLineBeanList != null && candleLineBeanList.size() > 0;
            mLock.unlock();
            return hasData;
        } catch (Throwable th) {
            mLock.unlock();
            throw th;
        }
    }

    public boolean isFinishRequestOneDayQuotation() {
        return finishRequestOneDayQuotation;
    }

    /**
     * Click handlers only reset the trend-MACD retry budget.
     */
    public void onKlineClicked(int checkedId, int klineType) {
        mRetryCount = 1;
    }

    public void onTrendClicked(int id) {
        mRetryCount = 1;
    }

    public void setIGetCheckedIndexCallback(IGetCheckedIndexCallback iGetCheckedIndexCallback) {
        mIGetCheckedIndexCallback = iGetCheckedIndexCallback;
    }

    public void setIGetPageDataListener(IGetPagerData iGetPagerData) {
        mIGetPageDataListener = iGetPagerData;
    }

    /**
     * Receives the results; set it before fetching, since without it listener calls fail inside
     * their catch blocks and updates are lost.
     */
    public void setOnDataUpdateListener(OnChartDataUpdateListener onChartDataUpdateListener) {
        mOnDataUpdateListener = onChartDataUpdateListener;
    }

    /**
     * Drops pending worker work but leaves the thread running; quitHandlerThread stops it.
     */
    public final void shutdownNow() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Replaces the held skill lists without recomputing. A null list leaves that side untouched,
     * and an empty list clears it and sets mainSkill or skill to null. Example: subSkillList [RSI,
     * KDJ] sets skill to RSI.
     */
    public void updateKlineParameter(List<String> mainSkillList, List<String> subSkillList) {
        if (mParameter != null) {
            String firstSubSkill = null;
            if (mainSkillList != null) {
                if (mParameter.mainSkillList == null) {
                    mParameter.mainSkillList = new ArrayList();
                }
                mParameter.mainSkillList.clear();
                mParameter.mainSkillList.addAll(mainSkillList);
                mParameter.mainSkill = mainSkillList.size() > 0 ? mainSkillList.get(0) : null;
            }
            if (subSkillList != null) {
                if (mParameter.subSkillList == null) {
                    mParameter.subSkillList = new ArrayList();
                }
                mParameter.subSkillList.clear();
                mParameter.subSkillList.addAll(subSkillList);
                if (subSkillList.size() > 0) {
                    firstSubSkill = subSkillList.get(0);
                }
                mParameter.skill = firstSubSkill;
            }
        }
    }

    /**
     * Order matters: currentFetch is claimed first, so older trend callbacks drop their data, then
     * queued worker work and held data are cleared before the request starts.
     */
    public void fetchFiveDayQuotation(String wsUrl) {
        currentFetch = 2;
        finishRequestOneDayQuotation = false;
        cleanHandleThreadQueue();
        clearData();
        fetchFiveDayQuotationInThread(wsUrl);
    }

    /**
     * Recomputes one named sub indicator from the current candles as a first load; with no candles
     * fetchOtherIndex sends nothing.
     */
    public void fetchIndexDataBy(String skill) {
        fetchOtherIndex(getCandleLineBeanList(), skill, null, getIndexCodeBy(skill), skill, 0, true);
    }

    /**
     * mIndexKlineType and currentFetch must be set before fetchKQuotation, which captures
     * currentFetch in the response callback; indicators for the response read mIndexKlineType.
     */
    public void fetchK120MQuotation(String wsUrl, KParameter kParameter) {
        mIndexKlineType = 10;
        currentFetch = FETCH_K_120M_QUOTATION;
        fetchKQuotation(wsUrl, kParameter);
    }

    public void fetchK15MQuotation(String wsUrl, KParameter kParameter) {
        mIndexKlineType = 5;
        currentFetch = 19;
        fetchKQuotation(wsUrl, kParameter);
    }

    public void fetchK1MQuotation(String wsUrl, KParameter kParameter) {
        mIndexKlineType = 1;
        currentFetch = 17;
        fetchKQuotation(wsUrl, kParameter);
    }

    public void fetchK30MQuotation(String wsUrl, KParameter kParameter) {
        mIndexKlineType = 6;
        currentFetch = 20;
        fetchKQuotation(wsUrl, kParameter);
    }

    public void fetchK3MQuotation(String wsUrl, KParameter kParameter) {
        mIndexKlineType = 4;
        currentFetch = 22;
        fetchKQuotation(wsUrl, kParameter);
    }

    public void fetchK5MQuotation(String wsUrl, KParameter kParameter) {
        mIndexKlineType = 2;
        currentFetch = 18;
        fetchKQuotation(wsUrl, kParameter);
    }

    public void fetchK60MQuotation(String wsUrl, KParameter kParameter) {
        mIndexKlineType = 3;
        currentFetch = 21;
        fetchKQuotation(wsUrl, kParameter);
    }

    public void fetchK90MQuotation(String wsUrl, KParameter kParameter) {
        mIndexKlineType = 10;
        currentFetch = 23;
        fetchKQuotation(wsUrl, kParameter);
    }

    /**
     * Recomputes KDJ from a candle snapshot; without candles it does nothing.
     */
    public void fetchKDJQuotation(boolean isFirst) {
        if (hasKlineData()) {
            fetchKDJQuotation(getCandleLineBeanList(), null, 0, isFirst);
        }
    }

    public void fetchKDayQuotation(String wsUrl, KParameter kParameter) {
        mIndexKlineType = 7;
        currentFetch = 3;
        fetchKQuotation(wsUrl, kParameter);
    }

    public void fetchKMonthQuotation(String wsUrl, KParameter kParameter) {
        mIndexKlineType = 9;
        currentFetch = 5;
        fetchKQuotation(wsUrl, kParameter);
    }

    /**
     * Requests the page of candles before the oldest one held. endTime is element 0's time, or the
     * local time when empty; pushes are suspended until the response is handled, and isFirst false
     * makes analysisKlineResult prepend instead of replace. currentFetch stays unchanged, so the
     * page counts as part of the current fetch.
     */
    public void fetchKQuotationMore(String wsUrl, int drawCandleIndex, int screenCount, String skill, String mainSkill, List<String> subSkillList) {
        KParameter kParameter = new KParameter();
        kParameter.copy(mParameter);
        mLock.lock();
        try {
            kParameter.endTime = candleLineBeanList != null && candleLineBeanList.size() > 0 ? candleLineBeanList.get(0).getTime() : DateTimeUtils.getLocalTime();
        } finally {
            mLock.unlock();
        }
        Charts.INSTANCE.doNotReceiveKlinePushing(true);
        kParameter.isFirst = false;
        kParameter.drawCandleIndex = drawCandleIndex;
        kParameter.screenCount = screenCount;
        kParameter.skill = skill;
        kParameter.mainSkill = mainSkill;
        kParameter.subSkillList = subSkillList;
        fetchKQuotation(wsUrl, kParameter);
    }
    
    public void fetchKWeekQuotation(String wsUrl, KParameter kParameter) {
        mIndexKlineType = 8;
        currentFetch = 4;
        fetchKQuotation(wsUrl, kParameter);
    }

    /**
     * Recomputes chart MACD, not trend MACD, from a candle snapshot when candles exist.
     */
    public void fetchMACDQuotation(boolean isFirst) {
        if (hasKlineData()) {
            fetchMACDQuotation(getCandleLineBeanList(), null, 0, isFirst, false);
        }
    }

    /**
     * Queues a main-indicator change on the worker after 50 ms, with pushes suspended and queued
     * work dropped so pending pushes do not run first. If the message cannot be queued, the work
     * runs on the main thread after 50 ms, and setUpdateMainSkill is reset to false first.
     */
    public void fetchMainSkillIndexInThread(String mainSkill, List<String> mainSkillList, boolean isRemove) {
        Charts.INSTANCE.doNotReceiveKlinePushing(true);
        cleanHandleThreadQueue();
        Charts.INSTANCE.setUpdateMainSkill(true);
        HandlerCell cell = new HandlerCell();
        // The caller's list is copied, so later edits to it do not reach the worker.
        cell.mainSkillList = new CopyOnWriteArrayList();
        cell.mainSkillList.addAll(mainSkillList);
        cell.isRemove = isRemove;
        cell.mainSkill = mainSkill;
        Message message = Message.obtain();
        message.obj = cell;
        message.what = WHAT_FETCH_MAIN_SKILL;
        if (handler.sendMessageDelayed(message, 50)) {
            LogUtils.DEBUG.i(TAG, "更新主图指标的message我已经发往handler(work thread)了>>" + mainSkill + " remove>>" + isRemove);
            return;
        }
        // 出现意外状况
        mHandler.postDelayed(()->{
            LogUtils.ERROR.e(TAG, "handler(work thread) 异常，现在将Message提交到主线程处理。[" + cell.mainSkill + ", " + cell.isRemove + "]");
            Charts.INSTANCE.setUpdateMainSkill(false);
            // 在主线程中直接访问。
            fetchMainSkillIndex(cell.mainSkill, cell.mainSkillList, cell.isRemove);
        }, 50);
    }

    /**
     * Same order as fetchFiveDayQuotation: claim currentFetch, drop queued work, clear data, then
     * request.
     */
    public void fetchOneDayQuotation(String wsUrl) {
        currentFetch = 1;
        finishRequestOneDayQuotation = false;
        cleanHandleThreadQueue();
        clearData();
        fetchOneDayQuotationInThread(wsUrl);
    }

    /**
     * Starts with a market-info retry count of 2.
     */
    public void fetchOneDayUSTrendInThread(String wsUrl, String range) {
        fetchOneDayUSTrend(wsUrl, range, 2);
    }

    /**
     * Generic indicator for a skill name, always reported under INDEX_CODE_OTHERS, unlike
     * fetchIndexDataBy(String), which maps the name to its code.
     */
    public void fetchOtherQuotation(String skill) {
        if (hasKlineData()) {
            fetchOtherIndex(getCandleLineBeanList(), skill, null, INDEX_CODE_OTHERS, skill, 0, true);
        }
    }

    public void fetchRSIQuotation(boolean isFirst) {
        if (hasKlineData()) {
            fetchRSIQuotation(getCandleLineBeanList(), null, 0, isFirst);
        }
    }

    public void fetchVOLQuotation() {
        if (hasKlineData()) {
            fetchVOLQuotation(getCandleLineBeanList(), null, 0, true);
        }
    }

    /**
     * Returns the page's finance data with its PE refreshed from the current price and per-share
     * income, or 0 when no quote is available; null when the page callback or its finance is
     * missing. The returned object is modified in place.
     */
    public final ViewFinance getFinance() {
        if (mIGetPageDataListener == null) {
            return null;
        }
        ViewFinance mFinance = mIGetPageDataListener.getFinance();
        ViewQuotation mViewQuotation = this.mIGetPageDataListener.getSymbol();
        if (mFinance == null) {
            return null;
        }
        mFinance.setPe(mViewQuotation != null ? QuoteUtils.getPe(mViewQuotation.getPrice(), mFinance.getPerIncome()) : 0.0d);
        return mFinance;
    }

    /**
     * An out-of-range index gives a set whose mCandle stays unset; the check covers only the upper
     * bound, so the index must not be negative.
     */
    public CandleLineSet getCandleSetByIndex(int index) {
        CandleLineSet candleLineSet = new CandleLineSet();
        mLock.lock();
        try {
            if (index < candleLineBeanList.size()) {
                candleLineSet.mCandle = candleLineBeanList.get(index);
            }
        } finally {
            mLock.unlock();
        }

        return candleLineSet;
    }

    /**
     * Classifies each candle: 1 with the up color when close is above open, and -1 with the down
     * color when below. A flat candle is compared with the previous close, and a fully flat one
     * keeps 0 with the up color. Example: open 10, close 10, yesterday 9.5 gives 1 and the up
     * color.
     */
    @Override
    public Connector getConnector() {
        List<CandleLine.CandleLineBean> candleLineBeanList = getCandleLineBeanList();
        Connector connector = new Connector();
        if (!candleLineBeanList.isEmpty()) {
            int size = candleLineBeanList.size();
            Charts.ColorAdapter colorAdapter = Charts.INSTANCE.getColorAdapter();
            int upColor = colorAdapter.getUpColor();
            int downColor = colorAdapter.getDownColor();
            double[] dArr = new double[size];
            int[] iArr = new int[size];
            for (int i = 0; i < size; i++) {
                CandleLine.CandleLineBean candleLineBean = candleLineBeanList.get(i);
                dArr[i] = 0.0d;
                iArr[i] = upColor;
                if (candleLineBean.getOpenPrice() < candleLineBean.getClosePrice()) {
                    iArr[i] = upColor;
                    dArr[i] = 1.0d;
                } else if (candleLineBean.getOpenPrice() > candleLineBean.getClosePrice()) {
                    iArr[i] = downColor;
                    dArr[i] = -1.0d;
                } else if (candleLineBean.getClosePrice() > candleLineBean.getYesterdayPrice()) {
                    iArr[i] = upColor;
                    dArr[i] = 1.0d;
                } else if (candleLineBean.getClosePrice() < candleLineBean.getYesterdayPrice()) {
                    iArr[i] = downColor;
                    dArr[i] = -1.0d;
                }
            }
            connector.isUps = dArr;
            connector.colors = iArr;
        }
        return connector;
    }

    /**
     * A ConcurrentModificationException gets one more try after 10 ms, which can itself throw; any
     * other exception yields an empty bean.
     */
    public StockChartBean<TrendData> getFiveDaysCopy() {
        try {
            return getDaysCopy(fiveDay);
        } catch (Exception e) {
            if (e.getClass() == ConcurrentModificationException.class) {
                ThreadUtils.sleep(10L);
                return getDaysCopy(fiveDay);
            }
            return new StockChartBean<>();
        }
    }

    /**
     * When the checked-index callback offers a non-empty list that differs from skillList, it
     * overwrites skillList in place, mutating the caller's list (for example mParameter's). Never
     * returns null.
     */
    public List<String> getNewSkillListBy(List<String> skillList, boolean isMain) {
        if (mIGetCheckedIndexCallback != null) {
            List<String> bottomIndexList = isMain ? mIGetCheckedIndexCallback.getMainSkillList() : mIGetCheckedIndexCallback.getSubSkillList();
            if (!(bottomIndexList == null || bottomIndexList.size() <= 0 || ListUtils.compare(bottomIndexList, skillList))) {
                if (skillList == null) {
                    skillList = new ArrayList(bottomIndexList.size());
                }
                skillList.clear();
                skillList.addAll(bottomIndexList);
            }
        }
        return skillList == null ? new ArrayList(0) : skillList;
    }

    public StockChartBean<TrendData> getOneDayCopy() {
        try {
            return getDaysCopy(oneDay);
        } catch (Exception e) {
            if (e.getClass() == ConcurrentModificationException.class) {
                ThreadUtils.sleep(10L);
                return getDaysCopy(oneDay);
            }
            return new StockChartBean<>();
        }
    }

    /**
     * Looks up the index-th trend point under syncObject. One-day and US-session fetches read
     * oneDay with its prevClose, the five-day fetch reads fiveDay and takes prevClose from its
     * yesterdayClose text, and during K-line fetches it returns null.
     */
    public TrendDataEx getTimeSharingByIndex(int index) {
        if (currentFetch == 1 || currentFetch == FETCH_US_TREND_QUOTATION) {
            synchronized (syncObject) {
                TrendDataEx trendDataEx = new TrendDataEx();
                trendDataEx.data = findTrendDataByIndex(oneDay.getDataSet(), index);
                trendDataEx.prevSettle = oneDay.getPrevSettle();
                trendDataEx.prevClose = oneDay.getPrevClose();
                return trendDataEx;
            }
        } else if (currentFetch != 2) {
            return null;
        } else {
            synchronized (syncObject) {
                TrendDataEx trendDataEx2 = new TrendDataEx();
                trendDataEx2.data = findTrendDataByIndex(fiveDay.getDataSet(), index);
                trendDataEx2.prevSettle = fiveDay.getPrevSettle();
                trendDataEx2.prevClose = NumberUtils.toDouble(fiveDay.getYesterdayClose());
                return trendDataEx2;
            }
        }
    }

    /**
     * quitSafely lets messages already due finish and drops delayed ones; later sends then fail or
     * see the ended thread, and recreate it.
     */
    public void quitHandlerThread() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handlerThread.quitSafely();
        }
    }

    /**
     * Recomputes main and sub indicators for the held candles on the calling thread, passing the
     * live list rather than a snapshot. Returns false when there are no parameters or no candles.
     */
    public boolean refreshKline() {
        if (mParameter == null || !hasKlineData()) {
            return false;
        }
        calculateKlineAndMainSkill(candleLineBeanList, mParameter.mainSkillList, mParameter.klineType, 0, false);
        calculateSubSkill(candleLineBeanList, mParameter.subSkillList, mParameter.skill, 0, false);
        return true;
    }

    /**
     * Edits the stored parameters only; nothing is recomputed or redrawn.
     */
    public void removeMainSkill(String skill) {
        if (mParameter != null && mParameter.mainSkillList != null) {
            mParameter.mainSkillList.remove(skill);
        }
    }

    /**
     * Applies a quote push to the candles under mLock. Pushes are ignored for periods of 1000 ms
     * or less, with no parameters or candles, with an empty time, or outside trading time. A quote
     * inside the last candle's period updates that candle in place, and one in a new period
     * appends a candle; past those checks a recompute is queued either way.
     */
    public void updateKlinePush(ViewQuotation viewQuotation, long periodMillis, long offsetMillis, int[] counts, boolean isIndex) {
        KParameter kParameter = mParameter;
        boolean isAddingNewKline = false;
        mLock.lock();
        try {
            if (periodMillis <= 1000) {
                return;
            }
            if (mCalculateKlinePushTime == null) {
                mCalculateKlinePushTime = new CalculateKlinePushTime();
            }
            if (kParameter == null || candleLineBeanList == null || candleLineBeanList.size() <= 0) {
                return;
            }
            // Aliases the live list, so the update and the append below act on candleLineBeanList
            // directly.
            List<CandleLine.CandleLineBean> mCndleBeans = candleLineBeanList;
            String time = viewQuotation.getTime();
            ILog iLog;
            if (TextUtils.isEmpty(time)) {
                return;
            } else {
                LogUtils.DEBUG.d(TAG, "推送时间>>" + time);
                int size = mCndleBeans.size();
                long convert2Time = DateTimeUtils.convert2Time(time, "yyyy-M-d H:m:s");
                NewCandleLineBean newKlineBean = mCndleBeans.get(size - 1);
                long convert2Time2 = DateTimeUtils.convert2Time(newKlineBean.getTime(), "yyyy-M-d H:m:s");
                MarketInfo marketInfo = MarketUtils.get(mContext, viewQuotation.getMarketId());
                if (!isTradeTime(marketInfo, time)) {
                    return;
                }
                // Without market info the first-open value falls back to 90.
                int leastTime = marketInfo != null ? marketInfo.getFirstOpen() : 90;
                mCalculateKlinePushTime.setOCTime(marketInfo, null);
                mCalculateKlinePushTime.reset(convert2Time, convert2Time2, periodMillis, offsetMillis, leastTime);
                if (mCalculateKlinePushTime.isSameTimeKline()) {
                    newKlineBean.update(viewQuotation, isIndex);
                } else if (mCalculateKlinePushTime.isNewTimeKline()) {
                    long klineTime = mCalculateKlinePushTime.getKlineTime();
                    CandleLine.CandleLineBean newCandleLineBean = new CandleLine.CandleLineBean();
                    // The new candle inherits the last candle's previous price, close and type.
                    newCandleLineBean.updateForAddition(viewQuotation, isIndex, newKlineBean.getYesterdayPrice(), newKlineBean.getClosePrice(), newKlineBean.getType());
                    newCandleLineBean.setTime(DateTimeUtils.getTime(klineTime));
                    newCandleLineBean.setTimeMills(klineTime);
                    mCndleBeans.add(newCandleLineBean);
                    counts[0]++;
                    iLog = LogUtils.DEBUG;
                    iLog.d(TAG, "追加一根新K线:" + newCandleLineBean.getShowString());
                    // Queued pushes for the shorter series are dropped; the one queued below
                    // covers the new candle.
                    cleanHandleThreadQueue();
                    isAddingNewKline = true;
                }
                // isFirst is recomputed from counts and the new candle count, as in isFirst.
                updateKlineForPushing(mCndleBeans, kParameter, isFirst(counts, mCndleBeans.size()), isAddingNewKline);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Posts to the main thread: registers this instance as the candle connector, then either
     * updates only the special indicators, or updates the candles and, when the listener returns
     * true, the special indicators too. Exceptions, including a missing listener, are logged.
     */
    void updateKData(List<CandleLine.CandleLineBean> list, List<IndexTransfer> indexTransfers, int klineType, int addIndex, boolean isFirst, boolean onlyUpdateSkill) {
        mHandler.post(() -> {
            try {
                Charts.INSTANCE.getCandleConnector().set(this);
                String candleTime = getCandleTime(list);
                OnChartDataUpdateListener listener = mOnDataUpdateListener;
                if (onlyUpdateSkill) {
                    listener.updateSpecialIndex(list, indexTransfers, candleTime, isFirst);
                } else if (listener.updateKData(list, klineType, addIndex, isFirst)) {
                    listener.updateSpecialIndex(list, indexTransfers, candleTime, isFirst);
                }
                if (onlyUpdateSkill) {
                    LogUtils.DEBUG.e(TAG, "只更新主图指标，不更新K线数据 >>");
                }
            } catch (Exception e) {
                LogUtils.ERROR.e(TAG, "更新K线数据异常 >>" + e.getMessage(), e);
            }
        });
    }

    /**
     * Runs updateTrendMacdImpl through ThreadUtils.doSync; one-day and five-day trend updates both
     * arrive here after the listener accepted the data.
     */
    public void updateTrendMacdInThread(TrendHelper trendHelper) {
        ThreadUtils.doSync(() -> {
            updateTrendMacdImpl(trendHelper);
        });
    }

    /**
     * MACD under the trend chart, with isTrendMacd set. One ConcurrentModificationException is
     * retried after 200 ms on the main handler while mRetryCount allows.
     */
    private void updateTrendMacdImpl(TrendHelper trendHelper) {
        try {
            fetchMACDQuotation(trendHelper.getNewCandleLineBeanList(), null, 0, true, true);
        } catch (Exception e) {
            if (mRetryCount > 0 && e.getClass().getName().equals(ConcurrentModificationException.class.getName())) {
                mRetryCount--;
                mHandler.postDelayed(()-> {
                    updateTrendMacdInThread(trendHelper);
                }, 200L);

            }
            LogUtils.DEBUG.e("分时>MACD", "分时数据解析成MACD数据异常：" + e.toString(), e);
        }
    }

    /**
     * Maps a sub-chart skill name to its fetch routine and status code. KDJ, RSI and MACD have
     * their own formatters, with MACD here as chart MACD rather than trend MACD; other names,
     * listed or not, use the generic path.
     */
    void calculateSubSkillIndex(List<CandleLine.CandleLineBean> list, IndexResult indexResult, String skill, int addIndex, boolean isFirst) {
        switch (skill) {
            case "CR":
                fetchOtherIndex(list, "CR", indexResult, INDEX_CODE_CR, "CR", addIndex, isFirst);
                return;
            case "KD":
                fetchOtherIndex(list, "KD", indexResult, INDEX_CODE_KD, "KD", addIndex, isFirst);
                return;
            case "VR":
                fetchOtherIndex(list, "VR", indexResult, INDEX_CODE_VR, "VR", addIndex, isFirst);
                return;
            case "ASI":
                fetchOtherIndex(list, "ASI", indexResult, INDEX_CODE_ASI, "ASI", addIndex, isFirst);
                return;
            case "KDJ":
                fetchKDJQuotation(list, indexResult, addIndex, isFirst);
                return;
            case "PSY":
                fetchOtherIndex(list, "PSY", indexResult, INDEX_CODE_PSY, "PSY", addIndex, isFirst);
                return;
            case "RSI":
                fetchRSIQuotation(list, indexResult, addIndex, isFirst);
                return;
            case "VOL":
                fetchVOLQuotation(list, indexResult, addIndex, isFirst);
                return;
            case "BRAR":
                fetchOtherIndex(list, "BRAR", indexResult, INDEX_CODE_BRAR, "BRAR", addIndex, isFirst);
                return;
            case "MACD":
                fetchMACDQuotation(list, indexResult, addIndex, isFirst, false);
                return;
            default:
                fetchOtherIndex(list, skill, indexResult, INDEX_CODE_OTHERS, skill, addIndex, isFirst);
                return;
        }
    }

    /**
     * Formatted indicator series handed from a calculate method to its update call. KDJ and RSI
     * fill firstList, secondList and thirdList; MACD fills firstList, secondList and macdList.
     */
    private static class OldIndexData {
        public ArrayList<String> firstList;
        public ArrayList<String> secondList;
        public ArrayList<String> thirdList;
        public ArrayList<MacdHistogram.MacdBean> macdList;
    }

    /**
     * Payload for worker messages: pushes use candleList, kp and isFirst, and main-skill changes
     * use mainSkill, mainSkillList and isRemove.
     */
    static class HandlerCell {
        List<CandleLine.CandleLineBean> candleList;
        boolean isFirst;
        boolean isRemove = false;
        KParameter kp;
        String mainSkill;
        List<String> mainSkillList;

        private HandlerCell() {
        }
    }

    /**
     * Payload for a K-line response: addIndex is the number of candles added, the full count on a
     * first load, and indexType is the fallback sub skill.
     */
    static class KlineCell extends HandlerCell {
        int addIndex;
        String indexType;
        int klineType;
    }

    /**
     * One trend point with the reference prices of the series it came from, as returned by
     * getTimeSharingByIndex.
     */
    public static class TrendDataEx {
        public TrendData data;
        public double prevClose;
        public double prevSettle;
    }

    /**
     * Five-day response handler; it keeps the URL and a retry budget clamped at 0, so it can
     * re-request on error.
     */
    class FiveTrendDataSetResult implements IUpdatable<TrendDataSet> {
        private final int mRetryCount;
        private final String mWsUrl;

        FiveTrendDataSetResult(String wsUrl, int retryCount) {
            mWsUrl = wsUrl;
            mRetryCount = Math.max(retryCount, 0);
        }

        /**
         * Writes the response's reference prices into both fiveDay and fiveDayCache.
         */
        private void setPrevClose(TrendDataSet trendDataSet) {
            fiveDay.setPrevClose(trendDataSet.prevClose);
            fiveDay.setPrevSettle(trendDataSet.prevSettle);
            fiveDay.setYesterdayClose(String.valueOf(trendDataSet.prevClose));
            fiveDayCache.setPrevClose(trendDataSet.prevClose);
            fiveDayCache.setPrevSettle(trendDataSet.prevSettle);
            fiveDayCache.setYesterdayClose(String.valueOf(trendDataSet.prevClose));
        }

        /**
         * Rebuilds fiveDay under syncObject from the cached days plus the response, sorting each
         * response day's points by time before adding them to both beans, then sends the result
         * outside the lock.
         */
        public void onUpdateDataList(List<TrendDataSet> list, int i, String str) {
            if (currentFetch != FETCH_FIVE_DAY_QUOTATION) {
                finishRequestOneDayQuotation = true;
                return;
            }
            synchronized (syncObject) {
                fiveDay.clear();
                if (!fiveDayCache.isEmpty()) {
                    fiveDay.addAll(fiveDayCache);
                }
                int i2 = 0;
                for (TrendDataSet trendDataSet : list) {
                    LogUtils.DEBUG.e("5日分时", "昨收：" + trendDataSet.prevClose + ", 昨结：" + trendDataSet.prevSettle);
                    // Reference prices come from the first set of a five-set response, or from any
                    // set while fiveDay's prevClose is NaN; a one-day refresh with prevClose
                    // already set leaves it unchanged.
                    if ((i2 == 0 && list.size() == 5) || Double.isNaN(fiveDay.getPrevClose())) {
                        setPrevClose(trendDataSet);
                    }
                    i2++;
                    List<TrendData> list2 = trendDataSet.trends;
                    if (list2 != null) {
                        // Sorting by time in milliseconds reorders the response's own list.
                        Collections.sort(list2, (o1, o2) -> Long.compare(o1.getTimeMills(), o2.getTimeMills()));
                        fiveDayCache.addAll(trendDataSet.trends);
                        fiveDay.addAll(trendDataSet.trends);
                    }
                }
            }
            updateTrendData(fiveDay, false);
            finishRequestOneDayQuotation = true;
        }


        /**
         * Sends an empty bean, retries after 100 ms on the worker with one less attempt, and
         * reports failure with the code as a string, whereas the one-day paths pass an int.
         */
        public void onUpdateError(int status, String msg) {
            synchronized (syncObject) {
                fiveDay.clear();
                updateTrendData(new StockChartBean<>(), false);
                finishRequestOneDayQuotation = true;
            }
            if (mRetryCount > 0) {
                handler.postDelayed(()-> fetchFiveDayQuotationImpl(mWsUrl, mRetryCount - 1), 100);
            }
            notifyRequestFailed(status, msg, "" + CODE_TREND_FIVE_DAYS);
        }


        /**
         * An empty response is handled as an error with EVENT_RESULT_IS_EMPTY, including the
         * retry.
         */
        public void onUpdateEmptyList(String str) {
            onUpdateError(StockBigChartManager.EVENT_RESULT_IS_EMPTY, str);
        }
    }
}
