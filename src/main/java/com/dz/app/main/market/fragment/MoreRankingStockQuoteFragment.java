/*
 * Lists quotations for a ranking or watchlist view and picks the request by mField's type. Type 1
 * asks IndexStocksPresenter for a group's or an index's member stocks. Type 5 pages through the
 * local mStocks list, and other types ask the index service. Type 5 responses are sorted locally
 * by the field's sort type and direction before the base class gets them. Push quotes are applied
 * to the right adapter unless the list is scrolling sideways or pushes are intercepted.
 */
package com.dz.app.main.market.fragment;

import com.dz.app.R;
import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.adapter.MoreRankingRightAdapter;
import com.dz.app.main.market.presenter.IndexStocksPresenter;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.widget.quote.SimpleSymbolLeftAdapter;
import com.dz.common.Constant;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.list.LeftAdapter;
import com.velvono.quote.list.RightAdapter;
import com.velvono.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 当日排序（涨跌幅排行榜）
 */

public class MoreRankingStockQuoteFragment extends AbsListStockQuoteFragment<ViewQuotation> {

    protected IndexStocksPresenter mPresenter;

    @Override
    public LeftAdapter<ViewQuotation> createLeftAdapter(){
        return new SimpleSymbolLeftAdapter(getContext(), this);
    }

    @Override
    public RightAdapter<ViewQuotation> createRightAdapter(){
        return new MoreRankingRightAdapter(getMyActivity(), this);
    }

    @Override
    public List<ViewSimpleStock> createPushStockList(List<ViewQuotation> stocks) {
        // Besides building the push list, this requests details for the same symbols.
        List<ViewSimpleStock> stockList = createPushStockListImpl(stocks);
        requestSymbolDetail(stockList);
        return stockList;
    }

    /**
     * 更新行情数据
     *
     * @param stocks
     * @param error
     * @param message
     */
    @Override
    public void onUpdateDataList(List<ViewQuotation> stocks, int error, String message) {
        if(mField.getType() == 5){
            Collections.sort(stocks, new Constant.SymbolComparator( mField.getSortType(),mField.getDesc()));
        }
        super.onUpdateDataList(stocks, error, message);
    }

    @Override
    public int getTitleStringArrayId() {
        return R.array.ranking_titles;
    }

    @Override
    protected void request(int begin, int count) {
        if(mField != null){
            if(mField.getType() == 1){
                // Type 1 uses only the first stock. A positive blockId marks a watchlist group,
                // which is rebuilt as a new SimpleStock, and the request tag includes that stock's
                // hashCode.
                SimpleStock simpleStock = (SimpleStock)mStocks.get(0);
                if(simpleStock.blockId > 0){ // 自选分组显示
                    simpleStock = new SimpleStock(simpleStock.blockId,3);
                    mPresenter.requestIndexStocksListFromQuotation(simpleStock, "index_stock_more_"+simpleStock.hashCode(), begin, count,
                            Stocks.getSortFieldBySortType(mField.getSortType()), mField.getDesc());
                } else {
                    mPresenter.requestIndexStocksListFromIndexService(mStocks.get(0), "index_stock_more",
                            Stocks.getSortFieldBySortType(mField.getSortType()), begin, count, mField.getDesc());
                }
            } else if(5 == mField.getType()) { // 自选个股显示
                // Pages through mStocks locally. With 25 stocks, begin 20 and count 10, end is 30,
                // which exceeds 25, so size becomes 5 and stocks 20 to 24 are requested. When
                // begin equals the size, the slice is empty and loading ends with a no-more toast.
                // A larger begin makes subList throw, which also ends loading. The slice is copied
                // before it is sent.
                int end = begin + count;

                try {
                    int size = count;
                    if (end > mStocks.size()) {
                        size = mStocks.size() - begin;
                    }
                    List<SimpleStock> stocks = mStocks.subList(begin, begin + size);
                    List<SimpleStock> list = new ArrayList<>(stocks);
                    if(list.size() > 0) {
                        mPresenter.requestSymbolListBy(list);
                    } else {
                        setGettingMore(false);
                        finishLoadingMore();
                        CommonUtils.toast(getContext(), R.string.loading_no_more);
                    }
                } catch (Exception e) {
                    setGettingMore(false);
                    finishLoadingMore();
                    e.printStackTrace();
                }
            } else { // 行情指数增量栏目显示
                mPresenter.requestIndexStocksListFromIndexService(mStocks.get(0), "index_stock_more",
                        Stocks.getSortFieldBySortType(mField.getSortType()), begin, count, mField.getDesc());
            }
        }
    }

    @Override
    protected void setPresenter() {
        mPresenter = new IndexStocksPresenter(this);
    }

    @Override
    public void updatePushList(List<ViewQuotation> quotations) {
        // Pushes are dropped while the columns scroll sideways or while interception is on.
        if (isLeftRightScrolling() || isNeedInterceptPush()) {
            return;
        }
        handleSymbolPushing(quotations, getRightAdapter());
    }
}
