/*
 * Backs the pager-detail screen declared in QuotationContract. It fetches up/down/even counts,
 * single-symbol quotations and index quotations, and pushes them to IPagerDetailView. Quotation
 * requests go through the field presenter built once per instance, while the two up/down requests
 * each build a new NewQuotationPresenter. Every error callback and most empty callbacks do
 * nothing, so after a failure the view keeps whatever it last showed.
 */
package com.dz.app.main.market.presenter;

import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.manager.GlobalConfig;
import com.velvono.common.IUpdatable;
import com.velvono.quote.Fields;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity.ViewUpDownEven;

import java.util.ArrayList;
import java.util.List;

public class PagerDetailPresenter implements QuotationContract.IPagerDetailPresenter {

	private final QuotationContract.IPagerDetailView mPagerDetailView;
	/**
	 * The quote URL is read once, when the presenter is constructed. Later URL changes do not
	 * reach requestSymbolQuotation or requestIndexQuotation.
	 */
	private final NewQuotationPresenter presenter = new NewQuotationPresenter(GlobalConfig.INSTANCE.getQuoteUrl().getUrl());

	public PagerDetailPresenter(QuotationContract.IPagerDetailView view) {
		mPagerDetailView = view;
	}

	@Override
	public void requestMarketUpDown(final int block, String cate) {
		NewQuotationPresenter quotePresenter = new NewQuotationPresenter(GlobalConfig.INSTANCE.getQuoteUrl().getUrl());
		// The key built from block and cate doubles as the request key for requestUpDownEven.
		ViewSimpleStock simpleStock = ViewSimpleStock.Companion.create(block, cate);
		quotePresenter.requestUpDownEven(simpleStock.getKey(), simpleStock, new IUpdatable<ViewUpDownEven>() {

			@Override
			public void onUpdateDataList(List<ViewUpDownEven> list, int type, String code) {
				if (mPagerDetailView != null) {
					// Only the first element of the list is shown.
					mPagerDetailView.updateMarketUpDown(list.get(0));
				}
			}

			@Override
			public void onUpdateEmptyList(String code) {
				if (mPagerDetailView != null) {
					// An empty response still updates the view, with a placeholder whose second
					// argument is -1 and whose counts are zero. requestBlockUpDown passes block
					// there instead.
					mPagerDetailView.updateMarketUpDown(ViewUpDownEven.Companion.create(block, -1, 0, 0, 0));
				}
			}

			@Override
			public void onUpdateError(int type, String code) {

			}
		}, 1);
	}

	@Override
	public void requestSymbolQuotation(final SimpleStock simpleStock, boolean fullSnapshot) {
		List<SimpleStock> stocks = new ArrayList<>(1);
		stocks.add(simpleStock);
		IUpdatable<ViewQuotation> quotationIUpdatable = new IUpdatable<ViewQuotation>() {

			@Override
			public void onUpdateDataList(List<ViewQuotation> list, int type, String code) {
				if (mPagerDetailView != null) {
					mPagerDetailView.updateSymbolQuotation(list);
				}
			}

			@Override
			public void onUpdateEmptyList(String code) {

			}

			@Override
			public void onUpdateError(int type, String code) {

			}
		};
		// Uses the fixed request key "1111" and passes fullSnapshot through. Only a data response
		// reaches the view; empty and error responses are dropped.
		presenter.requestSymbolDetailNew("1111", stocks, fullSnapshot, quotationIUpdatable);
	}

	/**
	 * Identical to requestMarketUpDown except for the empty placeholder, and it also reports
	 * through updateMarketUpDown.
	 */
	@Override
	public void requestBlockUpDown(final int block, String cate) {
		NewQuotationPresenter quotePresenter = new NewQuotationPresenter(GlobalConfig.INSTANCE.getQuoteUrl().getUrl());
		ViewSimpleStock simpleStock = ViewSimpleStock.Companion.create(block, cate);
		quotePresenter.requestUpDownEven(simpleStock.getKey(), simpleStock, new IUpdatable<ViewUpDownEven>() {

			@Override
			public void onUpdateDataList(List<ViewUpDownEven> list, int type, String code) {
				if (mPagerDetailView != null) {
					mPagerDetailView.updateMarketUpDown(list.get(0));
				}
			}

			@Override
			public void onUpdateEmptyList(String code) {
				if (mPagerDetailView != null) {
					mPagerDetailView.updateMarketUpDown(ViewUpDownEven.Companion.create(block, block, 0, 0, 0));
				}
			}

			@Override
			public void onUpdateError(int type, String code) {

			}
		}, 1);
	}

	@Override
	public void requestIndexQuotation(SimpleStock simpleStock) {
		List<SimpleStock> stocks = new ArrayList<>(1);
		stocks.add(simpleStock);
		// Only index or block market ids send a request. For any other stock the call does nothing
		// and the view gets no update.
		if (com.dz.app.main.market.util.Stocks.isIndex(simpleStock.marketId) ||
				com.dz.app.main.market.util.Stocks.isBlockMarket(simpleStock.marketId)) {
			presenter.requestSymbolDetailByIndexService(String.valueOf(this.hashCode()), stocks,
					Fields.HELPER.getINDEX_SNAPSHOT(), new IUpdatable<ViewQuotation>() {
				@Override
				public void onUpdateDataList(List<ViewQuotation> quotations, int type, String code) {
					// Only the first quotation is forwarded, and only when the list itself is
					// non-null.
					if (mPagerDetailView != null && quotations != null) {
						mPagerDetailView.updateIndexQuotation(quotations.get(0));
					}
				}
				@Override
				public void onUpdateEmptyList(String code) {

				}
				@Override
				public void onUpdateError(int type, String code) {

				}
			}, 1);
		}
	}
}
