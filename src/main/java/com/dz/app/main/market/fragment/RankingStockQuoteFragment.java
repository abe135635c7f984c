/*
 * Shows a ranked stock list that is fetched in pages of 20 rows and kept live by quote pushes.
 * initChildData reads the stock list and ranking params from the arguments, then setPresenter
 * builds the sort field. Requests start either at once (index 0) or on the first refresh in
 * onFragmentShown. Results come back through onUpdateDataList, onUpdateError or onUpdateEmptyList,
 * where isGettingMore tells a load-more page from a fresh first page. Rows that fit on screen are
 * registered with PushHelper, whose PUSH callback turns snapshots into ViewQuotation rows and
 * feeds updatePushList.
 */
package com.dz.app.main.market.fragment;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.base.SimpleStock;
import com.dz.app.entity.Field;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.widget.quote.NewSimpleSymbolRightAdapter;
import com.dz.app.widget.quote.SimpleSymbolLeftAdapter;
import com.dz.common.BUtils;
import com.velvono.common.IUpdatable;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.PushHelper;
import com.velvono.quote.QuotePush;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.list.LeftAdapter;
import com.velvono.quote.list.RightAdapter;
import com.velvono.quote.list.TitleCell;
import com.velvono.util.CommonUtils;
import com.velvono.widget.RefreshAndLoadView;

import dz.app.quote.bean.DZQuoteSnapshots;

import java.util.ArrayList;
import java.util.List;

/**
 * 排名的类型
 *
 */
