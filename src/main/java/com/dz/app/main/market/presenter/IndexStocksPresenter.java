/*
 * Wraps NewQuotationPresenter requests for constituent-stock lists and symbol details and forwards
 * every result to the single IUpdatable given at construction. Each request method builds a fresh
 * NewQuotationPresenter from the quote URL currently held by GlobalConfig, so a URL change applies
 * from the next call on. Sort ids are turned into sort-field strings through Stocks.getSortFieldBy
 * before being sent.
 */
package com.dz.app.main.market.presenter;

import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.manager.GlobalConfig;
import com.velvono.common.BasePresenter;
import com.velvono.common.IUpdatable;
import com.velvono.quote.Fields;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexStocksPresenter implements BasePresenter {

	private final IUpdatable<ViewQuotation> mListener;
	/**
	 * Page size used by the top-10 request, which always starts at offset 0.
	 */
	public static final int COUNT = 10;

	public IndexStocksPresenter(IUpdatable<ViewQuotation> listener) {
		mListener = listener;
	}

	/**
	 * Parameter order here is sortId, offset, count, rankId. The quotation variant below takes
	 * offset, count, sortId, rankId, so callers must not swap them.
	 */
	public void requestIndexStocksListFromIndexService(final ViewSimpleStock symbol,
													   String cate,
													   int sortId, int offset, int count, int rankId) {
		String quoteUrl = GlobalConfig.INSTANCE.getQuoteUrl().getUrl();
		NewQuotationPresenter presenter = new NewQuotationPresenter(quoteUrl);
		String sortField = com.dz.app.main.market.util.Stocks.getSortFieldBy(sortId);

		presenter.requestIndexStocks(cate, symbol, sortField, offset,
				count, rankId, mListener, 1);
	}

	public void requestIndexStocksListFromQuotation(final SimpleStock symbol,
													String cate,
													int offset, int count,
													int sortId, int rankId) {
		// The ranking call takes a list, so the one stock is wrapped in a single-element list.
		List<SimpleStock> symbols = new ArrayList<>(1);
		symbols.add(symbol);
		NewQuotationPresenter presenter = new NewQuotationPresenter(GlobalConfig.INSTANCE.getQuoteUrl().getUrl());
		String sortField = com.dz.app.main.market.util.Stocks.getSortFieldBy(sortId);
		presenter.requestSymbolRankingListNew(symbols, Fields.HELPER.getDEFAULT_SNAPSHOTS(), cate, sortField, offset,
				count, rankId, mListener);
	}

	/**
	 * Fetches the first page only: offset 0, COUNT rows (10).
	 */
	public void requestIndexStocksListTop10FromIndexService(final SimpleStock symbol, String cate,
														  int sortId, int rankId) {
		requestIndexStocksListFromIndexService(symbol, cate, sortId, 0, COUNT, rankId);
	}

	/**
	 * Runs through ThreadUtils.requestSync and asks for full snapshots of all given symbols. Each
	 * outcome is passed unchanged to mListener, and nothing is delivered if the listener is null.
	 */
	public void requestSymbolListBy(List<SimpleStock> symbols) {
		ThreadUtils.requestSync(() -> {
			NewQuotationPresenter presenter = new NewQuotationPresenter(
					GlobalConfig.INSTANCE.getQuoteUrl()
							.getUrl());
			// The presenter's own hash code serves as the request key, so each call uses its own
			// key.
			presenter.requestSymbolDetailNew(presenter.hashCode() + "",
					symbols, Fields.HELPER.getFULL_SNAPSHOTS(), new IUpdatable<ViewQuotation>() {

				@Override
				public void onUpdateDataList(List<ViewQuotation> list, int type, String code) {
					if (mListener != null) {
						mListener.onUpdateDataList(list, type, code);
					}
				}

				@Override
				public void onUpdateEmptyList(String code) {
					if (mListener != null) {
						mListener.onUpdateEmptyList(code);
					}
				}

				@Override
				public void onUpdateError(int type, String code) {
					if (mListener != null) {
						mListener.onUpdateError(type, code);
					}
				}
			});
		});
	}
}
