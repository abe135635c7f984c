/*
 * Fragment base for a paged vertical list. initLayout binds views from dz_activity_recycler_view,
 * and setRecyclerView wires the list only while the RecyclerView has no adapter, reusing mAdapter
 * when the view is rebuilt. Load-more is guarded by the isMore flag, which requestMoreData's
 * results must clear through one of the update callbacks. Empty and error results both go through
 * emptyToast, which posts to the fragment's handler, shows the message in mResultView on a first
 * load, and toasts it when it is non-empty. onRefresh and requestMoreData are left to subclasses.
 */
package com.dz.app.base;

import android.text.TextUtils;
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
 * 有RecyclerView的 Fragment 抽象类
 */
public abstract class AbsRecyclerViewFragment<T> extends BaseFragment implements IUpdatable<T> {

    /**
     * The ProgressBar
     */
    private ProgressBar mProgressBar;

    /**
     * 上拉加载
     */
    private boolean isMore = false;

    /**
     * The RecyclerView
     */
    protected RecyclerView mRecyclerView;
    /**
     * The SwipeRefreshLayout
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The Result View
     */
    protected TextView mResultView;
    /**
     * The RecyclerView'Adapter
     */
    protected AbsRecyclerViewAdapter<T, ? extends RecyclerView.ViewHolder> mAdapter;

    /**
     * 初始化RecyclerView，仅在RecyclerView尚未设置Adapter时执行
     */
    private void setRecyclerView() {
        // The fragment's view can be rebuilt while the fragment keeps mAdapter, so setup runs for
        // every new view while the adapter itself is created only once.
        if (mRecyclerView.getAdapter() == null) {
            LinearLayoutManager linearLayoutManager = new
                    LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            linearLayoutManager.setSmoothScrollbarEnabled(true);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.addItemDecoration(createItemDecoration());
            // Keeping an existing adapter preserves its loaded items when only the fragment's view
            // is recreated.
            if (mAdapter == null) {
                mAdapter = createRecyclerViewAdapter();
            }
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setFocusableInTouchMode(false);
            mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore(View view) {
                    onLoadMoreData();
                }
            });
            // Pull-to-refresh is routed to this fragment's abstract onRefresh.
            mSwipeRefreshLayout.setOnRefreshListener(this);
            int color = BUtils.getColorByAttr(getContext(),
                    R.attr.swipe_refresh_color);
            mSwipeRefreshLayout.setColorSchemeColors(color);
        }
    }

    /**
     * @param viewRoot 布局根View
     */
    @Override
    public void initLayout(View viewRoot) {
        mSwipeRefreshLayout = viewRoot.findViewById(R.id.swipe_refresh_layout_id);
        mRecyclerView = viewRoot.findViewById(R.id.recycle_view_id);

        mProgressBar = viewRoot.findViewById(R.id.progress_bar_id);
        mResultView = viewRoot.findViewById(R.id.tv_result_id);
        // The loading animation is applied before list setup, so the spinner is styled before any
        // data callback arrives.
        UIUtils.setProgressBarAnimation(getContext(), mProgressBar, R.drawable.loading_anim);
        // Must follow the lookups above, because setRecyclerView dereferences mRecyclerView and
        // mSwipeRefreshLayout.
        setRecyclerView();
    }

    /**
     * 上拉加载更多
     */
    protected void onLoadMoreData() {
        // The flag blocks duplicate load-more requests while one is pending; it is cleared only by
        // the update callbacks.
        if (mAdapter.canLoadMore() && !isMore) {
            int dataCount = mAdapter.getDataCount();
            if (dataCount > 0) {
                isMore = true;
                mAdapter.setLoadingMore();
                // Pages from the last loaded item. For example, with 15 items the anchor is
                // getItem(14).
                requestMoreData(mAdapter.getItem(dataCount - 1));
            }
        }
    }

    protected abstract void requestMoreData(T data);

    @Override
    public void onUpdateDataList(List<T> dataList, int pageIndex, String eventName) {
        // Without an attached activity the result is dropped: the adapter and isMore are left
        // untouched.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            mAdapter.setLoadingNothing();
            // hideLoadingState posts its own task, so the progress bar hides after this block
            // finishes rather than inside it.
            hideLoadingState();
            List<T> data = onUpdateDataFilter(dataList);
            onUpdateAdapter(data, isMore);
            finishRefreshing();
            onUpdateChanged(data, pageIndex, isMore);
            isMore = false;
            // A successful page always hides the result text, including one that follows an
            // earlier empty or error message.
            mResultView.setVisibility(View.INVISIBLE);
        });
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

    /**
     * 更新adapter
     *
     * @param data         数据
     * @param isGettingMore 是否更多
     */
    protected void onUpdateAdapter(List<T> data, boolean isGettingMore) {
        mAdapter.update(data, isGettingMore);
    }

    /**
     * 更新回调
     *
     * @param dataList      数据列表
     * @param pageIndex     分页索引
     * @param isGettingMore 是否更多
     */
    protected void onUpdateChanged(List<T> dataList, int pageIndex, boolean isGettingMore) {
    }

    @Override
    public void onUpdateEmptyList(String errorMsg) {
        // The text is chosen when this method is called. During load-more it is loading_no_more;
        // otherwise it is no_data_req.
        emptyToast(UIUtils.getString(getContext(),
                isMore ? R.string.loading_no_more : R.string.no_data_req));
    }

    private void emptyToast(String msg) {
        // This posts through the fragment's handler instead of the activity's runOnUiThread, and
        // it does not check for an attached activity.
        getHandler().post(() -> {
            mAdapter.setLoadingNothing();
            finishRefreshing();
            // On a first load, the spinner is replaced by the message. During load-more, the list
            // stays and only the toast shows.
            if (!isMore) {
                mProgressBar.setVisibility(View.INVISIBLE);
                mResultView.setVisibility(View.VISIBLE);
                mResultView.setText(msg);
            }
            isMore = false;
            // An empty or null message skips the toast. On a first load it is still written to
            // mResultView.
            if (!TextUtils.isEmpty(msg)) {
                CommonUtils.toast(getContext(), msg);
            }
        });
    }

    @Override
    public void onUpdateError(int errorCode, String errorMsg) {
        // The error code is ignored; errorMsg serves as both the result text and the toast.
        emptyToast(errorMsg);
    }

    @Override
    public abstract void onRefresh();

    /**
     * 现用默认的itemDecoration
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Only the bottom inset is non-zero, giving a 10 dp gap below each item.
        int gap = BUtils.dp2px(10);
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

    @Override
    public int getLayoutResource() {
        return R.layout.dz_activity_recycler_view;
    }

    /**
     * 是否有数据
     */
    public boolean hasData() {
        return mAdapter != null && mAdapter.getDataCount() != 0;
    }

    /**
     * 隐藏loading
     */
    public final void hideLoadingState() {
        // mProgressBar is null until initLayout runs, so the posted null check lets this be called
        // before the view exists.
        post(() -> {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 显示loading
     */
    public final void showLoadingState() {
        post(() -> {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }
}
