/*
 * Fetches paged ranking lists of quotations through ThreadUtils.requestSync and relays the results
 * to a listener. The constructor fixes one base stock and a default listener. The first ranking
 * method ranks that stock with a fixed count of 20, while the second ranks a caller-given stock
 * with a caller-given count and an optional BridgeListener. getListener builds the callback that
 * passes data, empty and error notifications to whichever listener applies.
 */
package com.dz.app.main.market.hkstock.hkhs.presenter;

import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.manager.GlobalConfig;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;
import com.velvono.common.IUpdatable;
import com.velvono.quote.Fields;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class HSHKPresenter implements BasePresenter {
    private final List<SimpleStock> mStocks;
    private final IUpdatable<ViewQuotation> mListener;

    private static final int COUNT = 20;

    public HSHKPresenter(SimpleStock stock, IUpdatable<ViewQuotation> listener) {
        mListener = listener;

        ArrayList<SimpleStock> stocks = new ArrayList<>(4);
        // A null stock is replaced by SimpleStock.EMPTY, so mStocks always holds exactly one
        // entry.
        stocks.add(stock == null ? SimpleStock.EMPTY : stock);
        mStocks = stocks;
    }

    public void requestMoreSymbolRankingList(String sortField, int offset, int order, int pageSize) {
        // Negative offsets are clamped to 0. finalOffset exists because the lambda needs an
        // effectively final copy.
        if (offset < 0) offset = 0;

        int finalOffset = offset;
        ThreadUtils.requestSync(() -> new NewQuotationPresenter(GlobalConfig.INSTANCE.getQuoteUrl().getUrl())
                .requestSymbolRankingListNew(mStocks, sortField, Stocks.getSortFieldBy(order), finalOffset, COUNT, pageSize, 1, getListener(null)));
    }

    public void requestMoreSymbolRankingList(ViewSimpleStock stock, int offset, int count, int order, int pageSize, BridgeListener listener) {
        if (offset < 0) offset = 0;

        ArrayList<ViewSimpleStock> stocks = new ArrayList<>(1);
        stocks.add(stock);

        int finalOffset = offset;
        // Unlike the other overload, this one sends the base snapshot fields and the hshk_ranking
        // key.
        ThreadUtils.requestSync(() -> new NewQuotationPresenter(GlobalConfig.INSTANCE.getQuoteUrl().getUrl())
                .requestSymbolRankingListNew(stocks, Fields.HELPER.getBASE_SNAPSHOTS(), "hshk_ranking", Stocks.getSortFieldBy(order), finalOffset, count, pageSize, getListener(listener)));
    }

    private IUpdatable<ViewQuotation> getListener(BridgeListener listener) {
        // The target is chosen on each callback: the given bridge listener if there is one,
        // otherwise the constructor's listener. If both are null, the notification is dropped.
        return new IUpdatable<ViewQuotation>() {
            @Override
            public void onUpdateDataList(List<ViewQuotation> dais, int beginPos, String key) {
                IUpdatable<ViewQuotation> l = listener == null ? mListener : listener;
                if (l != null) {
                    l.onUpdateDataList(dais, beginPos, key);
                }
            }

            @Override
            public void onUpdateEmptyList(String reason) {
                IUpdatable<ViewQuotation> l = listener == null ? mListener : listener;
                if (l != null) {
                    l.onUpdateEmptyList(reason);
                }
            }

            @Override
            public void onUpdateError(int errno, String error) {
                IUpdatable<ViewQuotation> l = listener == null ? mListener : listener;
                if (l != null) {
                    l.onUpdateError(errno, error);
                }
            }
        };
    }

    public interface BridgeListener extends BaseView<HSHKPresenter>, IUpdatable<ViewQuotation> {
    }
}
