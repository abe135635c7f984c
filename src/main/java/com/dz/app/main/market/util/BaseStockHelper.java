/*
 * Renders one stock quote into up to three TextViews (price, change, change percent), all colored
 * by a single color that BUtils.getColor derives from the change. Callers set text sizes and
 * auto-fit flags through the setters, then call updateView, which reapplies size, text and color
 * on every call and may then shrink the text to fit. For a stopped quote with no price it can show
 * a fallback price. In combined mode the percent view is hidden and both values go into the change
 * view.
 */
package com.dz.app.main.market.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dz.app.base.BaseStock;
import com.dz.common.BUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

public class BaseStockHelper {
    /**
     * Scene value that makes updateView use the option fallback order: bid, then ask, then last
     * close.
     */
    private static final int OPTION = 1;

    private final Context mContext;
    private final TextView mPriceView, mStkChangeView, mStkChangePctView;
    /**
     * Per-view auto-fit switches, all on by default; the change and percent switches are ignored
     * in combined mode, which always auto-fits the change view.
     */
    private boolean needPriceAutoFit = true, needChangeAutoFit = true, needChangePctAutoFit = true;
    /**
     * Starting sizes passed to TextView.setTextSize(float), so they are in sp;
     * autoFitTextSizeByChecking lets the text shrink by at most 2 from these.
     */
    private float priceTextSize = 24;
    private float changeTextSize = 12;
    /**
     * When true, the change view shows "change, two spaces, percent" and the percent view is set
     * to GONE.
     */
    private boolean needChangeAndChangePctAutoFit = false;

    public BaseStockHelper(Context context, TextView priceView, TextView changeView,
                           TextView changePctView) {
        mContext = context;
        mPriceView = priceView;
        mStkChangeView = changeView;
        mStkChangePctView = changePctView;
    }

    private void autoFitTextSizeByChecking(TextView view) {
        int width = view.getMeasuredWidth();
        float size = view == mPriceView ? priceTextSize : changeTextSize;
        if (width > 0) {
            // Once the view has been measured the fit runs at once; otherwise it goes through the
            // posted variant so it waits until a width exists. The range is the view's own text
            // size (price or change) down to that size - 2, so the 12 change default gives 12..10.
            UIUtils.autoFitTextSizeWithoutPost(view, size, size - 2, 6);
        } else {
            UIUtils.autoFitTextSize(view, size, size - 2, 6);
        }
    }

    /**
     * Only stores the sizes; they take effect on the next updateView, which reapplies them before
     * any auto-fit.
     */
    public void setTextSize(float priceTextSize, float changeTextSize) {
        this.priceTextSize = priceTextSize;
        this.changeTextSize = changeTextSize;
    }

    /**
     * Change and percent are read from the stock before any fallback price is chosen, so a
     * substituted price never alters them.
     */
    public void updateView(BaseStock stock, boolean isSetStopCast, int iScene) {
        double dPrice = stock.price;
        double dChange = stock.getChange();
        double dChangePct = stock.getChangePct();
        // The color is taken from the raw change before the NaN override below, so blanked change
        // values still use the color getColor returned for that change.
        int iColor = BUtils.getColor(mContext, dChange);
        int iDec = stock.dec;

        // Example: with a NaN price, isSetStopCast true and a scene other than OPTION, the last
        // close is shown; with isSetStopCast false, the NaN price goes to QuoteUtils.getPrice
        // unchanged.
        if (isSetStopCast && Double.isNaN(dPrice)) {
            if (iScene == OPTION) {
                // 期权：买一价有，用买一价；买一价无，卖一价有用卖一价；买一价无，卖一价无，用昨收
                if (!Double.isNaN(stock.buyPrice0))
                    dPrice = stock.buyPrice0;
                else if (!Double.isNaN(stock.sellPrice0))
                    dPrice = stock.sellPrice0;
                else
                    dPrice = stock.lastClose;
            } else {
                // 其它：用昨收
                dPrice = stock.lastClose;
            }
        }

        // This tests the stock itself, not dPrice, so change and percent are blanked even when a
        // fallback price was substituted: the change shows "--" and NaN goes to
        // getPercentWithSign.
        if (stock.isPriceNaN()) {
            dChange = dChangePct = Double.NaN;
        }

        if (mPriceView != null) {
            // Reset on every update so auto-fit starts from the configured size rather than a size
            // shrunk by an earlier fit.
            mPriceView.setTextSize(priceTextSize);
            mPriceView.setText(QuoteUtils.getPrice(dPrice, iDec));
            mPriceView.setTextColor(iColor);
            if (needPriceAutoFit) {
                autoFitTextSizeByChecking(mPriceView);
            }
        }

        if (needChangeAndChangePctAutoFit) {
            if (mStkChangePctView != null) {
                mStkChangePctView.setVisibility(View.GONE);
            }

            if (mStkChangeView != null) {
                String changeTxt = Double.isNaN(dChange) ?
                        "--" : QuoteUtils.getWithSign(dChange, iDec);
                // 注意：中间为两个空格
                StringBuilder sbTmp = new StringBuilder(changeTxt).append("  ")
                        .append(QuoteUtils.getPercentWithSign(dChangePct, 2));
                mStkChangeView.setText(sbTmp.toString());
                mStkChangeView.setTextColor(iColor);
                // Runs without checking needChangeAutoFit, because the joined text is the longest
                // string this helper produces.
                autoFitTextSizeByChecking(mStkChangeView);
            }
        } else {
            if (mStkChangeView != null) {
                mStkChangeView.setTextSize(changeTextSize);
                mStkChangeView.setText(
                        Double.isNaN(dChange) ? "--" : QuoteUtils.getWithSign(dChange, iDec));
                mStkChangeView.setTextColor(iColor);
                if (needChangeAutoFit) {
                    autoFitTextSizeByChecking(mStkChangeView);
                }
            }

            if (mStkChangePctView != null) {
                mStkChangePctView.setTextSize(changeTextSize);
                mStkChangePctView.setText(QuoteUtils.getPercentWithSign(dChangePct, 2));
                mStkChangePctView.setTextColor(iColor);
                if (needChangePctAutoFit) {
                    autoFitTextSizeByChecking(mStkChangePctView);
                }
            }
        }
    }

    /**
     * Calls with isSetStopCast false, so a NaN price is shown as it is, with no fallback.
     */
    public void updateView(BaseStock stock) {
        updateView(stock, false, 0);
    }

    /**
     * Builds a new array on each call, in the order price, change, percent; entries are null for
     * views passed to the constructor as null.
     */
    public TextView[] getValueViews() {
        return new TextView[]{mPriceView, mStkChangeView, mStkChangePctView};
    }

    public void setNeedChangeAndChangePctAutoFit(boolean needChangeAndChangePctAutoFit) {
        this.needChangeAndChangePctAutoFit = needChangeAndChangePctAutoFit;
    }

    public void setNeedChangeAutoFit(boolean needChangeAutoFit) {
        this.needChangeAutoFit = needChangeAutoFit;
    }

    public void setNeedChangePctAutoFit(boolean needChangePctAutoFit) {
        this.needChangePctAutoFit = needChangePctAutoFit;
    }

    public void setNeedPriceAutoFit(boolean needPriceAutoFit) {
        this.needPriceAutoFit = needPriceAutoFit;
    }
}
