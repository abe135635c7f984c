/*
 * Shows the order book for one quote: rows of buy and sell levels plus a bar comparing first-level
 * buy and sell volume. Snapshots arrive through onUpdateDataList and pushes through
 * updatePushList. Both are merged into the shared mSymbol, and updateSymbol posts a main-thread
 * pass that fills each row's BSItemHandler from it. After the first render, an update is dropped
 * when the view is disabled or quoteInterval has not passed, unless skipThrottleOnce was set by a
 * push that already passed those checks or by a level change. Picking a level count in the
 * LevelChoiceHandler popup rebuilds the rows and redraws from the cache.
 */
package com.dz.app.main.market.fragment.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.util.UpdateStatusListener;
import com.dz.app.main.market.widget.ProportionLayout;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.widget.dialog.ElementPopupWindow;
import com.dz.common.AppUtil;
import com.velvono.quote.Const;
import com.velvono.quote.UpdateQuotePushView;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.util.DelayInterval;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;
import com.velvono.widget.BuySellSectionView;
import com.velvono.widget.ItemCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 快讯易读买卖盘数据展示类
 */
public class BSTeletextTabHandler extends AbsTeletextTabHandler<ViewQuotation> implements UpdateQuotePushView {
    /** 买卖盘档数 */
    private int count = 1;

    /**
     * Theme colours for the buy and sell marks and for the first-row background, read in initView.
     */
    private int blue;
    private int lineBlue;
    private int lineOrange;
    private int orange;

    /**
     * Row paddings in pixels (12 dp and 10 dp); buy rows use them left then right, and sell rows
     * swap them to mirror the two columns.
     */
    private int padding1;
    private int padding2;

    private LinearLayout mBuyLayout;
    private LinearLayout mSellLayout;
    private ProportionLayout mProportionView;
    /** 同步用的ViewQuotation */
    private final ViewQuotation mSymbol = ViewQuotation.Companion.create(new Const.QuoteSnapshots());

    /**
     * Throttle checked through beyond() in both updatePushList and updateSymbol.
     */
    private final DelayInterval quoteInterval = new DelayInterval(300);

    /** 下一次updateSymbol不再做可见性和限流判断 */
    private boolean skipThrottleOnce;

    BSTeletextTabHandler(Context context, BaseStock baseStock) {
        // A null stock falls back to BaseStock.EMPTY before its SimpleStock is taken.
        super(context, (baseStock == null ? BaseStock.EMPTY: baseStock).getSimpleStock());
    }

    /**
     * Sets the proportion bar from level-one volumes. A missing level counts as 0, and nothing
     * changes when the total is 0. For example, buy 300 and sell 100 give a 300:0:100 split, with
     * side texts formatted from 0.75 and 0.25 using the quote's decimals. A NaN volume makes the
     * total NaN rather than 0, so the bar falls back to an even 50:0:50.
     */
    private void calculateBuySellVolume() {
        int dec = mSymbol.getDec();

        ViewQuotation.VolumePrice buyVol = mSymbol.getBuy(0);
        ViewQuotation.VolumePrice sellVol = mSymbol.getSell(0);
        double buyVolume = buyVol != null ? buyVol.getVolume(): 0;
        double sellVolume = sellVol != null ? sellVol.getVolume(): 0;
        double total = buyVolume + sellVolume;
        if (total != 0 && mProportionView != null) {
            if (Double.isNaN(buyVolume) || Double.isNaN(sellVolume)) {
                mProportionView.setProportion(50, 0, 50);
            } else {
                mProportionView.setProportion((int) buyVolume, 0, (int) sellVolume);
            }

            mProportionView.setLeftRightValue(QuoteUtils.getPercentWithoutSign((buyVolume / total), dec),
                    QuoteUtils.getPercentWithoutSign((sellVolume / total), dec));
        }
    }

