/*
 * Loads tick-by-tick trade records for one stock into a TickAdapter and keeps them current.
 * requestTickData sends an initial request through a new TickSetPresenter, gated by mInterval, and
 * clears the done flag. The presenter's callbacks set the flag again. On success, updateTickDeal
 * runs on the parent view's thread and either replaces the adapter contents or, after
 * requestMoreTickData has set isGettingMore, appends older items. Pushed ticks are dropped until
 * that first request has completed. Every incoming list passes through filterTickData, which keeps
 * only items from tradeDay, removes duplicates against the shared tickSet and sorts newest first.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.velvono.common.Callback;
import com.velvono.quote.UpdateTickPushView;
import com.velvono.quote.chart.presenter.TickSetPresenter;
import com.velvono.quote.chart.presenter.TickSetView;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity.ViewTick;
import com.velvono.quote.entity.ViewTickItem;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.DelayInterval;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 盘口控件的抽象封装类，负责请求分笔数据，并通过Adapter传递给控件
 */
public abstract class BSTickDataWrap implements TickSetView, UpdateTickPushView {
    //Tick大类过滤器，可以在外部对各种报价进行分类
    public interface TickFilter {
        /**
         * Applied in updateTickDeal to pulled responses before the adapter is updated;
         * onFilterPush is applied to pushed items before deduplication.
         */
        List<? extends ViewTick> onFilter(List<? extends ViewTick> infoList); //过滤分笔

        List<ViewTickItem> onFilterPush(List<ViewTickItem> list); //过滤逐笔
    }

    //根据key获取外部控件的昨收对象
    public interface OnGetValueCallback {
        /**
         * Handed on to the adapter by setOnGetValueCallback.
         */
        double getPrevClose(String code);
    }

    /**
     * Supplies the item count for both kinds of request; a value of zero or less blocks both of
     * them.
     */
    public interface RequestCount {
        int getRequestCount();
    }

    /**
     * A request count equal to this value caps the adapter at 4 items when pushes are appended;
     * any other count caps it at 2000.
     */
    public static final int MAX_COUNT_LEVEL0 = 4;//列表只显示max_count个元素

    public static final RequestCount DEFAULT_COUNT = new RequestCount() {
        @Override
        public int getRequestCount() {
            return MAX_COUNT_LEVEL0;
        }
    };
    /**
     * Codes passed to changeBottomCallback.nextStep: 0 after older items are appended, and 1 after
     * a full refresh, a push or updateAdapter.
     */
    public static final int SCROLL_TO_LAST_POSITION = 0;
    public static final int SCROLL_TO_BOTTOM = 1;
    private Callback changeBottomCallback;
    protected final String mUrl;
    protected int mDec;
    protected View mRootLayout = null;
    protected Context mContext;
    protected ViewGroup mParentView;
    protected TickAdapter mAdapter;
    protected ViewSimpleStock mStock;
    protected double lastClosePrice = 0;
    protected boolean isInflated = false;
    /**
     * Set by requestMoreTickData and cleared by every completed response; it decides whether the
     * next data response is appended or replaces the list.
     */
    private boolean isGettingMore = false;
    /**
     * False from the moment requestTickData sends until a response arrives, and false from
     * construction, so pushes are ignored until the first load finishes; it is read and written
     * only through the synchronized accessors.
     */
    private boolean isRequestTickDataDone = false;

    private TickFilter mTickFilterListener;
    private OnGetValueCallback mOnGetValueCallback;
    /**
     * requestTickData only sends when beyond() returns true, so a call that comes too soon does
     * nothing and gives no feedback.
     */
    private final DelayInterval mInterval = new DelayInterval(300L);
    private RequestCount mRequestCountCallback = DEFAULT_COUNT;

    /**
     * Push notifications are posted here so that the adapter notify and the scroll callback run on
     * the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * stock must be non-null because its market id is read at once; the adapter is built with the
     * same dec value.
     */
    protected BSTickDataWrap(Context context, ViewGroup parentView, ViewSimpleStock stock, int dec, String url) {
        mContext = context;
        mParentView = parentView;
        mStock = stock;
        mUrl = url;
        mDec = dec;
        mAdapter = new TickAdapter(context, dec);
        mAdapter.setMarketId(stock.getMarketId());
    }

