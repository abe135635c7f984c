/*
 * Shows a short list of an index's constituent stocks under a sortable three-column header and
 * keeps the rows live from a quote push feed. A header click sets sortType and desc, and request()
 * then shows the loading state and asks the presenter for the list. The presenter holds this
 * fragment and answers through its IUpdatable callbacks. After data arrives, updatePushList works
 * out which rows are on screen and re-registers the PushHelper for just those stocks, and
 * doReceivePushing merges each pushed quote into the matching adapter row. Lifecycle callbacks
 * forward to the PushHelper and cancel the delayed request and push tasks; inside
 * StockDetailActivity the visible range is measured against the shared ScrollCallbackHelper.
 */
package com.dz.app.main.market.fragment.page;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.market.activity.SymbolListActivity;
import com.dz.app.main.market.adapter.IndexStocksAdapter;
import com.dz.app.main.market.presenter.IndexStocksPresenter;
import com.dz.app.main.market.util.ScrollCallbackHelper;
import com.dz.app.main.market.util.TransferUtils;
import com.dz.app.manager.GlobalConfig;
import com.velvono.app.recycler.SpaceItemDecoration;
import com.velvono.common.Callback;
import com.velvono.common.IUpdatable;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.quote.Push;
import com.velvono.quote.PushHelper;
import com.velvono.quote.QuotePush;
import com.velvono.quote.chart.LoadingHelper;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.UIUtils;

import dz.app.quote.bean.DZQuotePushSnapshots;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 指数成分股
 */
