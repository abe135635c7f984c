/*
 * Singleton heartbeat on the main looper. Every 15 seconds it makes sure the selected market's
 * MarketInfo and trade times are cached in MarketUtils, fetching them through
 * NewQuotationPresenter when they are missing. Once trade times arrive, it sorts the stored server
 * time into a market phase and announces that phase both as a local broadcast and as an EventBus
 * MarketCleanEvent. A separate task refreshes information for every search market every ten
 * minutes. A java.util.Timer calls AppManager's background check every five seconds. startTimer
 * starts the cycle, setMarketId picks the market and trade-time schedule to check, and release
 * stops everything and drops the instance.
 */
package com.dz.app.main.market.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dz.app.manager.AppManager;
import com.dz.app.manager.GlobalConfig;
import com.dz.common.BUtils;
import com.dz.common.event.MarketCleanEvent;
import com.velvono.common.UpdatableAdapter;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.PointSupplement;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.entity2.CallAuction;
import com.velvono.quote.entity2.ITradeTime;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.quote.entity2.SymbolOCTime;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;

import dz.app.quote.bean.DZTradeTime;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class CleanTimer {
    public static final String TAG = "CleanTimer";
    /**
     * Period of syncTask; it is also the delay before syncTask runs again after each run.
     */
    public static final long SYNC_FIFTEEN_SECOND = 15 * 1000;
    private static final long SYNC_TEN_MINUTES = 10 * 60 * 1000;
    /**
     * Bundle keys that getIntent uses for every broadcast.
     */
    static final String KEY_SERVER_TIME = "serverTime";
    static final String KEY_MARKET_INFO = "marketInfo";
    /**
     * Each action is paired in checkTradeTime with an event type: clear 1, auction 2, between
     * auction and open 3, trade 4, sync trend 5, others 6.
     */
    static final String ACTION_CLEAR_DATA = "dzkj.app.action.CLEAR_DATA";//清盘时间范围内
    static final String ACTION_IN_CALL_AUCTION = "dzkj.app.action.IN_CALL_AUCTION";//集合竞价期间
    static final String ACTION_BETWEEN_CALL_AUCTION_AND_OPEN = "dzkj.app.action.BETWEEN_CALL_AUCTION_AND_OPEN";//集合竞价之后，开盘之前
    static final String ACTION_NEED_SYNC_TREND_DATA = "dzkj.app.action.SYNC_TREND_DATA";//需要去同步走势图数据
    static final String ACTION_IN_TRADE_TIME = "dzkj.app.action.IN_TRADE_TIME";//开市之后，走势图有值的时间
    static final String ACTION_OTHERS = "dzkj.app.action.OTHERS";//非交易时间段
    private static CleanTimer mInstance;
    /**
     * Guarded by the lock on TAG. True means syncTask is not pending, and startTimer posts it only
     * then, so repeated starts do not create parallel chains.
     */
    private boolean isStop = true;
    /**
     * marketId is set to 2002 by the constructor, and runImpl resets it from -1 to 2002.
     * tradeTimeId picks the SymbolOCTime that MarketUtils.getTradeTime returns and stays 0 until
     * setMarketId is called.
     */
    private int marketId, tradeTimeId;
    /**
     * Last known server time, first the UTC time at construction and later MarketInfo.serverTime;
     * it is read and written only through the synchronized accessors below.
     */
    private String serverTime;
    /**
     * Fetches MarketInfo for every search market, stamps each with the time zone and current
     * server time, caches it, and then requests that market's trade-day trade times without a
     * callback.
     */
    private final Runnable syncMarketInfoTask = new Runnable() {
        @Override
        public void run() {
            int[] marketIds = Stocks.getSearchMarkets();
            NewQuotationPresenter presenter = new NewQuotationPresenter(GlobalConfig.INSTANCE.getQuoteUrl().getUrl());
            String reqId = String.valueOf(presenter.hashCode());
            presenter.requestMarketInfoList(reqId, marketIds, new UpdatableAdapter<MarketInfo>() {
                @Override
                public void onUpdateDataList(List<MarketInfo> data, int requestId, String exception) {
                    for (MarketInfo marketInfo : data) {
                        marketInfo.timeZone = MarketUtils.getTimeZone();
                        marketInfo.serverTime = getServerTime();
                        MarketUtils.put(marketInfo.market, marketInfo);
                        presenter.requestTradeDayTradeTime(reqId, marketInfo, null);
                    }
                }
            }, 0);
            // Rescheduled right after the request is issued, not when it answers, so the
            // ten-minute period holds whether or not the request succeeds.
            mSyncHandler.postDelayed(this, SYNC_TEN_MINUTES);
            LogUtils.DEBUG.d(TAG, "更新所有市场信息。");
        }
    };
    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            runImpl();

            // Uses the same lock as stopTimer, which sets isStop and removes the pending callback,
            // so a stop and this reschedule cannot interleave.
            synchronized (TAG) {
                isStop = false;
                mSyncHandler.postDelayed(this, SYNC_FIFTEEN_SECOND);
            }

            // mCount starts at Integer.MAX_VALUE and drops by one per tick; runImpl does work only
            // while it is positive.
            mCount--;
            // Each tick cancels the offline-check Timer and starts a new one, so the next
            // five-second check counts from this tick.
            mCheckOfflineThread.start();
        }
    };
    private final Handler mSyncHandler = new Handler(Looper.getMainLooper());
    private int mCount = Integer.MAX_VALUE;
    private final CheckOfflineThread mCheckOfflineThread = new CheckOfflineThread();

    /**
     * The offline check starts here, so getInstance alone begins the five-second checks even
     * before startTimer.
     */
    private CleanTimer() {
        serverTime = DateTimeUtils.getUTCTime("yyyy-MM-dd HH:mm:ss");
        marketId = 2002;
        mCheckOfflineThread.start();
    }

    /**
     * The order of tests decides the phase. A different trade day always gives OTHERS/6. Inside
     * the clear window, the auction test comes before the post-auction test, and anything else is
     * CLEAR/1. Outside it, the first-minutes test comes before the general trade test and sends
     * both SYNC_TREND and IN_TRADE_TIME, with events 5 then 4.
     */
    private void checkTradeTime(MarketInfo marketInfo, String serverTime) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(BUtils.getApp());

        // Used only for log lines; it is an empty string when the time cannot be parsed.
        final String serverTimeStr = getServerTime(serverTime, marketInfo.timeZone);
        String logStr = " 市场：[" + marketInfo.market + ", " + marketInfo.marketName + "]";
        if (isSameTradeDay(marketInfo, serverTime)) {// 是同一个交易日
            if (isClearTime(marketInfo, serverTime)) {// 清盘或清数据时间范围内
                if (isInCallAuction(marketInfo, serverTime)) { //集合竞价期间
                    LogUtils.DEBUG.d(TAG, serverTimeStr + " 清盘时间范围内：集合竞价期间；" + logStr);
                    manager.sendBroadcast(getIntent(ACTION_IN_CALL_AUCTION, marketInfo));
                    postEvent(2, marketInfo);
                } else if (isBetweenCallAuctionAndOpen(marketInfo, serverTime)) {//集合竞价之后，开盘之前
                    LogUtils.DEBUG.d(TAG, serverTimeStr + " 清盘时间范围内：集合竞价之后，开盘之前；" + logStr);
                    manager.sendBroadcast(getIntent(ACTION_BETWEEN_CALL_AUCTION_AND_OPEN, marketInfo));
                    postEvent(3, marketInfo);
                } else {
                    LogUtils.DEBUG.d(TAG, serverTimeStr + " 清盘时间范围内；" + logStr);
                    manager.sendBroadcast(getIntent(ACTION_CLEAR_DATA, marketInfo));
                    postEvent(1, marketInfo);
                }
            } else { // 连续竞价时间
                if (isAfterOpenSomeMinutes(marketInfo, serverTime)) { //开盘后两分钟内
                    LogUtils.DEBUG.d(TAG, serverTimeStr + " 连续竞价时间且开盘前两分钟内；" + logStr);
                    manager.sendBroadcast(getIntent(ACTION_NEED_SYNC_TREND_DATA, marketInfo));
                    manager.sendBroadcast(getIntent(ACTION_IN_TRADE_TIME, marketInfo));
                    postEvent(5, marketInfo);
                    postEvent(4, marketInfo);
                } else if (isTradeTime(marketInfo, serverTime)) {
                    LogUtils.DEBUG.d(TAG, serverTimeStr + " 连续竞价时间；" + logStr);
                    manager.sendBroadcast(getIntent(ACTION_IN_TRADE_TIME, marketInfo));
                    postEvent(4, marketInfo);
                } else {
                    LogUtils.DEBUG.d(TAG, serverTimeStr + " 非交易时间段内；" + logStr);
                    manager.sendBroadcast(getIntent(ACTION_OTHERS, marketInfo));
                    postEvent(6, marketInfo);
                }
            }
        } else {
            LogUtils.DEBUG.d(TAG, serverTimeStr + " 不同的交易日；" + logStr);
            manager.sendBroadcast(getIntent(ACTION_OTHERS, marketInfo));
            postEvent(6, marketInfo);
        }
    }

    /**
     * Two chained requests: the market info, then its trade time. After copying the trade time,
     * updateServerTime stores the server time and runs checkTradeTime. An empty response at either
     * step ends the chain without further action.
     */
    private void doUpdateMarketInfo(final int marketId) {
        final NewQuotationPresenter presenter = new NewQuotationPresenter(GlobalConfig.INSTANCE.getQuoteUrl().getUrl());
        final String reqId = String.valueOf(presenter.hashCode());
        presenter.requestMarketInfo(reqId, marketId, new UpdatableAdapter<MarketInfo>() {
            @Override
            public void onUpdateDataList(List<MarketInfo> data, int requestId, String exception) {
                if (data.size() == 0) {//没数据直接返回
                    return;
                }
                final MarketInfo info = data.get(0);
                // Stamped with the current server time, so the later updateServerTime(info) writes
                // back the same value and checkTradeTime classifies that moment.
                info.serverTime = getServerTime();
                info.timeZone = MarketUtils.getTimeZone();
                MarketUtils.put(marketId, info);

                presenter.requestTradeTime(reqId, info, new UpdatableAdapter<DZTradeTime>() {
                    @Override
                    public void onUpdateDataList(List<DZTradeTime> data, int requestId, String exception) {
                        if (data.size() == 0) {//没数据直接返回
                            return;
                        }

                        DZTradeTime tradeTime = data.get(0);
                        info.copy(tradeTime);
                        updateServerTime(info);
                    }
                }, 0);
            }
        }, 0);
    }

    /**
     * Created lazily under the class lock, and only the first time it is needed.
     */
    public static CleanTimer getInstance() {
        if (mInstance == null) {
            synchronized (CleanTimer.class) {
                if (mInstance == null) {
                    mInstance = new CleanTimer();
                }
            }
        }
        return mInstance;
    }

    /**
     * The intent carries the server time string and the whole MarketInfo as a Serializable.
     */
    private Intent getIntent(String key, MarketInfo marketInfo) {
        Intent intent = new Intent(key);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SERVER_TIME, marketInfo.serverTime);
        bundle.putSerializable(KEY_MARKET_INFO, marketInfo);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Converts the time-zone hours to milliseconds (for example 8 becomes 28,800,000) and formats
     * the shifted time with formatImOnlyTime; any exception returns an empty string.
     */
    private String getServerTime(String string, int timeZone) {
        long time = timeZone * 60 * 60 * 1000;
        long t = 0;
        try {
            t = DateTimeUtils.getTime(string, time);
            Date date = new Date(t);
            return DateTimeUtils.formatImOnlyTime.format(date);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The window runs from the first open minute to two minutes later, inclusive. For example, a
     * first open of 570 matches minutes 570 through 572. During the night session the window moves
     * up by 1440 to the next-day minute scale.
     */
    private boolean isAfterOpenSomeMinutes(MarketInfo marketInfo, String serverTime) {
        long time = marketInfo.getFirstOpen();
        long time1 = time + 2;

        long currentMinute = getMinute(serverTime);

        SymbolOCTime symbolOcTime = MarketUtils.getTradeTime(BUtils.getApp(), tradeTimeId);
        if (symbolOcTime != null && symbolOcTime.inNightPlateTime(currentMinute)) {
            time = 1440 + symbolOcTime.getFirstOpen();
            time1 = time + 2;
        }

        return currentMinute >= time && currentMinute <= time1;
    }

    /**
     * False when there is no call auction. Otherwise the current minute must be strictly after end
     * / 60 (integer division) and strictly before the first open minute.
     */
    private boolean isBetweenCallAuctionAndOpen(MarketInfo marketInfo, String serverTime) {
        boolean isBetween = false;
        CallAuction mCallAuction = marketInfo.callAuction;
        if (mCallAuction != null) {
            long time = mCallAuction.end / 60;
            long time1 = marketInfo.getFirstOpen();
            long currentMinute = getMinute(serverTime);

            if (currentMinute > time && currentMinute < time1) {
                isBetween = true;
            }
        }
        return isBetween;
    }

    /**
     * The window runs from openTime / 60 inclusive to the first open minute exclusive. During the
     * night session both ends are taken from the SymbolOCTime and moved up by 1440.
     */
    private boolean isClearTime(MarketInfo marketInfo, String serverTime) {
        long time = marketInfo.openTime / 60;
        long currentMinute = getMinute(serverTime);
        long time1 = marketInfo.getFirstOpen();

        SymbolOCTime symbolOcTime = MarketUtils.getTradeTime(BUtils.getApp(), tradeTimeId);
        boolean isTime;
        if (symbolOcTime != null && symbolOcTime.inNightPlateTime(currentMinute)) {
            long time2 = symbolOcTime.open;
            time = 1440 + time2;
            time1 = 1440 + symbolOcTime.getFirstOpen();
        }
        isTime = (currentMinute >= time && currentMinute < time1);
        return isTime;
    }

    /**
     * Both ends are inclusive and both come from the auction's begin and end divided by 60; the
     * result is false when there is no call auction.
     */
    private boolean isInCallAuction(MarketInfo marketInfo, String serverTime) {
        boolean isInCall = false;
        CallAuction mCallAuction = marketInfo.callAuction;
        if (mCallAuction != null) {
            long time = mCallAuction.begin / 60;
            long time1 = mCallAuction.end / 60;

            long currentMinute = getMinute(serverTime);

            isInCall = (currentMinute >= time && currentMinute <= time1);
        }
        return isInCall;
    }

    /**
     * Compares the day parsed from the server time with the market's current trade day for that
     * time.
     */
    private boolean isSameTradeDay(MarketInfo marketInfo, String serverTime) {
        String currentDay = DateTimeUtils.getDayByServerTime(serverTime);
        String dz_api_day = marketInfo.getCurrentTradeDay(serverTime);
        return DateTimeUtils.getTime(currentDay) == DateTimeUtils.getTime(dz_api_day);
    }

    /**
     * Uses the SymbolOCTime for tradeTimeId when one exists, otherwise the MarketInfo, and lets
     * PointSupplement decide whether the minute holds trend data.
     */
    private boolean isTradeTime(MarketInfo marketInfo, String serverTime) {
        SymbolOCTime symbolOcTime = MarketUtils.getTradeTime(BUtils.getApp(), tradeTimeId);
        ITradeTime tradeTime = symbolOcTime != null ? symbolOcTime : marketInfo;
        long currentMinute = getMinute(serverTime);
        return PointSupplement.getInstance().validTrendData(tradeTime, currentMinute);
    }

    // 每次心跳时检查市场信息，缺失时重新查询
    private void runImpl() {
        // Exceptions are logged and swallowed; because syncTask calls runImpl before rescheduling
        // itself, a failure here does not break the heartbeat.
        try {
            if (mCount > 0) {
                if (marketId == -1) {
                    marketId = 2002;
                }
                // When cached info already has trade-time data, this tick does nothing more, and
                // in that case no phase broadcast is sent.
                MarketInfo mi = MarketUtils.get(marketId);
                if (mi != null) {
                    // 缺少交易时间数据时才去查询
                    if (mi.noTradeTimeData()) {
                        NewQuotationPresenter presenter = new NewQuotationPresenter(GlobalConfig.INSTANCE.getQuoteUrl().getUrl());
                        presenter.requestTradeTime(String.valueOf(mi.hashCode()), mi, new UpdatableAdapter<DZTradeTime>() {
                            @Override
                            public void onUpdateDataList(List<DZTradeTime> data, int requestId, String exception) {
                                if (data.size() == 0) {//没数据直接返回
                                    return;
                                }
                                DZTradeTime tradeTime = data.get(0);
                                mi.copy(tradeTime);

                                // Uses the serverTime that was stamped on mi when it was cached,
                                // not the current time.
                                updateServerTime(mi);
                            }
                        }, 0);
                    }
                } else {
                    doUpdateMarketInfo(marketId);
                }
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "执行同步失败", e);
        }
    }

    /**
     * Clears mInstance even though release already does, so a later getInstance builds a fresh
     * instance.
     */
    public static void staticRelease() {
        if (mInstance != null) {
            mInstance.release();
            mInstance = null;
        }
    }

    private void stopTimer() {
        synchronized (TAG) {
            isStop = true;
            mSyncHandler.removeCallbacks(syncTask);
        }
        // Removed outside the lock because isStop tracks only syncTask.
        mSyncHandler.removeCallbacks(syncMarketInfoTask);
    }

    /**
     * With an empty server time, nothing is stored and no phase is broadcast.
     */
    private void updateServerTime(MarketInfo marketInfo) {
        if (!TextUtils.isEmpty(marketInfo.serverTime)) {
            updateServerTime(marketInfo.serverTime);
            checkTradeTime(marketInfo, marketInfo.serverTime);
        }
    }

    /**
     * Stops both handler tasks and cancels the offline Timer; the instance itself can still be
     * used, but getInstance will now create a new one.
     */
    public void release() {
        stopTimer();
        mCheckOfflineThread.interrupt();
        mInstance = null;
    }

    /**
     * Only stores the ids; the next tick and the next classification use them, and no check runs
     * right away.
     */
    public void setMarketId(int marketId, int tradeTimeId) {
        this.marketId = marketId;
        this.tradeTimeId = tradeTimeId;
    }

    /**
     * Posts syncTask at once only if it was stopped. The ten-minute task is always re-armed, so
     * each call pushes the next all-market refresh ten minutes out.
     */
    public void startTimer() {
        synchronized (TAG) {
            if (isStop) {
                mSyncHandler.post(syncTask);
            }
            isStop = false;
        }

        mSyncHandler.removeCallbacks(syncMarketInfoTask);
        mSyncHandler.postDelayed(syncMarketInfoTask, SYNC_TEN_MINUTES);
    }

    /**
     * Not a Thread: it wraps a java.util.Timer whose task runs on the Timer's own background
     * thread, first after five seconds and then every five seconds.
     */
    private static class CheckOfflineThread {
        public void interrupt() {
            if (timer != null) {
                timer.cancel();
            }
            LogUtils.ERROR.logd("检测踢线线程中断，检测停止!");
        }

        private Timer timer;

        /**
         * Cancelling first keeps at most one Timer from this object running.
         */
        public void start() {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    AppManager.INSTANCE.checkAppToBackground();
                }
            }, 5 * 1000, 5 * 1000);
        }
    }

    /**
     * 获取服务器时间
     */
    public synchronized String getServerTime() {
        // When no time has been stored, it falls back to the device's current UTC time in the same
        // pattern.
        return !TextUtils.isEmpty(serverTime) ? serverTime : DateTimeUtils.getUTCTime("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 同步服务器时间
     *
     * @param serverTime
     */
    public synchronized void updateServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * Returns the instance without creating one, so the result may be null.
     */
    public static CleanTimer getInstanceOnly() {
        return mInstance;
    }

    private long getMinute(String serverTime) {
        return Stocks.getMinute(serverTime);
    }

    /**
     * @param type 1    清盘时间段
     *             2    集合竞价时间段
     *             3    集合竞价后开市前时间段
     *             4    交易时间段
     *             5    开盘后两分钟内，需同步走势图数据
     *             6    非交易时间段
     */
    private void postEvent(int type, MarketInfo marketInfo) {
        // The same type value fills both of the first two constructor arguments.
        EventBus.getDefault().post(new MarketCleanEvent(type, type, marketInfo));
    }
}
