/*
 * Shows the best bid and ask of a US stock in a teletext tab: a proportion bar splits the two
 * volumes, and text views show each side's price and volume. A quotation can arrive as a full data
 * list, as push updates, or when the tab becomes visible. Each path writes into the cached mSymbol
 * and goes through updateSymbol, which posts the drawing to mHandler. The quote state picks the
 * pre-market, post-market or regular book, and also the reference price that sets the price
 * colours. initView must run before any draw, because the posted draw writes to the views it looks
 * up.
 */
package com.dz.app.main.market.fragment.page;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.widget.ProportionLayout;
import com.dz.app.manager.GlobalConfig;
import com.velvono.quote.Const;
import com.velvono.quote.Fields;
import com.velvono.quote.UpdateQuotePushView;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.util.DelayInterval;
import com.velvono.util.LogUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;
import com.velvono.widget.BuySellSectionView;

import java.util.List;

public class USBSTeletextTabHandler extends AbsTeletextTabHandler<ViewQuotation>
    implements UpdateQuotePushView {

  /**
   * Single cached quotation shared by every update path: full snapshots are applied with copy,
   * pushes with copyPush, and every draw reads from it.
   */
  private final ViewQuotation mSymbol = ViewQuotation.Companion.create(new Const.QuoteSnapshots());
  private ProportionLayout mProportionView;
  private TextView mBuyPriceView;
  private TextView mSellPriceView;
  private TextView mBuyVolumeView;
  private TextView mSellVolumeView;

  /**
   * Throttle created with 300; after the first draw, updateSymbol redraws only while beyond() is
   * true.
   */
  private final DelayInterval quoteInterval = new DelayInterval(300);

  USBSTeletextTabHandler(Context context, BaseStock baseStock) {
    // A null stock is replaced by BaseStock.EMPTY before getSimpleStock is called, so the base
    // class never sees null.
    super(context, (baseStock == null ? BaseStock.EMPTY : baseStock).getSimpleStock());
  }

  @Override
  void initView(View view) {
    mBuyPriceView = view.findViewById(R.id.teletext_bs_us_buy_price_id);
    mSellPriceView = view.findViewById(R.id.teletext_bs_us_sell_price_id);
    mBuyVolumeView = view.findViewById(R.id.teletext_bs_us_buy_vol_id);
    mSellVolumeView = view.findViewById(R.id.teletext_bs_us_sell_vol_id);
    mProportionView = view.findViewById(R.id.proportion_id);
    // Starts the bar at an even 50/0/50 split with empty labels; calculateBuySellVolume keeps this
    // until some volume arrives.
    mProportionView.setProportion(50, 0, 50);
    mProportionView.setLeftRightViewEnable(true);
    mProportionView.setRoundRect(false);
    BuySellSectionView mBSSectionView = view.findViewById(R.id.buy_sell_price_section_id);
    mBSSectionView.setStateParentBackground(Color.TRANSPARENT, 0, 0);
    Context context = view.getContext();
    int colorBuy =
        UIUtils.getColorByAttr(context, R.attr.market_stock_detail_teletext_bs_buy);
    int colorSell =
        UIUtils.getColorByAttr(context, R.attr.market_stock_detail_teletext_bs_sell);
    int other =
        UIUtils.getColorByAttr(context, R.attr.market_stock_detail_teletext_bs_other);
    mProportionView.setColors(colorBuy, other, colorSell);
    mProportionView.setTextViewDrawableDisable(); // 取消小点
    mProportionView.setLeftRightValue("", "");

    // 设置高度
    float height = UIUtils.getDimen(context, R.dimen.sd_bs_proportion_height);
    // Scales the bar height with the user's font scale, truncating to whole pixels; for example 12
    // × 1.5 gives 18.
    int realHeight = (int) (height * GlobalConfig.INSTANCE.getFontScale(context));
    UIUtils.setViewHeight(mProportionView, realHeight);
  }

  @Override
  protected boolean isViewUpdateEnable() {
    // With no listener attached, updates count as disabled, so only the first draw in updateSymbol
    // can happen.
    if (updateStatusListener == null) {
      return false;
    }
    return updateStatusListener.isUpdateEnable();
  }

  @Override
  public void onUpdateError(int code, String msg) {

  }

  @Override
  public void onUpdateEmptyList(String key) {

  }

  @Override
  public void onUpdateDataList(List<ViewQuotation> qs, int weight, String toKey) {
    // Only the first quotation in the list is used.
    mSymbol.copy(qs.get(0));
    updateSymbol(mSymbol);
  }

  @Override
  public void updatePushList(List<ViewQuotation> result) {
    // Every push whose key matches the cached symbol is merged in order, so a later match
    // overwrites an earlier one.
    for (ViewQuotation s : result) {
      if (TextUtils.equals(s.getKey(), mSymbol.getKey())) {
        mSymbol.copyPush(s);
      }
    }

    // Pushes only redraw while visible and outside the throttle window; otherwise the cache alone
    // is updated.
    // updateSymbol applies the throttle window itself, so it is not consumed here first.
    if (isViewUpdateEnable()) {
      updateSymbol(mSymbol);
      startCheckStatus();
    } else {
      LogUtils.DEBUG.d("买卖盘", "美股买卖盘模块不可见/被限流，只更新缓存");
    }
  }

  @Override
  public void updateSymbol(ViewQuotation simpleStock) {
    if (simpleStock == null) {
      return;
    }
    mSymbol.copy(simpleStock);
    // The first draw always goes through, whatever the visibility or throttle. isInit turns true
    // only when the posted runnable runs, so every call made before then also posts a draw.
    if (isInit && (!isViewUpdateEnable() || !quoteInterval.beyond())) return;
    mHandler.post(() -> {
      calculateBuySellVolume();
      final int mColorNA =
          UIUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_us_bs_title);
      ViewQuotation.VolumePrice buyPrice = getBuyVolumePrice();
      ViewQuotation.VolumePrice sellPrice = getSellVolumePrice();
      if (buyPrice == null) {
        // A missing book side is drawn from a placeholder built from NaN values, so the text views
        // still get set.
        buyPrice = ViewQuotation.Companion.create(Double.NaN, Double.NaN, 0);
      }
      if (sellPrice == null) {
        sellPrice = ViewQuotation.Companion.create(Double.NaN, Double.NaN, 0);
      }
      int market = mSymbol.getMarketId();
      int dec = mSymbol.getDec();
      double basePrice = getPrevClose();
      // mColorNA is passed to Stocks.getColor as the fallback colour, and each price is compared
      // against getPrevClose.
      int buyColor = Stocks.getColor(mContext, buyPrice.getPrice(), basePrice, mColorNA);
      int sellColor = Stocks.getColor(mContext, sellPrice.getPrice(), basePrice, mColorNA);

      String buy = QuoteUtils.getPrice(buyPrice.getPrice(), dec);
      String buyVolume = Stocks.getVolume(mContext, buyPrice.getVolume(), market, dec);
      // Both price texts use the symbol's dec, and both volumes use the market and dec.
      String sell = QuoteUtils.getPrice(sellPrice.getPrice(), mSymbol.getDec());
      String sellVolume = Stocks.getVolume(mContext, sellPrice.getVolume(), market, dec);
      mBuyPriceView.setText(buy);
      mBuyPriceView.setTextColor(buyColor);
      mSellPriceView.setText(sell);
      mSellPriceView.setTextColor(sellColor);

      setVolume(mBuyVolumeView, buyVolume);
      setVolume(mSellVolumeView, sellVolume);
      if (!isInit) {
        isInit = true;
      }
    });
  }

  @Override
  int getTabResourceId() {
    return R.layout.fragment_market_stock_detail_teletext_nsdq;
  }

  private void setVolume(TextView view, String volume) {
    if ("--".equals(volume)) {
      view.setText("--");
    } else {
      view.setText(volume);
    }
  }

  private void calculateBuySellVolume() {
    int dec = mSymbol.getDec();

    ViewQuotation.VolumePrice buy = getBuyVolumePrice();
    ViewQuotation.VolumePrice sell = getSellVolumePrice();

    // Bar split example: buy 300 and sell 100 give 400 in total, the bar is set to 300:0:100, and
    // the labels show 0.75 and 0.25 as percentages with dec digits. Volumes are cast to int for
    // the bar, so fractions are dropped. When both are 0 the bar keeps its last state.
    double buyVolume = buy != null ? buy.getVolume() : 0;
    double sellVolume = sell != null ? sell.getVolume() : 0;
    double volume = buyVolume + sellVolume;
    if (volume != 0) {
      if (mProportionView != null) {
        mProportionView.setProportion((int) buyVolume, 0, (int) sellVolume);
        mProportionView.setLeftRightValue(
            QuoteUtils.getPercentWithoutSign(buyVolume / volume, dec),
            QuoteUtils.getPercentWithoutSign(sellVolume / volume, dec)
        );
      }
    }
  }

  private ViewQuotation.VolumePrice getBuyVolumePrice() {
    // Returns level 0 of the pre-market, post-market or regular bid book, depending on the quote
    // state. The result may be null, which both callers handle.
    if (Fields.HELPER.isPrevMarket(mSymbol.getQuoteState())) {
      return mSymbol.getPrevBuy(0);
    } else if (Fields.HELPER.isPostMarket(mSymbol.getQuoteState())) {
      return mSymbol.getPostBuy(0);
    } else {
      return mSymbol.getBuy(0);
    }
  }

  private ViewQuotation.VolumePrice getSellVolumePrice() {
    if (Fields.HELPER.isPrevMarket(mSymbol.getQuoteState())) {
      return mSymbol.getPrevSell(0);
    } else if (Fields.HELPER.isPostMarket(mSymbol.getQuoteState())) {
      return mSymbol.getPostSell(0);
    } else {
      return mSymbol.getSell(0);
    }
  }

  private double getPrevClose() {
    // Outside regular hours, the reference price is the symbol's current price rather than its
    // previous close.
    if (Fields.HELPER.isPrevMarket(mSymbol.getQuoteState()) || Fields.HELPER.isPostMarket(mSymbol
        .getQuoteState())) {
      return mSymbol.getPrice();
    } else {
      return mSymbol.getPrevClose();
    }
  }

  @Override
  public void onViewVisibleToUser() {
    // Redraws from the cache when the tab is shown, which lets pushes stored while hidden appear.
    updateSymbol(mSymbol);
  }
}
