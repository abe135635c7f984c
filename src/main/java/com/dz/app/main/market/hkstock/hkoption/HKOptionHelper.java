/*
 * Lays out an option chain as three aligned columns: call quotes on the left, strike prices in the
 * middle and put quotes on the right, with each row index shared across all three. The constructor
 * links four horizontal scroll views so that moving one moves the others, and builds the left
 * title row in reverse so the titles mirror around the strike column. updateOptionList fills the
 * columns and scrolls near the strike closest to the underlying price. Scroll stops and root
 * scroll changes recompute a window of visible rows, which setupPushList passes to the Interaction
 * for push registration. Incoming pushes update only rows inside that window and are dropped while
 * a scroll is in progress.
 */
package com.dz.app.main.market.hkstock.hkoption;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.market.util.ScrollCallbackHelper;
import com.dz.app.main.market.util.TransferUtils;
import com.dz.app.main.web.presenter.ScrollEventConsumeListener;
import com.dz.common.BUtils;
import com.velvono.app.MessageEvent;
import com.velvono.quote.UpdateQuotePushView;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSymbol;
import com.velvono.quote.list.BivariateTableView;
import com.velvono.quote.list.LinkageHelper;
import com.velvono.quote.list.SyncHorizontalScrollView;
import com.velvono.quote.list.SyncScrollView;
import com.velvono.util.LogUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 港股期权列表
 */
public class HKOptionHelper implements UpdateQuotePushView, SyncScrollView.OnScrollBottomListener, Runnable {
    static final String TAG = "期权";
    /**
     * These values are the list types used by setupPushList. CALL registers an empty put list, PUT
     * registers an empty call list, and ALL registers both.
     */
    public static final int ALL = 0;// 显示所有列表
    public static final int CALL = 1; //只显示认购列表
    public static final int PUT = 2;//只显示认沽列表
    private final SyncHorizontalScrollView leftTopScrollView;
    private final SyncHorizontalScrollView leftBottomScrollView;
    private final SyncHorizontalScrollView rightBottomScrollView;
    private final LinearLayout leftTopLayout;
    private final OptionTableView leftBottomTableView;
    private final LinearLayout rightTopLayout;
    private final OptionTableView rightBottomTableView;
    private final StrikePriceTableView centerLayout;
    private final ScrollView allVerScrollView;
    /**
     * Set back to true by the constructor's posted scroll, then cleared by the first posted task
     * in updateOptionList, so the left bottom table is scrolled to its horizontal end only once.
     */
    private boolean isFirst = true;
    /**
     * While true, both public push entry points return without applying anything. It is cleared in
     * the finally block of onScrollStopped and by run(), which is posted 100 ms after the last
     * horizontal scroll change.
     */
    private boolean needInterceptPush = false;
    /**
     * Row index at the top of the vertical scroll, computed as scrollY / item height; for example,
     * scrollY 250 with 40-pixel rows gives row 6.
     */
    private int firstVisiblePosition = 0;
    /**
     * Exclusive end of the visible row window. It holds 10 until setupPushList or updatePushList
     * recomputes it.
     */
    private int lastVisiblePosition = 10;
    /**
     * Screen y coordinates of the visible area. The bottom starts at the screen height and the top
     * at 0, so before any onRootScrollChanged call the whole screen counts as visible.
     */
    private int visibleBottom = 0;
    private int visibleTop = 0;
    private final Handler mHandler;
    private SimpleStock mStock;
    private int listType = 0; // 0: 全量， 1：认购， 2：认沽
    private final Context mContext;
    // 标题列数
    private int columnCount;
    /**
     * Host callback that decides whether push registration is allowed and receives the visible
     * call and put rows.
     */
    private final Interaction mInteraction;
    /**
     * Told that scrolling was consumed 200 ms after the vertical scroll stops at row 0.
     */
    private ScrollEventConsumeListener scrollConsumeListener;

