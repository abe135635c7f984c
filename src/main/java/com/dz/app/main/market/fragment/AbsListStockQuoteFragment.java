/*
 * Base for paged stock-quote lists. readBundle supplies a Field holding the markets, sort type and
 * direction. Requests go through the subclass's request(start, count) on a worker via ThreadUtils.
 * Their results arrive through the IUpdatable callbacks, which are posted back to the handler to
 * update the list and its state views. The isGettingMore flag, set before a request and cleared in
 * every callback, tells a load-more apart from a full refresh. Only the rows that fit on screen
 * are registered with PushHelper for live quotes. A clean-data broadcast receiver re-requests the
 * loaded rows, at most once every 15 seconds.
 */
package com.dz.app.main.market.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.CallSuper;

import com.dz.app.R;
import com.dz.app.base.SimpleStock;
import com.dz.app.entity.Field;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.market.util.CleanTimer;
import com.dz.app.manager.GlobalConfig;
import com.dz.common.AppUtil;
import com.velvono.common.IUpdatable;
import com.velvono.quote.CleanContract;
import com.velvono.quote.CleanDataBroadcastReceiver;
import com.velvono.quote.CleanLimitAdapter;
import com.velvono.quote.PushHelper;
import com.velvono.quote.QuotePush;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.quote.list.TitleCell;
import com.velvono.util.CommonUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.widget.RefreshAndLoadView;

