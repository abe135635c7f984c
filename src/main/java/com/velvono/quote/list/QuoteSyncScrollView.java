package com.velvono.quote.list;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vertical scroll view of the quote table (layout dz_fragment_stock_quote): it scrolls the
 * left and right columns together and reports reaching the bottom, as SyncScrollView does.
 */
public class QuoteSyncScrollView extends SyncScrollView {

    public QuoteSyncScrollView(Context context) {
        super(context);
    }

    /**
     * Used when inflated from the layout; all scrolling and bottom reporting come unchanged from
     * SyncScrollView.
     */
    public QuoteSyncScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
