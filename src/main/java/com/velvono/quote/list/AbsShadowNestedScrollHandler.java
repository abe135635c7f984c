package com.velvono.quote.list;

import android.view.View;

import com.velvono.app.ShadowHeaderLayoutHandler;
import com.velvono.util.LogUtils;
import com.velvono.widget.NewNestedScrollView;

/**
 * Passes nested scroll events to the fragment with offsets relative to the list top, and keeps the
 * shadow header in sync.
 */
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
    public void onScrollBottom(View view, int i, int i1, int i2, int i3) {
        StockQuoteFragment<?> fragment = getStockQuoteFragment();
        if (fragment != null) {
            // The offset is measured from the divide top and clamped at 0. For example, a scroll
            // of 120 with a divide top of 200 gives 0.
            fragment.onScrollBottom(view, i, Math.max(0, i1 - getDivideTop()), i2, i3);
        }
    }

    @Override
    public void onScrollChanged(int i, int i1, int i2, int i3) {
        StockQuoteFragment<?> fragment = getStockQuoteFragment();
        if (fragment != null) {
            if (mShadowHandler != null) {
                // The source header is set again on every scroll because its size can change.
                mShadowHandler.setSourceHeaderLayout(fragment.getHeaderLayout(), fragment.getTitleHeight(), getDivideTop());
            }
            fragment.onScrollChanged(i, Math.max(0, i1 - getDivideTop()), i2, i3);
        }
        if (mShadowHandler != null) {
            // Uses the raw scroll offset because the shadow header tracks the whole scroll view,
            // not just the list.
            mShadowHandler.handleShadowHeaderLayout(i1, i3);
            changeShadowLayoutState(mShadowHandler.isShadowHeaderLayoutShown());
        }
    }

    protected void changeShadowLayoutState(boolean shown) {
        LogUtils.DEBUG.i("AbsShadowNestedScrollHandler isShown="+shown);
    }

    @Override
    public void onScrollStopped(View view, int i1) {
        StockQuoteFragment<?> fragment = getStockQuoteFragment();
        if (fragment != null) {
            fragment.onScrollStopped(view, Math.max(0, i1 - getDivideTop()));
        }
    }
}
