/*
 * Drives a stock-detail panel made of a fixed grid of common quote values plus an optional block
 * of extra rows, three titles per row, built from titles the subclass supplies. Quotes come from
 * mStock, from LiveData on two activity-scoped view models, and from pushed lists via
 * updatePushList. All of them end in updateSymbolFinance, which copies into mStock and redraws the
 * grid, and also the extra rows when they are visible or the layout is landscape. In portrait the
 * extra block toggles inline and its expanded state is stored in StatePreference; in landscape it
 * is moved into an AlertDialog. initLayout must run before initData, which uses the view models
 * and views it sets.
 */
package com.dz.app.main.market.fragment.page;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.entity.CasStock;
import com.dz.app.main.market.presenter.StockDetailViewModel;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.widget.CommonHandicap;
import com.dz.app.main.market.widget.Handicap;
import com.dz.app.main.market.widget.HandicapLine;
import com.dz.app.main.preference.Preferences;
import com.dz.app.main.preference.StatePreference;
import com.dz.app.widget.dialog.DialogManager;
import com.dz.common.BUtils;
import com.velvono.quote.MarketQuotationViewModel;
import com.velvono.quote.UpdateQuotePushView;
import com.velvono.quote.entity.QuotationImpl;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewUpDownEven;
import com.velvono.util.DelayInterval;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 盘口
 */
public abstract class AbsHandicapFragment extends AbsCommonStockFragment implements UpdateQuotePushView {

    /**
     * Read from the "type" argument: PORTRAIT expands the extra rows inline, LANDSCAPE shows them
     * in a dialog.
     */
    public static final int PORTRAIT = 0; //纵向
    public static final int LANDSCAPE = 1;//横向

    /**
     * Built in initLayout over the root view; gets its titles from getDefaultTitles and its values
     * through updateCommonHandicap.
     */
    protected CommonHandicap mCommonHandicap;
    /**
     * Holds one HandicapLine view per group of up to three extra titles, and each child's tag is
     * its HandicapLine. A child count above zero is what lets clicks toggle the block.
     */
    protected LinearLayout mMoreContentLayout;
    protected LinearLayout mCasContentLayout;
    /**
     * Collapsed by setting its width to 1 and expanded with -2 (WRAP_CONTENT) in hideMore and
     * showMore.
     */
    protected FrameLayout mMoreContentParentLayout;
    protected ImageView mArrowView;
    protected View mArrowLayout;
    protected View mHandicapRootLayout;

    /**
     * Taken from the "type" argument if there are arguments, otherwise from getOrientationMode.
     */
    protected int orientation = PORTRAIT; //显示横向或纵向
    /**
     * Loaded from the number_unit array in initLayout and passed to Stocks.getValueBy.
     */
    protected String[] units = null;
    /**
     * Holds the latest quotation object itself rather than a copy, so pushes and index quotes
     * merge into it in place. It stays null until the first quotation arrives, and several paths
     * check for that.
     */
    protected ViewQuotation mSymbol;
    /**
     * Only updateView(ViewUpDownEven) stores this value.
     */
    protected ViewUpDownEven mUpDownNum;

    //防干扰
    private final boolean isFreqLimit = true;
    /**
     * updatePushList returns before redrawing when beyond() is false, so bursts of pushes still
     * merge their data but skip the redraw.
     */
    private final DelayInterval quoteInterval = new DelayInterval(300);
    // 上一次的行情状态
    private int quoteStatus = 0;
    @Nullable
    protected String serverTime;
    private MarketQuotationViewModel marketViewModel;
    private StockDetailViewModel detailViewModel;

    /**
     * The landscape dialog, created once in createMoreDialog and reused; it hosts
     * mMoreContentLayout after that view is re-parented.
     */
    private AlertDialog mDialog;

    @Override
    public final int getLayoutResource() {
        return R.layout.fragment_market_stock_detail_handicap;
    }

