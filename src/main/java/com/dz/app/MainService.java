/*
 * Keeps background quote-related work running for the app while a caller holds a binding to this
 * service. startTask launches a one-shot thread that loads market info, trading hours and broker
 * info, and starts two timers. One timer runs every 60 seconds, posting an event and refreshing
 * broker info. The other runs every 5 seconds: it updates the quote auto-reconnect flag and checks
 * the login token, and every 60 seconds it also checks the network, syncs server time and queries
 * quote permission. Meanwhile a main-thread handler advances the cached server time once per
 * second, and stopTask cancels all of this.
 */
package com.dz.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dz.app.base.APIConfig;
import com.dz.app.main.market.util.CleanTimer;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.service.SpecialPresenter;
import com.dz.app.main.service.remote.UniformUserService;
import com.dz.app.main.user.activity.DialogActivity;
import com.dz.app.manager.AppManager;
import com.dz.app.manager.GlobalConfig;
import com.dz.common.AccountUtil;
import com.dz.common.AppUtil;
import com.velvono.app.MessageEvent;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.entity.ViewBrokerInfo;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;

import dz.app.quote.DZQuotationReceiverManager;
import dz.app.quote.bean.DZTradeTime;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Binding alone schedules nothing; work starts only when a caller invokes startTask. onDestroy and
 * onUnbind only set isStop, so timers keep running until stopTask is called.
 */
public class MainService extends Service {
    private static final String TAG = "MainService";
    /**
     * One binder instance is returned to every bind, so all clients reach the same service object.
     */
    private final MainBinder binder = new MainBinder();

    /**
     * ONE_SECOND is both the tick delay and the amount added to server time on each tick.
     */
    private static final long ONE_SECOND = 1000;        // 每秒更新时间
    /**
     * REFRESH_TIME is the period of ScheduleTask.
     */
    private static final long REFRESH_TIME = 60 * 1000;
    /**
     * NETWORK_CHECK_TIME is the first delay of both timers and the period of NetworkTask, so 12 of
     * its runs span 60 seconds.
     */
    private static final long NETWORK_CHECK_TIME = 5 * 1000;

    private static String lastNetwork = "";
    private ReadSettingThread mReadSettingThread;

    /**
     * Starts true and is read by NetworkTask to gate auto-reconnect and the permission query.
     */
    private static boolean isNetworkEnable = true;

    private TimerHelper scheduleTimer;
    private TimerHelper networkTimer;
    /**
     * Only reports lifecycle state through isStop(); it does not halt any timer or handler
     * callback.
     */
    private boolean isStop = false;

    /**
     * Bound to the main looper, so timeCountUp and its CleanTimer updates run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable timeCountUp = new Runnable() {
        @Override
        public void run() {
            // Reposting before the update keeps the one-second loop going until stopTask removes
            // the callback.
            handler.postDelayed(this, ONE_SECOND);

            String serverTime = CleanTimer.getInstance().getServerTime();// 获取服务器时间
            // An empty time means none has been received yet, so nothing is advanced. Otherwise
            // 09:30:59 becomes 09:31:00, written back in the same pattern.
            if (!TextUtils.isEmpty(serverTime)) {
                long time = DateTimeUtils.getTime(serverTime, "yyyy-MM-dd HH:mm:ss") + ONE_SECOND;
                serverTime = DateTimeUtils.getTime(time, "yyyy-MM-dd HH:mm:ss");
                CleanTimer.getInstance().updateServerTime(serverTime);// 服务器时间
            }
        }
    };

    /**
     * Holds the service weakly so the timer thread does not keep it alive; once it is collected,
     * only the event is posted.
     */
    static class ScheduleTask extends TimerTask {
        private final WeakReference<MainService> mService;

        private ScheduleTask(MainService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void run() {

            EventBus.getDefault().post(new MessageEvent(12));

            MainService service = mService.get();
            if (service != null) {
                service.requestBrokerInfoList();
            }

        }
    }

    /**
     * countTime and offlineToken belong to this task instance, and startTask creates a new one, so
     * both reset on each start.
     */
    static class NetworkTask extends TimerTask {
        private int countTime = 0;
        private String offlineToken = null;
        private final WeakReference<MainService> mService;

        private NetworkTask(MainService service) {
            mService = new WeakReference<>(service);
        }

