/*
 * Base activity for a paged vertical list. It wires a RecyclerView, its adapter and a
 * SwipeRefreshLayout from the content layout, then reacts to IUpdatable callbacks that deliver a
 * page, an empty result or an error. Scrolling to the end calls onLoadMoreData, which sets
 * isGettingMore and asks the subclass for the page after the last item. Each of the three update
 * callbacks then moves to the UI thread, sets the adapter's footer state, stops the refresh
 * spinner, runs the subclass hooks, and clears the flag last. Subclasses supply the adapter,
 * requestMoreData and onRefresh, and may override filtering and result display.
 */
package com.dz.app.base;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dz.app.R;
import com.dz.common.BUtils;
import com.velvono.app.recycler.AbsRecyclerViewAdapter;
import com.velvono.app.recycler.EndlessRecyclerOnScrollListener;
import com.velvono.app.recycler.SpaceItemDecoration;
import com.velvono.common.IUpdatable;
import com.velvono.util.CommonUtils;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * 有RecyclerView的Activity抽象类
 */
public abstract class AbsRecyclerViewActivity<T> extends AppBaseActivity implements IUpdatable<T>,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * 上拉加载
     */
    private boolean isGettingMore = false;

    /**
     * The SwipeRefreshLayout
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The RecyclerView
     */
    protected RecyclerView mRecyclerView;

    /**
     * The RecyclerView'Adapter
     */
    protected AbsRecyclerViewAdapter<T, ? extends RecyclerView.ViewHolder> mAdapter;
    /**
     * Shows the no-data or load-failure text in place of the list; the show*DataResult methods
     * toggle it against mRecyclerView.
     */
    protected TextView mResultView;
    protected ProgressBar mLoadingView;

    /**
     * 初始化其他view结束
     */
    @Override
    protected void initContentView(View view) {
        // These IDs belong to dz_activity_recycler_view from getContentLayoutResource. An
        // overriding layout must keep them, or the lookups return null and the calls below throw.
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_id);
        mRecyclerView = view.findViewById(R.id.recycle_view_id);
        mResultView = view.findViewById(R.id.tv_result_id);
        mLoadingView = view.findViewById(R.id.progress_bar_id);

        LinearLayoutManager linearLayoutManager = new
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(createItemDecoration());
        mAdapter = createRecyclerViewAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setFocusableInTouchMode(false);
        // Reaching the end of the list routes into onLoadMoreData, which applies its own guards
        // before any request is made.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore(View view) {
                onLoadMoreData();
            }
        });
        // The activity itself is the refresh listener; the onRefresh body comes from the subclass.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner color is resolved from the current theme's swipe_refresh_color attribute, so
        // themes can restyle it.
        int color = BUtils.getColorByAttr(this,
                R.attr.swipe_refresh_color);
        mSwipeRefreshLayout.setColorSchemeColors(color);
    }

    /**
     * 上拉加载更多
     */
    protected void onLoadMoreData() {
        // Both conditions must hold: the adapter must allow more, and no load-more can be in
        // flight. This stops repeated scroll events from sending duplicate requests.
        if (mAdapter.canLoadMore() && !isGettingMore) {
            int dataCount = mAdapter.getDataCount();
            // With no items there is no anchor to page from, so nothing is requested.
            if (dataCount > 0) {
                isGettingMore = true;
                mAdapter.setLoadingMore();
                // The last item is the paging anchor. For example, with 20 items this passes
                // getItem(19).
                requestMoreData(mAdapter.getItem(dataCount - 1));
            }
        }
    }

    /**
     * The subclass must finish by calling onUpdateDataList, onUpdateEmptyList or onUpdateError.
     * Only those callbacks reset isGettingMore, and until it is reset, further load-more requests
     * are ignored.
     */
    protected abstract void requestMoreData(T data);

    public final void showEmptyDataResult() {
        mResultView.setText(R.string.no_data);
        mResultView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's layout space while the message shows.
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    public final void showErrorDataResult() {
        mResultView.setText(R.string.loading_fail_in_child);
        mResultView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    public final void showSuccessDataResult() {
        mResultView.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 现用默认的itemDecoration
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Only the bottom inset is set, giving a 10 dp gap below each item.
        int gap = UIUtils.dp2px(this, 10.0F);
        return new SpaceItemDecoration(0, 0, 0, gap);
    }

    /**
     * 初始化给Recyclerview设置的Adapter
     */
    protected abstract AbsRecyclerViewAdapter<T, ? extends RecyclerView.ViewHolder> createRecyclerViewAdapter();

    /**
     * 关闭刷新动画loadings
     */
    public void finishRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 返回内容布局资源
     */
    @Override
    protected int getContentLayoutResource() {
        return R.layout.dz_activity_recycler_view;
    }

    /**
     * 是否有数据
     */
    public boolean hasData() {
        // The null check lets this be called before initContentView has created the adapter.
        return mAdapter != null && mAdapter.getDataCount() != 0;
    }

    /**
     * 空列表更新
     */
    protected void onEmptyList(String errorMsg, boolean isGettingMore) {
        // During a load-more, an empty page leaves the existing list on screen instead of
        // replacing it with the no-data text.
        if (!isGettingMore) {
            showEmptyDataResult();
        }
    }

    /**
     * 错误更新
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    protected void onError(int errorCode, String errorMsg, boolean isGettingMore) {
        // A failed load-more keeps the current items visible; only a failed first load shows the
        // error text.
        if (!isGettingMore) {
            showErrorDataResult();
        }
    }

    /**
     * 更新adapter
     *
     * @param data         数据
     * @param isGettingMore 是否更多
     */
    protected void onUpdateAdapter(List<T> data, boolean isGettingMore) {
        // Passes the load-more flag through to the adapter's update, which receives whether this
        // page is a continuation.
        mAdapter.update(data, isGettingMore);
    }

    protected void onUpdateChanged(List<T> data, int pageIndex, boolean isGettingMore) {
        // The default makes the list visible again. An override that skips super must manage
        // visibility itself.
        showSuccessDataResult();
    }

    /**
     * 数据过滤
     *
     * @param data 过滤前数据
     * @return 过滤后数据
     */
    protected List<T> onUpdateDataFilter(List<T> data) {
        return data;
    }

    @Override
    public final void onUpdateDataList(List<T> dataList, int pageIndex, String eventName) {
        // Results may arrive off the main thread, so all view work is posted. isGettingMore is
        // read when the lambda runs, not when the callback was invoked.
        runOnUiThread(() -> {
            mAdapter.setLoadingNothing();
            List<T> data = onUpdateDataFilter(dataList);
            onUpdateAdapter(data, isGettingMore);
            finishRefreshing();
            onUpdateChanged(data, pageIndex, isGettingMore);
            // Cleared only after the hooks above, so onUpdateAdapter and onUpdateChanged still see
            // whether this page came from a load-more.
            isGettingMore = false;
        });
    }

    @Override
    public final void onUpdateEmptyList(String errorMsg) {
        runOnUiThread(() -> {
            if (isGettingMore) {
                // The toast appears only for an exhausted load-more; an empty first load is shown
                // through onEmptyList instead.
                CommonUtils.showToast(mActivity, R.string.loading_no_more);
            }
            // Unlike the data and error paths, which call setLoadingNothing, this marks the
            // adapter's loading as complete.
            mAdapter.setLoadingComplete();
            finishRefreshing();
            onEmptyList(errorMsg, isGettingMore);
            isGettingMore = false;
        });
    }

    @Override
    public final void onUpdateError(int errorCode, String errorMsg) {
        runOnUiThread(() -> {
            // The error code and message are passed on unchanged, so subclasses overriding onError
            // can show them.
            mAdapter.setLoadingNothing();
            finishRefreshing();
            onError(errorCode, errorMsg, isGettingMore);
            isGettingMore = false;
        });
    }
}
