/*
 * Builds an abstract quote table whose first column is pinned on the left while the other columns
 * scroll sideways together with their titles, with vertical scrolling, pull-to-refresh and
 * load-more at the bottom. initLayout finds and styles the views and links the title and content
 * horizontal scroll views to each other. initData then builds the titles, the tab area, both list
 * adapters and the subclass data, in that order. Data enters through updateList, replaceList or
 * clear, which keep mCells and both adapters in step and size both ListViews to the row count. The
 * isRefreshing and isMore flags stop refresh and load-more from overlapping.
 */
package com.velvono.quote.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.velvono.R;
import com.velvono.app.AbsBaseFragment;
import com.velvono.common.KeyMark;
import com.velvono.log.ILog;
import com.velvono.quote.chart.ICalculateViewHeight;
import com.velvono.quote.chart.LoadingHelper;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.CommonUtils;
import com.velvono.util.DelayInterval;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;
import com.velvono.widget.NewNestedScrollView;
import com.velvono.widget.RefreshAndLoadView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

// --------------------------------------------------------------------------------------------------------------------
// 行情列表Fragment：左侧固定第一列，右侧其余列可水平滚动，标题与内容联动。
//
// 子类可实现的Listener:
// 1. mOnRequestListener : OnRequestListener（刷新、加载更多）
// 2. [可选]mSortListener : TitleCell.OnTitleSortListener
// --------------------------------------------------------------------------------------------------------------------
public abstract class StockQuoteFragment<G> extends AbsBaseFragment implements AdapterView.OnItemClickListener
        , AdapterView.OnItemLongClickListener
        , SyncScrollView.OnScrollBottomListener
        , IConvert<G>
        , StockQuoteLeftRightScrollHelper.Callback {
    static final String TAG = "StockQuoteFragment";
    /**
     * Argument key for a string list of column titles; a non-empty list here is used instead of
     * createTitles().
     */
    public static final String KEY_TITLES = "list_titles";
    protected TextView mFirstTitleView;        //左上角文字
    protected ImageView mFirstTitleSortIcon;   //左上角图标
    protected TextView mRightFooterView;       //右下角加载更多
    /**
     * Filled in initTitleView from titles 1 onward only, so the first column's title is never a
     * key and getIndexByTitle returns −1 for it.
     */
    protected Map<String, Integer> mIndexMap;  //List中标题对应的索引
    /**
     * After each updateList it becomes the larger of its old value and the measured content
     * height. setListViewHeight uses it when needCalculateContentRootLayout() is false.
     */
    protected int mContentHeight = 0; //内容区域高度，用于设置列表外层布局的高度
    /**
     * Default page size. doScrollBottomImpl falls back to it when getRequestCount() returns zero
     * or less, and treats a row count that is not a multiple of the page size as the last page.
     */
    public static final int COUNT = 20;

    /**
     * With FIRST_COL_RATE at 0.4, each other column is (width − first column) / 2. A 1080 px
     * screen gives a 432 px first column and two 324 px columns, so three columns fit on screen.
     */
    private static final int SHOW_OTHER_COL_COUNT = 2; //初始宽度显示几个其它Item宽度, 屏幕默认显示3列
    private static final float FIRST_COL_RATE = 0.4f;  //首列占屏幕宽度比
    /**
     * Starting value of visibleCount, used until the first scroll stop recomputes it.
     */
    private static final int DEFAULT_MAX_VISIBLE_COUNT = 12; //默认最大可见的Item数量

    /**
     * Found in onAttach. When it is null, clicks on other titles still update the icons, but
     * clicks on the first title do nothing.
     */
    private TitleCell.OnTitleSortListener mSortListener;       //标题排序点击监听器, 需要自定义排序时就处理此事件
    private List<String> mTitles;               // 表格标题文字列表
    /**
     * Holds only title cells whose sort type is above −1; setSelectTitleSort walks this list to
     * reset every cell except the chosen one.
     */
    private List<TitleCell> mSortTitles;        // 表格标题排序View列表
    /**
     * Mirror of the rows given to both adapters. Its size drives the list heights, the full-page
     * check and duplicate removal.
     */
    private List<G> mCells;             // 表格内容项数据列表
    private SettingAdapter mSettingAdapter;
    private ICalculateViewHeight mCalculateViewHeight;

    private ViewGroup mContentRootLayout;       // 内容区域父布局
    private ViewGroup mRootLayout;              // 列表根布局
    private LinearLayout mTopRootLayout;        // 内容区域根布局最上面的View子项布局
    private LinearLayout mBottomRootLayout;     // 内容区域根布局最底部的View子项布局
    private ViewGroup mFirstTitleLayout;        // 左侧第一列：标题
    private ViewGroup mOtherTitleLayout;        // 除第一列外：标题
    private ListView mLeftContainerListView;    // 左侧第一列List列表
    private ListView mRightContainerListView;   // 右侧除第一列外：List列表
    private LeftAdapter<G> mLeftAdapter;        // 第一列的adapter
    private RightAdapter<G> mRightAdapter;        // 右侧adapter, 继承ContentAdapter
    private QuoteSyncScrollView mSyncScrollView;
    private SyncHorizontalScrollView mTitleHorizontalScrollView;
    private SyncHorizontalScrollView mContentHorizontalScrollView;

    private OnRequestListener mOnRequestListener; // 刷新和加载更多事件监听器
    private RefreshAndLoadView mRefreshView;
    private LoadingHelper mLoadingHelper;
    /**
     * volatile because the load-more timeout task reads it on a worker thread.
     */
    private volatile boolean isMore = false;
    /**
     * Increased for each load-more request. A timeout task whose captured number no longer matches
     * knows a newer request exists and does nothing.
     */
    private volatile int mLoadMoreSeq = 0;
    private boolean isRefreshing = false;
    private boolean isMoreEnable = true;
    /**
     * Set when appended data had keys already in the list. While it is true, doScrollBottomImpl
     * skips its "no more data" check for short pages.
     */
    private boolean hasRepetitiveCell = false;
    /**
     * Sort state of the first column: "A", "D" or "N", changed by the listener from
     * getFirstTitleLayoutListener.
     */
    private String nameDesc = "A";
    /**
     * Gates the load-more and the full-list branches in doScrollBottomImpl.
     */
    private final DelayInterval mInterval = new DelayInterval(500);
    /**
     * Gates the "no more data" toast so repeated bottom events don't stack toasts.
     */
    private final DelayInterval mIntervalForLoadMore = new DelayInterval(500);
    /**
     * Shared by both lists' click handlers, so a click on either side soon after another is
     * dropped.
     */
    private final DelayInterval mClickInterval = new DelayInterval(800);

    private LinearLayout mHeaderLayout; // 表格头布局
    private LinearLayout mHeaderTabLayout;
    private FrameLayout mTabLayout; // 标题和列表之间的布局
    /**
     * Updated in onScrollStopped; the no-argument partial refresh methods cover rows
     * firstVisiblePosition up to firstVisiblePosition + visibleCount.
     */
    private int firstVisiblePosition = 0;
    private int visibleCount = DEFAULT_MAX_VISIBLE_COUNT;
    /**
     * Pending column to scroll to, or −1 for none. titleScrollTo sets it the first time, and
     * updateList and replaceList replay it one second after new data.
     */
    private int scrollToTitleId = -1;

    public final ViewGroup getRootLayout() {
        return mRootLayout;
    }

    public final ICalculateViewHeight getCalculateViewHeight() {
        return mCalculateViewHeight;
    }

    /**
     * Colors and sort drawables for the table. A null sort drawable makes setFirstTitleSortIcon
     * fall back to the built-in mipmap icon.
     */
    public static class SettingAdapter {
        @ColorInt
        public int backgroundColor = Color.WHITE;

        @ColorInt
        public int listTitleBackgroundColor = Color.WHITE;

        @ColorInt
        public int listTitleColor = Color.parseColor("#888888");

        @ColorInt
        public int listItemTitleColor = Color.parseColor("#333333");

        @ColorInt
        public int listItemBackgroundColor = Color.WHITE;

        @ColorInt
        public int listDivideColor = Color.parseColor("#EEEEEE");

        public Drawable listDivideDrawable = null;

        @ColorInt
        public int listFooterBackgroundColor = Color.parseColor("#FFFFFF");

        @ColorInt
        public int listLoadingColor = Color.parseColor("#A3A3A3");

        @ColorInt
        public int listLoadingFailedColor = Color.parseColor("#A3A3A3");

        public Drawable sortUp;//default Drawable

        public Drawable sortDown;

        public Drawable sortNone;
    }

    /**
     * Subclasses override this to restyle the table; initLayout replaces a null result with the
     * defaults.
     */
    protected SettingAdapter createSettingAdapter() {
        return new SettingAdapter();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.dz_fragment_stock_quote;
    }

    @Override
    public void initLayout(View root) {
        if (root == null) {
            return;
        }
        // Must run before any getter that reads mSettingAdapter, because the color getters used
        // later in setup read its fields.
        SettingAdapter adapter = createSettingAdapter();
        if (null == adapter) {
            adapter = new SettingAdapter();
        }
        mSettingAdapter = adapter;

        // top
        mHeaderTabLayout = root.findViewById(R.id.stock_quote_table_header_and_tab_layout_id);
        mHeaderLayout = root.findViewById(R.id.table_header_layout_id);
        mTabLayout = root.findViewById(R.id.stock_quote_between_title_and_list_layout_id);
        // bottom
        mContentRootLayout = root.findViewById(R.id.stock_quote_total_root_layout_id);
        mRootLayout = root.findViewById(R.id.stock_quote_root_layout_id);
        mTopRootLayout = root.findViewById(R.id.stock_quote_top_layout_id);
        mBottomRootLayout = root.findViewById(R.id.stock_quote_float_content_layout_id);

        SyncHorizontalScrollView titleHorizontalScrollView = root.findViewById(R.id.title_horsv);
        SyncHorizontalScrollView contentHorizontalScrollView = root.findViewById(R.id.content_horsv);
        FrameLayout leftRightBottomContainer = root.findViewById(R.id.left_right_bottom_container_id);

        mRightContainerListView = root.findViewById(R.id.right_container_listview);
        mFirstTitleView = root.findViewById(R.id.first_title_id);
        mFirstTitleSortIcon = root.findViewById(R.id.sort_id);
        mOtherTitleLayout = root.findViewById(R.id.other_title_container);
        mLeftContainerListView = root.findViewById(R.id.left_container_listview);
        mLeftListViewParent = root.findViewById(R.id.left_container_listview_parent_id);
        mFirstTitleLayout = root.findViewById(R.id.left_title_container);
        TextView tvLoading = root.findViewById(R.id.tv_loading_id);
        TextView tvResult = root.findViewById(R.id.tv_result_id);
        QuoteSyncScrollView syncScrollView = root.findViewById(R.id.scrollview_id);
        View dividerTitle = root.findViewById(R.id.stock_quote_title_divide_id);

        // getTitleDivideColor returns the title background color by default, so the divider blends
        // in unless a subclass overrides it.
        dividerTitle.setBackgroundColor(getTitleDivideColor());
        syncScrollView.setOnScrollBottomListener(this);

        this.mSyncScrollView = syncScrollView;
        mTitleHorizontalScrollView = titleHorizontalScrollView;
        mContentHorizontalScrollView = contentHorizontalScrollView;

        syncScrollView.setBackgroundColor(adapter.backgroundColor);
        mContentRootLayout.setBackgroundColor(adapter.backgroundColor);
        mTopRootLayout.setBackgroundColor(adapter.backgroundColor);
        RefreshAndLoadView refreshView = root.findViewById(R.id.refresh);
        // The pull callback starts a refresh only when no refresh or load-more is running. If a
        // load-more is running, the pull is ended at once through finishRefreshing so the spinner
        // does not stay up.
        UIUtils.getRefreshView(getActivity(), refreshView, getHandler(), getSwipeRefreshColor(), getSwipeRefreshBackgroundColor(),
                ref -> {
                    if (!isRefreshing && !isMore && (mOnRequestListener != null)) {
                        isRefreshing = true;
                        mOnRequestListener.onRefresh((RefreshAndLoadView) ref);
                    }
                    if (isMore) {
                        finishRefreshing();
                    }
                });

        tvLoading.setTextColor(adapter.listLoadingColor);
        tvResult.setTextColor(adapter.listLoadingFailedColor);

        // The result text view is passed twice, so the empty and error states share one view.
        mLoadingHelper = new LoadingHelper(mRootLayout, tvLoading, tvResult, tvResult);
        mLoadingHelper.setOnRetryListener(this::onRetry);

        // The load-more footer is one row tall and starts hidden; doScrollBottomImpl shows it and
        // finishLoadingMore hides it.
        mRightFooterView = refreshView.createFooterView();
        mRightFooterView.setTextColor(adapter.listItemTitleColor);
        mRightFooterView.setBackgroundColor(adapter.listItemBackgroundColor);
        mRightFooterView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
        mRightFooterView.setGravity(Gravity.CENTER);
        leftRightBottomContainer.addView(mRightFooterView);

        mRightFooterView.setVisibility(View.GONE);

        mRefreshView = refreshView;

        leftRightBottomContainer.setBackgroundColor(adapter.listFooterBackgroundColor);

        // 设置水平滚动关联
        titleHorizontalScrollView.getLinkage().addPositiveLinkageView(contentHorizontalScrollView);
        contentHorizontalScrollView.getLinkage().addPositiveLinkageView(titleHorizontalScrollView);
        // One helper listener serves both horizontal views and reports drag start and stop to this
        // fragment's Callback methods, which pass them on to the parent fragment or activity.
        StockQuoteLeftRightScrollHelper helper = new StockQuoteLeftRightScrollHelper(this, getHandler());
        OnScrollChangeListener2 simpleOnScrollChangeListener2 = helper.getSimpleOnScrollChangeListener2();
        titleHorizontalScrollView.setOnScrollChangeListener2(simpleOnScrollChangeListener2);
        contentHorizontalScrollView.setOnScrollChangeListener2(simpleOnScrollChangeListener2);

    }

    @Override
    public void initData() {
        // Order matters here. initTitleView needs mTitles, initListView calls getRightTitleList,
        // which also reads mTitles, and initChildData runs last once both adapters exist.
        initTitleData();
        initTitleView();
        initTabLayout(mTabLayout);
        initListView();
        initChildData();
    }

    protected abstract List<String> createTitles();

    /**
     * 初始化标题相关数据
     */
    private void initTitleData() {
        Bundle args = getArguments();
        // Titles come from three sources in turn: the arguments, then createTitles(), then three
        // built-in string resources. Both null and empty lists fall through to the next source.
        List<String> tmpTitles = args != null ? args.getStringArrayList(KEY_TITLES) : null;
        if ((tmpTitles == null) || (tmpTitles.size() == 0)) {
            tmpTitles = createTitles();
        }
        if (tmpTitles == null || tmpTitles.size() == 0) {
            tmpTitles = new ArrayList<>(3);
            tmpTitles.add(UIUtils.getString(getContext(), R.string.name_code));
            tmpTitles.add(UIUtils.getString(getContext(), R.string.newest_price));
            tmpTitles.add(UIUtils.getString(getContext(), R.string.taxis_change_pct));
        }
        mTitles = tmpTitles;
        // Created empty here; createOtherTitleView fills it while initTitleView builds the title
        // cells.
        this.mSortTitles = new ArrayList<>();
    }

    protected int getTitleColor() {
        return mSettingAdapter.listTitleColor;
    }

    protected int getDefaultItemColor() {
        return mSettingAdapter.listItemTitleColor;
    }

    private void initTitleView() {
        // Starts at "A" when the first column only toggles up and down, otherwise at "N". The icon
        // is still set to "none" just below.
        nameDesc = firstTitleOnlyUpDownSort() ? "A" : "N";

        List<String> titles = mTitles;
        int titleColor = getTitleColor();

        if (titles != null && titles.size() > 0) {
            final int count = titles.size();
            mIndexMap = new HashMap<>(count);
            // The loop starts at 1 because title 0 goes in mFirstTitleView in the pinned column.
            // Each other title gets a cell of getItemWidth() by getTitleHeight().
            for (int i = 1; i < count; i++) {
                View titleView = createOtherTitleView(titles.get(i), i, titleColor);
                mOtherTitleLayout.addView(titleView
                        , new LinearLayout.LayoutParams(getItemWidth(), getTitleHeight()));
            }
            mFirstTitleView.setTextColor(titleColor);
            mFirstTitleView.setText(titles.get(0));
            if (needFirstTitleSort()) {
                mFirstTitleView.setOnClickListener(getFirstTitleLayoutListener());
                mFirstTitleSortIcon.setOnClickListener(getFirstTitleLayoutListener());
            } else {
                mFirstTitleView.setOnClickListener(null);
                mFirstTitleSortIcon.setOnClickListener(null);
            }
            setFirstTitleSortIcon("N");

            // Posted to the handler to run later. Setting weight to 0 makes the fixed first-column
            // width take effect on both the left title box and the left list container, so the two
            // stay aligned.
            getHandler().post(() -> {
                LinearLayout.LayoutParams titleLp = ((LinearLayout.LayoutParams) mFirstTitleLayout.getLayoutParams());
                LinearLayout.LayoutParams boxLp = ((LinearLayout.LayoutParams) mLeftListViewParent.getLayoutParams());

                if (getFirstColumnWidth() > 0) {
                    titleLp.width = getFirstColumnWidth();

                    boxLp.weight = 0;
                    boxLp.width = getFirstColumnWidth();
                    mLeftListViewParent.setLayoutParams(boxLp);
                }

                if (getTitleHeight() > 0) {
                    titleLp.height = getTitleHeight();
                }
                titleLp.weight = 0;
                mFirstTitleLayout.setLayoutParams(titleLp);
            });

            // The header height is set to the title height, with new params created if the layout
            // has none yet.
            LinearLayout.LayoutParams headerLp = (LinearLayout.LayoutParams) mHeaderLayout.getLayoutParams();
            if (headerLp != null) {
                headerLp.height = getTitleHeight();
            } else {
                headerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTitleHeight());
            }
            mHeaderLayout.setLayoutParams(headerLp);
        }

        int titleLayoutColor = getTitleLayoutColor();
        int rootColor = getRootLayoutColor();
        // A color of 0 leaves the title backgrounds as they are.
        if (titleLayoutColor != 0) {
            mFirstTitleLayout.setBackgroundColor(titleLayoutColor);
            mOtherTitleLayout.setBackgroundColor(titleLayoutColor);
        }
        mTopRootLayout.setBackgroundColor(rootColor);

        initFirstTitleLayout(mFirstTitleLayout, mFirstTitleView, mFirstTitleSortIcon);
    }

    @SuppressWarnings("unused")
    protected void initFirstTitleLayout(ViewGroup linearLayout, TextView titleView, ImageView sortIcon) {
        //子类可以重写此方法
    }

    protected View.OnClickListener getFirstTitleLayoutListener() {
        // In up/down-only mode, "D" goes to "A" and anything else goes to "D". Otherwise the cycle
        // is A → N → D → A. Each step calls onSort with a null cell and column 0, then updates the
        // icon.
        return new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View view) {
                if (mSortListener != null) {
                    if ("D".equals(nameDesc)) {
                        mSortListener.onSort(null, "A", 0);
                        nameDesc = "A";
                        setFirstTitleSortIcon(nameDesc);
                    } else if (firstTitleOnlyUpDownSort()) {
                        mSortListener.onSort(null, "D", 0);
                        nameDesc = "D";
                        setFirstTitleSortIcon(nameDesc);
                    } else if ("A".equals(nameDesc)) {
                        mSortListener.onSort(null, "N", 0);
                        nameDesc = "N";
                        setFirstTitleSortIcon(nameDesc);
                    } else if ("N".equals(nameDesc)) {
                        mSortListener.onSort(null, "D", 0);
                        nameDesc = "D";
                        setFirstTitleSortIcon(nameDesc);
                    }
                    // No title cell is identical to null, so this resets the sort count of every
                    // other column after the first column is sorted.
                    setSelectTitleSort(null);
                }
            }
        };
    }

    /**
     * "D" shows the down icon and "A" the up icon; any other value shows the neutral icon. When
     * the first column can't sort, the icon is made INVISIBLE, which keeps its space in the
     * layout.
     */
    protected void setFirstTitleSortIcon(String type) {
        if (needFirstTitleSort()) {
            mFirstTitleSortIcon.setVisibility(View.VISIBLE);
            if ("D".equals(type)) {
                if (mSettingAdapter.sortDown != null) {
                    mFirstTitleSortIcon.setImageDrawable(mSettingAdapter.sortDown);
                } else {
                    mFirstTitleSortIcon.setImageResource(R.mipmap.sort_down);
                }
            } else if ("A".equals(type)) {
                if (mSettingAdapter.sortUp != null) {
                    mFirstTitleSortIcon.setImageDrawable(mSettingAdapter.sortUp);
                } else {
                    mFirstTitleSortIcon.setImageResource(R.mipmap.sort_up);
                }
            } else {
                if (mSettingAdapter.sortNone != null) {
                    mFirstTitleSortIcon.setImageDrawable(mSettingAdapter.sortNone);
                } else {
                    mFirstTitleSortIcon.setImageResource(R.mipmap.sort_none);
                }
            }
        } else {
            mFirstTitleSortIcon.setVisibility(View.INVISIBLE);
        }
    }

    protected boolean firstTitleOnlyUpDownSort() {
        return true;
    }

    protected boolean needFirstTitleSort() {
        return true;
    }

    /**
     * Gets the cell's index from getTitleIndex and records it in mIndexMap. The cell becomes
     * sortable and joins mSortTitles only when needTitleSort returns more than −1. By default both
     * return −1, so no column sorts.
     */
    private View createOtherTitleView(String title, int column, int titleColor) {
        int idx = getTitleIndex(title, column);
        int sortType = needTitleSort(title, column);
        TitleCell titleCell = new TitleCell(getActivity(), title, idx, sortType);
        titleCell.setSortDrawable(mSettingAdapter.sortUp, mSettingAdapter.sortDown, mSettingAdapter.sortNone);
        titleCell.setTextColor(titleColor);
        mIndexMap.put(title, idx);
        if (sortType > -1) {
            titleCell.setOnTitleSortListener((cell, type, sortCount) -> {
                if (mSortListener != null) {
                    mSortListener.onSort(cell, type, sortCount);
                }
                setSelectTitleSort(cell);
                // A sort count of 0 or a state other than "N" puts the first column's icon back to
                // neutral. A column that returns to "N" after sorting puts the first column back
                // to "A" in up/down-only mode.
                if (sortCount == 0 || !"N".equals(type)) {
                    setFirstTitleSortIcon("N");
                } else {
                    setFirstTitleSortIcon(firstTitleOnlyUpDownSort() ? "A" : "N");
                }
            });
            mSortTitles.add(titleCell);
        }
        titleCell.setTitleParentGravity(getTitleGravity());
        afterCreatingTitleCell(titleCell, column, sortType);
        return titleCell.getView();
    }

    protected int getTitleIndex(String title, int column) {
        return -1;
    }

    protected int needTitleSort(String title, int column) {
        return -1;
    }

    protected abstract void afterCreatingTitleCell(TitleCell titleCell, int column, int sortType);

    @SuppressWarnings("ConstantConditions")
    @Override
    public int getIndexByTitle(String colName) {
        // Returns −1 for an empty name and for any title not in the map, and does the lookup twice
        // instead of unboxing a null.
        return (!TextUtils.isEmpty(colName)) ? (mIndexMap.get(colName) != null ? mIndexMap.get(colName) : -1) : -1;
    }

    /**
     * Finds the first sortable cell with this sort type, makes it the only active one and sets its
     * count: index 0 gives 2, index 1 gives 1, anything else gives 0. If none matches and sortType
     * is 0, the first column's icon is set instead: 0 up, 1 down, otherwise none.
     */
    protected void setTitleCellBySortType(int sortType, int index) {
        boolean set = false;
        if (mSortTitles != null) {
            for (TitleCell cell : mSortTitles) {
                if (cell.getSortType() == sortType) {
                    setSelectTitleSort(cell);
                    int sortCount = 0;
                    if (index == 0) {
                        sortCount = 2;
                    } else if (index == 1) {
                        sortCount = 1;
                    }
                    cell.setSortCount(sortCount);
                    set = true;
                    break;
                }
            }
        }

        if (!set && sortType == 0) {
            if (index == 0) {
                setFirstTitleSortIcon("A");
            } else if (index == 1) {
                setFirstTitleSortIcon("D");
            } else {
                setFirstTitleSortIcon("N");
            }
        }
    }

    /**
     * The index counts sortable cells, not table columns. An index out of range is ignored.
     */
    protected void setTitleCellSortCountByIndex(int index, int sortCount) {
        if (mSortTitles != null && index >= 0 && index < mSortTitles.size()) {
            TitleCell cell = mSortTitles.get(index);
            cell.setSortCount(sortCount);
            setSelectTitleSort(cell);
            setFirstTitleSortIcon("N");
        }
    }

    protected void initTabLayout(FrameLayout tab) {
        //子类可以重写此方法
    }

    private void initListView() {
        mCells = new ArrayList<>();

        mLeftAdapter = createLeftAdapter();
        mLeftAdapter.setItemBackgroundColor(mSettingAdapter.listItemBackgroundColor);
        mLeftContainerListView.setAdapter(mLeftAdapter);
        // Both lists send their clicks to the same onItemClick, so subclasses handle a row the
        // same way on either side.
        mLeftContainerListView.setOnItemClickListener((parent, view, position, id) -> {
            if (mClickInterval.beyond()) {
                onItemClick(parent, view, position, id);
            }
        });
        mLeftContainerListView.setOnItemLongClickListener(this);
        if (mSettingAdapter.listDivideDrawable != null) {
            mLeftContainerListView.setDivider(mSettingAdapter.listDivideDrawable);
        }

        mRightAdapter = createRightAdapter();
        mRightAdapter.setItemBackgroundColor(mSettingAdapter.listItemBackgroundColor);
        // The right adapter gets every title except the first, matching the columns drawn in the
        // scrolling area.
        mRightAdapter.setTitleList(getRightTitleList());
        mRightContainerListView.setAdapter(mRightAdapter);
        mRightContainerListView.setOnItemClickListener((parent, view, position, id) -> {
            if (mClickInterval.beyond()) {
                onItemClick(parent, view, position, id);
            }
        });
        mRightContainerListView.setOnItemLongClickListener(this);
        if (mSettingAdapter.listDivideDrawable != null) {
            mRightContainerListView.setDivider(mSettingAdapter.listDivideDrawable);
        }
        // Gives each adapter its ListView, which its notifyPartialDataChanged presumably needs to
        // reach visible rows.
        if (mLeftAdapter != null) {
            mLeftAdapter.setListView(mLeftContainerListView);
        }
        if (mRightAdapter != null) {
            mRightAdapter.setListView(mRightContainerListView);
        }
    }

    protected boolean needCalculateContentRootLayout() {
        return false;
    }

    /**
     * Sizes the list to exactly the given number of rows. The content root then follows the list
     * height, or mContentHeight if it is above zero, or MATCH_PARENT.
     */
    protected void setListViewHeight(ListView listView, int number) {
        int listHeight = getListHeight(listView, number);
        UIUtils.setViewHeight(listView, listHeight);

        if (needCalculateContentRootLayout()) {
            UIUtils.setViewHeight(mContentRootLayout, listHeight);
        } else {
            if (mContentHeight > 0) {
                UIUtils.setViewHeight(mContentRootLayout, mContentHeight);
            } else {
                UIUtils.setViewHeight(mContentRootLayout, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    public void setListViewHeight(int number) {
        setListViewHeight(mLeftContainerListView, number);
        setListViewHeight(mRightContainerListView, number);
    }

    private int getListHeight(ListView listView, int number) {
        int childHeight = getItemHeight();
        int viewHeight = childHeight * number;
        // Dividers fall between rows only. For example, rows of 135 px (45 dp at density 3) and 1
        // px dividers give 10 × 135 + 9 = 1359 px for 10 rows, and 0 px for 0 rows.
        viewHeight += listView.getDividerHeight() * ((number == 0) ? 0 : (number - 1));
        return viewHeight;
    }

    protected abstract void initChildData();

    protected abstract LeftAdapter<G> createLeftAdapter();

    protected abstract RightAdapter<G> createRightAdapter();


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCells != null) {
            mCells.clear();
        }
    }

    public int getCount() {
        return mCells != null ? mCells.size() : 0;
    }

    /**
     * Returns a copy, so callers can change the result without touching mCells.
     */
    public List<G> getCells() {
        if (mCells != null) {
            List<G> res = new ArrayList<>(mCells.size());
            res.addAll(mCells);
            return res;
        }
        return new ArrayList<>(0);
    }

    /**
     * Copies every title except the first: [Name, Price, Change] becomes [Price, Change]. A null
     * or empty title list gives an empty list.
     */
    public List<String> getRightTitleList() {
        List<String> rightTitleList;
        if (mTitles != null) {
            rightTitleList = new ArrayList<>(mTitles.size());
            rightTitleList.addAll(mTitles);
            if (mTitles.size() > 0) {
                rightTitleList.remove(0);
            }
        } else {
            rightTitleList = new ArrayList<>(0);
        }
        return rightTitleList;
    }

    protected int getRequestCount() {
        return COUNT;
    }

    protected void onRetry() {
        //子类可以重写此方法
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Push interception is turned on while scrolling and off again in onScrollStopped.
        this.setNeedInterceptPush(true);
        onScrollChangedImpl(l, t, oldl, oldt);
    }

    /**
     * 滚动停止的时候, 执行触发
     */
    @Override
    public final void onScrollStopped(View v, int dy) {
        this.setNeedInterceptPush(false);

        int itemHeight = getItemHeight();
        // Whole rows scrolled past: dy 700 with 135 px rows gives a first visible row of 5.
        // Clamped at 0 for negative offsets.
        int firstVisiblePosition = dy / itemHeight;
        int count = getRightAdapter().getCount();
        this.firstVisiblePosition = Math.max(firstVisiblePosition, 0);
        visibleCount = calculateVisibleCount();
        onScrollStoppedImpl(v, dy);

        onScrollStopped(this.firstVisiblePosition, visibleCount, count);

        if (v instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) v;
            // Distance from the last child's bottom to the bottom of the viewport. When it is zero
            // the view is at its end, so the bottom handling runs even if no separate bottom
            // callback came.
            int bottom = container.getChildAt(container.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY());
            if (bottom == 0) {
                ILog debug = LogUtils.DEBUG;
                debug.d(TAG, "滚动停止了，但是已经达到底部！");
                onScrollBottom(v, 0, dy, 0, 0);
            }
        }
    }

    /**
     * In the base class this only logs the visible window against the needed and actual heights.
     * Subclasses can override it to fetch data for the visible rows.
     */
    protected void onScrollStopped(int firstVisiblePosition, int visibleCount, int count) {
        int visibleHeight = mContentRootLayout.getMeasuredHeight();
        int scrollViewHeight = mSyncScrollView.getMeasuredHeight();
        int needLayoutHeight = getItemHeight() * count + getTitleHeight();

        ILog debug = LogUtils.DEBUG;
        debug.i(TAG, "滚动停止: first=" + firstVisiblePosition + ", maxVisible=" + visibleCount + ", total=" + count
                + ",布局实际高度：" + visibleHeight + ",需要布局高度：" + needLayoutHeight + ",ScrollView高度：" + scrollViewHeight + ", 屏幕高度：" + getScreenHeight());
    }

    @Override
    public void onScrollBottom(View v, int l, int t, int oldl, int oldt) {
        doScrollBottomImpl(v);
    }

    public void scrollBottom(View v) {
        doScrollBottomImpl(v);
    }

    private void doScrollBottomImpl(@NonNull View v) {
        ILog debug = LogUtils.DEBUG;
        debug.d(TAG, "执行1：滚动到了底部!");
        int count = getRequestCount();
        count = count > 0 ? count : COUNT;
        // A row count that is not a multiple of the page size means the last page came back short.
        // For example, 45 rows with a page of 20 leaves 5, so there is no more data. This check is
        // skipped after duplicates were dropped, because then a short count need not mean the end.
        if (mCells.size() % count != 0 && loadMoreEnable() && !hasRepetitiveCell) {//判断不是满页时没有更多数据了
            if (mIntervalForLoadMore.beyond()) {
                CommonUtils.toast(getContext(), R.string.loading_no_more);
                finishLoadingMore();
            }
            debug.d(TAG, "执行：没有更多了！");
            return;
        }

        // Never starts a load-more while a refresh or another load-more is running.
        if (isRefreshing || isMore) {
            debug.d(TAG, "执行2：正在刷新或者加载更多！ 跳过！");
            return;
        }
        // Both branches below need mInterval.beyond() to be true, so bursts of bottom events are
        // gated by its 500 ms setting.
        boolean intervalShort = mInterval.beyond();
        // With load-more turned off and at least one full page loaded, the list is pinned to its
        // bottom instead of requesting more.
        if (intervalShort && !loadMoreEnable() && mCells.size() >= count) {
            debug.d(TAG, "执行3：已全部加载完毕！");
            isMore = false;
            if (loadMoreEnable()) {
                CommonUtils.toast(getActivity(), R.string.loading_more_done);
            }
            getHandler().post(() -> {
                if (v instanceof SyncScrollView) {
                    ((SyncScrollView) v).fullScroll(ScrollView.FOCUS_DOWN);
                } else if (v instanceof NewNestedScrollView) {
                    ((NewNestedScrollView) v).fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else if (intervalShort && loadMoreEnable() && mOnRequestListener != null) {
            debug.d(TAG, "执行3：加载更多！");
            mRightFooterView.setText(R.string.loading_more);
            mRightFooterView.setVisibility(View.VISIBLE);
            isMore = true;
            // Captures this request's number so the timeout task can tell whether a newer request
            // has started.
            final int seq = ++mLoadMoreSeq;
            ThreadUtils.getService().execute(() -> {
                //超过10秒关闭加载更多
                ThreadUtils.sleep(10 * 1000);
                if (isMore && seq == mLoadMoreSeq) {
                    loadingMoreTimeout();
                    LogUtils.DEBUG.d(TAG, "执行4：加载超时，隐藏页脚。");
                }
            });
            mOnRequestListener.onLoadMore();
        } else {
            debug.d(TAG, "执行5：无操作！");
        }
    }

    protected boolean loadMoreEnable() {
        return isMoreEnable;
    }

    private void loadingMoreTimeout() {
        post(() -> {
            // Scrolls up by one row plus 20 dp to move the footer area out of view, then hides the
            // footer and clears isMore. Both run through post.
            mSyncScrollView.scrollBy(mSyncScrollView.getScrollX(), -(getItemHeight() + UIUtils.dp2px(getContext(), 20)));
            finishLoadingMore();
        });
    }

    /**
     * Also shows or hides the footer right away, once the view exists.
     */
    public void setLoadMoreEnable(boolean enable) {
        this.isMoreEnable = enable;
        if (mRightFooterView != null) {
            mRightFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public LeftAdapter<G> getLeftAdapter() {
        return mLeftAdapter;
    }


    public RightAdapter<G> getRightAdapter() {
        return mRightAdapter;
    }

    public final ListView getLeftListView() {
        return mLeftContainerListView;
    }

    public final ListView getRightListView() {
        return mRightContainerListView;
    }

    /**
     * Reads the left list's divider height only; both lists are assumed to use the same dividers.
     */
    public final int getListViewDivideHeight() {
        return mLeftContainerListView.getDividerHeight();
    }

    public final int getLineCount() {
        return mRightAdapter == null ? 0 : mRightAdapter.getCount();
    }

    @Override
    public int getFirstColumnWidth() {
        return (int) (getScreenWidth() * FIRST_COL_RATE);
    }

    protected int getShowOtherColCount() {
        return SHOW_OTHER_COL_COUNT;
    }

    @Override
    public int getItemWidth() {
        // Adding 0.5 rounds the column width to the nearest pixel, e.g. (1080 − 432) / 2 = 324.
        return (int) ((getScreenWidth() - getFirstColumnWidth()) / getShowOtherColCount() + 0.5f);
    }

    @Override
    public int getItemHeight() {
        // Row height is 45 dp, converted for the screen density; list heights and scroll positions
        // are all multiples of it.
        return UIUtils.dp2px(getContext(), 45);
    }

    public int getTitleHeight() {
        return UIUtils.dp2px(getContext(), 40);
    }

    @Override
    public float getCodeTextSizeSp() {
        return 12.0f;
    }

    @Override
    public float getItemTextSizeSp() {
        return 15.0f;
    }

    @Override
    public float getTitleTextSizeSp() {
        return 15.0f;
    }

    protected int getScreenWidth() {
        DisplayMetrics dm = UIUtils.getDisplayMetrics(getContext());
        return dm.widthPixels;
    }

    protected int getScreenHeight() {
        DisplayMetrics dm = UIUtils.getDisplayMetrics(getContext());
        return dm.heightPixels;
    }

    protected int getRootLayoutColor() {
        return mSettingAdapter.backgroundColor;
    }

    protected int getTitleLayoutColor() {
        return mSettingAdapter.listTitleBackgroundColor;
    }

    protected int getTitleDivideColor() {
        return mSettingAdapter.listTitleBackgroundColor;
    }

    @ColorInt
    protected int getSwipeRefreshColor() {
        return UIUtils.getColor(getContext(), R.color.stock_red);
    }

    @ColorInt
    protected int getSwipeRefreshBackgroundColor() {
        return Color.WHITE;
    }

    protected SyncHorizontalScrollView getTitleHorizontalScrollView() {
        return mTitleHorizontalScrollView;
    }

    protected SyncHorizontalScrollView getContentHorizontalScrollView() {
        return mContentHorizontalScrollView;
    }

    @Override
    public OnScrollChangeListener2 getOnScrollChangeListener2() {
        // The base class returns null here; the scroll helper built in initLayout supplies the
        // listener actually used.
        return null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    public void setOnRequestListener(OnRequestListener onRequestListener) {
        this.mOnRequestListener = onRequestListener;
    }

    /**
     * 从自身、宿主Activity或父Fragment中获取各监听器
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (this instanceof OnRequestListener) {
            mOnRequestListener = (OnRequestListener) this;
        } else if (context instanceof OnRequestListener) {
            mOnRequestListener = (OnRequestListener) context;
        }

        if (this instanceof TitleCell.OnTitleSortListener) {
            mSortListener = (TitleCell.OnTitleSortListener) this;
        } else if (context instanceof TitleCell.OnTitleSortListener) {
            mSortListener = (TitleCell.OnTitleSortListener) context;
        }
        // ICalculateViewHeight is found in another order: activity, then parent fragment, then
        // this fragment. It is cleared to null when none match.
        if (context instanceof ICalculateViewHeight) {
            mCalculateViewHeight = (ICalculateViewHeight) context;
        } else if (getParentFragment() instanceof ICalculateViewHeight) {
            mCalculateViewHeight = (ICalculateViewHeight) getParentFragment();
        } else if (this instanceof ICalculateViewHeight) {
            mCalculateViewHeight = (ICalculateViewHeight) this;
        } else {
            mCalculateViewHeight = null;
        }
    }

    /**
     * Forwards the drag state to the parent fragment if it is a Callback, otherwise to the
     * activity. It is dropped if neither is.
     */
    @Override
    public void startLeftRightScroll(int state) {
        LogUtils.DEBUG.i(TAG, "左右滑动开始了：" + state);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof StockQuoteLeftRightScrollHelper.Callback) {
            ((StockQuoteLeftRightScrollHelper.Callback) parentFragment).startLeftRightScroll(state);
        } else if (getMyActivity() instanceof StockQuoteLeftRightScrollHelper.Callback) {
            ((StockQuoteLeftRightScrollHelper.Callback) getMyActivity()).startLeftRightScroll(state);
        }
    }

    @Override
    public void stopLeftRightScroll(int state) {
        LogUtils.DEBUG.i(TAG, "左右滑动结束了：" + state);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof StockQuoteLeftRightScrollHelper.Callback) {
            ((StockQuoteLeftRightScrollHelper.Callback) parentFragment).stopLeftRightScroll(state);
        } else if (getMyActivity() instanceof StockQuoteLeftRightScrollHelper.Callback) {
            ((StockQuoteLeftRightScrollHelper.Callback) getMyActivity()).stopLeftRightScroll(state);
        }
    }

    protected void onScrollStoppedImpl(View v, int dy) {
        //子类可重写此方法
    }

    public void onScrollChangedImpl(int l, int t, int oldl, int oldt) {
        //子类可重写此方法
    }

    public void notifyDataChanged(Object data, int position, String action) {
        //子类可重写此方法

    }

    /**
     * Refreshes only the rows last known to be visible on both sides. Any exception is logged
     * rather than thrown.
     */
    public void notifyPartialDataChanged() {
        try {
            mRightAdapter.notifyPartialDataChanged(firstVisiblePosition, visibleCount + firstVisiblePosition);
            mLeftAdapter.notifyPartialDataChanged(firstVisiblePosition, visibleCount + firstVisiblePosition);
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "局部刷新异常", e);
        }
    }

    public void notifyPartialDataChanged(int start, int end) {
        try {
            mRightAdapter.notifyPartialDataChanged(start, end);
            mLeftAdapter.notifyPartialDataChanged(start, end);
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "局部刷新异常", e);
        }
    }

    public void notifyLeftAdapterPartialDataChanged() {
        try {
            mLeftAdapter.notifyPartialDataChanged(firstVisiblePosition, visibleCount + firstVisiblePosition);
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "左侧报价表局部刷新异常", e);
        }
    }

    public void notifyRightAdapterPartialDataChanged() {
        try {
            mRightAdapter.notifyPartialDataChanged(firstVisiblePosition, visibleCount + firstVisiblePosition);
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "右侧报价表局部刷新异常", e);
        }
    }

    /**
     * Posted so the scroll happens after any layout change already queued; the horizontal offset
     * is kept.
     */
    public void scrollTo(final int sy) {
        if (mSyncScrollView != null) {
            getHandler().post(() -> mSyncScrollView.scrollTo(mSyncScrollView.getScrollX(), sy));
        }
    }

    public void scrollTop() {
        if (mSyncScrollView != null) {
            getHandler().post(() -> mSyncScrollView.scrollTo(mSyncScrollView.getScrollX(), 0));
        }
    }

    /**
     * Retries every 500 ms until setup is done. Both horizontal views scroll to column index ×
     * item width, e.g. index 2 with 324 px columns gives 648 px. The first index is kept in
     * scrollToTitleId so the next data update can apply it again.
     */
    public void titleScrollTo(int titleId) {
        if (!isInitDone()) {
            post(() -> titleScrollTo(titleId), 500);
            return;
        }
        if (mTitleHorizontalScrollView != null && titleId >= 0) {
            if (scrollToTitleId == -1) {
                scrollToTitleId = titleId;
            }
            int scrollX = getItemWidth() * titleId;
            mTitleHorizontalScrollView.scrollTo(scrollX, mTitleHorizontalScrollView.getScrollY());
        }
        if (mContentHorizontalScrollView != null && titleId >= 0) {
            if (scrollToTitleId == -1) {
                scrollToTitleId = titleId;
            }
            int scrollX = getItemWidth() * titleId;
            mContentHorizontalScrollView.scrollTo(scrollX, mContentHorizontalScrollView.getScrollY());
        }
    }

    protected boolean doNotScrollTop() {
        return false;
    }

    private void finishRefreshingOnly() {
        if (mRefreshView != null) {
            mRefreshView.finishRefreshing();
            mRefreshView.setLoading(false);
        }
    }

    /**
     * Also clears isRefreshing so the next pull or bottom scroll can start a request.
     */
    public void finishRefreshing() {
        finishRefreshingOnly();
        isRefreshing = false;
    }

    /**
     * Clears the load-more flag so a pending timeout task does nothing and new bottom events can
     * load again.
     */
    public void finishLoadingMore() {
        mRightFooterView.setVisibility(View.GONE);
        isMore = false;
    }

    protected String getKey(G cell) {
        // Cells that are not KeyMark all get the same key, so duplicate removal keeps only the
        // first of them.
        return cell instanceof KeyMark ? ((KeyMark) cell).getKey() : "";
    }

    /**
     * 从追加的数据中移除与已有数据或自身重复(按getKey判断)的项
     */
    private List<G> removeDuplicationCell(List<G> list) {
        if (list != null) {
            List<G> all = new ArrayList<>();
            all.addAll(mCells);
            all.addAll(list);
            HashSet<String> keys = new HashSet<>(all.size());
            List<G> unique = new ArrayList<>(all.size());
            List<G> repeated = new ArrayList<>(list.size());
            for (G cell : all) {
                if (keys.add(getKey(cell))) {
                    unique.add(cell);
                    continue;
                }
                repeated.add(cell);
            }
            // Objects are removed with removeAll, so any incoming element equal to a repeated one
            // is also dropped.
            if (all.size() != unique.size() && repeated.size() > 0) {
                list.removeAll(repeated);
                LogUtils.DEBUG.e(TAG, "重复的数量：" + repeated.size());
            }
            all.clear();
            keys.clear();
            unique.clear();
            repeated.clear();
        }
        return list;
    }

    /**
     * 更新列表数据，isLoadMore为true时追加到已有数据之后，否则替换已有数据
     */
    public void updateList(List<G> list, boolean isLoadMore) {
        if (!isInitDone()) {
            getHandler().postDelayed(() -> updateList(list, isLoadMore), 500);
            return;
        }
        finishRefreshing();
        if (mCells == null) {
            mCells = new ArrayList<>();
        }
        if (list == null || list.size() == 0) {
            return;
        }
        // A full replacement resets the duplicate flag, so only duplicates found in appends set
        // it.
        if (!isLoadMore) {
            // 只判断追加数据
            hasRepetitiveCell = false;
        }
        if (!isLoadMore && mCells.size() > 0) {
            mCells.clear();
        }

        if (isLoadMore && mCells.size() > 0) {
            int size = list.size();
            List<G> cellList = removeDuplicationCell(list);
            if (!hasRepetitiveCell) {
                // Once set, the flag stays on through later appends until a non-append update.
                hasRepetitiveCell = size != cellList.size();
            }
            // If every appended row was a duplicate, the flag is cleared so the short-page check
            // works again on the next bottom scroll.
            if (hasRepetitiveCell && cellList.size() == 0) {
                hasRepetitiveCell = false;
                LogUtils.DEBUG.d(TAG, "追加数据是否有重复数据：有, 剩余数量：0，重复数据状态置为false");
            } else {
                LogUtils.DEBUG.d(TAG, "追加数据是否有重复数据：" + (hasRepetitiveCell ? "有" : "无") + ", 剩余数量：" + cellList.size());
            }
        }
        // list was already trimmed in place by removeDuplicationCell, so mCells and both adapters
        // get the same rows.
        mCells.addAll(list);
        if (mLeftAdapter != null) {
            mLeftAdapter.updateList(list, isLoadMore);
        }
        if (mRightAdapter != null) {
            mRightAdapter.updateList(list, isLoadMore);
        }
        setListViewHeight(mCells.size());
        LogUtils.DEBUG.d(TAG, "列表数据长度：" + mCells.size());
        ICalculateViewHeight calculate = mCalculateViewHeight;
        if (calculate != null) {
            // Reports the row count and the row pitch (row height plus divider), e.g. 20 rows at
            // 136 px, so an outer container can size itself.
            calculate.onCalculated(mCells.size(), getItemHeight() + mLeftContainerListView.getDividerHeight());
        }

        if (!isLoadMore && !doNotScrollTop()) {
            scrollTop();
        }

        // After one second, replays a pending column scroll set by titleScrollTo and then clears
        // it.
        post(() -> {
            if (scrollToTitleId != -1) {
                titleScrollTo(scrollToTitleId);
                scrollToTitleId = -1;
            }
        }, 1000);

        // After layout, records the larger content height and shows the table views.
        post(() -> {
            mContentHeight = Math.max(mContentRootLayout.getMeasuredHeight(), mContentHeight);
            mContentRootLayout.setVisibility(View.VISIBLE);
            mRootLayout.setVisibility(View.VISIBLE);

            mLeftContainerListView.setVisibility(View.VISIBLE);
            mRightContainerListView.setVisibility(View.VISIBLE);
        });
    }


    /**
     * Since mCells is cleared first, only duplicates inside the new list are removed. The refresh
     * indicator is ended in a posted task, not right away.
     */
    public void replaceList(List<G> list) {
        if (!isInitDone()) {
            getHandler().postDelayed(() -> replaceList(list), 500);
            return;
        }
        if (mCells == null) {
            mCells = new ArrayList<>();
        }
        mCells.clear();

        List<G> cellList = removeDuplicationCell(list);
        mCells.addAll(list);
        if (mLeftAdapter != null) {
            mLeftAdapter.updateList(cellList, false);
        }
        if (mRightAdapter != null) {
            mRightAdapter.updateList(cellList, false);
        }
        setListViewHeight(mCells.size());

        ICalculateViewHeight calculate = mCalculateViewHeight;
        if (calculate != null) {
            calculate.onCalculated(mCells.size(), getItemHeight() + mLeftContainerListView.getDividerHeight());
        }

        if (!doNotScrollTop()) {
            scrollTop();
        }

        post(this::finishRefreshing);

        post(() -> {
            if (scrollToTitleId != -1) {
                titleScrollTo(scrollToTitleId);
                scrollToTitleId = -1;
            }
        }, 1000);

    }

    /**
     * Empties mCells and both adapters, shrinks the lists to zero height and switches the loading
     * helper to its success state.
     */
    public void clear() {
        if (!isInitDone()) {
            getHandler().postDelayed(this::clear, 500);
            return;
        }
        if (mCells == null) {
            mCells = new ArrayList<>();
        } else {
            mCells.clear();
        }
        if (mLeftAdapter != null) {
            mLeftAdapter.updateList(new ArrayList<>(0), false);
        }
        if (mRightAdapter != null) {
            mRightAdapter.updateList(new ArrayList<>(0), false);
        }
        setListViewHeight(mCells.size());
        mLoadingHelper.setSuccessState();
    }

    /**
     * Scrolls the content by x relative to where it is; the title view follows through the two-way
     * linkage.
     */
    public void contentScrollXBy(int x) {
        if (mContentHorizontalScrollView != null) {
            mContentHorizontalScrollView.scrollTo(mContentHorizontalScrollView.getScrollX() + x, mContentHorizontalScrollView.getScrollY());
        }
    }

    public void setCalculateViewHeight(ICalculateViewHeight calculateViewHeight) {
        this.mCalculateViewHeight = calculateViewHeight;
    }

    public final boolean isMore() {
        return isMore;
    }

    /**
     * These state setters do nothing before setup is done; the calls are not queued for later.
     */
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

    public void setSuccessState() {
        if (isInitDone()) {
            mLoadingHelper.setSuccessState();
        }
    }

    public void setLoadingState() {
        if (isInitDone()) {
            mLoadingHelper.setLoadingState();
        }
    }

    public void setAllNoneState() {
        if (isInitDone()) {
            mLoadingHelper.setAllNoneState();
        }
    }

    /**
     * Passing −1 for an argument keeps that text as it is.
     */
    public void setLoadingText(int loading, int empty, int error) {
        if (isInitDone()) {
            if (loading != -1) {
                mLoadingHelper.setLoadingViewText(loading);
            }
            if (empty != -1) {
                mLoadingHelper.setEmptyViewText(empty);
            }
            if (error != -1) {
                mLoadingHelper.setErrorViewText(error);
            }
        }
    }

    /**
     * Inserts at index 0, so the newest view appears above views added earlier.
     */
    protected void insertViewInFirstRow(View view) {
        if (view != null && mTopRootLayout != null) {
            mTopRootLayout.addView(view, 0);
        }
    }

    protected void insertViewInBottomRow(View view) {
        if (view != null && mBottomRootLayout != null) {
            mBottomRootLayout.addView(view);
        }
    }

    public final LinearLayout getTopRootLayout() {
        return mTopRootLayout;
    }

    public final LinearLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public final LinearLayout getHeaderTabLayout() {
        return mHeaderTabLayout;
    }

    public final FrameLayout getTabLayout() {
        return mTabLayout;
    }

    public final ViewGroup getContentLayout() {
        return mContentRootLayout;
    }

    public final int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public final int getVisibleCount() {
        return visibleCount;
    }

    /**
     * The measured content height is capped at the screen height; zero falls back to the screen
     * height. For example, 1200 px with 135 px rows gives 1200 / 135 + 1 = 9 rows, the +1 covering
     * a partly visible row.
     */
    private int calculateVisibleCount() {
        if (mContentRootLayout != null) {
            int maxHeight = getScreenHeight();
            int visibleHeight = Math.min(mContentRootLayout.getMeasuredHeight(), maxHeight);
            visibleHeight = visibleHeight == 0 ? getScreenHeight() : visibleHeight;
            return visibleHeight / getItemHeight() + 1;
        }
        return DEFAULT_MAX_VISIBLE_COUNT;
    }

    /**
     * Removes the refresh wrapper from the root and puts the scroll view back at index 0. Retries
     * every 500 ms until setup is done.
     */
    public void removeRefreshView() {
        if (isInitDone()) {
            mRefreshView.removeAllViews();
            mRootLayout.removeView(mRefreshView);
            mRootLayout.addView(mSyncScrollView, 0);
        } else {
            getHandler().postDelayed(this::removeRefreshView, 500);
        }
    }

    /**
     * 重置除当前选中标题外其它标题的排序状态
     */
    private void setSelectTitleSort(TitleCell cell) {
        // Compares by identity, so every cell except the one given gets its sort count reset to 0.
        for (TitleCell titleCell : mSortTitles) {
            if (titleCell != cell) {
                titleCell.setSortCount(0);
            }
        }
    }

    @Override
    public int getTitleGravity() {
        return Gravity.CENTER;
    }

    /**
     * Supplied by the fragment itself, by the host activity (in onAttach) or by
     * setOnRequestListener.
     */
    public interface OnRequestListener {
        void onRefresh(RefreshAndLoadView refreshView);

        void onLoadMore();
    }

    /**
     * Set in initLayout; the posted task in initTitleView gives it the fixed first-column width.
     */
    private View mLeftListViewParent;
}