public class IndexStocksFragment extends AbsCommonStockFragment implements IUpdatable<ViewQuotation>,
        OnItemSelectedListener<BaseStock>, Callback {
    protected TextView mNameView;
    protected TextView mPriceTitleView;
    protected TextView mChangePctTitleView;
    protected LoadingHelper mLoadingHelper;
    protected IndexStocksAdapter mAdapter;
    /**
     * Sort column code sent to the presenter: 0 for name, 1 for price and 2 for change percent, as
     * set by the header click handlers; it starts on change percent.
     */
    protected int sortType = 2;
    /**
     * 1 asks for descending order and 0 for ascending; sortView sets it from the header's click
     * cycle.
     */
    protected int desc = 1;
    protected PushHelper mPushHelper;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Push pushReceiver;
    /**
     * Number of rows to subscribe for pushes. Outside the detail page it keeps its starting value
     * of 10; inside it, getPushList recomputes it from screen geometry.
     */
    private int visibleItemCount = 10;
    /**
     * Set once a list or empty result has arrived. It stops reloads while the fragment is hidden
     * on the detail page and lengthens the startRequest delay.
     */
    private boolean isDataLoaded = false;
    private final IndexStocksPresenter presenter = new IndexStocksPresenter(this);
    private boolean isInStockPage = false;

    /**
     * Skips the batch when the base class asks to intercept pushes or the batch is empty. Each
     * snapshot becomes a ViewQuotation, the batch is keyed by TransferUtils.newCopyPush2, and it
     * is merged into the adapter rows whose getKey matches. Rows with no pushed quote keep their
     * old values, and only the redraw is posted.
     */
    private void doReceivePushing(List<? extends DZQuotePushSnapshots> list) {
        if (isNeedInterceptPush() || list.size() <= 0) {
            return;
        }

        List<ViewQuotation> viewQuotationList = new ArrayList<>(list.size());
        for (DZQuotePushSnapshots snapshots : list) {
            viewQuotationList.add(ViewQuotation.Companion.create(snapshots));
        }

        Map<String, ViewQuotation> pushMap = TransferUtils.newCopyPush2(viewQuotationList);
        List<BaseStock> dataList = mAdapter.getList();
        for (BaseStock stock : dataList) {
            final ViewQuotation p = pushMap.get(stock.getKey());
            if (p != null) {
                stock.copyPush(p);
            }
        }
        post(() -> mAdapter.notifyDataSetChanged());
    }

    public static IndexStocksFragment getInstance(BaseStock stock, boolean needGetData) {
        return getInstance(stock, 0, needGetData, null);
    }

    /**
     * Packs the stock, extra arg, eager-load flag and source tag into the argument bundle; the
     * short overload passes arg 0 and a null source.
     */
    public static IndexStocksFragment getInstance(BaseStock stock, int arg, boolean needGetData, String from) {
        IndexStocksFragment fragment = new IndexStocksFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", stock);
        bundle.putInt("arg", arg);
        bundle.putBoolean("needGetDataCreating", needGetData);
        bundle.putString("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Kept as a field so that the same Runnable instance can be cancelled before it is posted
     * again.
     */
    private final Runnable requestTask = this::request;


    private final Runnable refreshPushTask = () -> updatePushList();

    @Override
    public void initData() {
        // When eager loading, the push helper starts now and the change-percent header is sorted
        // and requested at once. Otherwise only the header arrow is set and the request waits for
        // onFragmentShown. With the tag at 0, sortView moves it to 1, which gives descending
        // order.
        if (needGetDataCreating) {
            mPushHelper.onCreate();
            sort(mChangePctTitleView, sortType, new TextView[]{mNameView, mPriceTitleView}, false);
        } else {
            sort(mChangePctTitleView, sortType, new TextView[]{mNameView, mPriceTitleView}, true);
        }
    }

    @Override
    public void initLayout(View root) {
        if (root == null) {
            return;
        }
        mNameView = root.findViewById(R.id.name_id);
        mPriceTitleView = root.findViewById(R.id.price_id);
        mChangePctTitleView = root.findViewById(R.id.stock_change_pct_id);
        // The tag holds each header's click state: 0 unsorted, 1 descending, 2 ascending.
        mNameView.setTag(0);
        mPriceTitleView.setTag(0);
        mChangePctTitleView.setTag(0);

        // sort click
        root.findViewById(R.id.name_layout_id).setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                // Each header click cycles its own order, resets the other two headers to the
                // neutral arrow, then requests again.
                sort(mNameView, 0, new TextView[]{mPriceTitleView, mChangePctTitleView}, false);
            }
        });
        root.findViewById(R.id.price_layout_id).setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                sort(mPriceTitleView, 1, new TextView[]{mNameView, mChangePctTitleView}, false);
            }
        });
        root.findViewById(R.id.stock_change_pct_layout_id).setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                sort(mChangePctTitleView, 2, new TextView[]{mNameView, mPriceTitleView}, false);
            }
        });

        // recycler view
        mAdapter = new IndexStocksAdapter(getContext());
        recyclerView = root.findViewById(R.id.recycle_view_id);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, 1));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setFocusable(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                // Re-subscribes only when scrolling stops, so pushes follow the rows now on
                // screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updatePushList();
                }
            }
        });

        mAdapter.setOnItemSelectedListener(this);

        // loading
        TextView loadingView = root.findViewById(R.id.tv_loading_id);
        mLoadingHelper = new LoadingHelper(recyclerView, loadingView) {
            @Override
            public void afterSettingState(State state) {
                // Only non-success states change visibility here, hiding the list behind the
                // loading view.
                if (state != State.SUCCESS) {
                    IndexStocksFragment.this.recyclerView.setVisibility(View.INVISIBLE);
                }
            }
        };
        mLoadingHelper.setOnRetryListener(this::request);

        // Push helper for the index-stocks channel at the configured quote URL; pushReceiver
        // routes every received batch to doReceivePushing.
        mPushHelper = new PushHelper(GlobalConfig.INSTANCE.getQuoteUrl(), PushHelper.INDEX_STOCKS, 1);
        pushReceiver = (QuotePush) (list, type) -> doReceivePushing(list);

        // 是否在详情页
        Activity activity = requireActivity();
        // On the detail page this fragment registers with ScrollCallbackHelper, whose scroll state
        // also gates updatePushList; onDestroyView removes the registration.
        if (activity instanceof StockDetailActivity) {
            isInStockPage = true;
            ScrollCallbackHelper.INSTANCE.addCallback(this);
        }
    }

    @Override
    public void onFragmentHidden(boolean isShown) {
        super.onFragmentHidden(isShown);
        if (mPushHelper != null) {
            mPushHelper.onFragmentHidden();
        }
        cancel(refreshPushTask);
        cancel(requestTask);
        cancelAll();
    }

    @Override
    public void onFragmentShown(boolean isShown) {
        super.onFragmentShown(isShown);
        if (!needGetDataCreating) {
            if (mPushHelper != null) {
                mPushHelper.onCreate();
            }
            startRequest();
        } else {
            if (mPushHelper != null) mPushHelper.onFragmentShown();
        }
        needGetDataCreating = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        cancel(refreshPushTask);
        cancel(requestTask);
        if (mPushHelper != null) {
            mPushHelper.onPause();
        }
        cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPushHelper != null) {
            mPushHelper.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPushHelper != null) {
            mPushHelper.unregister();
        }
        if (isInStockPage) {
            ScrollCallbackHelper.INSTANCE.removeCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPushHelper != null) {
            mPushHelper.onDestroy();
        }
    }

    @Override
    public void onItemSelected(View view, BaseStock item, int position) {
        if (item.marketId == -1) {
            getHandler().post(this::onClickMore);
        } else {
            List<BaseStock> datas = mAdapter.getList();
            ArrayList<BaseStock> data = new ArrayList<>(datas.size());
            data.addAll(datas);
            data.remove(datas.size() - 1);
            StockDetailActivity.start(getContext(), new Bundle(), data, position, "IndexStocks");
        }
    }

    protected void onClickMore() {
        // The title joins the index name with the index-stocks string; the SimpleStock passes the
        // index's market, code and blockId to SymbolListActivity.
        String title = mStock.name + UIUtils.getString(getContext(), R.string.index_stocks);
        SimpleStock stock = new SimpleStock(mStock.marketId, mStock.code);
        stock.blockId = mStock.blockId;
        SymbolListActivity.start(getContext(), stock, title);
    }

    protected void requestImpl() {
        // The request id is fixed per instance because it comes from hashCode. With a positive
        // blockId the list comes from the quotation query, using a SimpleStock built from blockId
        // and 3 plus the arguments 0 and 10. Otherwise the index-service top-10 call is used. Both
        // pass the current sortType and desc.
        String reqId = "指数成分股" + hashCode();
        if (mStock.blockId > 0) {
            presenter.requestIndexStocksListFromQuotation(new SimpleStock(mStock.blockId, 3), reqId, 0, 10, sortType, desc);
        } else {
            presenter.requestIndexStocksListTop10FromIndexService(
                    mStock.getSimpleStock(), reqId, sortType, desc);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        request();
    }

    @Override
    public void onUpdateError(int msgType, String msg) {
        getHandler().post(() -> mLoadingHelper.setErrorState());
    }

    @Override
    public void onUpdateDataList(List<ViewQuotation> tDataList, int msgType, String msg) {
        // On the detail page, once data has loaded, results that arrive while the fragment is
        // hidden are dropped. Otherwise rows are converted, applied on the handler, and a push
        // re-subscription is scheduled 300 ms later so the adapter update can be laid out before
        // getPushList reads positions.
        if (isInStockPage && !isFragmentShown()) {
            if (isDataLoaded) {
                return;
            }
        }

        List<BaseStock> list = TransferUtils.transfer2BaseStock(tDataList);
        getHandler().post(() -> {
            mLoadingHelper.setSuccessState();
            mAdapter.update(list);
            isDataLoaded = true;
        });
        post(() -> updatePushList(), 300);
    }

    @Override
    public void onUpdateEmptyList(String msg) {
        getHandler().post(() -> mLoadingHelper.setEmptyState());
        // Unlike the list path, the flag is set at once rather than inside the posted runnable.
        isDataLoaded = true;
    }

    @Override
    public void nextStep(int type, String msg) {
        refreshPushView();
    }

    public final void request() {
        // The loading state is posted, while requestImpl runs at once on the calling thread.
        post(() -> mLoadingHelper.setLoadingState());
        requestImpl();
    }

    private void refreshPushView() {
        // Debounces refreshes: each call pushes the pending refresh back to 500 ms from now.
        cancel(refreshPushTask);
        post(refreshPushTask, 500);
    }

    private void startRequest() {
        // Replaces any pending request and waits 300 ms before the first load, or 2000 ms once
        // data has arrived.
        cancel(requestTask);
        post(requestTask, isDataLoaded ? 2000 : 300);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_index_stocks;
    }

    /**
     * Resets the other headers to tag 0 and the neutral arrow so that only one column shows a sort
     * direction.
     */
    private void hideSortView(TextView[] textViews) {
        if (textViews == null || textViews.length == 0) {
            return;
        }
        for (TextView textView : textViews) {
            textView.setTag(0);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    UIUtils.getDrawableByAttr(getContext(), R.attr.sort_none), null);
        }
    }

    /**
     * When reverse is true, only the header state is updated; initData uses this when the request
     * is left to onFragmentShown.
     */
    private void sort(TextView target, int sortType, TextView[] others, boolean reverse) {
        sortView(target, sortType);
        hideSortView(others);
        if (!reverse)
            request();
    }

    /**
     * Trace: tag 0 or 2 becomes 1, giving descending order (desc 1, down arrow). Tag 1 becomes 2,
     * giving ascending order (desc 0, up arrow). The chosen column code is stored in sortType in
     * both cases.
     */
    private void sortView(TextView textView, int sortType) {
        Drawable drawable = null;
        int sort = (int) textView.getTag();
        sort += 1;
        if (sort > 2)
            sort = 1;

        if (sort == 1) {
            this.sortType = sortType;
            this.desc = 1;
            drawable = UIUtils.getDrawableByAttr(getContext(), R.attr.sort_down);
        } else if (sort == 2) {
            this.sortType = sortType;
            this.desc = 0;
            drawable = UIUtils.getDrawableByAttr(getContext(), R.attr.sort_up);
        } else {
            this.sortType = 0;
            this.desc = 0;
            drawable = UIUtils.getDrawableByAttr(getContext(), R.attr.sort_up);
        }

        textView.setTag(sort);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    private void updatePushList() {
        // No re-subscription while hidden, paused or during a detail-page scroll; a later idle
        // scroll or nextStep tries again.
        if (!isFragmentShown() || isPaused()) {
            return;
            // 在详情页滚动时不刷新
        } else if (isInStockPage && ScrollCallbackHelper.INSTANCE.isScrolling()) {
            return;
        }

        List<ViewSimpleStock> pushList = getPushList();
        // With no rows on screen, every subscription is dropped; otherwise the helper is cleared
        // and registered for the visible rows only.
        if (pushList.isEmpty()) {
            mPushHelper.unregister();
        } else {
            mPushHelper.clearAndRegister(pushList, pushReceiver);
        }
    }

    private List<ViewSimpleStock> getPushList() {
        List<BaseStock> dataList = mAdapter.getList();
        List<ViewSimpleStock> pushList = new ArrayList<>();

        // The count is the list's on-screen height down to the scroll container's bottom, divided
        // by the first child's height and rounded up. For example, bottom 1600, top 1000 and item
        // height 130 give 600/130 = 4 remainder 80, so 5 rows. It is 0 when the list top is at or
        // below the bottom or when no child is laid out.
        if (isInStockPage && dataList != null && !dataList.isEmpty()) {
            // 获取当前底部位置
            int bottom = ScrollCallbackHelper.INSTANCE.getScrollViewBottom();
            // 获取当前顶部位置
            int[] location = new int[2];
            recyclerView.getLocationOnScreen(location);
            int top = location[1];

            // 获取第一项的高度
            View firstView = recyclerView.getChildAt(0);
            // 列表区域上下左右边界未处于屏幕可视范围内
            if (top >= bottom || firstView == null) {
                visibleItemCount = 0;
            } else {
                int itemHeight = firstView.getHeight();
                int space = bottom - top;
                if (itemHeight > 0) {
                    int count = space / itemHeight;
                    if (space > itemHeight * count) {
                        ++count;
                    }
                    visibleItemCount = count;
                } else {
                    visibleItemCount = 0;
                }
            }
        }

        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int firstCompleteItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        // Adds one row when the first visible item is only partly shown. For example, firstItem 3
        // partly visible with a count of 5 gives endItem 9, which covers rows 3 to 8.
        int endItem = firstItem + visibleItemCount + (firstItem == firstCompleteItem ? 0 : 1);

        // findFirstVisibleItemPosition returns -1 when nothing is laid out, which skips the loop;
        // the loop also stops at the end of the list.
        if (visibleItemCount > 0 && dataList != null && firstItem >= 0) {
            final int size = dataList.size();
            while (firstItem < endItem && firstItem < size) {
                BaseStock stock = dataList.get(firstItem++);
                pushList.add(ViewSimpleStock.Companion.create(stock.marketId, stock.code));
            }
        }
        return pushList;
    }
}
