/*
 * Groups the contracts between quotation screens and their presenters: a pager-detail
 * presenter/view pair, a broker-queue (teletext) presenter/view pair, and listener interfaces for
 * push, price-change, chart clicks and quota state. PagerDetailPresenter and TeletextPresenter
 * implement the presenter sides and call back the view methods declared here. SimpleTeletextView
 * gives an ITeletextView whose methods all do nothing.
 */
package com.dz.app.main.market.presenter;

import android.content.Context;

import com.dz.app.base.BaseStock;
import com.dz.app.base.SimpleStock;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;
import com.velvono.quote.entity.ViewBrokerQueue;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewUpDownEven;

import java.util.List;

public interface QuotationContract {

	/**
	 * Block and market up/down requests differ only in their empty placeholder; both answer
	 * through updateMarketUpDown.
	 */
	interface IPagerDetailPresenter extends BasePresenter {

		void requestIndexQuotation(SimpleStock simpleStock);

		void requestSymbolQuotation(SimpleStock symbol, boolean snapshot);

		void requestBlockUpDown(int blockMarket, String cate);

		void requestMarketUpDown(int blockMarket, String cate);
	}

	interface IPagerDetailView extends BaseView<IPagerDetailPresenter> {


		/**
		 * PagerDetailPresenter calls this only for index or block market stocks, with the first
		 * quotation of the response.
		 */
		void updateIndexQuotation(ViewQuotation indexQuotation);

		/**
		 * Receives the whole response list, unlike updateIndexQuotation.
		 */
		void updateSymbolQuotation(List<ViewQuotation> quotations);

		/**
		 * Also receives a zero-count placeholder when the server returns an empty result.
		 */
		void updateMarketUpDown(ViewUpDownEven upDownEven);

		Context getViewContext();
	}

	//推送收拢监听器
	public interface OnPushTriggerListener {
		void onPushTriggered(ViewQuotation viewQuotation);
	}

	//点击股票代码或最新价变换监听器
	public interface OnChangePctTriggerListener {

		void onChangePctTriggered(String symbol, String name, int marketId);

		//点击对应股票
		void onStockCodeTriggered(String symbol);
	}

	/**
	 * 点击日线或K线监听器
	 */
	public interface OnChartCircleClickListener {

		boolean isUsTickTimerOpen();

		/**
		 * 点击K线触发监听
		 */
		void onKlineClicked(BaseStock symbol, int position, int flag);

		/**
		 * 点击分时触发监听
		 */
		void onTrendClicked(BaseStock symbol, int flag);

		void onUsTickTimerOpen(BaseStock mSymbol, int position);
	}

	public interface OnDataProviderListener {

		public int getQuotaState();
	}


	/******************************************************************************************************
	 * 分时交易详情
	 ********************************************************************************************************/

	interface ITeletextPresenter extends BasePresenter {
		/**
		 * request data from server
		 */
		void requestBrokerList(SimpleStock symbol, int id);
	}

	/**
	 * TeletextPresenter passes its ERR_BROKER constant as the flag, both for empty results and for
	 * errors.
	 */
	interface ITeletextView extends BaseView<ITeletextPresenter> {

		/**
		 * tell update succeed or err for interface layer
		 */
		void onUpdateBrokerDataList(ViewBrokerQueue brokerDetail);


		/**
		 * type carries the error code from the quote callback and message carries its feedback
		 * text.
		 */
		void onUpdateError(int flag, int type, String message);

		/**
		 * update empty if null data from server has arrived
		 */
		void onUpdateEmpty(int flag);

	}
	///////////////////////////////////////////////////////////////////////////////////////////////////

	/******************************************************************************************************
	 * 分时交易详情 when ITeletextView is null may use SimpleTeletextView
	 ********************************************************************************************************/
	public class SimpleTeletextView implements ITeletextView {

		/**
		 * setPresenter ignores the presenter, and every update below is dropped. The class fits
		 * where an ITeletextView is required but nothing should be shown.
		 */
		@Override
		public void setPresenter(ITeletextPresenter presenter) {

		}

		@Override
		public void onUpdateBrokerDataList(ViewBrokerQueue brokerDetail) {

		}

		@Override
		public void onUpdateError(int flag, int type, String message) {

		}

		@Override
		public void onUpdateEmpty(int flag) {

		}


	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
}
