/*
 * Adds a CAS quote panel (price, high, low, balance and direction) to the stock handicap page,
 * inflated into mCasContentLayout on the first quote that passes the checks in updateCasStockImpl.
 * The first updateCasStock call also starts a handler task that re-runs every CHECK_DELAY
 * milliseconds, using serverTime to decide whether to close the panel. When it must close, it sets
 * needCloseCas and pushes CasStock.EMPTY, which hides the panel. onDestroyView removes that task,
 * and volume lookups are routed through Stocks instead of the parent.
 */
package com.dz.app.main.market.fragment.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.entity.CasStock;
import com.dz.app.main.market.util.Stocks;
import com.dz.common.BUtils;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

public class HKStockHandicapFragment extends StockHandicapFragment {
    /**
     * Guards inflate so the CAS views are looked up and attached only once per fragment instance.
     */
    private boolean isInflated = false;

    /**
     * Stays null until inflate runs, which is why every visibility change checks it first.
     */
    private View mCasRootView;
    private TextView mPriceView;
    private TextView mHighView;
    private TextView mLowView;
    private TextView mBalanceView;
    private TextView mBalanceDirectionView;

    private void inflate() {
        if (isInflated) {
            return;
        }
        // Because a parent is passed, the layout is attached to mCasContentLayout, and inflate
        // returns that parent, so the lookups below search the whole container.
        final View casRootView = LayoutInflater.from(getContext()).inflate(R.layout.item_hk_cas, mCasContentLayout);
        mCasRootView = casRootView;
        mPriceView = casRootView.findViewById(R.id.cas_price_id);
        mHighView = casRootView.findViewById(R.id.cas_high_price_id);
        mLowView = casRootView.findViewById(R.id.cas_low_price_id);
        mBalanceView = casRootView.findViewById(R.id.cas_bs_taxis_balance_id);
        mBalanceDirectionView = casRootView.findViewById(R.id.cas_bs_taxis_balance_direction_id);

        isInflated = true;
    }

    @Override
    protected String[] getDefaultTitles() {
        return getContext().getResources().getStringArray(R.array.stock_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        return getContext().getResources().getStringArray(R.array.stock_more_handicap_titles);
    }

    @Override
    protected String getValue(ViewQuotation quotation, int commandId, int index, long fixed, String[] decs, boolean trade) {
        // Command 4 (volume) is answered from field 5 through Stocks rather than by the parent's lookup.
        // Every other command goes to the parent unchanged.
        if (commandId == 4) {
            return Stocks.getValueBy(getContext(), quotation, 5, decs);
        }
        return super.getValue(quotation, commandId, index, fixed, decs, trade);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Written by the periodic check; while true, updateCasStockImpl hides the panel for every
     * incoming stock.
     */
    private boolean needCloseCas = false;
    /**
     * Ensures only the first updateCasStock call posts the check task, so a single repeating loop
     * runs.
     */
    private boolean isStartTimer = false;
    private static final long CHECK_DELAY = 5000L; //Check every 5 seconds;

    /**
     * Evaluates the close condition, then reschedules the given task; an exception thrown before
     * postDelayed is printed and swallowed, which ends the loop.
     */
    private void needCloseCasView(Runnable r) {
        try {
            if (isNeedCloseCasView(serverTime)) {
                needCloseCas = true;
                // isStartTimer is already true by now, so this goes straight to updateCasStockImpl
                // without posting a second task.
                updateCasStock(CasStock.EMPTY);
            } else {
                needCloseCas = false;
            }
            getHandler().postDelayed(r, CHECK_DELAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes itself to needCloseCasView so the same instance is rescheduled each time, letting
     * removeCallbacks find it by identity.
     */
    private final Runnable checkCasCloseTask = new Runnable() {

        @Override
        public void run() {
            needCloseCasView(this);
        }
    };

    private void checkCasClose() {
        // post rather than postDelayed, so the first check runs without waiting five seconds.
        getHandler().post(checkCasCloseTask);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending check so it cannot touch the panel after the view is gone.
        getHandler().removeCallbacks(checkCasCloseTask);
    }

    @Override
    protected void updateCasStock(CasStock stock) {
        if (!isStartTimer) {
            isStartTimer = true;
            checkCasClose();
        }
        updateCasStockImpl(stock);
    }

    protected void updateCasStockImpl(CasStock stock) {
        if (Double.isNaN(stock.price) || needCloseCas) {
            if (mCasRootView != null) {
                mCasRootView.setVisibility(View.GONE);
            }
            return;
        }

        if (isNeedCloseCasView(stock.time)) {
            if (mCasRootView != null) {
                mCasRootView.setVisibility(View.GONE);
            }
            return;
        }

        // On the first display mCasRootView is still null, so this is skipped and the newly
        // inflated views keep the visibility their layout gives them.
        if (mCasRootView != null) {
            mCasRootView.setVisibility(View.VISIBLE);
        }
        inflate();

        final int dec = getDec();
        final Context context = getContext();

        // The price is colored by the stock's change, while high and low below are colored by
        // their own change against lastClose.
        final int color = BUtils.getColor(context, stock.getChange(), R.attr.up_color);
        mPriceView.setText(QuoteUtils.getPrice(stock.price, dec));
        mPriceView.setTextColor(color);

        double upDown = QuoteUtils.getChange(stock.high, stock.lastClose);
        mHighView.setTextColor(BUtils.getColor(getContext(), upDown, R.attr.up_color));
        mHighView.setText(QuoteUtils.getPrice(stock.high, dec));
        upDown = QuoteUtils.getChange(stock.low, stock.lastClose);
        mLowView.setTextColor(BUtils.getColor(getContext(), upDown, R.attr.up_color));
        mLowView.setText(QuoteUtils.getPrice(stock.low, dec));

        final String[] units = UIUtils.getStringArray(getResources(), R.array.number_unit);
        // Stocks.isUsingHKUnit(marketId) picks which unit convention QuoteUtils.getVolume applies
        // with the number_unit strings.
        mBalanceView.setText(QuoteUtils.getVolume(stock.balance, dec, Stocks.isUsingHKUnit(stock.marketId), units));
        mBalanceView.setTextColor(BUtils.getColor(getContext(), stock.balance, R.attr.up_color));
        // TextUtils.isEmpty covers both null and "", and either one shows the "--" placeholder.
        mBalanceDirectionView.setText(!TextUtils.isEmpty(stock.balanceDirection) ? stock.balanceDirection : "--");
    }

    // The CAS view is currently always closed, regardless of the time.
    private boolean isNeedCloseCasView(String time) {
        return true;
    }
}