    /**
     * Finds the scroll views and tables under root, sizes every linkage from the left bottom
     * table, and cross-links the four horizontal scroll views. It also sets the initial horizontal
     * position and the push blocking during horizontal scrolls.
     */
    public HKOptionHelper(
            Context context,
            View root,
            Interaction inter,
            boolean isLand) {
        mContext = context;
        mInteraction = inter;
        mHandler = new Handler(Looper.getMainLooper());

        // The vertical scroll view is registered with this helper, so its scroll changes and stops
        // drive push blocking and the visible row window.
        SyncScrollView scrollView = root.findViewById(R.id.strike_price_scroll_layout_id);
        SyncHorizontalScrollView topLeftScrollView = root.findViewById(R.id.left_top_hor_scroll_layout_id);
        SyncHorizontalScrollView bottomLeftScrollView = root.findViewById(R.id.left_bottom_hor_scroll_layout_id);
        SyncHorizontalScrollView topRightScrollView = root.findViewById(R.id.right_top_hor_scroll_layout_id);
        SyncHorizontalScrollView bottomRightScrollView = root.findViewById(R.id.right_bottom_hor_scroll_layout_id);

        scrollView.setOnScrollBottomListener(this);

        this.allVerScrollView = scrollView;
        this.leftTopScrollView = topLeftScrollView;
        this.leftBottomScrollView = bottomLeftScrollView;
        this.rightBottomScrollView = bottomRightScrollView;

        this.leftTopLayout = root.findViewById(R.id.left_top_layout_id);
        this.leftBottomTableView = root.findViewById(R.id.left_bottom_table_layout_id);
        this.rightTopLayout = root.findViewById(R.id.right_top_layout_id);
        this.rightBottomTableView = root.findViewById(R.id.right_bottom_table_layout_id);
        this.centerLayout = root.findViewById(R.id.strike_price_layout_id);

        // Landscape mode is set on both tables before the titles and linkages read the item size
        // from the left table.
        setLandscape(isLand);

        String[] titles = mContext.getResources().getStringArray(R.array.hk_option_titles);
        createTitles(titles);

        // Every linkage, including the vertical one, gets the same item width and a visible count
        // equal to the left table's minimum column count.
        setup(leftTopScrollView.getLinkage());
        setup(leftBottomScrollView.getLinkage());
        setup(topRightScrollView.getLinkage());
        setup(rightBottomScrollView.getLinkage());
        setup(scrollView.getLinkage());

        // Each view links its partner on the same side as positive and the two views on the other
        // side as negative, which matches the left titles being laid out in reverse order.
        addHorizontalLinkageView(leftTopScrollView.getLinkage(),
                leftBottomScrollView, topRightScrollView, rightBottomScrollView);
        addHorizontalLinkageView(leftBottomScrollView.getLinkage(),
                leftTopScrollView, topRightScrollView, rightBottomScrollView);
        addHorizontalLinkageView(topRightScrollView.getLinkage(),
                rightBottomScrollView, leftTopScrollView, leftBottomScrollView);
        addHorizontalLinkageView(rightBottomScrollView.getLinkage(),
                topRightScrollView, leftTopScrollView, leftBottomScrollView);

        // This is posted so it runs after layout, when the maximum scroll X is known. Scrolling
        // the left side fully to its end brings its last-added title, titles[0], into view next to
        // the strike column.
        root.post(() -> {
            topLeftScrollView.scrollTo(bottomLeftScrollView.getLinkage().getMaxScrollX(), 0);
            isFirst = true;
        });

        // Each horizontal change blocks pushes and restarts a 100 ms timer. run() lifts the block
        // only once scrolling has paused for that long.
        leftTopScrollView.setOnScrollChangeListener2((scrollX, scrollY, oldScrollX, oldScrollY) -> {
            setNeedInterceptPush(true);
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 100);
        });

