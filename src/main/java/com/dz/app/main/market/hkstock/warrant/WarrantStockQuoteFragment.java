/*
 * Shows a paged list of warrants and keeps its visible rows live through push. A list load reads
 * the filter, sort and begin position from mWarrantParameter and requests on a background thread;
 * the IUpdatable callbacks then update the list on the main thread and mark the list loaded. Each
 * callback schedules refreshPush, which subscribes only the rows in view: the last stopped scroll
 * window, or, inside StockDetailActivity, the rows that fit above the outer scroll view's bottom.
 * Pushed quotes are merged into existing rows by key. Requests and push subscriptions run as
 * delayed tasks, which hiding, pausing and scrolling cancel.
 */
package com.dz.app.main.market.hkstock.warrant;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.market.fragment.AbsBaseStockQuoteFragment;
import com.dz.app.main.market.util.ScrollCallbackHelper;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.util.TransferUtils;
import com.dz.app.main.web.presenter.ScrollEventConsumeListener;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.widget.quote.SimpleSymbolLeftAdapter;
import com.velvono.app.MessageEvent;
import com.velvono.common.Callback;
import com.velvono.common.IUpdatable;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.PushHelper;
import com.velvono.quote.QuotePush;
import com.velvono.quote.WarrantParameter;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.list.LeftAdapter;
import com.velvono.quote.list.RightAdapter;
import com.velvono.quote.list.TitleCell;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.CommonUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;
import com.velvono.widget.RefreshAndLoadView;