    private void createItems(Context context, LinearLayout layout, int dotColor, int buyLineColor, int leftPadding,
            int rightPadding) {
        int width = (int) UIUtils.getDimen(context, R.dimen.sd_bs_mark_height);
        // One row per level, so count must be set before this runs; row i is labelled i+1.
        for (int i = 0; i < count; i++) {
            BSItemHandler item = new BSItemHandler(context);
            item.inflate(context);
            item.markView.setCardBackgroundColor(dotColor);
            item.markView.setText(String.valueOf(i+ 1));

            item.rootLayout.setPadding(leftPadding, 0, rightPadding, 0);
            AppUtil.setMarkLayoutWidthHeight(context, item.markView, width, width);

            // Only the first level row gets the highlighted background.
            if (i == 0) {
                item.rootLayout.setBackgroundColor(buyLineColor);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getItemHeight());
            View view = item.getView();
            layout.addView(view, params);
        }
    }

    /**
     * 修改买卖盘档数完毕之后重新刷新列表
     */
    private void doAfterClicking() {
        // Old rows are removed first so each layout holds exactly count rows, since updateSymbol
        // reads child i for each level.
        mBuyLayout.removeAllViews();
        mSellLayout.removeAllViews();

        createItems(mContext, mBuyLayout, blue, lineBlue, padding1, padding2);
        createItems(mContext, mSellLayout, orange, lineOrange, padding2, padding1);

        // Forces the redraw past the visibility and rate checks, because the user just changed the
        // level count.
        skipThrottleOnce = true;
        updateSymbol(mSymbol);
    }

    @Override
    void initView(View view) {
        mBuyLayout = view.findViewById(R.id.teletext_tab1_buy_layout_id);
        mSellLayout = view.findViewById(R.id.teletext_tab1_sell_layout_id);
        mProportionView = view.findViewById(R.id.proportion_id);
        mProportionView.setProportion(50, 0, 50);
        mProportionView.setLeftRightViewEnable(true);
        mProportionView.setRoundRect(false);

        View layout = view.findViewById(R.id.teletext_bs_root_layout_id);
        BuySellSectionView sectionView = view.findViewById(R.id.buy_sell_price_section_id);
        ElementPopupWindow.OnItemSelectedCallback callback = new ElementPopupWindow.OnItemSelectedCallback() {

            @Override
            public void onDismiss() {
                // do nothing
            }

            @Override
            public void onItemClicked(View itemView, String item) {
                // The popup item's text is parsed as the new level count.
                count = NumberUtils.toInt(item);
                doAfterClicking();
            }
        };

        levelChoiceHandler = new LevelChoiceHandler(mContext, layout, sectionView, mSimpleStock.marketId, 0, callback);

        levelChoiceHandler.setTitles(R.string.teletext_tab1_buy, R.string.teletext_tab1_sell, //
                R.string.teletext_tab2_buy, R.string.teletext_tab2_sell, //
                R.string.teletext_tab3_buy, R.string.teletext_tab3_sell);
        levelChoiceHandler.initLevel();
        // The starting level count comes from the choice handler, not from the field default of 1.
        count = levelChoiceHandler.getLevelCount();
        sectionView.setStateParentBackground(0, 0.0f, 0.0f);

        Context context = view.getContext();
        blue = UIUtils.getColorByAttr(context, R.attr.market_stock_detail_teletext_bs_buy);
        orange = UIUtils.getColorByAttr(context, R.attr.market_stock_detail_teletext_bs_sell);
        int padding = UIUtils.getColorByAttr(context, R.attr.market_stock_detail_teletext_bs_other);

        lineBlue = UIUtils.getColorByAttr(context, R.attr.market_stock_detail_teletext_broker_buy_s);
        lineOrange = UIUtils.getColorByAttr(context, R.attr.market_stock_detail_teletext_broker_sell_s);

        mProportionView.setColors(blue, padding, orange);
        mProportionView.setTextViewDrawableDisable();
        mProportionView.setLeftRightValue("", "");
        padding1 = UIUtils.dp2px(context, 12);
        padding2 = UIUtils.dp2px(context, 10);
        int height = (int) (UIUtils.getDimen(context, R.dimen.sd_bs_proportion_height) * GlobalConfig.INSTANCE.getFontScale(context));
        UIUtils.setViewHeight(mProportionView, height);

        // Rows are built in a later main-thread pass, after the colours and paddings below are
        // set.
        mHandler.post(() -> {
            createItems(context, mBuyLayout, blue, lineBlue, padding1, padding2);
            createItems(context, mSellLayout, orange, lineOrange, padding2, padding1);
        });
    }