        /**
         * The first returned value replaces the CleanTimer time that timeCountUp then advances.
         * Errors and empty results are ignored, so the local clock keeps ticking from its last
         * value.
         */
        private void syncServerTime() {
            SpecialPresenter presenter = new SpecialPresenter();
            presenter.requestServiceTime(
                    GlobalConfig.INSTANCE.getQuoteUrl().getHttpUrl(),
                    presenter.hashCode(),
                    new IUpdatable<String>() {
                        @Override
                        public void onUpdateDataList(@NonNull List<String> dataList, int code, String message) {
                            if (null != dataList && dataList.size() > 0) {
                                String serverTime = dataList.get(0);
                                CleanTimer.getInstance().updateServerTime(serverTime);
                                LogUtils.ERROR.e(TAG, "serverTime=" + serverTime);
                            }
                        }

                        @Override
                        public void onUpdateError(int errorCode, @NonNull String errorMessage) {

                        }

                        @Override
                        public void onUpdateEmptyList(@NonNull String message) {

                        }
                    });

            if (APIConfig.isDebugType()) {
                DZQuotationReceiverManager.get().logExistedConnection(TAG, "遍历WebSocket连接");
            }
        }

        @Override
        public void run() {
            ++countTime;

            MainService mainService = mService.get();
            // With a 5-second period, runs 12, 24, 36 and so on fall at 60, 120 and 180 seconds.
            if (countTime % 12 == 0) {// 每60秒检查一次
                if (mainService != null) {
                    mainService.checkNetworkState();
                }
                syncServerTime();
            }

            //----修改行情长连接状态
            GlobalConfig.INSTANCE.getQuoteNetworkOptions().setAutoReconnectEnable(mainService == null || (isNetworkEnable && AppUtil.isAppOnForeground(mainService)));
            //----踢线逻辑
            String token = UniformUserService.Companion.getToken();
            // A null context means the service was collected, which makes the check below return.
            Context context = mainService != null ? mainService.getApplicationContext() : null;
            // Skips the check when this token was already reported invalid, so the dialog appears
            // once per token. It also skips for overdue accounts and guests.
            if (token.equals(offlineToken) || AccountUtil.isOverdue() || context == null || AccountUtil.isGuest(context)) {
                return;
            }
            AppManager appManager = AppManager.INSTANCE;
            if (!appManager.isActive()) {
                return;
            }
            SpecialPresenter presenter = new SpecialPresenter();
            // Here mainService is non-null because context was non-null. On that error code the
            // token is remembered, so later runs stop checking it, and a dialog shows the server
            // message.
            presenter.checkToken(token, (errorCode, errorMessage) -> {
                if (errorCode == 990151) {//token无效
                    offlineToken = token;
                    DialogActivity.start(mainService.getApplicationContext(), errorMessage);
                }
            });

            // The permission query runs at most once per 60 seconds, and only while the network is
            // enabled and the app is active and in the foreground.
            if (countTime % 12 == 0 &&
                    isNetworkEnable &&
                    appManager.isActive() &&
                    AppUtil.isAppOnForeground(mainService)
            ) {// 60秒查一次
                presenter.getQuotePermission(token);
            }
        }
    }

    public class MainBinder extends Binder {

        /**
         * Package-private, so only code in this package can reach the service through the binder.
         */
        MainService getService() {
            return MainService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isStop = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isStop = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isStop = true;

        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Each call starts a fresh ReadSettingThread and replaces both timers.
     */
    public void startTask() {
        LogUtils.DEBUG.v(TAG, "启动定时任务");
        mReadSettingThread = new ReadSettingThread("ReadSettingThread");
        mReadSettingThread.start();

        // Cancelling the previous helpers first means repeated calls do not leave older timers
        // firing.
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
        }
        if (networkTimer != null) {
            networkTimer.cancel();
        }

        // Both tasks first run 5 seconds after start: the schedule task then every 60 seconds, the
        // network task every 5 seconds.
        scheduleTimer = new TimerHelper(new ScheduleTask(this), NETWORK_CHECK_TIME, REFRESH_TIME);
        networkTimer = new TimerHelper(new NetworkTask(this), NETWORK_CHECK_TIME, NETWORK_CHECK_TIME);
        handler.postDelayed(timeCountUp, ONE_SECOND);// 开始刷新服务器时间
    }

    public void stopTask() {
        LogUtils.DEBUG.v(TAG, "结束定时任务");
        // Dropping the reference does not interrupt the thread; once started, it finishes its
        // requests.
        mReadSettingThread = null;
        handler.removeCallbacks(timeCountUp);

        if (scheduleTimer != null) {
            scheduleTimer.cancel();
        }
        if (networkTimer != null) {
            networkTimer.cancel();
        }
    }

    private void checkNetworkState() {
        EventBus.getDefault().post(new MessageEvent(35));
    }

