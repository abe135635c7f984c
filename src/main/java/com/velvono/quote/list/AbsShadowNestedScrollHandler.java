/*
 * Forwards scroll events from a NewNestedScrollView to a stock quote fragment, shifting each
 * vertical position up by getDivideTop() and clamping it at 0, so the fragment sees offsets from
 * the divide line. For example, t 300 with a divide of 120 reaches the fragment as 180, and t 80
 * reaches it as 0. An optional ShadowHeaderLayoutHandler is given the fragment's header on every
 * scroll change and is then driven with the unshifted positions.
 */
package com.velvono.quote.list;

import android.view.View;

import com.velvono.app.ShadowHeaderLayoutHandler;
import com.velvono.util.LogUtils;
import com.velvono.widget.NewNestedScrollView;

public abstract class AbsShadowNestedScrollHandler implements NewNestedScrollView.OnScrollBottomListener {

    private final ShadowHeaderLayoutHandler mShadowHandler;
    public AbsShadowNestedScrollHandler() {
        this(null);
    }

    public AbsShadowNestedScrollHandler(ShadowHeaderLayoutHandler handler) {
        mShadowHandler = handler;
    }
    protected abstract StockQuoteFragment<?> getStockQuoteFragment();
    protected abstract int getDivideTop();
    @Override
    public void onScrollBottom(View v, int l, int t, int oldl, int oldt) {
        // A null fragment makes scroll events no-ops for the fragment, while the shadow header is
        // still updated.
        StockQuoteFragment<?> fragment = getStockQuoteFragment();
        if (fragment != null) {
            fragment.onScrollBottom(v, l, Math.max(0, t - getDivideTop()), oldl, oldt);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        StockQuoteFragment<?> fragment = getStockQuoteFragment();
        if (fragment != null) {
            if (mShadowHandler != null) {
                // The shadow source is refreshed on every change, before the fragment handles the
                // scroll.
                mShadowHandler.setSourceHeaderLayout(fragment.getHeaderLayout(), fragment.getTitleHeight(), getDivideTop());
            }
            fragment.onScrollChanged(l, Math.max(0, t - getDivideTop()), oldl, oldt);
        }
        if (mShadowHandler != null) {
            // The shadow handler receives the raw t and oldt, not the shifted values.
            mShadowHandler.handleShadowHeaderLayout(t, oldt);
            changeShadowLayoutState(mShadowHandler.isShadowHeaderLayoutShown());
        }
    }

    protected void changeShadowLayoutState(boolean shown) {
        LogUtils.DEBUG.i("AbsShadowNestedScrollHandler isShown="+shown);
    }

    @Override
    public void onScrollStopped(View view, int y) {
        StockQuoteFragment<?> fragment = getStockQuoteFragment();
        if (fragment != null) {
            fragment.onScrollStopped(view, Math.max(0, y - getDivideTop()));
        }
    }
}