    @Override
    protected boolean isViewUpdateEnable() {
        // Without a listener, updates count as disabled.
        return updateStatusListener != null ? updateStatusListener.isUpdateEnable(): false;
    }

    @Override
    public void onUpdateDataList(List<ViewQuotation> list, int count, String message) {
        // Only the first element of the snapshot list is used.
        mSymbol.copy(list.get(0));
        updateSymbol(mSymbol);
    }

    @Override
    public void updatePushList(List<ViewQuotation> list) {
        // 更新推送行情
        for (ViewQuotation pushSymbol : list) {
            // Pushes for other keys are ignored. Matching ones are merged into the cache even when
            // rendering is skipped, so the next render is current.
            if (TextUtils.equals(pushSymbol.getKey(), mSymbol.getKey())) {
                mSymbol.copyPush(pushSymbol);
            }
        }

        // Both checks are made here, so skipThrottleOnce stops updateSymbol from repeating them;
        // the status check is rescheduled after each rendered push.
        if (isViewUpdateEnable() && quoteInterval.beyond()) {
            skipThrottleOnce = true;
            updateSymbol(mSymbol);
            startCheckStatus();
        } else {
            LogUtils.DEBUG.d("买卖盘", "买卖盘模块不可见/被限流，只更新缓存");
        }
    }