    public void checkSubscribeConfig() {
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * Pairs one Timer with its task, so each helper owns a timer thread; cancel stops both, and
     * startTask builds new helpers rather than reusing cancelled ones.
     */
    private static class TimerHelper {
        private Timer timer;
        private TimerTask task;

        TimerHelper(TimerTask task, long delay, long period) {
            scheduleAtFixedRate(task, delay, period);
        }

        TimerHelper() {
        }

        void cancel() {
            if (timer != null) {
                timer.cancel();
            }
            if (task != null) {
                task.cancel();
            }
        }

        /**
         * Any earlier timer and task are cancelled before the new pair is stored, since a
         * cancelled Timer cannot accept new tasks.
         */
        void scheduleAtFixedRate(TimerTask task, long delay, long period) {
            if (timer != null) {
                timer.cancel();
            }
            if (this.task != null) {
                this.task.cancel();
            }

            this.task = task;
            timer = new Timer();
            // Fixed-rate scheduling ties runs to the start time, so delayed runs are followed by
            // quick catch-up runs.
            timer.scheduleAtFixedRate(this.task, delay, period);
        }
    }

    /**
     * Runs the initial loads off the main thread; they are started once per startTask call.
     */
    private class ReadSettingThread extends Thread {
        ReadSettingThread(@NonNull String name) {
            super(name);
        }

        @Override
        public void run() {
            requestMarketInfoList();
            requestBrokerInfoList();
            LogUtils.DEBUG.i(TAG, "读取常规配置线程");
        }
    }

    /**
     * Requests info for the search markets followed by the HS markets in one call; for example [a,
     * b] and [c] become [a, b, c].
     */
    private void requestMarketInfoList() {
        String url = GlobalConfig.INSTANCE.getQuoteUrl().getUrl();
        NewQuotationPresenter presenter = new NewQuotationPresenter(url);

        int[] marketArray1 = Stocks.getSearchMarkets();
        int[] marketArray2 = Stocks.getHSMarkets();
        // The presenter's hash code gives a request id; the second trading-hours request adds "_1"
        // so the two ids differ.
        String requestId = "" + presenter.hashCode();

        int[] marketArray = new int[marketArray1.length + marketArray2.length];
        System.arraycopy(marketArray1, 0, marketArray, 0, marketArray1.length);
        System.arraycopy(marketArray2, 0, marketArray, marketArray1.length, marketArray2.length);

        presenter.requestMarketInfoList(requestId, marketArray,
                new UpdatableAdapter<MarketInfo>() {

                    @Override
                    public void onUpdateDataList(@NonNull List<MarketInfo> dataList, int code, String message) {
                        // The returned list is not read. The two markets are looked up through
                        // MarketUtils, and a missing one comes back null and is skipped in
                        // requestTradeTimeBy.
                        MarketInfo marketInfo1 = MarketUtils.get(2002);
                        MarketInfo marketInfo2 = MarketUtils.get(2005);

                        requestTradeTimeBy(presenter, requestId, marketInfo1);
                        requestTradeTimeBy(presenter, requestId + "_1", marketInfo2);
                    }
                }, 0);
    }

    private void requestTradeTimeBy(NewQuotationPresenter presenter,
                                    String requestId,
                                    final MarketInfo marketInfo) {
        if (marketInfo != null) {
            presenter.requestTradeTime(requestId, marketInfo,
                    new UpdatableAdapter<DZTradeTime>() {

                        @Override
                        public void onUpdateDataList(@NonNull List<DZTradeTime> dataList,
                                                     int code, String message) {
                            //处理交易所时间
                            if (dataList.size() > 0) {
                                // Copies the first entry into the MarketInfo object from
                                // MarketUtils, updating it in place for every holder of that
                                // reference.
                                marketInfo.copy(dataList.get(0));
                                LogUtils.DEBUG.d(TAG, "读取港股交易时间节点:" + marketInfo.market + ", " + marketInfo.marketName);
                            }
                        }
                    }, 0);
        }
    }

    /**
     * 经纪商设置
     */
    private void requestBrokerInfoList() {
        // Runs from ReadSettingThread and from every ScheduleTask run, but does work only while
        // the broker cache is empty.
        GlobalConfig config = GlobalConfig.INSTANCE;

        if (config.getBrokerInfoCache().isEmpty()) {
            // Loads the local copy first; the network request below still runs because the
            // emptiness check came earlier.
            config.getBrokerInfoCache().readCache(MainService.this);
            String url = config.getQuoteUrl().getUrl();
            new NewQuotationPresenter(url)
                    .requestBrokerInfoList("broker_info",
                            new IUpdatable<ViewBrokerInfo>() {
                                @Override
                                public void onUpdateError(int errorCode, @NonNull String errorMessage) {

                                }

                                @Override
                                public void onUpdateDataList(@NonNull List<ViewBrokerInfo> dataList, int errorCode, String message) {
                                    // Only a non-empty list with code 0 updates memory and disk,
                                    // so a failed request leaves the cache as it was.
                                    if (!dataList.isEmpty() && errorCode == 0) {
                                        GlobalConfig config = GlobalConfig.INSTANCE;
                                        // 缓存
                                        config.getBrokerInfoCache().addBrokerInfoList(dataList);
                                        // 保存本地
                                        config.getBrokerInfoCache().writeCache(MainService.this, dataList);
                                    }
                                }

                                @Override
                                public void onUpdateEmptyList(@NonNull String message) {

                                }
                            }, 0);

        }
    }
}
