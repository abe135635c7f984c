/*
 * Builds a tick panel whose view switcher flips between a tick list and a deal-statistics list,
 * loads more ticks as the user scrolls, and limits how far the lists may fling. inflate() creates
 * both lists once and wires their scroll listeners to doOnScrollStateChanged. While a list is
 * dragged, that method sets a fling distance; when it goes idle, or when tick data, an empty
 * result or an error arrives, allowInterceptTask is scheduled to reset the distance to 0 three
 * seconds later. updateBSPriceVolumeData stores the quotation, pushes its previous close and
 * decimals into both adapters, and can repeat the last tick request. setTotalVolume drives a
 * two-minute handler loop that refreshes the statistics, and release() removes every pending
 * handler task.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvono.R;
import com.velvono.common.UpdatableAdapter;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.entity.ViewDealStats;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity.ViewTick;
import com.velvono.quote.entity.ViewTickItem;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;
import com.velvono.widget.NewRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * <p>逐笔 板块页面</p>
 */
public class StockBSTickDataWrap extends BSTickDataWrap {
    /**
     * Starts true and is set again by requestDealStatistics; updateBSPriceVolumeData clears it
     * when it repeats a tick request, so one tick request follows the first quotation and each
     * statistics request.
     */
    private boolean needRequestTick = true;
    /**
     * 上一次点击的tick类型
     */
    private int lastTickType = -1;

    /**
     * Holds default colours until setTickSettingAdapter supplies a non-null adapter; inflate reads
     * its colours once, so a later adapter does not recolour views that already exist.
     */
    private TickAdapter.TickSettingAdapter settingAdapter = new TickAdapter.TickSettingAdapter();

    /**
     * Chooses between the landscape and portrait dimension resources that inflate uses for item
     * height and root height.
     */
    private final boolean isLandscape;

    StockBSTickDataWrap(Context context, ViewGroup layout, ViewSimpleStock stock, int dec, String url, boolean isLandscape) {
        super(context, layout, stock, dec, url);
        this.isLandscape = isLandscape;
    }

    /**
     * 一次请求tick数量
     * **/
    @Override
    int getDefaultEachRequestCount() {
        // Also acts as the minimum loaded count for paging: with fewer than 50 rows,
        // checkRequestMore never asks for more ticks.
        return 50;
    }

    /**
     * Runs allowInterceptTask and updateVolume on the main thread; release clears every task it
     * holds.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());//handler切换到主线程

    /**
     * 排序：是否在底部 -- 累进等
     **/
    private boolean isScrollBottomEnable = false;
    /**
     * Last visible tick position, recorded just before a page request in reverse mode; while it is
     * -1, handleScrollCallback scrolls to the last item instead of shifting by the number of rows
     * added.
     */
    private int lastToBottom = -1;

    private boolean isTickListScrolling = false;

    /**
     * 更新时间 2分钟
     */
    private static final long CHECK_VOLUME_UPDATE_TIME = 2 * 60 * 1000;
    /**
     * 下次是否更新
     */

    private boolean isVolumeUpdated = false;
    /**
     * 是否已经延迟定时器
     */
    private boolean isPostDelayedStart = false;


    private NewRecyclerView tickRecyclerView;
    private NewRecyclerView statsRecyclerView;
    /**
     * Created only in inflate and null before that, so setup and setTotalVolume touch it only
     * after inflation.
     */
    private DealStatisticsAdapter mStatsAdapter;
    private ViewSwitcher mSwitcher;

    @Override
    public View inflate() {
        // The first call returns the inflated view; repeat calls return the root layout found by
        // that call instead of inflating again.
        if (isInflated) {
            return mRootLayout;
        }

        // Because mParentView is given as the root, the layout is attached to it and the returned
        // view is the parent, so the lookups below search within the parent.
        View rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.dz_item_landscape_tick_stats, mParentView);