    @Override
    public void updateSymbol(ViewQuotation symbol) {
        if (symbol != null) {
            mSymbol.copy(symbol);

            // Before the first render (isInit false) the gate is bypassed so the tab gets filled.
            // After that, the call returns when disabled or throttled, but the data is already
            // cached.
            if (!skipThrottleOnce && (!isViewUpdateEnable() || !quoteInterval.beyond()) && isInit) {
                return;
            }
            // Cleared before posting so the bypass covers one call only.
            skipThrottleOnce = false;

            mHandler.post(() -> {
                final long startTime = System.currentTimeMillis();
                // One BSItem and one list are reused for every row. Each row handler reads them at
                // once in onUpdateDataList, before they are overwritten.
                List<BSItem> items = new ArrayList<BSItem>(1);
                BSItem item = new BSItem();

                int marketId =  mSymbol.getMarketId();
                int padding = UIUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_bs_item_value);
                int numberUnitArrayId = R.array.number_unit;
                final int dec = mSymbol.getDec();
                String[] unitStringArray = UIUtils.getStringArray(mContext.getResources(), numberUnitArrayId);
                calculateBuySellVolume();
                BSItemHandler buyItem, sellItem;
                for (int i =0; i< count; i++) {
                    ViewQuotation.VolumePrice buyVol = mSymbol.getBuy(i);
                    ViewQuotation.VolumePrice sellVol = mSymbol.getSell(i);
                    // An absent level becomes NaN price and volume with zero brokers, so the row
                    // is still overwritten and does not keep old text.
                    if(buyVol==null){
                        buyVol = ViewQuotation.Companion.create(Double.NaN,Double.NaN,0L);
                    }
                    if(sellVol==null){
                        sellVol = ViewQuotation.Companion.create(Double.NaN,Double.NaN,0L);
                    }
                    String buyPrice = QuoteUtils.getPrice(buyVol.getPrice(), mSymbol.getDec());
                    String sellPrice = QuoteUtils.getPrice(sellVol.getPrice(), mSymbol.getDec());

                    // inflate tagged each row view with its handler, which is how the handler is
                    // recovered here.
                    buyItem = (BSItemHandler) mBuyLayout.getChildAt(i).getTag();
                    sellItem = (BSItemHandler) mSellLayout.getChildAt(i).getTag();

                    boolean isHSMarket = Stocks.isHSMarket(marketId);
                    boolean isUsingHkQu = Stocks.isUsingHKUnit(marketId);

                    // Buying part
                    items.clear();
                    String buyVolume;
                    // Markets for which Stocks.isHSMarket is true format volume through
                    // Stocks.getVolume; others use QuoteUtils with the number_unit strings and the
                    // HK-unit flag.
                    if (isHSMarket) {
                        buyVolume = Stocks.getVolume(
                                mContext,
                                buyVol.getVolume(),
                                marketId,
                                dec
                        );
                    } else {
                        buyVolume = QuoteUtils.getVolume(
                                buyVol.getVolume(),
                                dec,
                                isUsingHkQu,
                                unitStringArray,
                                true
                        );
                    }

                    int color = Stocks.getColor(mContext, buyVol.getPrice(), mSymbol.getPrevClose(), padding);
                    // The broker count is cast to int and shown in brackets after the volume.
                    item.setBSItem(i, buyPrice, buyVolume, (int) buyVol.getBroker(), color);
                    items.add(item);
                    buyItem.onUpdateDataList(items, 0, "");

                    // Selling part
                    items.clear();
                    String sellVolume;
                    if (isHSMarket) {
                        sellVolume= Stocks.getVolume(
                                mContext,
                                sellVol.getVolume(),
                                marketId,
                                dec
                        );
                    } else {
                        sellVolume = QuoteUtils.getVolume(
                                sellVol.getVolume(),
                                dec,
                                isUsingHkQu,
                                unitStringArray,
                                true
                        );
                    }

                    color = Stocks.getColor(mContext, sellVol.getPrice(), mSymbol.getPrevClose(), padding);
                    item.setBSItem(i, sellPrice, sellVolume, (int) sellVol.getBroker(), color);
                    items.add(item);
                    sellItem.onUpdateDataList(items, 0, "");
                }

                final long endTime = System.currentTimeMillis();

                // Marks that a render has run, which turns on the throttle for later calls.
                if (!isInit) {
                    isInit = true;
                }
                LogUtils.DEBUG.d("买卖盘", "更新耗时：" + (endTime - startTime) + "ms");
            });
        }
    }

    /**
     * Scales the row dimension by the user font scale; for example, 30 px at scale 1.2 gives 36
     * px.
     */
    private int getItemHeight() {
        return (int) (UIUtils.getDimen(mContext, R.dimen.buy_sell_broker_height) * GlobalConfig.INSTANCE.getFontScale(mContext));
    }

    @Override
    int getTabResourceId() {
        return R.layout.fragment_market_stock_detail_teletext_tab1;
    }

    @Override
    public void onUpdateEmptyList(String message) {}

    @Override
    public void onUpdateError(int i, String msg) {}

    @Override
    public void onViewVisibleToUser() {
        // Redraws from the cache; after the first render this is still subject to the throttle.
        updateSymbol(mSymbol);
    }

    /**
     * 买卖盘中每一个项的处理类
     */
    public static class BSItemHandler extends AbsTeletextTabHandler<BSItem> {
        /**
         * Child views found in initView; createItems sets them up and onUpdateDataList writes into
         * them.
         */
        public View rootLayout;
        public ItemCardView markView;
        public TextView priceView;
        public TextView volumeView;

        @Override
        void initView(View view) {
            rootLayout = view.findViewById(R.id.buy_sell_line_layout_id);
            markView = view.findViewById(R.id.mark_id);
            priceView = view.findViewById(R.id.price_id);
            volumeView = view.findViewById(R.id.volume_id);
        }

        @Override
        public void onUpdateDataList(List<BSItem> items, int count, String message) {
            if (items.size() > 0) {
                BSItem item = items.get(0);

                priceView.setText(item.price);
                priceView.setTextColor(item.color);
                // A volume of "--", or "0" with zero brokers, shows only "--"; otherwise volume
                // 1200 with 3 brokers shows "1200 (3)".
                if ("--".equals(item.volume) || ("0".equals(item.volume) && item.number == 0)) {
                    volumeView.setText("--");
                } else {
                    volumeView.setText(item.volume + " (" + item.number+ ")");
                }
            }
        }

        public BSItemHandler(Context context) {
            super(context);
        }

        @Override
        int getTabResourceId() {
            return R.layout.fragment_market_stock_detail_teletext_tab1_item;
        }

        @Override
        public void updateSymbol(ViewQuotation symbol) {
        }
    }

    /**
     * 买卖盘用的简易对象
     */
    public static class BSItem {
        /**
         * Plain carrier, filled by setBSItem and reused across rows.
         */
        int color;
        int index;
        int number;
        String price;
        String volume;

        void setBSItem(int index, String price, String volume, int number, int color) {
            this.index = index;
            this.price = price;
            this.volume = volume;
            this.number = number;
            this.color = color;
        }
    }
}
