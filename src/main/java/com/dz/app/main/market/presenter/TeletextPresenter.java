/*
 * Loads the broker queue for one stock and reports it to an ITeletextView. requestBrokerList runs
 * through ThreadUtils.requestSync with a fresh NewQuotationPresenter built from the current quote
 * URL. Empty and error outcomes are tagged with ERR_BROKER before reaching the view.
 */
package com.dz.app.main.market.presenter;

import com.dz.app.base.SimpleStock;
import com.dz.app.manager.GlobalConfig;
import com.velvono.common.IUpdatable;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.entity.ViewBrokerQueue;
import com.velvono.util.ThreadUtils;

import java.util.List;

public class TeletextPresenter implements QuotationContract.ITeletextPresenter {

  private final QuotationContract.ITeletextView mListener;

  /**
   * Flag passed to the view's empty and error callbacks.
   */
  public static final int ERR_BROKER = 2;

  public TeletextPresenter(QuotationContract.ITeletextView listener) {
    mListener = listener;
  }

  @Override
  public void requestBrokerList(final SimpleStock symbol, int code) {
    ThreadUtils.requestSync(() -> {
      NewQuotationPresenter presenter = new NewQuotationPresenter(
          GlobalConfig.INSTANCE.getQuoteUrl().getUrl());
      // The stock's key serves as the request key.
      presenter.requestBrokerQueue(symbol.getKey(), symbol, new IUpdatable<ViewBrokerQueue>() {

        @Override
        public void onUpdateDataList(List<ViewBrokerQueue> brokers, int size, String feedback) {
          // Only the first broker queue is forwarded. An empty list reaches neither this branch
          // nor the empty callback.
          if (mListener != null && brokers.size() > 0) {
            mListener.onUpdateBrokerDataList(brokers.get(0));
          }
        }

        @Override
        public void onUpdateEmptyList(String feedback) {
          if (mListener != null) {
            mListener.onUpdateEmpty(ERR_BROKER);
          }
        }

        @Override
        public void onUpdateError(int code, String feedback) {
          if (mListener != null) {
            // The code forwarded here is the callback's own error code, not the code argument of
            // requestBrokerList.
            mListener.onUpdateError(ERR_BROKER, code, feedback);
          }
        }
      }, 3);
    });
  }
}