        tickRecyclerView = rootView.findViewById(R.id.stock_detail_tick_list_view_id);
        statsRecyclerView = rootView.findViewById(R.id.stock_detail_stats_list_view_id);
        mBuyLevel2View = rootView.findViewById(R.id.teletext_buy_level2_id);
        mRootLayout = rootView.findViewById(R.id.stock_detail_hk_tick_root_layout_id);

        tickLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        tickRecyclerView.setLayoutManager(tickLayoutManager);
        tickRecyclerView.setAdapter(mAdapter);
        tickRecyclerView.setItemAnimator(null);
        // In reverse display the list follows the bottom; the bottom-change callback hands each
        // new scroll state to handleScrollCallback.
        if (mAdapter.isShowReverse()) {//需要趋于底部
            isScrollBottomEnable = true;
            setChangeBottomCallback((newState, scrollDetail) -> handleScrollCallback(newState));
        }
        tickRecyclerView.setBackgroundColor(settingAdapter.tickDealStatsItemBackgroundColor);
        statsRecyclerView.setBackgroundColor(settingAdapter.tickDealStatsItemBackgroundColor);
        tickRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                try {
                    // Failures in the paging and fling logic are only logged, so a scroll event
                    // never crashes the panel.
                    if (tickRecyclerView != null
                            && tickLayoutManager != null
                            && mAdapter != null) {
                        doOnScrollStateChanged(tickRecyclerView, tickLayoutManager, mAdapter.getItemCount(), newState);
                    }
                } catch (Exception e) {
                    LogUtils.DEBUG.e("StockBSTickDataWrap", "莫名其实的空异常：异步异常?");
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // In reverse mode paging is driven by scroll-state changes alone; otherwise every
                // scroll frame updates the visible count and may request more ticks.
                if (tickLayoutManager == null || mAdapter == null || mAdapter.isShowReverse()) {
                    return;
                }
                int first = tickLayoutManager.findFirstVisibleItemPosition();
                int last = tickLayoutManager.findLastVisibleItemPosition();
                mAdapter.setVisibleCount(last - first + 1);
                checkRequestMore(first, last);
            }
        });
        // setOrientation and setColorAdapter must be called before inflate, because the stats
        // adapter receives their values only here.
        mStatsAdapter = new DealStatisticsAdapter(mContext, orientation, colorAdapter);
        mStatsAdapter.setLastClose(lastClosePrice);
        mStatsAdapter.setMarketId(mStock.getMarketId());
        mStatsAdapter.setTotalVolume(mVolume);
        mStatsAdapter.setDec(mDec);

        // Runs after the stats adapter exists, so a quotation that arrived before inflation still
        // supplies its previous close and decimals.
        setup();
        final LinearLayoutManager statsLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        statsRecyclerView.setLayoutManager(statsLayoutManager);
        statsRecyclerView.setAdapter(mStatsAdapter);
        statsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                try {
                    doOnScrollStateChanged(statsRecyclerView, statsLayoutManager, mStatsAdapter.getItemCount(), newState);
                } catch (Exception e) {
                    LogUtils.DEBUG.e("StockBSTickDataWrap", "莫名其实的空异常：异步异常?");
                }
            }
        });

        RadioGroup radioGroup = rootView.findViewById(R.id.stock_detail_radio_group_id);
        RadioButton tickRadioButton = rootView.findViewById(R.id.stock_detail_tick_id);
        RadioButton statsRadioButton = rootView.findViewById(R.id.stock_detail_stats_id);
        tickRadioButton.setBackgroundColor(settingAdapter.tickDealStatsItemBackgroundColor);
        tickRadioButton.setTextColor(UIUtils.getColorStateList(mContext, settingAdapter.tickDealStatsTabTextColorSelector));
        statsRadioButton.setBackgroundColor(settingAdapter.tickDealStatsItemBackgroundColor);
        statsRadioButton.setTextColor(UIUtils.getColorStateList(mContext, settingAdapter.tickDealStatsTabTextColorSelector));

        radioGroup.setBackgroundColor(settingAdapter.tickDealStatsBackgroundColor);
        mRootLayout.setBackgroundResource(settingAdapter.tickDealStatsTabBackgroundSelector);
        // Selecting the statistics tab fetches statistics on every selection; selecting the tick
        // tab only shows the existing list.
        radioGroup.setOnCheckedChangeListener((radioGroupView, checkedId) -> {
            if (checkedId == R.id.stock_detail_tick_id) {
                mSwitcher.setDisplayedChild(0);
            } else if (checkedId == R.id.stock_detail_stats_id) {
                mSwitcher.setDisplayedChild(1);
                requestDealStatistics();
            }
        });

        // Assigned after the listener is registered; this works because the listener reads the
        // field only when a tab is checked.
        mSwitcher = rootView.findViewById(R.id.stock_detail_hk_tick_stats_switcher_id);
        // Posting defers the height changes until the switcher's message queue runs, which is
        // after this method returns.
        mSwitcher.post(() -> {
            // 按横竖屏设置条目高度和父布局高度
            mAdapter.setItemHeight((int) UIUtils.getDimen(mContext,
                isLandscape ? R.dimen.chart_view_tick_height_landscape : R.dimen.chart_view_tick_height_portrait));
            UIUtils.setViewHeight(mRootLayout,
                (int) UIUtils.getDimen(mContext,
                    isLandscape ? R.dimen.chart_view_tick_parent_height_landscape : R.dimen.chart_view_tick_parent_height_portrait));
        });
        // The level-2 purchase row is always hidden.
        checkLevel2State();
        isInflated = true;
        return rootView;
    }

    /**
     * When a list goes idle, this schedules the fling reset and, for the tick list only, checks
     * paging. Otherwise it estimates the space above and below from the first child's height.
     * Example: height 40, first 10, last 19, 100 items gives top = 400 - 20 = 380 and bottom = 80
     * * 40 + 20 = 3220.
     */
    private void doOnScrollStateChanged(NewRecyclerView recyclerView, LinearLayoutManager layoutManager, int totalItemCount, int newState) {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        boolean isTickList = recyclerView == tickRecyclerView;
        if (isTickList) {
            mAdapter.setVisibleCount(lastVisibleItem - firstVisibleItem + 1);
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            isTickListScrolling = false;
            //滚动结束, 需要recovery并且清除fling参数
            recoveryParentIntercept();
            if (isTickList) {
                checkRequestMore(firstVisibleItem, lastVisibleItem);
            }
        } else {
            // Any scroll gesture turns off following the bottom until checkRequestMore sees the
            // last item visible again.
            isScrollBottomEnable = false;
            // With no attached child, getChildAt(0) returns null; the exception that follows is
            // caught and logged by the listener.
            int itemHeight = recyclerView.getChildAt(0).getHeight();
            //无法获知是否滑动到最顶部或者最底部，只能用itemSize相对近似处理
            int emptySpaceTop = firstVisibleItem * itemHeight - itemHeight / 2;
            int emptySpaceBottom = (totalItemCount - lastVisibleItem - 1) * itemHeight + itemHeight / 2;
            LogUtils.DEBUG.e("BSTickDataWrap", "onScrollStateChanged(newState=" + newState + ")[first="
                    + firstVisibleItem + ", last=" + lastVisibleItem + ", count=" + totalItemCount + ", itemHeight="
                    + itemHeight + ", spaceTop=" + emptySpaceTop + ", spaceBottom=" + emptySpaceBottom + "]");
            //如果用户手指抬起没有fling，那只要recovery
            disallowParentIntercept(newState == RecyclerView.SCROLL_STATE_DRAGGING ? emptySpaceBottom : -1);
            // Only dragging passes the bottom space as the fling distance and sets the fling
            // space; settling passes -1 and leaves the fling space unchanged.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                recyclerView.setFlingSpace(emptySpaceTop, emptySpaceBottom);
            }
        }
    }

    /**
     * Both lists get the same distance, whichever one scrolled.
     */
    private void disallowParentIntercept(int size) {
        tickRecyclerView.setFlingDistance(size);
        statsRecyclerView.setFlingDistance(size);
    }

    /**
     * When dragging while following the bottom, jumps to the last item if there are at least two.
     * When idle, scrolls 100 ms later either to the last item or, after a page load, to the saved
     * position shifted by the rows added. Example: lastToBottom 30, saved count 50, now 100 gives
     * pos 80.
     */
    private void handleScrollCallback(int newState) {
        int itemCount = mAdapter.getItemCount();
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && isScrollBottomEnable) {
            int bottomPos = itemCount - 1;
            if (bottomPos > 0) {
                tickRecyclerView.smoothScrollToPosition(bottomPos);
                return;
            }
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE && itemCount > 0) {
            final int pos;
            //是不是一直累计自动往下?
            if (lastToBottom == -1) {
                pos = itemCount - 1;
            } else {
                // The tag holds the item count saved in checkRequestMore together with
                // lastToBottom, so it is always present when this branch runs.
                int addition = itemCount - (int) tickRecyclerView.getTag(tickRecyclerView.getId());
                pos = lastToBottom + addition;
            }
            if (pos > 0) {
                tickRecyclerView.postDelayed(() -> {
                    tickRecyclerView.smoothScrollToPosition(pos);
                    mAdapter.getItem(pos);
                }, 100);
            }
        }
    }

    /**
     * Treats the list as at the bottom when the rows after the last visible one are no more than
     * one visible span. Example: total 60, first 45, last 54 gives 6 <= 9, so it requests more
     * ticks after the last item.
     */
    private void requestMoreInScrollingUp(int totalItemCount, int firstVisibleItem, int lastVisibleItem, int eachRequestCount) {
        boolean reachBottom = (totalItemCount - lastVisibleItem) <= (lastVisibleItem - firstVisibleItem);//是否滑动到了底部
        if (reachBottom && !isGettingMore()) {
            if (totalItemCount >= eachRequestCount) {
                //已加载数量不少于每次请求的数量
                ViewTickItem item = mAdapter.getLastItem();
                if (item != null) {
                    requestMoreTickData(item);
                }
            }
        }
    }

    /**
     * Does nothing on an empty list; in reverse mode it pages near the top, otherwise near the
     * bottom.
     */
    private void checkRequestMore(int firstVisibleItem, int lastVisibleItem) {
        int totalItemCount = mAdapter.getItemCount();
        if (totalItemCount <= 0) {
            return;
        }

        int eachRequestCount = getDefaultEachRequestCount();
        if (mAdapter.isShowReverse()) {
            // 新数据，在getTag的时候，很可能不是实际的itemCount，也就可能误判为在最底层
            // 并且一直recycle了总是在最底层
            int pos = totalItemCount - 1;
            // 滑动中顶下方的位置与最底部的distance小于等于自身一页的数量，就去更新
            isScrollBottomEnable = (lastVisibleItem == pos);//是否滑动到了最底部
            // Near the top means the first visible position is no more than the visible span.
            // Example: first 5, last 20 gives 5 <= 15, so it requests unless the last item is
            // visible.
            boolean shouldRequest = firstVisibleItem <= (lastVisibleItem - firstVisibleItem)
                    && firstVisibleItem >= 0;
            if (shouldRequest
                    && !isGettingMore()
                    && totalItemCount >= eachRequestCount
                    && lastVisibleItem != pos) {
                // In reverse mode the first list item anchors the request; normal mode uses the
                // last item.
                ViewTickItem item = (ViewTickItem) mAdapter.getList().get(0);
                if (item != null) {
                    lastToBottom = lastVisibleItem;
                    //记录请求前的数量，用于数据返回后定位
                    tickRecyclerView.setTag(tickRecyclerView.getId(), totalItemCount);
                    requestMoreTickData(item);
                }
            }
        } else {
            requestMoreInScrollingUp(totalItemCount, firstVisibleItem, lastVisibleItem, eachRequestCount);
        }
    }

    /**
     * The request is keyed by this object's hashCode string. A successful non-empty result is
     * applied in two switcher posts, which clear the list and then fill it in order on the main
     * thread; errors or empty results leave the current list as it is.
     */
    private void requestDealStatistics() {
        new NewQuotationPresenter(mUrl)
                .requestDealStatisticsList("" + hashCode(), mStock, new UpdatableAdapter<ViewDealStats>() {
                    @Override
                    public void onUpdateDataList(List<ViewDealStats> list, int errorCode, String errorMsg) {
                        if (errorCode == 0 && list.size() > 0) {
                            List list1 = list.get(0).getDealStatsList();
                            if (list1.size() > 0) {
                                mSwitcher.post(() -> {
                                    mStatsAdapter.update(new ArrayList<>(0), false);
                                });
                                mSwitcher.post(() -> {
                                    mStatsAdapter.update(list1, false);
                                });
                            }
                        }
                    }
                }, 1);
        // Set whatever the response, so the next quotation update requests ticks again.
        needRequestTick = true;
    }

    @Override
    public void release() {
        // 如果有定时器，这里释放
        handler.removeCallbacks(allowInterceptTask);
        // This also drops a pending updateVolume, which stops the volume loop. isPostDelayedStart
        // stays true, so a later setTotalVolume restarts the loop only if the adapter's previous
        // total was 0.
        handler.removeCallbacksAndMessages(null);
        LogUtils.DEBUG.d("成交统计", "释放定时器");
    }

    @Override
    public void setTickSettingAdapter(TickAdapter.TickSettingAdapter adapter) {
        super.setTickSettingAdapter(adapter);
        // A null adapter keeps the current one.
        if (adapter != null) {
            settingAdapter = adapter;
        }
    }


    @Override
    public boolean isPanelVisible(int height) {
        // Before inflation the panel counts as not visible.
        if (mSwitcher == null) {
            return false;
        }
        int[] locations = new int[2];
        mSwitcher.getLocationOnScreen(locations);
        // True when the switcher's bottom edge on screen lies below the given height. Example: top
        // 900, height 400 and limit 1200 gives 1300 > 1200.
        return locations[1] + mSwitcher.getHeight() > height;
    }


    @Override
    public void requestLayoutBy(int height) {
        // If the height minus 20 dp is not positive, both the item height and the superclass
        // layout are skipped.
        int contentHeight = height
                - UIUtils.dp2px(mContext, 20);
        if (contentHeight > 0 && mAdapter != null) {
            mAdapter.setItemHeight(contentHeight);
            super.requestLayoutBy(height);
        }
    }

    /**
     * 移动拦截
     */
    private final Runnable allowInterceptTask = () -> {
        //这里相当于 按状态还原最初的测量的参数为0
        if (tickRecyclerView != null) {
            tickRecyclerView.setFlingDistance(0);
        }
        if (statsRecyclerView != null) {
            statsRecyclerView.setFlingDistance(0);
        }
    };

    /**
     * Restarts a three-second timer, so the fling distance drops to 0 only three seconds after the
     * most recent idle state or data callback. The task checks both views for null because data
     * callbacks can arrive before inflation.
     */
    private void recoveryParentIntercept() {
        handler.removeCallbacks(allowInterceptTask);
        handler.postDelayed(allowInterceptTask, 3000);
    }

    @Override
    public void onUpdateDataList(List<? extends ViewTick> list, int errorCode, String errorMsg, boolean isMore) {
        super.onUpdateDataList(list, errorCode, errorMsg, isMore);
        // Every data, empty or error callback also restarts the fling-reset timer.
        recoveryParentIntercept();
    }

    @Override
    public void onUpdateEmptyList(String errorMsg, boolean isMore) {
        super.onUpdateEmptyList(errorMsg, isMore);
        recoveryParentIntercept();
    }

    @Override
    public void onUpdateError(int errorCode, String errorMsg, boolean isMore) {
        super.onUpdateError(errorCode, errorMsg, isMore);
        recoveryParentIntercept();
    }

    @Override
    public void requestTickData(int tickType) {
        // Remembered so that updateBSPriceVolumeData and getTickType can reuse it; it stays -1
        // until the first request.
        lastTickType = tickType;
        super.requestTickData(tickType);
    }

    @Override
    public int getTickType() {
        return lastTickType;
    }


    @Override
    public void updateBSPriceVolumeData(ViewQuotation symbol) {
        mSymbol = symbol;
        setup();
        if (mAdapter != null) {
            mAdapter.setDec(symbol.getDec());
        }
        // Returns early while no tick type has been requested, leaving the flag set so a later
        // quotation can still trigger the request.
        if (needRequestTick) {
            int tickType = lastTickType;
            if (tickType == -1) {
                return;
            }
            needRequestTick = false;
            requestTickData(tickType);
        }
    }


    /**
     * Before inflation or before the first quotation the stats adapter is left alone; the base
     * class's previous close is updated whenever a quotation is present.
     */
    private void setup() {
        if (mSymbol != null && mStatsAdapter != null) {
            mStatsAdapter.setLastClose(mSymbol.getPrevClose());
            // 设置统计数据的dec
            mStatsAdapter.setDec(mSymbol.getDec());
        }
        if (mSymbol != null) {
            setLastClosePrice(mSymbol.getPrevClose());
        }
    }

    /**
     * 设置Color Adapter
     **/
    private DealStatisticsAdapter.ColorAdapter colorAdapter;

    @Override
    public void setColorAdapter(DealStatisticsAdapter.ColorAdapter adapter) {
        this.colorAdapter = adapter;
    }

    /**
     * Read only when inflate creates the stats adapter.
     */
    private int orientation;

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }


    private LinearLayoutManager tickLayoutManager;


    /**
     * Always stores the volume. After inflation it marks an update and, if the timer is idle or
     * the previous total was 0, refreshes immediately and starts the two-minute timer. Later calls
     * only set the flag, so the next timer tick refreshes once for all of them.
     */
    @Override
    public void setTotalVolume(double volume) {
        mVolume = volume;
        if (mStatsAdapter != null) {
            isVolumeUpdated = true;
            //判断原始的总量是什么样子
            double oldVolume = mStatsAdapter.getTotalVolume();
            mStatsAdapter.setTotalVolume(volume);
            if ((oldVolume == 0d) || !isPostDelayedStart) {
                isPostDelayedStart = true;
                mStatsAdapter.notifyDataSetChanged();
                //2分钟之后，进行数据判断
                postDelayed();
            }
        }
    }

    /**
     * Each tick that sees pending updates refreshes the statistics list once, batching every
     * volume change from the past two minutes.
     */
    private final Runnable updateVolume = new Runnable() {
        @Override
        public void run() {
            // The timer keeps running only while volume updates keep arriving; a quiet interval
            // stops it and clears isPostDelayedStart so the next update starts it again.
            if (isVolumeUpdated) {
                //表明前一次的没有更新成功
                isVolumeUpdated = false;
                mStatsAdapter.notifyDataSetChanged();
                postDelayed();
            } else {
                isPostDelayedStart = false;
            }
        }
    };

    private void postDelayed() {
        handler.postDelayed(updateVolume, CHECK_VOLUME_UPDATE_TIME);
    }

    /**
     * Kept so that the stats adapter created later in inflate starts with the latest total.
     */
    private double mVolume;

    private TextView mBuyLevel2View;//购买level2

    private ViewQuotation mSymbol;

    private void checkLevel2State() {
        //设置 隐藏掉 购买这一栏
        mBuyLevel2View.setVisibility(View.GONE);
    }


}
