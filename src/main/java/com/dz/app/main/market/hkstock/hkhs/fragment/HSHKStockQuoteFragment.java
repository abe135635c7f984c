package com.dz.app.main.market.hkstock.hkhs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.base.SimpleStock;
import com.dz.app.entity.Field;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.market.fragment.AbsListStockQuoteFragment;
import com.dz.app.main.market.hkstock.hkhs.adapter.HSHKRightAdapter;
import com.dz.app.main.market.hkstock.hkhs.presenter.HSHKPresenter;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.widget.quote.SimpleSymbolLeftAdapter;
import com.dz.common.BUtils;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.list.LeftAdapter;
import com.velvono.quote.list.RightAdapter;
import com.velvono.quote.list.TitleCell;
import com.velvono.util.UIUtils;
import com.velvono.widget.RefreshAndLoadView;

import java.util.ArrayList;
import java.util.List;

public class HSHKStockQuoteFragment extends AbsListStockQuoteFragment<ViewQuotation> implements HSHKPresenter.BridgeListener {

    /**
     * Set only when setPresenter issues the first load; onFragmentShown checks it so it does not
     * repeat that request.
     */
    private boolean hasGotData = false;
    private HSHKPresenter mPresenter;
    /**
     * Holds the type argument; only 0 starts loading in setPresenter.
     */
    private int index;

    private int sortTypeFromArgument = 2;
    private int desc = 1;

    /**
     * Current sort state, created in setPresenter; onLoadMore and onSort need it non-null, so they
     * must not run before the presenter is set.
     */
    private Field mField;

    @Override
    public int getTitleStringArrayId() {
        return R.array.hshk_titles;
    }

    @Override
    protected void setPresenter() {

    }

    /**
     * 请求数据
     *
     * @param lineNumber 起始行号
     */
    private void request(int lineNumber, Field field) {
        if (lineNumber == 0) {
            setLoadingState();
        }

        // The column's sort type is translated to a sort field, and the fragment's hashCode, as a
        // string, tags the request.
        int sortField = Stocks.getSortFieldBySortType(field.getSortType());
        mPresenter.requestMoreSymbolRankingList(String.valueOf(hashCode()), lineNumber, sortField, field.getDesc());
    }

    @Override
    public LeftAdapter<ViewQuotation> createLeftAdapter() {
        Activity activity = getMyActivity();
        return new SimpleSymbolLeftAdapter(activity, this) {
            @Override
            public boolean handleConvertItemView(LeftAdapter.LeftViewHold holder, ViewQuotation entity) {
                // Runs the default binding first, then sets the name and code colours from theme
                // attributes.
                super.handleConvertItemView(holder, entity);
                TextView titleTV = holder.itemView.findViewById(R.id.title_id);
                TextView codeTV = holder.itemView.findViewById(R.id.code_id);
                titleTV.setTextColor(BUtils.getColorByAttr(activity, R.attr.market_hk_hshk_list_item_name));
                codeTV.setTextColor(BUtils.getColorByAttr(activity, R.attr.market_hk_hshk_list_item_code));
                return true;
            }
        };
    }

    @Override
    public RightAdapter<ViewQuotation> createRightAdapter() {
        return new HSHKRightAdapter(getMyActivity(), this);
    }

    @Override
    public void initChildData() {
        removeRefreshView();
        Bundle arguments = getArguments();
        SimpleStock simpleStock = null;
        if (arguments != null) {
            index = arguments.getInt("type");

            sortTypeFromArgument = arguments.getInt("arg1");
            desc = arguments.getInt("arg2");

            simpleStock = arguments.getParcelable("object1");
        }

        // A missing stock falls back to SimpleStock.EMPTY, so the presenter always receives a
        // non-null stock.
        if (simpleStock == null) {
            simpleStock = SimpleStock.EMPTY;
        }

        UIUtils.requestFocus(getLeftListView());
        UIUtils.requestFocus(getRightListView());

        setPresenter(new HSHKPresenter(simpleStock, this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int firstVisibleCell = getFirstVisiblePosition();
        // The visible range runs from the first visible row to that row plus the visible count,
        // e.g. 10 and 8 give 10 to 18; it is passed to the detail screen with the tapped position.
        int lastVisibleCell = firstVisibleCell + getVisibleCount();
        StockDetailActivity.start(getContext(), parent, firstVisibleCell, lastVisibleCell, position, " HSHK");
    }

    @Override
    public void onLoadMore() {
        setGettingMore(true);
        // The current line count is the start row, so with 40 rows loaded the next fetch starts at
        // row 40 and keeps the same sort.
        request(getLineCount(), mField);
    }

    @Override
    public void onRefresh(RefreshAndLoadView refreshAndLoadView) {

    }

    @Override
    public void onSort(TitleCell cell, String id, int sortType) {
        mField.setDesc("D".equals(id) ? 1 : 0);
        mField.setSortType(sortType == -1 ? 0 : sortType);
        scrollTop();
        request(0, mField);
    }

    @Override
    public List<ViewSimpleStock> createPushStockList(List<ViewQuotation> data) {
        // Keeps the order of data, one market and code pair per quotation.
        ArrayList<ViewSimpleStock> stocks = new ArrayList<>(data.size());
        for (ViewQuotation entity : data) {
            stocks.add(ViewSimpleStock.Companion.create(entity.getMarketId(), entity.getCode()));
        }
        return stocks;
    }

    @Override
    public void updatePushList(List<ViewQuotation> list) {
        // Null or empty pushes are ignored.
        if (list != null && list.size() > 0) {
            handleSymbolPushing(list, getRightAdapter());
        }
    }

    @Override
    public void setPresenter(HSHKPresenter presenter) {
        // The Field is rebuilt from the argument values, so any earlier sort change is replaced.
        mField = new Field(sortTypeFromArgument, desc);
        mPresenter = presenter;

        // 设置标题
        setTitleCellBySortType(mField.getSortType(), mField.getDesc());

        if (index == 0) {
            hasGotData = true;
            // Posting puts the first request on the handler's queue instead of running it inside
            // setPresenter.
            getHandler().post(() -> request(0, mField));
        }
    }

    @Override
    protected void request(int lineNumber, int direction) {

    }

    @Override
    public void onFragmentShown(boolean initiativeCall) {
        // Runs later on the queue and loads only when the call was direct and nothing has been
        // requested yet.
        post(() -> {
            if (initiativeCall && !hasGotData) {
                request(0, mField);
            }
        });
    }

    @Override
    public void onUpdateEmptyList(String message) {
        super.onUpdateEmptyList(message);
    }

    @Override
    public void onUpdateError(int errorCode, String message) {
        super.onUpdateError(errorCode, message);
    }

    @Override
    public void onUpdateDataList(List<ViewQuotation> data, int direction, String type) {
        super.onUpdateDataList(data, direction, type);
    }
}
