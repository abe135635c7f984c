/*
 * Shows a stock's broker seat queue alongside its buy and sell price levels, driven by broker
 * pushes and quotation updates. getTabResourceId builds the BusinessBrokerHelper, so it has to run
 * before initView and the other calls that use the helper. Its overrides read mSymbol and
 * mSimpleStock from this handler. When view updates are enabled, broker pushes go straight to the
 * helper through mHandler. Otherwise only the newest queue is cached and replayed from
 * onQuoteStatusChanged. The first quotation is stored and triggers a broker data request, and
 * later quotations are merged into it with copyPush.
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
import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.hkstock.teletext.BusinessBrokerHelper;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.util.TransferUtils;
import com.dz.app.manager.GlobalConfig;
import com.dz.common.BUtils;
import com.velvono.quote.UpdateBrokerPushView;
import com.velvono.quote.entity.ViewBrokerInfo;
import com.velvono.quote.entity.ViewBrokerQueue;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.util.LogUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 经纪人tab
 */
public class BrokerTeletextTabHandler extends AbsTeletextTabHandler<ViewBrokerQueue> implements UpdateBrokerPushView {

    /**
     * Created only inside getTabResourceId. initView, onQuoteStatusChanged and requestBrokerData
     * use it without a null check, so they depend on that call having run first.
     */
    private BusinessBrokerHelper mBrokerHelper;
    /**
     * Holds the first quotation received. Later ones are merged into this same object, so the
     * helper's row rendering always reads the latest values from one instance.
     */
    private ViewQuotation mSymbol;

    /**
     * Newest broker queue that arrived while view updates were disabled. Earlier pending queues
     * are overwritten, and the field is cleared once the queue has been replayed.
     */
    private ViewBrokerQueue brokerQueue;


    BrokerTeletextTabHandler(Context context, BaseStock s) {
        // A null stock is swapped for BaseStock.EMPTY, so getSimpleStock is never called on null.
        super(context, (s == null ? BaseStock.EMPTY : s).getSimpleStock());
    }