public class RankingStockQuoteFragment extends AbsBaseStockQuoteFragment<ViewQuotation>
        implements IUpdatable<ViewQuotation> {
    /**
     * Page size: each request asks for this many rows starting at the given offset.
     */
    private static final int COUNT = 20;
    /**
     * 类型
     */
    private int index;
    /**
     * 排序字段
     */
    private Field mField;
    /**
     * 排行参数
     */
    private BaseStockRecyclerFragment.Params otherParams;
    /**
     * 排序字段型
     */
    private int sortTypeFromArgument = 2;
    /**
     * 是否处于获取加载更多的数据
     */
    private boolean isGettingMore = false;
    /**
     * 是否已经获取到数据。用于懒加载判断
     */
    private boolean hasGotData = false;
    /**
     * 股票集合
     */
    private List<SimpleStock> stocks = null;
    /**
     * 推送助手
     */
    private PushHelper mPushHelper = null;

    /**
     * 推送回调
     */
    private final QuotePush PUSH = (list, diffs) -> {
        // An empty or null push batch is dropped without touching the list.
        if (list == null || list.size() == 0) return;
        List<ViewQuotation> array = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            // Each pushed element is cast to DZQuoteSnapshots, so an element of another type
            // throws ClassCastException inside the callback.
            array.add(ViewQuotation.Companion.create((DZQuoteSnapshots) list.get(i)));
        }
        //异步更新列表
        updatePushList(array);
    };

    public static RankingStockQuoteFragment getInstance(ArrayList<SimpleStock> list, BaseStockRecyclerFragment.Params p) {
        return getInstance(list, p, new RankingStockQuoteFragment());
    }

    public static RankingStockQuoteFragment getInstance(ArrayList<SimpleStock> list,
                                                        BaseStockRecyclerFragment.Params p, RankingStockQuoteFragment f) {
        Bundle args = new Bundle();
        // The keys "object" and "arg" are the ones initChildData reads back.
        args.putParcelableArrayList("object", list);
        args.putParcelable("arg", p);
        // A null fragment is replaced by a new instance, so the method always returns a fragment
        // with arguments set.
        if (f == null) f = new RankingStockQuoteFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * 添加推送参数
     *
     * @param l          股票列表
     * @param appendMode 是否为追加模式（如加载更多、上拉刷新）
     */
    private void addPushParameter(List<ViewQuotation> l, boolean appendMode) {
        // Number of rows that fit on screen; with a 1920px screen and 96px rows this gives 20, so
        // a 35-row list is cut to its first 20 for pushing.
        final int visibleCount = getScreenHeight() / getItemHeight();
        // createPushStockList also requests symbol details, so that happens even in append mode;
        // only push registration is skipped below.
        final List<ViewSimpleStock> stocks = createPushStockList((l.size() > visibleCount) ? l.subList(0, visibleCount) : l);
        if (!appendMode) {
            //加载更多的不推送
            if (stocks != null && !stocks.isEmpty())
                registerPushing(stocks);
        }
    }

    @Override
    public void initChildData() {
        Bundle arg = getArguments();
        if (arg != null) {
            // Bundle.getInt returns 0 when "type" is absent, which gives index 0 and makes
            // setPresenter request immediately.
            index = arg.getInt("type");
            otherParams = arg.getParcelable("arg");

            if (otherParams != null) {
                // The params' sort field overrides the default of 2; without params the default
                // stays.
                sortTypeFromArgument = otherParams.getSortField();
            }

            stocks = arg.getParcelableArrayList("object");
        }
        // setPresenter needs index, otherParams and sortTypeFromArgument, so it must run after
        // they are read above.
        setPresenter();
        mPushHelper = new PushHelper(GlobalConfig.INSTANCE.getQuoteUrl(), this, PushHelper.QUOTE_LIST, 1);
        mPushHelper.onCreate();

        // Falls back to an empty list so request never passes null stocks to the presenter.
        if (stocks == null) {
            stocks = new ArrayList<SimpleStock>();
        }
    }

    @Override
    public int getTitleStringArrayId() {
        return R.array.ranking_titles;
    }

    /**
     * 尝试去请求数据
     *
     * @param start 开始位置
     * @param f     字段
     */
    private void request(int start, Field f) {
        // Only a first-page request shows the loading state; load-more pages keep the current list
        // visible.
        if (start == 0) {
            setLoadingState();
        }
        String sortField = Stocks.getSortFieldBy(f.getSortType());
        // hashCode() tags the request for this fragment instance, and this receives the onUpdate
        // callbacks.
        new NewQuotationPresenter(GlobalConfig.INSTANCE.getQuoteUrl().getUrl())
                .requestSymbolRankingListNew(stocks,
                        hashCode() + "", sortField,
                        start, COUNT, f.getDesc(), 1, this);
    }

    @Override
    public void onFragmentShown(boolean isRefresh) {
        //没有获取过数据
        getHandler().post(() -> {
            // Requests only on a refresh while hasGotData is false; setPresenter sets it for index
            // 0, which has already requested.
            if (isRefresh && !hasGotData) {
                request(0, mField);
            }
        });
    }

    /**
     * 设置presenter
     */
    public void setPresenter() {
        // Descending (1) is used when no params were given.
        mField = new Field(sortTypeFromArgument, otherParams != null
                ? otherParams.getDesc() : 1);
        setTitleCellBySortType(mField.getSortType(), mField.getDesc());
        if (index == 0) {
            hasGotData = true;
            getHandler().post(() -> request(0, mField));
        }
    }

    @Override
    public void onUpdateDataList(List<ViewQuotation> array, int count, String tip) {
        getHandler().post(() -> {
            // The flag is copied before it is reset below, so the state handling after the reset
            // still knows which kind of load finished.
            final boolean moreMode = isGettingMore;

            // The list is updated before push registration so the registered rows match what is
            // shown.
            updateList(array, isGettingMore);
            addPushParameter(array, isGettingMore);
            finishLoadingMore();
            isGettingMore = false;

            // 下拉刷新才将其他状态复位
            if (!moreMode) {
                //置其他状态为none
                setAllNoneState();
                //显示成功状态
                //由于可能会被标记为处于none状态，因此要等待其完成
                post(this::setSuccessState, 100L);
            } else {
                //设置为成功状态
                setSuccessState();
            }
        });
    }

    @Override
    public void onUpdateError(int code, String error) {
        // A failed load-more keeps the existing rows instead of switching to the error state, and
        // the flag is reset either way so the next load-more can start.
        if (!isGettingMore) {
            setErrorState();
        }
        isGettingMore = false;
    }

    @Override
    public void onUpdateEmptyList(String tip) {
        // Same rule as errors: an empty load-more page leaves the current rows on screen.
        if (!isGettingMore) {
            setEmptyState();
        }
        isGettingMore = false;
    }

    @Override
    public int getTitleGravity() {
        return Gravity.END | Gravity.CENTER_VERTICAL;
    }

    /**
     * 获取左面的strockCell
     */
    @Override
    public LeftAdapter<ViewQuotation> createLeftAdapter() {
        final Activity activity = getMyActivity();
        return new SimpleSymbolLeftAdapter(activity, this) {
            @Override
            public boolean handleConvertItemView(LeftAdapter.LeftViewHold ht, ViewQuotation l) {
                // The base binding runs first, then the name and code colours are replaced with
                // theme attribute colours.
                super.handleConvertItemView(ht, l);

                final TextView titleV = ht.itemView.findViewById(R.id.title_id);
                final TextView codeV = ht.itemView.findViewById(R.id.code_id);
                // 字体颜色
                titleV.setTextColor(BUtils.getColorByAttr(activity, R.attr.market_hk_hshk_list_item_name));
                codeV.setTextColor(BUtils.getColorByAttr(activity, R.attr.market_hk_hshk_list_item_code));

                return true;
            }
        };
    }

    /**
     * 合成推送列表,并请求更多信息
     *
     * @param l 要合成的信息
     */
    @Override
    public List<ViewSimpleStock> createPushStockList(List<ViewQuotation> l) {
        final List<ViewSimpleStock> stocks = createPushStockListImpl(l);
        requestSymbolDetail(stocks);
        return stocks;
    }

    @Override
    public RightAdapter<ViewQuotation> createRightAdapter() {
        return new NewSimpleSymbolRightAdapter(getMyActivity(), this) {
            @Override
            public void drawCell(Canvas c, int i, int x, int y, int l,
                                 Paint p, ViewQuotation qta) {
                // Sets the global paint fonts on the paint for every cell drawn.
                GlobalConfig.INSTANCE.setPaintFonts(mContext, p);
            }
        };
    }

    @Override
    public void afterCreatingTitleCell(TitleCell cell, int i, int j) {
        super.afterCreatingTitleCell(cell, i, j);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            int firstVisiblePosition = getFirstVisiblePosition();
            int visibleCount = getVisibleCount();
            // Passes the visible row range and the clicked position so the detail screen gets the
            // neighbouring rows; any exception is shown as a toast instead of crashing.
            StockDetailActivity.start(getContext(), parent, firstVisiblePosition, firstVisiblePosition + visibleCount,
                    position, "");
        } catch (Exception e) {
            CommonUtils.toast(getContext(), "error:" + e.toString());
        }
    }

    @Override
    public void onLoadMore() {
        isGettingMore = true;
        // The offset is the number of rows already loaded, so with 40 rows the next request
        // fetches rows 40 to 59.
        request(getLineCount(), mField);
    }

    @Override
    public void onRefresh(RefreshAndLoadView arl) {
        isGettingMore = false;
        request(0, mField);
    }

    @Override
    public void updatePushList(List<ViewQuotation> l) {
        // Pushes that arrive during horizontal scrolling or while interception is on are dropped,
        // not queued.
        if (isLeftRightScrolling() || isNeedInterceptPush()) return;
        handleSymbolPushing(l, getRightAdapter());
    }

    /**
     * 注册推送
     *
     * @param l 股票数据源
     */
    @Override
    public void registerPushing(List<ViewSimpleStock> l) {
        // Replaces the previous subscription set with the given stocks and routes their updates to
        // PUSH.
        mPushHelper.clearAndRegister(l, PUSH);
    }

    /**
     * 排序
     *
     * @param l       标题栏
     * @param s       标题栏上箭头
     * @param sortTag 排序字段类型
     */
    @Override
    public void onSort(TitleCell l, String s, int sortTag) {
        // An arrow of "D" means descending (1); any other value, including null, means ascending
        // (0), and a sort tag of -1 falls back to type 0.
        mField.setDesc("D".equals(s) ? 1 : 0);  //是否是desc
        mField.setSortType(sortTag == -1 ? 0 : sortTag);
        // Scrolling to the top and requesting offset 0 reloads the list from its first page in the
        // new order.
        scrollTop();
        isGettingMore = false;
        request(0, mField);
    }
}