import dz.app.quote.bean.DZQuotePushSnapshots;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WarrantStockQuoteFragment extends AbsBaseStockQuoteFragment<ViewQuotation>
        implements IUpdatable<ViewQuotation>, Callback {
    private View.OnClickListener mFirstTitleClickListener;
    private WarrantParameter mWarrantParameter;
    private PushHelper mPushHelper;
    /**
     * True from onLoadMore until a response arrives. It drops pushes and makes responses append
     * quietly instead of resetting the page state.
     */
    private boolean isGettingMore = false;
    /**
     * First visible row and visible row count from the last scroll stop. These set the window that
     * registerParameter subscribes.
     */
    private int firstPosition = 0;
    private int visibleCount = 10;
    /**
     * Set by the first data or empty response. After that, later requests wait 2000 ms instead of
     * 300 ms, and showing the fragment only resubscribes push.
     */
    private boolean isListLoaded = false;
    /**
     * True between a scroll change and the scroll stop. Pushes are ignored while it is set.
     */
    private boolean isListScrolling = false;
    /**
     * Always reloads from begin position 0.
     */
    private final Runnable mRequestTask = () -> request(0);

    /**
     * Skipped while the fragment is hidden, so a late post cannot subscribe an off-screen list.
     */
    private final Runnable refreshPushTask = () -> {
        if (!isFragmentShown()) return;

        registerParameter();
    };
    private ScrollEventConsumeListener scrollConsumeListener;

    @Override
    public int getTitleStringArrayId() {
        return R.array.warrant_titles;
    }

    /**
     * Returns the part of list from fromIndex to fromIndex + count, cut at the list end. For
     * example, size 25, fromIndex 20 and count 10 give rows 20 to 24, so 5 stocks.
     */
    private List<ViewSimpleStock> getStocks(List<ViewQuotation> list,
                                            int fromIndex, int count) {
        List<ViewSimpleStock> stocks = new ArrayList<>(count);
        int size = list.size();
        for (int i = fromIndex; i < size && i < fromIndex + count; i++) {
            ViewQuotation q = list.get(i);
            ViewSimpleStock stock = new SimpleStock(q.getMarketId(), q.getCode());
            stocks.add(stock);
        }
        return stocks;
    }

    private void onWarrantQuoteListPush(List<ViewQuotation> list) {
        // Pushed quotes are looked up by the same key each row returns from getKey. Pushed quotes
        // that match no row are ignored.
        Map<String, ViewQuotation> map = TransferUtils.newCopyPush2(list);
        for (ViewQuotation quotation : getRightAdapter().getList()) {
            ViewQuotation pushed = map.get(quotation.getKey());
            if (pushed != null) {
                quotation.copyPush(pushed);
            }
        }
        // The redraw is posted because pushes arrive through pushReceiver rather than from a
        // main-thread call.
        post(this::notifyRightAdapterPartialDataChanged);
    }

    private void refreshPush() {
        // Debounce: calls made within 500 ms collapse into one subscription.
        cancel(refreshPushTask);
        post(refreshPushTask, 500);
    }

    private final QuotePush pushReceiver = (dzQuotePushSnapshots, i) -> {
        // Inside StockDetailActivity, pushes are also dropped while the outer page is scrolling.
        if (isGettingMore || isListScrolling) return;
        if (!this.isInStockPage || !ScrollCallbackHelper.INSTANCE.isScrolling()) {
            if (null != dzQuotePushSnapshots) {
                List<ViewQuotation> list = new ArrayList<>();
                for (DZQuotePushSnapshots s : dzQuotePushSnapshots) {
                    list.add(ViewQuotation.Companion.create(s));
                }

                onWarrantQuoteListPush(list);
            }
        }
    };


    private WarrantRightAdapter mWarrantRightAdapter;
    private boolean isInStockPage = false;

    /**
     * Works out how many rows are in view and subscribes them from firstPosition.
     */
    private void registerParameter() {
        List<ViewQuotation> list = getRightAdapter().getList();
        int count = visibleCount;
        if (isInStockPage) {
            int top = getVisibleTop(getRootLayout());
            // Distance in pixels between the list's top on screen and the outer scroll view's
            // bottom. Zero or less means no rows are visible, so push is paused instead.
            int distance = ScrollCallbackHelper.INSTANCE.getScrollViewBottom() - top;
            if (distance <= 0) {//此时需要取消
                if (mPushHelper != null) {
                    mPushHelper.onFragmentHidden();
                }
                return;
            } else {
                int itemHeight = getItemHeight();
                // Guards the division below.
                if (itemHeight <= 0) return;

                // Rounds up so that a partly visible row is included. For example, distance 250
                // and item height 60 give count 4; 4 × 60 = 240 is less than 250, so count becomes
                // 5.
                count = distance / itemHeight;
                if (itemHeight * count < distance) {
                    count++;
                }
            }
        }

        // Nothing is subscribed during load-more or before rows exist.
        if (isGettingMore || list == null || list.isEmpty()) return;
        int min = Math.min(list.size(), count);

        final int minCount = min;
        ThreadUtils.doSync(() -> {
            List<ViewSimpleStock> stocks = getStocks(list, firstPosition, minCount);

            if (mPushHelper != null) {
                mPushHelper.clearAndRegister(stocks, pushReceiver);
            }
        });
    }

    /**
     * pageNum is a row offset, not a page index: onLoadMore passes the current line count. Only
     * offset 0 shows the loading state.
     */
    private void request(int pageNum) {
        if (0 == pageNum) setLoadingState();
        int no = pageNum;
        mWarrantParameter.setBeginPos(no);
        requestWarrantSymbolList(mWarrantParameter, this);
    }

    private void startRequest() {
        // Any pending request is dropped, so only the last call within the delay runs.
        cancel(mRequestTask);
        // 请求数据
        // 先不直接请求，防止频繁刷新页面
        post(mRequestTask, isListLoaded ? 2000 : 300);
    }

    private void updateSourceStockPrice(double price) {
        if (mWarrantRightAdapter != null) {
            try {
                // A redraw happens only when the stored price changed. Any exception is printed
                // and swallowed.
                if (mWarrantRightAdapter.setSourceStockPrice(price)) {
                    mWarrantRightAdapter.notifyPartialDataChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initChildData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The "object" argument supplies the initial filter. A new WarrantParameter is used
            // when it is absent.
            Serializable object = arguments.getSerializable("object");

            if (object == null) object = new WarrantParameter();
            mWarrantParameter = (WarrantParameter) object;
        }

        removeRefreshView();
        mPushHelper = new PushHelper(GlobalConfig.INSTANCE.getQuoteUrl(),
                PushHelper.WARRANT_LIST, 1);
        mPushHelper.onCreate();

        // The sort header starts from the parameter's stored sort type and direction.
        setTitleCellBySortType(mWarrantParameter.getSortType2(),
                mWarrantParameter.getDesc());

        isGettingMore = false;
        UIUtils.requestFocus(getRightListView());
        startRequest();

        // Inside StockDetailActivity, the fragment follows the outer page's scroll. The callback
        // is removed in onDestroyView.
        if (requireActivity() instanceof StockDetailActivity) {
            isInStockPage = true;
            ScrollCallbackHelper.INSTANCE.addCallback(this);
        }
    }

    @Override
    public LeftAdapter<ViewQuotation> createLeftAdapter() {
        return new SimpleSymbolLeftAdapter(getContext(), this);
    }

    @Override
    public List<ViewSimpleStock> createPushStockList(List<ViewQuotation> list) {
        // Push subscriptions are made by registerParameter instead.
        return null;
    }

    @Override
    public RightAdapter<ViewQuotation> createRightAdapter() {
        mWarrantRightAdapter = new WarrantRightAdapter(getMyActivity(), this);
        return mWarrantRightAdapter;
    }

    @Override
    public void initFirstTitleLayout(ViewGroup firstTitleLayout,
                                     TextView firstTitleText, ImageView iconView) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageDrawable(UIUtils.getDrawableByAttr(getContext(),
                R.attr.market_hk_warrant_filtrate));
        firstTitleText.setTextColor(UIUtils.getColorByAttr(getContext(),
                R.attr.market_hk_warrant_filtrate_text));

        // The title layout and its text share one listener, which forwards only once
        // setFirstTitleClickListener has supplied a target.
        AvoidDoubleClickListener listener = new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                if (mFirstTitleClickListener != null)
                    mFirstTitleClickListener.onClick(v);
            }
        };
        firstTitleLayout.setOnClickListener(listener);
        firstTitleText.setOnClickListener(listener);
    }

    @Override
    public boolean isNeedEventBus() {
        return true;
    }

    @Override
    public void notifyDataChanged(Object arg, int which, String pageTag) {
        if (arg instanceof BaseStock) {
            BaseStock stock = (BaseStock) arg;
            // Falls back to the last close when the live price is NaN. If both are NaN, every call
            // redraws, because NaN never equals the stored NaN.
            double price = Double.isNaN(stock.price) ? stock.lastClose : stock.price;
            updateSourceStockPrice(price);
        }
    }

    @Override
    public boolean needCalculateContentRootLayout() {
        return false;
    }

    @Override
    public boolean needFirstTitleSort() {
        return false;
    }

    @Override
    public void nextStep(int step, String message) {
        // Any step reported through Callback schedules a push resubscription.
        refreshPush();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPushHelper != null) {
            mPushHelper.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPushHelper != null) {
            mPushHelper.onDestroyView();
        }
        if (isInStockPage) {
            ScrollCallbackHelper.INSTANCE.removeCallback(this);
        }
    }

    @Override
    public void onFragmentHidden(boolean first) {
        // Unsubscribes push and cancels both delayed tasks and any other posted work.
        super.onFragmentHidden(first);
        if (mPushHelper != null) {
            mPushHelper.onFragmentHidden();
        }
        cancel(refreshPushTask);
        cancel(mRequestTask);
        cancelAll();
    }

    @Override
    public void onFragmentShown(boolean first) {
        super.onFragmentShown(first);
        if (mPushHelper != null) {
            mPushHelper.onFragmentShown();
        }
        // The first time the fragment is shown it loads the list; after that it only resubscribes
        // the rows in view.
        if (!isListLoaded) {
            startRequest();
        } else {
            refreshPush();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int first = getFirstVisiblePosition();
        // The visible range from first to first + visible count is handed to the detail page
        // together with the tapped position.
        int last = first + getVisibleCount();
        StockDetailActivity.start(getMyActivity(), parent, first, last,
                position, "Warrant");
    }

    @Override
    public void onLoadMore() {
        isGettingMore = true;
        // Requests the next rows from the current row count; for example, with 20 rows loaded, the
        // request begins at 20.
        request(getLineCount());
    }

    @Override
    public void onMessageEvent(@Nullable MessageEvent event) {
        super.onMessageEvent(event);
        if (event != null && event.getData() instanceof WarrantParameter) {
            WarrantParameter wp = (WarrantParameter) event.getData();

            // Only event type 16 carrying a WarrantParameter applies new filters and reloads.
            if (event.getType() == 16 && wp != null) {
                updateWarrantParameter(wp);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPushHelper != null) {
            mPushHelper.onPause();
        }
        // Unlike onFragmentHidden, this does not call cancelAll.
        cancel(refreshPushTask);
        cancel(mRequestTask);
    }

    @Override
    public void onRefresh(RefreshAndLoadView refreshLoadView) {
        // The pull indicators are closed at once; the reload shows its own loading state because
        // it begins at 0.
        finishRefreshing();
        finishLoadingMore();
        request(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPushHelper != null) {
            mPushHelper.onResume();
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        request(0);
    }

    @Override
    public void onScrollChangedImpl(int l, int t, int oldl, int oldt) {
        isListScrolling = true;
        //停止滚动后再重新订阅，否则会导致卡顿明显
        cancel(refreshPushTask);
    }

    @Override
    public void onScrollStopped(int first, int visibleCount, int scrollState) {
        super.onScrollStopped(first, visibleCount, scrollState);
        // Stores the new subscription window and clears the scrolling flag before resubscribing.
        firstPosition = first;
        this.visibleCount = visibleCount;
        isListScrolling = false;
        refreshPush();

        // At the top of the list, and only when a scroll-consume listener is set, a type 25 event
        // is posted. The listener is told 200 ms later that scrolling was consumed.
        if (first == 0) {
            if (scrollConsumeListener != null) {
                EventBus.getDefault().post(new MessageEvent(25));
                post(() -> {
                    scrollConsumeListener.onScrollingConsumed(true, 1);
                }, 200);
            }
        }
    }

    @Override
    public void onSort(TitleCell tc, String sortKey, int sortType) {
        int st = sortType;
        // A sort type of -1 is stored as 0.
        if (st == -1) {
            st = 0;
        }
        mWarrantParameter.setSortType2(st);
        mWarrantParameter.setSortType(Stocks.getSortFieldBySortType(st));
        // Only sortKey "D" means descending.
        mWarrantParameter.setDesc("D".equals(sortKey) ? 1 : 0);
        // A new sort resets paging and reloads from offset 0.
        isGettingMore = false;
        request(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPushHelper != null) {
            mPushHelper.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onUpdateDataList(final List<ViewQuotation> list, int totalCount,
                                 String beginPos) {
        // Inside StockDetailActivity, a response that arrives while the fragment is hidden after
        // the first load is dropped, and no flags change.
        if (isInStockPage && !isFragmentShown() && isListLoaded) {
            return;
        }

        post(() -> {
            // isGettingMore is read when the posted task runs, and is captured before it is reset
            // below.
            final boolean oldGettingMore = isGettingMore;
            updateList(list, oldGettingMore);
            isGettingMore = false;
            finishLoadingMore();

            if (!oldGettingMore) {
                // On a reload the state is cleared first, and success is shown 100 ms later.
                setAllNoneState();
                post(() -> setSuccessState(), 100);
            } else {
                setSuccessState();
            }
        });
        // Set and scheduled on the calling thread, before the posted UI update runs; refreshPush
        // waits 500 ms anyway.
        isListLoaded = true;
        refreshPush();
    }

    @Override
    public void onUpdateEmptyList(String beginPos) {
        post(() -> {
            // An empty reload clears the list and shows the empty state. An empty load-more keeps
            // the rows and shows a no-more toast.
            if (!isGettingMore) {
                clear();
                post(() -> setEmptyState());
            } else {
                CommonUtils.toast(getContext(), R.string.loading_no_more);
            }
            setListViewHeight(0);

            isGettingMore = false;
            finishLoadingMore();
        });
        isListLoaded = true;
        refreshPush();
    }

    @Override
    public void onUpdateError(int errorCode, String message) {
        getHandler().post(() -> {
            // A failed load-more keeps the current rows and hides the error. isListLoaded is not
            // set, so showing the fragment again re-requests.
            if (!isGettingMore) {
                setErrorState();
            }

            isGettingMore = false;
            finishLoadingMore();
        });
        refreshPush();
    }

    @Override
    public void setFirstTitleSortIcon(String sortKey) {
        super.setFirstTitleSortIcon(sortKey);
        mFirstTitleSortIcon.setImageDrawable(UIUtils.getDrawableByAttr(getContext(),
                R.attr.market_hk_warrant_filtrate));
        mFirstTitleSortIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void updatePushList(List<ViewQuotation> list) {

    }

    public void updateRootLayout(int height) {
        UIUtils.setViewHeight(getRootLayout(), height);
    }

    public void updateWarrantParameter(WarrantParameter data) {
        if (data != null) {
            // Both condition groups are copied into the existing parameter, which keeps its sort
            // and stock. The list reloads even when data is null.
            mWarrantParameter.copyOtherCondition(data);
            mWarrantParameter.copyMoreCondition(data);
        }
        request(0);
    }

    public void updateWarrantStock(SimpleStock stock) {
        // No request is made here; the new stock applies to the next request.
        mWarrantParameter.setStock(stock);
    }

    private int getVisibleTop(View view) {
        int[] local = new int[2];
        view.getLocationOnScreen(local);
        // Y coordinate of the view's top on screen.
        return local[1];
    }

    private void requestWarrantSymbolList(WarrantParameter parameter, IUpdatable<ViewQuotation> updatable) {
        ThreadUtils.requestSync(() -> {
            String url = GlobalConfig.INSTANCE.getQuoteUrl().getUrl();
            // Each request uses a new presenter. Its hash code is the tag passed both to build the
            // request data and to the request itself.
            NewQuotationPresenter mPresent = new NewQuotationPresenter(url);
            String tag = mPresent.hashCode() + "";
            mPresent.requestWarrantSymbolList(parameter.getNewData(url, tag, false), tag, false, updatable, 3);
        });
    }

    public void setFirstTitleClickListener(View.OnClickListener listener) {
        // May stay null, in which case taps on the first title do nothing.
        mFirstTitleClickListener = listener;
    }

    public void setScrollConsumeListener(ScrollEventConsumeListener scrollConsumeListener) {
        this.scrollConsumeListener = scrollConsumeListener;
    }
}