    @Override
    int getTabResourceId() {
        mBrokerHelper = new BusinessBrokerHelper(mContext) {
            // 复用或创建席位号和经纪名称两个文本视图
            private TextView[] readTextViews(LinearLayout layout, boolean isNewLayout) {
                // Read before any views are removed, so it describes the recycled row as it was
                // handed in.
                int childCount = layout.getChildCount();
                int descPadding = UIUtils.dp2px(mContext, 10);
                // Index 0 holds the seat number and index 1 holds the broker name.
                TextView[] textViews = new TextView[2];
                // A recycled row is reused only when its child is already a TextView; a row that
                // held a buy/sell level view is cleared before new text views are added.
                if (!isNewLayout && childCount >= 1 && layout.getChildAt(0) instanceof TextView) {
                    textViews[0] = (TextView) layout.getChildAt(0);
                }
                // Clearing the row here means the second-child check below finds no TextView and
                // adds a fresh name view, which keeps the order seat then name.
                if (textViews[0] == null) {
                    layout.removeAllViews();
                    // Seat width is a third of the item width and the name takes the other two
                    // thirds minus 10dp. For example, on a 1080px-wide screen at density 3 the
                    // item is 540px, so the seat gets 180px and the name gets 360 - 30 = 330px.
                    textViews[0] = createItemView(getItemWidth() / 3, getItemHeight());
                    layout.addView(textViews[0]);
                }
                if (!isNewLayout && childCount >= 2 && layout.getChildAt(1) instanceof TextView) {
                    textViews[1] = (TextView) layout.getChildAt(1);
                }
                if (textViews[1] == null) {
                    textViews[1] = createItemView(getItemWidth() * 2 / 3 - descPadding, getItemHeight());
                    layout.addView(textViews[1]);
                }
                return textViews;
            }

            // Intentionally empty, because createItemView fills every row.
            @Override
            protected void handlerItemView(LinearLayout layout, int position) {
                // do nothing
            }

            // Every level is capped at the same 10 rows, whatever the argument.
            @Override
            protected int getMaxRow(int level) {
                // 默认最多显示10行
                return 10;
            }

            // Builds a new row when layout is null, otherwise refreshes a recycled one. A
            // ViewBrokerItem produces a seat and name row, and an Integer produces a price-level
            // row. Any other data type only gets the tag and horizontal orientation.
            @Override
            protected View createItemView(View layout, Object data, boolean isBuy) {
                boolean isNewLayout = (layout == null);
                if (isNewLayout) {
                    layout = createColumnLayout();
                }

                LinearLayout linearLayout = (LinearLayout) layout;
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                // Level rows replace this tag with their level further down.
                linearLayout.setTag(data);

                if (data instanceof ViewBrokerQueue.ViewBrokerItem) {
                    TextView[] textViews = readTextViews(linearLayout, isNewLayout);
                    TextView nameView = textViews[0];
                    TextView descView = textViews[1];

                    descView.setLines(1);
                    // 经纪item
                    ViewBrokerQueue.ViewBrokerItem brokerItem = (ViewBrokerQueue.ViewBrokerItem) data;
                    nameView.setText(String.valueOf(brokerItem.getSeat()));

                    // With no cache entry the name stays "--". If an entry exists but its
                    // localised name comes back empty, the seat number is shown instead.
                    ViewBrokerInfo viewBrokerInfo = GlobalConfig.INSTANCE.getBrokerInfoCache().findBrokerInfoBy(brokerItem.getSeat());
                    String desc = "--";
                    if (viewBrokerInfo != null) {
                        desc = TransferUtils.transferName(viewBrokerInfo.getShortName(), viewBrokerInfo.getShortNameTw(), viewBrokerInfo.getShortNameEn());
                    }

                    if (TextUtils.isEmpty(desc)) {
                        desc = String.valueOf(brokerItem.getSeat());
                    }

                    descView.setText(desc);
                    descView.setPadding(BUtils.dp2px(10), 0, 0, 0);

                    nameView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_text));
                    descView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_text));