    protected String serverTime;
    protected String tradeDay;

    /**
     * Keeps only items whose day equals tradeDay's day; if tradeDay is null or empty, the result
     * is always empty. Each new time_index key is recorded in tickSet, so an item already
     * delivered by an earlier push or page is dropped. Example: items (T, 3), (T, 3), (T, 2) give
     * (T, 3) then (T, 2).
     */
    private List<ViewTickItem> filterTickData(List<ViewTickItem> list) {
        List<ViewTickItem> temp = new ArrayList<>();
        if (!list.isEmpty()) {
            String filterDay = tradeDay != null ? DateTimeUtils.getDayOnly(tradeDay) : "";
            for (ViewTickItem item : list) {
                String curTime = DateTimeUtils.getDayOnly(item.getTime());
                //只接受与TradeDay同一天的数据
                if (!TextUtils.isEmpty(tradeDay) && TextUtils.equals(curTime, filterDay)) {
                    temp.add(item);
                }
            }
            //再通过tickSet过滤
        }
        if (!temp.isEmpty()) {
            // The LinkedHashMap keeps arrival order and also removes repeats inside the same
            // batch, because tickSet is updated as the loop runs.
            Map<String, ViewTickItem> map = new LinkedHashMap<>(temp.size());
            for (ViewTickItem item : temp) {
                String key = item.getTime() + "_" + item.getIndex();
                if (!tickSet.contains(key)) {
                    tickSet.add(key);
                    map.put(key, item);
                }
            }
            temp.clear();
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                temp.add(map.get(key));
            }
            // TickComparator puts newer times first and, within one time, the higher index first.
            if (!temp.isEmpty())
                Collections.sort(temp, new TickComparator());
        }