        visibleBottom = UIUtils.getScreenRect(context).height();
    }

    private void addHorizontalLinkageView(
            LinkageHelper.Linkage linkage,
            View first,
            View second,
            View last) {
        linkage.addPositiveLinkageView(first);
        linkage.addNegativeLinkageView(second);
        linkage.addNegativeLinkageView(last);
    }

    /**
     * Builds a one-line, centred title cell sized to the left table's item width and height.
     */
    private TextView createItem(String title) {
        TextView item = new TextView(mContext);
        item.setText(title);
        item.setTextSize(10);
        item.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_hk_option_list_title));
        item.setGravity(Gravity.CENTER);
        item.setLines(1);
        item.setLayoutParams(new LinearLayout.LayoutParams(getItemWidth(), getItemHeight()));
        return item;
    }

    /**
     * Adds one cell per title to each side. The left side counts index down, so titles A, B, C
     * appear as C, B, A on the left and A, B, C on the right. columnCount then sizes both tables.
     */
    private void createTitles(String[] titles) {
        if (titles == null) return;
        int len = titles.length;
        int index = len - 1;
        for (int i = 0; i < len; i++) {
            TextView topLeftItem = createItem(titles[index--]);
            TextView topRightItem = createItem(titles[i]);
            leftTopLayout.addView(topLeftItem);
            rightTopLayout.addView(topRightItem);
        }
        columnCount = len;
    }

    /**
     * Converts the whole list to stocks and opens the detail screen at the tapped index. If that
     * throws, it retries once on the main handler after 10 ms and logs the first error. A second
     * failure is logged and the click is ignored.
     */
    private void doCallPutClicked(final String from, final List<ViewQuotation> sourceList, final int index) {
        try {
            List<BaseStock> stockList = transferOption(sourceList);
            StockDetailActivity.start(mContext, stockList, index);
        } catch (Exception e) {
            mHandler.postDelayed(() -> {
                try {
                    List<BaseStock> stockList = transferOption(sourceList);
                    StockDetailActivity.start(mContext, stockList, index);
                } catch (Exception e1) {
                    LogUtils.ERROR.e(TAG, from + ">>再次尝试还是发生异常，忽略当前点击事件。", e1);
                }
            }, 10);
            LogUtils.ERROR.e(TAG, from + ">>期权定时刷新，此处有异步崩溃的情况", e);
        }
    }

    /**
     * Returns the distance between the strike at index and base, or 0 when the index is out of
     * range; for example, strike 52.5 with base 50.0 gives 2.5.
     */
    private double getAvgOptionPrice(List<ViewQuotation> data, int index, double base) {
        if (data.size() > index && index >= 0) {
            ViewQuotation item = data.get(index);
            return Math.abs(item.getStrikePrice() - base);
        }
        return 0;
    }

    /**
     * Copies rows start to end-1 from the table. The ArrayList capacity is end - start, so end
     * below start throws IllegalArgumentException.
     */
    private List<ViewQuotation> getList(int start, int end, OptionTableView view) {
        List<ViewQuotation> list = new ArrayList<>(end - start);
        for (int i = start; i < end; i++) {
            ViewQuotation item = view.getItem(i);
            list.add(item);
        }
        return list;
    }

    /**
     * Returns NaN when the index is out of range, which lets updateOptionList fall back to the
     * put-side strike.
     */
    private double getStrikePrice(List<ViewQuotation> data, int index) {
        if (data.size() > index && index >= 0) {
            ViewQuotation item = data.get(index);
            return item.getStrikePrice();
        }
        return Double.NaN;
    }

    /**
     * 设置横屏模式
     */
    private void setLandscape(boolean landscape) {
        leftBottomTableView.setLandscape(landscape);
        rightBottomTableView.setLandscape(landscape);
    }

    private void setup(LinkageHelper.Linkage linkage) {
        int itemWidth = getItemWidth();
        int minColumnCount = leftBottomTableView.getMinColumnCount();
        linkage.setItemWidth(itemWidth);
        linkage.setVisibleCount(minColumnCount);
    }

    /**
     * Keeps only market id and code for each option, in list order, so the index passed to the
     * detail screen still matches the tapped row.
     */
    private List<BaseStock> transferOption(List<ViewQuotation> source) {
        List<BaseStock> optionList = new ArrayList<>(source.size());
        for (ViewQuotation item : source) {
            optionList.add(new BaseStock(item.getMarketId(), item.getCode()));
        }
        return optionList;
    }

    /**
     * Returns rows from firstVisiblePosition up to lastVisiblePosition (exclusive), capped by the
     * table's row count. A tableType of 0 selects the call table and any other value the put
     * table. The result is empty when the window is empty.
     */
    public List<ViewQuotation> getCurrentList(int tableType) {
        int firstIndex = firstVisiblePosition;
        int lastIndex = lastVisiblePosition;
        List<ViewQuotation> list = new ArrayList<>();

        BivariateTableView symbolTableView;
        if (tableType == 0) {//left
            symbolTableView = leftBottomTableView;
        } else {
            symbolTableView = rightBottomTableView;
        }
        for (int i = firstIndex; i < lastIndex && i < symbolTableView.getCount(); i++) {
            ViewQuotation item = (ViewQuotation) symbolTableView.getItem(i);
            list.add(item);
        }
        return list;
    }

    /**
     * True only when the visible bottom lies below the visible top.
     */
    public boolean isVisibleToUser() {
        return visibleBottom > visibleTop;
    }

    /**
     * The host must call this when the outer container scrolls. The top comes from the vertical
     * scroll view's screen position and the bottom from ScrollCallbackHelper.
     */
    public void onRootScrollChanged() {
        visibleTop = getVisibleTop();
        visibleBottom = ScrollCallbackHelper.INSTANCE.getScrollViewBottom();
    }

    @Override
    public void onScrollBottom(View bottom, int l, int t, int oldl, int oldt) {

    }

    /**
     * Recomputes the first visible row and re-registers pushes for the new window. At row 0 it
     * also posts MessageEvent(25) and, after 200 ms, reports the scroll as consumed. The finally
     * block clears push blocking even when the view is hidden or an exception occurs.
     */
    @Override
    public void onScrollStopped(View stop, int scrollY) {
        try {
            if (mInteraction != null && isVisibleToUser()) {
                this.firstVisiblePosition = scrollY / getItemHeight();
                setupPushList(listType);
                if (firstVisiblePosition == 0 && scrollConsumeListener != null) {
                    EventBus.getDefault().post(new MessageEvent(25));
                    stop.postDelayed(() -> scrollConsumeListener.onScrollingConsumed(true, 1), 200);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setNeedInterceptPush(false);
        }
    }

    /**
     * Vertical scrolling blocks pushes until onScrollStopped clears the block.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        setNeedInterceptPush(true);
    }

    /**
     * Posted by the horizontal scroll listener and the first to run after 100 ms without further
     * changes.
     */
    @Override
    public void run() {
        setNeedInterceptPush(false);
    }

    /**
     * The stock is also reapplied to both tables on every updateOptionList call.
     */
    public void setSimpleStock(SimpleStock stock) {
        mStock = stock;
        if (leftBottomTableView != null) {
            leftBottomTableView.setSimpleStock(stock);
        }
        if (rightBottomTableView != null) {
            rightBottomTableView.setSimpleStock(stock);
        }
    }

    public void setScrollConsumeListener(ScrollEventConsumeListener scrollConsumeListener) {
        this.scrollConsumeListener = scrollConsumeListener;
    }

    /**
     * Stores the list type, recomputes the visible window and, if the Interaction allows it,
     * registers the visible rows. For example, with a visible height of 500, 40-pixel rows and
     * first row 6, 12 full rows fit, and 480 < 500 adds a partial row, giving last = 19. The
     * window is updated even when registration is disabled.
     */
    public void setupPushList(int listType) {
        if (this.listType != listType) this.listType = listType;
        if (visibleBottom > visibleTop) {
            // 当期可见区域
            int visibleHeight = visibleBottom - visibleTop;
            /*
             * 显示项目的个数 = 可见区域的高度 / 每个项目的高度
             */
            int itemHeight = getItemHeight();
            int visibleCount = visibleHeight / itemHeight;
            /*
             * 是否存在最后一屏展示不完的项目
             */
            int tail = visibleCount * itemHeight < visibleHeight ? 1 : 0;
            /*
             * 最后一个显示项目的位置
             */
            lastVisiblePosition = firstVisiblePosition + visibleCount + tail;
        } else {
            // 控件处于隐藏状态
            /*
             * 最后一个显示项目的位置
             */
            lastVisiblePosition = 0;
        }
        // 实施推送注册
        if (!mInteraction.isRegisterPushEnable()) return;
        // In one-sided modes the unused side is sent as an empty list, so only the shown side is
        // registered.
        List<ViewQuotation> callList = (listType == HKOptionHelper.PUT ? new ArrayList<>() : getCurrentList(0));
        List<ViewQuotation> putList = (listType == HKOptionHelper.CALL ? new ArrayList<>() : getCurrentList(1));
        mInteraction.registerPush(callList, putList);
    }

    /**
     * Implemented by the host. setupPushList asks isRegisterPushEnable before each registerPush
     * call.
     */
    public interface Interaction {

        boolean isRegisterPushEnable();

        void registerPush(List<ViewQuotation> callList, List<ViewQuotation> putList);
    }

    /**
     * 将期权的数据源进行整理后设置给View
     *
     * @param CallList 认购数据源
     * @param PutList  认沽数据源
     * @param stock    正股报价
     */
    public void updateOptionList(List<ViewQuotation> CallList, List<ViewQuotation> PutList, double stock, int showType) {
        // The row count is the smaller list size, but an empty list takes the other list's size,
        // so one-sided data keeps all its rows. For example, 30 calls and 28 puts give 28 rows,
        // while 0 calls and 20 puts give 20.
        int callListSize;
        int putListSize;
        if (CallList.isEmpty()) {
            putListSize = PutList.size();
            callListSize = PutList.size();
        } else {
            callListSize = CallList.size();
            putListSize = (PutList.isEmpty() ? callListSize : PutList.size());
        }
        int size = Math.min(callListSize, putListSize);
        double minAvgOptionPrice = Double.MAX_VALUE;
        double avgOptionPrice;
        int selectTag = -1;
        int len = size;
        List<String> dataList = new ArrayList<>(len);
        // An empty side is replaced by a copy of the other side, so the loop can index both lists
        // for every row.
        List<ViewQuotation> showCallList = new ArrayList<>(CallList.isEmpty() ? PutList : CallList);
        List<ViewQuotation> showPutList = new ArrayList<>(PutList.isEmpty() ? CallList : PutList);
        for (int i = 0; i < len; i++) {
            double callPrice = getStrikePrice(showCallList, i);
            double putPrice = getStrikePrice(showPutList, i);
            double strikePrice = (Double.isNaN(callPrice) ? putPrice : callPrice);
            double callOptionPrice = getAvgOptionPrice(showCallList, i, stock);
            double putOptionPrice = getAvgOptionPrice(showPutList, i, stock);
            // selectTag ends on the row whose strike is nearest the underlying price. Ties keep
            // the earlier row because the comparison is strict. For example, with the stock at 50
            // and strikes 47.5, 50 and 52.5, the distances are 2.5, 0 and 2.5, so row 1 is
            // selected.
            avgOptionPrice = Math.min(callOptionPrice, putOptionPrice);
            ViewSymbol simpleStock = showCallList.get(i);
            // A null row falls back to getDec() for the decimal count and formats the price with
            // isHk set to false.
            int dec = (simpleStock != null ? simpleStock.getDec() : getDec());
            boolean isHk = (simpleStock != null);
            String priceStr = QuoteUtils.getPrice(strikePrice, dec, isHk);
            if (!Double.isNaN(avgOptionPrice)) {
                if (avgOptionPrice < minAvgOptionPrice) {
                    minAvgOptionPrice = avgOptionPrice;
                    selectTag = i;
                }
            }
            String item = priceStr;
            dataList.add(item);
        }
        int listSize = len;
        // The strike column's height is rows × item height, so its rows line up with the two
        // tables beside it.
        ViewGroup.LayoutParams param = centerLayout.getLayoutParams();
        int itemHeight = getItemHeight();
        int height = itemHeight * dataList.size();
        param.height = height;
        centerLayout.setLayoutParams(param);
        centerLayout.setNewData(dataList, selectTag);
        // Tapping a strike opens the call list at that index, or the put list when the call list is
        // empty, as in the one-sided modes, which pass their single list as the put list.
        centerLayout.setOnItemSelectedListener((view, strikePrice, index) -> doCallPutClicked("行权价", CallList.isEmpty() ? PutList : CallList, index));

        // The left side is hidden when there are no calls. The put table on the right is always
        // filled.
        if (CallList.isEmpty()) {
            leftBottomScrollView.setVisibility(View.GONE);
            leftTopScrollView.setVisibility(View.GONE);
        } else {
            leftTopScrollView.setVisibility(View.VISIBLE);
            leftBottomScrollView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams optionLayoutParam = new LinearLayout.LayoutParams(getItemWidth() * columnCount, getItemHeight() * listSize);
            leftBottomTableView.setLayoutParams(optionLayoutParam);
            leftBottomTableView.setSimpleStock(mStock);
            // The same selectTag is passed to the table as to the strike column, so both work from
            // one selected row.
            leftBottomTableView.setData(CallList, columnCount, true, true, selectTag);
            leftBottomTableView.setOnItemSelectedListener((view, symbol, index) -> doCallPutClicked("认购", CallList, index));
        }

        LinearLayout.LayoutParams optionLayoutParam = new LinearLayout.LayoutParams(getItemWidth() * columnCount,
                getItemHeight() * listSize);
        rightBottomTableView.setLayoutParams(optionLayoutParam);
        rightBottomTableView.setSimpleStock(mStock);
        // The third argument is true only when showType is CALL.
        rightBottomTableView.setData(PutList, columnCount, showType == CALL, false, selectTag);
        rightBottomTableView.setOnItemSelectedListener((view, symbol, index) -> doCallPutClicked("认沽", PutList, index));

        // The view scrolls to four rows above the selected row, or to row 0 if that is negative;
        // for example, selectTag 10 gives row 6, so y = 6 × item height. This is posted so it runs
        // after the new layout params are applied.
        int scrollYPosition = Math.max(selectTag - 4, 0);
        rightBottomScrollView.post(() -> {
            if (isFirst) {
                isFirst = false;
                leftBottomScrollView.scrollTo(leftBottomScrollView.getLinkage().getMaxScrollX(), 0);
            }
            int y = scrollYPosition * getItemHeight();
            allVerScrollView.scrollTo(0, y);
        });
    }

    private int getDec() {
        return 5;
    }

    /**
     * Row height and width are always read from the left bottom table, even when that table is
     * hidden.
     */
    private int getItemHeight() {
        return leftBottomTableView.getItemHeight();
    }

    private int getItemWidth() {
        return leftBottomTableView.getItemWidth();
    }

    /**
     * Returns the screen y coordinate of the vertical scroll view's top edge.
     */
    private int getVisibleTop() {
        int[] xy = new int[2];
        allVerScrollView.getLocationOnScreen(xy);
        return xy[1];
    }

    private boolean isNeedInterceptPush() {
        return needInterceptPush;
    }

    private void setNeedInterceptPush(boolean needInterceptPush) {
        this.needInterceptPush = needInterceptPush;
    }

    /**
     * The map is keyed by each quotation's getKey(). It is ignored while a scroll is in progress.
     */
    public void updateOptionPushList(Map<String, ViewQuotation> hashMap) {
        if (isNeedInterceptPush()) return;
        updatePushList(hashMap, leftBottomTableView);
        updatePushList(hashMap, rightBottomTableView);
    }

    @Override
    public void updatePushList(List<ViewQuotation> pushList) {
        if (isNeedInterceptPush()) return;
        Map<String, ViewQuotation> hashMap = TransferUtils.newCopyPush2(pushList);
        updatePushList(hashMap, leftBottomTableView);
        updatePushList(hashMap, rightBottomTableView);
    }

    /**
     * Compares the view's screen top against the stored visible bottom only.
     */
    public boolean isVisibleToUser(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return visibleBottom > xy[1];
    }

    /**
     * Recomputes the window like setupPushList, but without the partial-row tail. Only bottom
     * below top counts as hidden, so equal values give zero rows. Rows in the window whose key
     * appears in the map with a non-null value get copyPush, and the table is invalidated once if
     * any row changed.
     */
    private void updatePushList(Map<String, ViewQuotation> hashMap, OptionTableView optionTableView) {
        int firstIndex = firstVisiblePosition;
        int lastIndex;
        if (visibleBottom < visibleTop) {
            // 控件处于隐藏状态
            /*
             * 最后一个显示项目的位置
             */
            lastVisiblePosition = 0;
            lastIndex = lastVisiblePosition;
        } else {
            // 当期可见区域
            int visibleHeight = visibleBottom - visibleTop;
            /*
             * 显示项目的个数 = 可见区域的高度 / 每个项目的高度
             */
            int visibleCount = visibleHeight / getItemHeight();
            /*
             * 最后一个显示项目的位置
             */
            lastVisiblePosition = firstVisiblePosition + visibleCount;
            lastIndex = lastVisiblePosition;
        }
        boolean isInvalidate = false;
        for (int i = firstIndex; i < lastIndex; i++) {
            ViewQuotation item = (ViewQuotation) optionTableView.getItem(i);
            if (item != null && hashMap.containsKey(item.getKey())) {
                ViewQuotation model = hashMap.get(item.getKey());
                if (model != null) {
                    item.copyPush(model);
                    isInvalidate = true;
                }
            }
        }
        if (isInvalidate) {
            optionTableView.postInvalidate();
        }
    }

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    /**
     * This is the exclusive end index last written by setupPushList or updatePushList.
     */
    public int getLastVisiblePosition() {
        return lastVisiblePosition;
    }

}