    @Override
    public final void initLayout(View root) {
        // Returns before any field is set when the root or the activity is missing.
        if (root == null) return;
        if (getMyActivity() == null) return;
        // Both view models are keyed to the activity, so other fragments of the same activity get
        // the same instances and their LiveData.
        marketViewModel = new ViewModelProvider(getMyActivity()).get(MarketQuotationViewModel.class);
        detailViewModel = new ViewModelProvider(getMyActivity()).get(StockDetailViewModel.class);
        units = getMyActivity().getResources().getStringArray(R.array.number_unit);
        mHandicapRootLayout = root.findViewById(R.id.handicap_root_layout_id);
        mCasContentLayout = root.findViewById(R.id.cas_content_layout_id);
        mMoreContentLayout = root.findViewById(R.id.handicap_content_layout_id);
        mMoreContentParentLayout = root.findViewById(R.id.handicap_content_parent_layout_id);
        mArrowLayout = root.findViewById(R.id.handicap_arrow_layout_id);
        mArrowView = root.findViewById(R.id.handicap_arrow_id);
        mCommonHandicap = new CommonHandicap(getMyActivity(), root);

        // When arguments exist, "type" wins over getOrientationMode, and a Bundle without "type"
        // gives PORTRAIT rather than the override.
        Bundle arguments = getArguments();
        if (arguments != null) {
            orientation = arguments.getInt("type", PORTRAIT);
        } else {
            orientation = getOrientationMode();
        }
        // Subclasses must supply at least one default title; null or an empty array throws and
        // aborts the layout.
        String[] titles = getDefaultTitles();
        if (titles == null || titles.length == 0) {
            throw new NullPointerException("handicap title is null or size is 0");
        }
        // The arrow is hidden in landscape because there the extra rows open in a dialog.
        mArrowLayout.setVisibility(orientation == LANDSCAPE ? View.GONE : View.VISIBLE);
        mCommonHandicap.setTitles(titles);

        // Clicks on the two lines and on the arrow toggle only when extra rows were built.
        View.OnClickListener goMoreListener = v -> {
            if (mMoreContentLayout.getChildCount() > 0) {
                performClick();
            }
        };
        root.findViewById(R.id.line_layout_id).setOnClickListener(goMoreListener);
        root.findViewById(R.id.line2_layout_id).setOnClickListener(goMoreListener);
        mArrowLayout.setOnClickListener(goMoreListener);
        mArrowView.setOnClickListener(goMoreListener);
        // Tapping the extra-rows area toggles only in portrait.
        mMoreContentParentLayout.setOnClickListener(v -> {
            if (orientation == PORTRAIT) {
                if (mMoreContentLayout.getChildCount() > 0) {
                    performClick();
                }
            }
        });

        // Runs after orientation is known, because in landscape it builds the dialog and moves
        // mMoreContentLayout into it.
        createMoreHandicap();

        setHandicapDensity();
        // If the fragment is not attached yet, the restore is retried 500 ms later.
        if (isAdded()) {
            checkExpandedState();
        } else {
            post(this::checkExpandedState, 500);
        }

        if (orientation == LANDSCAPE && mHandicapRootLayout != null) {
            mHandicapRootLayout.setBackgroundColor(UIUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_handicap_land_bg));
        }
    }

    protected int getOrientationMode() {
        return PORTRAIT;
    }

    @Override
    public void initData() {
        // Draws mStock first so the panel has values before any LiveData emits.
        updateView(mStock);
        detailViewModel.getSymbol().observe(this, this::updateView);
        marketViewModel.getSymbolLiveData().observe(this, ans -> updateView(ans.getData()));
        marketViewModel.getUpDownNumLiveData().observe(this, ans -> updateHandicapUpDownNum(ans.getUpDownEven()));
        // Only the first item is used, and only when the code is 0 and the list is non-empty.
        marketViewModel.getIndexSymbolLiveData().observe(this, ans -> {
            if (ans.getCode() == 0 && ans.getList() != null && !ans.getList().isEmpty()) {
                updateIndexQuotation(ans.getList().get(0));
            }
        });
    }

    private void updateIndexQuotation(@NonNull ViewQuotation indexQuotation) {
        // Index quotes with another key are ignored. copyPush merges the pushed fields, and the
        // trade rate is copied separately.
        if (mSymbol != null && mSymbol.getKey().equals(indexQuotation.getKey())) {
            mSymbol.copyPush(indexQuotation);
            mSymbol.setTradeRate(indexQuotation.getTradeRate());
            // Only the QuotationImpl branch also copies the up/down/even counts into mSymbol; the
            // other branch only redraws them.
            if (indexQuotation instanceof QuotationImpl) {
                QuotationImpl quo = (QuotationImpl) indexQuotation;
                ViewUpDownEven upDownEven = ViewUpDownEven.Companion.create(indexQuotation.getMarketId(), -1, quo.getUp(), quo.getDown(), quo.getEven());
                mSymbol.copy(upDownEven);
                updateHandicapUpDownNum(upDownEven);
            } else {
                updateHandicapUpDownNum(ViewUpDownEven.Companion.create(indexQuotation.getMarketId(), -1, indexQuotation.getUp(), indexQuotation.getDown(), indexQuotation.getEven()));
            }
            updateSymbolFinance(mSymbol);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelAll();
    }

    @Override
    public void onResume() {
        // Re-applies the stored expanded state when coming back from a pause while shown, before
        // super.onResume runs.
        if (isPaused() && isFragmentShown()) {
            StatePreference statePreference = Preferences.get().getStatePreference();
            boolean isShow = statePreference.isHandicapExpanded();
            if (isShow) showMore();
            else hideMore();
        }
        super.onResume();
    }

    @Override
    public void onFragmentShown(boolean isFirst) {
        super.onFragmentShown(isFirst);
        // On the first show in portrait both states are applied, whereas checkExpandedState only
        // expands.
        if (isFirst) {
            if (orientation == PORTRAIT) {
                StatePreference statePreference = Preferences.get().getStatePreference();
                boolean isShow = statePreference.isHandicapExpanded();
                if (isShow) showMore();
                else hideMore();
            }
        }
    }

    /**
     * Only expands; a stored collapsed state is not applied here.
     */
    private void checkExpandedState() {
        if (orientation == PORTRAIT) {
            StatePreference statePreference = Preferences.get().getStatePreference();
            boolean isShow = statePreference.isHandicapExpanded();
            if (isShow) post(() -> showMore());
        }
    }

    /**
     * Landscape path: createMoreDialog returns null in portrait, so no dialog is shown there.
     */
    private void show() {
        mMoreContentLayout.setVisibility(View.VISIBLE);
        mDialog = createMoreDialog();
        if (mDialog != null) {
            mDialog.show();
        }
    }

    private AlertDialog createMoreDialog() {
        if (orientation == LANDSCAPE) {// 横屏状态
            // Built only once, so later calls return the same dialog with mMoreContentLayout still
            // inside it.
            if (mDialog == null) {// 创建横屏Dialog
                View view = LayoutInflater.from(getMyActivity()).inflate(R.layout.dialog_landscape_handicap, mMoreContentLayout, false);
                View closeBtn = view.findViewById(R.id.close_id);
                FrameLayout moreLayoutParent = view.findViewById(R.id.dialog_more_layout_id);

                closeBtn.setOnClickListener(v -> {
                    hideMoreArrow();
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                });

                // A view can have only one parent, so addView would throw IllegalStateException if
                // it were not removed from the fragment layout first.
                removeMoreLayoutParent();
                // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
                moreLayoutParent.addView(mMoreContentLayout, new FrameLayout.LayoutParams(-1, -2));
                // Not cancelable, so back and outside taps don't close it; the close button
                // cancels it, and the dismiss listener resets the arrow.
                mDialog = new AlertDialog.Builder(getContext())
                        .setView(view)
                        .setOnDismissListener(dialog -> {
                            hideMoreArrow();
                            dialog.cancel();
                        }).setCancelable(false)
                        .create();
                DialogManager.setDialogWidth(getContext(), mDialog.getWindow(), 60);
                Window window = mDialog.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    // A transparent decor view lets the inflated layout's own background show.
                    decorView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            return mDialog;
        }
        return null;
    }

    /**
     * Collapses by hiding the rows and shrinking the parent's width to 1. The try block guards
     * against the parent having no layout params yet.
     */
    private void hideMore() {
        mMoreContentLayout.setVisibility(View.GONE);
        hideMoreArrow();
        try {
            ViewGroup.LayoutParams layoutParams = mMoreContentParentLayout.getLayoutParams();
            layoutParams.width = 1;
            mMoreContentParentLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMore() {
        mMoreContentLayout.setVisibility(View.VISIBLE);
        showMoreArrow();
        try {
            ViewGroup.LayoutParams layoutParams = mMoreContentParentLayout.getLayoutParams();
            //WRAP_CONTENT:-2
            layoutParams.width = -2;
            mMoreContentParentLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideMoreArrow() {
        // Shows the closed icon and makes the arrow visible even if createMoreHandicap hid it.
        mArrowView.setVisibility(View.VISIBLE);
        mArrowView.setImageDrawable(UIUtils.getDrawableByAttr(getContext(), R.attr.app_arrow_close));
    }

    private void showMoreArrow() {
        mArrowView.setVisibility(View.VISIBLE);
        mArrowView.setImageDrawable(UIUtils.getDrawableByAttr(getContext(), R.attr.app_arrow_open));
    }

    /**
     * 将更多盘口布局从原父布局中移除，以便放入横屏dialog
     */
    private void removeMoreLayoutParent() {
        ViewParent parent = mMoreContentLayout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mMoreContentLayout);
        }
    }

    /**
     * Must return at least one title, or initLayout throws.
     */
    protected abstract String[] getDefaultTitles();

    /**
     * Null or empty means no extra rows and a hidden arrow.
     */
    protected abstract String[] getMoreTitles();

    protected abstract void updateCommonHandicap(ViewQuotation quotation, CommonHandicap common);

    /**
     * Maps slots 0–5 to Stocks field ids; any other index yields "--".
     */
    protected String getValue(ViewQuotation quotation, int index, int dec, long showUnit, String[] units, boolean isUsingHKUnit) {
        switch (index) {
            case 0:
                return Stocks.getValueBy(getContext(), quotation, 56, units);
            case 1:
                return Stocks.getValueBy(getContext(), quotation, 57, units);
            case 2:
                return Stocks.getValueBy(getContext(), quotation, 38, units);
            case 3:
                return Stocks.getValueBy(getContext(), quotation, 58, units);
            case 4:
                return Stocks.getValueBy(getContext(), quotation, 5, units);
            case 5:
                return Stocks.getValueBy(getContext(), quotation, 4, units);
            default:
                return "--";
        }
    }

    @Override
    public void updatePushList(List<ViewQuotation> list) {
        // Every push is merged into mStock and mSymbol even when the redraw is throttled, so the
        // next redraw shows the latest values.
        for (ViewQuotation quotation : list) {
            if (mStock.isSameAs(quotation)) {
                mStock.copyPush(quotation);
            }
            if (mSymbol != null) {
                if (TextUtils.equals(quotation.getKey(), mSymbol.getKey())) {
                    mSymbol.copyPush(quotation);
                }
            }
        }

        // 防干扰
        if (quoteInterval.beyond() == false) {
            // Throttled: the merged data is drawn by the next accepted push.
            return;
        }

        // Posted, so mSymbol and isNeedInterceptPush are checked again when the task runs.
        post(() -> {
            if (isNeedInterceptPush() || mSymbol == null) {
                return;
            }
            updateSymbolFinance(mSymbol);
        });

        if (isFreqLimit) {
            // isFreqLimit is a constant true, so each accepted push restarts the status check.
            startCheckStatus();
        }
    }

    /**
     * Debounce: cancelling before reposting means the check runs 2000 ms after the last accepted
     * push only.
     */
    private void startCheckStatus() {
        cancel(checkQuoteStatusTask);
        post(checkQuoteStatusTask, 2000);
    }

    /**
     * Runs 2000 ms after the last push. It refreshes the finance view only on the first run that
     * sees state 5, so a steady state 5 does not redraw on every check. It does nothing while
     * mSymbol is not yet set.
     */
    private final Runnable checkQuoteStatusTask = () -> {
        if (mSymbol == null) return;
        int status = mSymbol.getQuoteState();

        if (status == 5) {
            if (status != quoteStatus) {// 首次进入该状态时刷新
                updateSymbolFinance(mSymbol);
            }
        }
        // Every state is cached, including ones other than 5. A run of states 5, 5 redraws once,
        // while 5, 3, 5 redraws twice.
        quoteStatus = status; // 缓存此次状态
    };

    public final int getDec() {
        if (mSymbol != null) return mSymbol.getDec();
        // Falls back to 2 decimals before any quotation arrives.
        return 2;
    }

    public final String getValue(ViewQuotation quotation, int index) {
        return Stocks.getValueBy(getContext(), quotation, index, units);
    }

    public final int getColor(double price, double prevClose) {
        // The color follows the change of price against prevClose.
        return BUtils.getColor(getMyActivity(), QuoteUtils.getChange(price, prevClose), R.attr.market_stock_detail_handicap_value);
    }

    /**
     * Ignores null. mStock gets a copy, but mSymbol keeps the passed object, and the redraw is
     * posted.
     */
    public final void updateView(ViewQuotation stock) {
        if (stock == null) return;
        if (mStock != null) {
            mStock.copy(stock);
        }
        mSymbol = stock;
        // 更新额外的价格
        post(() -> updateSymbolFinance(mSymbol));
        if (Stocks.isHKStock(stock.getMarketId())) {
            // For HK stocks the auction fields are also turned into a CasStock and sent to
            // updateCasStock.
            updateView(getCasStock(mSymbol));
        }
    }

    public void updateView(BaseStock stock) {
        mCommonHandicap.updateView(stock);
    }

    private CasStock getCasStock(ViewQuotation stock) {
        CasStock casStock = new CasStock();
        casStock.copyOnly(stock);
        casStock.price = stock.getAuctionRefPrice();
        casStock.high = stock.getAuctionUpPrice();
        casStock.low = stock.getAuctionLowPrice();
        casStock.balance = stock.getAuctionNoMatchVolume();
        // A positive unmatched volume gives "B", a negative one "S", and zero "". For example,
        // 1200 gives "B".
        casStock.balanceDirection = casStock.balance > 0.0 ? "B" : (casStock.balance < 0.0 ? "S" : "");
        return casStock;
    }

    /**
     * No-op hook; subclasses override it to draw auction data.
     */
    protected void updateCasStock(CasStock stock) {

    }

    public final void updateView(ViewUpDownEven upDownEven) {
        mUpDownNum = upDownEven;
        if (mSymbol != null) {
            mSymbol.copy(upDownEven);
        }
        updateHandicapUpDownNum(upDownEven);
    }

    public final void updateView(CasStock casStock) {
        // Posted through the handler so that updateCasStock runs after the current work.
        getHandler().post(() -> updateCasStock(casStock));
    }

    protected void updateHandicapUpDownNum(@NonNull ViewUpDownEven upDownEven) {
    }

    /**
     * 更新行情报价
     */
    private void updateSymbolFinance(ViewQuotation stock) {

        // Copies into mStock and redraws the grid. Extra rows are redrawn only in landscape or
        // while they are visible, so collapsed portrait rows go stale until performClick refreshes
        // them.
        mStock.copy(stock);
        updateView(mStock);
        updateCommonHandicap(stock, mCommonHandicap);
        int childCount = mMoreContentLayout.getChildCount();
        boolean shouldExec = orientation == LANDSCAPE;
        shouldExec = shouldExec || mMoreContentLayout.getVisibility() == View.VISIBLE;

        if (!shouldExec) return;
        for (int i = 0; i < childCount; i++) {
            updateMoreHandicap(stock, (HandicapLine) mMoreContentLayout.getChildAt(i).getTag(), i);
        }
    }

    /**
     * Fills six slots through getValue. Only slots 0, 1 and 2 are colored, by the change of high,
     * low and open against prevClose.
     */
    protected final void defaultUpdatingCommonHandicap(ViewQuotation stock, Handicap common) {
        double prevClose = stock.getPrevClose();
        long value1 = NumberUtils.toLong(stock.getShowUnit());
        Context context = getContext();
        // This local units array shadows the field of the same name.
        String[] units  = getContext().getResources().getStringArray(R.array.number_unit);

        String[] values = new String[6];
        boolean isUsingHKUnit = Stocks.isUsingHKUnit(stock.getMarketId());
        for (int i = 0, size = values.length; i < size; i++) {
            values[i] = getValue(stock, i, stock.getDec(), value1, units, isUsingHKUnit);
        }

        common.setValues(values);

        double high = QuoteUtils.getChange(stock.getHigh(), prevClose);
        double low = QuoteUtils.getChange(stock.getLow(), prevClose);
        double open = QuoteUtils.getChange(stock.getOpen(), prevClose);
        int color = R.attr.market_stock_detail_handicap_value;
        common.setValueColor(0, BUtils.getColor(context, high, color));
        common.setValueColor(1, BUtils.getColor(context, low, color));
        common.setValueColor(2, BUtils.getColor(context, open, color));
    }

    protected abstract void updateMoreHandicap(ViewQuotation stock, HandicapLine holder, int index);

    /**
     * Returns null for an index outside the built rows.
     */
    protected HandicapLine getMoreHandicapLineBy(int index) {
        int childCount = mMoreContentLayout.getChildCount();
        if (index >= 0 && index < childCount) {
            return (HandicapLine) mMoreContentLayout.getChildAt(index).getTag();
        }
        return null;
    }

    public void performClick() {
        // Clicks are ignored before init is done or while the fragment is detached.
        if (!isInitDone() || !isAdded()) return;
        if (orientation == PORTRAIT) {// 更多显示换成竖屏模式下
            StatePreference statePreference = Preferences.get().getStatePreference();
            try {
                // Toggles the block and stores the new state; the finally block writes the
                // preference even if showing or hiding throws.
                if (mMoreContentLayout.getVisibility() != View.VISIBLE) {
                    statePreference.setHandicapExpanded(true);
                    showMore();
                    // Redraws at once, since the extra rows were skipped while collapsed.
                    if (mSymbol != null) {
                        updateSymbolFinance(mSymbol);
                    }
                } else {
                    statePreference.setHandicapExpanded(false);
                    hideMore();
                }
            } finally {
                statePreference.write(getContext());
            }
        } else {// 更多显示换成当前状态
            // In landscape the rows are always shown, and inside the dialog.
            mMoreContentLayout.setVisibility(View.VISIBLE);
            showMoreArrow();
            show();
        }
    }

    private void createMoreHandicap() {
        String[] moreTitles = getMoreTitles();
        if (moreTitles == null || moreTitles.length <= 0) {
            if (orientation != LANDSCAPE) {
                mArrowLayout.setVisibility(View.GONE);
            }
            mArrowView.setVisibility(View.GONE);
        } else {
            // Cleared first so repeated calls don't stack rows.
            mMoreContentLayout.removeAllViews();
            List<String> titles = new ArrayList<>(moreTitles.length);
            titles.addAll(Arrays.asList(moreTitles));
            // 每行3个标题
            for (int start = 0, end, count = titles.size(); ; start = end) {
                end = start + 3;
                HandicapLine holder = new HandicapLine(getMyActivity());
                holder.setTitles(titles.subList(start, end >= count ? count : end).toArray(new String[0]));
                // Each row fills the width and is 25 dp high.
                mMoreContentLayout.addView(holder.getView(), new LinearLayout.LayoutParams(-1, BUtils.dp2px(25)));
                if (end >= count) {
                    break;
                }
            }

            if (orientation != LANDSCAPE) {
                mArrowLayout.setVisibility(View.VISIBLE);
            }
            mArrowView.setVisibility(View.VISIBLE);
        }
        // In landscape the dialog is built at init, which moves mMoreContentLayout out of the
        // fragment layout right away.
        if (orientation == LANDSCAPE) {
            mDialog = createMoreDialog();
        }
    }

    /**
     * The screen density is passed to the common grid for its sizing.
     */
    private void setHandicapDensity(){
        mCommonHandicap.setDensity(UIUtils.getDensity(getContext()));
    }
}