        return temp;
    }

    protected int getEachRequestCount() {
        return mRequestCountCallback.getRequestCount();
    }

    private void updateTickData(List<? extends ViewTick> infoList) {
        // Only the first ViewTick of the response is used. The filter may leave the list empty,
        // in which case the adapter is cleared.
        // A full refresh replaces the adapter contents, so the dedup keys must be cleared first.
        // Otherwise every item would look like a duplicate and be filtered out.
        tickSet.clear();
        List<ViewTickItem> list = infoList.isEmpty() ? new ArrayList<ViewTickItem>() : infoList.get(0).getTickList();
        List<ViewTickItem> temp = filterTickData(list);
        mAdapter.replaceAll(temp);
    }

    /**
     * Only the first ViewTick is read. An empty response makes get(0) throw; the exception is
     * caught and printed, and the adapter stays unchanged.
     */
    private void updateTickDataMore(List<? extends ViewTick> infoList) {
        try {
            final ViewTick panListInfo = infoList.get(0);
            List<ViewTickItem> list = panListInfo.getTickList();
            int size = list.size();
            List<ViewTickItem> tempList = new ArrayList<>(size);
            List<ViewTickItem> temp;
            if (size > 0) {
                temp = filterTickData(list);
                mAdapter.addAll(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For an empty list or a nonzero code, nothing happens, and both isGettingMore and the done
     * flag keep their values.
     */
    private void updateTickDeal(List<? extends ViewTick> list, int code) {
        if (list.size() > 0 && code == 0) {
            if (mTickFilterListener != null) {
                list = mTickFilterListener.onFilter(list);
            }
            if (isGettingMore) {
                updateTickDataMore(list);
                if (changeBottomCallback != null) {
                    changeBottomCallback.nextStep(SCROLL_TO_LAST_POSITION, "");
                }
            } else {
                updateTickData(list);
                if (changeBottomCallback != null)
                    changeBottomCallback.nextStep(SCROLL_TO_BOTTOM, "");
            }
            // The done flag is set only after the adapter has been replaced, so pushes cannot be
            // appended to a list that is about to be overwritten.
            setRequestTickDataDone(true);
            isGettingMore = false;
        }
    }

    /**
     * 通过回调接口在主线程更新UI
     *
     */
    @Override
    public void onUpdateDataList(final List<? extends ViewTick> infoList, final int code, String ip, boolean orientation) {
        if (mParentView == null) return;
        // Posting moves updateTickDeal onto the view's UI thread; with no parent view the response
        // is discarded.
        mParentView.post(() -> updateTickDeal(infoList, code));
    }

    @Override
    public void onUpdateError(int errorCode, String ip, boolean orientation) {
        isGettingMore = false;
        setRequestTickDataDone(true);
    }

    @Override
    public void onUpdateEmptyList(String ip, boolean orientation) {
        isGettingMore = false;
        setRequestTickDataDone(true);
    }

    public abstract View inflate();

    public boolean isGettingMore() {
        return isGettingMore;
    }

    public boolean isInflated() {
        return isInflated;
    }

    public boolean isPanelVisible(int mask) {
        return true;
    }

    /**
     * Orders items newest first: equal time strings compare by descending index, otherwise by the
     * parsed times, later first.
     */
    static class TickComparator implements Comparator<ViewTickItem> {

        @Override
        public int compare(ViewTickItem o1, ViewTickItem o2) {
            if (o1.getTime().equals(o2.getTime())) {
                return o2.getIndex() - o1.getIndex();
            }
            // Times are parsed with microsecond precision, so time strings must match this
            // pattern.
            long time1 = DateTimeUtils.getTime(o1.getTime(), "yyyy-MM-dd HH:mm:ss.SSSSSS");
            long time2 = DateTimeUtils.getTime(o2.getTime(), "yyyy-MM-dd HH:mm:ss.SSSSSS");
            return (int) (time2 - time1);
        }
    }

    /**
     * item's key and time anchor the page of older data. Unlike requestTickData, this is not gated
     * by mInterval and leaves the done flag unchanged.
     */
    public void requestMoreTickData(final ViewTickItem item) {
        int offsetCount = getEachRequestCount();
        if (offsetCount > 0) {
            isGettingMore = true;
            TickSetPresenter setPresenter = new TickSetPresenter(mUrl, this);
            setPresenter.requestMoreTickData(item.getKey(), mStock, item.getTime(), offsetCount, getTickType());
            LogUtils.DEBUG.d("BSTickDataWrap", "请求更多分笔：" + "offsetCount=" + getEachRequestCount() + ", time=" + item.getTime());
        }
    }

    int getDefaultEachRequestCount() {
        return 50;
    }


    /**
     * This flag is the only state guarded by the object lock; the other fields are not.
     */
    private synchronized boolean isRequestTickDataDone() {
        return isRequestTickDataDone;
    }

    public void requestTickData() {
        requestTickData(0);
    }

    private synchronized void setRequestTickDataDone(boolean done) {
        isRequestTickDataDone = done;
    }

    //请求时传递相应的类型
    public void requestTickData(int type) {
        if (mInterval.beyond()) {
            int offsetCount = getEachRequestCount();
            if (offsetCount > 0) {
                TickSetPresenter setPresenter = new TickSetPresenter(mUrl, this);
                String curTime = DateTimeUtils.getUTCTime();
                String key = UIUtils.getKey(mStock.getMarketId(), mStock.getCode());
                setRequestTickDataDone(false);
                setPresenter.requestTickData(key, mStock, curTime, offsetCount, type);
            } else {
                LogUtils.DEBUG.d("BSTickDataWrap", "当前无权限查看逐笔明细！");
            }
        }
    }

    public void setTickFilterListener(TickFilter listener) {
        mTickFilterListener = listener;
    }

    /**
     * 设置昨收价
     *
     */
    public void setLastClosePrice(double lastClosePrice) {
        // Stored locally and also forwarded to the adapter for colouring relative to the previous
        // close.
        this.lastClosePrice = lastClosePrice;
        if (mAdapter != null)
            mAdapter.setLastClose(lastClosePrice);
    }

    public abstract void updateBSPriceVolumeData(ViewQuotation panData);

    public void release() {
    }

    /**
     * Shared dedup keys for pulled and pushed items. Only a full refresh in updateTickData clears
     * it, so keys build up across pages and pushes.
     */
    private HashSet<String> tickSet = new HashSet<>();

    private String getKey(ViewTickItem item) {
        return item.getKey() + "_" + item.getTime() + "_" + item.getIndex();
    }

    public void setChangeBottomCallback(Callback changeBottomCallback) {
        this.changeBottomCallback = changeBottomCallback;
    }

    public void setRequestCountCallback(RequestCount callback) {
        // Passing null restores DEFAULT_COUNT, so mRequestCountCallback is never null.
        mRequestCountCallback = callback != null ? callback : DEFAULT_COUNT;
    }

    /**
     * 设置跟昨收有关的相对色调
     *
     */
    public void setColorAdapter(DealStatisticsAdapter.ColorAdapter colorAdapter) {
    }

    public void setOnGetValueCallback(OnGetValueCallback callback) {
        mOnGetValueCallback = callback;
        mAdapter.setOnGetValueCallback(callback);
    }

    public void updateAdapter() {
        mAdapter.notifyDataSetChanged();
        if (changeBottomCallback != null)
            changeBottomCallback.nextStep(SCROLL_TO_BOTTOM, "");
    }

    @Override
    public void updateTickPushList(List<ViewTickItem> list) {
        // Example: with a request count of 4 the adapter keeps at most 4 items; with 50 it keeps
        // at most 2000. The notify and scroll are posted only when something new survived
        // filtering.
        if (isRequestTickDataDone()) {
            final List<ViewTickItem> temp = new ArrayList<>(list.size());
            if (mTickFilterListener != null)
                list = mTickFilterListener.onFilterPush(list);
            List<ViewTickItem> tempList = filterTickData(list);
            temp.addAll(tempList);
            int offsetCount = getEachRequestCount();
            mAdapter.setMaxCount(offsetCount == MAX_COUNT_LEVEL0 ? offsetCount : 2000); //控制内存
            mAdapter.append(temp);
            if (!temp.isEmpty())
                mHandler.post(() -> {
                    mAdapter.notifyAppendList(temp.size());
                    if (changeBottomCallback != null)
                        changeBottomCallback.nextStep(SCROLL_TO_BOTTOM, "");
                });
        }
    }

    /**
     * Same path as updateTickPushList without notify or scroll; the caller must later call
     * updateAdapter to refresh the view.
     */
    public void updateTickPushListWithoutNotify(List<ViewTickItem> list) {
        if (isRequestTickDataDone()) {
            final List<ViewTickItem> temp = new ArrayList<>(list.size());
            if (mTickFilterListener != null)
                list = mTickFilterListener.onFilterPush(list);
            List<ViewTickItem> tempList = filterTickData(list);
            temp.addAll(tempList);
            int offsetCount = getEachRequestCount();
            mAdapter.setMaxCount(offsetCount == MAX_COUNT_LEVEL0 ? offsetCount : 2000); //控制内存
            mAdapter.append(temp);
        }
    }

    public void setOrientation(int orientation) {
    }

    /**
     * Must be set before data arrives, because filterTickData drops every item while tradeDay is
     * null or empty.
     */
    public void setTradeDay(String day) {
        tradeDay = day;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setTickSettingAdapter(TickAdapter.TickSettingAdapter adapter) {
        mAdapter.setSettingAdapter(adapter);
    }

    @Override
    public void setPresenter(TickSetPresenter setPresenter) {

    }

    /**
     * Sent as the type in requestMoreTickData; the initial request uses the type passed to
     * requestTickData instead.
     */
    public int getTickType() {
        return 0;
    }

    public void setTotalVolume(double totalVolume) {
    }

    /**
     * A height of zero or less is ignored; mRootLayout starts as null.
     */
    public void requestLayoutBy(int height) {
        if (height > 0) {
            UIUtils.setViewHeight(mRootLayout, height);
        }
    }
}