import dz.app.quote.bean.DZQuotePushSnapshots;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsListStockQuoteFragment<T> extends AbsBaseStockQuoteFragment<T> implements IUpdatable<T> {
    /**
     * Synchronised accessors are used because the flag is written on the UI thread and read while
     * requests run elsewhere.
     */
    private boolean isGettingMore = false;
    protected boolean needCalculateContentRootLayout = false;
    /**
     * Comes from the bundle's "arg" key, defaulting to true. When it is false, PushHelper.onCreate
     * is deferred until the first onFragmentShown, which sets it to true so onCreate runs only
     * once.
     */
    private boolean needInitPushFirst = false;
    /**
     * Stamped by request(int) and by needRefresh; it is the reference point for the 15-second
     * throttle.
     */
    private long requestBeginTime;
    private CleanDataBroadcastReceiver mCleanReceiver;
    protected Field mField;
    protected List<SimpleStock> mStocks;
    protected PushHelper mPushHelper;

    /**
     * Only as many rows as fit on screen are pushed. With a 1920-pixel screen and 96-pixel items,
     * maxCount is 20, so a 50-row result registers its first 20 rows. Load-more pages and empty
     * results leave the existing registration as it is.
     */
    private void addPushParameter(List<T> list, boolean gettingMore) {
        final int screenHeight = getScreenHeight();
        final int itemHeight = getItemHeight();

        int maxCount = screenHeight / itemHeight;

        List<T> newList;
        if (list.size() > maxCount) {
            newList = list.subList(0, maxCount);
        } else {
            newList = list;
        }


        List<ViewSimpleStock> stocks = createPushStockList(newList);

        if (!gettingMore && stocks != null && !stocks.isEmpty()) {
            registerPushing(stocks);
        }
    }

    /**
     * Called before init is done, it retries itself every 500 ms until isInitDone. The edited copy
     * of mField is swapped in whole, then the list reloads from position 0.
     */
    public void changeMarketAndSortType(final List<SimpleStock> markets, final int sortType, final int desc) {
        if (isInitDone()) {
            Field field = new Field(mField);
            field.setSortType(sortType);
            field.replaceMarkets(markets);
            field.setDesc(desc);
            setTitleCellBySortType(sortType, desc);

            this.mField = field;
            setGettingMore(false);
            request(0);
        } else {
            Runnable runnable = () -> changeMarketAndSortType(markets, sortType, desc);
            post(runnable, 500L);
        }
    }

    /**
     * Falls back to a fixed market id when no markets are configured.
     */
    private int getFirstMarket() {
        if (mStocks != null && mStocks.size() > 0) {
            return mStocks.get(0).marketId;
        } else {
            return 2002;
        }
    }

    protected String getFrom() {
        return null;
    }

    @Override
    public void initChildData() {
        setGettingMore(false);

        getHandler().post(() -> {
            if (!needSwipeRefreshLayout()) {
                removeRefreshView();
            }

            setTitleCellBySortType(mField.getSortType(), mField.getDesc());
        });

        // The first request is delayed by one second; subclasses that return false must request on
        // their own.
        if (needCallRequestWhileCreating()) {
            getHandler().postDelayed(() -> request(0), 1000);
        }
    }

    @Override
    public final void initData() {
        mStocks = getMarkets();

        setPresenter();
        super.initData();

        CleanTimer.getInstance().setMarketId(getFirstMarket(), 0);
        mCleanReceiver = new CleanDataBroadcastReceiver(getCleanable());
        AppUtil.registerLocalBroadcast(getMyActivity(), mCleanReceiver, mCleanReceiver.getActions());
        mPushHelper = new PushHelper(GlobalConfig.INSTANCE.getQuoteUrl(), this, PushHelper.QUOTE_LIST, 1);
        if (needInitPushFirst){
            mPushHelper.onCreate();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in initData; mPushHelper is dereferenced without a check,
        // so initData must have run.
        AppUtil.unregisterLocalBroadcast(getMyActivity(), mCleanReceiver);
        mPushHelper.onDestroyView();
    }

    @Override
    public void onFragmentHidden(boolean userVisible) {
        super.onFragmentHidden(userVisible);
        if (mPushHelper!= null){
            mPushHelper.onFragmentHidden();
        }
    }

    @Override
    public void onFragmentShown(boolean firstVisible) {
        super.onFragmentShown(firstVisible);
        if (mPushHelper!= null){
            if (!needInitPushFirst){
                // Start pushing on the first time the fragment is shown
                needInitPushFirst = true;
                mPushHelper.onCreate();
            }
            // Runs on every show, after the one-time onCreate.
            mPushHelper.onFragmentShown();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the visible window as start and end positions: with the first visible row at 10
        // and 8 rows visible, the range is 10 to 18.
        int firstVisiblePosition = getFirstVisiblePosition();
        int visibleCount = firstVisiblePosition + getVisibleCount();
        StockDetailActivity.start(getMyActivity(), parent, firstVisiblePosition, visibleCount, position, getFrom());
    }

    @Override
    public void onLoadMore() {
        // The flag stops repeated scroll-end events from starting a second page; the next page
        // starts at the number of rows already shown.
        if (!isGettingMore()) {
            setGettingMore(true);
            request(getLineCount());
        }
    }

    @Override
    public void onRefresh(RefreshAndLoadView refreshAndLoadView) {
        setGettingMore(false);
        request(0);
        scrollTop();
    }

    @Override
    public void onSort(TitleCell titleCell, String sortType, int sortTypeValue) {
        // "D" means descending (1), and any other value ascending (0). A sort value of -1 becomes
        // 0, and mField is changed in place before reloading from 0.
        int desc;
        if ("D".equals(sortType)) {
            desc = 1;
        } else {
            desc = 0;
        }
        mField.setDesc(desc);

        sortTypeValue = sortTypeValue == -1 ? 0 : sortTypeValue;
        mField.setSortType(sortTypeValue);

        setGettingMore(false);
        request(0);
    }

    @Override
    public void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        // Reads the Field from "object" and the push flag from "arg". A missing bundle or Field
        // ends with Field(0, 0), so mField is never null afterwards.
        if (bundle != null) {
            mField = (Field) bundle.getParcelable("object");
            needInitPushFirst = bundle.getBoolean("arg", true);
        }

        if (mField == null) {
            mField = new Field(0, 0);
        }
    }

    private void refresh() {
        // Reloads all rows already shown in one call: with 60 rows loaded it requests (0, 60);
        // with none it uses the normal page size. It calls the subclass directly and does not set
        // the loading state.
        int count = getLineCount();
        request(0, count == 0 ? getRequestCount() : count);
    }

    protected abstract void request(int startPosition, int count);

    /**
     * 请求行情数据
     *
     * @param startPosition 起始位置
     */
    public final void request(int startPosition) {
        // Only a reload from the top shows the loading state; a load-more keeps the current list
        // on screen.
        if (startPosition == 0) {
            setLoadingState();
        }

        requestBeginTime = System.currentTimeMillis();
        // Always requests one page of getRequestCount rows; results come back through the onUpdate
        // callbacks.
        ThreadUtils.requestSync(() -> {
            request(startPosition, getRequestCount());
        });
    }

    private void needRefresh() {
        // If the last request started at t = 0, a broadcast at 10 s is ignored, while one at 16 s
        // refreshes and restamps the time.
        long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - requestBeginTime) > 15 * 1000) {//时间间隔大于15秒
            requestBeginTime = currentTimeMillis;
            refresh();
        }
    }

    protected abstract void setPresenter();

    private CleanContract.Cleanable getCleanable() {
        // Every market phase (trade, call auction, after auction, clean) leads to the same
        // throttled refresh.
        return new CleanLimitAdapter(2, 1, 1, 1) {

            @Override
            public void inAfterCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String action) {
                needRefresh();
            }

            @Override
            public void inCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String action) {
                needRefresh();
            }

            @Override
            public void inCleanTimeImpl(Context context, MarketInfo marketInfo, String action) {
                needRefresh();
            }

            @Override
            public void inTradeTimeImpl(Context context, MarketInfo marketInfo, String action) {
                needRefresh();
            }

        };
    }

    @Override
    public boolean needCalculateContentRootLayout() {
        return needCalculateContentRootLayout;
    }

    private List<SimpleStock> getMarkets() {
        // Returns an empty list when no Field is set.
        return mField == null ? new ArrayList<>(0) : mField.getMarketIds();
    }

    /**
     * Hook checked by PUSH: returning false drops incoming pushes.
     */
    protected boolean isFragmentShownWhilingPushing(){
        return true;
    }

    public synchronized boolean isGettingMore() {
        return isGettingMore;
    }

    public synchronized void setGettingMore(boolean gettingMore) {
        isGettingMore = gettingMore;
    }

    protected boolean needCallRequestWhileCreating() {
        return true;
    }

    protected boolean needSwipeRefreshLayout() {
        return false;
    }

    @CallSuper
    @Override
    public void onUpdateDataList(final List<T> list, int totalCount, String tip) {
        // The flag is captured once before it is cleared, and the final state transition depends
        // on that value. A load-more appends the rows, while a refresh replaces them, resets the
        // layout recalculation and re-registers push. After a refresh every state view is reset,
        // and the success state follows 100 ms later.
        getHandler().post(() -> {
            boolean gettingMore = isGettingMore();

            if (isGettingMore()) {
                finishLoadingMore();
                updateList(list, true);
                addPushParameter(list, true);
            } else {
                needCalculateContentRootLayout = false;

                finishRefreshing();
                updateList(list, false);
                addPushParameter(list, false);
            }

            setGettingMore(false);

            if (!gettingMore) {// 刷新态
                setAllNoneState();
                post(this::setSuccessState, 100);
            } else {
                setSuccessState();
            }
        });
    }

    @Override
    public void onUpdateEmptyList(String tip) {
        // The flag is cleared last so the checks above still see whether a load-more was in
        // flight. For a load-more, the height callback gets the current row count; for a refresh
        // it gets 0.
        getHandler().post(() -> {
            if (isGettingMore()) {
                CommonUtils.toast(getContext(), R.string.loading_no_more);
            } else {
                setEmptyState();
            }

            if (getCalculateViewHeight() != null) {
                getCalculateViewHeight().onCalculated(isGettingMore() ? getCount() : 0, getItemHeight() + getListViewDivideHeight());
            }

            needCalculateContentRootLayout = false;
            setListViewHeight(0);

            finishLoadingMore();
            finishRefreshing();

            setGettingMore(false);
        });
    }

    @Override
    public void onUpdateError(int errorCode, String tip) {
        // Mirrors onUpdateEmptyList. A failed load-more only shows a toast and keeps the list,
        // while a failed refresh shows the error state.
        getHandler().post(() -> {
            if (isGettingMore()) {
                CommonUtils.toast(getContext(), R.string.fail_get_data);
            } else {
                setErrorState();
            }

            if (getCalculateViewHeight() != null) {
                getCalculateViewHeight().onCalculated(isGettingMore() ? getCount() : 0, getItemHeight() + getListViewDivideHeight());
            }

            needCalculateContentRootLayout = false;
            setListViewHeight(0);

            finishLoadingMore();
            finishRefreshing();

            setGettingMore(false);
        });
    }

    @Override
    public synchronized void setNeedInterceptPush(boolean needInterceptPush) {
        // The flag is forwarded to PushHelper only once it exists, that is after initData.
        super.setNeedInterceptPush(needInterceptPush);
        if (mPushHelper != null){
            mPushHelper.setNeedInterceptPush(needInterceptPush);
        }
    }

    @Override
    public void registerPushing(List<ViewSimpleStock> stocks) {
        // Replaces the previously registered stocks with the new set, all delivered to PUSH.
        mPushHelper.clearAndRegister(stocks, PUSH);
    }

    /**
     * Pushes are dropped while intercepted, while the fragment is not shown, or when the batch is
     * empty. The raw list is cast to DZQuotePushSnapshots, and each snapshot is converted to a
     * ViewQuotation before the list update.
     */
    private final QuotePush PUSH = (list, showStty) -> {
        if (isNeedInterceptPush() || isLeftRightScrolling() || !isFragmentShownWhilingPushing() || list == null || list.size() == 0) {// 横向滚动时不处理逻辑
            return;
        }
        List<ViewQuotation> result = new ArrayList<>(list.size());
        for (DZQuotePushSnapshots dzQuotePushSnapshots : (List<DZQuotePushSnapshots>) list){
            result.add(ViewQuotation.Companion.create(dzQuotePushSnapshots));
        }
        AbsListStockQuoteFragment.this.updatePushList(result);
    };

}