                    // Seat and name share one neutral background, unlike the tinted buy and sell
                    // level rows.
                    int colorBg = BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_text_none);
                    nameView.setBackgroundColor(colorBg);
                    descView.setBackgroundColor(colorBg);
                } else if (data instanceof Integer) {
                    // Levels are zero-based, so level 0 is shown with the mark "1".
                    int level = (int) data;

                    int labelColor;
                    int bgColor;
                    ViewQuotation.VolumePrice volumePrice = null;
                    // Each side picks its own colour attributes and quote level. If no quotation
                    // has arrived yet, volumePrice stays null and the placeholders below are
                    // shown.
                    if (isBuy) {
                        labelColor = UIUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_bs_buy);
                        bgColor = UIUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_buy_s);
                        if (mSymbol != null) {
                            volumePrice = mSymbol.getBuy(level);
                        }
                    } else {
                        labelColor = UIUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_bs_sell);
                        bgColor = UIUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_sell_s);
                        if (mSymbol != null) {
                            volumePrice = mSymbol.getSell(level);
                        }
                    }

                    int paddingLeft = UIUtils.dp2px(mContext, 12);
                    int paddingRight = UIUtils.dp2px(mContext, 10);

                    BSTeletextTabHandler.BSItemHandler itemHandler = null;
                    // 复用已有的买卖档位视图
                    if (!isNewLayout && linearLayout.getChildCount() > 0) {
                        View bsView = linearLayout.getChildAt(0);
                        if (bsView != null && bsView.getTag() instanceof BSTeletextTabHandler.BSItemHandler) {
                            itemHandler = (BSTeletextTabHandler.BSItemHandler) bsView.getTag();
                        }
                    }

                    if (itemHandler == null) {
                        itemHandler = new BSTeletextTabHandler.BSItemHandler(mContext);
                        itemHandler.inflate(mContext);

                        linearLayout.removeAllViews();
                        linearLayout.addView(itemHandler.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
                    }

                    itemHandler.markView.setCardBackgroundColor(labelColor);
                    itemHandler.markView.setText(String.valueOf(level + 1));

                    // Padding is mirrored by side: buy rows get 12dp on the left and 10dp on the
                    // right, and sell rows get the reverse.
                    itemHandler.rootLayout.setPadding(isBuy ? paddingLeft : paddingRight, 0, isBuy ? paddingRight : paddingLeft, 0);
                    itemHandler.rootLayout.setBackgroundColor(bgColor);


                    // The price is formatted with the quotation's decimals and coloured against
                    // the previous close, with the title-value attribute passed as the colour
                    // argument.
                    if (volumePrice != null && mSymbol != null) {
                        itemHandler.priceView.setText(QuoteUtils.getPrice(volumePrice.getPrice(), mSymbol.getDec()));
                        itemHandler.priceView.setTextColor(Stocks.getColor(mContext, volumePrice.getPrice(), mSymbol.getPrevClose(), UIUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_title_value)));

                        // When volume is NaN only "--" is shown, with no broker count. Otherwise
                        // the volume text is followed by getBroker() in parentheses.
                        if (!Double.isNaN(volumePrice.getVolume())) {
                            int marketId = mSimpleStock.getMarketId();
                            boolean isHSMarket = Stocks.isHSMarket(marketId);
                            boolean hkUnit = Stocks.isUsingHKUnit(marketId);
                            String[] array = UIUtils.getStringArray(mContext.getResources(), R.array.number_unit);

                            // Markets where Stocks.isHSMarket is true use Stocks.getVolume with
                            // market and decimals. All others use QuoteUtils.getVolume with 2
                            // decimals, the number_unit strings and the HK unit flag.
                            String volumeStr = isHSMarket ? Stocks.getVolume(mContext, volumePrice.getVolume(), marketId, mSymbol.getDec()) : QuoteUtils.getVolume(volumePrice.getVolume(), 2, hkUnit, array, true);
                            itemHandler.volumeView.setText(volumeStr + " (" + volumePrice.getBroker() + ")");
                        } else {
                            itemHandler.volumeView.setText("--");
                        }
                    } else {
                        itemHandler.priceView.setText("--");
                        itemHandler.volumeView.setText("-- (--)");
                    }

                    // Leaves an Integer tag on level rows so the tag reflects the level rather
                    // than the raw data object.
                    linearLayout.setTag(level);
                    linearLayout.setPadding(0, 0, 0, 0);
                }

                return linearLayout;
            }

            // For example, a 1080px-wide screen gives 540px per item.
            @Override
            protected int getItemWidth() {
                // 默认为屏幕宽度一半
                return mContext.getResources().getDisplayMetrics().widthPixels / 2;
            }

            // After the base update, refreshes the price and volume text found by id in the row. A
            // missing quotation, a missing level or a NaN volume leaves the earlier text in place
            // instead of writing "--".
            @Override
            protected void updateLevelPush(LinearLayout layout, int level, boolean isBuy) {
                super.updateLevelPush(layout, level, isBuy);
                if (mSymbol != null) {
                    ViewQuotation.VolumePrice volumePrice = isBuy ? mSymbol.getBuy(level) : mSymbol.getSell(level);
                    if (volumePrice != null) {
                        TextView volumeView = layout.findViewById(R.id.volume_id);
                        TextView priceView = layout.findViewById(R.id.price_id);
                        priceView.setText(QuoteUtils.getPrice(volumePrice.getPrice(), mSymbol.getDec()));
                        priceView.setTextColor(Stocks.getColor(mContext, volumePrice.getPrice(), mSymbol.getPrevClose(), UIUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_title_value)));

                        if (!Double.isNaN(volumePrice.getVolume())) {
                            int marketId = mSimpleStock.marketId;
                            boolean isHSMarket = Stocks.isHSMarket(marketId);
                            boolean hkUnit = Stocks.isUsingHKUnit(marketId);
                            String[] array = UIUtils.getStringArray(mContext.getResources(), R.array.number_unit);

                            String volumeStr = isHSMarket ? Stocks.getVolume(mContext, volumePrice.getVolume(), marketId, mSymbol.getDec()) : QuoteUtils.getVolume(volumePrice.getVolume(), 2, hkUnit, array, true);
                            volumeView.setText(volumeStr + " (" + volumePrice.getBroker() + ")");
                        }
                    }
                }
            }

        };

        // Calling this has the side effect of creating the helper; the layout id itself comes from
        // the helper.
        return mBrokerHelper.getLayoutResource();
    }


    @Override
    void initView(View rootView) {
        // The stock must be set before the layout and data are initialised.
        mBrokerHelper.setStock(new BaseStock(mSimpleStock));
        mBrokerHelper.initLayout(rootView);
        mBrokerHelper.initData();
    }

    @Override
    public boolean isInitDone() {
        // Falls back to the base class until the helper exists.
        return mBrokerHelper != null ? mBrokerHelper.isInitDone() : super.isInitDone();
    }

    @Override
    protected boolean isViewUpdateEnable() {
        // Without a status listener this is always false, so every broker push is cached instead
        // of drawn.
        return updateStatusListener != null && updateStatusListener.isUpdateEnable();
    }

    @Override
    protected void onQuoteStatusChanged() {
        // 推送之前缓存的经纪人数据
        if (brokerQueue != null) {
            // A local copy is captured so that clearing the field right after posting does not
            // affect the queued runnable.
            ViewBrokerQueue cachedQueue = brokerQueue;
            mHandler.post(() -> {
                List<ViewBrokerQueue> list = new ArrayList<>();
                list.add(cachedQueue);
                mBrokerHelper.updateBrokerPush(list);
            });
            brokerQueue = null;
        }
    }

    @Override
    public void updateBrokerPush(List<ViewBrokerQueue> list) {
        // Pushes that arrive before the helper exists are dropped and not cached.
        if (mBrokerHelper != null) {
            if (isViewUpdateEnable()) {
                // The helper work runs through mHandler. startCheckStatus is called again after
                // every push that is drawn.
                mHandler.post(() -> mBrokerHelper.updateBrokerPush(list));
                startCheckStatus();
            } else {
                if (list != null && !list.isEmpty()) {
                    // 当前不可见，缓存最新数据
                    brokerQueue = list.get(list.size() - 1);
                    LogUtils.DEBUG.d("买卖盘>>经纪人", "经纪人模块不可见/或已被限流，缓存数据");
                }
            }
        }
    }

    @Override
    public void updateSymbol(ViewQuotation symbol) {
        // Only the first quotation requests broker data, and only if updates are enabled at that
        // moment. If they are not, no request is made here.
        if (mSymbol == null) {
            mSymbol = symbol;
            if (mSymbol != null && isViewUpdateEnable()) {
                // 请求经纪人数据
                mBrokerHelper.requestBrokerData(new SimpleStock(symbol.getMarketId(), symbol.getCode()));
            }
        } else {
            mSymbol.copyPush(symbol);
        }

        // The level refresh is posted while initialisation is incomplete or updates are enabled,
        // and skipped once init is done while updates are disabled.
        if (!isInitDone() || isViewUpdateEnable()) {
            mHandler.post(() -> {
                if (mBrokerHelper != null) {
                    mBrokerHelper.updateLevelPush();
                }
            });
        }
    }

    @Override
    public void onViewVisibleToUser() {
        // Re-requests data for the current stock each time the tab becomes visible.
        requestBrokerData(mSimpleStock);
    }

    /**
     * Everything runs on mHandler. It overwrites mSimpleStock's market id and code in place,
     * resets the helper's stock and requests data. When passed mSimpleStock itself, as
     * onViewVisibleToUser does, the field copies change nothing.
     */
    public void requestBrokerData(SimpleStock stock) {
        mHandler.post(() -> {
            mSimpleStock.marketId = stock.marketId;
            mSimpleStock.code = stock.code;
            mBrokerHelper.setStock(new BaseStock(stock));
            mBrokerHelper.requestBrokerData(stock);
        });
    }
}
