/*
 * Supplies the app-wide look and configuration shared by every stock-quote list fragment. The sort
 * icons and list colours are resolved from theme attributes of the fragment's context, so they
 * follow whichever theme is active. The font scale and the quote endpoint come from the
 * GlobalConfig singleton, so all such fragments share them. The generic list behaviour itself
 * lives in the library base class.
 */
package com.dz.app.main.market.fragment;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.dz.app.R;
import com.dz.app.manager.GlobalConfig;
import com.velvono.quote.QuoteUrl;
import com.velvono.quote.list.AbsNewBaseStockQuoteFragment;
import com.velvono.quote.list.StockQuoteFragment;
import com.velvono.util.UIUtils;

public abstract class AbsBaseStockQuoteFragment<G> extends AbsNewBaseStockQuoteFragment<G> {

    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public StockQuoteFragment.SettingAdapter createSettingAdapter() {
        // getContext() must be non-null here, so this should only be called while the fragment is
        // attached; every lookup below resolves against that context's theme.
        Context context = getContext();
        StockQuoteFragment.SettingAdapter adapter = new StockQuoteFragment.SettingAdapter();
        adapter.sortUp = UIUtils.getDrawableByAttr(context, R.attr.sort_up);
        adapter.sortDown = UIUtils.getDrawableByAttr(context, R.attr.sort_down);
        adapter.sortNone = UIUtils.getDrawableByAttr(context, R.attr.sort_none);

        adapter.backgroundColor = UIUtils.getColorByAttr(context, R.attr.quote_list_bg);
        adapter.listTitleBackgroundColor = UIUtils.getColorByAttr(context, R.attr.quote_list_title_bg);
        adapter.listTitleColor = UIUtils.getColorByAttr(context, R.attr.quote_list_title_text);
        adapter.listItemBackgroundColor = UIUtils.getColorByAttr(context, R.attr.quote_list_item_bg);
        adapter.listItemTitleColor = UIUtils.getColorByAttr(context, R.attr.quote_list_item_title);
        adapter.listDivideColor = UIUtils.getColorByAttr(context, R.attr.quote_list_item_divide);
        adapter.listFooterBackgroundColor = UIUtils.getColorByAttr(context, R.attr.quote_list_item_footer_bg);
        adapter.listLoadingColor = UIUtils.getColorByAttr(context, R.attr.quote_list_loading);
        adapter.listLoadingFailedColor = UIUtils.getColorByAttr(context, R.attr.quote_list_loading);
        return adapter;
    }

    @Override
    public float getFontScale(Context context) {
        // Delegating to GlobalConfig means a font-size change applies to all list fragments at
        // once.
        return GlobalConfig.INSTANCE.getFontScale(context);
    }

    @NonNull
    @Override
    public QuoteUrl<?> getQuoteUrl() {
        // Shared with PushHelper in the subclass, so requests and pushes use the same endpoint.
        return GlobalConfig.INSTANCE.getQuoteUrl();
    }

    @Override
    public int getSwipeRefreshColor() {
        // The pull-to-refresh tint follows the theme's primary colour.
        return UIUtils.getColorByAttr(getContext(), R.attr.colorPrimary);
    }
}
