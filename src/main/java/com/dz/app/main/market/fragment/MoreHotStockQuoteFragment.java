/*
 * Shows a longer list of hot blocks for one hot type and market, both read from the bundle, sorted
 * by sort type 208 in descending order. request builds a Parameter keyed by mHotType and passes it
 * to a new CompositePresenter. A normal load hands the result to onUpdateDataList, while a refresh
 * merges the new values into the rows already shown. When initChildData finds the server time
 * within the checked trading windows, it starts a Timer. The Timer re-requests the loaded range
 * every 10 seconds after a 20-second delay, and onDetach cancels it. Push quotes are not used.
 */
package com.dz.app.main.market.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.main.market.adapter.MoreHotRightAdapter;
import com.dz.app.main.market.presenter.CompositePresenter;
import com.dz.app.main.market.util.CleanTimer;
import com.dz.app.main.market.util.TransferUtils;
import com.velvono.common.KeyMark;
import com.velvono.quote.Fields;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.entity.ViewBlock;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.quote.list.LeftAdapter;
import com.velvono.quote.list.RightAdapter;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.UIUtils;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 沪深热搜 AH股 美股 港股 热搜 更多
 */

public class MoreHotStockQuoteFragment extends AbsListStockQuoteFragment<ViewBlock> {

    /**
     * Refresh period in milliseconds (10 s). The first timer run waits twice this, 20 s.
     */
    private static final long REFRESH_TIME = 10 * 1000;

    private int mHotType;
    private int mMarketId;
    private int mBegin = 0;
    /**
     * Sent as the level of the request. readBundle overwrites it with arg1.
     */
    private int mLevel = 2;

    private Timer mRefreshTimer;

    @Override
    public void onUpdateDataList(List<ViewBlock> stocks, int error, String message) {
        super.onUpdateDataList(stocks, error, message);
    }

    @Override
    public boolean needFirstTitleSort() {
        return true;
    }

    @Override
    public int getTitleStringArrayId() {
        return R.array.hot_titles;
    }

    /**
     * Asks for twice the base page size in each request.
     */
    @Override
    public int getRequestCount() {
        return super.getRequestCount() * 2;
    }

