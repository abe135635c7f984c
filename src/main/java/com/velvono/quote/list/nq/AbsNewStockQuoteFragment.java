/*
 * Shows a two-part stock quote table: a fixed first column plus scrollable other columns under one
 * title row, filled from a list of rows of type T. initLayout finds the views and builds the
 * loading/empty/error overlays, and initData then builds the title cells and adapter and wires
 * list scrolling; update waits through a 500 ms retry until isInitDone is true. Each update either
 * replaces the rows or appends only rows whose getKey is new, and reports "no more" once an append
 * brings nothing new. Vertical scrolling moves the title row between the list header and a pinned
 * layout, while horizontal scrolling turns pull-to-refresh off and back on.
 */
package com.velvono.quote.list.nq;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvono.R;
import com.velvono.app.AbsBaseFragment;
import com.velvono.common.KeyMark;
import com.velvono.common.TCallback;
import com.velvono.quote.chart.LoadingHelper;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *  描述：股票行情列表基类
 *
 * @param <T> 行情数据
 *
 */
public abstract class AbsNewStockQuoteFragment<T> extends AbsBaseFragment implements NewConvert<T>,
        QuoteTitleCell.OnTitleSortListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        QuoteRowOtherCellLayout.OnScrollStopListener {

    private static final String TAG = "NewStockQuoteFrag";
    protected FrameLayout mRootLayout;
    protected SwipeRefreshLayout mRefreshLayout;
    protected QuoteListView mListView;
    protected LinearLayout mTitleShadowLayout;

    protected AbsQuoteAdapter<T> mAdapter;

    protected LoadingHelper mLoadingHelper;


    /**
     * Maps each title text to its sort type as a string, filled by createTitleQuoteCell; when two
     * titles share the same text, the later one's sort type replaces the earlier.
     */
    protected HashMap<String, String> mTitleMap;
    protected QuoteRow mTitleRow;
    /**
     * Title cells in column order: index 0 is the first-column title and the rest follow the order
     * of createStockQuoteTitles; the first-title setters below rely on index 0.
     */
    protected List<QuoteTitleCell> mTitles;
    /**
     * Rows added so far, kept only to find repeated keys when appending; created lazily by the
     * first update that has data.
     */
    private List<T> mCells = null;

    /** 是否正在刷新 */
    private boolean isRefreshing = false;
    /** 是否有重复数据 */
    private boolean hasRepetitiveCell = false;
    /**
     * Set true while vertical scroll events arrive and cleared by the stop, top and bottom
     * callbacks; the horizontal flag follows the row-scroll callbacks the same way.
     */
    private boolean isVerticalScrolling = false;
    private boolean isHorizontalScrolling = false;


    /**
     * Bound to the main looper, so any runnable posted to it runs on the UI thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds a title cell whose two sort-type arguments are the same value and records title to
     * sortType in mTitleMap, so mTitleMap must exist before this runs, as initTitles ensures.
     */
    private ViewCell createTitleQuoteCell(Context context, String title, int sortType) {
        QuoteTitleCell titleCell = new QuoteTitleCell(title, sortType, sortType);
        titleCell.createCellView(context);
        mTitleMap.put(title, String.valueOf(sortType));
        return titleCell;
    }

    /**
     * Needs mListView already found, since it is handed to the LoadingHelper; initLayout calls
     * this only after looking up the list.
     */
    private void initLoadingHelper(View rootView) {
        TextView tvLoading = rootView.findViewById(R.id.tv_loading_id);
        TextView tvEmpty = rootView.findViewById(R.id.tv_empty_id);
        TextView tvError = rootView.findViewById(R.id.tv_error_id);

        ViewGroup tvLoadingLayout = rootView.findViewById(R.id.tv_loading_layout_id);
        ViewGroup tvEmptyLayout = rootView.findViewById(R.id.tv_empty_layout_id);
        ViewGroup tvErrorLayout = rootView.findViewById(R.id.tv_error_layout_id);
        ViewGroup tvNoneLayout = rootView.findViewById(R.id.tv_none_layout_id);

        mLoadingHelper = new LoadingHelper(
                mListView,
                tvLoading,
                tvEmpty,
                tvError);
        // A retry tap goes to onRetry, which does nothing here until a subclass overrides it.
        mLoadingHelper.setOnRetryListener(this::onRetry);
        mLoadingHelper.setParentLayout(
                tvLoadingLayout,
                tvEmptyLayout,
                tvErrorLayout,
                tvNoneLayout);
        // Each state callback only makes that state's view visible.
        mLoadingHelper.setOnStateChangeListener(new LoadingHelper.SimpleStateChangeAdapter() {

            @Override
            public void onNoneState(LoadingHelper loadingHelper, View noneLayout) {
                noneLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingState(LoadingHelper loadingHelper,
                                       View loadingView,
                                       ViewGroup loadingLayout) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEmptyState(LoadingHelper loadingHelper,
                                     View emptyView,
                                     ViewGroup emptyLayout) {
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onErrorState(LoadingHelper loadingHelper,
                                     View errorView,
                                     ViewGroup errorLayout) {
                errorView.setVisibility(View.VISIBLE);
            }
        });
        // Each overlay gets the item background so the rows under it do not show through.
        tvLoadingLayout.setBackgroundColor(getItemBackground());
        tvEmptyLayout.setBackgroundColor(getItemBackground());
        tvErrorLayout.setBackgroundColor(getItemBackground());
        tvNoneLayout.setBackgroundColor(getItemBackground());
        // Giving each overlay a do-nothing click listener makes it take taps, so a tap on an
        // overlay does not reach the list beneath it.
        tvLoadingLayout.setOnClickListener(v->{});
        tvEmptyLayout.setOnClickListener(v->{});
        tvErrorLayout.setOnClickListener(v->{});
        tvNoneLayout.setOnClickListener(v->{});

        // Each call defers the change through view.post, so the margin is set once the view has
        // layout params; the overlays then start below the title row instead of covering it.
        setMarginTop(tvLoadingLayout, getTitleHeight()); // 错开标题高度位置显示
        setMarginTop(tvEmptyLayout, getTitleHeight()); // 错开标题高度位置显示
        setMarginTop(tvErrorLayout, getTitleHeight()); // 错开标题高度位置显示
        setMarginTop(tvNoneLayout, getTitleHeight()); // 错开标题高度位置显示
    }
    /**
     * Runs first in initData and builds everything the title row and list need, in a fixed order.
     */
    private void initTitles() {
        List<String> titles = createStockQuoteTitles();
        // An empty or null title list stops setup at once, since the first column is built from
        // titles.get(0).
        if (titles == null || titles.size() == 0) throw new NullPointerException("stock quote titles is null or empty.");

        int size = titles.size();
        // Must be created before createTitleLayout, because every title cell made there writes
        // into this map.
        mTitleMap = new HashMap<>(size);

        mAdapter = this.createStockQuoteAdapter(getContext(), this);
        mTitleRow = createTitleLayout(getContext(), titles);

        // The adapter gets the titles and the list before the title row and adapter are installed
        // on the list.
        mAdapter.setTitleList(titles);
        mAdapter.setListView(mListView);
        mListView.setHeaderLayoutBackground(getTitleLayoutBackground());
        mListView.addTitleRow(mTitleRow, this);
        mListView.setAdapter(mAdapter);
    }

    /**
     *
     * 去除重复数据
     * @param newCells 新的数据
     */
    private List<T> removeDuplicationCell(List<T> newCells) {
        // Joins the existing rows and the new ones and keeps the first row seen for each key;
        // later repeats go into sameCells and are taken out of newCells. Example: mCells keys [A,
        // B], newCells [B', C] gives keys A, B, B, C; the second B is a repeat, so newCells
        // becomes [C]. A null argument is returned unchanged.
        if (newCells != null) {
            List<T> allCells = new ArrayList<>();
            allCells.addAll(mCells);
            allCells.addAll(newCells);

            Set<String> keySet = new HashSet<>(allCells.size());
            List<T> noSameCells = new ArrayList<>(allCells.size());
            List<T> sameCells = new ArrayList<>(newCells.size());
            for (T cell : allCells) {
                String key = getKey(cell);
                boolean isAdd = keySet.add(key);
                if (isAdd) {
                    noSameCells.add(cell);
                } else {
                    sameCells.add(cell);
                }
            }

            // Repeats only affect newCells when the combined size shrank, and removeAll takes out
            // every entry of newCells equal to a logged repeat.
            if (allCells.size() != noSameCells.size()) {
                if (sameCells.size() > 0) {
                    newCells.removeAll(sameCells);
                    LogUtils.DEBUG.e(TAG, "重复的数量：" + sameCells.size());
                    LogUtils.printList(TAG, sameCells);
                }
            }

            // The temporary collections are cleared before return; newCells is the same list the
            // caller passed in, changed in place.
            allCells.clear();
            keySet.clear();
            noSameCells.clear();
            sameCells.clear();
        }

        return newCells;
    }

    /**
     * Shared by the list's bottom callback and by scrollBottom: it clears the vertical flag, runs
     * the subclass hook, asks for more data, then schedules finishLoadingMore after 10 s so the
     * footer stops even if no data arrives.
     */
    private void scrollBottomImpl(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        isVerticalScrolling = false;
        onScrollBottomForChild(view, firstVisibleItem, visibleItemCount, totalItemCount);
        onLoadMore();
        // 10s超时
        post(this::finishLoadingMore, 10000);
    }

    /**
     * 创建行情标题
     * @param context  {@link Context}
     * @param mTitle  标题列表
     * @return 新建的标题行情列表项 {@link QuoteRow}
     */
    protected QuoteRow createTitleLayout(Context context, List<String> mTitle) {
        // Size comes from getTitleSize: the width is one other column and the height is the title
        // height. The first cell uses getTitleSortType, not the sort types array.
        final Rect size = getTitleSize();
        final int titleCount = mTitle.size();
        this.mTitles = new ArrayList<>(titleCount);
        final QuoteTitleCell firstTitleCell =
                (QuoteTitleCell) createFirstTitle(context, mTitle.get(0), getTitleSortType());
        final QuoteRow quoteRow = new QuoteRow(context, new QuoteRow.QuoteRowFactory() {
            @Override
            public ViewCell createFirstColumn(Context context) {
                return firstTitleCell;
            }

            @Override
            public Rect getCellSize() {
                return size;
            }

            @Override
            public Rect getFirstCellSize() {
                return AbsNewStockQuoteFragment.this.getFirstTitleSize();
            }
        });
        firstTitleCell.setOnTitleSortListener(this);
        this.mTitles.add(firstTitleCell);

        // sortTypes is read at indices 1 to titleCount-1, so it must have at least as many entries
        // as titles; entry 0 is not used because the first title takes getTitleSortType.
        int[] sortTypes = createSortTypeByTitle(mTitle);
        for (int i = 1; i < titleCount; i++) {
            QuoteTitleCell otherTitleCell =
                    (QuoteTitleCell) createOtherTitle(getContext(), mTitle.get(i), sortTypes[i]);
            otherTitleCell.setOnTitleSortListener(this);
            quoteRow.addOtherQuoteCell(otherTitleCell);
            this.mTitles.add(otherTitleCell);
        }
        // With a size, the row fills the parent's width at the title height; without one, it wraps
        // its width (-2) and fills the parent's height (-1).
        if  (size != null) {
            quoteRow.setLayoutParams(new LinearLayout.LayoutParams(-1, size.height()));
        } else {
            quoteRow.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
        }
        return quoteRow;
    }

    /**
     *  完成加载更多
     */
    public void finishLoadingMore() {
        if (mListView != null) {
            mListView.finishLoadingMore();
        }
    }
    /**
     * 完成刷新
     */
    public void finishRefreshing() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        // Also clears the flag that isRefreshing reports; update calls this on every accepted
        // call, even when the list is empty.
        isRefreshing = false;
    }

    /**
     * 根据标题获取排序索引
     */

    @Override
    public int getIndexByTitle(String title) {
        // Returns the sort type recorded for this title when its cell was made, or -1 for a title
        // that was never added.
        String indexStr = mTitleMap.get(title);
        return indexStr != null ? Integer.parseInt(indexStr) : -1;
    }

    /**
     * Screen width minus the first column, split evenly over getOtherColumns, which falls back to
     * 2 when it is zero or less. Example: 1080 px screen, first column 432 px (40%), 648 / 2 = 324
     * px per column.
     */
    protected int getItemWidth() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int mainWidth = dm.widthPixels - getFirstTitleWidth();
        int column = getOtherColumns();
        if (column <= 0) {
            column = 2;
        }
        return mainWidth / column;
    }

    @Override
    @CallSuper
    public void initData() {
        // initTitles must come first because the scroll listener and the click listeners below use
        // mListView with its title row and adapter already set.
        initTitles();
        mListView.setOnNewScrollListener(new QuoteListView.OnNewScrollListener() {
            @Override
            public void onScrollChanged(int currentScrollY, int lastScrollY) {
                isVerticalScrolling = true;
                onScrollChangedForChild(currentScrollY, lastScrollY);

                // Pins the title row: scrolling up past the header's top moves the row out of the
                // list's title container into mTitleShadowLayout, and scrolling back down to or
                // above that point moves it back.
                int headerTop = mListView.getHeaderTop();
                if (currentScrollY >= lastScrollY && currentScrollY >= headerTop) {
                    // 向上滑动
                    FrameLayout container = mListView.getTitleLayout();
                    // Moves only when the row is in the container and the pinned layout is empty,
                    // so the same row is never added twice or taken from an empty container.
                    if (container.getChildCount() != 1 || mTitleShadowLayout.getChildCount() != 0) {
                        return;
                    }
                    int height = container.getMeasuredHeight();
                    View mTitleRow = container.getChildAt(0);
                    container.removeView(mTitleRow);

                    mTitleShadowLayout.addView(mTitleRow);
                    ViewGroup.LayoutParams layoutParams = mTitleShadowLayout.getLayoutParams();
                    // Keeps the pinned layout at least as tall as the container was, so the row
                    // does not shrink when moved; the height only grows.
                    layoutParams.height = Math.max(layoutParams.height, height);
                    mTitleShadowLayout.setLayoutParams(layoutParams);
                    mTitleShadowLayout.setVisibility(View.VISIBLE);
                } else if (currentScrollY < lastScrollY && currentScrollY <= headerTop) {
                    // 向下滑动标题Header
                    FrameLayout container = mListView.getTitleLayout();
                    // The reverse move needs exactly the row in the pinned layout and an empty
                    // container, the mirror of the check above.
                    if (mTitleShadowLayout.getChildCount() != 1 || container.getChildCount() != 0) {
                        return;
                    }
                    View mQuoteRow = mTitleShadowLayout.getChildAt(0);
                    mTitleShadowLayout.removeView(mQuoteRow);
                    container.addView(mQuoteRow);
                    mTitleShadowLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStop(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A stop clears the vertical flag before the subclass hook runs; onScrollTop does
                // the same.
                isVerticalScrolling = false;
                onScrollStopForChild(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollTop(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isVerticalScrolling = false;
                onScrollTopForChild(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollBottom(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollBottomImpl(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // Whether the footer stays visible comes from isAlwaysShowingFooter, which is true unless
        // overridden.
        mListView.setAlwaysShowingFooter(isAlwaysShowingFooter());
    }

    @Override
    public void initLayout(View rootView) {
        // With no root view, every view field stays null; the null checks in the other methods are
        // what guard against this.
        if (rootView==null)return;
        mRootLayout = rootView.findViewById(R.id.new_stock_quote_root_layout_id);
        mListView = rootView.findViewById(R.id.quote_list_view_id);

        mTitleShadowLayout = rootView.findViewById(R.id.stock_quote_shadow_header_layout_id);
        // The pinned title layout starts hidden and is shown only when the scroll listener moves
        // the title row into it.
        mTitleShadowLayout.setVisibility(View.GONE);
        mTitleShadowLayout.setBackgroundColor(getTitleLayoutBackground());

        SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.new_stock_quote_refresh_id);
        // After onRefresh, the spinner is turned off after 10 s whether or not data came; it reads
        // mRefreshLayout, so nothing happens if removeRefreshView has already removed it.
        refreshLayout.setOnRefreshListener(()-> {
            onRefresh();
            post(()->{
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
            }, 10000);
        }); // 10s超时
        // The spinner moves from 0 down to one row height when it appears.
        refreshLayout.setProgressViewOffset(false, 0, getItemHeight());
        mRefreshLayout = refreshLayout;

        initLoadingHelper(rootView);
        // Removal is posted instead of run now, so it happens after the current layout pass, once
        // the views are attached.
        if (!needRefreshView()) {
            post(this::removeRefreshView);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(QuoteTitleCell titleCell, TextView tvTitle, ImageView ivTag, String title) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    public void onLoadMore() {

    }

    /**
     * 错误重试
     */
    protected void onRetry() {

    }

    protected void onScrollBottomForChild(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * 表格横向滑动中
     */
    @Override
    @CallSuper
    public void onScrollChanged(QuoteRowOtherCellLayout ofrom, int deltaX, int deltaY) {
        // Any horizontal movement of the row cells sets the flag; subclasses overriding this must
        // call super to keep it.
        isHorizontalScrolling = true;
    }

    protected void onScrollChangedForChild(int currentScrollY, int lastScrollY) {

    }

    /**
     * 表格横向滑动停止
     */
    @Override
    @CallSuper
    public void onScrollStop(QuoteRowOtherCellLayout ofrom, int beginX, int endX) {
        // Stopping clears the flag but, unlike onScrollFinalFinished, does not turn
        // pull-to-refresh back on.
        isHorizontalScrolling = false;
    }

    protected void onScrollStopForChild(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    protected void onScrollTopForChild(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    protected void onSortBeforeNotification(List<T> list) {

    }

    @Override
    public void onScrollFinalFinished(QuoteRowOtherCellLayout ofrom, int beginX, int endX) {
        // Turns pull-to-refresh back on after onScrollLeftRightChanged turned it off, so a
        // sideways drag never starts a refresh.
        isHorizontalScrolling = false;
        if (mRefreshLayout != null) {
            // 恢复下拉刷新
            mRefreshLayout.setEnabled(true);
        }
    }

    @Override
    @CallSuper
    public void onScrollLeftRightChanged(QuoteRowOtherCellLayout ofrom, boolean scrollLeft, boolean scrollRight) {
        // Turns pull-to-refresh off while the columns scroll sideways; it stays off until
        // onScrollFinalFinished.
        isHorizontalScrolling = true;
        if (mRefreshLayout != null) {
            // 滚动屏幕控件， 禁用下拉刷新
            mRefreshLayout.setEnabled(false);
        }
    }

    @Override
    @CallSuper
    public void onSort(QuoteTitleCell titleCell, String title, int sortType) {
        // Every title cell except the tapped one (compared by reference) gets setSortNone with
        // isNeedResetOtherTitleCellSortState, true by default, so only one column shows a sort
        // state.
        if (mTitles != null && mTitles.size() > 0) {
            for(QuoteTitleCell quoteTitleCell : mTitles) {
                if (quoteTitleCell != titleCell) {
                    quoteTitleCell.setSortNone(isNeedResetOtherTitleCellSortState());
                }
            }
        }
    }

    @Override
    public void readBundle(Bundle bundle) {
        super.readBundle(bundle);
    }

    public void removeRefreshView() {
        // Acts only while the list still sits in the SwipeRefreshLayout: it empties the refresh
        // layout, takes it out of the root, puts the list back at index 0 in the root and nulls
        // mRefreshLayout, so later refresh calls skip it. A second call does nothing.
        if (mListView.getParent() instanceof SwipeRefreshLayout) {
            if (mRefreshLayout != null && mRootLayout != null) {
                mRefreshLayout.removeAllViews();
                mRootLayout.removeView(mRefreshLayout);
                mRootLayout.addView(mListView, 0);
                mRefreshLayout = null;
            }
        }
    }

    public void scrollBottom(View view) {
        // Runs the same load-more path as reaching the bottom, using the current visible range;
        // the view argument is not used.
        scrollBottomImpl(mListView,  getFirstVisiblePosition(), getVisibleCount(), getCount());
    }

    public void scrollTop() {
        if (mListView != null) {
            // After 100 ms the list moves to the first row after the header and then to position
            // 0; nothing is scheduled when the list was never found.
            post(()-> {
                mListView.setSelectionAfterHeaderView();
                mListView.setSelection(0);
            }, 100);
        }
    }

    public void setAllNoneState() {
        // mLoadingHelper exists only after initLayout, so each state change is skipped until
        // isInitDone is true; the other state setters use the same check.
        if (isInitDone()) {
            mLoadingHelper.setAllNoneState();
        }
    }

    public void setEmptyState() {
        if (isInitDone()) {
            mLoadingHelper.setEmptyState();
        }
    }

    public void setErrorState() {
        if (isInitDone()) {
            mLoadingHelper.setErrorState();
        }
    }

    /**
     *
     * @param color 分隔线颜色
     * @param height 分隔线的高度（像素）
     */
    public void setListViewDivider(int color, int height) {
        if (mListView != null) {
            mListView.setDivider(new ColorDrawable(color));
            mListView.setDividerHeight(height);
        }
    }

    protected void setListViewHeight(ListView listView, int count) {

    }

    /**
     * @param listener {@link android.view.View.OnClickListener}
     *
     * 表格第一个标题栏是个自定义ViewCell，默认实现点击效果，
     * 需要自己给事件
     */
    public void setListViewFirstTitleClickListener(View.OnClickListener listener) {
        // Each first-title setter acts on mTitles index 0, so it does nothing until initData has
        // built the titles.
        if (mTitles != null && mTitles.size() > 0) {
            QuoteTitleCell quoteTitleCell = mTitles.get(0);
            quoteTitleCell.setOnClickListener(listener);
        }
    }

    /**
     * @param gravity 设置对齐方式  {@link android.view.Gravity#CENTER}
     *
     * 表格第一个标题栏是个{@link ViewCell}：是个布局控件
     */
    public void setListViewFirstTitleLayoutGravity(int gravity) {
        if (mTitles != null && mTitles.size() > 0) {
            QuoteTitleCell quoteTitleCell = mTitles.get(0);
            quoteTitleCell.setTitleLayoutGravity(gravity);
        }
    }

    /**
     *
     * @param left 左边间距
     * @param top  上边间距
     * @param right 右边间距
     * @param bottom 下边间距
     * < 表格第一列标题栏是个布局，出现点击效果（Button，ImageButton）可以设置间隔
     */
    public void setListViewFirstTitleLayoutPadding(int left, int top, int right, int bottom) {
        if (mTitles != null && mTitles.size() > 0) {
            QuoteTitleCell quoteTitleCell = mTitles.get(0);
            quoteTitleCell.setTitleLayoutPadding(left, top, right, bottom);
        }
    }

    /**
     *
     * @param drawable 排序图片
     * <br />
     * 设置表格第一个标题栏的排序图标
     */
    public void setListViewFirstTitleSortDrawable(Drawable drawable, int width, int heightPixels) {
        if (mTitles != null && mTitles.size() > 0) {
            QuoteTitleCell quoteTitleCell = mTitles.get(0);
            quoteTitleCell.setSortDrawable(drawable, width, heightPixels);
        }
    }

    /**
     *
     * @param textColor 标题字体颜色
     * @param drawable 排序图片资源
     * @param position 图标所处位置
     *
     * 设置表格第一个标题的字体颜色和图标
     */
    public void setListViewFirstTitleStyle(int textColor, Drawable drawable, int position) {
        if (mTitles != null && mTitles.size() > 0) {
            QuoteTitleCell quoteTitleCell = mTitles.get(0);
            quoteTitleCell.setTextColor(textColor);
            quoteTitleCell.setDrawable(drawable, position);
        }
    }


    /**
     * <br />
     * 控制脚布局Cell样式
     */
    public void setListViewFooterStyle(int backgroundColor, int textColor, float textSizeSp, int textGravity) {
        if (mListView != null) {
            // The DataCell only carries the footer's text color, size in sp and gravity to the
            // list.
            DataCell footerCell = new DataCell();
            footerCell.textColor = textColor;
            footerCell.textSize = textSizeSp;
            footerCell.gravity = textGravity;
            mListView.setFooterStyle(backgroundColor, footerCell);
        }
    }

    /**
     * @param textFooter 脚布局数据
     */
    public void setListViewFooterText(String textFooter) {
        if (mListView != null) {
            mListView.setFooterText(textFooter);
        }
    }

    /**
     * @param selector Drawable 资源
     *
     * 设置表格点击时的 Drawable 样式
     */
    public void setListViewSelector(int selector) {
        if (mListView != null) {
            mListView.setSelector(selector);
        }
    }

    /**
     *
     * @param backgroundColor 标题背景颜色
     * @param textColor 标题字体颜色
     * @param textSizeSp 标题字体大小（sp）
     * <br />
     * 设置表格标题样式， 包括表格第一个标题栏在内的所有标题Cell
     *
     */
    public void setListViewTitleStyle(int backgroundColor, int textColor, float textSizeSp) {
        if (mTitleRow != null) {
            mTitleRow.setBackgroundColor(backgroundColor);
        }
        // The color applies to every title cell, including the first; the text size changes only
        // when it is greater than 0.
        if (mTitles != null && mTitles.size() > 0) {
            for (QuoteTitleCell quoteTitleCell : mTitles) {
                if (quoteTitleCell != null) {
                    quoteTitleCell.setTextColor(textColor);
                    if (textSizeSp> 0) quoteTitleCell.setTextSize(textSizeSp);
                }
            }
        }
    }

    public void setLoadingState() {
        if (isInitDone()) {
            mLoadingHelper.setLoadingState();
        }
    }


    public void setSuccessState() {
        if (isInitDone()) {
            mLoadingHelper.setSuccessState();
        }
    }

    /**
     *
     * @param list 行情数据
     * @param isContinue   是否接着追加 [true=接着追加]
     * @param callback 回调（目前控制是否无更多数据,其他默认为true）
     *
     */
    public final void update(List<T> list, boolean isContinue, final TCallback<Boolean> callback) {
        // Before init is done the call goes back on the handler every 500 ms with the same
        // arguments until the views exist, so early data is not lost.
        if (!isInitDone()) {
            final List<T> tList = list;
            getHandler().postDelayed(() -> update(tList , isContinue, callback), 500);
            return;
        }

        // Each accepted call ends the refresh spinner first, even when the list then turns out to
        // be empty.
        finishRefreshing();

        // An empty or null list changes no rows and does not call the callback.
        if (list == null || list.size() == 0) {
            return; // 无数据, 直接跳过
        }

        if (mCells == null)
            mCells = new ArrayList<>();
        // A replace (isContinue false) resets the repeat flag and drops all stored rows, so the
        // next append is checked only against this new data.
        if (!isContinue) {
            hasRepetitiveCell = false;
        }
        if (!isContinue && mCells.size() > 0) {
            mCells.clear(); // 刷新， 移除所有数据
        }

        // Repeats are checked, and the callback runs, only when appending onto rows already
        // stored; an append onto nothing adds the list as is and does not call the callback.
        if (isContinue && mCells.size() > 0) {
            int listSize = list.size();
            list = removeDuplicationCell(list);
            int noSameListSize = list.size();
            // Once an append has had repeats, the flag stays true across later appends until an
            // append brings no new rows or a replace resets it.
            if (!hasRepetitiveCell) {
                hasRepetitiveCell = listSize != noSameListSize;
            }
            // Example: page one had 5 repeats of 20, so the flag is true and the callback got 15;
            // page two is 20 repeats, leaving 0, so the callback gets "no more" and the flag
            // resets.
            if (hasRepetitiveCell && noSameListSize == 0) {
                // 防止重复加载更多数据
                hasRepetitiveCell = false;
                if (callback != null) {
                    callback.nextStep(true, 0, "no more");
                }
                LogUtils.DEBUG.d(TAG, "追加数据是否有重复数据：有"
                        + ", 剩余数量：" + 0 + "，重复数据状态置为" + false);
            } else {
                // Otherwise the callback gets the number of new rows kept, which can be 0 when
                // there were no earlier repeats.
                if (callback != null) {
                    callback.nextStep(true, noSameListSize, "");
                }
                LogUtils.DEBUG.d(TAG, "追加数据是否有重复数据：" + (hasRepetitiveCell ? "有" : "无")
                        + ", 剩余数量：" + noSameListSize);
            }

        }
        // The list here is already without repeats, so mCells and the adapter get the same rows.
        mCells.addAll(list);

        // The adapter gets only this batch along with the append flag; its callback passes the
        // list to onSortBeforeNotification, which does nothing unless overridden.
        if (mAdapter != null) {
            mAdapter.updateList(list, isContinue,
                    (TCallback<List<T>>) (tempList, isSuccess, msg)->onSortBeforeNotification(tempList));
        }

        // Runs after the adapter update, so getCount reflects the new rows; both hooks do nothing
        // here unless overridden.
        setListViewHeight(mListView, getCount());
        onFinalUpdateInvoked(list, isContinue);
    }

    private void setMarginTop(View view, int topMargin) {
        // Applies the margin only to views inside a FrameLayout, since only
        // FrameLayout.LayoutParams are changed; null views and other parent types are left as they
        // are.
        if (view != null) {
            view.post(()-> {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams normalParams = (FrameLayout.LayoutParams) layoutParams;
                    normalParams.topMargin = topMargin;
                    view.setLayoutParams(normalParams);
                }
            });
        }
    }

    /**
     * Both title hooks build the same kind of cell by default, and createTitleLayout casts their
     * results to QuoteTitleCell, so overrides must return one.
     */
    protected ViewCell createFirstTitle(Context mContext, String title, int index) {
        return createTitleQuoteCell(mContext, title, index);
    }

    protected ViewCell createOtherTitle(Context mContext, String title, int index) {
        return createTitleQuoteCell(mContext, title, index);
    }

    /**
     * 创建行情适配器
     *
     * @return 返回初始化数据的 adapter
     */
    protected abstract AbsQuoteAdapter<T> createStockQuoteAdapter(Context mContext,
                                                                  NewConvert<T> newConvert);

    /**
     * 创建行情标题列表
     * @return 返回行情列表的标题
     */
    protected abstract List<String> createStockQuoteTitles();

    /**
     * 根据行情标题顺序， 返回行情Cell初始化状态
     * <p>
     * 与行情标题一一对应
     *
     * @return 返回初始化状态
     */
    protected abstract int[] createSortTypeByTitle(List<String> titles);

    @Override
    public float getCodeTextSizeSp() {
        return 12.0f;
    }

    public int getCount() {
        // Row count from the adapter, or 0 before initData has created it.
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    @Override
    public Rect getFirstItemSize() {
        // First-column row cell: 40% of screen width by a 55 dp row height, matching the first
        // title's width.
        return new Rect(0, 0, getFirstTitleWidth(), getItemHeight());
    }

    @Override
    public Rect getFirstTitleSize() {
        return new Rect(0, 0, getFirstTitleWidth(), getTitleHeight());
    }

    protected int getFirstTitleWidth() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The first column takes 40% of the screen width, rounded down; getItemWidth splits the
        // other 60% among the other columns.
        return (int) (dm.widthPixels * 0.4f);
    }

    public int getFirstVisiblePosition() {
        return mListView != null ? mListView.getFirstVisiblePosition() : 0;
    }

    protected int getItemBackground() {
        return Color.WHITE;
    }

    protected int getItemHeight() {
        return UIUtils.dp2px(getContext(), 55);
    }

    @Override
    public Rect getItemSize() {
        return new Rect(0, 0, getItemWidth(), getItemHeight());
    }

    @Override
    public float getItemTextSizeSp() {
        return 15f;
    }

    /**
     * 默认取 {@link KeyMark#getKey()}， 子类可重写该方法
     *
     * @param cell  行情数据
     *
     * @return  当前行情唯一值
     */
    protected String getKey(T cell) {
        // Rows that do not implement KeyMark all get the same fixed key here, so duplicate removal
        // treats them as one row unless a subclass overrides this.
        String key = "";
        if (cell instanceof KeyMark) {
            key = ((KeyMark) cell).getKey();
        }
        return key;
    }


    public int getLastVisiblePosition() {
        return mListView != null ? mListView.getLastVisiblePosition() : 0;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.dz_new_stock_quote_fragment;
    }

    public List<T> getList() {
        // Falls back to an empty immutable list before the adapter exists, so callers must not add
        // to the result.
        return mAdapter != null ? mAdapter.getList() : Collections.emptyList();
    }

    protected int getOtherColumns() {
        // Two other columns share the screen width after the first column; this value is the
        // divisor in getItemWidth.
        return 2;
    }

    protected int getTitleHeight() {
        return UIUtils.dp2px(getContext(), 35);
    }

    protected int getTitleLayoutBackground() {
        return Color.WHITE;
    }

    @Override
    public Rect getTitleSize() {
        return new Rect(0, 0, getItemWidth(), getTitleHeight());
    }


    /**
     * <p>
     * 默认值： -1
     * <p>
     * 表格默认排序状态， {@link #onSort(QuoteTitleCell, String, int)}
     *
     */
    protected int getTitleSortType() {
        // Sort type given to the first title cell; -1 by default.
        return -1;
    }

    @Override
    public float getTitleTextSizeSp() {
        return 15f;
    }

    public int getVisibleCount() {
        // Estimates the visible rows from the list's positions and falls back to 12 when the range
        // is zero or negative, as before layout when both positions are 0.
        final int visibleCount = getLastVisiblePosition() - getFirstVisiblePosition();
        return visibleCount <= 0 ? 12 : visibleCount;
    }

    /**
     *  {@link #handleFirstConvertQuoteCell(ViewCell, Object, String, DataCell, int)}
     *
     *  {@link #handleConvertQuoteCell(ViewCell, Object, int, String, DataCell, int)}
     *
     *  {@link #handleRowConvertQuoteCell(QuoteRow, Object, int)}
     *
     * 三个方法满足需求
     *
     */
    @Override
    public void handleConvertQuoteCell(ViewCell viewCell, T cell, int index, String str, DataCell dataCell,
                                       int mIndex) {

    }
    
    @Override
    public void handleFirstConvertQuoteCell(ViewCell firstCellLayout, T cell, String title,
                                            DataCell firstDataCell, int index) {

    }

    @Override
    public void handleRowConvertQuoteCell(QuoteRow quoteRow, T cell, int index) {

    }

    /**
     * 列表是否有 HeaderLayout
     **/
    public boolean hasListHeaderLayout() {
        // False before the list view exists.
        return mListView != null && mListView.hasListHeaderLayout();
    }

    /**
     * @return  默认为总是显示Footer
     */
    public boolean isAlwaysShowingFooter() {
        // Read once in initData to set whether the list footer always shows.
        return true;
    }
    public boolean isHorizontalScrolling() {
        return isHorizontalScrolling;
    }

    /**
     * 表格是否左右滑动
     *
     * @return true = yes, false = no
     */
    public boolean isMovingLeftRight() {
        // False before the list view exists; otherwise the list itself reports whether it is
        // moving sideways.
        return mListView != null && mListView.isMovingLeftRight();
    }
    protected boolean isNeedResetOtherTitleCellSortState() {
        // Passed to setSortNone for every title other than the tapped one in onSort.
        return true;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }
    public boolean isVerticalScrolling() {
        return isVerticalScrolling;
    }

    /**
     * 数据更新完成后回调
     * @param newCells 行情数据
     * @param isContinue 追加状态
     */
    protected void onFinalUpdateInvoked(List<T> newCells, boolean isContinue) {

    }

    /**
     *
     * @return  默认可以下拉刷新
     */
    protected boolean needRefreshView() {
        // Returning false makes initLayout post removeRefreshView, which takes the swipe layout
        // out and puts the list straight into the root.
        return true;
    }
}
