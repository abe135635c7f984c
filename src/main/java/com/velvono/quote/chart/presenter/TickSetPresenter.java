/*
 * Presenter that loads tick lists for a security and hands the results to a TickSetView. The
 * constructor registers the presenter with the view, and each request builds a new
 * NewQuotationPresenter and runs requestTickList through ThreadUtils.requestSync. Both request
 * methods forward the list, empty and error callbacks unchanged, adding a boolean that lets the
 * view tell a load-more result (true) from a first load (false).
 */
package com.velvono.quote.chart.presenter;

import com.velvono.common.BasePresenter;
import com.velvono.common.IUpdatable;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity.ViewTick;
import com.velvono.util.ThreadUtils;

import java.util.List;

public class TickSetPresenter implements BasePresenter {

	private final TickSetView mListener;

	private final String httpUrl;

	public static final int EACH_COUNT = 50;
	
	public static final int EACH_COUNT2 = 50;

	public static final int MAX_COUNT_LEVEL0 = 4;

	/**
	 * The view is given this presenter through setPresenter, so a non-null listener is required
	 * here even though the callbacks later check for null.
	 */
	public TickSetPresenter(String httpUrl, TickSetView listener) {
		this.httpUrl = httpUrl;
		mListener = listener;
		mListener.setPresenter(this);
	}

	/**
	 * Load-more request: every callback reaches the view with the extra flag set to true, so the
	 * view can append rather than replace.
	 */
	public void requestMoreTickData(final String  assetType, final ViewSimpleStock  stockInfo, final String  key, final int  pushId, final int  level) {
		ThreadUtils.requestSync(() -> new NewQuotationPresenter(httpUrl).requestTickList(assetType, stockInfo, key, pushId, level, false, new IUpdatable<ViewTick>() {
            @Override
            public void onUpdateDataList(List<ViewTick> list, int total, String requestId) {
                if (mListener != null) {
                    mListener.onUpdateDataList(list, total, requestId, true);
                }
            }

            @Override
            public void onUpdateEmptyList(String requestId) {
                if (mListener != null) {
                    mListener.onUpdateEmptyList(requestId, true);
                }
            }

            @Override
            public void onUpdateError(int errCode, String requestId) {
                if (mListener != null) {
                    mListener.onUpdateError(errCode, requestId, true);
                }
            }
        }, 1));
	}

	/**
	 * First-page request: identical to requestMoreTickData except that callbacks carry false.
	 */
	public void requestTickData(final String assetType, final ViewSimpleStock stockInfo, final String requestId, final int pushId, final int level) {
		ThreadUtils.requestSync(() -> new NewQuotationPresenter(httpUrl).requestTickList(assetType, stockInfo, requestId, pushId, level, false, new IUpdatable<ViewTick>() {
            @Override
            public void onUpdateDataList(List<ViewTick> list, int total, String requestId) {
                if (mListener != null) {
                    mListener.onUpdateDataList(list, total, requestId, false);
                }
            }

            @Override
            public void onUpdateEmptyList(String requestId) {
                if (mListener != null) {
                    mListener.onUpdateEmptyList(requestId, false);
                }
            }

            @Override
            public void onUpdateError(int errCode, String requestId) {
                if (mListener != null) {
                    mListener.onUpdateError(errCode, requestId, false);
                }
            }
        }, 1));
	}
}