    @Override
    public LeftAdapter<ViewBlock> createLeftAdapter() {
        // Left column cells are single-line TextViews, ellipsized at the end, with a 10 dp left
        // padding and a size taken from getItemTextSizeSp.
        return new LeftAdapter<ViewBlock>(getMyActivity(), this) {
            @Override
            public View createConvertItemView(LayoutInflater inflater) {
                TextView view = new TextView(mContext);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setTextSize(getItemTextSizeSp());
                view.setPadding(UIUtils.dp2px(mContext, 10), 0, 0, 0);
                view.setTextColor(UIUtils.getColorByAttr(mContext, R.attr.quote_list_item_title));
                view.setLines(1);
                view.setEllipsize(TextUtils.TruncateAt.END);
                return view;
            }

            @Override
            public boolean handleConvertItemView(LeftAdapter.LeftViewHold hold, ViewBlock model) {
                final View view = hold.itemView;
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    // TransferUtils picks among the block name and its Tw variant. A null or empty
                    // result is shown as --.
                    String name = TransferUtils.transferName(model.getBlockName(), model.getBlockNameTw(), model.getBlockName());
                    textView.setText(TextUtils.isEmpty(name) ? "--" : name);
                }
                return true;
            }
        };
    }

    @Override
    public RightAdapter<ViewBlock> createRightAdapter() {
        return new MoreHotRightAdapter(getMyActivity(), this);
    }

    /**
     * Merges a refreshed page into the rows already held by the right adapter instead of replacing
     * them, so row order is kept. Each old row is matched by the key UIUtils.getKey builds from
     * its market id and code. Old rows with no match keep their values, and fetched rows that are
     * not already shown are dropped. With no rows shown yet, the list goes to onUpdateDataList as
     * a first load.
     */
    private void doRefreshing(List<ViewBlock> list) {
        if (list.isEmpty())
            return;

        Map<String, ? super KeyMark> newMap = TransferUtils.transferListToMap(list);
        List<ViewBlock> oldList = getRightAdapter().getList();
        if (oldList.isEmpty()) {
            this.onUpdateDataList(list, 0, "success");
            return;
        }

        for (ViewBlock block : oldList) {
            ViewBlock update = (ViewBlock) newMap.get(UIUtils.getKey(block.getMarketId(), block.getCode()));
            if (update != null) {
                block.copy(update);
            }
        }
        // This path is reached from the timer thread through request, so the adapter notify is
        // posted rather than run directly.
        post(() -> getRightAdapter().notifyDataSetChanged());
    }

    @Override
    public void initChildData() {
        // getParameter reads these sort fields for every request, so they are set before
        // super.initChildData runs.
        mField.setSortType(208);
        mField.setDesc(1);
        super.initChildData();

        // 只在A股开盘时定时更新
        MarketInfo marketInfo = MarketUtils.get(2002);
        String serverTime = CleanTimer.getInstance().getServerTime();
        long now = DateTimeUtils.getTime(serverTime, "yyyy-MM-dd HH:mm:ss");
        if ((marketInfo != null && marketInfo.isTradeTime(now))
                ||
                MarketUtils.isInTime(serverTime, "01:30:00", "8:10:00")) {
            startRefreshTimer();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling here stops the background requests once the fragment is detached.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
    }

    @Override
    protected boolean needSwipeRefreshLayout() {
        return true;
    }

    @Override
    public void setPresenter() {
    }

    @Override
    public List<ViewSimpleStock> createPushStockList(List<ViewBlock> stocks) {
        return null;
    }

    @Override
    public void updatePushList(List<ViewQuotation> quotations) {
        // 不用推送
    }

    @Override
    public int getItemHeight() {
        float fontScale = getFontScale(getContext());
        return (int) (UIUtils.dp2px(getContext(), 50) * fontScale);
    }

    @Override
    public void registerPushing(List<ViewSimpleStock> stocks) {
        // 不用推送
    }

    @Override
    public void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        // Missing keys read as 0, so a bundle without arg1 sets mLevel to 0, not its initial 2.
        mHotType = bundle.getInt("type");
        mMarketId = bundle.getInt("what");
        mLevel = bundle.getInt("arg1");
    }

    @Override
    protected void request(int begin, int count) {
        request(begin, count, false);
    }

    private void request(int begin, int count, boolean refresh) {
        // mBegin is stored first because getParameter reads it. The count argument then replaces
        // the getRequestCount value set by getParameter. A new presenter is created for every
        // call.
        mBegin = begin;
        SparseArray<Parameter> parameters = new SparseArray<>(1);
        Parameter parameter = getParameter();
        parameter.count = count;
        parameters.put(mHotType, parameter);

        CompositePresenter presenter = new CompositePresenter();
        presenter.requestHotMoreSymbolList(mMarketId, mLevel, parameters, new CompositePresenter.IHotComposite() {
            @Override
            public void onUpdateHotSymbolList(int hotType, SparseArray<List<ViewBlock>> results, int error) {
                // An empty results array goes to onUpdateEmptyList. Otherwise the list for hotType
                // is used. In refresh mode an empty list reports error -2018 and a non-empty one
                // goes to doRefreshing, while a normal load passes the list straight to
                // onUpdateDataList.
                if (results.size() > 0) {
                    List<ViewBlock> blocks = results.get(hotType);
                    if (refresh) {
                        if (blocks.size() == 0) {
                            onUpdateError(-2018, "no data");
                        } else {
                            doRefreshing(blocks);
                        }
                    } else {
                        onUpdateDataList(blocks, 0, "success");
                    }
                } else {
                    onUpdateEmptyList("no data");
                }
            }

            @Override
            public int getListSize() {
                return MoreHotStockQuoteFragment.this.getCount();
            }

            @Override
            public Context getViewContext() {
                return MoreHotStockQuoteFragment.this.getContext();
            }
        });

    }

    private Parameter getParameter() {
        Parameter parameter = new Parameter();
        parameter.count = getRequestCount();
        parameter.getQuote = 1;
        parameter.begin = mBegin;
        parameter.desc = mField.getDesc();
        parameter.sortFieldType = Fields.HELPER.getPluginSortFieldBy(mField.getSortType());

        return parameter;
    }

    /**
     * Runs first after 20000 ms and then every 10000 ms on the Timer's own thread. Each run
     * re-requests rows from 0 up to getCount() in refresh mode, and skips while the list is empty.
     * Example: with 45 rows loaded, it calls request(0, 45, true).
     */
    private void startRefreshTimer() {
        mRefreshTimer = new Timer();
        mRefreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask run 是在新线程里执行的，不是UI线程
                if (getCount() > 0)
                    request(0, getCount(), true);
            }
        }, REFRESH_TIME * 2, REFRESH_TIME);
    }
}
